/*
 * Adapts AppsFlyer conversion callbacks to an AppsFlyerCallback delegate. On success it pulls two
 * fields out of the conversion map, and it passes the other three callbacks through unchanged.
 * Each callback does nothing when the delegate is null.
 */
package com.google.ana;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import unnamed.AppsFlyerCallback;

public final class AttributionListener implements AppsFlyerConversionListener {

    final AppsFlyerCallback delegate;

    public AttributionListener(AppsFlyerCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onConversionDataSuccess(Map map) {
        if (delegate != null) {
            // The empty defaults survive only when the lookup throws, for example a null map or a
            // non-String value failing the cast; a missing key gives null instead.
            String adsetId = "";
            String campaign = "";
            try {
                adsetId = (String) map.get("af_c_id");
                campaign = (String) map.get("campaign");
            } catch (Exception e) {
                e.printStackTrace();
            }
            delegate.onConversionDataSuccess(adsetId, campaign, map);
        }
    }

    @Override
    public final void onConversionDataFail(String s) {
        if (delegate != null)
            delegate.onConversionDataFail(s);
    }

    @Override
    public final void onAppOpenAttribution(Map map) {
        if (delegate != null)
            delegate.onAppOpenAttribution(map);
    }

    @Override
    public final void onAttributionFailure(String s) {
        if (delegate != null)
            delegate.onAttributionFailure(s);
    }
}
