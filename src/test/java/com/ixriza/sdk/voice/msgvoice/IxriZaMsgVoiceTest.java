package com.ixriza.sdk.voice.msgvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** A voice message recorded, sent through the voice server, fetched back and played */
@RunWith(RobolectricTestRunner.class)
public class IxriZaMsgVoiceTest {
    private final List<Object[]> heard = new ArrayList<>();

    /**
     * Polls at most 300 times. Each round sleeps 10 ms of real time and advances the main looper
     * by 10 ms, about 3 s in all. It then asserts the exact count, so an extra callback fails as
     * well as a missing one.
     */
    private void waitFor(int count) throws Exception {
        for (int i = 0; i < 300 && heard.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(count, heard.size());
    }

    @Test
    public void recordSendFetchAndPlay() throws Exception {
        StandInServer server = StandInServer.get();
        Robolectric.buildActivity(AppActivity.class).setup();
        List<Float> levels = new ArrayList<>();
        IxriZaMsgVoice.capture(new MsgVoiceCallback.OnCaptureListener() {
            @Override public void onCaptureAutoStop(String localIdentifier, int timeLen) { }
            @Override public void onFailed(int failCode) { levels.add(-1f); }
            @Override public void onProgress(float avgMinDB, int timeLen) { levels.add(avgMinDB); }
        });
        // 350 ms of looper time is expected to produce exactly three progress reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        String recorded = IxriZaMsgVoice.stopCapture();
        assertEquals(3, levels.size());
        assertTrue(recorded.endsWith(".m4a"));
        // what the device's microphone gave
        byte[] sound = "voice of the commander".getBytes(StandardCharsets.UTF_8);
        // Writing known bytes lets both the server's stored copy and the downloaded file be
        // compared byte for byte.
        Files.write(new File(recorded).toPath(), sound);

        IxriZaMsgVoice.upload(recorded, (ok, local, fileId) -> heard.add(new Object[] {ok, local, fileId}));
        waitFor(1);
        assertEquals(true, heard.get(0)[0]);
        String fileId = (String) heard.get(0)[2];
        assertArrayEquals(sound, server.voice.files.get(fileId));

        IxriZaMsgVoice.download(fileId, (ok, local, extension) -> heard.add(new Object[] {ok, local, extension}));
        waitFor(2);
        String fetched = (String) heard.get(1)[1];
        // The download must land at a new local path, not reuse the recorded file.
        assertNotEquals(recorded, fetched);
        assertArrayEquals(sound, Files.readAllBytes(new File(fetched).toPath()));
        assertTrue(IxriZaMsgVoice.isLocalExist(fetched));

        // Registers the fetched file as 2000 ms long with no preparation delay. The first progress
        // report therefore gives a length of 2, and the last, within 3 s of looper time, gives -1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fetched), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<Integer> lengths = new ArrayList<>();
        IxriZaMsgVoice.playOrStop(fetched, (progress, timeLen) -> lengths.add(timeLen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, (int) lengths.get(0));
        assertEquals(-1, (int) lengths.get(lengths.size() - 1));
    }
}
