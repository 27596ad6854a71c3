package com.ixriza.sdk.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.social.push.SupportActionRouter;
import com.ixriza.sdk.social.web.SocialWebActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import com.ixriza.sdk.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import global.game.data.internal.action.PushActionType;
import standin.StandInServer;

/** Report, crash, push, terms, share, support and FAQ, as the Lua game calls them */
@RunWith(RobolectricTestRunner.class)
public class SocialBridgesTest {
    private AppActivity activity;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        server = StandInServer.get();
        // The report test waits for exactly three entries, which only holds if earlier tests'
        // entries are gone.
        server.report.entries.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static String request(String name, String args) throws Exception {
        // Session "9", with args nested as a JSON string as the bridges expect.
        return new JSONObject().put("name", name).put("session", "9").put("args", args).toString();
    }


    /** the args of the last call Lua got */
    private static JSONObject lastLuaArgs() throws Exception {
        // Reads the newest recorded call, so the list must already hold one, and parses its args
        // string a second time.
        String[] call = Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
        return new JSONObject(new JSONObject(call[1]).getString("args"));
    }

    private String nextPage() {
        // Takes the next activity the game started and requires it to be the web page activity;
        // the page's address is in EXTRA_URL.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(SocialWebActivity.EXTRA_URL);
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        // The parameters are themselves a JSON string inside the args string, hence the double
        // escaping; the server entry holds them decoded, as data.step below shows.
        IxriZaReportLuaBridge.lua_OMTReportEvent(request("e", "{\"eventName\":\"tutorial\",\"parameters\":\"{\\\"step\\\":\\\"3\\\"}\"}"));
        IxriZaReportLuaBridge.lua_reportLevel(request("l", "{\"level\":\"12\"}"));
        IxriZaReportLuaBridge.lua_OMTReportError(request("r", "{\"errorName\":\"lua\",\"errorMsg\":\"nil value\"}"));
        List<JsonObject> records = server.report.entries;
        // Entries arrive in any order, so each is then found by its event name or topic rather
        // than by index.
        Wait.until(() -> records.size() == 3);
        JsonObject event = records.stream().filter(r -> r.get("event").getAsString().equals("tutorial")).findFirst().get();
        assertEquals("3", event.getAsJsonObject("data").get("step").getAsString());
        assertTrue(records.stream().anyMatch(r -> r.get("event").getAsString().equals("level_up")
                && r.getAsJsonObject("data").get("level").getAsString().equals("12")));
        assertTrue(records.stream().anyMatch(r -> r.get("topic").getAsString().equals("game_error")));
    }

    @Test
    public void luaErrorsGoToCrashReporting() throws Exception {
        IxriZaCrashFirebaseLuaBridge.lua_setUserID(request("u", "{\"userId\":\"p1\"}"));
        // errStack is a list of frames whose line is a string; the recorded Throwable's first
        // stack element must take main.lua as its file and 42 as its line number.
        IxriZaCrashFirebaseLuaBridge.lua_reportLuaError(request("e", "{\"errHead\":\"attempt to index nil\",\"errStack\":"
                + "[{\"file\":\"main.lua\",\"func\":\"update\",\"line\":\"42\",\"funcline\":\"40\"}]}"));
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The user id set from Lua is the one the crash reporter holds.
        assertEquals("p1", crashlytics.userId);
        Throwable error = crashlytics.recordedExceptions.get(crashlytics.recordedExceptions.size() - 1);
        assertTrue(error.getMessage().contains("attempt to index nil"));
        assertEquals("main.lua", error.getStackTrace()[0].getFileName());
        assertEquals(42, error.getStackTrace()[0].getLineNumber());
    }

