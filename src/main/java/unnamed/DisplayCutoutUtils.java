/*
 * Controls and reports how an activity's window relates to the display cutout, on Android P and
 * later only. setCutoutMode toggles whether the window may lay out into the cutout area, while
 * getCutoutInsetsText formats the safe insets read by readCutoutInsets as top/left/bottom/right
 * text, using a fresh CutoutInsets whenever the platform or window cannot supply them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class DisplayCutoutUtils {

    /**
     * 设置沉浸式
     */
    public static void setCutoutMode(Activity activity, boolean isImmersive) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only the layoutInDisplayCutoutMode field of the LayoutParams object returned by
            // getAttributes is changed here, then the params are set back on the window.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // True lets content extend into the cutout along the short screen edges; false keeps
            // the window out of the cutout area entirely.
            if (isImmersive) {
                // when true
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                // when false
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Display cutout safe insets as "top/left/bottom/right".
     */
    public static String getCutoutInsetsText(Activity activity) {
        CutoutInsets safeInsets = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            safeInsets = readCutoutInsets(activity);
        }

        if (safeInsets == null) {
            safeInsets = new CutoutInsets();
        }

        // Example: a 90-pixel notch at the top with no other insets gives "90/0/0/0".
        return "" + safeInsets.getTop() + '/' + safeInsets.getLeft() + '/' + safeInsets.getBottom() + '/'
                + safeInsets.getRight();
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static CutoutInsets readCutoutInsets(Activity activity) {
        CutoutInsets safeInsets = new CutoutInsets();
        View decor = activity.getWindow().getDecorView();
        // Root insets exist only once the view is attached to a window; before that these checks
        // return the unfilled insets instead of throwing.
        if (decor == null) return safeInsets;

        WindowInsets rootInsets = decor.getRootWindowInsets();
        if (rootInsets == null) return safeInsets;

        DisplayCutout displayCutout = rootInsets.getDisplayCutout();
        if (displayCutout == null) return safeInsets;

        safeInsets.setTop(displayCutout.getSafeInsetTop());
        safeInsets.setBottom(displayCutout.getSafeInsetBottom());
        safeInsets.setLeft(displayCutout.getSafeInsetLeft());
        safeInsets.setRight(displayCutout.getSafeInsetRight());
        safeInsets.setRadius(0);
        return safeInsets;
    }

}
