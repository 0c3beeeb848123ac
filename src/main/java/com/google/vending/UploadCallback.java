/*
 * Completes an order upload. On success the exact records that were sent are flagged uploaded and
 * saved before the order callback is told; on failure the records stay pending for the next
 * uploadPending and only the failure notice is sent.
 */
package com.google.vending;

import java.util.ArrayList;

import unnamed.PayManager;
import unnamed.ResponseCallback;

final class UploadCallback implements ResponseCallback {
    /**
     * These are the same objects held in OrderStore.orders, so flagging them updates the stored
     * table.
     */
    final ArrayList<OrderRecord> orders;

    UploadCallback(ArrayList<OrderRecord> orders) {
        this.orders = orders;
    }

    @Override
    public final void onRequestSuccess(String response) {
        OrderStore.markUploaded(this.orders);
        if (PayManager.getOrderCallback() != null) {
            PayManager.getOrderCallback().onOrderUploaded();
        }
    }

    @Override
    public final void onRequestFailed(int code, String msg) {
        if (PayManager.getOrderCallback() != null) {
            PayManager.getOrderCallback().onOrderUploadedFailed();
        }
    }
}
