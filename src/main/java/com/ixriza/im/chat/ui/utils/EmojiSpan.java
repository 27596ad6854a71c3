/*
 * Draws an emoji drawable centred vertically on the font's midline, (ascent + descent) / 2.
 * getSize sets the line metrics to the drawable's height around that same midline, and draw
 * applies the same offset. When the covered text is an ellipsis it draws the text instead of the
 * image.
 */
package com.ixriza.im.chat.ui.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(@NonNull Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // Byte-order marks are stripped before the range checks. A start past the stripped text
        // draws nothing, and end is clamped to its length.
        String newText = text.toString().replace("\uFEFF","").replace("\uFFFE","");
        if (start >= newText.length()) {
            return;
        }

        if(end > newText.length()){
            end = newText.length();
        }

        String exceptionText = newText.subSequence(start, end).toString();

        // After truncation the span's range can hold "…", which is drawn as plain text.
        if("…".equals(exceptionText)){
            canvas.drawText(newText, start, end, x, y, paint);
            return;
        }

        Drawable b = getDrawable();
        float height = b.getBounds().height();
        canvas.save();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With ascent -20, descent 6 and height 24, the midline is -7 and the image top is y - 19.
        canvas.translate(x, (int) (y + (fm.descent + fm.ascent) / 2 - height / 2));
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        float height = rect.height();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float descent = fontMetrics.descent;
        float ascent = fontMetrics.ascent;
        if (fm != null) {
            // Same example: distance is -19, so top and ascent are -19 and descent and bottom are
            // 5.
            int distance = (int) ((descent + ascent) / 2 - height / 2);
            fm.top = distance ;
            fm.ascent = fm.top;
            fm.descent = (int) (height + fm.ascent);
            fm.bottom = fm.descent;
        }
        return rect.right;
    }
}
