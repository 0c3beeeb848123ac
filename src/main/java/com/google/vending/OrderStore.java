/*
 * Keeps purchase records in a static table keyed by purchaseTime, persisted as a JSON array in
 * l.dat under the app files directory, with a cached config string kept in 2.dat. init sets the
 * directory used by every later save and reloads the table from disk. New purchases start with
 * status 0 and not uploaded. Records are uploaded in one request, and only a success response
 * marks them uploaded and rewrites the file. Status 1, set by retryOrder, is what isPurchased
 * reports as already handled.
 */
package com.google.vending;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.NetWorkHelper;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AnalyticsUtils;
import unnamed.FileUtils;
import unnamed.PayManager;

public final class OrderStore {
    /**
     * Hashtable synchronizes each single call, and the synchronized static methods keep their
     * read-modify-save sequences whole as well.
     */
    public static Hashtable<String, OrderRecord> orders = new Hashtable<>();
    private static String filesDir = "";
    private static String cacheJson = "{}";

    public OrderStore() {
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir().getPath();
        String content = FileUtils.readFile(filesDir + "/l.dat");
        // The table is cleared before parsing, so a missing or unparsable file leaves it empty
        // rather than holding old entries.
        orders.clear();

        try {
            JSONArray array = new JSONArray(content);
            int length = array.length();

            for (int index = 0; index < length; ++index) {
                // The per-item try skips a bad entry, such as one lacking purchaseTime or status,
                // without losing the rest.
                try {
                    JSONObject item = array.getJSONObject(index);
                    OrderRecord record = (new OrderRecord())
                            .setJson(item)
                            .setStatus(item.getInt("status"));
                    // For example, an entry with status 2 and no uploaded key loads as status 1
                    // and uploaded true, while an entry that has the key keeps its stored status
                    // and flag.
                    if (item.has("uploaded")) {
                        record.setUploaded(item.getBoolean("uploaded"));
                    } else if (record.status == 2) {
                        // Records without an upload flag and status 2 are treated as confirmed and uploaded
                        record.setStatus(1).setUploaded(true);
                    }
                    // Entries with the same purchaseTime overwrite each other, so the last one in
                    // the array wins.
                    orders.put(record.purchaseTime, record);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }


        cacheJson = FileUtils.readFile(context.getFilesDir().getPath() + "/2.dat");
        // readFile may return null, and the fallback keeps getCacheJson returning a JSON object
        // string.
        if (cacheJson == null) {
            cacheJson = "{}";
        }

    }

    /**
     * Gathers every record not yet uploaded and sends them as one batch; if all are uploaded,
     * nothing is sent.
     */
    public static synchronized void uploadPending(Context context) {
        ArrayList<OrderRecord> pending = new ArrayList<>();

        for (OrderRecord record : orders.values()) {
            if (!record.uploaded) {
                pending.add(record);
            }
        }

        if (pending.size() > 0) {
            uploadOrders(context, pending);
        }

    }

    private static synchronized void uploadOrders(Context context, ArrayList<OrderRecord> records) {
        if (records.size() > 0) {
            JSONObject body = new JSONObject();
            JSONArray array = new JSONArray();

            for (int index = 0; index < records.size(); ++index) {
                array.put(records.get(index).json);
            }

            // All puts share one try, so if an id lookup throws, the fields after it are left out
            // but the request is still sent with the fields already added.
            try {
                body.put("orders", array);
                body.put("_cloudApiVersion", 4);
                body.put("taDistinctId", AnalyticsControl.getUserDistinctId(context));
                body.put("afUserId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                if (!TextUtils.isEmpty(AnalyticsUtils.getUserId(context))) {
                    body.put("accountId", AnalyticsUtils.getUserId(context));
                }
            } catch (Exception e) {
            }

            // The callback holds the same record objects as the table, so flagging them on success
            // updates the stored entries directly.
            NetWorkHelper.sendRequest(
                    context,
                    NetWorkHelper.log1(PayManager.isSandbox ? "" : ""),
                    body,
                    new UploadCallback(records));
        }
    }

    public static String getCacheJson() {
        return cacheJson;
    }

    static void setCacheJson(String data) {
        cacheJson = data;
        FileUtils.writeFile(filesDir + "/2.dat", cacheJson);
    }

    /**
     * Replaces any existing record with the same purchaseTime, resetting it to status 0 and not
     * uploaded, then saves the whole table. Malformed JSON is dropped silently.
     */
    public static synchronized void addOrder(String orderJson) {
        try {
            JSONObject json = new JSONObject(orderJson);
            OrderRecord record = (new OrderRecord())
                    .setJson(json)
                    .setStatus(0)
                    .setUploaded(false);
            orders.put(record.purchaseTime, record);
            saveOrders();
        } catch (Exception e) {
        }

    }

    /**
     * Null entries are skipped, and the file is rewritten once after all records are flagged.
     */
    static synchronized void markUploaded(ArrayList<OrderRecord> records) {
        for (int index = 0; index < records.size(); ++index) {
            OrderRecord record = records.get(index);
            if (record != null) {
                try {
                    record.setUploaded(true);
                } catch (Exception e) {
                }
            }
        }

        saveOrders();
    }

    /**
     * The record is set to status 1 and saved before the upload, so the new status persists even
     * if the upload fails. An unknown purchaseTime does nothing.
     */
    public static synchronized void retryOrder(Context context, String purchaseTime) {
        OrderRecord record = orders.get(purchaseTime);
        if (record != null) {
            try {
                record.setStatus(1);
            } catch (Exception e) {
            }

            saveOrders();
            ArrayList<OrderRecord> records = new ArrayList<>(1);
            records.add(record);
            uploadOrders(context, records);
        }
    }

    /**
     * Returns true only for a known record with status 1. An unknown purchase is stored as a new
     * pending record and reported as false, and later calls keep returning false until retryOrder
     * sets status 1. Invalid JSON returns false without storing anything.
     */
    public static synchronized boolean isPurchased(String orderJson) {
        try {
            JSONObject json = new JSONObject(orderJson);
            String purchaseTime = json.getString("purchaseTime");
            OrderRecord record = orders.get(purchaseTime);
            if (record != null) {
                return record.status == 1;
            }
            addOrder(orderJson);
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Checks only whether the key is present, whatever the status or upload state; null or empty
     * input returns false.
     */
    public static boolean inspect(String purchaseTime) {
        if (TextUtils.isEmpty(purchaseTime)) {
            return false;
        } else {
            return orders.containsKey(purchaseTime);
        }
    }

    /**
     * Rewrites the whole file from the table on each call. Every caller is synchronized, so writes
     * to l.dat do not interleave; the array order follows Hashtable iteration and is not stable.
     */
    private static void saveOrders() {
        try {
            JSONArray array = new JSONArray();

            for (OrderRecord record : orders.values()) {
                array.put(record.json);
            }

            FileUtils.writeFile(filesDir + "/l.dat", array.toString());
        } catch (Exception e) {
        }

    }

}
