/*
 * Static helpers for the updater's file work: stream and file copying, recursive copy and delete,
 * MD5 hashing of files and URL paths, disk space and version-code queries, writing a version
 * manifest as JSON, and extracting an expansion (OBB) zip with progress reports and CRC checks.
 * The class holds no fields, so calls share no state beyond the file system. copyDir recurses
 * through copy(String, String), which uses the stream copy. unZipObb places each entry through
 * resolveEntryFile. A native unzipAndPatch and its callback interface are declared alongside.
 */
package com.ixriza.sdk.component.updater.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.ixriza.sdk.component.updater.InternalUpdateCallback;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.model.VersionManifest;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.CRC32;

public class Util {

    /**
     * Swallows any IOException from close and accepts null, so it can sit in finally blocks
     * without masking the first error.
     */
    public static void close(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Neither stream is closed here; the caller owns both. Wrapping in buffered streams means the
     * final flush is what pushes the last partial buffer to the real target, so dropping it could
     * lose up to 8 KB of tail data.
     */
    public static void copy(InputStream source, OutputStream target) throws IOException {
        if (!(source instanceof BufferedInputStream)) {
            source = new BufferedInputStream(source);
        }
        if (!(target instanceof BufferedOutputStream)) {
            target = new BufferedOutputStream(target);
        }
        byte[] bytes = new byte[1024];
        int len = -1;
        while ((len = source.read(bytes)) != -1) {
            target.write(bytes, 0, len);
        }
        target.flush();
    }

    /**
     * Any existing file or directory at target is deleted first, then missing parent directories
     * are created. Any Throwable during the copy yields false, leaving a possibly partial target
     * file behind.
     */
    public static boolean copy(String src, String target) {
        File srcFile = new File(src);
        if (!srcFile.exists()) return false;

        boolean suc = false;
        FileInputStream in = null;
        FileOutputStream out = null;

        File file = new File(target);
        deleteFileOrDir(file);
        File parentFile = file.getParentFile();
        if (!(parentFile.exists() || parentFile.mkdirs())) {
            return false;
        }

        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(file);
            Util.copy(in, out);
            suc = true;
        } catch (Throwable e) {
        } finally {
            close(in);
            close(out);
        }

        return suc;
    }

