/*
 * Adds a local file path and a remote url to a content and carries both through a Parcel after the
 * base extra field.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;

/** content with a file: kept at localPath, uploaded to remoteUrl */
public abstract class MediaMessageContent extends MessageContent {
    public String localPath;
    public String remoteUrl;

    public MediaMessageContent() {
    }

    /**
     * Reads extra, localPath, remoteUrl in the order writeToParcel writes them; the two must
     * change together.
     */
    protected MediaMessageContent(Parcel in) {
        super(in);
        this.localPath = in.readString();
        this.remoteUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.localPath);
        dest.writeString(this.remoteUrl);
    }
}
