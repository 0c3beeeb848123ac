/*
 * Chains deep-link handling: the link goes into AnalyticsControl first. Both the persisted value
 * and the forwarded value are then read back from AnalyticsControl.getCachedDeepLink rather than
 * taken from the argument.
 */
package com.google.ana;

import android.content.Context;

import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.SharedPreferencesUtils;

import unnamed.DeepLinkListener;

public final class DeepLinkCallback implements DeepLinkListener {

    final Context context;

    final DeepLinkListener callback;

    public DeepLinkCallback(Context context, DeepLinkListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 记录外链，缓存到 "user" 中的 DeepLinkUrl，并转发给下一个回调。
     */
    @Override
    public final void onCallBack(String deepLink) {
        AnalyticsControl.setDeepLink(deepLink);
        new SharedPreferencesUtils(context, "user")
                .put("DeepLinkUrl", AnalyticsControl.getCachedDeepLink())
                .apply();
        // With no next listener the chain ends once the link has been stored.
        if (callback != null)
            callback.onCallBack(AnalyticsControl.getCachedDeepLink());
    }
}
