/*
 * Stand-in for the Play APK-expansion zip library: reads an expansion file's zip entries (through
 * java.util.zip).
 */
package com.google.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads one zip through java.util.zip; the real class parses the central directory itself and can
 * layer patch files over the main file, which this stub cannot.
 */
public class ZipResourceFile {
    private final ZipFile zipFile;
    private final String zipFileName;

    public static final class ZipEntryRO {
        public final String mFileName;
        public final long mUncompressedLength;
        public final long mCRC32;
        private final String zipFileName;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            this.zipFileName = zipFileName;
            mFileName = entry.getName();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }

        public String getZipFileName() {
            return zipFileName;
        }
    }

    public ZipResourceFile(String zipFileName) throws IOException {
        this.zipFileName = zipFileName;
        zipFile = new ZipFile(zipFileName);
    }

    /** the file entries (directories left out) */
    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<>();
        Enumeration<? extends ZipEntry> all = zipFile.entries();
        while (all.hasMoreElements()) {
            ZipEntry entry = all.nextElement();
            if (!entry.isDirectory()) {
                entries.add(new ZipEntryRO(zipFileName, entry));
            }
        }
        return entries.toArray(new ZipEntryRO[0]);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }
}
