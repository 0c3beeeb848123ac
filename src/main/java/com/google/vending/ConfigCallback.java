/*
 * Receives the result of the config request. On success the response is cached and persisted
 * through OrderStore, then passed to the manager's callback if one is set; on failure only the
 * message is forwarded.
 */
package com.google.vending;

import unnamed.PayManager;
import unnamed.ResponseCallback;

public final class ConfigCallback implements ResponseCallback {
    final PayManager billingManager;

    public ConfigCallback(final PayManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public final void onRequestSuccess(final String response) {
        // The response is cached before the listener runs, so getCacheJson already returns the new
        // data inside the callback.
        OrderStore.setCacheJson(response);
        if (PayManager.getCallback(this.billingManager) != null) {
            PayManager.getCallback(this.billingManager).onConfigData(response);
        }
    }

    @Override
    public final void onRequestFailed(final int code, final String msg) {
        if (PayManager.getCallback(this.billingManager) != null) {
            PayManager.getCallback(this.billingManager).onConfigDataFailed(msg);
        }
    }
}
