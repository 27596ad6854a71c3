/*
 * Drives the IM's screens in a Robolectric game activity against StandInServer, signing a fresh
 * player in through the Lua bridge for each test. Screens are opened through IMIntentUtil or Lua
 * bridge calls and found by their class name as the fragment tag. They are read and clicked
 * through withText, which finds a shown TextView by its exact text. Each test then waits until the
 * server's stored state or the screen shows the change.
 */
package com.ixriza.im.chat.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.channel.ChannelListFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.user.SettingsFragment;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.lua.OneMTIMLuaBridge;
import com.ixriza.sdk.lua.OneMTIMLuaBridgeTest;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The IM's dialog screens: a settings switch saved at the server, the blacklist's unblock, the share list's answer */
@RunWith(RobolectricTestRunner.class)
public class IMDialogScreensTest {
    /** the shown view under root showing this text */
    static View withText(View root, String text) {
        // Searches depth-first in child order and returns the first match. A hidden view, or one
        // inside a hidden parent, does not count, so a test can wait for a row to disappear.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the game's activity, the player signed in to the IM through the Lua bridge */
    private FragmentActivity logIn(StandInServer server, String player) throws Exception {
        // Each test gets a new activity, and the player goes online in the game before the IM
        // client is initialised and signed in.
        FragmentActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        IxriZaCore.gameOnline(player, player, "1", "0", "1.0");
        // the tests share this process: the IM client may still be signed in as an earlier test's user
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        ChatManager.Instance().disconnect(true);
        // The Lua bridge's init with empty options starts the IM sign-in; the wait below holds
        // until the server sees the player online.
        OneMTIMLuaBridge.lua_init("{}");
        Wait.until(() -> server.im.online(player));
        return activity;
    }

    @Test
    public void shareListAnswersTheChosenConversation() throws Exception {
        StandInServer server = StandInServer.get();
        FragmentActivity activity = logIn(server, "quo");
        server.im.say("rae", 0, "quo", "hey");
        // Waits for the conversation with rae and for rae's name to load, so the share list row
        // reads player rae.
        Wait.until(() -> !ChatManager.Instance().getConversationList(Config.types, Config.lines).isEmpty());
        Wait.until(() -> "player rae".equals(ChatManager.Instance().getUserInfo("rae", false).name));
        // Earlier bridge calls are dropped so the wait below only matches the share answer sent
        // after the tap.
        Cocos2dxLuaJavaBridge.calls.clear();
        OneMTIMLuaBridge.lua_shareChatUI(new JSONObject().put("name", "share").put("session", "4").put("args", "{}").toString());
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareSelectListFragment.class.getName()) != null);
        View shareList = activity.getSupportFragmentManager().findFragmentByTag(ShareSelectListFragment.class.getName()).getView();
        Wait.until(() -> withText(shareList, "player rae") != null);
        ((View) withText(shareList, "player rae").getParent()).performClick();
        // The click goes to the text's parent, the row. The answer to the game is a bridge call
        // whose second element holds the share name and the chosen user.
        Wait.until(() -> Cocos2dxLuaJavaBridge.calls.stream().anyMatch(call -> call[1].contains("\"name\":\"share\"")
                && call[1].contains("rae")));
    }

    @Test
    public void shareListSearchShowsTheLastKeyword() throws Exception {
        StandInServer server = StandInServer.get();
        FragmentActivity activity = logIn(server, "uli");
        server.im.say("vera", 0, "uli", "hey");
        server.im.say("wyn", 0, "uli", "hi");
        // Both conversations and both names must be loaded before the share list opens.
        Wait.until(() -> ChatManager.Instance().getConversationList(Config.types, Config.lines).size() == 2);
        Wait.until(() -> "player vera".equals(ChatManager.Instance().getUserInfo("vera", false).name)
                && "player wyn".equals(ChatManager.Instance().getUserInfo("wyn", false).name));
        OneMTIMLuaBridge.lua_shareChatUI(new JSONObject().put("name", "share").put("session", "5").put("args", "{}").toString());
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareSelectListFragment.class.getName()) != null);
        ShareSelectListFragment share = (ShareSelectListFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareSelectListFragment.class.getName());
        Wait.until(() -> withText(share.getView(), "player vera") != null && withText(share.getView(), "player wyn") != null);
        // typed letter by letter: the list follows the last keyword
        share.search("v");
        share.search("ve");
        // With ve as the last keyword, wyn's row must vanish while vera's row stays.
        Wait.until(() -> withText(share.getView(), "player wyn") == null);
        assertEquals("player vera", ((TextView) withText(share.getView(), "player vera")).getText().toString());
    }

    @Test
    public void theGameSizesTheScreens() throws Exception {
        FragmentActivity activity = logIn(StandInServer.get(), "tia");
        // A title bar height of 77 must reach the settings screen's app bar unchanged.
        OneMTIMLuaBridge.lua_setTitlebarHeight(OneMTIMLuaBridgeTest.request("title", "{\"height\":77}"));
        OneMTIMLuaBridge.lua_setAdaptParams(OneMTIMLuaBridgeTest.request("adapt", "{\"isDesignWidth\":true,\"designDpsize\":160}"));
        IMIntentUtil.startUserSettingFragment(activity, null);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()) != null);
        View settings = activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()).getView();
        assertEquals(77, settings.findViewById(com.ixriza.chat.R.id.appbar).getLayoutParams().height);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // With design-width adaptation at 160, density becomes the screen width in pixels over
        // 160, so a screen 480 px wide gives 3.0.
        assertEquals(metrics.widthPixels / 160f, metrics.density, 0.01f);
        // the next tests' screens keep their own sizes
        OneMTIMSDK.setTitlebarHeight(0);
        IMParameter.getInstance().setNeedChangeAdapt(false);
    }

    @Test
    public void channelListChangesTheLanguageChannel() throws Exception {
        StandInServer server = StandInServer.get();
        FragmentActivity activity = logIn(server, "sol");
        IMIntentUtil.startChannelListFragment(activity, null);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(ChannelListFragment.class.getName()) != null);
        View channels = activity.getSupportFragmentManager().findFragmentByTag(ChannelListFragment.class.getName()).getView();
        // This is the second channel of the player's language, named by appending -2: for lang en
        // it is en-2, listed as group en-2.
        String second = server.im.user("sol").lang + "-2";
        Wait.until(() -> withText(channels, "group " + second) != null);
        ((View) withText(channels, "group " + second).getParent()).performClick();
        // Tapping the row asks for confirmation, and the positive button of the latest dialog
        // confirms the change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server must store the new channel, and the screen's subtitle must then show its
        // group name.
        Wait.until(() -> second.equals(server.im.user("sol").channel));
        Wait.until(() -> ("group " + second).equals(((TextView) channels.findViewById(com.ixriza.chat.R.id.tvSubTitle)).getText().toString()));
    }

    @Test
    public void settingsSwitchAndBlacklistWorkAtTheServer() throws Exception {
        StandInServer server = StandInServer.get();
        FragmentActivity activity = logIn(server, "ora");
        // pip is put on ora's blacklist at the server before the screens load it.
        server.im.user("ora").blacklist.add("pip");

        IMIntentUtil.startUserSettingFragment(activity, null);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()) != null);
        View settings = activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()).getView();
        Wait.until(() -> withText(settings, "Translate automatically") != null);
        ((ViewGroup) withText(settings, "Translate automatically").getParent()).findViewById(com.ixriza.chat.R.id.sc_switch_compat).performClick();
        // The tap on the row's switch must reach the server, which then stores a value under
        // setting key 1.
        Wait.until(() -> server.im.user("ora").settings.containsKey(1));

        IMIntentUtil.startBlackListFragment(activity, null);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(BlackListFragment.class.getName()) != null);
        View blacklist = activity.getSupportFragmentManager().findFragmentByTag(BlackListFragment.class.getName()).getView();
        // A blacklisted user's row shows the id in angle brackets.
        Wait.until(() -> withText(blacklist, "<pip>") != null);
        // drawn as an AppCompat switch (the IM screens' own theme), not 0 wide
        Wait.until(() -> ((ViewGroup) withText(blacklist, "<pip>").getParent()).findViewById(com.ixriza.chat.R.id.sc_switch_compat).getWidth() > 0);
        ((ViewGroup) withText(blacklist, "<pip>").getParent()).findViewById(com.ixriza.chat.R.id.sc_switch_compat).performClick();
        // Tapping pip's switch must clear the server's blacklist and then remove the row from the
        // screen.
        Wait.until(() -> server.im.user("ora").blacklist.isEmpty());
        Wait.until(() -> withText(blacklist, "<pip>") == null);
    }
}
