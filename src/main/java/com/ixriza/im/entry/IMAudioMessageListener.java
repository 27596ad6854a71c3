package com.ixriza.im.entry;

/** a voice message's download (state) and playing (progress 0..1, timeLen in seconds) */
public interface IMAudioMessageListener {
    void onError(long messageId, int code);

    void onDownload(long messageId, int state);

    void onPlaying(long messageId, float progress, int timeLen);
}
