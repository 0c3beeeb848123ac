/*
 * Bridges Android's service binding to the billing manager. A connection hands the binder to a
 * background setup task, and a disconnection clears the stored service and marks the manager as
 * not connected.
 */
package com.google.vending;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import unnamed.PayManager;

public final class BillingServiceConnection implements ServiceConnection {
    final PayManager billingManager;

    public BillingServiceConnection(final PayManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        // Setup makes blocking remote billing calls, so it runs on a new thread rather than on the
        // thread that delivers connection callbacks.
        new Thread(new BillingSetupTask(this, service)).start();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        PayManager.setBillingService(this.billingManager, null);
        PayManager.setConnected(this.billingManager, false);
    }
}
