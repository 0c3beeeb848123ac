/*
 * Queries the singleton manager's subscriptions and passes them to its callback. If the query
 * throws, the callback still receives an empty list, so a listener hears back on failure too.
 */
package com.google.vending;

import java.util.ArrayList;

import unnamed.PayManager;

public final class QuerySubsTask implements Runnable {
    @Override
    public final void run() {
        try {
            ArrayList subs = PayManager.queryAllSubs(PayManager.getInstance());
            if (PayManager.getCallback(PayManager.getInstance()) != null) {
                PayManager.getCallback(PayManager.getInstance()).onQuerySubsProducts(subs);
            }
        } catch (Exception e) {
            if (PayManager.getCallback(PayManager.getInstance()) != null) {
                PayManager.getCallback(PayManager.getInstance()).onQuerySubsProducts(
                        new ArrayList());
            }
        }
    }
}
