/*
 * Gate that runs before a purchase flow starts. If the manager is not ready it defers to
 * onNotReady; otherwise it rejects subscription products the service cannot handle and requires an
 * available active network before launching the purchase with the given sku and payload. Each
 * rejection reports an error with the manager's error code and stops. Logged steps 3 and 4 show
 * how far the checks got.
 */
package com.google.vending;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.PayManager;

public final class NetworkCheckTask implements Runnable {
    final PayManager billingManager;
    final String sku;
    final String developerPayload;

    public NetworkCheckTask(final PayManager billingManager,
                     final String sku,
                     final String developerPayload) {
        this.billingManager = billingManager;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    @Override
    public final void run() {
        if (!PayManager.isReady(this.billingManager)) {
            PayManager.onNotReady(this.billingManager);
        } else {
            PayManager.logStep("step", "3");
            // When no product info is set the subscription check is skipped, and the flow goes
            // straight to the network check.
            if (PayManager.getProductInfo(PayManager.getInstance()) != null &&
                    PayManager.getProductInfo(this.billingManager).subscription &&
                    !PayManager.isSubSupported(this.billingManager)) {
                PayManager.reportError(this.billingManager,
                        PayManager.getErrorCode(), "not support Sub");
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) PayManager.getActivity(this.billingManager)
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService can return null, and that case is treated the same as having no
            // network.
            if (connectivityManager == null) {
                PayManager.reportError(this.billingManager,
                        PayManager.getErrorCode(), "no network");
                return;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means no connection at all, while isAvailable catches a
            // network that exists but cannot be used.
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                PayManager.logStep("step", "4");
                PayManager.launchPurchase(this.billingManager,
                        this.sku,
                        this.developerPayload);
            } else {
                PayManager.reportError(this.billingManager,
                        PayManager.getErrorCode(), "no network");
            }
        }

    }
}
