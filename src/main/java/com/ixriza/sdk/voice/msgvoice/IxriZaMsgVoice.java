/*
 * Records, uploads, downloads and plays voice messages, keeping one recorder and one player at a
 * time in static fields. capture starts the recorder and a ticker on the main-thread handler that
 * reports level and elapsed time every 100 ms. stopCapture, or the 60-second limit, ends the
 * recording and yields its file path, which upload sends to the server in exchange for an id.
 * download turns such an id back into a cached file, and playOrStop plays a file with a similar
 * ticker, stopping instead when it is called again with the file already playing.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Voice messages: recorded from the microphone into files, uploaded to and downloaded from the
 * SDK's voice server, and played. Callbacks come on the main thread.
 */
public class IxriZaMsgVoice {
    public static final String EXTENSION = "m4a";
    /** the longest voice message, in seconds */
    public static final int MAX_SECONDS = 60;
    public static final int FAIL_RECORDER = 1;

    /**
     * Every ticker runs on this main-thread handler, so recording and playback callbacks arrive on
     * the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MediaRecorder recorder;
    private static File recording;
    private static long recordingStart;
    private static Runnable recordingTicker;
    private static MediaPlayer player;
    private static String playing;
    private static Runnable playingTicker;

    /**
     * All recordings and downloads share one cache subfolder, created on demand; mkdirs' result is
     * ignored when the folder already exists.
     */
    private static File voiceDir() {
        File dir = new File(IxriZaCore.getApplicationContext().getCacheDir(), "msgvoice");
        dir.mkdirs();
        return dir;
    }

    /** starts recording; the listener hears the level every 100 ms and an automatic stop at the longest length */
    public static void capture(final MsgVoiceCallback.OnCaptureListener listener) {
        // Any recording still running is stopped and its file deleted before a new one begins.
        cancelCapture();
        recording = new File(voiceDir(), UUID.randomUUID() + "." + EXTENSION);
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtil.e(e.toString());
            // On a failed start, the half-built recorder is released and no file is kept or
            // reported.
            releaseRecorder();
            recording = null;
            listener.onFailed(FAIL_RECORDER);
            return;
        }
        recordingStart = System.currentTimeMillis();
        recordingTicker = new Runnable() {
            @Override
            public void run() {
                // Elapsed time is counted in whole seconds, truncated: 59,999 ms gives 59, and the
                // first tick at 60,000 ms or later stops the recording.
                int seconds = (int) ((System.currentTimeMillis() - recordingStart) / 1000);
                if (seconds >= MAX_SECONDS) {
                    String file = stopCapture();
                    if (file == null) {
                        listener.onFailed(FAIL_RECORDER);
                    } else {
                        listener.onCaptureAutoStop(file, seconds);
                    }
                    return;
                }
                int amplitude = recorder.getMaxAmplitude();
                // The level is the peak amplitude in decibels: a peak of 1000 gives 20 × 3 = 60,
                // and a peak of zero gives 0 instead of log10(0).
                listener.onProgress(amplitude > 0 ? (float) (20 * Math.log10(amplitude)) : 0f, seconds);
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(recordingTicker, 100);
    }

    /** ends the recording; its local identifier (the file), or null when none is going or nothing usable was recorded */
    public static String stopCapture() {
        if (recorder == null) {
            return null;
        }
        try {
            // MediaRecorder.stop throws when no valid audio was received, for example on a stop
            // right after start; the unusable file is then deleted and null returned.
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtil.e(e.toString());
            releaseRecorder();
            recording.delete();
            return null;
        }
        releaseRecorder();
        return recording.getAbsolutePath();
    }

    /** ends the recording and throws it away */
    public static void cancelCapture() {
        String file = stopCapture();
        if (file != null) {
            new File(file).delete();
        }
    }

    private static void releaseRecorder() {
        // The ticker is removed before the recorder is released and nulled, so it cannot call
        // getMaxAmplitude on a released recorder.
        handler.removeCallbacks(recordingTicker);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The listener gets the local path in both outcomes and the server's file id only on success.
     */
    public static void upload(final String localPath, final MsgVoiceCallback.OnCompleteListener listener) {
        MsgVoiceAudioUploadUtil.uploadFile(new File(localPath), new MsgVoiceAudioUploadUtil.UploadFileHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUploadSuccess(String fileId) {
                listener.onComplete(true, localPath, fileId);
            }

            @Override
            public void onUploadFailed(Throwable exception) {
                listener.onComplete(false, localPath, null);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /** fetches a voice message by its id on the server into the voice dir (once) */
    public static void download(final String remoteId, final MsgVoiceCallback.OnCompleteListener listener) {
        // A remote id maps to one fixed cache file, so an id that was already fetched is answered
        // at once without a request.
        final File file = new File(voiceDir(), remoteId + "." + EXTENSION);
        if (file.exists()) {
            listener.onComplete(true, file.getAbsolutePath(), EXTENSION);
            return;
        }
        MsgVoiceApiService api = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("voice"), MsgVoiceApiService.class);
        api.download(remoteId)
                .subscribeOn(Schedulers.io())
                .map(body -> {
                    // Bytes go to a .part file that is renamed only after the stream ends, so an
                    // interrupted download never leaves a file that the exists check above would
                    // take as complete.
                    File part = new File(file.getPath() + ".part");
                    try (ResponseBody b = body; InputStream in = b.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot keep " + file);
                    }
                    return file;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<File>() {
                    @Override
                    public void onNext(File saved) {
                        listener.onComplete(true, saved.getAbsolutePath(), EXTENSION);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.toString());
                        // On any failure the local path is null, while the extension is still
                        // passed.
                        listener.onComplete(false, null, EXTENSION);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static boolean isLocalExist(String localPath) {
        // Returns false for null, a missing path or a directory.
        return localPath != null && new File(localPath).isFile();
    }

    /**
     * Plays the file, or stops it when it is the one playing; the listener hears the progress
     * every 100 ms and timeLen -1 at the end
     */
    public static void playOrStop(String localPath, final MsgVoiceCallback.OnProgressListener listener) {
        // This is read before stopPlay, which clears playing, so calling again with the playing
        // file just stops it.
        boolean same = localPath.equals(playing);
        stopPlay();
        if (same) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(localPath);
            player.prepare();
        } catch (Exception e) {
            LogUtil.e(e.toString());
            stopPlay();
            // An unplayable file is reported at once as finished, with progress 0.
            listener.onProgress(0f, -1);
            return;
        }
        playing = localPath;
        final MediaPlayer current = player;
        // The length is in whole seconds and at least 1: 2500 ms gives 2 and 400 ms gives 1.
        final int seconds = Math.max(1, current.getDuration() / 1000);
        current.setOnCompletionListener(mp -> {
            // At the natural end, the player is released and the end is reported as progress 1
            // with timeLen -1.
            stopPlay();
            listener.onProgress(1f, -1);
        });
        playingTicker = new Runnable() {
            @Override
            public void run() {
                // A ticker left from a replaced or stopped player finds a different player here
                // and stops rescheduling itself. Progress is position over duration, so 1250 of
                // 2500 ms gives 0.5.
                if (player == current) {
                    listener.onProgress(current.getCurrentPosition() / (float) Math.max(1, current.getDuration()), seconds);
                    handler.postDelayed(this, 100);
                }
            }
        };
        current.start();
        // The first progress report is posted without delay, unlike the recording ticker, whose
        // first tick comes at 100 ms.
        handler.post(playingTicker);
    }

    public static void stopPlay() {
        handler.removeCallbacks(playingTicker);
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }
}
