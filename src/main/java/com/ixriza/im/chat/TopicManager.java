/*
 * Keeps the local conversation list in step with the server's group membership and handles the
 * topics ChatManager pushes. The single instance starts receiving callbacks once
 * setAddChatManagerListener registers it with ChatManager. The full group list, joins and
 * quits/removals are handled on ChatManager's work handler, and banned status and share-send
 * failures on the main handler. Info-update and member-pull callbacks run on the calling thread.
 * New group conversations go through insertNewConversation, which pins them to the top. Before
 * removal, a conversation's unread state is cleared.
 */
package com.ixriza.im.chat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.ixriza.chat.core.R;
import com.ixriza.im.chat.cache.SharedPrefRepository;
import com.ixriza.im.chat.event.ConversationAddedEvent;
import com.ixriza.im.chat.event.GroupListUpdateEvent;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.IOnGroupInfoUpdateListener;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.NullGroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GroupListCallback;
import com.ixriza.im.client.remote.OnReceiveInfoUpdateListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.util.UIUtils;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * topicmanager 接受相关的Topic
 *
 */
public class TopicManager implements OnReceiveInfoUpdateListener {
    /**
     * Lazily holds the TopicManager; Singleton.get invokes create, and the private constructor
     * leaves getInstance as the way to obtain it.
     */
    public static final Singleton<TopicManager> ITopicManagerSingleton = new Singleton<TopicManager>() {
        @Override
        public TopicManager create() {
            return new TopicManager();
        }
    };

    public static TopicManager getInstance() {
        return ITopicManagerSingleton.get();
    }

    private TopicManager() {

    }


    public AtomicBoolean isLanChannel = new AtomicBoolean(false);

