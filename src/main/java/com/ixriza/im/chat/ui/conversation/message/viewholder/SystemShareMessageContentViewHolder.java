/*
 * Renders a system share message as one clickable line of HTML text. It first uses parsed text
 * already stored on the message, then a process-wide cache keyed by conversation target and
 * message UID. When neither has text, it hands the raw content to CallGameProxy for parsing and
 * leaves the line blank. A later bind that finds text in the cache stores it on the message, so
 * further binds take the direct path. Clicks on the line go to onClickMessage, and
 * contextMenuItemFilter returns true for every tag.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.cache.ShareParseLruCache;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.game.CallGameProxy;

@MessageContentType(value = {SystemShareMessageContent.class})
public class SystemShareMessageContentViewHolder extends MessageContentViewHolder {
  public TextView notificationTextView;

  public SystemShareMessageContentViewHolder(IMBaseFragment fragment,
                                             RecyclerView.Adapter adapter,
                                             View itemView) {
    super(fragment, adapter, itemView);
  }

  @Override
  public void findView(View convertView) {
    super.findView(convertView);
    notificationTextView = convertView.findViewById(R.id.notificationTextView);
    notificationTextView.setOnClickListener(v -> onClickMessage());
  }

  @Override
  public void onBind(UiMessage message, int position) {
    super.onBind(message, position);
    onBind(message);
  }

  @Override
  public void updateTextSize(float addSize) {
    // addSize is a multiplier on the current pixel size, not an increment: 40px with addSize 1.1
    // becomes 44px, and repeated calls compound.
    float notificationTextViewSize = notificationTextView.getTextSize();
    notificationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, notificationTextViewSize * addSize);
  }

  public void onBind(UiMessage message) {
    Message targetMsg = message.message;

    // The direct path needs both a non-null messageExtra and non-empty stored parsed text;
    // Html.fromHtml turns its markup into styled text.
    if (targetMsg.messageExtra != null && !TextUtils.isEmpty(targetMsg.parseShowContent)) {
      String parseShowContent = message.message.parseShowContent;
      // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N); older
      // devices fall back to the one-argument form.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        notificationTextView.setText(Html.fromHtml(parseShowContent, Html.FROM_HTML_MODE_COMPACT));
      } else {
        notificationTextView.setText(Html.fromHtml(parseShowContent));
      }
      return;
    }

    ShareParseLruCache shareParseLruCache = ShareParseLruCache.getInstance();
    String shareParseContent = shareParseLruCache.getShareParseContent(message.message.conversation.target, message.message.messageUid);

    if (TextUtils.isEmpty(shareParseContent)) {
      String content = ((SystemShareMessageContent) message.message.content).getContent();
      CallGameProxy.getInstance().parseMsgContent(message.message, content);
      // Clearing the text keeps a recycled row from showing the previous message's notification
      // while parsing is pending.
      notificationTextView.setText("");
    } else {
      // Storing the cached text on the message lets the next bind skip the cache lookup, but only
      // when messageExtra is non-null.
      message.message.parseShowContent = shareParseContent;
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        notificationTextView.setText(Html.fromHtml(shareParseContent, Html.FROM_HTML_MODE_COMPACT));
      } else {
        notificationTextView.setText(Html.fromHtml(shareParseContent));
      }
    }
  }

  @Override
  public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
    return true;
  }

  @Override
  public String contextMenuItemTitle(UiMessage uiMessage, String tag) {
    return "";
  }

  @Override
  public String contextMenuItemConfirmTitle(UiMessage uiMessage, String tag) {
    return "";
  }
}
