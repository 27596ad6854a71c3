/*
 * Shows a small, untitled dialog with a single delete row. Tapping that row hands the dialog to
 * the DeleteCallback set through itemsCallback, which decides what to do and whether to dismiss
 * it, since the fragment never dismisses itself. The window is sized to the row's natural width on
 * resume and put into sticky immersive mode on start, so the system bars stay hidden while it is
 * open.
 */
package com.ixriza.im.chat.ui.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixriza.chat.R;

public class DeleteCovnversationDialogFragment extends DialogFragment {

    public LinearLayout l_delete;
    public DeleteCallback mDeleteCallback;

    /**
     * Returns this so the call can chain with build() and show(); without a callback, taps on the
     * row do nothing.
     */
    public DeleteCovnversationDialogFragment itemsCallback(DeleteCallback deleteCallback) {
        mDeleteCallback = deleteCallback;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.warnDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_conversation, container);
        l_delete = view.findViewById(R.id.ll_delete);
        l_delete.setOnClickListener(v -> {
            if (mDeleteCallback != null) {
                mDeleteCallback.onDelete(DeleteCovnversationDialogFragment.this);
            }
        });
        setCancelable(true);
        // A fully transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measuring with UNSPECIFIED specs gives the row's unconstrained width, and the window
        // takes exactly that width; onResume runs after onCreateView, so l_delete is set by then.
        l_delete.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = l_delete.getMeasuredWidth();
        getDialog().getWindow().setLayout(measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow();
        try {
            // The window is kept non-focusable while the immersive flags are applied to its decor
            // view, then made focusable again; any failure here is only printed.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            fullScreenImmersive(getDialog().getWindow().getDecorView());
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Hides the status and navigation bars in sticky immersive mode
    private void fullScreenImmersive(View view) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, so older devices keep their
        // default system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    public void show(Fragment fragment) {
        // Shows the dialog under the tag "dialog" in the given fragment's fragment manager.
        show(fragment.getFragmentManager(), "dialog");
    }

    public DeleteCovnversationDialogFragment build() {
        return this;
    }

    public interface DeleteCallback {
        void onDelete(DialogFragment dialog);
    }

}
