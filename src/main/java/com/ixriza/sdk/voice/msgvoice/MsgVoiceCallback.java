package com.ixriza.sdk.voice.msgvoice;

public class MsgVoiceCallback {

    public interface OnCompleteListener {
        /**
         * upload: (ok, the local file, the file id on the server); download: (ok, the local file,
         * its extension)
         */
        void onComplete(boolean successful, String local, String other);
    }

    public interface OnProgressListener {
        /** progress 0..1 of the message's length in seconds; at the end timeLen is -1 */
        void onProgress(float progress, int timeLen);
    }

    public interface OnCaptureListener {
        /** the recording reached its longest length and stopped: its file and length in seconds */
        void onCaptureAutoStop(String localIdentifier, int timeLen);

        void onFailed(int failCode);

        /** the sound level (dB) and the seconds recorded so far */
        void onProgress(float avgMinDB, int timeLen);
    }
}
