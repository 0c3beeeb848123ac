/*
 * Static readers of device and locale facts from Build, the resources and the telephony and
 * connectivity services, used to fill event fields. Each call reads the current value; nothing is
 * cached.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * What the events say of the device, read from Android.
 */
final class DeviceInfo {

    static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation, so the same phone gives "1080x2400"
        // upright and "2400x1080" turned.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getMccMnc(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network operator is the MCC followed by the MNC, such as "310260", and it is empty
        // when the device is not registered on a network.
        return telephony == null ? "" : telephony.getNetworkOperator();
    }

    static String getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // "none" is returned both when no network is active and when one exists but is not
            // connected.
            return "none";
        }
        // Any type other than Wi-Fi, Ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getLocation(Context context) {
        // The country comes from the resources' configuration locale, which can differ from the
        // default locale that getLanguage reads.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    static String getDeviceId(Context context) {
        return AnalyticsUtils.getDeviceId(context);
    }

    /**
     * New for every session, so each session id differs.
     */
    static String getSessionSalt() {
        return UUID.randomUUID().toString();
    }
}
