/*
 * Keeps the chat user's on/off settings (auto translation, audio autoplay, push, three VIP display
 * switches, alliance recruit) in memory, reading each from SpManager storage only on first use.
 * Each setting field starts at -1 meaning "not loaded yet"; the matching getter replaces that with
 * the stored value, or with its default when storage also returns a negative value. Server config
 * arrives through updateUserSetting, user toggles through setUpdateTypeStatus, which writes both
 * memory and storage under the same keys the getters read. updateVipSetting separately decodes a
 * bitmask into the three show flags.
 */
package com.ixriza.im.chat.cache;

import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.ui.user.Constants;
import com.ixriza.im.client.remote.ChatManager;

public class UserSettingManager {

    /**
     * Returns the single instance, which the holder class creates the first time getInstance is
     * called.
     */
    public static UserSettingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * Values of mAutoTranslation; isAutoTranslation is true only for ON (1), so HIDE (2) reads as
     * off there, while getAutoTranslationSwitch returns the raw 0/1/2.
     */
    public final static int AUTO_TRANSLATION_OFF = 0;
    public final static int AUTO_TRANSLATION_ON = 1;
    public final static int AUTO_TRANSLATION_HIDE = 2;
    /**
     * Bit flags tested by updateVipSetting; each sits in its own bit so one int can carry all
     * three.
     */
    public final static int VIP_CHAT_BOX = 1;
    public final static int VIP_AVATAR = 2;
    public final static int VIP_LEVEL = 4;
    /**
     * Set only by updateVipSetting and false until it is called.
     */
    public boolean showVipLevelSetting;
    public boolean showVipAvatarFrameSetting;
    public boolean showVipChatBoxSetting;

    public boolean isShowVipLevelSetting() {
        return showVipLevelSetting;
    }

    public boolean isShowVipAvatarFrameSetting() {
        return showVipAvatarFrameSetting;
    }

    public boolean isShowVipChatBoxSetting() {
        return showVipChatBoxSetting;
    }


    /**
     * -1 is the "not loaded" sentinel that every getter checks; any value of 0 or more is treated
     * as already loaded and is never re-read from storage.
     */
    public int mAutoTranslation = -1;
    public int mAutoPlayAudio = -1;
    public int mPush = -1;
    public int mVipNumber = -1;
    public int mVipPortratiBox = -1;
    public int mVipChat = -1;
    public int mAllianceRecruit = -1;


    /**
     * Used when neither memory nor storage holds a non-negative value, and by the setters for
     * negative input; push and the three VIP switches default to on, the rest to off.
     */
    public int defalutAutoTransation = 0;
    public int defalutAutoPlayAudio = 0;
    public int defalutPush = 1;
    public int defalutVipNumber = 1;
    public int defalutVipPortratiBox = 1;
    public int defalutVipChat = 1;
    public int defaultAllianceRecruit = 0;


    /**
     * Example: on first call mAutoTranslation is -1, so "setting_transaction" is read; if storage
     * gives -1 the default 0 is kept and the method returns false, and later calls skip storage
     * entirely.
     */
    public boolean isAutoTranslation() {
        if (mAutoTranslation < 0) {
            mAutoTranslation = SpManager.getInstance().getIntValue("setting_transaction");
            if (mAutoTranslation < 0) {
                mAutoTranslation = defalutAutoTransation;
            }
        }
        return mAutoTranslation == 1;
    }

    /**
     * Shares the lazy load with isAutoTranslation, so whichever runs first fills mAutoTranslation
     * for both.
     */
    public int getAutoTranslationSwitch() {
        if (mAutoTranslation < 0) {
            mAutoTranslation = SpManager.getInstance().getIntValue("setting_transaction");
            if (mAutoTranslation < 0) {
                mAutoTranslation = defalutAutoTransation;
            }
        }
        return mAutoTranslation;
    }

    public boolean isAutoPlayAudio() {
        if (mAutoPlayAudio < 0) {
            mAutoPlayAudio = SpManager.getInstance().getIntValue("setting_audio");
            if (mAutoPlayAudio < 0) {
                mAutoPlayAudio = defalutAutoPlayAudio;
            }
        }
        return mAutoPlayAudio == 1;
    }

    public boolean isPush() {
        if (mPush < 0) {
            mPush = SpManager.getInstance().getIntValue("setting_push");
            if (mPush < 0) {
                mPush = defalutPush;
            }
        }
        return mPush == 1;
    }

    public boolean isVipNumber() {
        if (mVipNumber < 0) {
            mVipNumber = SpManager.getInstance().getIntValue("setting_vipLevel");
            if (mVipNumber < 0) {
                mVipNumber = defalutVipNumber;
            }
        }
        return mVipNumber == 1;
    }

    public boolean isVipPortratiBox() {
        if (mVipPortratiBox < 0) {
            mVipPortratiBox = SpManager.getInstance().getIntValue("setting_vip_avatarTheme");
            if (mVipPortratiBox < 0) {
                mVipPortratiBox = defalutVipPortratiBox;
            }
        }
        return mVipPortratiBox == 1;
    }

    public boolean isVipChat() {
        if (mVipChat < 0) {
            mVipChat = SpManager.getInstance().getIntValue("setting_vip_chatTheme");
            if (mVipChat < 0) {
                mVipChat = defalutVipChat;
            }
        }
        return mVipChat == 1;
    }

