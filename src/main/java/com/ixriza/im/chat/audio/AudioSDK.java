/*
 * Hands voice capture to IxriZaMsgVoice and relays its capture callbacks to a single application
 * listener. startRecord stores the listener and starts capture with the shared adapter below.
 * stopRecord returns whatever string stopCapture yields, and cancelRecord abandons the capture.
 */
package com.ixriza.im.chat.audio;

import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

/**
 * Thin wrapper over IxriZaMsgVoice; capture events reach whichever listener was registered last.
 */
public class AudioSDK {

    public void cancelRecord() {
        IxriZaMsgVoice.cancelCapture();
    }

    public OnCaptureListener mListener;
    public void startRecord(OnCaptureListener onCaptureListener) {
        // The field is overwritten, not appended to, so a second startRecord call redirects the
        // callbacks of any capture still running to the new listener.
        mListener = onCaptureListener;
        IxriZaMsgVoice.capture(mOnCaptureListener);
    }

    public String stopRecord() {
        return IxriZaMsgVoice.stopCapture();
    }

    /**
     * Each callback is dropped silently while no listener is set.
     */
    public MsgVoiceCallback.OnCaptureListener mOnCaptureListener = new MsgVoiceCallback.OnCaptureListener() {
        @Override
        public void onCaptureAutoStop(String recordWithFiltUUID, int lenTime) {
            if (mListener != null) {
                mListener.onCaptureAutoStop(recordWithFiltUUID, lenTime);
            }
        }

        @Override
        public void onFailed(int failCode) {
            if (mListener != null) {
                mListener.onFailed(failCode);
            }
        }

        @Override
        public void onProgress(float avgMinDB, int lenTime) {
            if (mListener != null) {
                mListener.onProgress(avgMinDB, lenTime);
            }
        }
    };

    public interface OnCaptureListener {
        void onCaptureAutoStop(String messageID, int timeLen);
        void onFailed(int failCode);
        void onProgress(float avgMinDB, int timeInterval);
    }
}
