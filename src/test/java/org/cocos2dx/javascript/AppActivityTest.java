/*
 * Launches AppActivity once and checks what startup does: it publishes the activity to static
 * fields of AppActivity, AnalyticsBridge and Notice, enables analytics, requests the notification
 * permission and gets PayManager ready. It then drives pause, stop and destroy, expects AdsManager
 * to log init and each lifecycle step in order, and expects analytics and billing to be off
 * afterwards.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.android.vending.billing.IInAppBillingService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AnalyticsSdk;
import unnamed.PayManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsUpTheBridgesAndHandsOnTheLifecycle() {
        ActivityController<AppActivity> activity = Host.launch(new IInAppBillingService.Stub());
        assertSame(activity.get(), AppActivity.app);
        assertSame(activity.get(), AnalyticsBridge.activity);
        assertSame(activity.get(), Notice.ctxt);
        assertTrue(AnalyticsSdk.isEnabled());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity.get()).getLastRequestedPermission().requestedPermissions);
        // Billing becomes ready after the launch returns, so it is awaited rather than asserted.
        assertTrue(Host.await(() -> PayManager.isReady(PayManager.getInstance())));

        activity.pause().stop().destroy();
        assertEquals(Arrays.asList("init testServer=false", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
                Host.logs("AdsManager"));
        assertFalse(AnalyticsSdk.isEnabled());
        assertFalse(PayManager.isReady(PayManager.getInstance()));
    }
}
