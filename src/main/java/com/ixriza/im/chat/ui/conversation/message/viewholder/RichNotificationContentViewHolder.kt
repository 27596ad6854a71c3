/*
 * Renders a rich notification chat bubble whose title, button, text and backgrounds come from a
 * JSON string parsed into RichMessage. onBind finds that string, then fills the views or clears
 * them, and wires root and button taps to handleClick. handleClick sends the string's clickArgs
 * object to CallGameProxy.selectMessageItem. Because a holder is reused across messages,
 * clearViews resets the title, button, content and listeners whenever no content can be shown.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.annotation.EnableContextMenu
import com.ixriza.im.chat.annotation.MessageContentType
import com.ixriza.im.chat.cache.ShareParseLruCache
import com.ixriza.im.chat.ui.IMBaseFragment
import com.ixriza.im.chat.ui.conversation.message.model.RichMessage
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage
import com.ixriza.im.chat.ui.utils.RichResUtils
import com.ixriza.im.chat.ui.utils.ScreenUtil
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.RichNotificationMessageContent
import com.ixriza.im.game.CallGameProxy
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.core.util.GsonUtil

import org.json.JSONObject

@EnableContextMenu
@MessageContentType(RichNotificationMessageContent::class)
class RichNotificationContentViewHolder(
    activity: IMBaseFragment,
    adapter: RecyclerView.Adapter<*>, itemView: View
) : MessageContentViewHolder(activity, adapter, itemView) {
    /**
     * Each view is found on first access and then kept for every later bind of this reused holder.
     */
    private val llRoot: ViewGroup by lazy { itemView.findViewById(R.id.llRoot) }
    private val tvTitle: TextView by lazy { itemView.findViewById(R.id.tvTitle) }
    private val llBg: LinearLayout by lazy { itemView.findViewById(R.id.llBg) }
    private val btnCustom: TextView by lazy { itemView.findViewById(R.id.btnCustom) }
    private val tvContent: TextView by lazy { itemView.findViewById(R.id.tvContent) }
    /**
     * This getter is read again on each access, so it follows the current orientation. Landscape
     * uses the conversation panel width; portrait uses the visible screen width.
     */
    private val conversationWidth: Int
        get() = if (ScreenUtil.isLandscape(itemView.context)) {
            (ScreenUtil.getLandscapeConversationWidth(itemView.context))
        } else {
            (ScreenUtil.getVisibleWidth())
        }

    /**
     * Reports the click to the base class first. Then, when the raw JSON string is present, it
     * parses the string again and passes its clickArgs object, turned back into a string, to the
     * game together with the message. For {"clickArgs":{"id":1}} the game receives {"id":1}.
     * Invalid JSON, or a clickArgs that is missing or not an object, throws inside the try and is
     * only logged, so no selection is sent.
     */
    private fun handleClick(richMessage: String?, message: Message) {
        super.onClickMessage()
        if (!richMessage.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(richMessage)
                CallGameProxy.getInstance().selectMessageItem(jsonObject.getJSONObject("clickArgs").toString(), message)
            } catch (e: Throwable) {
                IxriZaLogger.logError(e)
            }
        }
    }

    /**
     * Content is looked up in order: the message's parseShowContent, then the cache keyed by
     * conversation target and messageUid, then a parse request to the game. When the parse is
     * requested, shareParseContent stays empty, so the views are cleared on this bind.
     */
    override fun onBind(uiMessage: UiMessage, position: Int) {
        super.onBind(uiMessage, position)
        // Sets the root width to 95% of the current conversation width on every bind, even while
        // content is still pending; for example, 1000 px gives 950.
        llRoot.layoutParams.width = (conversationWidth * 0.95F).toInt()
        val message = uiMessage.message
        var shareParseContent: String?
        if (message.parseShowContent.isNullOrEmpty()) {
            shareParseContent = ShareParseLruCache.getInstance().getShareParseContent(
                    uiMessage.message.conversation.target,
                    uiMessage.message.messageUid,
            )
            if (shareParseContent.isNullOrEmpty()) {
                val richNotificationMessageContent = uiMessage.message.content as RichNotificationMessageContent
                val parseShowContent = richNotificationMessageContent.content
                // The result is not awaited. This bind shows empty views, and content is only
                // filled on a later bind, once parseShowContent or the cache holds it.
                CallGameProxy.getInstance().parseMsgContent(message, parseShowContent)
                clearViews()
            } else {
                // Writes the cached string back to the message, so the next bind takes the first
                // branch and skips the cache lookup.
                message.parseShowContent = shareParseContent
            }
        } else {
            shareParseContent = message.parseShowContent
        }
        if (!shareParseContent.isNullOrEmpty()) {
            try {
                // Any parse or view error is logged by the catch below, and the views are
                // cleared.
                val richMessage = GsonUtil.fromJsonStr(shareParseContent, RichMessage::class.java)
                if (TextUtils.isEmpty(richMessage.bizTitle)) {
                    tvTitle.visibility = View.GONE
                } else {
                    tvTitle.visibility = View.VISIBLE
                    RichResUtils.setHtml(tvTitle, richMessage.bizTitle)
                }

                if (TextUtils.isEmpty(richMessage.buttonText)) {
                    btnCustom.visibility = View.GONE
                } else {
                    btnCustom.visibility = View.VISIBLE
                    RichResUtils.setHtml(btnCustom, richMessage.buttonText)
                    RichResUtils.setCustomBackground(btnCustom, richMessage.buttonBg, R.drawable.sdk_im_rich_notify_button_default)
                    // The listener captures the raw string, not the parsed RichMessage, so
                    // handleClick parses the JSON again.
                    btnCustom.setOnClickListener {
                        handleClick(shareParseContent, uiMessage.message)
                    }
                }

                RichResUtils.setHtml(tvContent, richMessage.displayContent)
                RichResUtils.setCustomBackground(llBg, richMessage.bodyBg, R.drawable.sdk_im_rich_notify_body_bg_default)
                llRoot.setOnClickListener {
                    handleClick(shareParseContent, uiMessage.message)
                }
            } catch (e: Exception) {
                IxriZaLogger.logError(e)
                clearViews()
            }

        }
    }

    /**
     * Hides the title and button, empties the content and removes both click listeners, so a
     * reused holder neither shows nor reacts to the previous message's title, text or taps.
     */
    private fun clearViews() {
        tvTitle.visibility = View.GONE
        btnCustom.visibility = View.GONE
        btnCustom.setOnClickListener(null)
        tvContent.text = ""
        llRoot.setOnClickListener(null)
    }

    /**
     * Each call multiplies the current pixel size, so calls compound. A 30 px title with scale 1.2
     * becomes 36 px, and a second call makes it 43.2 px.
     */
    override fun updateTextSize(scale: Float) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.textSize * scale)
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvContent.textSize * scale)
        btnCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnCustom.textSize * scale)
    }

    /**
     * Returns true for every message and tag. Both title methods below return an empty string
     * whatever the tag.
     */
    override fun contextMenuItemFilter(uiMessage: UiMessage, tag: String): Boolean {
        return true
    }

    override fun contextMenuItemTitle(uiMessage: UiMessage?, tag: String?): String {
        return ""
    }

    override fun contextMenuItemConfirmTitle(uiMessage: UiMessage, tag: String): String {
        return ""
    }
}
