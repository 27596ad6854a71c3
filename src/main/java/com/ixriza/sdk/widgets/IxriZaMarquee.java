/*
 * Passes each static call unchanged to the one instance returned by MarqueeManager's companion
 * getInstance, giving Java callers a plain static entry point.
 */
package com.ixriza.sdk.widgets;

import android.app.Activity;

import java.util.List;

public class IxriZaMarquee {
    /**
     * 设置跑马灯:滚动速率,重复次数,y坐标,显示间隔和消失间隔(秒)
     */
    public static void setMarqueeConfig(Activity activity, float speed, int repeatCount, float y, float displayInterval, float dismissInterval) {
        MarqueeManager.Companion.getInstance().setMarqueeConfig(activity, speed, repeatCount, y, displayInterval, dismissInterval);
    }

    public static void addMarqueeMessages(List<String> messages) {
        MarqueeManager.Companion.getInstance().addMarqueeMessages(messages);
    }

    public static void showMarquee() {
        MarqueeManager.Companion.getInstance().showMarquee();
    }

    public static void hideMarquee() {
        MarqueeManager.Companion.getInstance().hideMarquee();
    }

    /**
     * This maps to the manager's clearMarquee.
     */
    public static void clearMarqueeMessages() {
        MarqueeManager.Companion.getInstance().clearMarquee();
    }
}
