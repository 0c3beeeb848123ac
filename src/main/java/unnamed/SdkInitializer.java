/*
 * Entry point that initializes Firebase only in the process named after the package and only when
 * Firebase is present; isRemoteFlagEnabled answers false without Remote Config.
 */
package unnamed;

import android.content.Context;

public class SdkInitializer {

    public static void init(Context context) {
        boolean isCurrent = AnalyticsUtils.isCurrentProcess(context, context.getPackageName());
        if (!isCurrent) return;
        if (RemoteConfigHelper.isFirebaseAvailable()) RemoteConfigHelper.init(context);
    }

    public static boolean isRemoteFlagEnabled(String key) {
        if (RemoteConfigHelper.isRemoteConfigAvailable()) return RemoteConfigHelper.getRemoteBoolean(key);
        return false;
    }
}
