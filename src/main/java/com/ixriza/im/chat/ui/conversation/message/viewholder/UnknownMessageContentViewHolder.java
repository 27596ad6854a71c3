/*
 * Placeholder row for message content types this client cannot display. It shows the content's
 * digest, or a formatted unknown-type string when producing the digest throws. Any tap on the row
 * only shows an upgrade toast.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.UnknownMessageContent;
import com.ixriza.sdk.component.util.StringUtil;

@EnableContextMenu
@MessageContentType(UnknownMessageContent.class)
public class UnknownMessageContentViewHolder extends MessageContentViewHolder {
  public TextView contentTextView;

  @Override
  public void findView(View itemView) {
    super.findView(itemView);
    contentTextView = itemView.findViewById(R.id.contentTextView);

    // The listener sits on the whole row, so any tap shows the upgrade toast instead of opening
    // the message.
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UIUtils.showCustomToast(ResourceUtil.getString(R.string.sdk_im_upgrade_tooltips),0);
      }
    });
  }

  public UnknownMessageContentViewHolder(IMBaseFragment fragment,
                                         RecyclerView.Adapter adapter,
                                         View itemView) {
    super(fragment, adapter, itemView);
  }


  @Override
  public String contextMenuItemTitle(UiMessage uiMessage, String tag) {
    if ("Report".equals(tag)) {
      return UIUtils.getString(R.string.sdk_im_message_opration_report_linkbutton);
    }
    return "";
  }

  /**
   * Returns true for every tag, whatever the message or its direction.
   */
  @Override
  public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
    return true;
  }

  @Override
  public String contextMenuItemConfirmTitle(UiMessage uiMessage, String tag) {
    return "";
  }

  @Override
  public void onBind(UiMessage message, int position) {
    super.onBind(message, position);
    // The top margin is changed only when the row's layout params support margins; UIUtils.dip2Px
    // converts 15 from dp to pixels.
    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = UIUtils.dip2Px(15);
    }
    try {
      // digest may throw for content this client cannot decode. The catch then shows the generic
      // unknown-type string, with "-1" filled in through StringUtil.documentReplace.
      contentTextView.setText(message.message.content.digest(message.message));
    } catch (Exception e) {
      contentTextView.setText(StringUtil.documentReplace(UIUtils.getString(R.string.sdk_im_message_type_unknow_info), "-1"));
    }
  }
}
