/*
 * Packs a folder tree into one zip file. ZipFolder opens the output, and add walks the tree
 * recursively, writing one entry per folder and per file.
 */
package com.ixriza.im.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /** zips the folder srcDir (its files and subfolders, under its own name) into zipPath */
    public static void ZipFolder(String srcDir, String zipPath) throws Exception {
        File source = new File(srcDir);
        // Closing the stream finishes the zip, so it is complete only once ZipFolder returns.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            add(zip, source, source.getName());
        }
    }

    private static void add(ZipOutputStream zip, File file, String name) throws IOException {
        // listFiles gives null for a plain file, so that file's bytes are copied. For example,
        // folder logs holding a.txt gives the entries logs/ and logs/a.txt.
        File[] children = file.listFiles();
        if (children != null) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            for (File child : children) {
                add(zip, child, name + "/" + child.getName());
            }
        } else {
            zip.putNextEntry(new ZipEntry(name));
            Files.copy(file.toPath(), zip);
            zip.closeEntry();
        }
    }
}
