/*
 * Shows a hint dialog with an optional title, a content text and a confirm button, and closes it
 * either when the button is tapped or, in auto mode, when a five-second countdown ends. Callers go
 * through the static methods or Launcher, which creates an instance, sets its fields and shows it
 * through the activity's support fragment manager. The timer is built in onViewCreated, started in
 * onStart, and cancelled in onDetach or on close. Every close path runs through closeDialog, whose
 * atomic flag lets dismissal and the callback happen at most once per instance.
 */
package account.settings.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.StringFog;
import com.ixriza.sdk.user.ui.BaseDialogFragment;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 通用提示弹窗
 *
 */
public final class CommonHintDialog extends BaseDialogFragment {
    /**
     * Null when auto close is off, and again after closeDialog or onDetach, which is how onStart
     * knows not to restart it.
     */
    public CountDownTimer countDownTimer;

    public String dialogTitle;
    public String content;

    /**
     * Countdown length in seconds; onViewCreated multiplies it by 1000, so 5 gives a 5000 ms timer
     * that ticks every 1000 ms.
     */
    public final long countdownSeconds = 5L;
    /**
     * Flipped to true by the first closeDialog call, so a button tap racing the timer's onFinish
     * cannot dismiss twice or fire the callback twice.
     */
    public final AtomicBoolean dismissed = new AtomicBoolean(false);
    @Nullable
    public Function0<Unit> dismissCallback;
    /**
     * Launcher.showWithoutAutoClose sets this to false before show, so it must be set before the
     * view is created to take effect.
     */
    public boolean autoCountdown = true;

    /**
     * Maps view ids to views found under getView(); cleared in onDestroyView.
     */
    public HashMap _$_findViewCache;

    public static final Launcher launcher = new Launcher((DefaultConstructorMarker) null);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, so the window draws no title bar of its own
        // and the layout's tvTitle is the only title.
        this.setStyle(1, R.style.uc_dialogFragment_theme);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.uc_common_hint_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null or empty title hides tvTitle (GONE, so it takes no space); any other value makes
        // it visible and sets its text.
        if (this.dialogTitle != null && this.dialogTitle.length() != 0) {

            TextView dialogTitleTV = (TextView) this._$_findCachedViewById(R.id.tvTitle);
            if (dialogTitleTV != null) {
                dialogTitleTV.setVisibility(View.VISIBLE);
            }

            dialogTitleTV = (TextView) this._$_findCachedViewById(R.id.tvTitle);
            if (dialogTitleTV != null) {
                dialogTitleTV.setText(this.dialogTitle);
            }
        } else {

            TextView dialogTitleTV = (TextView) this._$_findCachedViewById(R.id.tvTitle);
            if (dialogTitleTV != null) {
                dialogTitleTV.setVisibility(View.GONE);
            }
        }

        // A null content leaves tvContent with whatever text the layout gives it.
        String contentText = this.content;
        if (contentText != null) {
            TextView tvContentView = (TextView) this._$_findCachedViewById(R.id.tvContent);
            tvContentView.setText(contentText);
        }

        Button btnConfirmButton = (Button) this._$_findCachedViewById(R.id.btnConfirm);
        if (btnConfirmButton != null) {
            btnConfirmButton.setOnClickListener((v) -> {
                closeDialog();
            });
        }

        // The timer is only created here; onStart starts it. For countdownSeconds = 5 onFinish
        // runs about 5000 ms after start, and the empty onTick shows no remaining time.
        if (this.autoCountdown) {
            // Closes the dialog automatically once the countdown runs out.
            this.countDownTimer = new CountDownTimer(1000L * this.countdownSeconds, 1000L) {
                @Override
                public void onFinish() {
                    closeDialog();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
        }
    }

    /**
     * getAndSet returns the old value, so only the first caller gets past the check. The timer is
     * cancelled before dismissing so a pending onFinish cannot call back in, and the callback runs
     * only after dismissAllowingStateLoss, which does not throw if state was already saved.
     */
    private final void closeDialog() {
        if (!this.dismissed.getAndSet(true)) {
            CountDownTimer timer = this.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }

            this.countDownTimer = null;
            this.dismissAllowingStateLoss();
            Function0<Unit> callback = this.dismissCallback;
            if (callback != null) {
                callback.invoke();
            }

        }
    }

