package com.ixriza.im.chat.ui.emoji;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** the sticker packs unpacked on this device, each a folder of pictures */
public class StickerManager {
    private static final StickerManager INSTANCE = new StickerManager();
    private final List<File> packs = new CopyOnWriteArrayList<>();

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    /** a pack was (again) unpacked into dir: it is offered from now on, last */
    public void onNewEmotionDownloaded(String dir) {
        File pack = new File(dir);
        packs.remove(pack);
        packs.add(pack);
    }
}