    /**
     * Recurses depth first and stops at the first failed file or subdirectory, returning false
     * with whatever was already copied left in place.
     */
    public static boolean copyDir(File srcDir, File targetDir) {
        if (!srcDir.exists()) {
            return false;
        }

        if (!(targetDir.exists() || targetDir.mkdirs())) {
            return false;
        }

        File[] files = srcDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                if (!copyDir(file, new File(targetDir, file.getName()))) {
                    return false;
                }
            } else {
                LogUtil.d("ixriza", "copyDir: " + (targetDir.getAbsolutePath() + File.separator + file.getName()));
                if (!copy(file.getAbsolutePath(), targetDir.getAbsolutePath() + File.separator + file.getName())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the input path whether or not mkdirs succeeded, so callers cannot tell from the
     * result that the directory exists.
     */
    public static String createDirectoryIfNeeded(String path) {
        File f = new File(path);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        return path;
    }

    /**
     * A missing file or null counts as success. For directories, children are removed first
     * because File.delete only removes empty directories. The result reflects only the final
     * delete of the top item, so a child that could not be removed shows up as that delete
     * failing.
     */
    public static boolean deleteFileOrDir(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                return file.delete();
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteFileOrDir(f);
                    }
                }

                return file.delete();
            }
        } else {
            return true;
        }
    }


    /**
     * True only for MEDIA_MOUNTED; a read-only mount (MEDIA_MOUNTED_READ_ONLY) gives false.
     */
    public static Boolean existsSdcard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }


    public static String generateKeyFromUrl(String url) {
        String key = "";
        try {
            String path = Uri.parse(url).getPath();
            key = EncryptUtil.md5(path);
        } catch (Exception ex) {
        }

        return key;
    }

    public static long getAppVersionCode(final Context context) {
        long versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo pkg =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // On Android P and later getLongVersionCode also carries versionCodeMajor in its upper
            // 32 bits; older releases only have the int versionCode. Any failure leaves the result
            // at 0.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pkg.getLongVersionCode() : pkg.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static long getDiskAvailableSize() {
        if (!existsSdcard()) {
            return 0;
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = 0;
        long availableBlocks = 0;
        // Before API 18 only the int getters exist. The product is computed in long, for example
        // 1000 blocks × 4096 bytes = 4,096,000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    public static String getFileMD5String(File updateFile) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(updateFile);
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b, 0, 1024)) > 0) {
                digest.update(b, 0, n);
            }
            byte[] h = digest.digest();
            // BigInteger with signum 1 treats the 16 digest bytes as unsigned, and %032x restores
            // leading zeros that the number form would drop, so the result is always 32 lowercase
            // hex characters. IO or algorithm errors return null.
            return String.format("%032x", new BigInteger(1, h));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }

        return null;
    }

    public static String getFileNameFromFile(File file) {
        if (file == null || TextUtils.isEmpty(file.getName())) return "";

        int index = file.getName().lastIndexOf(".");
        // Only the last extension is removed: "a.tar.gz" gives "a.tar". A name starting with a
        // dot, such as ".cfg", has index 0 and is returned whole.
        if (index <= 0) index = file.getName().length();

        return file.getName().substring(0, index);
    }

    public static String getFileNameFromUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            int index = url.lastIndexOf("/");
            return url.substring(index + 1);
        }

        return "";
    }

    public static long getFileSize(String filePath) {
        if (filePath == null) return 0;

        File file = new File(filePath);
        if (file.exists()) {
            return file.length();
        }

        // A null path, a missing file and an empty file all give 0.
        return 0;
    }

    /**
     * Returns null both when the file is missing and when hashing fails.
     */
    public static String getMd5(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return Util.getFileMD5String(file);
        }

        return null;
    }

    public static String getObbFileName(Context context) {
        // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
        int versionCode = 1;
        try {
            // The int versionCode is read here; if the package is not found, 1 is used. The true
            // flag passed to getExpansionAPKFileName selects the main expansion file rather than
            // the patch one.
            versionCode = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Helpers.getExpansionAPKFileName(context, true, versionCode);
    }

    public static boolean hasEnoughSpace(long khz) {
        long diskAvailableSize = getDiskAvailableSize();
        // khz is compared directly against the byte count from getDiskAvailableSize. The test is
        // strict, so equal sizes return false, and no external storage (size 0) fails any
        // non-negative request.
        return diskAvailableSize > khz;
    }

    //把旧的patch重命名（追加"delete"后缀）
    public static File moveOldPatches(String patchPath) {
        if (TextUtils.isEmpty(patchPath)) {
            return null;
        }

        File patch = new File(patchPath);
        // The suffix is appended without a separator, so "/x/patch" becomes "/x/patchdelete"
        // beside the original. Missing or empty input returns null.
        File moved = new File(patch.getAbsolutePath() + "delete");
        // The rename result is not checked; the returned File names the renamed folder.
        if (patch.exists()) {
            patch.renameTo(moved);
        } else {
            return null;
        }

        return moved;
    }

    public static boolean rename(File src, File dest) {
        if (src == null || dest == null) return false;

        if (src.exists()) {
            // False for null arguments or a missing source; otherwise the result of File.renameTo.
            return src.renameTo(dest);
        }

        return false;
    }

    public static boolean saveVersion(String version) {
        return true;
    }

    public static boolean saveVersionManifest2File(VersionManifest manifest, String filePath) {
        if (manifest == null) return false;

        File dir = new File(filePath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }

        // The manifest always lands at filePath/version.manifest, and filePath is created when
        // missing.
        File file = new File(dir, "version.manifest");
        // The manifest copied from the current patch dir gives way to this patch's.
        if (file.exists() && !file.delete()) {
            return false;
        }

        try {
            if (!file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        String json = GsonUtil.toJsonStr(manifest);
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        boolean suc = false;
        FileChannel channel = null;
        try {
            // Closing the channel also closes this FileOutputStream, which is why the finally
            // block closes only the channel. getBytes uses the platform default charset.
            FileOutputStream fos = new FileOutputStream(file);
            channel = fos.getChannel();
            channel.write(ByteBuffer.wrap(json.getBytes()));
            suc = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return suc;
    }


    public static void unZipObb(String zipFilePath, String dstPath, InternalUpdateCallback listener) throws IOException {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buf = new byte[256 * 1024];
            ZipResourceFile resourceFile = new ZipResourceFile(zipFilePath);
            ZipResourceFile.ZipEntryRO[] entries = resourceFile.getAllEntries();
            /**
             * First calculate the total uncompressed length
             */
            long startTime = SystemClock.uptimeMillis();
            long totalCompressedLength = 0;
            for (ZipResourceFile.ZipEntryRO entry : entries) {
                totalCompressedLength += entry.mUncompressedLength;
            }

            LogUtil.d("ixriza", "unZipObb: " + (SystemClock.uptimeMillis() - startTime));

            startTime = SystemClock.uptimeMillis();
            long totalBytesRemaining = totalCompressedLength;
            long prevLogUpdateTime = startTime;
            for (ZipResourceFile.ZipEntryRO entry : entries) {
                // Entries whose CRC is 0 or -1, such as directory entries, are skipped, so no file
                // is written for them and their lengths never count against totalBytesRemaining.
                if (-1 != entry.mCRC32 && 0 != entry.mCRC32) {
                    CRC32 crc = new CRC32();
                    int bytesRead = 0;
                    InputStream inputStream = resourceFile.getInputStream(entry.mFileName);
                    File file = resolveEntryFile(dstPath, entry.mFileName);
                    File parentFile = new File(file.getParent());
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 256 * 1024);
                    long currentTime;
                    while ((bytesRead = inputStream.read(buf)) != -1) {
                        crc.update(buf, 0, bytesRead);
                        bufferedOutputStream.write(buf, 0, bytesRead);
                        totalBytesRemaining -= bytesRead;

                        currentTime = SystemClock.uptimeMillis();
                        // report progress at most every 50 ms
                        if ((currentTime - prevLogUpdateTime) > 50) {
                            if (listener != null) {
                                listener.onProgress(IxriZaUpdater.RESULT_PROGRESS_UNCOMPRESS_OBB, totalCompressedLength, totalCompressedLength - totalBytesRemaining);
                            }

                            prevLogUpdateTime = currentTime;
                        }
                    }
                    bufferedOutputStream.flush();
                    close(bufferedOutputStream);
                    close(inputStream);

                    // A CRC mismatch (a corrupt or cut archive) fails the whole extraction.
                    if (crc.getValue() != entry.mCRC32) {
                        throw new IOException("CRC mismatch: " + entry.mFileName);
                    }
                }
            }

            // This final report always gives done equal to total, even when skipped entries kept
            // the running count below it.
            if (listener != null) {
                listener.onProgress(IxriZaUpdater.RESULT_PROGRESS_UNCOMPRESS_OBB, totalCompressedLength, totalCompressedLength);
            }

        } catch (IOException e) {
            throw e;
        } finally {
            // Covers the case where an exception left the last entry's stream open; for entries
            // that finished, this closes an already closed stream.
            close(bufferedOutputStream);
        }
    }

    /**
     * Rejects entry names that resolve outside dstPath. For example, dstPath "/d/obb" and entry
     * "../x" give "/d/x", which lacks the prefix "/d/obb/", so an IOException ends extraction. The
     * trailing separator keeps "/d/obb2/x" from matching "/d/obb".
     */
    private static File resolveEntryFile(String dstPath, String entryName) throws IOException {
        File file = new File(dstPath, entryName);
        String basePath = new File(dstPath, ".").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }

    /**
     * Implemented in native code. Calling it before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native int unzipAndPatch(String zipFilePath, String dstPath, String baseApkPath, String targetApkPath, List<String> patchPath, NativeUnzipCallback listener);

    /**
     * The listener type that unzipAndPatch receives.
     */
    public interface NativeUnzipCallback {
        void onComplete(boolean isPatch);

        void onError(int code, String msg, boolean needResetObb);

        void onProgress(int progress, int max);

        void onSaveManifest(boolean suc);
    }
}
