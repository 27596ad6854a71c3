/*
 * Pairs a ModifyMyInfoType with its string value and lets the pair pass between Android components
 * through a Parcel.
 */
package com.ixriza.im.client.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModifyMyInfoEntry implements Parcelable {
    public ModifyMyInfoType type;
    public String value;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its ordinal, with -1 standing for null, so the writing side and
        // the reading side must use the same constant order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.value);
    }

    public ModifyMyInfoEntry() {
    }

    public ModifyMyInfoEntry(ModifyMyInfoType type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, so an ordinal of 2 becomes
     * ModifyMyInfoType.values()[2].
     */
    public ModifyMyInfoEntry(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ModifyMyInfoType.values()[tmpType];
        this.value = in.readString();
    }

    public static final Parcelable.Creator<ModifyMyInfoEntry> CREATOR = new Parcelable.Creator<ModifyMyInfoEntry>() {
        @Override
        public ModifyMyInfoEntry createFromParcel(Parcel source) {
            return new ModifyMyInfoEntry(source);
        }

        @Override
        public ModifyMyInfoEntry[] newArray(int size) {
            return new ModifyMyInfoEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
