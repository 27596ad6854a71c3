/*
 * Robolectric tests that drive the chat fragment end to end. Each test builds an AppActivity,
 * signs a player in with IxriZaCore.gameOnline and drops any link ChatManager still holds. It then
 * has StandInServer deliver a message from a second user and opens the chat through the Lua bridge
 * or through a push. The IMFragment found under its class-name tag is kept in the fragment field,
 * and shows() checks its adapter for text messages. The assertions read the server's stored
 * messages and reports, the recycler view's text, and the calls the Lua bridge records.
 */
package com.ixriza.im.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.chat.repository.DefaultConversationListRepository;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.emoji.StickerManager;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.conversation.message.viewholder.MessageContentViewHolder;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.lua.OneMTIMLuaBridge;
import com.ixriza.sdk.lua.OneMTIMLuaBridgeTest;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ImApi;
import standin.StandInServer;

/** The chat screen the game opens with a second user: the history, a text and a sticker sent, messages received (translated); what the game hears of it */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {
    /**
     * Set once the activity's fragment manager holds the IMFragment tag, either by openChat or by
     * the push test; shows() and every assertion read the fragment through this field.
     */
    private IMFragment fragment;

    /**
     * Returns true only when the adapter holds a text message whose content equals text exactly
     * and that same adapter is the one the recycler view displays; a sticker or any non-text
     * message with the same words does not count.
     */
    private boolean shows(String text) {
        for (UiMessage message : fragment.adapter.messages) {
            if (message.message.content instanceof TextMessageContent
                    && text.equals(((TextMessageContent) message.message.content).getContent())) {
                // Finding the message in the list is not enough: the recycler view must also be
                // bound to this adapter, so what the list holds is what the screen shows.
                return fragment.recyclerView.getAdapter() == fragment.adapter;
            }
        }
        return false;
    }

    /** the player signed in through the Lua bridge, other's text waiting, the game opens the chat (chatUIType 1) or the list (0) */
    private void openChat(StandInServer server, String player, String other, int chatUIType) throws Exception {
        // A fresh activity is built on every call, and the fragment is later looked up in this
        // activity's support fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        IxriZaCore.gameOnline(player, player, "1", "0", "1.0");
        // the tests share this process: the IM client may still be signed in as an earlier test's user
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        ChatManager.Instance().disconnect(true);
        // The other user's message is put on the server before the player links in, so the chat
        // has something to show when it opens; shows() waits for it at the end. The test expects
        // say to return 0.
        assertEquals(0, server.im.say(other, 0, player, "hello " + player));
        // lua_init is given an empty JSON object, and the wait below holds until the server sees
        // the player online, before the chat is asked for.
        OneMTIMLuaBridge.lua_init("{}");
        Wait.until(() -> server.im.online(player));

        // args is a JSON string nested inside the outer JSON, not an object, carrying chatUIType
        // and targetId; for example, name chat with args holding chatUIType 1 and targetId nils.
        OneMTIMLuaBridge.lua_startChatUI(new JSONObject().put("name", "chat")
                .put("args", new JSONObject().put("chatUIType", chatUIType).put("targetId", other).toString()).toString());
        // The fragment is added under its class name as tag; the wait covers the add happening
        // after lua_startChatUI returns.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()) != null);
        fragment = (IMFragment) activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName());
        Wait.until(() -> shows("hello " + player));
    }

    @After
    public void autoTranslationOff() {
        // Runs after every test and stores -1 over the 1 that the translation test sets, so later
        // tests in the same process do not start with that setting.
        UserSettingManager.getInstance().mAutoTranslation = -1;
    }

    @Test
    public void aPushOpensTheChatWhereCardsAreParsedAndPortraitTapsAndReportsTold() throws Exception {
        StandInServer server = StandInServer.get();
        FragmentActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        IxriZaCore.gameOnline("ody", "ody", "1", "0", "1.0");
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        ChatManager.Instance().disconnect(true);
        assertEquals(0, server.im.say("pia", 0, "ody", "hi ody"));
        // calls is cleared so that heard() only finds what this test causes, and the three
        // callbacks are registered before lua_init.
        Cocos2dxLuaJavaBridge.calls.clear();
        OneMTIMLuaBridge.lua_registerParseMessageContentCallback(OneMTIMLuaBridgeTest.request("parse", "{}"));
        OneMTIMLuaBridge.lua_registerPortraitCallback(OneMTIMLuaBridgeTest.request("portrait", "{}"));
        OneMTIMLuaBridge.lua_registerOnConversationSwitchedCallback(OneMTIMLuaBridgeTest.request("switched", "{}"));
        OneMTIMLuaBridge.lua_init("{}");
        // Waits until the offline message from pia has produced a conversation in memory before
        // the push is sent.
        Wait.until(() -> !DefaultConversationListRepository.INSTANCE.getConversationListFromMem().isEmpty());

        // the game's push names the chat by its target alone
        OneMTIMSDK.push("{\"page\":2,\"targetId\":\"pia\"}");
        // The push is given to OneMTIMSDK and then handled through PushImManager; the chat is
        // found by its fragment tag, as in openChat.
        PushImManager.getInstance().handlePushContent();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()) != null);
        fragment = (IMFragment) activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName());
        Wait.until(() -> shows("hi ody"));
        // The game hears the switch with targetId pia and conversationType 1.
        Wait.until(() -> OneMTIMLuaBridgeTest.heard("switched", "{\"targetId\":\"pia\",\"conversationType\":1}"));

        // A share card with empty content is sent. The game is then asked through the parse
        // callback, with a messageUid beginning with pia_, to say how the card is shown.
        OneMTIMLuaBridge.lua_sendShareMessage(OneMTIMLuaBridgeTest.request("share",
                "{\"targetId\":\"pia\",\"conversationType\":1,\"shareType\":1,\"content\":\"{}\"}"));
        Wait.until(() -> OneMTIMLuaBridgeTest.heard("parse", "\"messageUid\":\"pia_"));
        // Each calls entry is a string array whose second element is the JSON handed to Lua. The
        // first entry mentioning parse is the request, and its args is itself a JSON string
        // carrying messageUid.
        String asked = Cocos2dxLuaJavaBridge.calls.stream().filter(call -> call[1].contains("\"parse\"")).findFirst().get()[1];
        String uid = new JSONObject(new JSONObject(asked).getString("args")).getString("messageUid");
        // The answer pairs that uid with showContent, whose mainTitle Castle is the text the row
        // must then show.
        OneMTIMLuaBridge.lua_parsedMessageContent(OneMTIMLuaBridgeTest.request("parsed",
                new JSONObject().put("messageUid", uid).put("showContent", "{\"mainTitle\":\"Castle\"}").toString()));
        Wait.until(() -> IMDialogScreensTest.withText(fragment.recyclerView, "Castle") != null);

        // Child 0 is the first visible row, pia's card here; clicking its portrait must send pia
        // to the game as gameUid.
        fragment.recyclerView.getChildAt(0).findViewById(com.ixriza.chat.R.id.portraitImageView).performClick();
        Wait.until(() -> OneMTIMLuaBridgeTest.heard("portrait", "{\"gameUid\":\"pia\"}"));
        // the message's Report
        MessageContentViewHolder row = (MessageContentViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        // report is called directly with the holder's own view and message. The server logs it as
        // reporter, message uid and reported user, separated by spaces.
        row.report(row.itemView, row.message);
        Wait.until(() -> server.im.reports.contains("ody " + row.message.message.messageUid + " pia"));
    }

    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        StandInServer server = StandInServer.get();
        // openChat has already waited for the greeting from nils, which covers the history part of
        // the test.
        openChat(server, "mia", "nils", 1);

        fragment.inputPanel.editText.setText("hi nils");
        // The send must both reach nils at the server and show hi nils in the list.
        fragment.inputPanel.sendButton.performClick();
        Wait.until(() -> server.im.messagesFor("nils").stream().anyMatch(message -> "hi nils".equals(ImApi.text(message))));
        Wait.until(() -> shows("hi nils"));

        assertEquals(0, server.im.say("nils", 0, "mia", "how are you"));
        Wait.until(() -> shows("how are you"));

        // the game asks for the list again: it shows beside the chat
        OneMTIMLuaBridge.lua_startChatUI(new JSONObject().put("name", "list").put("args", "{\"chatUIType\":0}").toString());
        Wait.until(() -> fragment.conversationListRecyclerView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSentTextShowsOnlyTheListedWordMasked() throws Exception {
        StandInServer server = StandInServer.get();
        // One word per line: hellfish contains hell but not hellfire, so only the four letters of
        // hell are masked, giving ****fish.
        File words = File.createTempFile("sensitiveword", ".properties");
        Files.write(words.toPath(), "hell\nhellfire\n".getBytes(StandardCharsets.UTF_8));
        SensitiveManager.getInstance().init(words.getPath());
        try {
            openChat(server, "wes", "xia", 1);
            fragment.inputPanel.editText.setText("hellfish");
            fragment.inputPanel.sendButton.performClick();
            Wait.until(() -> IMDialogScreensTest.withText(fragment.recyclerView, "****fish") != null);
        } finally {
            // Clearing the loaded words in finally keeps later tests in the process sending text
            // unmasked.
            SensitiveManager.getInstance().sensitiveWordMap = null;
        }
    }

    /**
     * Runs with the land qualifier and a blur radius of 0.5; the only check is that the fragment
     * built its view.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void chatShowsWithTheGamesBlur() throws Exception {
        OneMTIMSDK.setBlurRadius(0.5f);
        try {
            openChat(StandInServer.get(), "wes", "xia", 1);
            assertNotNull(fragment.getView());
        } finally {
            // Puts the radius back to 0 for the tests that follow.
            OneMTIMSDK.setBlurRadius(0);
        }
    }

    @Test
    public void receivedTextsAreTranslatedWithTheSettingOn() throws Exception {
        StandInServer server = StandInServer.get();
        // Set before openChat so the fragment starts with the setting on; autoTranslationOff
        // resets it.
        UserSettingManager.getInstance().mAutoTranslation = 1;
        openChat(server, "oda", "pia", 1);
        assertEquals(0, server.im.say("pia", 0, "oda", "good game"));
        // Waits for the received text to have a cached translation whose content ends with the
        // original words, as the server's translations put the language in brackets before the
        // text, e.g. [lang] good game.
        Wait.until(() -> fragment.adapter.messages.stream().anyMatch(message -> message.message.content instanceof TextMessageContent
                && ((TextMessageContent) message.message.content).getContent().equals("good game")
                && TranslationLruCache.getInstance().getTranslationContent(message) != null
                && TranslationLruCache.getInstance().getTranslationContent(message).content.endsWith("good game")));
    }

    @Test
    public void stickerReachesTheOtherSideWithItsUrlAndSize() throws Exception {
        StandInServer server = StandInServer.get();
        openChat(server, "una", "vic", 1);
        // Clicking before the sticker list has entries would leave nothing at position 0 of the
        // grid.
        Wait.until(() -> !StickerManager.getInstance().getStickers().isEmpty());
        fragment.inputPanel.stickerButton.performClick();
        fragment.inputPanel.stickerGridView.performItemClick(null, 0, 0);
        // Type 3 marks the sticker message at the server, and its text is JSON holding url and w.
        Wait.until(() -> server.im.messagesFor("vic").stream().anyMatch(message -> message.get("type").getAsInt() == 3));
        JSONObject sticker = new JSONObject(server.im.messagesFor("vic").stream()
                .filter(message -> message.get("type").getAsInt() == 3).findFirst().map(ImApi::text).get());
        // The url must end with the first sticker's name, and w must equal the width the server
        // stores for that sticker's image.
        assertTrue(sticker.getString("url").endsWith(StickerManager.getInstance().getStickers().get(0).getName()));
        assertEquals(server.im.stickers.get(StickerManager.getInstance().getStickers().get(0).getName()).getWidth(), sticker.getInt("w"));
    }
}
