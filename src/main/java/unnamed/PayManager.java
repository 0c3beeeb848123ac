/*
 * A singleton that takes a purchase through Google Play's bound billing service. purchaseProduct
 * records the pending ProductInfo and starts NetworkCheckTask on a new thread, launchPurchase asks
 * the service for a buy intent and starts it on the UI thread, and onActivityResult reads the
 * store's answer. The com.google.vending tasks reach this instance's private state through static
 * accessors that take a PayManager. productInfo holds the one pending purchase, and success,
 * cancellation and reportError each clear it.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.vending.BillingServiceConnection;
import com.google.vending.ConfigCallback;
import com.google.vending.ConsumePurchaseTask;
import com.google.vending.NetworkCheckTask;
import com.google.vending.OrderStore;
import com.google.vending.ProductInfo;
import com.google.vending.QueryProductsTask;
import com.google.vending.QuerySubsTask;
import com.plugins.lib.base.NetWorkHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Purchases through the store's billing service (In-app Billing API version 3), run by the parts in
 * com.google.vending: BillingServiceConnection binds the service, NetworkCheckTask launches the
 * store's buy flow, OrderStore keeps and uploads the orders, and the PayListener hears the results.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    /**
     * Passed to every billing service call.
     */
    public static final int API_VERSION = 3;
    /**
     * onActivityResult ignores results carrying any other request code.
     */
    private static final int REQUEST_CODE = 10001;
    /**
     * The store reports 0 for success, 1 for a user cancel and 6 for an error; getErrorCode also
     * uses 6 for local exceptions.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static boolean isSandbox = false;
    private static final PayManager instance = new PayManager();
    /**
     * Decides which address initPay hands to log1; it is set only by useCnServer, so that must run
     * before initPay to have any effect.
     */
    private static boolean cnServer;
    /**
     * Set by initPay; logStep writes nothing unless it is true.
     */
    private static boolean showLog;

    private Activity activity;
    private BillingServiceConnection connection;
    private IInAppBillingService billingService;
    /**
     * isReady needs this flag and a non-null billingService together.
     */
    private boolean connected;
    private boolean subsSupported;
    private ProductInfo productInfo;
    private PayListener callback;
    /**
     * Replaced, not copied, by querySubsProducts; queryAllSubs keeps only owned skus found in it,
     * so it finds nothing before the first query.
     */
    private ArrayList subsToQuery = new ArrayList();

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * Loads the orders, binds the store's billing service and asks for the shop config.
     */
    public static void initPay(Activity activity, boolean showLog) {
        PayManager.showLog = showLog;
        instance.activity = activity;
        // The stored orders are loaded before the service is bound.
        OrderStore.init(activity);
        instance.bind();
        JSONObject body = new JSONObject();
        try {
            // put declares a checked exception, hence the empty catch.
            body.put("packageName", activity.getPackageName());
        } catch (Exception e) {
        }
        // The config request runs on NetWorkHelper's own thread, and its answer goes to
        // ConfigCallback with this instance.
        NetWorkHelper.sendRequest(activity, NetWorkHelper.log1(cnServer ? "" : ""), body, new ConfigCallback(instance));
    }

    private boolean bind() {
        connection = new BillingServiceConnection(this);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when no billing service can be found; the connection is then
        // cleared so destroy will not unbind it.
        if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            return false;
        }
        return true;
    }

    /**
     * Unbinds only when bound, and keeps productInfo and the listener, so a pending purchase is
     * still there after onNotReady rebinds.
     */
    public static void destroy() {
        if (instance.connection != null) {
            instance.activity.unbindService(instance.connection);
            instance.connection = null;
        }
        instance.billingService = null;
        instance.connected = false;
    }

    public static void setPayListener(PayListener listener) {
        instance.callback = listener;
    }

    public static void useCnServer() {
        cnServer = true;
    }

    /**
     * Keeps what is bought and checks the network before the buy flow starts; the id goes to the
     * store as its sku, the purchase scene as the developer payload.
     */
    public static void purchaseProduct(String productId, boolean subscription, String purchaseScene,
                                       String currencyCode, float price, float priceUsd) {
        ProductInfo info = new ProductInfo();
        info.productId = productId;
        info.callback = productId;
        info.subscription = subscription;
        info.purchaseScene = purchaseScene;
        info.currencyCode = currencyCode;
        info.price = price;
        info.priceUsd = priceUsd;
        instance.productInfo = info;
        // Step numbers mark how far a purchase got when showLog is on: 1 here, 2 in onNotReady, 5
        // in onActivityResult.
        logStep("step", "1");
        // The network check runs on a new thread, so the caller returns at once.
        new Thread(new NetworkCheckTask(instance, productId, purchaseScene)).start();
    }

    /**
     * Buys again what was asked for before billing was ready.
     */
    public static void reportPurchase(String productId, boolean subscription, String purchaseScene,
                                      String currencyCode, float price, float priceUsd) {
        purchaseProduct(productId, subscription, purchaseScene, currencyCode, price, priceUsd);
    }

    public static void launchPurchase(final PayManager pm, String sku, String developerPayload) {
        try {
            // With no pending ProductInfo the purchase is treated as a one-time "inapp" item.
            String type = pm.productInfo != null && pm.productInfo.subscription ? "subs" : "inapp";
            Bundle buy = pm.billingService.getBuyIntent(API_VERSION, pm.activity.getPackageName(), sku, type, developerPayload);
            int responseCode = buy.getInt("RESPONSE_CODE");
            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                final PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                // Starting the store's activity has to happen on the UI thread; its result comes
                // back through AppActivity.onActivityResult with REQUEST_CODE.
                pm.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pm.activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
                        } catch (Exception e) {
                            reportError(pm, getErrorCode(), String.valueOf(e));
                        }
                    }
                });
            } else if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
                // The user cancelled before the store's screen opened.
                pm.productInfo = null;
                if (pm.callback != null) {
                    pm.callback.onPayCancel();
                }
            } else {
                // Any other code goes to reportError unchanged; for example 7, an item already
                // owned, is passed on as 7.
                reportError(pm, responseCode, "buy intent failed");
            }
        } catch (Exception e) {
            reportError(pm, getErrorCode(), String.valueOf(e));
        }
    }

    /**
     * Reads the store's answer to the buy flow; a paid purchase is kept in OrderStore until the game
     * completes it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        logStep("step", "5");
        // Missing data counts as error 6, while data without a RESPONSE_CODE extra counts as 0.
        int responseCode = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // All three conditions are needed: RESULT_OK with code 0 but no purchase data falls to the
        // last branch and is reported as "pay failed" with code 0.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            instance.productInfo = null;
            // Stored before the listener hears of it, so the order is kept even if the game never
            // completes it.
            OrderStore.addOrder(purchaseData);
            if (instance.callback != null) {
                instance.callback.onPaySuccess(purchaseData);
            }
        } else if (resultCode == Activity.RESULT_CANCELED || responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            instance.productInfo = null;
            if (instance.callback != null) {
                instance.callback.onPayCancel();
            }
        } else {
            reportError(instance, responseCode, "pay failed");
        }
    }

    /**
     * Consumes the purchase when asked, then confirms the order, which uploads it.
     */
    public static void processPayComplete(String orderJson, boolean consume) {
        try {
            JSONObject order = new JSONObject(orderJson);
            if (consume) {
                // Consumption runs on its own thread and does not wait for the order confirmation
                // below.
                new Thread(new ConsumePurchaseTask(order.getString("purchaseToken"))).start();
            }
            // purchaseTime is the key that OrderStore uses for the order; org.json's getString
            // also turns a numeric value into its text.
            String purchaseTime = order.getString("purchaseTime");
            if (!OrderStore.inspect(purchaseTime)) {
                OrderStore.addOrder(orderJson);
            }
            // The order is recorded first if it is unknown, so retryOrder always finds it.
            OrderStore.retryOrder(instance.activity, purchaseTime);
        } catch (Exception e) {
            // Bad JSON or a missing key is only logged; the listener hears nothing.
            Log.w(TAG, "processPayComplete: " + e);
        }
    }

    public static void setShopMoneyLocal(ArrayList productIds, ArrayList prices) {
        // The lookup runs on a new thread with the ids and a fresh empty list.
        new Thread(new QueryProductsTask(productIds, new ArrayList())).start();
    }

    public static String getServerShopConfig() {
        return OrderStore.getCacheJson();
    }

    public static boolean isSupportSubs() {
        return instance.subsSupported;
    }

    public static void querySubsProducts(ArrayList productIds) {
        instance.subsToQuery = productIds;
        // The subscription lookup runs on its own thread and reads the list stored on the line
        // above.
        new Thread(new QuerySubsTask()).start();
    }

    /**
     * The store's product details for these ids; empty when the store can't be asked.
     */
    public static ArrayList fetchProducts(ArrayList productIds, String type) {
        ArrayList details = new ArrayList();
        // An empty id list returns without calling the service.
        if (productIds.isEmpty()) {
            return details;
        }
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", productIds);
            // When the service is not bound this call throws, and the catch below turns that into
            // the empty list.
            Bundle result = instance.billingService.getSkuDetails(API_VERSION, instance.activity.getPackageName(), type, query);
            if (result.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
                details.addAll(result.getStringArrayList("DETAILS_LIST"));
            }
        } catch (Exception e) {
            Log.w(TAG, "fetchProducts: " + e);
        }
        return details;
    }

    /**
     * The owned subscriptions among the ids that querySubsProducts asked for.
     */
    public static ArrayList queryAllSubs(PayManager pm) throws Exception {
        // Unlike fetchProducts, failures here are thrown to the caller.
        Bundle owned = pm.billingService.getPurchases(API_VERSION, pm.activity.getPackageName(), "subs", null);
        ArrayList subs = new ArrayList();
        // For example, with "a" and "b" owned and "b" and "c" asked for, the result is just "b".
        for (String sku : owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")) {
            if (pm.subsToQuery.contains(sku)) {
                subs.add(sku);
            }
        }
        return subs;
    }

    /**
     * The purchase data of the products the store says are owned and whose orders are not yet
     * confirmed; an order unknown so far is recorded.
     */
    public static ArrayList<String> getUnconsumedProducts() {
        ArrayList<String> unconsumed = new ArrayList<>();
        try {
            Bundle owned = instance.billingService.getPurchases(API_VERSION, instance.activity.getPackageName(), "inapp", null);
            for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                if (!OrderStore.isPurchased(purchaseData)) {
                    unconsumed.add(purchaseData);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getUnconsumedProducts: " + e);
        }
        return unconsumed;
    }

    /**
     * These static accessors let the com.google.vending tasks read and set this instance's private
     * fields.
     */
    public static Activity getActivity(PayManager pm) {
        return pm.activity;
    }

    public static IInAppBillingService getBillingService(PayManager pm) {
        return pm.billingService;
    }

    public static void setBillingService(PayManager pm, IInAppBillingService service) {
        pm.billingService = service;
    }

    public static void setConnected(PayManager pm, boolean connected) {
        pm.connected = connected;
    }

    public static void setSubsSupported(PayManager pm, boolean supported) {
        pm.subsSupported = supported;
    }

    public static boolean isSubSupported(PayManager pm) {
        return pm.subsSupported;
    }

    /**
     * Ready means the connection has reported success and the service object has been handed over.
     */
    public static boolean isReady(PayManager pm) {
        return pm.connected && pm.billingService != null;
    }

    public static ProductInfo getProductInfo(PayManager pm) {
        return pm.productInfo;
    }

    public static PayListener getCallback(PayManager pm) {
        return pm.callback;
    }

    /**
     * Goes to the singleton, not to a PayManager argument.
     */
    public static PayListener getOrderCallback() {
        return instance.callback;
    }

    /**
     * Binds the billing service again; once it connects, BillingSetupTask buys what was asked for.
     */
    public static void onNotReady(PayManager pm) {
        logStep("step", "2");
        // The old connection is dropped first, so only one binding is held.
        destroy();
        if (!pm.bind()) {
            // A failed rebind is reported as error 6 through reportError.
            reportError(pm, getErrorCode(), "not connect pay");
        }
    }

    public static void onBillingReady(PayManager pm) {
        // Orders that were stored but not yet uploaded are sent once billing is ready.
        OrderStore.uploadPending(pm.activity);
    }

    public static void reportError(PayManager pm, int code, String msg) {
        Log.w(TAG, "pay failed (" + code + "): " + msg);
        // Clears the pending purchase, so a new one can start after any failure.
        pm.productInfo = null;
        if (pm.callback != null) {
            pm.callback.onPayFailed(msg);
        }
    }

    /**
     * Always 6, the store's error code.
     */
    public static int getErrorCode() {
        return BILLING_RESPONSE_RESULT_ERROR;
    }

    public static void logStep(String key, String value) {
        // Logs only when initPay was given showLog true.
        if (showLog) {
            Log.i(TAG, key + " " + value);
        }
    }
}
