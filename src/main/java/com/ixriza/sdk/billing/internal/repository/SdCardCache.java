/*
 * ICache that keeps each entry as a file on external storage, delegating the file work to
 * SdCardUtil. The directory comes from an MD5 of the package name plus a suffix. Reads, writes and
 * deletes run only when the permission checked by hasPermission is granted. Without it query
 * returns "" and writes and deletes are dropped.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;

import com.ixriza.sdk.billing.StringDecoder;
import com.ixriza.sdk.component.util.PermissionUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

import java.io.File;
import java.util.Set;

public class SdCardCache implements ICache {

    public Context context;
    public String dir;

    public SdCardCache(Context context) {
        this.context = context;
        // The path is fixed at construction and depends only on the package name, so every
        // instance in the same app uses one location.
        this.dir = EncryptUtil.md5(this.context.getPackageName() + StringDecoder.decode(""))
                + File.separator + StringDecoder.decode("");
    }

    private boolean hasPermission() {
        return PermissionUtil.isPermissionGranted(this.context, StringDecoder.decode(""));
    }

    @Override
    public final void delete(String key) {
        if (hasPermission()) {
            SdCardUtil.deleteFromSd(this.dir, key);
        }
    }

    @Override
    public final String query(String key) {
        if (hasPermission()) {
            return SdCardUtil.readFromSd(this.dir, key, null);
        }
        return "";
    }

    @Override
    public Set<String> queryAllKeys() {
        // Lists file names without the permission check. A null result is treated as no keys by
        // CacheManager2.reportUnreported.
        return SdCardUtil.getAllFileNamesFromSd(this.dir);
    }

    @Override
    public final void save(String key, String value) {
        if (hasPermission()) {
            SdCardUtil.saveToSd(dir, key, value, null);
        }
    }
}
