/*
 * Shows a non-cancelable dialog whose texts come from the DocUtil entry for resKey and whose
 * clicks go to a DialogHandler. onCreateDialog finds the views, wires both buttons to this
 * listener, applies the strings and then hides the negative button for RetryHandler. onClick
 * dismisses first and then forwards the click to the handler.
 */
package com.ixriza.sdk.component.updater.internal.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixriza.sdk.component.updater.R;
import com.ixriza.sdk.component.updater.internal.widget.callback.DialogHandler;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    public DialogHandler dialogClickListener;
    /**
     * Result code used as the DocUtil key; it is read only in onCreateDialog.
     */
    public int resKey;
    public Button btn_negative;
    public Button btn_positive;
    public TextView tv_content;

    public UpdateDialog(Activity activity, int resKey, DialogHandler dialogClickListener) {
        super(activity);
        this.resKey = resKey;
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.dialog_update;
    }

    @Override
    public void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The back key and outside touches cannot close the dialog, so the user has to choose a
        // button and the handler decides what happens next.
        setCancelable(false);
        btn_negative = findViewById(R.id.btn_negative);
        btn_positive = findViewById(R.id.btn_positive);
        tv_content = findViewById(R.id.tv_content);

        btn_negative.setOnClickListener(this);
        btn_positive.setOnClickListener(this);

        DocUtil.Resources strings = DocUtil.getStringRes(resKey);
        // With no entry for resKey, the content, the labels and the visibility all stay as the
        // layout defines them.
        if (strings != null) {
            setContent(strings);
            setPositiveButton(strings);
            setNegativeButton(strings);
        }

        // Runs after the strings are applied so that it overrides them. It also covers
        // showRetryDialog called with a prompt code whose entry has a negative ID.
        if (dialogClickListener != null && (dialogClickListener instanceof RetryHandler)) {
            btn_negative.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the handler runs, so it is gone even if the handler exits or
        // throws.
        dismiss();
        // Any view other than the negative button counts as positive; only the two buttons are
        // wired to this listener.
        if (v == btn_negative) {
            if (dialogClickListener != null) {
                dialogClickListener.onNegativeClicked();
            }
        } else {
            if (dialogClickListener != null) {
                dialogClickListener.onPositiveClicked();
            }
        }
    }

    private void setContent(DocUtil.Resources strings) {
        // Unlike onClick, this needs a non-null handler whenever resKey has an entry.
        String content = dialogClickListener.getContent(strings);
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        } else {
            // A null or empty result clears the view rather than keeping the layout's placeholder
            // text.
            tv_content.setText("");
        }
    }

    private void setPositiveButton(DocUtil.Resources strings) {
        // An ID of 0, as in every error entry, hides the button. A positive ID whose string is
        // empty keeps the layout's default label.
        if (strings.positiveId > 0) {
            String positive = activity.getString(strings.positiveId);
            if (!TextUtils.isEmpty(positive)) {
                btn_positive.setText(positive);
            }
        } else {
            btn_positive.setVisibility(View.GONE);
        }

    }

    private void setNegativeButton(DocUtil.Resources strings) {
        if (strings.negativeId > 0) {
            String negative = activity.getString(strings.negativeId);
            if (!TextUtils.isEmpty(negative)) {
                btn_negative.setText(negative);
            }
        } else {
            btn_negative.setVisibility(View.GONE);
        }
    }
}