    @Override
    public void onDetach() {
        // Cancelling and nulling here stops onFinish from calling closeDialog on a detached
        // fragment and keeps onStart from starting the timer again.
        super.onDetach();
        if (this.countDownTimer != null) {
            CountDownTimer timer = this.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }

            this.countDownTimer = null;
        }

    }

    @Override
    public void onStart() {
        // CountDownTimer.start counts from the moment it is called, so if the dialog stops and
        // starts again the full five seconds begin anew.
        super.onStart();
        if (this.countDownTimer != null) {
            CountDownTimer timer = this.countDownTimer;
            if (timer != null) {
                timer.start();
            }
        }

    }

    @JvmStatic
    public static final void showAutoClose(@NotNull String content, boolean cancelable, @NotNull FragmentActivity activity, @Nullable String title, @Nullable Function0<Unit> dismissCallback) {
        launcher.show(content, cancelable, activity, title, dismissCallback);
    }

    @JvmStatic
    public static final void showManual(@NotNull String content, boolean cancelable, @NotNull FragmentActivity activity, @Nullable String title, @Nullable Function0<Unit> dismissCallback) {
        launcher.showWithoutAutoClose(content, cancelable, activity, title, dismissCallback);
    }

    /**
     * On a miss it searches the root view and stores the result. A null root returns null without
     * caching, and an id that is not found stores null, so the next call searches again.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps a recreated view from getting views of the destroyed hierarchy.
        this._$_clearFindViewByIdCache();
    }

    public static final class Launcher {
        /**
         * Leaves autoCountdown at its default true, so this dialog closes itself after the
         * countdown.
         */
        @JvmStatic
        public final void show(@NotNull String content, boolean cancelable, @NotNull FragmentActivity activity, @Nullable String title, @Nullable Function0<Unit> dismissCallback) {
            CommonHintDialog dialog = new CommonHintDialog();
            dialog.setCancelable(cancelable);
            dialog.content = content;
            dialog.dialogTitle = title;
            dialog.dismissCallback = dismissCallback;
            dialog.show(activity.getSupportFragmentManager(), StringFog.decrypt(""));
        }

        @JvmStatic
        public final void showWithoutAutoClose(@NotNull String content, boolean cancelable, @NotNull FragmentActivity activity, @Nullable String title, @Nullable Function0<Unit> dismissCallback) {
            CommonHintDialog dialog = new CommonHintDialog();
            dialog.setCancelable(cancelable);
            dialog.content = content;
            dialog.dialogTitle = title;
            dialog.autoCountdown = false;
            dialog.dismissCallback = dismissCallback;
            dialog.show(activity.getSupportFragmentManager(), StringFog.decrypt(""));
        }

        // Bit 8 of the mask defaults the title to null, bit 16 the callback.
        public static void show$default(Launcher launcher, String content, boolean cancelable, FragmentActivity activity, String title, Function0 dismissCallback, int mask, Object marker) {
            if ((mask & 8) != 0) {
                title = null;
            }

            if ((mask & 16) != 0) {
                dismissCallback = null;
            }

            launcher.show(content, cancelable, activity, title, dismissCallback);
        }

        // Bit 8 of the mask defaults the title to null, bit 16 the callback.
        public static void showWithoutAutoClose$default(Launcher launcher, String content, boolean cancelable, FragmentActivity activity, String title, Function0 dismissCallback, int mask, Object marker) {
            if ((mask & 8) != 0) {
                title = null;
            }

            if ((mask & 16) != 0) {
                dismissCallback = null;
            }

            launcher.showWithoutAutoClose(content, cancelable, activity, title, dismissCallback);
        }

        public Launcher() {
        }

        /**
         * Overload that only delegates to the no-argument constructor; the marker argument is
         * ignored.
         */
        public Launcher(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
