/*
 * Keeps server-configured resource packs on disk and hands out paths and resource ids for them.
 * downResouceZip compares each URL in a ConfigResult with the URL stored in SpManager under the
 * pack's key. It downloads and unzips each changed pack into the app files directory and stores
 * the new URL only after the unzip succeeds. Emotion packs are handled on a background thread:
 * local folders missing from the server list are deleted, then changed ones are fetched. The
 * static getters build file paths or look up bundled mipmap/drawable ids, caching results in the
 * two shared static maps.
 */
package com.ixriza.im.chat.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.emoji.StickerManager;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceManager {

    public static final String PNG = ".png";
    /**
     * Shared cache of built file paths, keyed by a pack prefix joined with the name, e.g.
     * "avatar"+"x". An empty cached value is treated as a miss and rebuilt.
     */
    public static HashMap<String, String> recoursMap = new HashMap<>();
    /**
     * Shared cache of looked-up resource ids by resource name; a lookup result of 0 is cached too,
     * so a missing resource is not looked up again.
     */
    public static HashMap<String, Integer> recoursIdentifierMap = new HashMap<>();


    /**
     * A null config does nothing, and the sensitive-word file is then not loaded either. Each
     * pack's stored URL and its unzip folder both use the same key string, so the key passed to
     * down must match the key read here.
     */
    public void downResouceZip(final Context context, ConfigResult configResult) {
        if (configResult == null) {
            return;
        }
        final SpManager spManager = SpManager.getInstance();
        ConfigResult.ResourceConfig resource = configResult.resource;
        final String avatar = spManager.getValue("avatar");
        final String chat = spManager.getValue("chat");
        final String vip = spManager.getValue("vip");
        String avatarTheme = spManager.getValue("avatarTheme");
        String sensitiveword = spManager.getValue("sensitiveword");
        if (isCanDown(avatar, resource.avatar)) {
            down("avatar", resource.avatar, context, null);
        }
        if (isCanDown(avatarTheme, resource.avatarTheme)) {
            down("avatarTheme", resource.avatarTheme, context, null);
        }
        if (isCanDown(vip, resource.vip)) {
            down("vip", resource.vip, context, null);
        }

        if (isCanDown(chat, resource.chat)) {
            down("chat", resource.chat, context, null);
        }

        // Emotions run on their own thread because deleting folders and comparing them with the
        // list touches the file system; the download itself goes through DownloadManager as for
        // the other packs.
        final List<ConfigResult.Emotion> expressions = configResult.expressions;
        if (expressions != null) {
            ThreadPool.newNamedThread("EmojiCleaner", new Runnable() {
                @Override
                public void run() {
                    // 1.不在列表中的表情先删除
                    deleteEmotions(expressions);
                    // 2.下载列表表情
                    for (ConfigResult.Emotion e : expressions) {
                        String value = spManager.getValue(e.name);
                        if (isCanDown(value, e.url)) {
                            downloadEmotions(e.name, e.url, context, null);
                        }
                    }
                }
            }).start();
        }

        // handleSensitive runs on both paths. It runs right away when the file is already current,
        // or from the callback once the download finishes. down calls that callback on success, on
        // an unzip error and on failure, so SensitiveManager is initialised in every case.
        if (isCanDown(sensitiveword, configResult.sensitiveWord)) {
            down("sensitiveword", configResult.sensitiveWord, context, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    handleSensitive();
                    return false;
                }
            });
        } else {
            handleSensitive();
        }

    }

    /**
     * 如果该emotion本地文件存在且不在远端的列表中，需要删除
     */
    private void deleteEmotions(List<ConfigResult.Emotion> expressions) {
        if (expressions != null && expressions.size() > 0) {
            String emotionsDir = unResourceZipPath() + "emotions";
            File dir = new File(emotionsDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    // Capacity equals the file count with load factor 1, so filling the map never
                    // triggers a resize.
                    Map<String, File> deleteMap = new HashMap<>(files.length, 1f);
                    for (File file : files) {
                        deleteMap.put(file.getName(), file);
                    }

                    for (ConfigResult.Emotion e : expressions) { // 删除所有远端存在的emotion name
                        deleteMap.remove(e.name);
                    }

                    for (Map.Entry<String, File> entry : deleteMap.entrySet()) {
                        // 删除返回的不存在的emotion name对应文件
                        FileUtil.deleteDir(entry.getValue());
                        Map<String, String> values = new HashMap<>(4);
                        values.put("info", entry.getKey()+":"+entry.getValue().getAbsolutePath());
                        values.put("result", "success");
                        IxriZaLogger.logInfo("IM", "emo_del", values);
                    }
                }
            }
        }
    }

    /**
     * True only when the server gives a non-empty URL that differs from the stored one. For
     * example, stored "u1" with server "u2" returns true; equal URLs or an empty server URL return
     * false; a null stored value with any non-empty URL returns true.
     */
    private boolean isCanDown(String value, String url) {
        return !TextUtils.isEmpty(url) && !TextUtils.equals(value, url);
    }

    private void handleSensitive() {
        // Resolves to <files dir>/sensitiveword/sensitiveword.properties, which relies on the
        // sensitive-word zip holding a file of that name at its root.
        String dir = new StringBuffer()
                .append(unResourceZipPath())
                .append("sensitiveword").append(File.separator).append("sensitiveword")
                .append(".properties")
                .toString();
        SensitiveManager.getInstance().init(dir);
    }

    /**
     * The archive is downloaded into the cache directory and unzipped into <files dir>/<spKey>.
     */
    private void down(final String spKey, final String url, Context cxt, final Handler.Callback callback) {
        // 首先获取当前缓存目录的路径
        String path = cxt.getCacheDir().getAbsolutePath();
        // 指定解压存放路径
        final String zipFileDir  = unResourceZipPath() + spKey;
        DownloadManager.get().download(url, path, new DownloadManager.OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                try {
                    ZipUtils.UnZipFolder(file, zipFileDir);
                    // The URL is stored only after the unzip succeeds, so a failed unzip leaves
                    // the old value and the pack is fetched again on the next config.
                    setUpdateSp(spKey, url);
                    if (callback != null) {
                        callback.handleMessage(new Message());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (callback != null) {
                        callback.handleMessage(new Message());
                    }
                }

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.handleMessage(new Message());
                }
            }
        });
    }

    /**
     * Emotion names that fail isInEmotionsDir are skipped before any download starts.
     */
    private void downloadEmotions(final String spKey, final String url, Context cxt, final Handler.Callback callback) {
        if (!isInEmotionsDir(spKey)) {
            return;
        }
        // 首先获取当前缓存目录的路径
        String path = cxt.getCacheDir().getAbsolutePath();
        // 指定解压存放路径
        final String zipFileDir  = unResourceZipPath() + "emotions" + File.separator + spKey;
        DownloadManager.get().download(url, path, new DownloadManager.OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                Map<String, String> values = new HashMap<>(4);
                values.put("info", spKey+":"+url);

                try {
                    ZipUtils.UnZipFolder(file, zipFileDir);
                    setUpdateSp(spKey, url);
                    // StickerManager is told of the new folder only after the unzip and the stored
                    // URL are done.
                    StickerManager.getInstance().onNewEmotionDownloaded(zipFileDir);
                    String msg = "onSuccess: " + file.getName();
                    if (callback != null) {
                        callback.handleMessage(new Message());
                    }
                    values.put("result", "success");
                } catch (Throwable throwable) {
                    LogUtil.e(Log.getStackTraceString(throwable));
                    values.put("result", "fail");
                    values.put("stack", Log.getStackTraceString(throwable));
                }
                // A single emo_down event is logged for each success or unzip error, with result
                // "success" or "fail"; onFail logs its own fail event.
                IxriZaLogger.logInfo("IM", "emo_down", values);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFail() {
                Map<String, String> values = new HashMap<>(4);
                values.put("info", spKey+":"+url);
                values.put("result", "fail");
                IxriZaLogger.logInfo("IM", "emo_down", values);
            }
        });
    }
    private void setUpdateSp(String key, String url) {
        SpManager.getInstance().putStringCommit(key, url);
    }

    /**
     * Resolves both paths canonically and accepts the name only if the result sits strictly inside
     * the emotions folder. For example, "a" gives <base>/a and passes; "../x" resolves outside and
     * fails; "." resolves to the base itself and fails because it lacks the trailing separator. An
     * IOException also returns false.
     */
    private static boolean isInEmotionsDir(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            File base = new File(unResourceZipPath() + "emotions").getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cached path to a file in the avatar pack; see getRecoursPath for how the name is completed.
     */
    public static String getAvatar(String url) {
        String key = "avatar"+url;
        String s = recoursMap.get(key);
        if (TextUtils.isEmpty(s)) {
            s = getRecoursPath("avatar", url);
            recoursMap.put(key, s);
        }
        return s;
    }

    public static String getChat(String url) {
        String key = "chat"+url;
        String s = recoursMap.get(key);
        if (TextUtils.isEmpty(s)) {
            s = getRecoursPath("chat", url);
            recoursMap.put(key, s);
        }
        return s;

    }

    public static String getVipNumber(String url) {
        String key = "vip"+url;
        String s = recoursMap.get(key);
        if (TextUtils.isEmpty(s)) {
            s = getRecoursPath("vip", url);
            recoursMap.put(key, s);
        }
        return s;
    }

    /**
     * Looks up vipNumber as a mipmap name in the app's own resources. getIdentifier returns 0 when
     * no such resource exists, and that 0 is cached. Any thrown error returns -1 and caches
     * nothing.
     */
    public static int getVipIdentifier(String vipNumber)  {
        int resourceId = 0;
        try {
            Integer integer = recoursIdentifierMap.get(vipNumber);
            if (integer == null) {
                resourceId = ChatManager.getgContext().getResources().getIdentifier(vipNumber, "mipmap", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(vipNumber, resourceId);
            } else {
                resourceId = integer;
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
        return resourceId;
    }

    /**
     * Unlike getRecoursPath, this always appends ".9.png", e.g. ("chat", "b") gives <files
     * dir>/chat/b.9.png.
     */
    public static String getRecours9Path(String name, String url) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(unResourceZipPath());
        buffer.append(name);buffer.append(File.separator);
        buffer.append(url);
        buffer.append(".9.png");
        return buffer.toString();
    }

    /**
     * Appends ".png" only when the name is non-empty and lacks it. ("vip", "gold") gives <files
     * dir>/vip/gold.png, "gold.png" is kept as is, and an empty name yields just <files dir>/vip/.
     */
    public static String getRecoursPath(String name, String url) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(unResourceZipPath());
        buffer.append(name);buffer.append(File.separator);
        buffer.append(url);
        if (!TextUtils.isEmpty(url) && !url.endsWith(PNG)) {
            buffer.append(PNG);
        }
        return buffer.toString();
    }

    /**
     * Uses the bare key "vip" and returns <files dir>/vip/vip.png.
     */
    public static String getVipLogo() {
        String key = "vip";
        String s = recoursMap.get(key);
        if (TextUtils.isEmpty(s)) {
            s = getRecoursPath("vip", "vip");
            recoursMap.put(key, s);

        }
        return s;
    }

    /**
     * Same lookup as getVipIdentifier, but the name is prefixed with "avatar_" before searching
     * mipmaps; 0 means not found and -1 means the lookup threw.
     */
    public static int getAvatarIdentifier(String drawableName)  {
        int resourceId = 0;
        try {
            String key = "avatar_"+drawableName;
            Integer integer = recoursIdentifierMap.get(key);
            if (integer == null) {
                resourceId = ChatManager.getgContext().getResources().getIdentifier(key, "mipmap", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(key, resourceId);
            } else {
                resourceId = integer;
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
        return resourceId;
    }

    /**
     * Prefixes "avatar_theme_" and searches mipmaps, with the same 0 and -1 results.
     */
    public static int getAvatarThemeIdentifier(String drawableName)  {
        int resourceId = 0;
        try {
            String key = "avatar_theme_"+drawableName;
            Integer integer = recoursIdentifierMap.get(key);
            if (integer == null) {
                resourceId = ChatManager.getgContext().getResources().getIdentifier(key, "mipmap", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(key, resourceId);
            } else {
                resourceId = integer;
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
        return resourceId;
    }

    /**
     * Prefixes "chat_bubble_" and searches drawables rather than mipmaps.
     */
    public static int getChatIdentifier(String drawableName)  {
        int resourceId = 0;
        try {
            String key = "chat_bubble_"+drawableName;
            Integer integer = recoursIdentifierMap.get(key);
            if (integer == null) {
                resourceId = ChatManager.getgContext().getResources().getIdentifier(key, "drawable", ChatManager.getgContext().getPackageName());
                recoursIdentifierMap.put(key, resourceId);
            } else {
                resourceId = integer;
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
        return resourceId;
    }

    public static String getAvatarTheme(String url) {
        String key = "avatarTheme" + url;
        String s = recoursMap.get(key);
        if (TextUtils.isEmpty(s)) {
            s = getRecoursPath("avatarTheme", url);
            recoursMap.put(key, s);

        }
        return s;
    }

    /**
     * Root for every unzip target and every path built here: the app's private files directory
     * plus a trailing separator, so callers append a pack name directly.
     */
    public static String unResourceZipPath() {
        return ChatManager.getgContext().getFilesDir().getAbsolutePath() + File.separator;
    }
}
