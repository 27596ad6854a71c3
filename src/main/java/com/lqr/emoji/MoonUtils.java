/*
 * Turns bracketed sticker names in a string into inline pictures on a TextView, matching each name
 * against the sticker files that StickerManager lists.
 */
package com.lqr.emoji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ixriza.im.chat.ui.emoji.StickerManager;
import com.ixriza.im.chat.ui.utils.EmojiSpan;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoonUtils {
    /**
     * Matches one bracketed name with no nested brackets: in "hi [smile]!" group 1 is smile, and
     * in "[[a]]" only "[a]" matches.
     */
    private static final Pattern FACE = Pattern.compile("\\[([^\\[\\]]+)]");

    /**
     * Sets the text on the text view, each "[name]" of a downloaded sticker shown as its picture, as
     * high as the text. alignment is the span's vertical alignment; the emoji span centres it.
     */
    public static void identifyFaceExpression(Context context, View textView, String text, int alignment) {
        TextView view = (TextView) textView;
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = FACE.matcher(spannable);
        // The picture's side in pixels is the text size rounded, so 42.4 gives 42.
        int size = Math.round(view.getTextSize());
        List<File> stickers = null;
        while (matcher.find()) {
            // The sticker list is fetched at most once, and only when the text contains a bracket
            // match.
            if (stickers == null) {
                stickers = StickerManager.getInstance().getStickers();
            }
            for (File sticker : stickers) {
                // The last extension is dropped before comparing, so smile.png matches [smile] and
                // a.b.png matches [a.b]. The first matching file wins, and a name with no matching
                // file stays as text.
                if (sticker.getName().replaceFirst("\\.[^.]*$", "").equals(matcher.group(1))) {
                    Drawable drawable = new BitmapDrawable(context.getResources(), sticker.getPath());
                    drawable.setBounds(0, 0, size, size);
                    spannable.setSpan(new EmojiSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        view.setText(spannable);
    }
}
