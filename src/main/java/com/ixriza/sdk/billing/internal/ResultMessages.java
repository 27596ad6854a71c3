/*
 * Turns payment result codes into localized text. attach keeps the Activity through a weak
 * reference and its Application through a strong one. getMessage reads strings from the Activity
 * while it is still reachable, otherwise from the Application.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.ixriza.sdk.billing.R;
import com.ixriza.sdk.billing.BillingStringFog;

import java.lang.ref.WeakReference;

public class ResultMessages {
    public static void attach(Activity activity) {
        application = activity.getApplication();
        activityRef = new WeakReference<>(activity);
    }

    public static WeakReference<Activity> activityRef;

    public static Application application;

    /**
     * Codes 3, 4, 5, 7, 10 and 100 all share sdk_pay_fail.
     */
    public static SparseIntArray messageIds = new SparseIntArray();

    static {
        messageIds.put(0, R.string.sdk_pay_success);
        messageIds.put(1, R.string.sdk_pay_no_find_product);
        messageIds.put(2, R.string.sdk_pay_user_cancel);
        messageIds.put(3, R.string.sdk_pay_fail);
        messageIds.put(4, R.string.sdk_pay_fail);
        messageIds.put(5, R.string.sdk_pay_fail);
        messageIds.put(6, R.string.sdk_pay_server_error);
        messageIds.put(7, R.string.sdk_pay_fail);
        messageIds.put(100, R.string.sdk_pay_fail);
        messageIds.put(8, R.string.sdk_pay_subs_already_owned);
        messageIds.put(10, R.string.sdk_pay_fail);
    }

    /**
     * 通过支付回调Code获取本地化后的错误Message
     * @param code 支付回调码
     * @return 本地化后的Message
     */
    public static String getMessage(int code) {
        // For a code not in the map, the SparseIntArray returns 0, getString(0) throws, and the
        // catch leads to "". A call before attach also ends in the catch, because activityRef is
        // still null.
        int resId = messageIds.get(code);
        String msg = "";
        try {
            Resources resources;
            if (activityRef.get() != null) {
                resources = activityRef.get().getResources();
            } else {
                resources = application.getResources();
            }
            msg = resources.getString(resId);
            // Only the shared failure text gets the code substituted, so code 4 shows "4" and
            // codes that share this text stay distinguishable.
            if (resId == R.string.sdk_pay_fail) {
                msg = msg.replace(BillingStringFog.decrypt(""), "" + code);
            }
        } catch (Exception e) {
        }
        return (TextUtils.isEmpty(msg)) ? "" : msg;
    }
}
