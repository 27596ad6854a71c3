/*
 * Builds an AlertDialog through a Builder that holds the dialog from the start. Each setter
 * changes that dialog at once and returns the Builder for chaining. build hands back the same
 * instance, so calling it twice yields one dialog.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** the IM's notice: a message with a confirm button (and a cancel button when given) */
public class WarnTipDialog extends AlertDialog {
    protected WarnTipDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final WarnTipDialog dialog;

        public Builder(Activity activity) {
            dialog = new WarnTipDialog(activity);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        /**
         * Adapts a View.OnClickListener to the dialog's button callback and passes it the clicked
         * Button. A null listener still adds the button; clicking it then only closes the dialog,
         * as AlertDialog buttons do.
         */
        private Builder setButton(int which, String text, View.OnClickListener listener) {
            dialog.setButton(which, text, (DialogInterface d, int button) -> {
                if (listener != null) {
                    listener.onClick(dialog.getButton(button));
                }
            });
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, text, listener);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * Does not show the dialog; the caller has to call show.
         */
        public WarnTipDialog build() {
            return dialog;
        }
    }
}
