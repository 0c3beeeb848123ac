/*
 * Static front end to the ThinkingData SDK. init registers the SDK instance under an app key,
 * keeps a weak reference to the activity and starts StartupTask. Every other method looks that
 * instance up again by app key on each call. Event, user-property and super-property calls catch
 * exceptions, so tracking failures never reach callers. Before init, appKey is null; methods that
 * read activityRef then throw inside their try and do nothing, while sendEvent checks the
 * reference and returns.
 */
package com.google.ana;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.plugins.lib.base.SharedPreferencesUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ThinkingTracker {

    /**
     * Set by init and used in every other method as the key for finding the SDK instance.
     */
    private static String appKey;

    /**
     * These fields, and the two day counters below, are written by StartupTask on its own thread;
     * until it has run, events carry their initial values.
     */
    static String pluginVersion = "";

    static String idfa = "";

    static String language = "";

    static String packageName = "";
    /**
     * Once onDestroy nulls this field, sendEvent returns early, and userSet, userAdd and
     * userSetOnce fail inside their try and do nothing.
     */
    static WeakReference<Activity> activityRef;

    static int retentionDay;
    static int playDay;

    public static void init(Activity activity, String appKey, String appUrl, boolean debug) {

        // appKey is stored first, and activityRef is set before StartupTask starts, because the
        // task's userSet and sendEvent calls need both.
        ThinkingTracker.appKey = appKey;

        // Debug mode builds a TDConfig set to DEBUG and turns on the SDK's track log; otherwise
        // the instance is created directly from the key and URL.
        if (debug) {
            final TDConfig config = TDConfig.getInstance(activity, appKey, appUrl);
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.sharedInstance(config);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        } else {
            ThinkingAnalyticsSDK.sharedInstance(activity, appKey, appUrl);
        }

        // 使用弱引用缓存一个 Activity 对象
        activityRef = new WeakReference<>(activity);

        // 异步执行一些耗时可能较长的操作。
        new Thread(new StartupTask(activity)).start();
    }


    /**
     * onResume and onPause have empty bodies, so calling them has no effect.
     */
    public static void onResume() {

    }


    /**
     * **登录 - 设置用户的 Distinct id**
     */
    public static void setUserId(Activity activity, String userId) {

        try {
            // Finds the instance through the given activity rather than activityRef, but still
            // depends on the appKey stored by init.
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activity, appKey);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.login(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause() {

    }

    /**
     * 设置用户属性
     */
    public static void userSet(JSONObject properties) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appKey);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_set(properties);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * user_add adds numeric values to existing user properties rather than replacing them.
     */
    public static void userAdd(JSONObject properties) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appKey);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_add(properties);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * user_setOnce keeps any existing value; DeviceInfoCallback uses it for the first-registration
     * fields.
     */
    public static void userSetOnce(JSONObject properties) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appKey);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_setOnce(properties);
            }
        } catch (Exception ignore) {
        }
    }

    public static void sendEvent(String eventKey, String params) {
        // 要求不能是空的事件名称
        if (TextUtils.isEmpty(eventKey))
            return;
        // Activity 引用为空时不发送
        if (activityRef == null || activityRef.get() == null)
            return;
        JSONObject properties;
        try {
            // A null or non-JSON params string throws, so the event starts empty; "{\"level\":3}"
            // keeps level and gains the common fields below.
            properties = new JSONObject(params);
        } catch (Exception e) {
            properties = new JSONObject();
        }
        // groupA and groupC come from the "w" preferences, and the literal string "null" is used
        // when a value is unset.
        SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(activityRef.get(), "w");
        try {
            // The common keys overwrite any keys of the same name in params; for example, an idfa
            // passed by the caller is replaced.
            properties.put("lan", language);
            // 当前的包名
            properties.put("pn", packageName);
            properties.put("tf_plugin_version", pluginVersion);
            properties.put("idfa", idfa);
            properties.put("groupA", preferencesUtils.get("groupA", "null"));
            properties.put("groupC", preferencesUtils.get("groupC", "null"));

            properties.put("sdk_play_day", playDay);
            properties.put("sdk_retention_day", retentionDay);

        } catch (Exception ignore) {
        }
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(
                    activityRef.get(), appKey);
            // If no instance is registered under appKey, the event is dropped without notice.
            if (thinkingAnalyticsSDK != null)
                thinkingAnalyticsSDK.track(eventKey, properties);
        } catch (Exception ignored) {
        }
    }

    public static String getUserDistinctId(Context context) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (thinkingAnalyticsSDK != null) {
                return thinkingAnalyticsSDK.getDistinctId();
            }
        } catch (Exception ignore) {
        }
        // Returns "" when no instance exists or the lookup throws.
        return "";
    }

    /**
     * The SDK attaches super properties to later events. This method and the two after it use the
     * caller's context rather than activityRef.
     */
    public static void setSuperProperties(Context context, JSONObject properties) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.setSuperProperties(properties);
            }
        } catch (Exception ignore) {

        }
    }

    public static void unsetSuperProperty(Context context, String key) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.unsetSuperProperty(key);
            }
        } catch (Exception ignore) {

        }
    }

    public static void clearSuperProperties(Context context) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appKey);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.clearSuperProperties();
            }
        } catch (Exception ignore) {

        }
    }

    public static void onDestroy() {
        // Only the activity reference is dropped; sendEvent and the activityRef-based user methods
        // do nothing until init runs again.
        activityRef = null;
    }
}
