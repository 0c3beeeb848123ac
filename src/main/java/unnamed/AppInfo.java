/*
 * Holds app metadata in static fields for the event payloads. The version name and version code
 * are read from the package manager on first use and cached, while the channel, user id and extra
 * info are set by callers. The extra info also feeds the upload signature in ReportClient.postLog.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

public class AppInfo {
    /**
     * An empty string, or null for a package without a version name, means "not loaded yet"; a
     * lookup that fails leaves it empty, so the next call retries.
     */
    private static String appVersionName = "";
    /**
     * -1 means not read yet; a failed lookup leaves it at -1, so getAppBuild retries on the next
     * call.
     */
    private static int appVersionCode = -1;
    private static String channel = "";
    private static String userID = "";
    /**
     * Appended to the base64 payload before hashing in ReportClient.postLog, so changing it
     * changes the signature prefix of every later upload.
     */
    private static String extraInfo = "";

    public static String getChannel() {
        return channel;
    }

    public static String getAppBundleID(Context context) {
        return context.getPackageName();
    }

    public static void setChannel(String strChannel) {
        channel = strChannel;
    }

    public static String getUserID() {
        return userID;
    }

    public static String getAppVersion(Context context) {
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packInfo != null) {
                    appVersionName = packInfo.versionName;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return appVersionName;
    }

    public static void setUserID(String id) {
        userID = id;
    }

    /**
     * A null context returns -1 without reading or filling the cache.
     */
    public static int getAppBuild(Context context) {
        if (context == null) {
            Logger.logVerbose("context is null");
            return -1;
        } else {
            if (appVersionCode == -1) {
                try {
                    PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    appVersionCode = packInfo.versionCode;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            return appVersionCode;
        }
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static void setExtraInfo(String info) {
        extraInfo = info;
    }
}
