package com.ixriza.im.chat.ui.emoji;

import com.ixriza.im.client.remote.ChatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** the sticker packs unpacked on this device, each a folder of pictures */
public class StickerManager {
    private static final StickerManager INSTANCE = new StickerManager();
    private final List<File> packs = new CopyOnWriteArrayList<>();
    private volatile boolean diskLoaded;

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    /** a pack was (again) unpacked into dir: it is offered from now on, last */
    public void onNewEmotionDownloaded(String dir) {
        File pack = new File(dir);
        packs.remove(pack);
        packs.add(pack);
    }

    /** the pictures of all packs, pack by pack (those unpacked before this run first) */
    public List<File> getStickers() {
        if (!diskLoaded) {
            diskLoaded = true;
            File[] unpacked = new File(ChatManager.getgContext().getFilesDir(), "emotions").listFiles(File::isDirectory);
            if (unpacked != null) {
                List<File> older = new ArrayList<>(Arrays.asList(unpacked));
                older.removeAll(packs);
                packs.addAll(0, older);
            }
        }
        List<File> stickers = new ArrayList<>();
        for (File pack : packs) {
            File[] files = pack.listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                stickers.addAll(Arrays.asList(files));
            }
        }
        return stickers;
    }
}
