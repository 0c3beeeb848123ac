/*
 * Holds the product and price details of one purchase, and getBundle exports them as a Bundle
 * under sdk_ prefixed keys.
 */
package com.google.vending;

import android.os.Bundle;

public final class ProductInfo {
    public String currencyCode;
    public boolean subscription;
    public float price;
    public float priceUsd;
    public String productId;
    public String callback;
    public String purchaseScene;
    public int count;

    public ProductInfo() {
    }

    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("sdk_product_id", this.productId);
        bundle.putString("sdk_purchase_scene", this.purchaseScene);
        // The subscription flag is stored as the string "true" or "false" rather than as a
        // boolean.
        bundle.putString("sdk_purchase_type", subscription + "");
        bundle.putString("sdk_currency_code", this.currencyCode);
        bundle.putFloat("sdk_product_price", this.price);
        bundle.putFloat("sdk_product_price_usd", this.priceUsd);
        bundle.putInt("sdk_purchase_count", this.count);
        return bundle;
    }
}
