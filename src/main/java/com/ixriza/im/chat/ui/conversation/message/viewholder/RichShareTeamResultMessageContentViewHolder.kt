/*
 * Binds a shared team-result bubble through the base class's parseContent, handleClick and
 * setInvalidStatusUI, in the same order as the team-request holder. When llBizTitle is present,
 * the title row shows its icon and background only for a non-empty bizTitle. Without that row,
 * only the title text is set. Taps on the root and the button both reach handleClick, and any
 * error while filling views is printed and logged.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.annotation.EnableContextMenu
import com.ixriza.im.chat.annotation.MessageContentType
import com.ixriza.im.chat.ui.IMBaseFragment
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage
import com.ixriza.im.chat.ui.utils.RichResUtils
import com.ixriza.im.client.message.RichShareTeamResultMessageContent
import com.ixriza.im.entry.IMLogUtil

@EnableContextMenu
@MessageContentType(RichShareTeamResultMessageContent::class)
class RichShareTeamResultMessageContentViewHolder(
    activity: IMBaseFragment,
    adapter: RecyclerView.Adapter<*>, itemView: View
) : RichShareMessageContentViewHolder(activity, adapter, itemView) {

    override fun onBind(uiMessage: UiMessage) {
        // This call sits before the try, so errors raised by parseContent itself are not caught
        // here.
        val (shareParseContent, richMessage) = parseContent(uiMessage)
        try {
            // Copied to a local so the null check below can smart-cast it.
            val llBizTitle = llBizTitle
            if (llBizTitle != null) {
                if (richMessage.bizTitle.isNullOrEmpty()) {
                    llBizTitle.visibility = View.GONE
                } else {
                    llBizTitle.visibility = View.VISIBLE
                    tvBizTitle.visibility = View.VISIBLE
                    RichResUtils.setHtml(tvBizTitle, richMessage.bizTitle)
                    ivBizTitleIcon?.run {
                        RichResUtils.setCustomBackground( this,  richMessage.bizTitleIcon, R.drawable.sdk_im_rich_share_biztitle_icon_default)
                    }
                    RichResUtils.setCustomBackground(
                        llBizTitle,
                        richMessage.bizTitleBg,
                        R.drawable.sdk_im_rich_share_biztitle_bg_default
                    )
                }
            } else {
                // No background is set on tvBizTitle in this branch, and there is no nine-patch
                // lookup as in the team-request holder.
                RichResUtils.setHtml(tvBizTitle, richMessage.bizTitle ?: "")
            }
            RichResUtils.setHtml(tvTitle, richMessage.mainTitle ?: "")
            RichResUtils.setCustomBackground(
                clBody,
                richMessage.bodyBg,
                R.mipmap.im_share_team_result_default_bg
            )

            clRoot.setOnClickListener {
                handleClick(richMessage, shareParseContent, uiMessage.message)
            }
            RichResUtils.setHtml(btnCustom, richMessage.buttonText ?: "")
            btnCustom.setOnClickListener {
                handleClick(richMessage, shareParseContent, uiMessage.message)
            }

            // tvContent keeps its layout width here; only the request holder resizes it from the
            // root width.
            RichResUtils.setHtml(tvContent, richMessage.displayContent ?: "")
            setInvalidStatusUI(richMessage)
        } catch (e: Throwable) {
            e.printStackTrace()
            IMLogUtil.e(Log.getStackTraceString(e))
        }
    }
}
