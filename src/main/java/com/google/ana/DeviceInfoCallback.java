/*
 * Deep-link listener whose argument is used as the advertising id. It builds one JSON object of
 * device, user and first-registration details and hands it to ThinkingTracker.userSetOnce. Because
 * everything sits in one try, nothing is sent if any lookup throws, and the exception is
 * swallowed.
 */
package com.google.ana;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.Date;

import org.json.JSONObject;

import unnamed.DeepLinkListener;
import unnamed.AnalyticsUtils;

public final class DeviceInfoCallback implements DeepLinkListener {

    final Activity activity;

    public DeviceInfoCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallBack(String idfa) {
        try {
            JSONObject properties = new JSONObject();
            // AppsFlyer 的用户 ID
            properties.put("af_u_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
            properties.put("af_d_id", AnalyticsUtils.getDeviceId(activity));

            // idfa may be null, and JSONObject.put with a null value removes the key instead of
            // storing it.
            properties.put("idfa", idfa);

            properties.put("tf_uid", AnalyticsUtils.getUserId(activity));

            // 首次注册版本号
            properties.put("sdk_register_version", AnalyticsUtils.getVersionName(activity));
            // 首次注册 Build 号
            properties.put("sdk_register_version_build", AnalyticsUtils.getVersionCode(activity));
            // 注册日期
            properties.put("sdk_register_date", new Date());

            properties.put("sdk_country_code", AnalyticsUtils.getCountryCode());

            ThinkingTracker.userSetOnce(properties);
        } catch (Exception ignore) {
        }
    }
}
