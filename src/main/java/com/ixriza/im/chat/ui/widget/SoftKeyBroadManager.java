/*
 * Detects the soft keyboard from global layout passes and moves content so it stays above it. The
 * constructor searches the view tree for the input panel, derives an open/closed threshold from
 * the screen's aspect ratio, and registers itself as a layout listener. On each pass,
 * onGlobalLayout compares the obscured height with that threshold. It then either raises the input
 * panel through its bottom margin or scrolls the root view, scrolls every attached view by the
 * same amount, and notifies listeners on open and close.
 */
package com.ixriza.im.chat.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.ui.conversation.ConversationInputPanel;
import com.ixriza.im.chat.ui.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {

        public void onSoftKeyboardOpened(int keyboardHeightInPx);

        public void onSoftKeyboardClosed(int keyboardHeightInPx);
    }

    /**
     * The view whose window frame is measured and which is scrolled when no RelativeLayout margin
     * is available.
     */
    public final View scrollView;

    /**
     * Non-null only when the input panel was found inside a RelativeLayout; its bottomMargin then
     * carries the panel's offset.
     */
    public RelativeLayout.LayoutParams layoutParams;

    public final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();

    public List<View> attachedViews = new ArrayList<View>();

    public int lastSoftKeyboardHeightInPx;

    /**
     * The offset applied on open and on later height changes, kept so that closing can undo
     * exactly that amount.
     */
    public int scrolledY;

    public boolean isSoftKeyboardOpened;

    /**
     * Smallest obscured height, in px, that counts as an open keyboard.
     */
    public int threshold;

    public ConversationInputPanel conversationInputPanel;

    public SoftKeyBroadManager(View scrollView) {
        this(scrollView, false);
    }

    public SoftKeyBroadManager(View scrollView, boolean isSoftKeyboardOpened) {
        this.scrollView = scrollView;
        if(scrollView instanceof ViewGroup){
            getConversationInput((ViewGroup)scrollView);
        }
        // Only RelativeLayout params are kept. Otherwise layoutParams stays null and
        // onGlobalLayout scrolls the root view instead.
        if (conversationInputPanel != null && conversationInputPanel.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            layoutParams = (RelativeLayout.LayoutParams) conversationInputPanel.getLayoutParams();
        }
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        int visibleHeight = ScreenUtil.getVisibleHeight();
        int visibleWidth = ScreenUtil.getVisibleWidth();
        float ratio;
        // The ratio is always short side over long side, so it does not depend on orientation.
        if (visibleHeight > visibleWidth) {
            ratio = visibleWidth * 1.0f / visibleHeight;
        } else {
            ratio = visibleHeight * 1.0f / visibleWidth;
        }
        // Screens narrower than 9:16 use a quarter of the visible height, others a third. For
        // example, a visible height of 2400 with ratio 0.45 and bottom height 0 gives a threshold
        // of 600.
        if (ratio < 0.5625f) {
            threshold = (int) (ScreenUtil.getVisibleHeight() / 4 - IMParameter.getInstance().getBottomHeight());
        } else {
            threshold = (int) (ScreenUtil.getVisibleHeight() / 3 - IMParameter.getInstance().getBottomHeight());
        }
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Searches depth-first for the child with id inputPanelFrameLayout. The return only leaves the
     * current level: after a recursive call, the parent keeps scanning its remaining children, so
     * a later match overwrites an earlier one.
     */
    private void getConversationInput(ViewGroup scrollView) {
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            if (scrollView.getChildAt(i).getId() == R.id.inputPanelFrameLayout) {
                conversationInputPanel = (ConversationInputPanel) scrollView.getChildAt(i);
                return;
            } else {
                if(scrollView.getChildAt(i) instanceof ViewGroup){
                    getConversationInput((ViewGroup)scrollView.getChildAt(i));
                }
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isSoftKeyboardOpened() {
        return isSoftKeyboardOpened;
    }

    public int getLastSoftKeyboardHeightInPx() {
        return lastSoftKeyboardHeightInPx;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        scrollView.getWindowVisibleDisplayFrame(rect);
        // Obscured height is the root height minus the visible frame height. For example, a root
        // of 2400 and a frame of 1500 give 900.
        int heightDiff = scrollView.getRootView().getHeight() - (rect.bottom - rect.top);
        // The bottom height is subtracted only when heightDiff exceeds it, so this step never
        // makes the value negative. For example, 900 with a bottom height of 120 gives 780.
        if(heightDiff > IMParameter.getInstance().getBottomHeight()){
            heightDiff = (int) (heightDiff - IMParameter.getInstance().getBottomHeight());
        }
        if (!isSoftKeyboardOpened) {
            if (heightDiff > threshold) {
                isSoftKeyboardOpened = true;
                this.scrolledY = heightDiff;
                if (layoutParams != null) {
                    layoutParams.bottomMargin = heightDiff;
                    // setBottom moves the panel at once, and setLayoutParams makes the new margin
                    // hold through the next layout.
                    int bottom = ScreenUtil.getVisibleHeight() - layoutParams.bottomMargin;
                    conversationInputPanel.setBottom(bottom);
                    conversationInputPanel.setLayoutParams(layoutParams);
                } else {
                    scrollView.scrollBy(0, heightDiff);
                }
                for (View view : attachedViews) {
                    view.scrollBy(0, heightDiff);
                }
                notifyOnSoftKeyboardOpened(heightDiff);
            }
        } else {
            if (heightDiff <= threshold) {
                isSoftKeyboardOpened = false;
                // When the margin is already 0, or there are no params, the root view is scrolled
                // back by scrolledY instead.
                if (layoutParams != null && layoutParams.bottomMargin > 0) {
                    layoutParams.bottomMargin = 0;
                    int bottom = ScreenUtil.getVisibleHeight() - layoutParams.bottomMargin;
                    conversationInputPanel.setBottom(bottom);
                    conversationInputPanel.setLayoutParams(layoutParams);
                } else {
                    scrollView.scrollBy(0, -scrolledY);
                }
                for (View view : attachedViews) {
                    view.scrollBy(0, -scrolledY);
                }
                // Reports the last applied offset, not the current heightDiff.
                notifyOnSoftKeyboardClosed(scrolledY);
            } else if (heightDiff != scrolledY) {
                int diff = heightDiff - scrolledY;
                if (layoutParams != null && layoutParams.bottomMargin > 0) {
                    layoutParams.bottomMargin = heightDiff;
                    int bottom = ScreenUtil.getVisibleHeight() - layoutParams.bottomMargin;
                    conversationInputPanel.setBottom(bottom);
                    conversationInputPanel.setLayoutParams(layoutParams);
                } else {
                    scrollView.scrollBy(0, diff);
                }
                for (View view : attachedViews) {
                    view.scrollBy(0, diff);
                }
                scrolledY = heightDiff;
            }
        }
    }

    private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        // Only openings update this value, so after a close it still holds the height from the
        // last opening.
        this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardOpened(keyboardHeightInPx);
            }
        }
    }

    private void notifyOnSoftKeyboardClosed(int keyboardHeightInPx) {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardClosed(keyboardHeightInPx);
            }
        }
    }

    public void attachView(View v) {
        if (v != null) {
            attachedViews.add(v);
        }
    }

    /**
     * Changes the state without moving anything; the next layout pass then compares heightDiff
     * with the threshold starting from this state.
     */
    public void setIsSoftKeyboardOpened(boolean isOpened){
        this.isSoftKeyboardOpened = isOpened;
    }
}
