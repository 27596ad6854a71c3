/*
 * Shows a sticker message as an image sized from the sticker's own dimensions and offers a forward
 * entry in its context menu. onBind(uiMessage, position) first runs the parent binding and then
 * caps width and height at 75dp. It loads the image with Glide from the local file if there is
 * one, otherwise from the remote URL with a spinning placeholder. path remembers the last local
 * file loaded, so rebinding the same sticker skips the Glide call.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.StickerMessageContent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

// 给例子添加 forward, 为其他 NotificationMessage 不会有这些菜单选项。

/**
 * 此处只是说明如何定义不同消息的显示
 */
@EnableContextMenu
@MessageContentType(StickerMessageContent.class)
public class StickerMessageContentViewHolder extends NotificationMessageContentViewHolder {

    public ImageView imageView;
    /**
     * Last local file loaded into imageView; each bind compares against it to skip an identical
     * load.
     */
    public String path;

    public StickerMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        imageView = view.findViewById(R.id.imageView);
    }

    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        // Only the forward tag gets a title; any other tag gets an empty string.
        if ("forward".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_mesage_opeation_forward_linkbutton);
        }
        return "";
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        // 默认false,会显示该菜单。true则隐藏
        return false;
    }

    @Override
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        // 如果需要confirm弹窗展示
        return "";
    }

    @Override
    public void onBind(UiMessage uiMessage, int position) {
        super.onBind(uiMessage, position);
        StickerMessageContent stickerMessageContent = (StickerMessageContent) uiMessage.message.content;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Each side is capped at 75dp before conversion to pixels, e.g. a 120 x 60 sticker becomes
        // 75 x 60 dp; the params object is changed in place.
        layoutParams.width = UIUtils.dip2Px(stickerMessageContent.width > 75 ? 75 : stickerMessageContent.width);
        layoutParams.height = UIUtils.dip2Px(stickerMessageContent.height > 75 ? 75 : stickerMessageContent.height);

        if (!TextUtils.isEmpty(stickerMessageContent.localPath)) {
            // The same file as the last bind is already showing, so this returns before any new
            // Glide request; the size change above has already been applied by then.
            if (stickerMessageContent.localPath.equals(path)) {
                return;
            }
            Glide.with(context)
                .load(stickerMessageContent.localPath)
                .into(imageView);
            path = stickerMessageContent.localPath;
        } else {
            // With no local file, the remote URL is loaded with a started CircularProgressDrawable
            // in the request options. path is cleared here, so this load repeats on every
            // bind.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context.getContext());
            circularProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
            circularProgressDrawable.start();

            Glide.with(context)
                .load(stickerMessageContent.remoteUrl)
                .apply(new RequestOptions().placeholder(circularProgressDrawable))
                .into(imageView);
            path = null;
        }
    }

    /**
     * The annotation registers the forward entry with priority 11, using the same tag that
     * contextMenuItemTitle handles.
     */
    @MessageContextMenuItem(tag = "forward", title = "转发", priority = 11)
    public void forwardMessage(View itemView, UiMessage message) {
    }
}
