/*
 * Robolectric checks of the analytics helpers: device and user ids persisted in the "app_data"
 * preferences, calendar day counting across time zones, manifest metadata, screen size in portrait
 * terms, package info with its cached version name, and display cutout handling. Each test reads
 * its results back from the shown Android APIs rather than trusting the helper alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = AnalyticsUtils.getDeviceId(context);
        assertFalse(id.isEmpty());
        // A second call returns the same id, and that id is the one saved under "d_id".
        assertEquals(id, AnalyticsUtils.getDeviceId(context));
        assertEquals(id, context.getSharedPreferences("app_data", 0).getString("d_id", null));
    }

    @Test
    public void userIdIsStoredAndEmptyIdsAreIgnored() {
        AnalyticsUtils.setUserId(context, "u1");
        // The empty id is ignored, so "u1" stays as the stored user id.
        AnalyticsUtils.setUserId(context, "");
        assertEquals("u1", AnalyticsUtils.getUserId(context));
        assertEquals("u1", context.getSharedPreferences("app_data", 0).getString("u_id", null));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        // Only two hours apart, but across midnight, so the count is 1; within one day it is 0.
        assertEquals(1, AnalyticsUtils.daysBetween(at(1, 23), at(2, 1)));
        assertEquals(0, AnalyticsUtils.daysBetween(at(1, 0), at(1, 23)));
        // Reversed order gives a negative count: day 3 back to day 1 is -2.
        assertEquals(-2, AnalyticsUtils.daysBetween(at(3, 12), at(1, 12)));
        // A zero start yields 0 rather than a count of days since the epoch.
        assertEquals(0, AnalyticsUtils.daysBetween(0, at(5, 12)));

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2026, Calendar.MARCH, 28, 12, 0, 0);
            long before = calendar.getTimeInMillis();
            // Counting elapsed hours would give 47 / 24, under two full days, so the result of 2
            // shows that calendar days are counted.
            calendar.set(2026, Calendar.MARCH, 30, 12, 0, 0);
            // The clocks go forward on March 29th.
            assertEquals(2, AnalyticsUtils.daysBetween(before, calendar.getTimeInMillis()));
        } finally {
            // The default zone is restored even if an assertion fails, so later tests keep the
            // original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void metadataVersionComesFromTheManifest() {
        // The value comes from the metadata in the manifest, read through an activity.
        assertEquals("1.2.0", AnalyticsUtils.getMetaDataVersion(Robolectric.setupActivity(Activity.class)));
    }

    @Test
    public void screenSizeIsInPortraitTermsWithTheNavigationBar() {
        Resources resources = context.getResources();
        // The height of the system navigation bar, in pixels, from the framework's own dimension
        // resource.
        int bar = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        for (String orientation : new String[]{"port", "land"}) {
            RuntimeEnvironment.setQualifiers(orientation);
            Activity activity = Robolectric.setupActivity(Activity.class);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Size size = AnalyticsUtils.getScreenSize(activity);
            // In both orientations, width is the shorter side and height is the longer side plus
            // the navigation bar.
            assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels), size.width);
            assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels) + bar, size.height);
        }
    }

    @Test
    public void appInfoReadsThePackage() throws Exception {
        assertEquals("1.0.0", AppInfo.getAppVersion(context));
        assertEquals(1, AppInfo.getAppBuild(context));
        // A null context gives -1 rather than an exception.
        assertEquals(-1, AppInfo.getAppBuild(null));
        assertEquals("org.cocos2dx.javascript", AppInfo.getAppBundleID(context));

        // A package without a version name, read twice before anything is cached.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = null;
        Field cache = AppInfo.class.getDeclaredField("appVersionName");
        cache.setAccessible(true);
        // Resets the static field to the empty string, so the next call does not reuse a version
        // read earlier.
        cache.set(null, "");
        assertNull(AppInfo.getAppVersion(context));
        assertNull(AppInfo.getAppVersion(context));
    }

    @Test
    public void cutoutInsetsAndMode() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The test activity has no display cutout, so all four insets are 0.
        assertEquals("0/0/0/0", DisplayCutoutUtils.getCutoutInsetsText(activity));
        // true asks for short-edge layout into the cutout, and false forbids it.
        DisplayCutoutUtils.setCutoutMode(activity, true);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        DisplayCutoutUtils.setCutoutMode(activity, false);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    private static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // The minute is fixed at 30 so that hour-based cases like 23 to 1 stay on their intended
        // sides of midnight.
        calendar.set(2026, Calendar.JUNE, day, hour, 30, 0);
        return calendar.getTimeInMillis();
    }
}
