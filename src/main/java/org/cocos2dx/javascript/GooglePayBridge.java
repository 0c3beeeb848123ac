/*
 * Static bridge between the game's JS shop code and PayManager. PayManager answers through the
 * listener that setPayLisenter registers, so results reach JS only after that call. Each callback
 * turns its result into a JS literal and runs a SDKManager.payManager function on the GL thread
 * through evalString. The product list from onRequestProducts is also kept in localMoneyStr for
 * getMoneyLocalData, and getOwnedProducts reports unconsumed products after a fixed 3 second
 * delay.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.PayListener;
import unnamed.PayManager;

public class GooglePayBridge {
    public static int payListenerFuncId = -1;
    /**
     * Empty until the first onRequestProducts; after that it holds the product list text wrapped
     * in double quotes, with no escaping inside.
     */
    public static String localMoneyStr = "";
    public static String resultData = "";

    /**
     * Same conversion as in AdsBridge. Valid JSON objects, arrays, numbers, booleans and null are
     * re-serialized, and anything else is quoted as a JS string, so evalString receives a literal
     * rather than raw text.
     */
    private static String toJsValue(String raw) {
        if (raw == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(raw).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean
                    || value == JSONObject.NULL) {
                return value.toString();
            }
        } catch (JSONException e) {
        }
        return JSONObject.quote(raw);
    }

    /**
     * isUseCnServer is unboxed, so it must not be null, and the server switch happens before
     * initPay. The context must really be an Activity, or the cast throws ClassCastException.
     */
    public static void initPaySdk(Context activity, Boolean isUseCnServer) {
        if(isUseCnServer){
            useCnServer();
        }
        PayManager.initPay((Activity) activity, true);
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PayManager.onActivityResult(requestCode,resultCode,data);
    }

    public static void onDestroy() {
        PayManager.destroy();
    }

    /**
     * Arguments are reordered for PayManager: iapproductID goes third, and productName and
     * productValue are parsed as floats, so productName must hold a number such as "0.99".
     * isSubscription is true only for the exact text "true". A null isSubscription or a
     * non-numeric price throws before purchaseProduct runs, and the exception is swallowed.
     */
    public static void purchaseProductWithIndentifier(String productId, String isSubscription, String productName, String orderId, String productValue,String iapproductID) {
        try {
            PayManager.purchaseProduct(productId, isSubscription.equals("true"), iapproductID, orderId, Float.parseFloat(productName), Float.parseFloat(productValue));
        } catch (Exception e) {

        }
    }

    public static void setPayLisenter() {
        PayManager.setPayListener(new PayListener() {
            @Override
            public void onPaySuccess(final String resultValue) {
                Log.i("ContentValues", "onPaySuccess: " + resultValue);
                try {
                    // The result is converted on the SDK's thread before posting, so the GL-thread
                    // Runnable only evaluates a ready string. A JSON result reaches JS as an
                    // object and plain text as a string.
                    final String jsValue = toJsValue(resultValue);
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.paySuccessfulCallback(%s)", jsValue));
                        }
                    });

                } catch (Exception e) {

                }
            }

            @Override
            public void onPayFailed(String resultValue) {
                Log.i("ContentValues", "onPayFailed: ");
                try {


                    // escaped so the reason is always a valid JS string literal
                    String string = JSONObject.quote(String.valueOf(resultValue));
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.payFailedCallback(%s)", string));
                        }
                    });

                } catch (Exception e) {

                }
            }

            @Override
            public void onPayCancel() {
                try {
                    // A cancel carries no SDK data, so JS always receives the fixed string
                    // "payCancel".
                    String string = "\"payCancel\"";
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.payCancelCallback(%s)", string));
                        }
                    });

                } catch (Exception e) {

                }
            }

            @Override
            public void onQuerySubsProducts(ArrayList subs) {
                try {
                    // The list's toString text, such as [a, b], is sent as one quoted string and
                    // is not parsed, unlike in onRequestProducts.
                    String string = JSONObject.quote(String.valueOf(subs));
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.onSeverSubsData(%s)", string));
                        }
                    });

                } catch (Exception e) {

                }

            }

            @Override
            public void onRequestProducts(ArrayList arrayList) {
                localMoneyStr = "\"" + arrayList.toString() + "\"";
                try {
                    // Here the same list text goes through toJsValue, so [a, b] parses as a JSON
                    // array and reaches JS as ["a","b"].
                    String resultValue = toJsValue(arrayList.toString());
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.loadProductsCallback(%s)", resultValue));
                        }
                    });

                } catch (Exception e) {

                }

            }

            @Override
            public void onConfigData(String jsonString) {
                try {
                    Log.e("ContentValues","onConfigData: " + jsonString);
                    // escaped so quotes inside the config cannot break the JS string literal
                    String resultValue = JSONObject.quote(String.valueOf(jsonString));

                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.onSeverShopConfigCallback(%s)", resultValue));
                        }
                    });

                } catch (Exception e) {

                }
            }

            // Config failures, order uploads and upload failures are received but not forwarded to
            // JS.
            @Override
            public void onConfigDataFailed(String reason) {

            }

            @Override
            public void onOrderUploaded() {

            }

            @Override
            public void onOrderUploadedFailed() {

            }
        });

    }

    /**
     * Both strings are split on ';' and passed on as two lists in input order. String.split drops
     * trailing empty pieces, so "p1;p2;" gives [p1, p2], while an empty string gives a single
     * empty entry.
     */
    public static void getShopMoneyLocal(String productsIDstring, String priceStrings) {
        String[] products_ID = productsIDstring.split(";");
        ArrayList<String> products_IDArray = new ArrayList<>();
        for (int i = 0; i < products_ID.length; i++) {
            products_IDArray.add(products_ID[i]);
        }
        String[] priceStringArray = priceStrings.split(";");
        ArrayList<String> priceStringList = new ArrayList<>();
        for (int i = 0; i < priceStringArray.length; i++) {
            priceStringList.add(priceStringArray[i]);
        }
        PayManager.setShopMoneyLocal(products_IDArray, priceStringList);
    }

    public static String getMoneyLocalData() {
        return localMoneyStr;
    }

    /**
     * deductState counts as true only when it is exactly "true".
     */
    public static void setPayProcessComplete(String orderString, String deductState) {
        PayManager.processPayComplete(orderString,deductState.equals("true"));
    }

    public static String getSeverShopConfig() {
        return PayManager.getServerShopConfig();
    }

    public static void useCnServer() {
        PayManager.useCnServer();
    }

    public static boolean isSupportSubs() {
        return PayManager.isSupportSubs();
    }

    /**
     * Uses the same ';' splitting as getShopMoneyLocal.
     */
    public static void querySubsProducts(String productsIDstring) {
        String[] products_ID = productsIDstring.split(";");
        ArrayList<String> products_IDArray = new ArrayList<>();
        for (int i = 0; i < products_ID.length; i++) {
            products_IDArray.add(products_ID[i]);
        }

        PayManager.querySubsProducts(products_IDArray);
    }

    public static void getOwnedProducts() {
        // The extra thread only schedules the Timer; the real work runs 3000 ms later on the
        // Timer's thread, which then ends.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the task lets the Timer thread finish once this single
                        // run completes.
                        timer.cancel();
                        final ArrayList<String> unconsumedProducts = PayManager.getUnconsumedProducts();
                        Log.i("未消耗定单数量", "run: " + unconsumedProducts.toString());

                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty list calls the callback with no argument rather than
                                // passing an empty array.
                                if (!unconsumedProducts.isEmpty()) {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.getOwnedProductsCallBack(%s)", toJsValue(unconsumedProducts.toString())));
                                } else {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.talefun.SDKManager.payManager.getOwnedProductsCallBack()");
                                }
                            }
                        });

                    }
                }, 3000);
            }
        }).start();


    }
}
