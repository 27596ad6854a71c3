package com.ixriza.sdk.billing.model;

/**
 * A product as the store sells it, as the game gets it
 */
public class ProductInfo {
    public String currency;
    /** the price as the store shows it, e.g. "$0.99" */
    public String price;
    /** the price as a number in the currency */
    public String formattedPrice;
    public String productId;
    public String title;
    /** 0 in-app product, 1 subscription */
    public int productType;

    public ProductInfo(String currency, String price, String formattedPrice, String productId, String title, int productType) {
        this.currency = currency;
        this.price = price;
        this.formattedPrice = formattedPrice;
        this.productId = productId;
        this.title = title;
        this.productType = productType;
    }
}
