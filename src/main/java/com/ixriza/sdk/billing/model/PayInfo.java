/*
 * Holds one game order: the store product, the game's goods and order number, the payer, and the
 * amounts paid. Fields are plain strings set through setters, except the pay channel and product
 * type. The four game-location getters do not read fields of their own; they parse the bizInfo
 * JSON on each call. The reported flag can only be set once and never cleared.
 */
package com.ixriza.sdk.billing.model;

import android.text.TextUtils;

import com.ixriza.sdk.billing.internal.BillingManager;

import org.json.JSONObject;

/**
 * One order of the game: what is bought and for whom (the game's business info), and what was paid
 */
public class PayInfo {
    private String productId;
    private String productQuantity;
    private String goodsId;
    private String goodsQuantity;
    private String goodsAmount;
    private String goodsCurrency;
    private String orderCreated;
    private String gameOrderSn;
    private String extensionInfo;
    /** the game's business info: a JSON object with zoneId, serverId, gameUid, roleId */
    private String bizInfo;
    private String userId;
    private String curUser;
    private String paidAmount;
    private String paidCurrency;
    /**
     * Takes the billing manager's default channel when the object is created, so a PayInfo made
     * with empty() already has a channel until setPayChannel changes it.
     */
    private int payChannel = BillingManager.getDefaultPayChannel();
    /** 0 in-app product, 1 subscription */
    private int productType;
    private boolean reported;

    public static PayInfo empty() {
        return new PayInfo();
    }

    /** a product and the game's order number */
    public boolean isValid() {
        // Both values must be non-empty; TextUtils.isEmpty treats null and "" alike, so a
        // productId of "" fails just as null does.
        return !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(gameOrderSn);
    }

    public boolean isReported() {
        return reported;
    }

    /**
     * The flag only goes from false to true; no method resets it.
     */
    public void report() {
        reported = true;
    }

    /**
     * Parses bizInfo again on each call. An empty or null bizInfo, or text that is not a JSON
     * object, gives ""; a missing key also gives "", because optString returns "" for it. For
     * example, with {"zoneId":"3"}, getZoneId gives "3" and getRoleId gives "".
     */
    private String bizField(String name) {
        try {
            return TextUtils.isEmpty(bizInfo) ? "" : new JSONObject(bizInfo).optString(name);
        } catch (Exception e) {
            return "";
        }
    }

    public String getZoneId() {
        return bizField("zoneId");
    }

    public String getServerId() {
        return bizField("serverId");
    }

    public String getGameUid() {
        return bizField("gameUid");
    }

    public String getRoleId() {
        return bizField("roleId");
    }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductQuantity() { return productQuantity; }
    public void setProductQuantity(String productQuantity) { this.productQuantity = productQuantity; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getGoodsQuantity() { return goodsQuantity; }
    public void setGoodsQuantity(String goodsQuantity) { this.goodsQuantity = goodsQuantity; }
    public String getGoodsAmount() { return goodsAmount; }
    public void setGoodsAmount(String goodsAmount) { this.goodsAmount = goodsAmount; }
    public String getGoodsCurrency() { return goodsCurrency; }
    public void setGoodsCurrency(String goodsCurrency) { this.goodsCurrency = goodsCurrency; }
    public String getOrderCreated() { return orderCreated; }
    public void setOrderCreated(String orderCreated) { this.orderCreated = orderCreated; }
    public String getGameOrderSn() { return gameOrderSn; }
    public void setGameOrderSn(String gameOrderSn) { this.gameOrderSn = gameOrderSn; }
    public String getExtensionInfo() { return extensionInfo; }
    public void setExtensionInfo(String extensionInfo) { this.extensionInfo = extensionInfo; }
    public String getBizInfo() { return bizInfo; }
    public void setBizInfo(String bizInfo) { this.bizInfo = bizInfo; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getCurUser() { return curUser; }
    public void setCurUser(String curUser) { this.curUser = curUser; }
    public String getPaidAmount() { return paidAmount; }
    public void setPaidAmount(String paidAmount) { this.paidAmount = paidAmount; }
    public String getPaidCurrency() { return paidCurrency; }
    public void setPaidCurrency(String paidCurrency) { this.paidCurrency = paidCurrency; }
    public int getPayChannel() { return payChannel; }
    public void setPayChannel(int payChannel) { this.payChannel = payChannel; }
    public int getProductType() { return productType; }
    public void setProductType(int productType) { this.productType = productType; }
}
