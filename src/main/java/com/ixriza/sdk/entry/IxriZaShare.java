package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.ixriza.sdk.callback.share.ShareCallback;

import java.io.File;

/**
 * Sharing a link or a photo through the apps on the device that take it (Android's share sheet);
 * which one the player picks, and whether it is sent, is not told back
 */
public class IxriZaShare {
    /** the result code of a share that no installed app can take */
    public static final int ERROR_NOT_INSTALLED = 3;

    /**
     * @param platform     the share platform the game asked for; the player picks the app
     * @param businessName what the game shares
     */
    public static void share(int platform, Activity activity, String url, String title, String description,
                             String thumbImageUrl, String businessName, ShareCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(description) ? url : description + "\n" + url);
        start(activity, send, callback);
    }

    public static void sharePhoto(int platform, Activity activity, String photoUrl, String photoPath, String description,
                                  String businessName, ShareCallback callback) {
        String photo = TextUtils.isEmpty(photoPath) ? photoUrl : photoPath;
        if (URLUtil.isNetworkUrl(photo)) {
            // another app can't read a web address as a stream: the photo goes as its link
            share(platform, activity, photo, null, description, null, businessName, callback);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        try {
            // the game's file, readable by the app the player picks through the SDK's file provider
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(photo)));
        } catch (IllegalArgumentException e) {
            callback.onShareFailed(0, "the photo is not in a folder that can be shared: " + photo);
            return;
        }
        send.putExtra(Intent.EXTRA_TEXT, description);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, send, callback);
    }

    private static void start(Activity activity, Intent send, ShareCallback callback) {
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            callback.onShareFailed(ERROR_NOT_INSTALLED, "no app on the device takes this share");
            return;
        }
        activity.startActivity(Intent.createChooser(send, null));
        callback.onShareUnknownResult();
    }
}
