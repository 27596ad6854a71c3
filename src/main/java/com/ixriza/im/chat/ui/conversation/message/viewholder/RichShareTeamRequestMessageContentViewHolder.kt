/*
 * Binds a shared team-request bubble; its parsed content and click handling come from
 * RichShareMessageContentViewHolder through parseContent and handleClick. When the layout has
 * llBizTitle, the business title goes into that row. Otherwise the title text goes straight onto
 * tvBizTitle, with a cached nine-patch or a default background. The main title, body background,
 * button and content are filled next, and the root and the button both send the same arguments to
 * handleClick. An error while filling views is printed and logged, and any views already set keep
 * their new values.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.annotation.EnableContextMenu
import com.ixriza.im.chat.annotation.MessageContentType
import com.ixriza.im.chat.cache.LruCacheUtil
import com.ixriza.im.chat.ui.IMBaseFragment
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage
import com.ixriza.im.chat.ui.utils.RichResUtils
import com.ixriza.im.client.message.RichShareTeamRequestMessageContent
import com.ixriza.im.entry.IMLogUtil

@EnableContextMenu
@MessageContentType(RichShareTeamRequestMessageContent::class)
class RichShareTeamRequestMessageContentViewHolder(
    activity: IMBaseFragment,
    adapter: RecyclerView.Adapter<*>, itemView: View
) : RichShareMessageContentViewHolder(activity, adapter, itemView) {

    override fun onBind(uiMessage: UiMessage) {
        // parseContent runs outside the try, so the catch below only covers errors from filling
        // the views.
        val (shareParseContent, richMessage) = parseContent(uiMessage)
        try {
            // Copied to a local so the null check smart-casts it; a property read twice could not
            // be smart-cast.
            val llBizTitle = llBizTitle
            if (llBizTitle != null) {
                // The row is hidden when bizTitle is null or empty. The icon and row background
                // are applied only when there is a title.
                if (richMessage.bizTitle.isNullOrEmpty()) {
                    llBizTitle.visibility = View.GONE
                } else {
                    llBizTitle.visibility = View.VISIBLE
                    tvBizTitle.visibility = View.VISIBLE
                    RichResUtils.setHtml(tvBizTitle, richMessage.bizTitle)
                    ivBizTitleIcon?.run {
                        RichResUtils.setCustomBackground(this, richMessage.bizTitleIcon, R.drawable.sdk_im_rich_share_biztitle_icon_default)
                    }
                    RichResUtils.setCustomBackground(
                        llBizTitle,
                        richMessage.bizTitleBg,
                        R.drawable.sdk_im_rich_share_biztitle_bg_default
                    )
                }
            } else {
                RichResUtils.setHtml(tvBizTitle, richMessage.bizTitle ?: "")
                val ninePatchDrawable =
                    LruCacheUtil.getInstance().getNinePatchDrawable(richMessage.bizTitleBg)
                if (ninePatchDrawable != null) {
                    tvBizTitle.background = ninePatchDrawable
                } else {
                    RichResUtils.setCustomBackground(
                        tvBizTitle,
                        richMessage.bizTitleBg,
                        R.mipmap.im_share_team_request_biztitle_default_bg
                    )
                }
            }
            RichResUtils.setHtml(tvTitle, richMessage.mainTitle ?: "")
            RichResUtils.setCustomBackground(
                clBody,
                richMessage.bodyBg,
                R.mipmap.im_share_team_request_default_bg
            )

            // The root and the button pass identical arguments to handleClick, so a tap on either
            // behaves the same.
            clRoot.setOnClickListener {
                handleClick(richMessage, shareParseContent, uiMessage.message)
            }
            RichResUtils.setHtml(btnCustom, richMessage.buttonText ?: "")
            btnCustom.setOnClickListener {
                handleClick(richMessage, shareParseContent, uiMessage.message)
            }
            // Sets the content width to 45% of the root's layout-parameter width, not its measured
            // width; for example, 600 px gives 270 px.
            tvContent.layoutParams.width = (clRoot.layoutParams.width * 0.45F).toInt()
            RichResUtils.setHtml(tvContent, richMessage.displayContent ?: "")
            setInvalidStatusUI(richMessage)
        } catch (e: Throwable) {
            e.printStackTrace()
            IMLogUtil.e(Log.getStackTraceString(e))
        }
    }
}
