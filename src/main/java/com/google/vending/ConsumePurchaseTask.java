/*
 * Consumes one purchase token through the singleton manager's billing service. Any exception,
 * including one from a missing service, is only printed.
 */
package com.google.vending;

import unnamed.PayManager;

public final class ConsumePurchaseTask implements Runnable {
    final String purchaseToken;

    public ConsumePurchaseTask(String token) {
        this.purchaseToken = token;
    }

    @Override
    public final void run() {
        try {
            PayManager.getBillingService(PayManager.getInstance()).consumePurchase(PayManager.API_VERSION, PayManager.getActivity(PayManager.getInstance())
                    .getPackageName(), this.purchaseToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
