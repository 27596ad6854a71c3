/*
 * Renders a rich share chat message as a card whose business title, main title, body text,
 * optional button, background and foreground images and invalid-status mask all come from a
 * RichMessage parsed from JSON. onBind calls parseContent first. parseContent sizes the card and
 * looks for the JSON in the message's parseShowContent, then in ShareParseLruCache, and otherwise
 * asks CallGameProxy to parse the raw content. The JSON and model from each bind are captured by
 * click listeners on the card root and button, which both lead to handleClick. The context-menu
 * overrides change how the Report entry is titled, confirmed and filtered.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder

import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.annotation.EnableContextMenu
import com.ixriza.im.chat.annotation.MessageContentType
import com.ixriza.im.chat.cache.ShareParseLruCache
import com.ixriza.im.chat.ui.IMBaseFragment
import com.ixriza.im.chat.ui.conversation.message.model.RichMessage
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.utils.RichResUtils
import com.ixriza.im.chat.ui.utils.ScreenUtil
import com.ixriza.im.chat.ui.utils.UIUtils
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.RichShareMessageContent
import com.ixriza.im.client.message.core.MessageDirection
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.game.CallGameProxy
import com.ixriza.sdk.core.util.GsonUtil

import org.json.JSONObject

@EnableContextMenu
@MessageContentType(RichShareMessageContent::class)
open class RichShareMessageContentViewHolder(
    activity: IMBaseFragment,
    adapter: RecyclerView.Adapter<*>,
    itemView: View
) : NormalMessageContentViewHolder(activity, adapter, itemView) {

    val clRoot: ViewGroup by lazy { itemView.findViewById(R.id.clRoot) }
    val tvBizTitle: TextView by lazy { itemView.findViewById(R.id.tvBizTitle) }
    /**
     * Looked up by a resource name at runtime rather than a generated id, so a layout without this
     * view leaves it null; the code below reaches it only through safe calls.
     */
    val llBizTitle: LinearLayout? by lazy {
        itemView.findViewById(
            ResourceUtil.getIdentifier(
                "llBizTitle", "id"
            )
        )
    }
    val ivBizTitleIcon: ImageView? by lazy {
        itemView.findViewById(
            ResourceUtil.getIdentifier(
                "iv_biztitle", "id"
            )
        )
    }
    val tvTitle: TextView by lazy { itemView.findViewById(R.id.tvTitle) }
    val clBody: View by lazy { itemView.findViewById(R.id.clBody) }
    val tvContent: TextView by lazy { itemView.findViewById(R.id.tvContent) }
    val btnCustom: TextView by lazy { itemView.findViewById(R.id.btnCustom) }
    val group: Group? by lazy {
        itemView.findViewById(
            ResourceUtil.getIdentifier(
                "group", "id"
            )
        )
    }
    val ivBackground: ImageView by lazy { itemView.findViewById(R.id.ivBackground) }
    val ivForeground: ImageView by lazy { itemView.findViewById(R.id.ivForeground) }
    val ivMask: ImageView? by lazy {
        itemView.findViewById(
            ResourceUtil.getIdentifier(
                "ivMask", "id"
            )
        )
    }
    /**
     * The resource is read with true as the fallback argument. When it is false, a message with no
     * backImg hides the background image instead of drawing the default drawable.
     */
    val isShowDefaultRichBackImage: Boolean by lazy {
        ResourceUtil.getBoolean("is_show_default_rich_back_image", true)
    }

    override fun findView(itemView: View?) {
        super.findView(itemView)
        // Translation is hidden as soon as the views are found, because this card has no
        // translated text to show.
        hideTranslation()
    }

    override fun contextMenuItemConfirmTitle(uiMessage: UiMessage, tag: String): String {
        return if ("Report" == tag) {
            UIUtils.getString(R.string.sdk_im_message_opration_report_confirm_tooltip)
        } else super.contextMenuItemConfirmTitle(uiMessage, tag)
    }

    override fun contextMenuItemFilter(uiMessage: UiMessage, tag: String): Boolean {
        val message = uiMessage.message

        // The Translate, hide translation and clip tags return true without consulting the
        // superclass.
        return when (tag) {
            "Translate", "hide translation" -> true
            "Report" -> {
                // For Report, this is true only for a sent message whose sender equals the current
                // ChatManager user id.
                MessageDirection.Send == message.direction && TextUtils.equals(
                    message.sender,
                    ChatManager.Instance().userId
                )
            }
            "clip" -> true
            else -> super.contextMenuItemFilter(uiMessage, tag)
        }
    }

    override fun contextMenuItemTitle(uiMessage: UiMessage, tag: String): String {
        return when (tag) {
            "Report" -> UIUtils.getString(R.string.sdk_im_message_opration_report_linkbutton)
            else -> super.contextMenuItemTitle(uiMessage, tag)
        }
    }

    /**
     * Recomputed on each read, so a change of orientation between binds is picked up. Landscape
     * uses the landscape conversation width, and portrait uses the visible screen width.
     */
    val conversationWidth: Int
        get() = if (ScreenUtil.isLandscape(itemView.context)) ScreenUtil.getLandscapeConversationWidth(
            itemView.context
        ) else ScreenUtil.getVisibleWidth()


    fun handleClick(richMessage: RichMessage?, richMessageJson: String?, message: Message?) {
        // onClickMessage always runs first, even when neither branch below does anything.
        onClickMessage()
        // A status of 0 with a non-null message asks CallGameProxy to parse the raw content again.
        // A content that is not RichShareMessageContent would fail the cast, and that failure is
        // caught and logged.
        if (richMessage?.status == 0 && message != null) {
            try {
                CallGameProxy.getInstance()
                    .parseMsgContent(message, (message.content as RichShareMessageContent).content)
            } catch (t: Exception) {
                IMLogUtil.e(Log.getStackTraceString(t))
            }
        }

        // When parseContent fell back to "{}", the string is not empty, but
        // getJSONObject("clickArgs") throws. The exception is logged and selectMessageItem is not
        // called.
        if (!richMessageJson.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(richMessageJson)
                CallGameProxy.getInstance()
                    .selectMessageItem(jsonObject.getJSONObject("clickArgs").toString(), message)
            } catch (t: Throwable) {
                IMLogUtil.e(Log.getStackTraceString(t))
            }
        }
    }

    public override fun onBind(message: UiMessage) {
        // parseContent runs outside the try below, so an exception it throws reaches the caller
        // instead of being printed.
        val (richMessageJson, richMessage) = parseContent(message)
        try {
            // With the llBizTitle container present, visibility, icon and background go on the
            // container. Without it, the title TextView carries the background itself and gets no
            // icon.
            llBizTitle?.apply {
                if (richMessage.bizTitle.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    tvBizTitle.visibility = View.VISIBLE
                    RichResUtils.setHtml(tvBizTitle, richMessage.bizTitle)
                    ivBizTitleIcon?.let { icon ->
                        RichResUtils.setCustomBackground(
                            icon,
                            richMessage.bizTitleIcon,
                            R.drawable.sdk_im_rich_share_biztitle_icon_default
                        )
                    }
                    RichResUtils.setCustomBackground(
                        this,
                        richMessage.bizTitleBg,
                        R.drawable.sdk_im_rich_share_biztitle_bg_default
                    )
                }
            } ?: let {
                if (richMessage.bizTitle.isNullOrEmpty()) {
                    tvBizTitle.visibility = View.GONE
                } else {
                    tvBizTitle.visibility = View.VISIBLE
                    RichResUtils.setHtml(tvBizTitle, richMessage.bizTitle)
                    RichResUtils.setCustomBackground(
                        tvBizTitle,
                        richMessage.bizTitleBg,
                        R.drawable.sdk_im_rich_share_biztitle_bg_default
                    )
                }
            }

            if (richMessage.mainTitle.isNullOrEmpty()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                RichResUtils.setHtml(tvTitle, richMessage.mainTitle)
            }

            RichResUtils.setCustomBackground(
                clBody,
                richMessage.bodyBg,
                R.drawable.sdk_im_rich_share_body_bg_default
            )

            // Listeners are set again on every bind, because a recycled holder would otherwise
            // keep the previous message's model and JSON.
            clRoot.setOnClickListener { handleClick(richMessage, richMessageJson, message.message) }

            if (richMessage.buttonText.isNullOrEmpty()) {
                // The button's visibility is controlled only through the group. If the layout has
                // no group, the button text and listener are still set below, but its visibility
                // is left as it was.
                group?.visibility = View.GONE
            } else {
                group?.visibility = View.VISIBLE
                RichResUtils.setHtml(btnCustom, richMessage.buttonText)
                btnCustom.setOnClickListener {
                    handleClick(
                        richMessage,
                        richMessageJson,
                        message.message
                    )
                }
            }

            RichResUtils.setHtml(tvContent, richMessage.displayContent)

            // The background is hidden only when backImg is empty and the default is disabled. For
            // example, an empty backImg with the flag true shows
            // sdk_im_rich_share_icon_back_default.
            if (richMessage.backImg.isNullOrEmpty() && !isShowDefaultRichBackImage) {
                ivBackground.visibility = View.GONE
            } else {
                ivBackground.visibility = View.VISIBLE
                RichResUtils.setCustomBackground(
                    ivBackground,
                    richMessage.backImg,
                    R.drawable.sdk_im_rich_share_icon_back_default
                )
            }

            // The foreground has no default drawable, so an empty foreImg hides it.
            if (richMessage.foreImg.isNullOrEmpty()) {
                ivForeground.visibility = View.GONE
            } else {
                ivForeground.visibility = View.VISIBLE
                RichResUtils.setCustomBackground(ivForeground, richMessage.foreImg)
            }
            // The mask is applied last, so it is drawn over content that has already been bound.
            setInvalidStatusUI(richMessage)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun parseContent(message: UiMessage): Pair<String, RichMessage> {
        // A ratio resource of 0 or less, or an absent one, falls back to 0.67. For example, a
        // conversation width of 1080 px gives int(723.6) = 723 px.
        val widthRatio =
            if (ResourceUtil.getFloat("im_rich_share_width_ratio") > 0f) ResourceUtil.getFloat("im_rich_share_width_ratio") else 0.67f
        clRoot.layoutParams.width = (conversationWidth * widthRatio).toInt()
        val content = (message.message.content as RichShareMessageContent).content
        var richMessageJson = message.message.parseShowContent

        val richMessage =
            if (TextUtils.isEmpty(richMessageJson)) {
                // Cache lookup is keyed by the conversation target and the message uid.
                richMessageJson = ShareParseLruCache.getInstance()
                    .getShareParseContent(
                        message.message.conversation.target,
                        message.message.messageUid
                    )
                if (TextUtils.isEmpty(richMessageJson)) {
                    if (!content.isNullOrEmpty()) {
                        // On a cache miss with non-empty content, parsing is requested and "{}" is
                        // bound in the meantime, which yields a RichMessage with empty fields.
                        CallGameProxy.getInstance().parseMsgContent(message.message, content)
                    }
                    richMessageJson = "{}"
                } else {
                    // A cache hit is stored on the message, so the next bind takes the
                    // parseShowContent branch and skips the cache.
                    message.message.parseShowContent = richMessageJson
                }
                GsonUtil.fromJsonStr(richMessageJson, RichMessage::class.java)
            } else {
                GsonUtil.fromJsonStr(message.message.parseShowContent, RichMessage::class.java)
                    .apply {
                        // Even when parsed JSON already exists, a message flagged as needing a
                        // parse is sent to CallGameProxy once, and the flag is then cleared so
                        // later binds do not repeat it.
                        if (message.message.isNeedParse()) {
                            CallGameProxy.getInstance().parseMsgContent(message.message, content)
                            message.message.setNeedParse(false)
                        }
                    }
            }
        // If Gson returns null, a default RichMessage is used so that callers never receive null.
        return Pair(richMessageJson, richMessage ?: RichMessage())
    }

    fun setInvalidStatusUI(richMessage: RichMessage?) {
        // A null richMessage gives a null status, which is not 1, so the mask is hidden. Only
        // status 1 shows it.
        if (richMessage?.status != 1) {
            ivMask?.visibility = View.GONE
        } else {
            ivMask?.visibility = View.VISIBLE
            val imgMask = richMessage.invalidMask
            // With no invalidMask, the mask view is shown with whatever background it already had.
            if (imgMask != null) {
                ivMask?.let {
                    RichResUtils.setCustomBackground(it, imgMask)
                }
            }
        }
    }

    override fun updateTextSize(size: Float) {
        // Each size is multiplied by the current pixel size, so repeated calls compound. For
        // example, calling with 1.2 twice turns 40 px into 57.6 px, which is 1.44 times the
        // original.
        tvBizTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            tvBizTitle.textSize * size
        )
        tvTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            tvTitle.textSize * size
        )
        tvContent.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            tvContent.textSize * size
        )
        btnCustom.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            btnCustom.textSize * size
        )
    }
}
