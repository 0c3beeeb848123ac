/*
 * Robolectric tests of GooglePayBridge; each launches AppActivity with a fake billing service,
 * either the plain stub or PaidStore, and waits until PayManager is ready. The tests then watch
 * the scripts sent back under the payManager. prefix, the orders file l.dat, and the failed
 * requests in the CocosAnalytics log. PaidStore records every buy as owned, lists owned items of
 * the asked type in getPurchases and records consumed tokens. buy completes a purchase by
 * answering the started intent through onActivityResult with the purchase data.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.vending.ConfigCallback;
import com.google.vending.OrderStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FileUtils;
import unnamed.PayManager;

@RunWith(RobolectricTestRunner.class)
public class GooglePayBridgeTest {
    /**
     * Every script callback checked below starts with this object prefix.
     */
    private static final String PAY = "payManager.";

    @Test
    public void theUnpaidStoreEndsABuyCanceled() {
        // With the plain stub as the store, a buy is expected to end in payCancelCallback rather
        // than in a failure.
        launch(new IInAppBillingService.Stub());
        GooglePayBridge.purchaseProductWithIndentifier("coins_100", "false", "0.99", "order-1", "0.99", "shop");
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "payCancelCallback(\"payCancel\")")));
    }

    @Test
    public void aPaidBuyIsDeliveredAndKept() throws Exception {
        PaidStore store = new PaidStore();
        String purchase = buy(launch(store), store, "coins_100");
        assertTrue(Host.evals().contains(PAY + "paySuccessfulCallback(" + purchase + ")"));
        // A delivered order is kept in l.dat with status 0 until setPayProcessComplete moves it to
        // 1.
        JSONObject order = orders().getJSONObject(0);
        assertEquals("coins_100", order.getString("productId"));
        assertEquals(0, order.getInt("status"));
    }

    @Test
    public void aBuyFailsWithoutNetworkOrSubscriptions() {
        PaidStore store = new PaidStore();
        // Makes PaidStore deny subs support, so the subscription buy ("true" second argument) is
        // expected to fail with "not support Sub".
        store.subsSupported = false;
        launch(store);
        GooglePayBridge.purchaseProductWithIndentifier("vip", "true", "4.99", "order-1", "4.99", "shop");
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "payFailedCallback(\"not support Sub\")")));

        ConnectivityManager connectivity = (ConnectivityManager) AppActivity.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next in-app buy is expected to fail with "no network" even
        // though the store would accept it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GooglePayBridge.purchaseProductWithIndentifier("coins_100", "false", "0.99", "order-2", "0.99", "shop");
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "payFailedCallback(\"no network\")")));
    }

    @Test
    public void aBuyAskedBeforeBillingIsReadyWaitsForItOrFailsWithoutAStore() {
        launch(new IInAppBillingService.Stub());
        // After onDestroy, the buy has to wait for billing to connect again; with the stub it then
        // ends canceled.
        GooglePayBridge.onDestroy();
        GooglePayBridge.purchaseProductWithIndentifier("coins_100", "false", "0.99", "order-1", "0.99", "shop");
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "payCancelCallback(\"payCancel\")")));

        // With the bind action unbindable, billing cannot connect again, and the buy fails with
        // "not connect pay".
        shadowOf(AppActivity.app.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        GooglePayBridge.onDestroy();
        GooglePayBridge.purchaseProductWithIndentifier("coins_100", "false", "0.99", "order-2", "0.99", "shop");
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "payFailedCallback(\"not connect pay\")")));
    }

    @Test
    public void ordersKeptFromBeforeAreLoadedAndSentAgain() throws Exception {
        // Seeds three entries: one with status 2, which isPurchased reports as purchased; one with
        // status 0 and uploaded false, which it does not; and a string that loading is expected to
        // skip, leaving two orders.
        FileUtils.writeFile(RuntimeEnvironment.getApplication().getFilesDir() + "/l.dat",
                "[{\"purchaseTime\":\"1\",\"status\":2},{\"purchaseTime\":\"2\",\"status\":0,\"uploaded\":false},\"broken\"]");
        launch(new IInAppBillingService.Stub());
        assertEquals(2, OrderStore.orders.size());
        assertTrue(OrderStore.isPurchased("{\"purchaseTime\":\"1\"}"));
        assertFalse(OrderStore.isPurchased("{\"purchaseTime\":\"2\"}"));
        // The pending one is sent once billing is ready, to the left-out address, so it stays pending.
        assertTrue(Host.await(() -> failedRequests() == 2));
        // inspect("3") is false for an unseen purchase time and true after isPurchased has been
        // asked about it, so isPurchased records each time it is asked about.
        assertFalse(OrderStore.inspect("3"));
        assertFalse(OrderStore.isPurchased("{\"purchaseTime\":\"3\"}"));
        assertTrue(OrderStore.inspect("3"));
    }

    @Test
    public void completingConfirmsTheOrderAndConsumesOnlyWhenAsked() throws Exception {
        PaidStore store = new PaidStore();
        ActivityController<AppActivity> activity = launch(store);
        String kept = buy(activity, store, "no_ads");
        String used = buy(activity, store, "coins_100");
        // One failed request, the shop config at start, before completion; the two later ones come
        // from the two completions, bringing the count from 1 to 3.
        assertTrue(Host.await(() -> failedRequests() == 1));
        // The second argument asks for consumption: only the "true" order's token is consumed,
        // while both orders move to status 1.
        GooglePayBridge.setPayProcessComplete(kept, "false");
        GooglePayBridge.setPayProcessComplete(used, "true");
        assertTrue(Host.await(() -> store.consumed.contains("token-coins_100")));
        assertFalse(store.consumed.contains("token-no_ads"));
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            assertEquals(1, orders.getJSONObject(i).getInt("status"));
        }
        // Each is uploaded, to the left-out address, so it fails and the orders wait for the next try.
        assertTrue(Host.await(() -> failedRequests() == 3));
        assertFalse(orders().getJSONObject(0).getBoolean("uploaded"));
    }

    @Test
    public void pricesComeFromTheStore() {
        launch(new IInAppBillingService.Stub());
        // The callback gets the store's products as a JSON array, while getMoneyLocalData keeps a
        // quoted copy joined with ", ", as a Java list prints.
        GooglePayBridge.getShopMoneyLocal("a;b;", "0.99;1.99");
        String products = "[{\"productId\":\"a\",\"type\":\"inapp\"},{\"productId\":\"b\",\"type\":\"inapp\"}]";
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "loadProductsCallback(" + products + ")")));
        assertEquals("\"[{\"productId\":\"a\",\"type\":\"inapp\"}, {\"productId\":\"b\",\"type\":\"inapp\"}]\"", GooglePayBridge.getMoneyLocalData());
    }

    @Test
    public void ownedSubscriptionsAmongTheAskedIds() {
        PaidStore store = new PaidStore();
        // Only s1 is both owned and asked for; s3 is owned but not asked for, and s2 is asked for
        // but not owned, which gives [s1].
        store.own("subs", "s1");
        store.own("subs", "s3");
        launch(store);
        assertTrue(GooglePayBridge.isSupportSubs());
        GooglePayBridge.querySubsProducts("s1;s2");
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "onSeverSubsData(\"[s1]\")")));
    }

    @Test
    public void ownedProductsAreTheUnconfirmedPurchases() throws Exception {
        PaidStore store = new PaidStore();
        String purchase = store.own("inapp", "coins_100");
        launch(store);
        GooglePayBridge.getOwnedProducts();
        Host.waitFor(3500);
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "getOwnedProductsCallBack([" + purchase + "])")));

        // Completing without consuming removes the purchase from the owned answer, so the second
        // callback is empty even though PaidStore still owns it.
        GooglePayBridge.setPayProcessComplete(purchase, "false");
        GooglePayBridge.getOwnedProducts();
        Host.waitFor(3500);
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "getOwnedProductsCallBack()")));
    }

    @Test
    public void theShopConfigIsSentOnAndKept() {
        launch(new IInAppBillingService.Stub());
        // Asked for at start, to the left-out address: it fails and the script hears nothing.
        assertTrue(Host.await(() -> Host.logs("CocosAnalytics").contains("==> request to '' failed: java.net.MalformedURLException: no protocol: ")));
        // With the fetch failed, the config read back is "{}".
        assertEquals("{}", GooglePayBridge.getSeverShopConfig());

        // Answering the config callback directly: the script gets the config as a quoted, escaped
        // JSON string, and the next launch reads it back from 2.dat.
        new ConfigCallback(PayManager.getInstance()).onRequestSuccess("{\"shop\":\"spring\"}");
        Host.settle(50);
        assertTrue(Host.evals().contains(PAY + "onSeverShopConfigCallback(\"{\\\"shop\\\":\\\"spring\\\"}\")"));
        launch(new IInAppBillingService.Stub());
        assertEquals("{\"shop\":\"spring\"}", GooglePayBridge.getSeverShopConfig());
        assertEquals("{\"shop\":\"spring\"}", FileUtils.readFile(AppActivity.app.getFilesDir() + "/2.dat"));
    }

    private static ActivityController<AppActivity> launch(IInAppBillingService.Stub store) {
        ActivityController<AppActivity> activity = Host.launch(store);
        assertTrue(Host.await(() -> PayManager.isReady(PayManager.getInstance())));
        return activity;
    }

    /** Buys through the bridge and answers as the store's buy flow does; gives the purchase data. */
    private static String buy(ActivityController<AppActivity> activity, PaidStore store, String productId) {
        // Index of the purchase this buy will add, since purchases from earlier buys stay in
        // bought.
        int asked = store.bought.size();
        ShadowActivity shadow = shadowOf(activity.get());
        // Remembered so the wait below can tell when this buy's intent has started.
        ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
        GooglePayBridge.purchaseProductWithIndentifier(productId, "false", "0.99", "order-1", "0.99", "shop");
        // The buy flow asks the store on its own thread, then starts the buy intent on the UI thread.
        assertTrue(Host.await(() -> shadow.getLastIntentSenderRequest() != before));
        String purchase = store.bought.get(asked);
        // The result carries the exact data PaidStore recorded, so the success callback must echo
        // that same string.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase);
        // Reusing the started request's code sends the result to the buy that is waiting for it.
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        assertTrue(Host.await(() -> Host.evals().contains(PAY + "paySuccessfulCallback(" + purchase + ")")));
        return purchase;
    }

    /** The requests to the left-out addresses so far: the shop config at start, and order uploads. */
    private static long failedRequests() {
        return Host.logs("CocosAnalytics").stream().filter(line -> line.startsWith("==> request to '' failed")).count();
    }

    private static JSONArray orders() throws Exception {
        // Reads the file fresh on each call, so the asserts see what was last written to disk.
        return new JSONArray(FileUtils.readFile(AppActivity.app.getFilesDir() + "/l.dat"));
    }

    /** A store where every buy is paid, for the tests alone: what is bought is owned until consumed. */
    static final class PaidStore extends IInAppBillingService.Stub {
        final List<String> bought = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        final List<JSONObject> owned = new ArrayList<>();
        boolean subsSupported = true;

        String own(String type, String productId) {
            try {
                // purchaseTime adds owned.size(), so two purchases in the same millisecond still
                // differ; the token comes from the product id alone.
                JSONObject purchase = new JSONObject().put("orderId", "GPA." + owned.size()).put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis() + owned.size()).put("purchaseState", 0)
                        .put("purchaseToken", "token-" + productId);
                owned.add(purchase.put("type", type));
                return purchase.toString();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only subs support is changed; other types keep the stub's answer.
            return "subs".equals(type) && !subsSupported ? 3 : super.isBillingSupported(apiVersion, packageName, type);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            // An immutable pending intent around an empty intent, enough for the buy flow to start
            // a request that the shadow activity records.
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(AppActivity.app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            // The buy counts as owned as soon as the intent is asked for, before any result comes
            // back.
            bought.add(own(type, sku));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Adds to the lists in the stub's answer, which must already hold both arrays, or add
            // would throw a NullPointerException.
            Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
            for (JSONObject purchase : owned) {
                if (purchase.optString("type").equals(type)) {
                    result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(purchase.optString("productId"));
                    result.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase.toString());
                }
            }
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Consuming only records the token; the purchase stays in owned, so getPurchases keeps
            // listing it.
            consumed.add(purchaseToken);
            return 0;
        }
    }
}
