/*
 * Static entry points that set up several analytics SDKs once and then pass events, purchases,
 * user properties and lifecycle calls on to them. initAnalytics must run first, because it stores
 * the Application that sendFacebookEvent uses and fills FirebaseHolder.firebaseAnalytics, which
 * sendFirebaseEvent checks for null. ThinkingTracker is started separately by activeThinkingData
 * with an Activity, and all four user-property setters forward to it. AppsFlyer attribution
 * results come back through the nested Attribution class, which writes the ad set and campaign as
 * ThinkingTracker user properties. The last deep link handed to setDeepLink stays in a static
 * field until it is read.
 */
package com.plugin.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.google.ana.AnalyticsResetCallback;
import com.google.ana.AttributionListener;
import com.google.ana.DeepLinkCallback;
import com.google.ana.DeferredLinkListener;
import com.google.ana.DeviceInfoCallback;
import com.google.ana.FirebaseHolder;
import com.google.ana.InstallReferrerCallback;
import com.google.ana.ThinkingTracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.plugins.lib.base.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AnalyticsUtils;
import unnamed.AppsFlyerCallback;
import unnamed.EventDispatcher;

/**
 * Joins the analytics SDKs and the com.google.ana parts: Firebase, Flurry, AppsFlyer with its
 * attribution, the install referrer, Facebook's deferred link and ThinkingData through
 * ThinkingTracker. The SDK keys are read from the manifest's meta-data.
 */
public class AnalyticsControl {
    private static final String TAG = "AnalyticsControl";
    private static Application application;
    /**
     * Starts as an empty string rather than null and holds whatever setDeepLink last received.
     */
    private static String cachedDeepLink = "";
    /**
     * Starts at 0 and rises by one on each incrementSessionTime call.
     */
    private static int sessionTime;

    /**
     * Order matters here: the Application and the Firebase instance are stored before anything
     * else can use them, and the AppsFlyer init precedes its start.
     */
    public static void initAnalytics(Application app) {
        application = app;
        FirebaseHolder.firebaseAnalytics = FirebaseAnalytics.getInstance(app);
        // The Flurry key is read from the manifest meta-data entry "FlurryKey".
        new FlurryAgent.Builder().build(app, AnalyticsUtils.<String>getMetaData(app, "FlurryKey"));

        // Conversion results reach the nested Attribution class through AttributionListener.
        AppsFlyerLib.getInstance().init(AnalyticsUtils.<String>getMetaData(app, "AppsFlyerKey"),
                new AttributionListener(new Attribution()), app);
        AppsFlyerLib.getInstance().start(app);

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(app).build();
        // The callback receives the client itself together with the "user" preferences file, so it
        // can work with both once the connection answers.
        referrerClient.startConnection(new InstallReferrerCallback(referrerClient,
                new SharedPreferencesUtils(app, "user"), app));

        FacebookSdk.sdkInitialize(app);
        // The deferred app link is fetched only after the Facebook SDK is initialised on the line
        // above.
        AppLinkData.fetchDeferredAppLinkData(app, new DeferredLinkListener(new DeepLinkCallback(app, null)));

        // Registers a callback with EventDispatcher; it is added on every call, so calling
        // initAnalytics twice adds it twice.
        EventDispatcher.addCallback(new AnalyticsResetCallback());
    }

    public static void activeThinkingData(Activity activity, String server, String token, boolean debug) {
        // ThinkingTracker.init takes the token before the server, the reverse of this method's
        // parameter order.
        ThinkingTracker.init(activity, token, server, debug);
        AnalyticsUtils.fetchAdvertisingId(activity, new DeviceInfoCallback(activity));
    }

    public static void onResume() {
        ThinkingTracker.onResume();
    }

    public static void onPause() {
        ThinkingTracker.onPause();
    }

    public static void onDestroy() {
        ThinkingTracker.onDestroy();
    }

    public static void incrementSessionTime() {
        sessionTime++;
    }

    public static String getUserDistinctId(Context context) {
        return ThinkingTracker.getUserDistinctId(context);
    }

    public static String getUserId(Context context) {
        return AnalyticsUtils.getUserId(context);
    }

    public static void setUserId(Context context, String userId) {
        AnalyticsUtils.setUserId(context, userId);
        // context must be an Activity, since it is cast; the id is saved through AnalyticsUtils
        // first and then handed to ThinkingTracker.
        ThinkingTracker.setUserId((Activity) context, userId);
    }

    public static void sendEvent(String eventName, String json) {
        ThinkingTracker.sendEvent(eventName, json);
    }

    public static void sendFirebaseEvent(String eventName, Bundle bundle) {
        // Before initAnalytics has run, the holder is null and the event is dropped without
        // notice.
        if (FirebaseHolder.firebaseAnalytics != null) {
            FirebaseHolder.firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void sendAppsFlyerEvent(Activity activity, String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(activity, eventName, values);
    }

    public static void sendFacebookEvent(String eventName, Bundle bundle) {
        // Uses the Application stored by initAnalytics, and a new logger is made for each event.
        AppEventsLogger.newLogger(application).logEvent(eventName, bundle);
    }

    /**
     * Reports the revenue to AppsFlyer and Firebase as their standard purchase events.
     */
    public static void sendPurchaseEvent(Activity activity, float price, String currency, String orderId) {
        // AppsFlyer receives its own standard revenue, currency and order id keys with the
        // purchase event type.
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, price);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.ORDER_ID, orderId);
        sendAppsFlyerEvent(activity, AFInAppEventType.PURCHASE, values);

        Bundle bundle = new Bundle();
        // Going through the String keeps the decimal the caller meant: 0.99f becomes 0.99, whereas
        // a direct widening gives 0.9900000095367432.
        bundle.putDouble("value", Double.parseDouble(String.valueOf(price)));
        bundle.putString("currency", currency);
        bundle.putString("transaction_id", orderId);
        sendFirebaseEvent("purchase", bundle);
    }

    public static void setUserProperty(Context context, String key, String value) {
        try {
            // JSONObject.put declares a checked exception; if it fails, the property is skipped
            // without notice.
            ThinkingTracker.userSet(new JSONObject().put(key, value));
        } catch (Exception ignore) {
        }
    }

    public static void setUserProperties(Context context, JSONObject properties) {
        ThinkingTracker.userSet(properties);
    }

    public static void setOnceProperty(Context context, String key, String value) {
        try {
            ThinkingTracker.userSetOnce(new JSONObject().put(key, value));
        } catch (Exception ignore) {
        }
    }

    public static void setOnceProperties(Context context, JSONObject properties) {
        ThinkingTracker.userSetOnce(properties);
    }

    public static void setDeepLink(String deepLink) {
        cachedDeepLink = deepLink;
    }

    public static String getCachedDeepLink() {
        return cachedDeepLink;
    }

    /**
     * Records the AppsFlyer attribution as user properties.
     */
    static final class Attribution implements AppsFlyerCallback {
        @Override
        public void onConversionDataSuccess(String adsetId, String campaign, Map map) {
            try {
                // Only the ad set and campaign are kept and the map is ignored; org.json's put
                // with a null value drops the key, so a null adsetId sets no af_adset_id.
                ThinkingTracker.userSet(new JSONObject().put("af_adset_id", adsetId).put("af_campaign", campaign));
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onConversionDataFail(String error) {
            Log.w(TAG, "conversion data failed: " + error);
        }

        @Override
        public void onAppOpenAttribution(Map map) {
            Log.i(TAG, "app open attribution: " + map);
        }

        @Override
        public void onAttributionFailure(String error) {
            Log.w(TAG, "attribution failed: " + error);
        }
    }
}
