/*
 * Binds a received or sent voice message row in the conversation list and starts playback on tap.
 * onBind first picks the bubble background through setChat. The themed-or-not result of setChat
 * then sets the duration text colour and the speaker icon choice in audioAnimation. onBind also
 * sizes the bubble from the clip length, shows the unplayed marker for received clips and swaps
 * the icons for a spinner while downloading. The bubble width uses a static max_width, which the
 * first holder that computes it caches for every later holder.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.cache.LruCacheUtil;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.ResourceManager;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.remote.ChatManager;

@EnableContextMenu
@MessageContentType(SoundMessageContent.class)
public class AudioMessageContentViewHolder extends MediaMessageContentViewHolder {

    public ImageView iv_audio;

    public RelativeLayout rv_item_text_backgroud;
    public TextView durationTextView;
    public ProgressBar progressDown;
    /**
     * 45dp converted to pixels once at class load; it is the minimum bubble width, which a
     * zero-second clip gets.
     */
    public static int dip = UIUtils.dip2Px(45);
    /**
     * Static cache of the extra width a 60-second clip adds on top of dip; 0 means it has not been
     * computed yet.
     */
    public static float max_width = 0.0F;
    public boolean isLandscape;
    public final int conversationWidth;
    public ImageView ivAudioAnimation;
    @Nullable
    public View playStatusIndicator;

    /**
     * Orientation and landscape width are read once here, and they only matter if this holder is
     * the one that first fills max_width.
     */
    public AudioMessageContentViewHolder(IMBaseFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        isLandscape = ScreenUtil.isLandscape(fragment.getContext());
        conversationWidth = ScreenUtil.getLandscapeConversationWidth(fragment.getContext());
    }

    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        // Only the Report item gets its own title here; every other tag falls back to the parent's
        // titles.
        if ("Report".equals(tag)) {
            return UIUtils.getString(R.string.sdk_im_message_opration_report_linkbutton);
        }
        return super.contextMenuItemTitle(message, tag);
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        Message message = uiMessage.message;
        if ("Report".equals(tag)) {
            // true hides the item: this user's own messages cannot be reported.
            return message.direction == MessageDirection.Send && TextUtils.equals(message.sender, ChatManager.Instance().getUserId());
        }
        return super.contextMenuItemFilter(uiMessage, tag);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        iv_audio = view.findViewById(R.id.iv_audio);
        ivAudioAnimation = view.findViewById(R.id.audioImageView);
        progressDown = view.findViewById(R.id.progressDown);
        durationTextView = view.findViewById(R.id.durationTextView);
        rv_item_text_backgroud = view.findViewById(R.id.rv_item_text_backgroud);
        // May be null when the layout has no such view, which is why onBind checks it before use.
        playStatusIndicator = view.findViewById(R.id.playStatusIndicator);

        // Only taps on the bubble, not on the whole row, reach onClick and start playback.
        rv_item_text_backgroud.setOnClickListener(this::onClick);
    }

    @Override
    public void onViewRecycled() {
    }

    /**
     * Width grows linearly with duration: dip plus max_width scaled by duration/60. With dip 135px
     * and max_width 400px, a 15s clip gives 135 + (int)(400 * 15 / 60) = 235px, and a 60s clip
     * gives 535px.
     */
    public int getAudioMaxWidth(int duration) {
        if (max_width == 0) {
            if (isLandscape) {
                max_width = (conversationWidth * 0.45f) - dip;
            } else {
                max_width = ResourceUtil.getDimen(R.dimen.message_text_max_width) - dip;
            }
        }
        return dip + (int) (max_width * duration / 60f);
    }

    @Override
    public void onBind(UiMessage message) {
        super.onBind(message);
        // Must run before the colour and icon steps, because its return value tells them whether a
        // themed bubble was applied.
        boolean hasSetChat = setChat(message);
        SoundMessageContent soundMessageContent = (SoundMessageContent) message.message.content;
        // The duration is shown with a two-apostrophe suffix, e.g. 12 becomes 12''.
        durationTextView.setText(soundMessageContent.getDuration() + "''");
        ViewGroup.LayoutParams layoutParams = rv_item_text_backgroud.getLayoutParams();
        layoutParams.width = getAudioMaxWidth(soundMessageContent.getDuration());
        rv_item_text_backgroud.setLayoutParams(layoutParams);
        if (hasSetChat) {
            durationTextView.setTextColor(context.getResources().getColor(R.color.content_text_vip));
        } else {
            //设置字体颜色，下同
            durationTextView.setTextColor(context.getResources().getColor(R.color.audio_play_time_text_color));
        }
        // The unplayed marker is only touched for received messages; any status other than
        // MessageStatus.Played shows it.
        if (message.message.direction == MessageDirection.Receive) {
            if (playStatusIndicator != null) {
                if (message.message.status != MessageStatus.Played) {
                    playStatusIndicator.setVisibility(View.VISIBLE);
                } else {
                    playStatusIndicator.setVisibility(View.GONE);
                }
            }
        }

        // While downloading, the spinner replaces both speaker views; otherwise only the spinner
        // is hidden, and audioAnimation decides which icon shows.
        if (message.isDownloading) {
            progressDown.setVisibility(View.VISIBLE);
            iv_audio.setVisibility(View.GONE);
            ivAudioAnimation.setVisibility(View.GONE);
        } else {
            progressDown.setVisibility(View.GONE);
        }

        // Runs after the download branch because it sets the icon visibilities again and keeps
        // them consistent with isDownloading.
        audioAnimation(hasSetChat);

        setTrans(message);
    }

    /**
     * 设置音频播放动画
     */
    private void audioAnimation(boolean isVip) {
        // Reads the holder's message field, not the onBind argument. While a clip is playing, the
        // static icon is hidden and the frame animation held as the background of ivAudioAnimation
        // is started.
        if (message.isPlaying) {
            iv_audio.setVisibility(View.GONE);
            ivAudioAnimation.setVisibility(View.VISIBLE);
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) ivAudioAnimation.getBackground();
            if (mAnimationDrawable != null) {
                mAnimationDrawable.start();
            }
            ivAudioAnimation.setVisibility(View.VISIBLE);
        } else {
            // The cast and stop sit in a try, so a background that is not an AnimationDrawable
            // only prints a stack trace. The animation is stopped only while its view is visible
            // and running.
            try {
                if (ivAudioAnimation.getVisibility() == View.VISIBLE) {
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) ivAudioAnimation.getBackground();
                    if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Four icons in all: direction picks left for received and right for sent, and the
            // theme flag from setChat picks the vip variant.
            if (message.message.direction == MessageDirection.Receive) {
                if (isVip) {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_left_vip);
                } else {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_left);
                }
            } else {
                if (isVip) {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_right_vip);
                } else {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_right);
                }
            }

            if (message.isDownloading) {
                ivAudioAnimation.setVisibility(View.GONE);
                iv_audio.setVisibility(View.GONE);
            } else {
                iv_audio.setVisibility(View.VISIBLE);
                ivAudioAnimation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onClickMessage runs before playback is requested, and the request passes the holder's
     * message field.
     */
    public void onClick(View v) {
        onClickMessage();
        conversationViewModel.clickPlayAudio(message);
    }

    /**
     * Returns true only when switchVipChatThemeId is 1, chatThemeId is non-empty and a background
     * is found. It looks first for a cached nine-patch at the theme path, then for a resource id
     * above 0. Every other case sets the default receive or send bubble and returns false.
     */
    @SuppressLint("ResourceAsColor")
    private boolean setChat(UiMessage itemEntity) {
        GameExtra gameExtra = itemEntity.message.messageExtra;
        if (gameExtra == null || gameExtra.switchVipChatThemeId != 1) {
            if (itemEntity.message.direction == MessageDirection.Receive) {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
            } else {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
            }
            return false;
        }
        boolean hasTheme = false;
        if (gameExtra != null && !TextUtils.isEmpty(gameExtra.chatThemeId)) {
            String chatThemeId = gameExtra.chatThemeId;
            String chatVipIconPath = ResourceManager.getChat(chatThemeId);
            NinePatchDrawable drawable = LruCacheUtil.getInstance().getNinePatchDrawable(chatVipIconPath);
            if (drawable != null) {
                rv_item_text_backgroud.setBackground(drawable);
            } else {
                int resourceId = ResourceManager.getChatIdentifier(chatThemeId);
                if (resourceId > 0) {
                    rv_item_text_backgroud.setBackgroundResource(resourceId);
                } else {
                    if (itemEntity.message.direction == MessageDirection.Receive) {
                        rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                    } else {
                        rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                    }
                    return false;
                }
            }
            hasTheme = true;
        } else {
            if (itemEntity.message.direction == MessageDirection.Receive) {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
            } else {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
            }
        }
        return hasTheme;
    }

    @Override
    public void updateTextSize(float scaledDensity) {
        // Scales the current pixel size, so repeated calls compound: 30px with factor 1.5 becomes
        // 45px, and a second call makes 67.5px.
        float textSize = durationTextView.getTextSize();
        durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scaledDensity);
    }

    public void setTrans(UiMessage itemEntity) {
        //语音不需要展示翻译内容
        iv_translation.setVisibility(View.GONE);
    }
}
