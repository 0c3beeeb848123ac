/*
 * Fetches product details for the in-app and subscription id lists in one background run, then
 * passes the combined list, in-app items first, to the singleton manager's callback. With no
 * callback set, the result is dropped.
 */
package com.google.vending;

import java.util.ArrayList;

import unnamed.PayManager;

public final class QueryProductsTask implements Runnable {

    final ArrayList inAppProducts;
    final ArrayList subsProducts;

    public QueryProductsTask(ArrayList inAppProducts, ArrayList subsProducts) {
        this.inAppProducts = inAppProducts;
        this.subsProducts = subsProducts;
    }

    @Override
    public final void run() {
        ArrayList products = new ArrayList();
        // There is no exception handling here, so a throw from fetchProducts ends the run without
        // any callback.
        products.addAll(PayManager.fetchProducts(this.inAppProducts, "inapp"));
        products.addAll(PayManager.fetchProducts(this.subsProducts, "subs"));
        if (PayManager.getCallback(PayManager.getInstance()) != null) {
            PayManager.getCallback(PayManager.getInstance()).onRequestProducts(products);
        }
    }
}
