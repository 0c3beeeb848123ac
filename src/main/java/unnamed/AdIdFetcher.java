/*
 * Runnable that reports the advertising id through a DeepLinkListener, reusing the value cached in
 * AnalyticsUtils when present and otherwise querying the Play services identifier client and
 * caching what it returns.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

final class AdIdFetcher implements Runnable {

    final DeepLinkListener callback;
    final Context context;

    AdIdFetcher(DeepLinkListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(AnalyticsUtils.advertisingId)) {
            if (callback != null) callback.onCallBack(AnalyticsUtils.advertisingId);
            return;
        }

        // Blocking lookup for a background thread; if it throws, the cache keeps its previous
        // value and the callback still fires with it.
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            AnalyticsUtils.advertisingId = idInfo == null ? null : idInfo.getId();
        } catch (Exception ignore) {}

        if (callback != null) callback.onCallBack(AnalyticsUtils.advertisingId);
    }
}
