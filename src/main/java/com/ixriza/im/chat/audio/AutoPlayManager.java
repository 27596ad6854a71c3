/*
 * Drives voice message playback from a process-wide playlist, mAry, and chains from each finished
 * message to the next unheard one. clickPlayMessage decides what to stop and what to start.
 * autoDownAndPlayWithAry marks a message played, downloads it if no local file exists, and hands
 * it to startPlay. When playback reports its end, autoNextDownAndPlay looks up the next entry.
 * currentPlayUiMessage, isCanAutoContinueNextPlay and the registered listeners are shared by all
 * these paths, and every change to a message's isPlaying or isDownloading flag is pushed to the
 * listeners through notifyUIItem.
 */
package com.ixriza.im.chat.audio;

import android.text.TextUtils;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音自动连播功能之List<UIMessage></>。
 */
public class AutoPlayManager {

    /**
     * Gate for chaining: autoNextDownAndPlay returns early while this is false, even when the user
     * setting allows auto play.
     */
    public boolean isCanAutoContinueNextPlay = false;
    public List<IAutoPlayNotifyUiUpdate> mNotifyListeners = new ArrayList<>();
    /**
     * Playback order for chaining; index i + 1 is the candidate after index i.
     */
    public List<UiMessage> mAry = new ArrayList<>();
    private AutoPlayManager() {}
    public static final class SingletonHolder {
        /**
         * The holder class delays creation until the first getInstance call, and JVM class
         * initialization makes that creation happen once.
         */
        public static final AutoPlayManager INSTANCE = new AutoPlayManager();
    }
    /**
     * Non-null from the moment a message is chosen until its playback ends, its download fails or
     * it is stopped. The download callback compares against it to detect clicks that superseded
     * the message.
     */
    public UiMessage currentPlayUiMessage = null;

    public static AutoPlayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @see #autoDownAndPlayWithAry(UiMessage uiMessage, int position)
     * @param uiMessage
     */
    private void downAndPlayClickUiMessageWithNoAry(UiMessage uiMessage){
        // Position -1 makes autoNextDownAndPlay return at once, so a message played this way never
        // starts a chain.
        autoDownAndPlayWithAry(uiMessage, -1);
    }

