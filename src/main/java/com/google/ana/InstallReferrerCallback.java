/*
 * Handles the result of the Play Install Referrer connection. On success it stores the raw
 * referrer string in the supplied preferences. When a context is present, it also turns each
 * key=value pair into an analytics user property and then stores the whole string under "utm".
 */
package com.google.ana;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.SharedPreferencesUtils;

public final class InstallReferrerCallback implements InstallReferrerStateListener {

    final InstallReferrerClient referrerClient;

    final SharedPreferencesUtils prefs;

    final Context context;

    public InstallReferrerCallback(
            InstallReferrerClient referrerClient,
            SharedPreferencesUtils prefs,
            Context context
    ) {
        this.referrerClient = referrerClient;
        this.prefs = prefs;
        this.context = context;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Other response codes store nothing; the connection is ended for every code.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                final String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                // The referrer is saved before parsing, so it is kept even if setting the
                // properties fails.
                prefs.put("install_reference", referrer).apply();
                if (context != null) {
                    // Example: "utm_source=a&utm_medium=b" gives utm_source→a and utm_medium→b. A
                    // part without "=" is skipped, and "k=v=w" yields only k→v because the extra
                    // pieces are dropped.
                    final String[] split = referrer.split("&");
                    // A failure in any setUserProperty call abandons the remaining pairs and the
                    // utm property, and it never reaches the outer RemoteException handler.
                    try {
                        for (int i = 0; i < split.length; i++) {
                            // 把每个由 & 分割的参数独立取出
                            final String[] split2 = split[i].split("=");
                            if (split2.length >= 2) {
                                // 独立设置一次用户属性。
                                AnalyticsControl.setUserProperty(context, split2[0], split2[1]);
                            }
                        }
                        // 把完整的 referrer 作为 utm 再设置一次
                        AnalyticsControl.setUserProperty(context, "utm", referrer);
                    } catch (Exception ignore) {
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        referrerClient.endConnection();
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }
}
