/*
 * Gives Gson an adapter for each enum class, built by create. Because the adapter reads back both
 * ordinals and names, JSON it wrote loads again, and so does JSON that uses names.
 */
package com.ixriza.im.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** writes an enum as its ordinal, and reads it from its ordinal or its name (null when neither fits) */
public class EnumTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Returning null makes Gson skip this factory, so non-enums use other adapters. Enum
        // itself has no constants.
        if (!Enum.class.isAssignableFrom(raw) || raw == Enum.class) {
            return null;
        }
        // A constant with its own body is an anonymous subclass whose isEnum is false, so its
        // superclass supplies the constants.
        Object[] constants = (raw.isEnum() ? raw : raw.getSuperclass()).getEnumConstants();
        return (TypeAdapter<T>) new TypeAdapter<Enum>() {
            @Override
            public void write(JsonWriter out, Enum value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(value.ordinal());
                }
            }

            @Override
            public Enum read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // nextString also accepts a JSON number and returns its text, so 2 and "2" both
                // match the constant with ordinal 2.
                String text = in.nextString();
                for (Object constant : constants) {
                    Enum value = (Enum) constant;
                    if (text.equals(String.valueOf(value.ordinal())) || text.equals(value.name())) {
                        return value;
                    }
                }
                return null;
            }
        };
    }
}