    /**
     * Reconciles the in-memory conversation list with the server's group ids, and consumes
     * groupIds in place. Listed group conversations are kept and have their group info checked,
     * unlisted ones are removed, and the ids left over become new pinned conversations. Example:
     * the server sends [A, B] and memory holds groups A and C. A moves to toAdd and leaves the
     * list, C goes to toRemove, and B is inserted. An empty list removes every local group
     * conversation. An exception is logged and stops the remaining steps.
     */
    private void handleGroupList(List<String> groupIds) {
        try {
            List<ConversationInfo> toRemove = new ArrayList<>();
            List<ConversationInfo> toAdd = new ArrayList<>();
            List<ConversationInfo> conversationListFromMem = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();
            for (String groupId: groupIds) {
                IMLogUtil.xlogD("handleGroupList:"+groupId);
            }
            if (conversationListFromMem != null && conversationListFromMem.size() > 0) {
                String groupId;
                for (ConversationInfo conversationInfo : conversationListFromMem) {
                    // A null conversation yields an empty id, so the isEmpty check below skips
                    // that entry instead of classifying it.
                    groupId = conversationInfo.conversation != null ? conversationInfo.conversation.target : "";
                    if (conversationInfo.conversation != null) {
                        // Only group conversations are reconciled; private chats are left
                        // untouched.
                        if (!conversationInfo.conversation.isGroup()) {
                            continue;
                        }
                    }

                    if (!TextUtils.isEmpty(groupId)) {
                        if (groupIds.contains(groupId)) {
                            // Removing the matched id leaves groupIds holding only ids with no
                            // local conversation, which the insert loop relies on.
                            groupIds.remove(groupId);
                            toAdd.add(conversationInfo);
                        } else {
                            toRemove.add(conversationInfo);
                        }
                    }
                }
            }
            for (String groupId: groupIds) {
                IMLogUtil.xlogD("handleGroupList toAdd:"+groupId);
            }
            for (ConversationInfo conversationInfo: toRemove) {
                IMLogUtil.xlogD("handleGroupList toRemove:"+conversationInfo.conversation.target);
            }
            for (ConversationInfo conversationInfo : toAdd) {
                IMLogUtil.xlogD("OneMTIM updateConversation "+conversationInfo.conversation.target);
                // The false call reads locally held info. The true variant, which the log marks as
                // a server request, is issued only when that info is null or a NullGroupInfo
                // placeholder.
                GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversationInfo.conversation.target, false);
                if (groupInfo == null || groupInfo instanceof NullGroupInfo) {
                    IMLogUtil.xlogD("会话"+conversationInfo.conversation.target+"信息为空，向服务端请求");
                    ChatManager.Instance().getGroupInfo(conversationInfo.conversation.target, true);
                }
            }
            for (String groupId : groupIds) {
                IMLogUtil.xlogD("OneMTIM insertNewConversation "+groupId);
                String group = groupId;
                insertNewConversation(group);
            }


            for (ConversationInfo conversationInfo : toRemove) {
                if (conversationInfo.conversation != null) {
                    // Unread state is cleared without notification before removal, and the stored
                    // last conversation is cleared once per removed conversation.
                    ChatManager.Instance().clearUnreadStatusNoNotify(conversationInfo.conversation,true);
                    IMLogUtil.xlogD("OneMTIM removeConversation "+conversationInfo.conversation.target);
                    ChatManager.Instance().removeConversation(conversationInfo.conversation, true);
                    SharedPrefRepository.clearLastConversation();
                }
            }
        }catch (Exception e){
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Inserts a group conversation for groupId on the current line, stamped with the current time.
     * It then starts an async group info fetch whose results go to ChatManager.onGroupInfoUpdated,
     * pins the conversation to the top and notifies add-conversation listeners. Both callers check
     * first that no conversation with this id exists.
     */
    private void insertNewConversation(String groupId){
        int conversationType = Conversation.ConversationType.Group.getValue();
        int line = Config.getLine();
        long lastTimestamp = System.currentTimeMillis();
        ChatManager.Instance().insertConversationToConverationList(conversationType, groupId, line, lastTimestamp);
        Conversation conversation = new Conversation(Conversation.ConversationType.Group, groupId, line);
        ChatManager.Instance().getGroupInfoAsync(groupId, true,  new IOnGroupInfoUpdateListener.Stub() {
            @Override
            public void onGroupInfoUpdated(List<GroupInfo> groupInfoList) throws RemoteException {
                ChatManager.Instance().onGroupInfoUpdated(groupInfoList);
            }
        });
        ChatManager.Instance().setConversationTop(conversation, true);
        ChatManager.Instance().notifyAddConversationListener(conversation);
    }

    /**
     * Broadcasts the server's group list on the default EventBus.
     */
    private void notifyGroupInfoUpdate(List<GroupInfo> groupInfoList) {
        EventBus.getDefault().post(new GroupListUpdateEvent(groupInfoList));
    }


    /**
     * Requests the full group list from the server; a failure is only logged, and the local list
     * stays as it was.
     */
    public void getRequestGroupList() {

        GroupListCallback callback = new GroupListCallback() {
            @Override
            public void onFail(int errorCode) {
                IMLogUtil.xlogD("OneMTIM_groups: faile " +errorCode);

            }

            @Override
            public void onSuccess(List<GroupInfo> groupInfoList) {

                // Ids are collected on the callback thread, then reconciliation and the event run
                // together on the work handler, reconciliation first. A null result gives an empty
                // id list, which removes all local group conversations, and no
                // GroupListUpdateEvent is posted.
                final List<String> groupIds = new ArrayList<>();
                IMLogUtil.xlogD("OneMTIM_groups:result=" + groupInfoList);

                if (groupInfoList != null) {
                    for (GroupInfo groupInfo : groupInfoList) {
                        groupIds.add(groupInfo.target);
                    }
                }
                ChatManager.Instance().getWorkHandler().post(() -> {
                    handleGroupList(groupIds);
                    if (groupInfoList != null) {
                        notifyGroupInfoUpdate(groupInfoList);
                    }

                });

            }
        };

        ChatManager.Instance().getRequestGroupList(callback);
    }


    //direct chat group remove: who's you(active person), whose group(passive group that you be brought)
    public void hanldeRemoveGroupid(String groupid) {

        // On the work handler, finds the first group conversation whose target equals groupid and
        // removes its stored state, unread status and list entry. With no match it does nothing; a
        // Throwable is only printed.
        ChatManager.Instance().getWorkHandler().post(() -> {

            ConversationInfo targetConversationInfo = null;
            try {
                List<ConversationInfo> conversationInfoList = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();
                for (ConversationInfo conversationInfo : conversationInfoList) {
                    String target = conversationInfo.conversation != null ? conversationInfo.conversation.target : "";
                    if (!TextUtils.isEmpty(target) && TextUtils.equals(target, groupid)) {
                        if (conversationInfo.conversation.isGroup()) {
                            targetConversationInfo = conversationInfo;
                            break;
                        }
                    }
                }
                if (targetConversationInfo != null) {
                    Conversation conversation = targetConversationInfo.conversation;
                    // Shared-preference data for the conversation is cleared before it leaves the
                    // list.
                    SharedPrefRepository.clearConversation(conversation);
                    //不通知，防止异步线程安全问题
                    ChatManager.Instance().clearUnreadStatusNoNotify(conversation,true);
                    ChatManager.Instance().removeConversation(conversation, true);
                }

            }catch (Throwable e){
                e.printStackTrace();
            }

        });
    }



    /**
     * On the main thread, parses the ban value as a decimal string and passes it to
     * ForbidInstance.setForbid. Example: "30" gives setForbid(30), and null or empty gives
     * setForbid(0). A non-numeric key throws NumberFormatException, which is caught, so the forbid
     * state is left unchanged.
     */
    @Override
    public void onBannedStatus(String bannedKey) {

        IMLogUtil.xlogD("onBannedStatus:"+bannedKey);
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                Integer mCountBanTime = 0;
                if(!TextUtils.isEmpty(bannedKey)){

                    mCountBanTime = Integer.valueOf(bannedKey);

                }
                ForbidInstance.getInstance().setForbid(mCountBanTime);

            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the calling thread. Type 0 reloads the current user's info. Type 1 refreshes the
     * target group's info with the true flag when a target is given. Other types are only logged.
     */
    @Override
    public void onReceiveInfoUpdate(int type, String target) {
        IMLogUtil.xlogD("变更信息的topic：type="+type+"|target="+target);
        if(type == 0) {
            UserInfoConfig.getInstance().updateUserInfo();
        }else if(1 == type) {
            if(!TextUtils.isEmpty(target)) {
                ChatManager.Instance().getGroupInfo(target, true);
            }
        }
    }

    /**
     * The lookup here matches any conversation with this target, not only groups. If none exists,
     * a pinned group conversation is inserted, and a ConversationInfo holding only that
     * Conversation is built for the event. Either way a ConversationAddedEvent is posted, so an
     * existing conversation is announced again.
     */
    @Override
    public void onReceiveJoinGroup(String groupid) {
        IMLogUtil.xlogD("onReceiveJoinGroup:groupid="+groupid);
        if(TextUtils.isEmpty(groupid)) {
            return;
        }
        ChatManager.Instance().getWorkHandler().post(() -> {
            List<ConversationInfo> conversationInfoList = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();
            ConversationInfo targetConversationInfo = null;
            for (ConversationInfo conversationInfo : conversationInfoList) {
                String target = conversationInfo.conversation != null ? conversationInfo.conversation.target : "";
                if (!TextUtils.isEmpty(target) && TextUtils.equals(target, groupid)) {
                    targetConversationInfo = conversationInfo;
                    break;
                }
            }
            if (targetConversationInfo == null) {
                //如果没有该群组,则插入新的群聊会话
                insertNewConversation(groupid);
                Conversation conversation = new Conversation(Conversation.ConversationType.Group, groupid, Config.getLine());
                targetConversationInfo = new ConversationInfo();
                targetConversationInfo.conversation = conversation;
            }
            //通知新增会话
            EventBus.getDefault().post(new ConversationAddedEvent(targetConversationInfo));
        });

    }

    /**
     * Runs on the calling thread and ignores an empty id. Members are read with the false flag and
     * the user's own info is fetched with true.
     */
    @Override
    public void onReceivePullGroupMember(String groupid) {

        IMLogUtil.xlogD("onReceivePullGroupMember:"+groupid);
        if(TextUtils.isEmpty(groupid)) {
            return;
        }
        //刷新群成员，再获取自己在该群内的信息
        ChatManager.Instance().onGroupMembersUpdate(groupid,ChatManager.Instance().getGroupMembers(groupid,false));
        ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(),groupid,true);
    }

    /**
     * Empty ids are ignored. Otherwise removal is delegated to hanldeRemoveGroupid, which posts to
     * the work handler, so the conversation is gone only after that task runs.
     */
    @Override
    public void onReceiveQuitGroup(String groupid) {
        IMLogUtil.xlogD("onReceiverQutiGroup:groupid="+groupid);
        if(TextUtils.isEmpty(groupid)) {
            return;
        }
        hanldeRemoveGroupid(groupid);

    }


    /**
     * On the main thread, maps the error code to a reaction. Codes 100, 246, 9, 103, 107, 104 and
     * 106 show a toast, and 9, 103 and 107 also clear unread status and remove the targetId
     * conversation. Code 101 sets forbid to 1. Codes 102, 105 and any other code do nothing.
     * Throwables are printed and swallowed.
     */
    @Override
    public void onShareMessageSendFailure(int errorcode, String targetId, int type) {
        IMLogUtil.xlogD("onShareMessageSendFailure:errorcode="+errorcode+"&targetId="+targetId+"&type="+type);
        ChatManager.Instance().getMainHandler().post(() -> {

            try {

                if (errorcode == 100) {

                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_server_busy));

                } else if (errorcode == 102) {
                } else if(errorcode == 246){
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_black_self_tooltip));
                }else if(errorcode == 9){
                    //not group
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_not_in_group_info));
                    // Rebuilt from type and targetId on the current line. Here the notifying
                    // clearUnreadStatus is used, unlike the removal paths that clear without
                    // notifying.
                    Conversation conversation = new Conversation(Conversation.ConversationType.type(type), targetId, Config.getLine());
                    ChatManager.Instance().clearUnreadStatus(conversation);
                    ChatManager.Instance().removeConversation(conversation, true);
                }else if (errorcode == 103||errorcode ==107) {
                    //group not exit
                    GroupInfo info = ChatManager.Instance().getGroupInfo(targetId, false);
                    // The name comes from locally held info only; missing info or an empty name
                    // replaces ${1} with an empty string. Example: a group named Team yields the
                    // hint with ${1} replaced by Team.
                    String groupName = "";

                    if (info != null) {
                        if (!TextUtils.isEmpty(info.name))
                            groupName = info.name;
                    }
                    String hint = UIUtils.getString(R.string.sdk_im_not_group_exit_info).replace("${1}", groupName);

                    ToastUtil.showToastShort(ChatManager.getgContext(), hint);

                    Conversation conversation = new Conversation(Conversation.ConversationType.type(type), targetId, Config.getLine());
                    ChatManager.Instance().clearUnreadStatus(conversation);
                    ChatManager.Instance().removeConversation(conversation, true);

                } else if (errorcode == 101) {
                    // setForbid(1) is posted again through postTaskSafely rather than called
                    // directly.
                    UIUtils.postTaskSafely(() ->
                            ForbidInstance.getInstance().setForbid(1));


                } else if (errorcode == 105) {
                } else if (errorcode == 106) {

                    // Codes 106 and 104 both show the sdk_im_low_level_info string.
                    String lowlevelInfo = UIUtils.getString(R.string.sdk_im_low_level_info);
                    ToastUtil.showToastShort(ChatManager.getgContext(), lowlevelInfo);

                } else if (errorcode == 104) {

                    String lowlevelInfo = UIUtils.getString(R.string.sdk_im_low_level_info);
                    ToastUtil.showToastShort(ChatManager.getgContext(), lowlevelInfo);


                }



            }catch (Throwable e){
                e.printStackTrace();
            }

        });

    }

    /**
     * UIKit.initWFClient calls this during init; until it is called, none of the listener methods
     * above receive events.
     */
    public void setAddChatManagerListener() {

        ChatManager.Instance().addOnReceiveInfoUpdateListenerListener(this);

    }
}
