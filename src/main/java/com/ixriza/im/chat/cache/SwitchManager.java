/*
 * Holds in-memory feature switches that are set from elsewhere and read through getters. Nothing
 * is persisted, so each process starts from the field defaults. Int switches are read by
 * comparison: imSwitch and privateChatPreview count as on only when exactly 1, while msgReport
 * counts as on for any non-zero value.
 */
package com.ixriza.im.chat.cache;

public class SwitchManager {
    /**
     * Set through setBlack and separate from the boolean blackSwitch, which is what blackSwitch()
     * returns.
     */
    public int black = 0;
    public boolean blackSwitch;
    public boolean allianceRecruitSwitch;
    public int msgReport = 0;
    public int imSwitch = 1;
    public boolean langChannelSwitch;
    /**
     * The default of 1 lets SharedPrefRepository save private conversations until a caller changes
     * it.
     */
    public int privateChatPreview = 1;


    private SwitchManager() {
    }

    public static SwitchManager getInstance() {

        return SwitchManager.SingletonHolder.INSTANCE;
    }

    public boolean blackSwitch() {
        return blackSwitch;
    }

    public boolean getMsgReport() {
        return msgReport != 0;
    }

    public boolean getPrivateChatPreview() {

        return privateChatPreview == 1;
    }

    public boolean isAllianceRecruitSwitch() {
        return allianceRecruitSwitch;
    }

    public boolean isImSwitch() {
        return imSwitch == 1;
    }

    public boolean isLangChannelSwitch() {
        return langChannelSwitch;
    }

    public void setAllianceRecruitSwitch(boolean switchStatus) {

        allianceRecruitSwitch = switchStatus;
    }

    public void setBlack(int b) {
        black = b;
    }

    public void setBlackSwitch(boolean switchStatus) {

        blackSwitch = switchStatus;
    }

    public void setIMSwitch(int status) {
        imSwitch = status;
    }

    public void setLangChannelSwitch(boolean switchStatus) {

        langChannelSwitch = switchStatus;
    }

    public void setMsgReport(int report) {
        msgReport = report;
    }

    public void setPrivateChatPreview(int privateChatPreview) {

        this.privateChatPreview = privateChatPreview;
    }

    public static final class SingletonHolder {
        public static final SwitchManager INSTANCE = new SwitchManager();
    }
}
