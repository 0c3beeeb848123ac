/*
 * Turns the bound binder into a billing service interface, checks in-app billing support and marks
 * the manager connected or not. After a successful check it signals readiness, reports any pending
 * product that has a callback, and then probes subscription support. An exception from any of
 * these calls resets the service, connection and subscription flags together, and reports an error
 * if a product with a callback is pending. Subscription support starts false and becomes true only
 * after a successful "subs" check.
 */
package com.google.vending;

import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import unnamed.PayManager;

final class BillingSetupTask implements Runnable {
    final BillingServiceConnection connection;
    final IBinder binder;

    BillingSetupTask(final BillingServiceConnection connection, final IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        PayManager.setBillingService(this.connection.billingManager, IInAppBillingService.Stub.asInterface(this.binder));
        // Resetting first stops a true value from an earlier connection from surviving if the subs
        // check later fails or throws.
        PayManager.setSubsSupported(this.connection.billingManager, false);
        int responseCode;
        try {
            responseCode = PayManager.getBillingService(this.connection.billingManager).isBillingSupported(PayManager.API_VERSION, PayManager.getActivity(this.connection.billingManager).getPackageName(), "inapp");
            // A non-OK in-app result leaves subscriptions unchecked and support false, and unlike
            // the exception path it reports no error.
            if (responseCode != PayManager.BILLING_RESPONSE_RESULT_OK) {
                PayManager.setBillingService(this.connection.billingManager, null);
                PayManager.setConnected(this.connection.billingManager, false);
                return;
            }
            PayManager.setConnected(this.connection.billingManager, true);
            // Readiness is signalled before the subs check, so anything triggered here may still
            // read subscription support as false.
            PayManager.onBillingReady(this.connection.billingManager);
            if (PayManager.getProductInfo(this.connection.billingManager) != null && PayManager.getProductInfo(this.connection.billingManager).callback != null) {
                // The inner try keeps a failure in reporting away from the outer handler, which
                // would otherwise tear down a connection that has already been set up.
                try {
                    PayManager.reportPurchase(PayManager.getProductInfo(this.connection.billingManager).callback,
                            PayManager.getProductInfo(this.connection.billingManager).subscription,
                            PayManager.getProductInfo(this.connection.billingManager).purchaseScene,
                            PayManager.getProductInfo(this.connection.billingManager).currencyCode,
                            PayManager.getProductInfo(this.connection.billingManager).price,
                            PayManager.getProductInfo(this.connection.billingManager).priceUsd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            responseCode = PayManager.getBillingService(this.connection.billingManager).isBillingSupported(PayManager.API_VERSION, PayManager.getActivity(this.connection.billingManager).getPackageName(), "subs");
            if (responseCode == PayManager.BILLING_RESPONSE_RESULT_OK) {
                PayManager.setSubsSupported(this.connection.billingManager, true);
            }
        } catch (Exception e) {
            // All three flags are cleared so the manager ends in the same state as having no bound
            // service.
            PayManager.setBillingService(this.connection.billingManager, null);
            PayManager.setConnected(this.connection.billingManager, false);
            PayManager.setSubsSupported(this.connection.billingManager, false);
            if (PayManager.getProductInfo(this.connection.billingManager) != null
                    && PayManager.getProductInfo(this.connection.billingManager).callback != null) {
                PayManager.reportError(this.connection.billingManager, PayManager.getErrorCode(), "not connect pay");
            }
        }
    }
}
