package com.ixriza.im.chat.service.messages

import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.message.SoundMessageContent
import com.ixriza.im.entry.IMAudioMessageListener
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.util.GsonUtilExt
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice

@Route(path = "/omt_sdk_im_core/messages/audio")
class AudioMessageService : IProvider {
    override fun init(context: Context?) {

    }

    /**
     * Uses the stored local file if there is one, otherwise downloads it first; failures reach the
     * listener through onError instead of being thrown.
     */
    fun playAudioMessage(message: IMMessage, listener: IMAudioMessageListener) {
        // message type 2 is a voice message
        if (message.messageType == 2) {
            val soundMessageContent = GsonUtilExt.fromJsonWithEnum(message.content, SoundMessageContent::class.java)
            if (soundMessageContent != null) {
                val localPath = soundMessageContent.localPath
                if (!TextUtils.isEmpty(localPath) && IxriZaMsgVoice.isLocalExist(localPath)) {
                    // A stored file that is still there skips the download and leaves the saved message unchanged.
                    startPlaying(message.messageId, localPath, listener)
                } else {
                    val remoteUrl = soundMessageContent.remoteUrl
                    if (!TextUtils.isEmpty(remoteUrl)) {
                        // Reports 0 before the download and 1 after a successful one; a failed
                        // download gives -1 instead of 1.
                        listener.onDownload(message.messageId, 0)
                        IxriZaMsgVoice.download(remoteUrl) { successful, path, extension ->
                            if (successful) {
                                listener.onDownload(message.messageId, 1)
                                // Saving the downloaded path into the content lets the next play
                                // skip the download; saved before playing, which marks it played.
                                soundMessageContent.localPath = path
                                message.content = GsonUtilExt.toJsonWithEnum(soundMessageContent)
                                ImRepository.updateMessage(message)
                                startPlaying(message.messageId, path, listener)
                            } else {
                                // download failed
                                listener.onError(message.messageId, -1)
                            }
                        }
                    } else {
                        // no local file and no remote url
                        listener.onError(message.messageId, -2)
                    }
                }
            } else {
                // content could not be parsed
                listener.onError(message.messageId, -3)
            }
        } else {
            // not a voice message
            listener.onError(message.messageId, -2)
        }
    }

    /**
     * The play status is updated before playback starts.
     */
    private fun startPlaying(messageId: Long, localPath: String, listener: IMAudioMessageListener) {
        ImRepository.updateAudioPlayStatus(messageId)
        IxriZaMsgVoice.playOrStop(localPath) { duration, playIndex ->
            listener.onPlaying(messageId, duration, playIndex)
        }
    }

    fun stopAudioMessage() {
        IxriZaMsgVoice.stopPlay()
    }
}
