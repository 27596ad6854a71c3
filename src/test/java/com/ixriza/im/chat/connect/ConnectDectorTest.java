/*
 * Runs the IM connection against StandInServer under Robolectric. Each test puts a player online,
 * connects ChatManager with a token from the server, and waits until the client's state reflects
 * what the server did. setUp records every connection status in order in statuses, so tests can
 * wait for a status or compare when two statuses arrived.
 */
package com.ixriza.im.chat.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.TopicManager;
import com.ixriza.im.chat.repository.DefaultConversationListRepository;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The connection detector: a refused token is renewed through the IM auth, and a connect syncs the groups */
@RunWith(RobolectricTestRunner.class)
public class ConnectDectorTest {
    private StandInServer server;
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.get();
        Robolectric.buildActivity(AppActivity.class).setup();
        Config.setReleaseHttpEnvironment();
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        // The detector's instance is created before any test connects.
        ConnectDector.getInstance();
        // Each status the client reports is appended here, and every wait and assertion in a test
        // reads this one list.
        ChatManager.Instance().addConnectionChangeListener(statuses::add);
    }

    @Test
    public void expiredTokenIsRenewedAndTheLinkComesBack() throws Exception {
        IxriZaCore.gameOnline("Eve", "eve", "1", "0", "1.0");
        String stale = server.im.login("eve");
        // The token from login is expired at the server before the client connects with it.
        server.im.expireToken("eve");
        ChatManager.Instance().connect("eve", stale, "1");
        Wait.until(() -> statuses.contains(1));
        // Status -6 must appear before the first 1, and the client must end up holding the token
        // the server now has for eve, not the stale one.
        assertTrue(statuses.indexOf(-6) < statuses.indexOf(1));
        assertNotEquals(stale, ChatManager.Instance().getToken());
        assertEquals(server.im.user("eve").token, ChatManager.Instance().getToken());
    }

    @Test
    public void connectPinsTheGroupsTheUserIsIn() throws Exception {
        IxriZaCore.gameOnline("Fay", "fay", "1", "0", "1.0");
        server.im.group("g7", "fay", "gus");
        // This is set before the connect; the test then expects g7 first in the in-memory
        // conversation list, as a pinned group whose biz type is alliance.
        ConnectDector.getInstance().needRequestGroups = true;
        ChatManager.Instance().connect("fay", server.im.login("fay"), "1");
        Wait.until(() -> DefaultConversationListRepository.INSTANCE.getConversationListFromMem().stream()
                .anyMatch(info -> info.conversation.target.equals("g7")));
        ConversationInfo group = DefaultConversationListRepository.INSTANCE.getConversationListFromMem().get(0);
        assertTrue(group.conversation.isGroup());
        assertTrue(group.isTop);
        assertEquals("alliance", ChatManager.Instance().getGroupInfo("g7", false).groupTextVoiceLevelExtra.bizType);
    }

    @Test
    public void serverNoticesJoinQuitAndMute() throws Exception {
        IxriZaCore.gameOnline("Uma", "uma", "1", "0", "1.0");
        // as the IM's start (UIKit) does
        TopicManager.getInstance().setAddChatManagerListener();
        ChatManager.Instance().connect("uma", server.im.login("uma"), "1");
        Wait.until(() -> statuses.contains(1));
        // Joining with true must add the g5 conversation and joining with false must remove it; a
        // mute of 30 must then make ForbidInstance report forbidden.
        server.im.join("g5", "uma", true);
        Wait.until(() -> DefaultConversationListRepository.INSTANCE.getConversationListFromMem().stream()
                .anyMatch(info -> info.conversation.target.equals("g5")));
        server.im.join("g5", "uma", false);
        Wait.until(() -> DefaultConversationListRepository.INSTANCE.getConversationListFromMem().stream()
                .noneMatch(info -> info.conversation.target.equals("g5")));
        server.im.mute("uma", 30);
        Wait.until(() -> ForbidInstance.getInstance().isForbid());
    }

    @Test
    public void forgottenUsersChatsArePurgedOnTheNextConnect() throws Exception {
        IxriZaCore.gameOnline("Vic", "vic", "1", "0", "1.0");
        server.im.say("wes", 0, "vic", "remember me");
        ChatManager.Instance().disconnect(false);
        Wait.until(() -> statuses.contains(-2));
        // Each disconnect is awaited by its -2 status, and clearing the list makes the second wait
        // below need a fresh -2.
        statuses.clear();
        ChatManager.Instance().connect("vic", server.im.login("vic"), "1");
        Wait.until(() -> DefaultConversationListRepository.INSTANCE.getConversationListFromMem().stream()
                .anyMatch(info -> info.conversation.target.equals("wes")));
        Thread.sleep(100);
        // After wes is forgotten at the server, a reconnect with vic's current server token must
        // drop both the conversation with wes and its stored messages.
        server.im.forget("wes");
        ChatManager.Instance().disconnect(false);
        Wait.until(() -> statuses.contains(-2));
        ChatManager.Instance().connect("vic", server.im.user("vic").token, "1");
        Wait.until(() -> DefaultConversationListRepository.INSTANCE.getConversationListFromMem().stream()
                .noneMatch(info -> info.conversation.target.equals("wes")));
        assertTrue(ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, "wes", 0), 0, true, 10, null)
                .isEmpty());
    }
}