    /**
     * 标记为已听并播放语音；本地文件不存在时先下载再播放。
     * position 为 -1 表示不在播放列表中，播放结束后不连播。
     */
    private void autoDownAndPlayWithAry(final UiMessage uiMessage, final int position) {
        if(uiMessage == null){
            return;
        }
        currentPlayUiMessage = uiMessage;
        final SoundMessageContent soundBean = (SoundMessageContent) uiMessage.message.content;
        final String localRecIdentifier = soundBean.localPath;
        boolean exit = isLocalRecIdFileExit(localRecIdentifier);
        if (exit) {
            // The message is marked played before playback or download starts. A later
            // getNextPlayUiMessageIndexWithAry therefore treats it as heard, and a second click on
            // it takes the already-played branch of clickPlayMessage.
            uiMessage.message.status = MessageStatus.Played;
            ChatManager.Instance().setMediaMessagePlayed(uiMessage.message.messageId);
            startPlay(localRecIdentifier,uiMessage,position);
        } else {
            uiMessage.message.status = MessageStatus.Played;
            ChatManager.Instance().setMediaMessagePlayed(uiMessage.message.messageId);
            uiMessage.isDownloading = true;
            notifyUIItem(uiMessage);
            final String remoteRecIdentifier = soundBean.remoteUrl;
            IMLogUtil.xlogD("remoteRecIdentifier=" + remoteRecIdentifier);
            // With no remote URL nothing is downloaded or played. The flags are reset, but
            // isCanAutoContinueNextPlay keeps its value.
            if(!TextUtils.isEmpty(remoteRecIdentifier)) {
                IxriZaMsgVoice.download(remoteRecIdentifier, new MsgVoiceCallback.OnCompleteListener() {
                    @Override
                    public void onComplete(final boolean isSuccess, final String storeFileurl, String downExtension) {
                        uiMessage.isDownloading = false;
                        uiMessage.progress = 100;
                        // The callback clears the downloading flag even for a superseded message,
                        // so its item stops showing progress.
                        if (uiMessage.equals(currentPlayUiMessage)) {//在下载期间点击了其他item,则回调不进行播放
                            if (isSuccess && !TextUtils.isEmpty(storeFileurl)) {
                                IMLogUtil.xlogD("download success");
                                soundBean.localPath = storeFileurl;
                                startPlay(storeFileurl, uiMessage, position);
                            } else {
                                IMLogUtil.xlogD("download fail");
                                uiMessage.isPlaying = false;
                                notifyUIItem(uiMessage);
                                currentPlayUiMessage = null;
                                // A failed download ends any chain, so a later completion cannot
                                // resume it.
                                isCanAutoContinueNextPlay = false;
                                try {
                                    ToastUtil.showToastShort(
                                            ChatManager.getgContext(),
                                            R.string.sdk_im_voice_download_fail_info);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        } else {
                            uiMessage.isPlaying = false;
                            notifyUIItem(uiMessage);
                        }
                    }
                });
            }else{
                uiMessage.isDownloading = false;
                notifyUIItem(uiMessage);
                currentPlayUiMessage = null;
            }
        }
    }



    private boolean isLocalRecIdFileExit(String localRecIdentifier) {
        // An empty local path counts as missing, so the message is downloaded instead.
        return !TextUtils.isEmpty(localRecIdentifier) && IxriZaMsgVoice.isLocalExist(localRecIdentifier);
    }

    private boolean isEmpty() {
        return mAry.isEmpty();
    }

    private void startPlay(final String localIdentifier, final UiMessage uiMessage, final int position) {
        uiMessage.isPlaying = true;
        notifyUIItem(uiMessage);
        // Intermediate progress values are not forwarded to listeners; only the end marker timeLen
        // == -1 is handled.
        IxriZaMsgVoice.playOrStop(localIdentifier, new MsgVoiceCallback.OnProgressListener() {
            @Override
            public void onProgress(float progress, int timeLen) {
                if (timeLen == -1) {//播放结束后尝试连播下一条
                    uiMessage.isPlaying = false;
                    notifyUIItem(uiMessage);
                    currentPlayUiMessage = null;
                    autoNextDownAndPlay(uiMessage, position);
                }
            }
        });
    }

    private void notifyUIItem(UiMessage uiMessage) {
        uiMessage.isSmoothScroll = false;
        for (IAutoPlayNotifyUiUpdate iAutoPlayNotifyUiUpdate : mNotifyListeners) {
            iAutoPlayNotifyUiUpdate.autoPlayNotifyUI(uiMessage);
        }
    }

    /**
     * 自动连播:<br/>
     * 开启自动播放且允许连播时，播放列表中紧接着的下一条未听的语音。<br/>
     *
     * @param uiMessage
     * @param playedPositon
     */
    private void autoNextDownAndPlay(UiMessage uiMessage, int playedPositon) {
        // A negative position marks a one-off play, so it never chains, even if the message is
        // also in mAry.
        if (playedPositon < 0) {
            return;
        }
        // The position is looked up again because autoPlayMessagesAddAtHead may have shifted
        // entries during playback. Example: a message at index 0 with two messages inserted at the
        // head is now found at index 2. If the message was removed from mAry, indexOf gives -1 and
        // the next lookup returns -1.
        playedPositon = mAry.indexOf(uiMessage);
        // The setting is read at each completion, so turning it off stops the chain after the
        // message now playing.
        boolean isAutoPlayAudio = UserSettingManager.getInstance().isAutoPlayAudio();
        if (!isAutoPlayAudio) {
            return;
        }
        if (!isCanAutoContinueNextPlay) {
            return;
        }
        // The position passed on lets the next message chain in turn when it finishes.
        int nextPosition = getNextPlayUiMessageIndexWithAry(uiMessage, playedPositon);
        IMLogUtil.xlogD("nextIndexWithAry:=" + nextPosition);
        if (nextPosition < 0) {
            return;
        }
        UiMessage nextMessage = get(nextPosition);
        if (nextMessage == null) {
            return;
        }
        autoDownAndPlayWithAry(nextMessage, nextPosition);
    }

    /**
     * @param aryPositon
     * @return 取不到时返回null
     */
    private UiMessage get(int aryPositon) {
        UiMessage nextUiMessage = null;
        // A negative index or an empty list gives null. An out-of-range index throws inside the
        // try, which is logged and also yields null.
        if (aryPositon >= 0) {
            try {
                if (!mAry.isEmpty()) {
                    nextUiMessage = mAry.get(aryPositon);
                }
            } catch (Throwable throwable) {
                IMLogUtil.xlogD("exception :mAry.get" + aryPositon);
                throwable.printStackTrace();
            }
        }
        return nextUiMessage;
    }

    private int getNextPlayUiMessageIndexWithAry(UiMessage uiMessage, int myPlayArrPosition) {
        // Example: with 3 entries, position 2 gives 2 <= 2 and returns -1, since there is no entry
        // after it; position 1 returns 2 if that entry is not yet played.
        if (mAry.size() - 1 <= myPlayArrPosition || myPlayArrPosition < 0) {
            return -1;
        }
        int nextPosition = myPlayArrPosition + 1;
        UiMessage nextUiMessage = get(nextPosition);
        IMLogUtil.xlogD("next index: " + nextPosition + ", messageUid: " + nextUiMessage.message.messageUid + ", status: " + nextUiMessage.message.status);
        // Only the immediate neighbour is checked, so a played message at i + 1 ends the chain
        // instead of being skipped.
        if (nextUiMessage != null && nextUiMessage.message.status != MessageStatus.Played) {
            return nextPosition;
        }
        return -1;
    }
    public boolean isCurrentPlayUiMessage() {
        return currentPlayUiMessage != null;
    }
    public void addNotifyListener(IAutoPlayNotifyUiUpdate iAutoPlayNotifyUiUpdate) {
        // Registering the same listener twice would make it receive every update twice.
        if (!mNotifyListeners.contains(iAutoPlayNotifyUiUpdate)) {
            mNotifyListeners.add(iAutoPlayNotifyUiUpdate);
        }
    }

    public void removerNotifyListener(IAutoPlayNotifyUiUpdate iAutoPlayNotifyUiUpdate) {
        if (mNotifyListeners.contains(iAutoPlayNotifyUiUpdate)) {
            mNotifyListeners.remove(iAutoPlayNotifyUiUpdate);
        }
    }

    public void addPlay(UiMessage uiMessage) {
        IMLogUtil.xlogD("add to auto play, uid:  " + uiMessage.message.messageUid + ", status: " + uiMessage.message.status);
        // No duplicate check is made; clickPlayMessage searches from the end, so the last matching
        // entry wins.
        mAry.add(uiMessage);
    }

    public void setCanAutoContinueNextPlay(boolean isCanAutoContinueNextPlay) {
        this.isCanAutoContinueNextPlay = isCanAutoContinueNextPlay;
    }

    public void autoPlayMessagesAddAtHead(List<UiMessage> listMessageList) {
        if (listMessageList != null && listMessageList.size() > 0) {
            IMLogUtil.xlogD("add to auto play, list size" + listMessageList.size());
            // Inserting at the head shifts existing indices; chaining looks the finished message
            // up again in the list.
            mAry.addAll(0, listMessageList);
        }
    }

    /**
     *  clear all and append new
     */
    public void clear(List<UiMessage> uiMessagList) {
        try {
            // Stops playback and resets the chaining state before the replacement list is added,
            // so nothing from the old list keeps chaining.
            clear();
            if (uiMessagList != null && uiMessagList.size() > 0) {
                mAry.addAll(uiMessagList);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 手动点击播放语音。
     *
     * @param uiMessage
     * @return 点击的消息在播放列表中时返回true
     */
    public boolean clickPlayMessage(final UiMessage uiMessage) {
        boolean isPlayFinish = false;
        UiMessage findedUiMessage = null;
        int aryPosition = -1;
        if (!mAry.isEmpty()) {
            for (int i = mAry.size() - 1; i >= 0; i--) {
                UiMessage tmpUiMessage = mAry.get(i);
                // Messages whose messageId is 0 or less never match, so they are always handled as
                // outside the playlist.
                if (uiMessage.message.messageId > 0 && uiMessage.message.messageId == tmpUiMessage.message.messageId) {
                    findedUiMessage = tmpUiMessage;
                    aryPosition = i;
                    break;
                }
            }
        }
        if (findedUiMessage != null) {//播放列表中的uimessage
            if (findedUiMessage.message.status != MessageStatus.Played) {//未听。则下载、播放
                isCanAutoContinueNextPlay = true;
                if (currentPlayUiMessage != null) {//正在播放
                    currentPlayUiMessage.isDownloading = false;
                    currentPlayUiMessage.isPlaying = false;
                    notifyUIItem(currentPlayUiMessage);
                    // Playback is stopped before the new message starts, so two messages do not
                    // play at once.
                    IxriZaMsgVoice.stopPlay();
                    currentPlayUiMessage = null;
                }
                // The real list position is passed, so an unheard message chains on to the next
                // unheard one.
                autoDownAndPlayWithAry(findedUiMessage, aryPosition);
            } else {
                isCanAutoContinueNextPlay = true;
                if (currentPlayUiMessage != null) {//正在播放
                    currentPlayUiMessage.isPlaying = false;
                    currentPlayUiMessage.isDownloading = false;
                    notifyUIItem(currentPlayUiMessage);
                    IxriZaMsgVoice.stopPlay();
                    // Clicking the message that is playing acts as a stop toggle and also ends
                    // chaining.
                    if (currentPlayUiMessage.equals(findedUiMessage)) {//点击正在播放的uiMessage,则停止
                        currentPlayUiMessage = null;
                        isCanAutoContinueNextPlay = false;
                    } else {//点击另一个已听的uiMessage
                        currentPlayUiMessage = null;
                        isCanAutoContinueNextPlay = true;
                        // Position -1 makes a replayed heard message play alone, even though the
                        // flag is true.
                        autoDownAndPlayWithAry(findedUiMessage, -1);
                    }
                } else {//未播放
                    isCanAutoContinueNextPlay = true;
                    autoDownAndPlayWithAry(findedUiMessage, -1);
                }
            }
            isPlayFinish = true;
        } else {//播放列表中未找到的uimessage
            if (currentPlayUiMessage != null) {
                currentPlayUiMessage.isPlaying = false;
                currentPlayUiMessage.isDownloading = false;
                IxriZaMsgVoice.stopPlay();
                notifyUIItem(currentPlayUiMessage);
                // Any click on a message outside the playlist ends chaining.
                isCanAutoContinueNextPlay = false;
                if (uiMessage.message.messageId != currentPlayUiMessage.message.messageId) {//点击另一个uimessage
                    currentPlayUiMessage = null;
                    downAndPlayClickUiMessageWithNoAry(uiMessage);
                } else { // 点击中断当前播放uimessage
                    currentPlayUiMessage = null;
                }
            } else {//点击播放当前未播放的uimessage
                isCanAutoContinueNextPlay = false;
                downAndPlayClickUiMessageWithNoAry(uiMessage);
            }
        }
        // True whenever the message was found in mAry, whichever branch ran.
        return isPlayFinish;
    }


    public void stopPlay() {
        try {
            IxriZaMsgVoice.stopPlay();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (currentPlayUiMessage != null) {
            currentPlayUiMessage.isDownloading = false;
            currentPlayUiMessage.isPlaying = false;
            notifyUIItem(currentPlayUiMessage);
            currentPlayUiMessage = null;
        }
        // If a completion callback still arrives after this, autoNextDownAndPlay returns before
        // chaining.
        isCanAutoContinueNextPlay = false;
    }

    public void clear() {
        try {
            IxriZaMsgVoice.stopPlay();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Unlike stopPlay, the current message's flags are not reset here and no listener is
        // notified.
        currentPlayUiMessage = null;
        if (!mAry.isEmpty()) {
            mAry.clear();
        }
        isCanAutoContinueNextPlay = false;
    }

 public void capture() {
 }

    /**
     * Implemented by views that redraw a message item whenever its playing or downloading flags
     * change.
     */
    public interface IAutoPlayNotifyUiUpdate {
        void autoPlayNotifyUI(UiMessage uiMessage);
    }

}
