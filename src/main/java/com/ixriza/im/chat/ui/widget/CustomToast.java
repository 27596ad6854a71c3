/*
 * Builds a toast whose view is inflated from layout_custom_toast, with msg shown in its tv_content
 * text view for the given duration.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriza.chat.R;

public class CustomToast extends Toast {
    public CustomToast(Context context, String msg, int duration) {
        super(context);
        // inflate view
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(msg);
        setDuration(duration);
        setView(view);
        // Centered vertically and stretched across the full screen width, with no offset.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
    }
}
