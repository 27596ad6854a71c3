/*
 * Turns an inline text field into a launcher for a separate input panel: the panel from
 * im_main_landscape_input is added over the host activity's content view, starts hidden, and opens
 * when this view is touched, if canSendListener allows it. Typed text lives in the panel's
 * edtInput; getText and addTextChangedListener are routed there, and a proxy copies each change
 * back into this view. Opening may first poll for the navigation bar height so the panel's width
 * leaves room for it, with notchSize as the fallback. Focus loss, a click on the panel's root view
 * or hide() close it, and detaching removes it.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ixriza.chat.R;
import com.ixriza.im.DebugUtil;
import com.ixriza.im.chat.ui.conversation.ConversationInputPanel;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.ServiceUtil;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

import androidx.appcompat.widget.AppCompatEditText;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class IMEditText extends AppCompatEditText {

    public View sendButton;
    public View mInputArea;

    public EditText edtInput;
    public SoftKeyBroadManager keyBroadManager;

    public ViewGroup contentView;
    public ConversationInputPanel.CanSendListener canSendListener;
    public SendListener sendListener;

    public int notchSize;

    public IMEditText(Context context) {
        this(context, null);
    }

    public IMEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, since it is cast at once; the constructor finds the content
     * view, inflates the panel and wires its listeners.
     */
    public IMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Activity activity = (Activity) context;
        contentView = activity.findViewById(android.R.id.content);
        activity.getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        IMLogUtil.xlogD("getActivity onSystemUiVisibilityChange:" + visibility);
                        IMLogUtil.xlogD("getActivity onSystemUiVisibilityChange:" + DebugUtil.INSTANCE.stackTrace(this, 10));
                    }
                });
        if (contentView != null) {
            LayoutInflater inflate =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflate != null) {
                mInputArea = inflate.inflate(R.layout.im_main_landscape_input, contentView, false);
                keyBroadManager = new SoftKeyBroadManager(mInputArea);
                // Fills the content view, anchored to the bottom.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.BOTTOM;

                try{
                    if (context instanceof  Activity){
                        InnerNotchProperty notchProperty = InnerNotchScreenUtil.getNotchProperty((Activity) context);
                        if (notchProperty != null && notchProperty.isNotchScreen()){
                            // The left safe inset of a notch is kept in notchSize; it later
                            // becomes the panel's left padding and the fallback navigation size.
                            notchSize = notchProperty.getSafeInsetRect().left;
                            layoutParams.width -= notchSize;
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                // The panel is added to the activity's content view, not to this view's parent,
                // which is why onDetachedFromWindow must remove it by hand.
                contentView.addView(mInputArea, layoutParams);
                edtInput = mInputArea.findViewById(R.id.edtInput);
                hideInputArea();
                edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus closes the panel and hides the navigation bar again;
                        // gaining focus brings the bar back while typing.
                        if (!hasFocus) {
                            hideInputArea();
                            ScreenUtil.hideNavigation((Activity) getContext());
                        } else {
                            ScreenUtil.showNavigation((Activity) getContext());
                        }
                    }
                });
                mInputArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideInputArea();
                    }
                });
                mInputArea.findViewById(R.id.btnSend).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sendListener != null) {
                            sendListener.onSend();
                        }
                    }
                });
            }
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A null canSendListener means opening is always allowed.
                    if(canSendListener == null || canSendListener.canSend()) {
                        showInputArea();
                    }
                }
                // Returning true consumes every touch, so this view itself takes no focus or input
                // from touches; typing happens in edtInput.
                return true;
            }
        });
    }

    @Override
    public void setTag(Object tag) {
        // A View tag is passed to keyBroadManager.attachView rather than stored; other tags are
        // ignored.
        if(tag instanceof View){
            if(keyBroadManager!=null){
                keyBroadManager.attachView((View)tag);
            }
        }
    }

    public void setCanSendListener(ConversationInputPanel.CanSendListener canSendListener) {
        this.canSendListener = canSendListener;
    }

    private void hideInputArea(){
        if (mInputArea != null) {
            mInputArea.setVisibility(View.GONE);
            ServiceUtil.getInputMethodManager(getContext())
                    .hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void hide(){
        hideInputArea();
    }

    private void showInputArea(){
        if (mInputArea != null) {
            ScreenUtil.showNavigation((Activity) getContext());
            navSize = ScreenUtil.getNavigationBarHeightIfRoom(getContext());
            // Only in landscape without gesture navigation, while the bar still reports no height,
            // is showing deferred to the polling task; otherwise the panel shows at once.
            if (ScreenUtil.isLandscape(getContext()) && !ScreenUtil.navigationGestureEnabled(getContext()) && navSize == 0){
                startGetNavSizeTask();
                return;
            }
            realShow();
        }
    }

    public int navSize = 0;

    public Disposable mDisposable;
    public static final long PERIOD = 100;
    public static final long MAX_TIME = 3;

    // Polls for the navigation bar height; falls back to the notch size after MAX_TIME ticks
    private void startGetNavSizeTask(){
        // Disposing any earlier subscription first keeps a single poller running.
        stopTask();
        mDisposable = Flowable.interval(0, PERIOD, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        navSize = ScreenUtil.getNavigationBarHeightIfRoom(getContext());
                        if (navSize != 0){
                            stopTask();
                            realShow();
                        }else if (aLong >= MAX_TIME){
                            stopTask();
                            navSize = notchSize;
                            realShow();
                        }
                    }
                });
    }

    private void realShow(){
        if (ScreenUtil.isLandscape(getContext())) {
            // In landscape the panel is narrowed by navSize; for example, a 2400 px wide content
            // view with a 120 px bar gives a 2280 px panel.
            mInputArea.getLayoutParams().width = contentView.getMeasuredWidth() - navSize;
        } else {
            mInputArea.getLayoutParams().width = contentView.getMeasuredWidth();
        }
        // The left padding is set to notchSize so content clears the notch, keeping the other
        // three paddings.
        mInputArea.setPadding(notchSize, mInputArea.getPaddingTop(), mInputArea.getPaddingRight(), mInputArea.getPaddingBottom());

        mInputArea.setVisibility(View.VISIBLE);
        // Focus is requested after a 100 ms delay, and edtInput's focus listener then restores the
        // navigation bar.
        mInputArea.postDelayed(new Runnable() {
            @Override
            public void run() {
                edtInput.requestFocus();
                ServiceUtil.getInputMethodManager(getContext()).showSoftInput(edtInput, 1);
            }
        }, 100);
    }


    private void stopTask(){
        if(mDisposable != null && !mDisposable.isDisposed()){
            mDisposable.dispose();
        }
    }

    @Nullable
    @Override
    public Editable getText() {
        // Before the panel exists, or when the content view was missing, the view's own text is
        // returned.
        if(edtInput != null){
            return edtInput.getText();
        }
        return super.getText();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Without a panel the watcher is not registered anywhere.
        if(edtInput != null){
            edtInput.addTextChangedListener(new TextChangeListenerProxy(watcher));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Failures, such as the panel no longer having a parent, are only printed.
            if (mInputArea != null) {
                ((ViewGroup) (mInputArea.getParent())).removeView(mInputArea);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards each callback to the wrapped watcher, and after each change also copies the panel's
     * text into this outer view with setText, so both hold the same content.
     */
    public class TextChangeListenerProxy implements TextWatcher{

        public TextWatcher originWatcher;

        public TextChangeListenerProxy(TextWatcher originWatcher) {
            this.originWatcher = originWatcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            originWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            originWatcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                originWatcher.afterTextChanged(s);
                // An exception from the wrapped watcher skips the copy and is only printed.
                setText(s);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Called when the panel's btnSend is clicked, if a listener is set.
     */
    public interface SendListener{
        void onSend();
    }
}
