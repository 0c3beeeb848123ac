/*
 * Runs on the background thread started by ThinkingTracker.init. It fills ThinkingTracker's static
 * fields, which sendEvent adds to the events it sends, and fires a one-time new_device event. It
 * then updates the launch-day counters in the "app_data" preferences, pushes version and day user
 * properties, and finally sends new_session. Because new_device is sent before playDay and
 * retentionDay are computed, it carries their earlier values, which are 0 in a fresh process.
 */
package com.google.ana;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.plugins.lib.base.SharedPreferencesUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AnalyticsUtils;

final class StartupTask implements Runnable {

    final Activity activity;

    StartupTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // PackageName
        ThinkingTracker.packageName = activity.getPackageName();
        try {
            // 谷歌广告 id
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            ThinkingTracker.idfa = info == null ? null : info.getId();
        } catch (Exception ignore) {
        }
        // 插件的版本
        ThinkingTracker.pluginVersion = AnalyticsUtils.getMetaDataVersion(activity);
        // 国际化
        final String language = Locale.getDefault().getLanguage();
        final String country = Locale.getDefault().getCountry();
        // Only Chinese gets a region suffix: zh with CN gives zh_CN and zh with TW gives zh_TW,
        // while en with US stays en.
        ThinkingTracker.language = language.equals("zh") ? (language + "_" + country) : language;
        // new_device 系统事件
        final SharedPreferencesUtils newDevicePrefs = new SharedPreferencesUtils(
                activity, "analysis");
        // The flag defaults to true, so the event fires on the first run with fresh preferences,
        // and the flag is then cleared for later runs.
        if (newDevicePrefs.get("new_device", true)) {
            ThinkingTracker.sendEvent("new_device", null);
            newDevicePrefs.put("new_device", false).apply();
        }
        final SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(
                activity,
                "app_data"
        );
        // 用户属性【sdk_play_day】是累计打开 APP 的天数：与上一次打开的时间相隔天数大于 0 时 +1。
        long installTime = preferencesUtils.get("installTime", 0L);
        if (installTime == 0L) {
            installTime = System.currentTimeMillis();
            preferencesUtils.put("installTime", installTime);
        }
        long appStartTime = preferencesUtils.get("appStartTime", 0L);
        ThinkingTracker.playDay = preferencesUtils.get("appPlayDay", 1);
        // The counter rises by one per qualifying launch regardless of the gap: stored appPlayDay
        // 3 with daysBetween 2 gives 4, not 5.
        if (AnalyticsUtils.daysBetween(appStartTime, System.currentTimeMillis()) > 0) {
            ThinkingTracker.playDay++;
            preferencesUtils.put("appPlayDay", ThinkingTracker.playDay);
        }
        // appStartTime is refreshed on every run, so the next launch is compared against this one.
        preferencesUtils.put("appStartTime", System.currentTimeMillis()).apply();

        // SDK 留存天数
        ThinkingTracker.retentionDay = AnalyticsUtils.daysBetween(
                installTime, System.currentTimeMillis());

        // 设置一次用户属性
        JSONObject properties = new JSONObject();
        // If a put throws, the properties collected so far are still sent by userSet below.
        try {
            // 最新的版本号
            properties.put("sdk_update_version",
                    AnalyticsUtils.getVersionName(activity));
            // 最新的 Build 号
            properties.put("sdk_update_version_build",
                    AnalyticsUtils.getVersionCode(activity));
            // 更新日期
            properties.put("sdk_update_date",
                    new Date());
            properties.put("sdk_play_day", ThinkingTracker.playDay);
            properties.put("sdk_retention_day", ThinkingTracker.retentionDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置用户属性
        ThinkingTracker.userSet(properties);
        // new_session is sent after the day counters are updated, so it carries the new playDay
        // and retentionDay.
        ThinkingTracker.sendEvent("new_session", null);
    }
}