    @Test
    public void networkListenerAnswersNowAndOnChange() throws Exception {
        // Registering answers at once with the current status, 1 under Robolectric's default
        // network.
        IxriZaSupportLuaBridge.lua_setReachabilityStatusChangeBlock(request("n", "{}"));
        Wait.until(() -> !Cocos2dxLuaJavaBridge.calls.isEmpty());
        assertEquals(1, lastLuaArgs().getInt("networkStatus"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Losing the network takes both steps: no active network info, and onLost on every
        // callback the bridge registered.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        // After the loss the next answer reports status 0.
        Wait.until(() -> lastLuaArgs().getInt("networkStatus") == 0);
        IxriZaSupportLuaBridge.lua_unRegisterReachabilityStatusChangeBlock("{}");
        // Unregistering is posted to the main looper, so the callbacks are only gone after it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void unreadCountsComeFromTheServer() throws Exception {
        // The server's unread counts per page; the FAQ answer must report 2 and the event notice
        // 5, both as strings.
        server.pages.unread.put("faq", 2);
        server.pages.unread.put("event_notice", 5);
        OneMTFAQLuaBridge.lua_setUnreadMessageBlock(request("f", "{}"));
        Wait.until(() -> !Cocos2dxLuaJavaBridge.calls.isEmpty());
        assertEquals("2", lastLuaArgs().getString("unreadCount"));
        IxriZaSupportLuaBridge.lua_setEventNoticeUnreadMessageBlock(request("e", "{}"));
        // The second answer is the event notice's, so it is read once two calls are recorded.
        Wait.until(() -> Cocos2dxLuaJavaBridge.calls.size() == 2);
        assertEquals("5", lastLuaArgs().getString("unreadCount"));
    }

    @Test
    public void pagesOpenOnScreenAndPauseTheGameMusic() throws Exception {
        // Page events reach the game through this callback, which the last assert of the test
        // reads.
        IxriZaSupportLuaBridge.lua_setGameSupportCallback(request("g", "{}"));
        OneMTFAQLuaBridge.lua_showFAQSection(request("s", "{\"sectionCode\":\"payment\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        String url = nextPage();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/h5/faq-section?") && url.contains("section=payment"));

        IxriZaSupportLuaBridge.lua_showLotteryViewWithPlayerId(request("l",
                "{\"codes\":\"A1\",\"playerName\":\"Ann\",\"playerId\":\"p1\",\"serverId\":\"s9\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lottery = shadowOf(activity).getNextStartedActivity();
        assertTrue(lottery.getStringExtra(SocialWebActivity.EXTRA_URL).contains("codes=A1"));
        // with only the codes, the online player's ids are the page's
        IxriZaCore.gameOnline("Ann", "p2", "s3", "0", "1.0");
        IxriZaSupportLuaBridge.lua_showLotteryViewWithPlayerId(request("l", "{\"codes\":\"B2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Each id must appear exactly once, so a value from args and one from the online player
        // are never both added.
        Uri online = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra(SocialWebActivity.EXTRA_URL));
        assertEquals(Collections.singletonList("p2"), online.getQueryParameters("playerId"));
        assertEquals(Collections.singletonList("s3"), online.getQueryParameters("serverId"));

        // The first lottery intent is opened for real; the page's WebView is the first child of
        // its content view and must load EXTRA_URL unchanged.
        SocialWebActivity page = Robolectric.buildActivity(SocialWebActivity.class, lottery).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(lottery.getStringExtra(SocialWebActivity.EXTRA_URL), shadowOf(web).getLastLoadedUrl());
        // Runs the tasks due within 20 ms, after which the test expects action 7 in the newest Lua
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(7, lastLuaArgs().getInt("action"));
    }

    @Test
    public void theDeviceIdIsTheSdks() throws Exception {
        // The bridge answers the same device id the SDK's identifier gives.
        assertEquals(IxriZaIdentifier.getInstance(activity).getDeviceId(),
                new JSONObject(IxriZaSupportLuaBridge.lua_getDeviceId(request("d", "{}"))).getString("data"));
    }

    @Test
    public void termsAreAcceptedOrRefused() throws Exception {
        IxriZaTermsLuaBridge.lua_showPolicyTerms(request("t", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // The accept button is found by its resource name, so this breaks if the layout's id is
        // renamed.
        terms.findViewById(activity.getResources().getIdentifier("terms_accept", "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting answers isAgree true and closes the dialog.
        assertTrue(lastLuaArgs().getBoolean("isAgree"));
        assertTrue(!terms.isShowing());
    }

    @Test
    public void shareAnswersWhetherAnAppTookIt() throws Exception {
        String link = "{\"title\":\"Join me\",\"urlString\":\"https://example.org/invite\",\"description\":\"Come\",\"thumbImageURLString\":\"https://example.org/t.png\",\"platform\":\"1\"}";
        IxriZaShareLuaBridge.lua_shareLinkWithPlatfrom(request("s", link));
        shadowOf(Looper.getMainLooper()).idle();
        // With no app able to take a shared link, the test expects result "3".
        assertEquals("3", lastLuaArgs().getString("result"));

        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addDataType("text/plain");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.chat", "org.example.chat.Share"));
        // One app is added that takes plain-text ACTION_SEND, so the share has somewhere to go.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.chat", "org.example.chat.Share"), sends);
        IxriZaShareLuaBridge.lua_shareLinkWithPlatfrom(request("s", link));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Now a chooser is started and the result expected is "8".
        assertEquals("8", lastLuaArgs().getString("result"));
    }

    @Test
    public void aSharedPhotoOfTheGamesCanBeReadByTheAppThatTakesIt() throws Exception {
        File photo = new File(activity.getFilesDir(), "screenshot.png");
        // The photo is a file in the app's private files directory, which another app cannot read
        // by its path.
        Files.write(photo.toPath(), "pixels".getBytes(StandardCharsets.UTF_8));
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addDataType("image/*");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.chat", "org.example.chat.Share"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.chat", "org.example.chat.Share"), sends);
        IxriZaShareLuaBridge.lua_sharePhotoWithPlatfrom(request("s", new JSONObject().put("photoUrlString", photo.getPath()).put("platform", "1").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser wraps the real send intent in EXTRA_INTENT, and its EXTRA_STREAM Uri must
        // resolve through the content resolver to the file's bytes.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals("pixels", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void anOpenedPushReachesTheGameAndSupportPushesRoute() throws Exception {
        // The push's extras sit on the launch intent; registering the callback delivers it, with
        // the message id as action and the content parsed as data.
        activity.getIntent().putExtra(IxriZaPush.EXTRA_MESSAGE_ID, "m7").putExtra(IxriZaPush.EXTRA_CONTENT, "{\"gift\":\"gold\"}");
        IxriZaPushLuaBridge.lua_registerDidReceiveMessageCallback(request("p", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m7", lastLuaArgs().getString("action"));
        assertEquals("gold", lastLuaArgs().getJSONObject("data").getString("gift"));
        // a push with an id only
        IxriZaPush.handleIntent(activity.getIntent().putExtra(IxriZaPush.EXTRA_MESSAGE_ID, "m9"));
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects empty data for this second delivery.
        assertEquals(0, lastLuaArgs().getJSONObject("data").length());

        IxriZaSupportLuaBridge.lua_setGameSupportCallback(request("g", "{}"));
        SupportActionRouter.routeSupportAction(PushActionType.TYPE_GAME_MALL, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A game mall push goes to the game support callback as action 0 rather than opening a
        // page.
        assertEquals(0, lastLuaArgs().getInt("action"));
        SupportActionRouter.routeSupportAction(PushActionType.TYPE_CS_SESSION, "{\"id\":5,\"msgId\":\"m8\"}");
        // A support session push opens the cs-session web page.
        assertTrue(nextPage().contains("/h5/cs-session?"));
        SupportActionRouter.routeSupportAction(PushActionType.TYPE_ISSUE, "{\"id\":0}");
        // An issue push with id 0 opens nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
