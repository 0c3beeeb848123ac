/*
 * Bridges Facebook's deferred app-link fetch to a DeepLinkListener by turning the fetched target
 * Uri into a string.
 */
package com.google.ana;

import com.facebook.applinks.AppLinkData;

import unnamed.DeepLinkListener;

public final class DeferredLinkListener implements AppLinkData.CompletionHandler {

    final DeepLinkListener callback;

    public DeferredLinkListener(DeepLinkListener callback) {
        this.callback = callback;
    }

    /**
     * 取到延迟外链时，把目标 Uri 转发给回调；结果为 null 时忽略。
     */
    @Override
    public final void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (appLinkData != null) {
            // The string is built before the listener null check, so it is computed even when no
            // listener is set.
            final String deepLink = appLinkData.getTargetUri().toString();
            if (null != callback)
                callback.onCallBack(deepLink);
        }
    }
}
