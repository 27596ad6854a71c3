/*
 * Wires the input row after inflation and turns taps into calls on OnSendListener, each gated by
 * canSend. The voice button's selected state doubles as the recording flag: the first tap starts a
 * capture and notes the start time, and the second tap stops it and sends. The capture library can
 * also end a recording through onCaptureAutoStop or onFailed, and both clear the flag. The sticker
 * grid's adapter is rebuilt from StickerManager each time the grid opens. The listeners are public
 * fields set by the host: a null onSendListener means nothing is sent, and a null canSendListener
 * allows sending.
 */
package com.ixriza.im.chat.ui.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.emoji.StickerManager;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.StickerPreviewWindow;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.lqr.emoji.EmojiGridView;

import java.io.File;

/**
 * The input under the messages: the text, the send button and the sticker button that shows the
 * grid of the downloaded stickers below them (a long press previews one); the voice button
 * records until it is tapped again, then sends the recording. Sending asks the CanSendListener first.
 */
public class ConversationInputPanel extends LinearLayout implements MsgVoiceCallback.OnCaptureListener {
    public interface CanSendListener {
        boolean canSend();
    }

    public interface OnSendListener {
        void onSendText(String text);

        void onSendSticker(File sticker);

        void onSendVoice(String localPath, int seconds);
    }

    public EditText editText;
    public View sendButton;
    public View stickerButton;
    public View voiceButton;
    public EmojiGridView stickerGridView;
    /**
     * When null, every send is allowed (see canSend).
     */
    public CanSendListener canSendListener;
    /**
     * Wall-clock milliseconds at which the current manual recording started; only the second tap
     * of the voice button reads it, to compute seconds.
     */
    private long recordingStart;
    public OnSendListener onSendListener;

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up here rather than in the constructor because the children exist only
        // once inflation has finished; the listeners below dereference them, so every id must be
        // in the layout.
        editText = findViewById(R.id.edtInput);
        sendButton = findViewById(R.id.btnSend);
        stickerButton = findViewById(R.id.btnSticker);
        stickerGridView = findViewById(R.id.stickerGridView);
        voiceButton = findViewById(R.id.btnVoice);
        voiceButton.setOnClickListener(v -> {
            // Unselected means no recording is running; one starts only if sending is allowed, so
            // a refused tap leaves the button unselected.
            if (!voiceButton.isSelected()) {
                if (canSend()) {
                    voiceButton.setSelected(true);
                    recordingStart = System.currentTimeMillis();
                    // The panel itself receives the capture callbacks for auto stop, failure and
                    // progress.
                    IxriZaMsgVoice.capture(this);
                }
                return;
            }
            // The flag is cleared before stopping, so the button resets even when stopCapture
            // yields null and nothing is sent.
            voiceButton.setSelected(false);
            String recording = IxriZaMsgVoice.stopCapture();
            if (recording != null && onSendListener != null) {
                // Length in whole seconds, rounded down but at least 1: a 2,700 ms recording sends
                // 2 and a 400 ms one sends 1.
                onSendListener.onSendVoice(recording, (int) Math.max(1, (System.currentTimeMillis() - recordingStart) / 1000));
            }
        });
        stickerButton.setOnClickListener(v -> {
            // Acts as a toggle: a visible grid is only hidden and keeps its adapter.
            if (stickerGridView.getVisibility() == VISIBLE) {
                stickerGridView.setVisibility(GONE);
                return;
            }
            // Resource id 0 is never inflated because getView is overridden to build plain
            // ImageViews; the sticker list is fetched anew each time the grid opens.
            stickerGridView.setAdapter(new ArrayAdapter<File>(getContext(), 0, StickerManager.getInstance().getStickers()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses a recycled cell when one is given, and sizes each cell to 48 dp
                    // square.
                    ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(UIUtils.dip2Px(48), UIUtils.dip2Px(48)));
                    Glide.with(imageView).load(getItem(position)).into(imageView);
                    return imageView;
                }
            });
            stickerGridView.setVisibility(VISIBLE);
        });
        // A long press shows a preview of the sticker file, and releasing it hides the preview.
        stickerGridView.setOnItemLongClickUpListener(StickerPreviewWindow::hide);
        stickerGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            StickerPreviewWindow.show(view, ((File) parent.getItemAtPosition(position)).getPath());
            // Returning true consumes the long press, so the item click that sends the sticker
            // does not also fire.
            return true;
        });
        stickerGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (onSendListener != null && canSend()) {
                onSendListener.onSendSticker((File) parent.getItemAtPosition(position));
            }
        });
        sendButton.setOnClickListener(v -> {
            String text = editText.getText().toString().trim();
            // Whitespace-only text counts as empty, and the field keeps its text when sending is
            // refused.
            if (text.isEmpty() || onSendListener == null || !canSend()) {
                return;
            }
            // The field is cleared before the callback, so a listener that reads editText finds it
            // empty.
            editText.setText("");
            onSendListener.onSendText(text);
        });
    }

    private boolean canSend() {
        return canSendListener == null || canSendListener.canSend();
    }

    @Override
    public void onCaptureAutoStop(String localIdentifier, int timeLen) {
        voiceButton.setSelected(false);
        if (onSendListener != null) {
            onSendListener.onSendVoice(localIdentifier, timeLen);
        }
    }

    @Override
    public void onFailed(int failCode) {
        voiceButton.setSelected(false);
    }

    @Override
    public void onProgress(float avgMinDB, int timeLen) {
    }
}