    public boolean getAllianceRecruit() {
        if (mAllianceRecruit < 0) {
            mAllianceRecruit = SpManager.getInstance().getIntValue("setting_alliance_recruit");
            if (mAllianceRecruit < 0) {
                mAllianceRecruit = defaultAllianceRecruit;
            }
        }
        return mAllianceRecruit == 1;
    }

    /**
     * Setters change memory only and do not persist; a negative argument becomes the default, so
     * the field cannot fall back to the -1 sentinel and trigger a later storage read.
     */
    public void setAutoTranslation(int translation) {
        mAutoTranslation = translation;
        if (mAutoTranslation < 0) {
            mAutoTranslation = defalutAutoTransation;
        }
    }

    public void setAutoPlayAudio(int autoPlayAudio) {
        mAutoPlayAudio = autoPlayAudio;
        if (mAutoPlayAudio < 0) {
            mAutoPlayAudio = defalutAutoPlayAudio;
        }
    }

    public void setPush(int push) {
        mPush = push;
        if (mPush < 0) {
            mPush = defalutPush;
        }
    }

    public void setVipNumber(int vipNumber) {
        mVipNumber = vipNumber;
        if (mVipNumber < 0) {
            mVipNumber = defalutVipNumber;
        }
    }

    public void setVipPortratiBox(int vipPortratiBox) {
        mVipPortratiBox = vipPortratiBox;
        if (mVipPortratiBox < 0) {
            mVipPortratiBox = defalutVipPortratiBox;
        }
    }

    public void setVipChat(int vipChat) {
        mVipChat = vipChat;
        if (mVipChat < 0) {
            mVipChat = defalutVipChat;
        }
    }

    public void setAllianceRecruit(int allianceRecruit) {
        mAllianceRecruit = allianceRecruit;
        if (mAllianceRecruit < 0) {
            mAllianceRecruit = defaultAllianceRecruit;
        }
    }

    /**
     * A null setting is ignored and leaves every field as it was; otherwise each server value goes
     * through its setter, so negative values become defaults in memory.
     */
    public void updateUserSetting(ConfigResult.UserSetting userSetting) {
        if (userSetting == null) {
            return;
        }
        setAutoTranslation(userSetting.transaction);
        setAutoPlayAudio(userSetting.voice);
        setPush(userSetting.push);
        setVipNumber(userSetting.vipLevel);
        setVipPortratiBox(userSetting.avatarTheme);
        setVipChat(userSetting.chatTheme);
        setAllianceRecruit(userSetting.allianceRecruit);
        // Persists the server's raw values, not the normalised fields set just above.
        SpManager.getInstance().putIntUserSetting(userSetting.transaction, userSetting.voice, userSetting.vipLevel, userSetting.avatarTheme, userSetting.chatTheme, userSetting.allianceRecruit);
    }

    /**
     * Example: type 5 is 4|1, so the VIP level and chat box settings are shown and the avatar
     * frame setting is hidden.
     */
    public void updateVipSetting(int type) {
        showVipLevelSetting = (type & VIP_LEVEL) == VIP_LEVEL;
        showVipAvatarFrameSetting = (type & VIP_AVATAR) == VIP_AVATAR;
        showVipChatBoxSetting = (type & VIP_CHAT_BOX) == VIP_CHAT_BOX;
    }

    /**
     * Writes 1 or 0 to both memory and storage under the key the matching getter reads, so the
     * change holds across restarts; an updateType matching no case changes nothing.
     */
    public void setUpdateTypeStatus(int updateType, boolean status) {
        switch (updateType) {
            case Constants.SETTINGS_AUTO_TRANSLATION:
                mAutoTranslation = status ? 1 : 0;
                SpManager.getInstance().putIntApply("setting_transaction", status ? 1 : 0);
                break;
            case Constants.SETTINGS_AUTO_PLAY_AUDIO:
                mAutoPlayAudio = status ? 1 : 0;
                SpManager.getInstance().putIntApply("setting_audio", status ? 1 : 0);
                break;
            case Constants.SETTINGS_NOTIFICATION:
                mPush = status ? 1 : 0;
                SpManager.getInstance().putIntApply("setting_push", status ? 1 : 0);
                break;
            case Constants.SETTINGS_SHOW_VIP_LEVEL:
                mVipNumber = status ? 1 : 0;
                SpManager.getInstance().putIntApply("setting_vipLevel", status ? 1 : 0);
                break;
            case Constants.SETTINGS_SHOW_VIP_AVATAR:
                mVipPortratiBox = status ? 1 : 0;
                SpManager.getInstance().putIntApply("setting_vip_avatarTheme", status ? 1 : 0);
                break;
            case Constants.SETTINGS_SHOW_VIP_BOX:
                mVipChat = status ? 1 : 0;
                SpManager.getInstance().putIntApply("setting_vip_chatTheme", status ? 1 : 0);
                break;
            case Constants.SETTINGS_ALLIANCE_RECRUIT:
                mAllianceRecruit = status ? 1 : 0;
                SpManager.getInstance().putIntApply("setting_alliance_recruit", status ? 1 : 0);
                break;
        }
        // Reports the click for every updateType, including ones that matched no case.
        DataReportUtil.reportUserSettingClick(ChatManager.Instance().getUserId(), updateType, status ? 1 : 0);
    }


    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which happens on the first
     * getInstance call.
     */
    public static final class SingletonHolder {
        public static final UserSettingManager INSTANCE = new UserSettingManager();
    }

    private UserSettingManager() {

    }
}
