package com.ixriza.im.chat.ui.utils;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** a decoded bitmap's nine-patch chunk (the layout Android keeps it in): its content padding */
public class NinePatchChunk {
    public final Rect mPaddings = new Rect();

    /** the chunk as Bitmap.getNinePatchChunk gives it; null when it is not one */
    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        // the x, y and colour counts, then the x and y divider offsets
        buffer.position(buffer.position() + 3 + 8);
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        return chunk;
    }
}
