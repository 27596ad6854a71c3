/*
 * Opens SDK pages in a WebView activity, building their URLs from the SDK base URL plus the app,
 * language and player values. The game's music is paused on resume and resumed on pause through
 * GameCallbackManager.
 */
package com.ixriza.sdk.social.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.social.game.GameCallbackManager;

import java.util.Map;

/**
 * The SDK's web pages (FAQ, support, event notice, questionnaire, lottery, H5) over the game; the
 * game's music pauses while one is on screen
 */
public class SocialWebActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "url";

    private SocialWebView webView;

    /** opens a page of the SDK server's (h5/page), for this app, player and language */
    public static void openPage(Context context, String page, Map<String, String> params) {
        open(context, pageUrl(page, params));
    }

    public static String pageUrl(String page, Map<String, String> params) {
        // appendEncodedPath adds "h5/" plus the page name as given, without escaping it.
        Uri.Builder url = Uri.parse(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.TAG_SDK)).buildUpon()
                .appendEncodedPath("h5/" + page)
                .appendQueryParameter("appId", IxriZaCore.getGameAppId())
                .appendQueryParameter("lang", IxriZaCore.getGameLanguageStr());
        // The player and server ids are added only once a player id is known.
        if (IxriZaCore.getGamePlayerId() != null) {
            url.appendQueryParameter("playerId", IxriZaCore.getGamePlayerId());
            url.appendQueryParameter("serverId", IxriZaCore.getGameServerId());
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Caller parameters come after the fixed ones, so a repeated key such as
                // "playerId" appears twice in the URL.
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return url.build().toString();
    }

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, SocialWebActivity.class).putExtra(EXTRA_URL, url);
        // A context that is not an activity can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.addActivity(this);
        webView = new SocialWebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameBgmCallback music = GameCallbackManager.getInstance().getGameBgmCallback();
        if (music != null) {
            // The game's music stays paused for as long as this page is in the foreground.
            music.onPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameBgmCallback music = GameCallbackManager.getInstance().getGameBgmCallback();
        if (music != null) {
            // The music restarts when the page leaves the foreground, including when it is closed.
            music.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page's web history first, and closes the activity only when there
        // is nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from AppUtil's list and the WebView is destroyed before
        // super.onDestroy.
        AppUtil.removeActivity(this);
        webView.destroy();
        super.onDestroy();
    }
}
