package com.ixriza.im.chat.ui.emoji;

import android.content.Context;
import android.widget.ImageView;

/** the emotion (sticker) kit: the app's context and how its pictures are loaded */
public class LQREmotionKit {
    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    private static Context context;
    private static ImageLoader imageLoader;

    public static void init(Context context, ImageLoader imageLoader) {
        LQREmotionKit.context = context.getApplicationContext();
        LQREmotionKit.imageLoader = imageLoader;
    }
}
