package com.ixriza.im.chat.user;

import com.ixriza.im.chat.repository.DefaultConversationListRepository;

/** an account switch under way: the old user's list goes before, the new user's comes once connected */
public class SwitchAccountInstance {
    private static final SwitchAccountInstance INSTANCE = new SwitchAccountInstance();
    private volatile boolean switching;

    public static SwitchAccountInstance getInstance() {
        return INSTANCE;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void setSwitchAccount(boolean switching) {
        this.switching = switching;
    }

    public void notifySwitchBefore() {
        DefaultConversationListRepository.INSTANCE.clear();
    }

    public void notifySwitchConnected() {
        DefaultConversationListRepository.INSTANCE.getConversationListFromDB();
        DefaultConversationListRepository.INSTANCE.notifyUnread();
    }
}
