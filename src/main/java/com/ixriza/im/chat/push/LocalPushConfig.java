/*
 * Process-wide holder for the local push rules: which conversation or business types may raise a
 * notification, which content types qualify, and which page a tap opens. The fields stay null or 0
 * until set, and LocalPushUtil sends nothing while either list is null.
 */
package com.ixriza.im.chat.push;

import java.util.List;

public class LocalPushConfig {

    public static LocalPushConfig instance;

    /**
     * Lazily creates the single instance under a class lock, with a second null check.
     */
    public static LocalPushConfig getInstance() {
        if (instance == null) {
            synchronized (LocalPushConfig.class) {
                if (instance == null) {
                    instance = new LocalPushConfig();
                }
            }
        }
        return instance;
    }

    public List<String> pushType;
    public List<Integer> pushContentType;
    public int pushPage;

    public List<Integer> getPushContentType() {
        return pushContentType;
    }

    public int getPushPage() {
        return pushPage;
    }

    public List<String> getPushType() {
        return pushType;
    }

    public void setPushContentType(List<Integer> pushContentType) {
        this.pushContentType = pushContentType;
    }

    public void setPushPage(int pushPage) {
        this.pushPage = pushPage;
    }

    public void setPushType(List<String> pushType) {
        this.pushType = pushType;
    }


}
