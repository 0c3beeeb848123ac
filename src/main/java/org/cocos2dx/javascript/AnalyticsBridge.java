/*
 * Static bridge that forwards analytics calls from the game to AnalyticsControl and FlurryAgent.
 * init stores the activity in a shared static field that most later calls pass on, while the
 * lifecycle methods skip their work while it is null. JSON strings are unpacked into the shape
 * each backend takes: a Bundle for Firebase events, a string map for Flurry and a sorted map for
 * standard events. In the event methods, malformed JSON is swallowed and the event is still sent
 * with whatever was built.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.plugin.analytics.AnalyticsControl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsBridge {
    /**
     * Written only by init. Getters such as getUserId pass it on without a null check, so they
     * need init to have run.
     */
    public static Activity activity;

    public static void init(final Activity ac, String appsFlyerKey, String thinkingDataServer, String thinkingDataToken) {
        activity = ac;

        AnalyticsControl.initAnalytics(activity.getApplication());
        AnalyticsControl.activeThinkingData(ac, thinkingDataServer, thinkingDataToken, false);
    }

    /**
     * Flurry sessions start and end with onStart and onStop, while resume, pause and destroy go to
     * AnalyticsControl instead.
     */
    public static void onStart() {
        if(activity != null) {
            FlurryAgent.onStartSession(activity);
        }
    }

    public static void onStop() {
        if(activity != null) {
            FlurryAgent.onEndSession(activity);
        }
    }

    public static void onResume() {
        if(activity != null) {
            AnalyticsControl.onResume();
        }
    }

    public static void onPause() {
        if(activity != null) {
            AnalyticsControl.onPause();
        }
    }

    public static void onDestroy() {
        if(activity != null) {
            AnalyticsControl.onDestroy();
        }
    }

    public static String getUserDistinctId() {
        return AnalyticsControl.getUserDistinctId(activity);
    }

    public static String getUserId(){
        return AnalyticsControl.getUserId(activity);
    }

    /**
     * The same account id goes to both AnalyticsControl and Flurry.
     */
    public static void setAccount(String account) {
        AnalyticsControl.setUserId(activity, account);
        FlurryAgent.setUserId(account);
    }

    public static void setAccountName(String name) {

    }

    public static void setAccountType(int nAccountType) {

    }

    public static void setLevel(int level) {
    }

    public static void setGender(int gender) {
    }

    /**
     * Copies each JSON member into a Bundle by its parsed type. For example,
     * {"score":5,"ratio":0.5,"name":"a"} gives putInt score 5, putDouble ratio 0.5 and putString
     * name. Integers too large for int arrive as Long, and booleans, nested objects and JSON null
     * are stored as their text, such as "true" or "null". If the JSON does not parse, an empty
     * Bundle is sent.
     */
    public static void onFirebaseEvent(String eventId, String jsonContext) {

        Bundle bundle = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(jsonContext);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String next = it.next();
                Object obj = jsonObject.opt(next);

                if((obj instanceof Double)){
                    bundle.putDouble(next, Double.parseDouble(obj.toString()));
                }else if((obj instanceof Long)){
                    bundle.putLong(next, Long.parseLong(obj.toString()));
                }else if((obj instanceof Integer)){
                    bundle.putInt(next, Integer.parseInt(obj.toString()));
                }else{
                    bundle.putString(next, String.valueOf(obj));
                }
            }
        } catch (JSONException e) {
        }

        AnalyticsControl.sendFirebaseEvent(eventId, bundle);
    }

    /**
     * AnalyticsControl gets the raw JSON string unchanged; Flurry gets it unpacked by
     * onFlurryEvent.
     */
    public static void onEvent(String eventId, String jsonContext) {
        AnalyticsControl.sendEvent(eventId, jsonContext);

        onFlurryEvent(eventId, jsonContext);
    }

    /**
     * Every value is flattened to text with String.valueOf, so Flurry sees only strings. For
     * example, {"timed":true,"level":3} logs level="3" as a timed event, and a timed value given
     * as the string "true" counts too. Unparseable JSON logs the event untimed and with no
     * parameters.
     */
    public static void onFlurryEvent(String eventName, String jsonContext){
        Map<String, String> params = new HashMap<String, String>();
        boolean timed = false;

        try {
            JSONObject jsonObject = new JSONObject(jsonContext);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object obj = jsonObject.get(key);

                String value = String.valueOf(obj);

                // A "timed" entry of true is dropped from the Flurry parameters and starts a timed
                // event, which endTimedEvent ends.
                if(key.equals("timed") && value.equals("true")){
                    timed = true;
                    continue;
                }

                params.put(key, value);
            }
        } catch (JSONException e) {
        }
        FlurryAgent.logEvent(eventName, params, timed);
    }

    public static void endTimedEvent(String eventName){
        FlurryAgent.endTimedEvent(eventName);
    }

    public static void setGameServer(String server) {
    }

    public static void setAge(int age) {

    }

    public static void onReward(int nRewardCash, String sRewardType) {
    }

    public static void onUse(String sItemId, int nItemAmount) {
    }

    public static void onPurchase(String sItemId, int nItemAmount, int nUseCash) {
    }

    public static void  logPurchaseEvent(float price, String currency, String orderId) {
        AnalyticsControl.sendPurchaseEvent(activity, price, currency, orderId);
    }

    public static void onChargeSuccess(String orderId) {
    }

    public static void onChargeRequest(String orderId, String productId, int amount, String currencyType,
                                       int virtualCurrencyAmount, String paymentType) {
    }

    public static void onBegin(String id) {
    }

    public static void onCompleted(String id) {
    }

    public static void onFailed(String id, String reason) {
    }


    public static void setUserProperty(String propertyName,String propertyValue) {
        AnalyticsControl.setUserProperty(activity, propertyName, propertyValue);
    }

    /**
     * Unlike the event methods, a JSON parse failure here drops the call entirely.
     */
    public static void setUserProperties(String json) {
        try {
            JSONObject jsonObject=new JSONObject(json);
            AnalyticsControl.setUserProperties(activity, jsonObject);
        } catch (JSONException e) {

        }
    }

    public static void setOnceProperty(String propertyName,String propertyValue) {
        AnalyticsControl.setOnceProperty(activity, propertyName, propertyValue);
    }

    /**
     * As in setUserProperties, invalid JSON means nothing is sent.
     */
    public static void setOnceProperties(String json) {
        try {
            JSONObject jsonObject=new JSONObject(json);
            AnalyticsControl.setOnceProperties(activity, jsonObject);
        } catch (JSONException e) {

        }
    }


    /**
     * Members go into a TreeMap, so AppsFlyer receives them sorted by key. The Firebase and
     * Facebook calls get empty Bundles and carry only the event name. Invalid JSON still sends all
     * three with no parameters.
     */
    public static void onStandardEvent(String eventName,String json) {
        TreeMap<String,Object> map=new TreeMap<>();
        try {
            JSONObject jsonObject=new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object obj = jsonObject.get(key);

                map.put(key,obj);
            }
        } catch (JSONException e) {

        }
        AnalyticsControl.sendAppsFlyerEvent(activity, eventName, map);
        AnalyticsControl.sendFirebaseEvent(eventName, new Bundle());
        AnalyticsControl.sendFacebookEvent(eventName, new Bundle());
    }

}
