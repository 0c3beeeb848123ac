/*
 * Wraps one purchase as its JSON object plus parsed fields. The setters write status and uploaded
 * back into the JSON, so the JSON that gets saved and uploaded stays in step with the fields.
 */
package com.google.vending;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderRecord {
    public JSONObject json;
    String purchaseTime = "";
    public int status = 0;
    boolean uploaded = false;

    OrderRecord() {
    }

    /**
     * This throws if purchaseTime is absent, and purchaseTime is the key OrderStore files the
     * record under. The json must be set before the other setters, because they write into it.
     */
    final OrderRecord setJson(@NonNull JSONObject json) throws JSONException {
        this.json = json;
        this.purchaseTime = this.json.getString("purchaseTime");
        return this;
    }

    final OrderRecord setStatus(int status) throws JSONException {
        this.status = status;
        this.json.put("status", this.status);
        return this;
    }

    final OrderRecord setUploaded(boolean uploaded) throws JSONException {
        this.uploaded = uploaded;
        this.json.put("uploaded", this.uploaded);
        return this;
    }
}
