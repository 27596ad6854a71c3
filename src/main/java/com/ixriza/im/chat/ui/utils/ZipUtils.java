/*
 * Unpacks a zip entry by entry into a folder. It recreates the zip's directories and overwrites
 * files that already exist.
 */
package com.ixriza.im.chat.ui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** the IM's zips: made as in com.ixriza.im.util.ZipUtils, and unpacked */
public class ZipUtils extends com.ixriza.im.util.ZipUtils {
    /** unpacks the zip into outDir, keeping its folders */
    public static void UnZipFolder(File zip, String outDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(outDir, entry.getName());
                // Each entry's canonical path must be outDir itself or lie under it. An entry such
                // as ../x resolves outside it and throws, which stops the unpack with the earlier
                // entries already written.
                String dest = new File(outDir).getCanonicalPath();
                String path = target.getCanonicalPath();
                if (!path.equals(dest) && !path.startsWith(dest + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made here as well, because a zip may list a file before
                    // its directory entry, or without one.
                    target.getParentFile().mkdirs();
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
