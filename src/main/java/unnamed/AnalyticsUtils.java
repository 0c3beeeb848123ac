/*
 * Static helpers that gather device, app and screen facts, most of them catching failures and
 * returning a fallback value instead. Device and user ids are cached in static fields and
 * persisted in the "app_data" preferences under "d_id" and "u_id", so they survive restarts. The
 * advertising id lives in a field shared with AdIdFetcher, which fetchAdvertisingId runs on a new
 * thread. Package-manager lookups concern the calling context's own package.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.plugins.lib.base.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AnalyticsUtils {

    private static String deviceId;

    /**
     * Written by AdIdFetcher after each lookup and read by it as a cache; a throwing lookup leaves
     * it unchanged.
     */
    static String advertisingId;

    private static String userId = "";

    /**
     * Synchronized so concurrent first calls cannot create two UUIDs: memory cache first, then the
     * stored "d_id", and only if both are empty a new random UUID that is saved.
     */
    public static synchronized String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferencesUtils preferences = new SharedPreferencesUtils(context, "app_data");
            deviceId = preferences.get("d_id", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                preferences.put("d_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    public static String getUserId(Context context) {
        // Preferences are read only while the cached id is empty.
        if (TextUtils.isEmpty(userId)) {
            SharedPreferencesUtils preferences = new SharedPreferencesUtils(context, "app_data");
            userId = preferences.get("u_id", "");
        }

        return userId;
    }

    public static void setUserId(Context context, String userId) {
        // Empty ids and the already cached id are ignored, so repeated calls skip the preference
        // write.
        if (!TextUtils.isEmpty(userId) && !AnalyticsUtils.userId.equals(userId)) {
            AnalyticsUtils.userId = userId;
            SharedPreferencesUtils preferences = new SharedPreferencesUtils(context, "app_data");
            preferences.put("u_id", AnalyticsUtils.userId).apply();
        }
    }

    public static void openUrl(Context context, String url) {
        // A null context does nothing, and a failure to start the view intent, such as no handler
        // for the URI, is swallowed.
        if (context == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ignore) {}
    }

    // 网络连接
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return false;

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only wlan0 is inspected; without it the loop ends at the fallback string below.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();

                // A wlan0 interface without a readable hardware address gives null, unlike an
                // absent wlan0.
                if (macBytes == null) {
                    return null;
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon; six bytes give 18
                    // characters, 17 once the trailing colon is dropped.
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {}
        return "00000000000";
    }

    public static void fetchAdvertisingId(Context context, DeepLinkListener callback) {
        // Each call starts its own thread, and the callback runs on that thread, not on the
        // caller's.
        new Thread(new AdIdFetcher(callback, context)).start();
    }

    public static String getCurrentProcessName(Context context) {
        try {
            File file = new File("/proc/" + Process.myPid() + "/" + "cmdline");

            BufferedReader reader = new BufferedReader(new FileReader(file));
            // trim also strips the trailing NUL characters cmdline holds; a missing line or any
            // read error falls back to the package name.
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    public static boolean isCurrentProcess(Context context, String currentProcessName) {
        // SdkInitializer passes the package name, so only the process named exactly after the
        // package matches.
        String currentName = getCurrentProcessName(context);
        return currentName.equals(currentProcessName);
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static Size getScreenSize(Activity activity) {
        WindowManager window = activity.getWindowManager();
        Resources resources = activity.getResources();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(displayMetrics);
        int height;
        int width;
        // Landscape swaps the axes so both orientations report a portrait-shaped size: 2340x1080
        // landscape metrics give width 1080 and height 2340.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = displayMetrics.widthPixels;
            width = displayMetrics.heightPixels;
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        } else {
            // An undefined orientation starts from zero, leaving only the navigation bar height.
            height = 0;
            width = 0;
        }

        // The navigation bar height is added when the platform defines that dimension: 2340 plus
        // 126 gives 2466.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) height += resources.getDimensionPixelSize(resourceId);

        return new Size(width, height);
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isClassAvailable(String name) {
        try {
            // Only Exceptions are caught, so linkage errors raised while loading the class still
            // propagate.
            Class.forName(name);
            return true;
        } catch (Exception ignore) {}
        return false;
    }

    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // A label given as literal text has labelRes 0, so getString throws and a single space
            // is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return " ";
    }

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.625 is 26.25 + 0.5 =
        // 26.75, giving 26.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getMetaDataVersion(Activity activity) {
        String versionName = "1.0.0";

        try {
            PackageManager packageManager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The meta-data key is eight 'v' characters; missing metadata, a missing key or any
            // lookup error yields "1.0.0".
            String str = "v";
            str += "v";
            str += "v";
            str += "v";
            str += "v";
            str += "v";
            str += "v";
            str += "v";
            versionName = info.metaData.getString(str, "1.0.0");
        } catch (Exception ignore) {}

        return versionName;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMetaData(Context context, String name) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The unchecked cast defers a wrong T to a ClassCastException at the caller's
            // assignment; missing metadata or key gives null.
            if (info.metaData != null) return (T) info.metaData.get(name);
        } catch (Exception ignore) {}
        return null;
    }

    public static String getVersionName(Activity activity) {
        String versionName = "";
        String packageName = activity.getPackageName();
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            // Stays an empty string if the package lookup throws.
            versionName = info.versionName;
        } catch (Exception ignore) {}

        return versionName;
    }

    public static int getVersionCode(Activity activity) {
        int versionCode = 0;
        String packageName = activity.getPackageName();
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            // Stays zero if the lookup throws.
            versionCode = info.versionCode;
        } catch (Exception ignore) {}

        return versionCode;
    }

    // 计算时间跨度（日）
    public static int daysBetween(long smallDay, long bigDay) {
        // A zero start is treated as unset and gives 0 rather than days since the epoch.
        if (smallDay == 0) return 0;

        Date d1 = new Date(smallDay);
        Date d2 = new Date(bigDay);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        // Cutting both instants to local midnight counts calendar days: 23:00 to 01:00 the next
        // day gives 1.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        d1 = cal.getTime();

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        d2 = cal2.getTime();
        // Rounded, as a day across a daylight saving change lasts 23 or 25 hours.
        long interval = Math.round((d2.getTime() - d1.getTime()) / (60 * 60 * 24 * 1000.0));
        // A bigDay before smallDay gives a negative count.
        return (int) interval;
    }

    public static Bitmap getAppIcon(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            Drawable icon = activity.getApplicationInfo().loadIcon(pm);
            if (icon == null) {
                return null;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable) {
                Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                return bitmap;
            } else {
                // Any other drawable that is not a BitmapDrawable fails this cast and ends in the
                // null return below.
                return ((BitmapDrawable)icon).getBitmap();
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }
}
