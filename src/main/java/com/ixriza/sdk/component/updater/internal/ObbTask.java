/*
 * The contract for expansion-file work on top of Task: checking, downloading, unpacking and
 * clearing the OBB file and its unpacked directory.
 */
package com.ixriza.sdk.component.updater.internal;

public interface ObbTask extends Task {

    void clearObbDir();

    boolean hasValidObbFile();

    boolean checkObbFile(long obbFileSize, String obbDir);

    void downloadObbFile();

    void unCompressObb(String obbDir);

    void clearObbDownloadDir();

    boolean isObbDirLatest(String currentVersionDir);

}
