/*
 * Deep-link listener that ignores the URL it receives and only calls
 * AnalyticsControl.incrementSessionTime.
 */
package com.google.ana;

import com.plugin.analytics.AnalyticsControl;

import unnamed.DeepLinkListener;

public final class AnalyticsResetCallback implements DeepLinkListener {

    @Override
    public final void onCallBack(String url) {
        AnalyticsControl.incrementSessionTime();
    }
}
