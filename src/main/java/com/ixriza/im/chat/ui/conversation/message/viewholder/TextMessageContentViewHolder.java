/*
 * Displays a text message in a bubble whose background and colours come from the message's VIP
 * chat theme or from its direction, with emoji rendered through MoonUtils. For received messages
 * it also manages an on-demand translation area. Translation state lives in TranslationLruCache,
 * keyed by the UiMessage. onClickTran reads that cache or requests TranslatApi, stores the result,
 * and calls conversationViewModel.postMessageUpdate. The row then rebinds through onBind, setTrans
 * and updateTranslationUi, which show or hide the translation views from the cached state.
 * contextMenuItemFilter uses the same cache and the sender to decide which of copy, Translate,
 * hide translation and Report appear.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.lqr.emoji.MoonUtils;
import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.cache.LruCacheUtil;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.TranslatApi;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.chat.net.api.result.TranslationResult.TranslationContent;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.NetWorkUtil;
import com.ixriza.im.chat.ui.utils.ResourceManager;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.remote.ChatManager;

import java.util.ArrayList;
import java.util.List;

@EnableContextMenu
@MessageContentType({TextMessageContent.class})
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder {
  public TextView contentTextView;
  // Bubble container whose background setChat replaces on every bind, since recycled rows may
  // carry another message's theme.
  public RelativeLayout rv_item_text_backgroud;
  public boolean isLandscape;
  public int maxWidth;

  // Holds the translated text; v_line and v_line2 are divider lines shown and hidden together with
  // it.
  public TextView tv_translation;
  public View v_line;
  public View v_line2;

  // Recomputes the orientation values after super returns; the copies computed in findView are the
  // ones the width caps used.
  public TextMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View convertView) {
    super(fragment, adapter, convertView);
    this.isLandscape = ScreenUtil.isLandscape(fragment.getContext());
    this.maxWidth = ScreenUtil.getLandscapeConversationWidth(fragment.getContext());
  }

  @Override
  public void findView(View convertView) {
    super.findView(convertView);
    // the base constructor finds the views, before this constructor's fields are set
    isLandscape = ScreenUtil.isLandscape(context.getContext());
    maxWidth = ScreenUtil.getLandscapeConversationWidth(context.getContext());

    rv_item_text_backgroud = convertView.findViewById(R.id.rv_item_text_backgroud);
    contentTextView = convertView.findViewById(R.id.contentTextView);
    v_line = convertView.findViewById(R.id.v_line);
    // v_line2 is resolved by name in the activity's package at run time instead of through R.id.
    v_line2 = convertView.findViewById(context.getResources().getIdentifier("v_line2", "id", context.getActivity().getPackageName()));
    tv_translation = convertView.findViewById(R.id.tv_translation);
    // Only in landscape are both the original and the translated text capped at the conversation
    // column width.
    if (isLandscape) {
      contentTextView.setMaxWidth(maxWidth);
      tv_translation.setMaxWidth(maxWidth);
    }

    // iv_translation and tv_bg_translation are not declared here, so they and the context, message
    // and conversationViewModel fields come from the superclass.
    iv_translation_loading = convertView.findViewById(R.id.iv_translation_loading);

    contentTextView.setOnClickListener(v -> onClickTest(v));
    iv_translation.setOnClickListener(v -> onClickIvTranslation(v));
  }


  // A true result leaves the item out of the menu, as the Translate branch's comment shows. For a
  // received message, Translate and hide translation are complementary: with a cached translation
  // whose isNeedShow is true, Translate returns true and is hidden, and hide translation returns
  // false and is shown. Without one, the reverse holds. The current user's own sent messages hide
  // all three items. Other tags such as clip defer to the superclass.
  @Override
  public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
    Message msg = uiMessage.message;
    TranslationContent translationContent = TranslationLruCache.getInstance().getTranslationContent(uiMessage);//获取翻译内容
    if ("Translate".equals(tag)) {//自己发过的消息，就不在支持自己翻译
      if (msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId())) {
        return true;
      } else {
        if (translationContent != null && translationContent.isNeedShow) {//翻译消息后，就不再提示出‘翻译’给出的按钮
          return true;
        } else {
          return false;
        }
      }
    } else if ("hide translation".equals(tag)) {
      if (msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId())) {
        return true;
      } else {
        if (translationContent == null || !translationContent.isNeedShow) {
          return true;
        } else {
          return false;
        }
      }
    } else if ("Report".equals(tag)) {
      if (msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId())) {
        return true;
      } else {
        return false;
      }
    }
    return super.contextMenuItemFilter(uiMessage, tag);
  }

  // Titles come from string resources, so they follow the device locale.
  @Override
  public String contextMenuItemTitle(UiMessage uiMessage, String tag) {
    if ("clip".equals(tag)) {
      return UIUtils.getString(R.string.sdk_im_message_opeation_copy_linkbutton);
    } else if ("Translate".equals(tag)) {
      return UIUtils.getString(R.string.sdk_im_message_operation_translate_linkbutton);
    } else if ("hide translation".equals(tag)) {
      return UIUtils.getString(R.string.sdk_im_message_operation_hide_translate_linkbutton);
    } else if ("Report".equals(tag)) {
      return UIUtils.getString(R.string.sdk_im_message_opration_report_linkbutton);
    }
    return super.contextMenuItemTitle(uiMessage, tag);
  }

  @Override
  public String contextMenuItemConfirmTitle(UiMessage uiMessage, String tag) {
    if ("Report".equals(tag)) {
      return UIUtils.getString(R.string.sdk_im_message_opration_report_confirm_tooltip);
    }
    return super.contextMenuItemConfirmTitle(uiMessage, tag);
  }

  // setChat runs first so colours are set before text is rendered. Sent messages show sensContent
  // and skip the translation logic. Received ones go through setTrans, which also renders the
  // original text.
  @Override
  public void onBind(UiMessage message) {
    setChat(message);
    if (message.message.direction == MessageDirection.Send) {
      MoonUtils.identifyFaceExpression(context.getContext(), this.contentTextView, message.message.sensContent, 0);
    } else {
      setTrans(message);
    }
  }

  public ImageView iv_translation_loading;

  // The show status is set to true before anything else, so the rebind that follows a successful
  // request reveals the translation. With a cached result, auto-translation updates the views in
  // place; otherwise a message update triggers a rebind.
  private void onClickTran(View view, UiMessage message) {
    TranslationLruCache.getInstance().updateTranShowStatus(message, true);//设置为显示
    TranslationContent translationContent = TranslationLruCache.getInstance().getTranslationContent(message);

    if (translationContent != null && !TextUtils.isEmpty(translationContent.content)) {//已请求并获取到翻译结果
      if (UserSettingManager.getInstance().isAutoTranslation() ) {
        updateTranslationUi(translationContent.isNeedShow, translationContent.getContent());
      } else {
        conversationViewModel.postMessageUpdate(message);
      }
    } else {//还未请求翻译，也未获取翻译结果
      // Without a network connection it shows a toast and returns before any loading indicator
      // appears.
      if (!NetWorkUtil.isConnected(context.getContext())) {
        UIUtils.showCustomToast(UIUtils.getString(R.string.sdk_im_network_not_reachable_tooltip),0);
        return;
      }
      setIv_translation_loading();//发起请求时，展示加载loading
      // The UID is captured so the callback can check that the response belongs to this message;
      // the request carries exactly this one id.
      final long messageUid = message.message.messageUid;
      List<Long> ids = new ArrayList<>();
      ids.add(messageUid);
      String userid = ChatManager.Instance().getUserId();
      TranslatApi.transientd(context.getContext(), userid, message.message.conversation, ids, new Callback<TranslationResult>() {
        @Override
        public void onSuccess(TranslationResult translationResult) {
          // Only the first list entry is used, and only when its mid equals the requested UID and
          // its content is non-empty. That entry is cached with isNeedShow true. Every other
          // outcome still posts an update, and the rebind clears the spinner through setTrans.
          if (translationResult != null && translationResult.messageList != null && !translationResult.messageList.isEmpty()) {
            TranslationContent content = translationResult.messageList.get(0);
            if (translationResult.messageList.get(0).mid == messageUid && !TextUtils.isEmpty(content.content)) {//确认翻译的消息
              content.isNeedShow = true;
              TranslationLruCache.getInstance().addTranslationContent(message, content);//翻译消息加入到缓存中
              conversationViewModel.postMessageUpdate(message);
              return;
            }
          }
          conversationViewModel.postMessageUpdate(message);
        }

        @Override
        public void onFailure(String code, String errorMessage) {
          // On failure the show status is reset to false before the rebind, so the row goes back
          // to showing only the translate icon.
          TranslationLruCache.getInstance().updateTranShowStatus(message, false);//设置为不显示
          conversationViewModel.postMessageUpdate(message);
        }

        @Override
        public void onServerFailure(String code, String errorMessage) {
          TranslationLruCache.getInstance().updateTranShowStatus(message, false);//设置为不显示
          conversationViewModel.postMessageUpdate(message);
        }
      });
    }
  }

  // A null UiMessage, or one with a null inner message, hides the translate icon and falls through
  // to hide the translation views. For received messages the icon is shown and any loading
  // animation stopped. A cached non-empty translation then hands off to updateTranslationUi and
  // returns, skipping the hiding below. Without one, the original text is rendered and the
  // translation views are hidden.
  public void setTrans(@Nullable UiMessage message) {
    if (message == null || (message != null && message.message == null)) {
      iv_translation.setVisibility(View.GONE);
    } else {
      if (message.message.direction == MessageDirection.Receive) {//只有接受消息才显示
        iv_translation.setVisibility(View.VISIBLE);
        TranslationContent translationContent = TranslationLruCache.getInstance().getTranslationContent(message);
        stopIvTranslationLoadingImageView();
        if (translationContent != null && !TextUtils.isEmpty(translationContent.content)) {
          updateTranslationUi(translationContent.isNeedShow, translationContent.getContent());
          return;
        } else {
          MoonUtils.identifyFaceExpression(context.getContext(), this.contentTextView, ((TextMessageContent) message.message.content).getContent(), 0);
        }
      }
    }
    v_line.setVisibility(View.GONE);
    v_line2.setVisibility(View.GONE);
    tv_translation.setVisibility(View.GONE);
    tv_bg_translation.setVisibility(View.GONE);
  }

  // The original text is re-rendered from the inherited message field on each call. isShow true
  // selects and hides the icon and reveals the dividers and translation. False reverses every one
  // of these, so the icon reappears for a new request.
  private void updateTranslationUi(boolean isShow, String translation) {
    MoonUtils.identifyFaceExpression(context.getContext(), this.contentTextView, ((TextMessageContent) message.message.content).getContent(), 0);
    if (isShow) {
      iv_translation.setSelected(true);
      iv_translation.setVisibility(View.GONE);
      v_line.setVisibility(View.VISIBLE);
      v_line2.setVisibility(View.VISIBLE);
      tv_translation.setVisibility(View.VISIBLE);
      tv_bg_translation.setVisibility(View.VISIBLE);
      MoonUtils.identifyFaceExpression(context.getContext(), this.tv_translation, translation, 0);
    } else {
      iv_translation.setSelected(false);
      iv_translation.setVisibility(View.VISIBLE);
      v_line.setVisibility(View.GONE);
      v_line2.setVisibility(View.GONE);
      tv_translation.setVisibility(View.GONE);
      tv_bg_translation.setVisibility(View.GONE);
    }
  }

  // The VIP theme applies only when switchVipChatThemeId is 1 and chatThemeId is non-empty. A
  // nine-patch from LruCacheUtil is tried first, under the name ResourceManager.getChat returns.
  // Next comes a drawable id from getChatIdentifier when it is above 0, and last the default
  // bubble for the direction. For example, switchVipChatThemeId 1 with an empty chatThemeId ends
  // in the default bubble. The sent-message defaults set only the bubble and the body text colour,
  // leaving the translation views' colours unchanged.
  @SuppressLint("ResourceAsColor")
  private void setChat(UiMessage message) {
    Message messageInfo = message.message;
    if (messageInfo.messageExtra == null || messageInfo.messageExtra.switchVipChatThemeId != 1) {
      if (messageInfo.direction == MessageDirection.Receive) {
        rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
        contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
        tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
        v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
        v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
      } else {
        rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
        contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
      }
    } else {
      String chatThemeId = null;
      if (messageInfo.messageExtra != null && !TextUtils.isEmpty(messageInfo.messageExtra.chatThemeId)) {
        chatThemeId = messageInfo.messageExtra.chatThemeId;
        String chatName = ResourceManager.getChat(chatThemeId);
        NinePatchDrawable ninePatchDrawable = LruCacheUtil.getInstance().getNinePatchDrawable(chatName);
        if (ninePatchDrawable != null) {
          rv_item_text_backgroud.setBackground(ninePatchDrawable);
          contentTextView.setTextColor(this.context.getResources().getColor(R.color.content_text_vip));
          tv_translation.setTextColor(this.context.getResources().getColor(R.color.content_text_vip));
          v_line.setBackgroundColor(this.context.getResources().getColor(R.color.content_text_vip));
          v_line2.setBackgroundColor(this.context.getResources().getColor(R.color.content_text_vip));
        } else {
          int backgroundRes = ResourceManager.getChatIdentifier(chatThemeId);
          if (backgroundRes > 0) {
            rv_item_text_backgroud.setBackgroundResource(backgroundRes);
            contentTextView.setTextColor(this.context.getResources().getColor(R.color.content_text_vip));
            tv_translation.setTextColor(this.context.getResources().getColor(R.color.content_text_vip));
            v_line.setBackgroundColor(this.context.getResources().getColor(R.color.content_text_vip));
            v_line2.setBackgroundColor(this.context.getResources().getColor(R.color.content_text_vip));
          } else {
            if (messageInfo.direction == MessageDirection.Receive) {
              rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
              contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
              tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
              v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
              v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
            } else {
              rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
              contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
            }
          }
        }
      } else {
        if (messageInfo.direction == MessageDirection.Receive) {
          rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
          contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
          tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
          v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
          v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
        } else {
          rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
          contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
        }
      }
    }
  }

  public void setIv_translation_loading() {
    // Glide loads the ig_sending resource into the loading view, caching the decoded resource on
    // disk, and the first divider is shown with it.
    Glide.with(context).load(R.mipmap.ig_sending).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(iv_translation_loading);
    v_line.setVisibility(View.VISIBLE);
    iv_translation_loading.setVisibility(View.VISIBLE);
  }

  public void stopIvTranslationLoadingImageView() {
    try {
      // The cast sits inside the try because the view may hold a drawable that is not a
      // GifDrawable. Whatever happens there, the loading view is hidden afterwards.
      GifDrawable drawable = (GifDrawable) iv_translation_loading.getDrawable();
      if (drawable != null && drawable.isRunning()) {
        drawable.stop();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    iv_translation_loading.setVisibility(View.GONE);
  }

  // Both text views are scaled by the same factor, so the original and the translation keep their
  // size ratio.
  @Override
  public void updateTextSize(float addSize) {
    float contentTextViewSize = contentTextView.getTextSize();
    float tvTranslationSize = tv_translation.getTextSize();
    contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextViewSize * addSize);
    tv_translation.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTranslationSize * addSize);
  }

  @MessageContextMenuItem(tag = "clip",
      priority = 11,
      confirm = false,
      title = "复制")
  public void clip(View view, UiMessage message) {
    try {
      ClipboardManager clipboard = (ClipboardManager) context.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard == null) {
        return;
      }
      // Copies the original message text, not the translation, as plain text labelled
      // messageContent. A missing clipboard service simply returns.
      clipboard.setPrimaryClip(ClipData.newPlainText("messageContent", ((TextMessageContent) message.message.content).getContent()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void onClickTest(View view) {
    onClickMessage();
  }

  // The icon and the Translate menu item share onClickTran. They report 0 and 1 respectively to
  // DataReportUtil, and a reporting failure is caught so it cannot undo the translation request.
  public void onClickIvTranslation(View view) {
    onClickTran(itemView, message);
    try {
      DataReportUtil.reportTranslateclick(0, message.message.messageUid, ChatManager.Instance().getUserId());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @MessageContextMenuItem(tag = "Translate",
      priority = 13,
      confirm = false,
      title = "翻译")
  public void translation(View view, UiMessage message) {
    onClickTran(itemView, message);
    try {
      DataReportUtil.reportTranslateclick(1, message.message.messageUid, ChatManager.Instance().getUserId());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @MessageContextMenuItem(tag = "hide translation",
      priority = 13,
      confirm = false,
      title = "收起翻译")
  public void hideTranslation(View view, UiMessage message) {
    // Hides the translation in place without a rebind, and marks the cache so later binds keep it
    // hidden. The empty string is passed because the translation view is being hidden anyway.
    TranslationLruCache.getInstance().updateTranShowStatus(message, false);//设置为不显示
    updateTranslationUi(false, "");
  }

}
