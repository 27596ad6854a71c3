/*
 * Robolectric tests of OneMTIMInner, the Java API. logIn makes Robolectric answer the bind of
 * ClientService with a real service, signs the player into IxriZaCore and inits ChatManager. It
 * then inits OneMTIMInner with listeners that copy every status, received, updated, added and
 * removed item into the lists below, logs in, and waits until StandInServer sees the player
 * online. Each test then plays the other user through the server and checks the API's answers:
 * delivery order, translation, reports, language channels, unread counts, groups, history pages,
 * voice upload and playback, log export and logout.
 */
package com.ixriza.im.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ixriza.im.chat.Config;
import com.ixriza.im.client.ClientService;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import standin.ImApi;
import standin.StandInServer;

/** The Java API: log in through the bound client service, receive, send, read the history */
@RunWith(RobolectricTestRunner.class)
public class OneMTIMInnerTest {
    private StandInServer server;
    /**
     * Filled by the listeners given to OneMTIMInner.init; the tests wait on their sizes and
     * contents.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private final List<IMMessage> received = new ArrayList<>();
    private final List<IMConversation> added = new ArrayList<>();
    private final List<IMConversation> removed = new ArrayList<>();
    private final List<IMMessage> updated = new ArrayList<>();

    /** the player logs in through the API: its client service bound, the IM auth, the long link */
    private void logIn(String player) throws Exception {
        server = StandInServer.get();
        Robolectric.buildActivity(AppActivity.class).setup();
        Application app = IxriZaCore.getApplication();
        // the device runs the declared service when the API binds it
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClientService.class),
                new ComponentName(app, ClientService.class), Robolectric.setupService(ClientService.class).onBind(null));
        IxriZaCore.gameOnline(player, player, "1", "0", "1.0");
        // each test is a new process: the client on this app (the service is bound once per process)
        ChatManager.init(app, Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        // Only the status code is kept; the message is dropped.
        OneMTIMInner.init((code, msg) -> statuses.add(code), new IMMessageReceiver() {
            @Override public void onReceivedMessage(List<IMMessage> messages) { received.addAll(messages); }
            @Override public void onMessageUpdated(List<IMMessage> messages) { updated.addAll(messages); }
        }, new IMConversationListener() {
            @Override public void onConversationAdded(List<IMConversation> conversations) { added.addAll(conversations); }
            @Override public void onConversationChanged(List<IMConversation> conversations) { }
            @Override public void onConversationRemoved(List<IMConversation> conversations) { removed.addAll(conversations); }
        });
        OneMTIMInner.login();
        // the API tells a status only when it differs from the last one it told: a second login in
        // this process is seen at the server
        Wait.until(() -> server.im.online(player));
    }

    @Test
    public void loginReceiveSendAndReadTheHistory() throws Exception {
        logIn("hal");

        // Type 0 is a single chat, matching IMConversation(0, ...) below, while the group test
        // sends with 1 to a group id.
        assertEquals(0, server.im.say("ivy", 0, "hal", "hello hal"));
        Wait.until(() -> !received.isEmpty());
        assertEquals("hello hal", received.get(0).displayContent);
        assertEquals("ivy", received.get(0).sender);

        IMConversation ivy = new IMConversation(0, "ivy");
        int[] sent = new int[1];
        // Success writes 1 and failure writes minus the code, so 0 means no answer yet.
        OneMTIMInner.sendTextMessage(ivy, "hi ivy", null, new IMSendMessageCallback() {
            @Override public void onSuccess() { sent[0] = 1; }
            @Override public void onFail(int code) { sent[0] = -code; }
        });
        Wait.until(() -> sent[0] != 0);
        assertEquals(1, sent[0]);
        List<JsonObject> ivys = server.im.messagesFor("ivy");
        assertEquals("hi ivy", ImApi.text(ivys.get(ivys.size() - 1)));

        List<IMMessage> history = new ArrayList<>();
        // Both messages come back oldest first: ivy's greeting at index 0 and hal's reply at index
        // 1.
        OneMTIMInner.getMessageList(ivy, 0, 0, true, 10, history::addAll);
        Wait.until(() -> history.size() == 2);
        assertEquals("hello hal", history.get(0).displayContent);
        assertEquals("hi ivy", history.get(1).displayContent);
    }

    @Test
    public void messagesAreReceivedInTheOrderTheyCame() throws Exception {
        logIn("abe");
        // Twenty messages are sent back to back, and received must list them in the order they
        // were sent.
        for (int i = 0; i < 20; i++) {
            assertEquals(0, server.im.say("bea", 0, "abe", "line " + i));
        }
        Wait.until(() -> received.size() == 20);
        for (int i = 0; i < 20; i++) {
            assertEquals("line " + i, received.get(i).displayContent);
        }
    }

    @Test
    public void translateReportAndChangeTheLanguageChannel() throws Exception {
        logIn("kim");
        assertEquals(0, server.im.say("lee", 0, "kim", "bonjour"));
        Wait.until(() -> !received.isEmpty());
        IMMessage message = received.get(0);
        IMConversation lee = new IMConversation(0, "lee");

        List<JSONArray> translated = new ArrayList<>();
        // Called with an empty second argument and one message uid as a string; the callback gets
        // a JSONArray with one entry for that message.
        OneMTIMInner.translate(lee, "", Collections.singletonList(String.valueOf(message.messageUid)), translated::add);
        Wait.until(() -> !translated.isEmpty());
        String lang = server.im.user("kim").lang;
        // The server answers with the user's language in brackets before the text, e.g. [lang]
        // bonjour, where lang is read from kim's server record.
        assertEquals("[" + lang + "] bonjour", translated.get(0).getJSONObject(0).getString("content"));

        List<String> answers = new ArrayList<>();
        OneMTIMInner.report("lee", 0, message.messageUid, new IMBasicCallback() {
            @Override public void onSuccess() { answers.add("reported"); }
            @Override public void onFailure(String msg) { answers.add("failed " + msg); }
        });
        Wait.until(() -> answers.size() == 1);
        assertEquals("reported", answers.get(0));
        // The server's newest report line is reporter, message uid and reported user.
        assertEquals("kim " + message.messageUid + " lee", server.im.reports.get(server.im.reports.size() - 1));

        IMLanguageChannelCallback channels = new IMLanguageChannelCallback() {
            @Override public void onSuccess(String json) { answers.add(json); }
            @Override public void onFailure(String msg) { answers.add("failed " + msg); }
        };
        // answers already holds the report result, so the channel list is expected at index 1.
        OneMTIMInner.fetchLanguageChannels(1, channels);
        Wait.until(() -> answers.size() == 2);
        // the second page of channels holds the third
        String third = new JSONObject(answers.get(1)).getJSONArray("list").getJSONObject(0).getString("gid");
        assertEquals(lang + "-3", third);
        // Switching to lang-3 adds kim to that group and takes kim out of lang-1.
        OneMTIMInner.changeLanguageChannel(third, channels);
        Wait.until(() -> answers.size() == 3);
        assertTrue(server.im.groups.get(third).members.contains("kim"));
        assertFalse(server.im.groups.get(lang + "-1").members.contains("kim"));
        // An unknown gid must fail with the text no channel nowhere as the fourth answer.
        OneMTIMInner.changeLanguageChannel("nowhere", channels);
        Wait.until(() -> answers.size() == 4);
        assertEquals("failed no channel nowhere", answers.get(3));
    }

    @Test
    public void conversationsInfosUnreadAndRemoval() throws Exception {
        logIn("max");
        // Creates g9 with max and ned as members and sets its name to raiders.
        server.im.group("g9", "max", "ned").name = "raiders";
        assertEquals(0, server.im.say("ned", 0, "max", "one"));
        assertEquals(0, server.im.say("ned", 0, "max", "two"));
        Wait.until(() -> received.size() == 2);
        IMConversation ned = new IMConversation(0, "ned");
        // Two messages from ned give an unread count of 2; the count is then waited on until it
        // drops to 0.
        assertEquals(2, OneMTIMInner.getUnreadCount(ned).unread);
        OneMTIMInner.clearUnreadStatus(ned);
        Wait.until(() -> OneMTIMInner.getUnreadCount(ned).unread == 0);

        // The recent list is answered through onConversationAdded, so ned is looked for in added.
        OneMTIMInner.getRecentConversationList();
        Wait.until(() -> added.stream().anyMatch(conversation -> conversation.target.equals("ned")));

        List<IMGroupInfo> groups = new ArrayList<>();
        OneMTIMInner.getGroupInfo("g9", groups::add);
        Wait.until(() -> groups.size() == 1);
        assertEquals("raiders", groups.get(0).name);
        // a group the server does not know is answered too, empty
        OneMTIMInner.getGroupInfo("g0", groups::add);
        Wait.until(() -> groups.size() == 2);
        assertNull(groups.get(1).groupId);

        // Removal is checked through the removed list that onConversationRemoved fills.
        OneMTIMInner.removeConversation(ned, true);
        Wait.until(() -> removed.stream().anyMatch(conversation -> conversation != null && conversation.target.equals("ned")));
    }

    @Test
    public void groupHistoryComesFromTheServer() throws Exception {
        logIn("uma");
        server.im.group("g8", "uma", "vic");
        // Type 1 sends to the group g8 as vic.
        assertEquals(0, server.im.say("vic", 1, "g8", "first"));
        Wait.until(() -> received.size() == 1);
        IMConversation g8 = new IMConversation(1, "g8");
        // a message stored already keeps its id
        List<IMMessage> history = new ArrayList<>();
        OneMTIMInner.getMessageList(g8, 0, 0, true, 10, history::addAll);
        Wait.until(() -> history.size() == 1);
        // The history entry keeps the messageId the message had when it was received.
        assertEquals(received.get(0).messageId, history.get(0).messageId);

        // the game's (main) thread waits for the page (interrupted if it never comes)
        assertEquals(0, server.im.say("vic", 1, "g8", "second"));
        Thread game = Thread.currentThread();
        // The Timer interrupts this thread after 10000 ms, so a getMessageListSync call that never
        // returns ends the test instead of hanging; cancel stops the timer once the page is back.
        Timer watchdog = new Timer();
        watchdog.schedule(new TimerTask() {
            @Override public void run() { game.interrupt(); }
        }, 10000);
        List<IMMessage> page = OneMTIMInner.getMessageListSync(g8, 0, 0, true, 10);
        watchdog.cancel();
        // The page holds both group messages, with the newer one last.
        assertEquals(2, page.size());
        assertEquals("second", page.get(1).displayContent);
    }

    @Test
    public void voiceMessageIsUploadedSentAndPlayed() throws Exception {
        logIn("oli");
        File recording = new File(IxriZaCore.getApplication().getCacheDir(), "oli.m4a");
        Files.write(recording.toPath(), "voice of oli".getBytes(StandardCharsets.UTF_8));
        IMConversation pam = new IMConversation(0, "pam");
        int[] sent = new int[1];
        IMSendMessageCallback callback = new IMSendMessageCallback() {
            @Override public void onSuccess() { sent[0] = 1; }
            @Override public void onFail(int code) { sent[0] = -code; }
        };
        // a recording that is not there fails its upload: the message and the send are told as failed
        OneMTIMInner.sendAudioMessage(pam, recording.getPath() + ".gone", 3, null, callback);
        Wait.until(() -> updated.stream().anyMatch(message -> message.status == MessageStatus.Send_Failure.ordinal()));
        // The failed upload reaches onFail with -1000, which the callback stores negated as 1000.
        Wait.until(() -> sent[0] == 1000);
        // Reset so the next wait sees only the second send.
        sent[0] = 0;
        OneMTIMInner.sendAudioMessage(pam, recording.getPath(), 3, null, callback);
        Wait.until(() -> sent[0] != 0);
        assertEquals(1, sent[0]);
        // pam's first message at the server is the voice one, as the failed send never reached it.
        // Type 2 marks voice, its text is JSON with a url, and server.voice.files maps that url to
        // the uploaded bytes.
        JsonObject voice = server.im.messagesFor("pam").get(0);
        assertEquals(2, voice.get("type").getAsInt());
        String url = new JSONObject(ImApi.text(voice)).getString("url");
        assertArrayEquals("voice of oli".getBytes(StandardCharsets.UTF_8), server.voice.files.get(url));

        List<IMMessage> history = new ArrayList<>();
        OneMTIMInner.getMessageList(pam, 0, 0, true, 10, history::addAll);
        // History holds the failed and the sent voice message, so index 1 is the sent one played
        // below.
        Wait.until(() -> history.size() == 2);
        // ShadowMediaPlayer needs media info for each data source; a duration of 3000 ms must
        // reach onPlaying as a timeLen of 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<Integer> lengths = new ArrayList<>();
        IMAudioMessageListener player = new IMAudioMessageListener() {
            // Errors are stored as -100 minus the code, so an error is not mistaken for a length.
            @Override public void onError(long messageId, int code) { lengths.add(-100 - code); }
            @Override public void onDownload(long messageId, int state) { }
            @Override public void onPlaying(long messageId, float progress, int timeLen) { lengths.add(timeLen); }
        };
        OneMTIMInner.playAudio(history.get(1), player);
        Wait.until(() -> !lengths.isEmpty());
        assertEquals(3, (int) lengths.get(0));

        // the cache was cleared: the voice is fetched again and played
        assertTrue(recording.delete());
        // The fetched copy is expected in the msgvoice folder of the cache dir, named by the url
        // plus IxriZaMsgVoice.EXTENSION.
        File fetched = new File(new File(IxriZaCore.getApplication().getCacheDir(), "msgvoice"), url + "." + IxriZaMsgVoice.EXTENSION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fetched.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        lengths.clear();
        OneMTIMInner.playAudio(history.get(1), player);
        Wait.until(() -> !lengths.isEmpty());
        assertEquals(3, (int) lengths.get(0));
        // The downloaded file must hold exactly the bytes that were uploaded.
        assertArrayEquals("voice of oli".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(fetched.toPath()));
        // After playback the stored message's status must become Played.
        Wait.until(() -> OneMTIMInner.getMessageListSync(pam, 0, 0, true, 10).get(1).status == MessageStatus.Played.ordinal());
    }

    @Test
    public void exportLogsZipsTheStoreAndLogoutLeavesTheLink() throws Exception {
        logIn("quin");
        server.im.say("rex", 0, "quin", "kept in the store");
        Wait.until(() -> !received.isEmpty());
        OneMTIMInner.exportLogs();
        // exportLogs writes db.zip in the external cache dir.
        File zip = new File(IxriZaCore.getApplication().getExternalCacheDir(), "db.zip");
        Wait.until(zip::exists);
        // The file may exist before the zip is fully written, so a short sleep comes before it is
        // opened.
        Thread.sleep(200);
        try (java.util.zip.ZipFile entries = new java.util.zip.ZipFile(zip)) {
            // Some entry in the zip must be quin's store, im_quin.db, inside a folder.
            assertTrue(entries.stream().anyMatch(entry -> entry.getName().endsWith("/im_quin.db")));
        }
        OneMTIMInner.logout(true);
        // Logging out is seen as status -2 in statuses.
        Wait.until(() -> statuses.contains(-2));
    }
}
