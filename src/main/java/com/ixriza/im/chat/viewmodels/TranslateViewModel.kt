/*
 * Requests machine translation for a batch of chat messages. autoTranslate selects received text
 * messages that have no non-empty cached translation. It marks those not already in flight with
 * isTransNetApiing and sends their messageUids to TranslatApi. The callback clears the flags on
 * every outcome. It stores each non-empty translation in TranslationLruCache against its UiMessage
 * and posts the whole candidate list to LiveData. The flags are shared with any other caller
 * holding the same UiMessage objects, and they stop overlapping calls from requesting the same
 * message twice.
 */
package com.ixriza.im.chat.viewmodels

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixriza.im.chat.cache.TranslationLruCache
import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.api.TranslatApi
import com.ixriza.im.chat.net.api.result.TranslationResult
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage
import com.ixriza.im.client.message.TextMessageContent
import com.ixriza.im.client.message.core.MessageDirection
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.remote.ChatManager
import kotlinx.coroutines.launch

class TranslateViewModel : ViewModel() {

    private val translateLiveData = MutableLiveData<List<UiMessage>>()

    fun getTranslateLiveData(): MutableLiveData<List<UiMessage>> {
        return translateLiveData
    }



    /**
     * 网络请求翻译
     */
    private fun doTranslateRequest(userId: String, conversation: Conversation?, messagesId: MutableList<Long>, messagesToTranslate : List<UiMessage>) {
        // Every callback path calls resetTranslateStatus first, so failed messages become eligible
        // again on the next autoTranslate call.
        TranslatApi.transientd(ChatManager.getgContext(), userId, conversation, messagesId, object :
            Callback<TranslationResult> {
            override fun onFailure(resultCode: String, response: String) {
                resetTranslateStatus()
            }

            override fun onServerFailure(resultCode: String, response: String) {
                resetTranslateStatus()
            }

            override fun onSuccess(result: TranslationResult?) {
                resetTranslateStatus()
                // A null or empty result list posts nothing, though the flags are already cleared.
                if (result?.messageList!=null && !result.messageList.isEmpty()) {
                    for (tmc in result.messageList){
                        // Results are matched by mid against messageUid. A result whose mid is not
                        // in the batch is ignored.
                        val uiMessage = messagesToTranslate.firstOrNull { item ->  item.message.messageUid == tmc.mid }
                        uiMessage?.let {
                            uiMessage.isTransNetApiing = false
                            if ( !TextUtils.isEmpty(tmc.content) ) {
                                tmc.isNeedShow = true
                                TranslationLruCache.getInstance().addTranslationContent(
                                    uiMessage,
                                    tmc
                                )
                            }
                        }
                    }
                    // The full candidate list is posted, including messages that got no
                    // translation.
                    translateLiveData.postValue(messagesToTranslate)
                }

            }

            /**
             * 重置状态位
             */
            private fun resetTranslateStatus(){
                // messagesToTranslate can include items that were already in flight and were left
                // out of this request. Their flags are cleared here too.
                for (i in messagesToTranslate.indices) {
                    messagesToTranslate[i].isTransNetApiing = false
                }
            }
        })
    }


    /**
     * 批量点亮机器翻译
     */
    fun autoTranslate(first: Int, end: Int, uiMessages: List<UiMessage>, userId: String, conversation : Conversation?) {

        //文本消息 (未翻译)（接收消息） ~~> 请求网络
        //避免重复点亮
        viewModelScope.launch {
            val tempLength = uiMessages.size
            // The first and end arguments only gate whether the scan runs. For example, with 10
            // messages and end = 10, nothing happens.
            if (tempLength > 0 && first < tempLength && end < tempLength) {
                val needReq = mutableListOf<Long>()
                val needReqItem = mutableListOf<UiMessage>()
                // The whole list is scanned, not just the range from first to end.
                for (item in uiMessages) {
                    val tmc: TranslationResult.TranslationContent? =
                        TranslationLruCache.getInstance().getTranslationContent(item)
                    if (
                        item.message.direction==MessageDirection.Receive //接收消息
                        && item.message.content is TextMessageContent //文本
                        && (tmc==null || TextUtils.isEmpty(tmc.content)) //无缓存
                    ) {
                        needReqItem.add(item)
                    }
                }
                for (item in needReqItem) {
                    // Flags are set before the request is sent, so a second autoTranslate arriving
                    // meanwhile skips these messages.
                    if (!item.isTransNetApiing) {
                        needReq.add(item.message.messageUid)
                        item.isTransNetApiing = true
                    }
                }
                // needReqItem is passed even when some of its items were skipped above.
                if (needReq.size > 0) {
                    doTranslateRequest(userId, conversation, needReq, needReqItem)
                }
            }
        }
    }
}
