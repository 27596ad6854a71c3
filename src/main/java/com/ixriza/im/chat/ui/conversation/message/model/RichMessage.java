/*
 * Holds the display and behaviour data of one rich card message: title, icon, image and background
 * strings, button text, body text, a click argument map, a business type, extra business info and
 * a validity status. Every field is public and also has a plain getter and setter, so callers may
 * read or write it either way. status starts at State.STATE_VALID, and isValid reports true only
 * while status still equals that value.
 */
package com.ixriza.im.chat.ui.conversation.message.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class RichMessage {
    public String mainTitle;
    public String bizTitle;
    public String bizTitleIcon;
    public String backImg;
    public String foreImg;
    public String buttonText;
    public String buttonBg;
    public String bodyBg;
    public String displayContent;
    public String invalidMask;
    public String bizTitleBg;
    /**
     * Arguments for the card's click; null until set, and the setter stores the given map
     * reference itself.
     */
    public Map<String, Object> clickArgs;
    public int bizType; //业务类型
    /**
     * Defaults to valid, so a card whose status is never set counts as valid.
     */
    public @State int status = State.STATE_VALID;
    public boolean stateful = false;
    public Map<String, Object> bizInfo;

    public String getBackImg() {
        return backImg;
    }

    public Map<String, Object> getBizInfo() {
        return bizInfo;
    }

    public String getBizTitle() {
        return bizTitle;
    }

    public String getBizTitleBg() {
        return bizTitleBg;
    }

    public String getBizTitleIcon() {
        return bizTitleIcon;
    }

    public int getBizType() {
        return bizType;
    }

    public String getBodyBg() {
        return bodyBg;
    }

    public String getButtonBg() {
        return buttonBg;
    }

    public String getButtonText() {
        return buttonText;
    }

    public Map<String, Object> getClickArgs() {
        return clickArgs;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public String getForeImg() {
        return foreImg;
    }

    public String getInvalidMask() {
        return invalidMask;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public int getStatus() {
        return status;
    }

    public boolean isStateful() {
        return stateful;
    }

    /**
     * Any status other than STATE_VALID makes this false, including values outside the State set;
     * e.g. status 1 and status 7 both give false.
     */
    public boolean isValid() {
        return status == State.STATE_VALID ? true : false;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public void setBizInfo(Map<String, Object> bizInfo) {
        this.bizInfo = bizInfo;
    }

    public void setBizTitle(String bizTitle) {
        this.bizTitle = bizTitle;
    }

    public void setBizTitleBg(String bizTitleBg) {
        this.bizTitleBg = bizTitleBg;
    }

    public void setBizTitleIcon(String bizTitleIcon) {
        this.bizTitleIcon = bizTitleIcon;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setBodyBg(String bodyBg) {
        this.bodyBg = bodyBg;
    }

    public void setButtonBg(String buttonBg) {
        this.buttonBg = buttonBg;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setClickArgs(Map<String, Object> clickArgs) {
        this.clickArgs = clickArgs;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public void setForeImg(String foreImg) {
        this.foreImg = foreImg;
    }

    public void setInvalidMask(String invalidMask) {
        this.invalidMask = invalidMask;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStateful(boolean stateful) {
        this.stateful = stateful;
    }

    /**
     * With source retention, the IntDef only guides lint on annotated ints; at runtime status is
     * an ordinary int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({State.STATE_VALID, State.STATE_INVALID})
    public @interface State {
        int STATE_VALID = 0;
        int STATE_INVALID = 1;
    }
}
