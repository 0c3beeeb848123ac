package unnamed;

import java.util.Map;

/**
 * AppsFlyer's conversion callbacks, as AttributionListener hands them on.
 */
public interface AppsFlyerCallback {
    void onConversionDataSuccess(String adsetId, String campaign, Map map);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map map);

    void onAttributionFailure(String error);
}
