/*
 * Robolectric tests of AdsBridge, the calls the script makes for ads; each test launches the app
 * and clears the log, then compares the scripts handed back (Host.evals) and the AdsManager log
 * lines against exact expected lists. Before start, every ad reports not ready and show calls log
 * "not ready"; after start they succeed. Each check of evals follows Host.settle(50).
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.IInAppBillingService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsBridgeTest {

    @Before
    public void launch() {
        Host.launch(new IInAppBillingService.Stub());
        // Clearing after launch keeps launch-time AdsManager lines, such as init, out of the
        // exact-list asserts.
        ShadowLog.clear();
    }

    @Test
    public void startDeliversTheConfigToTheScript() {
        assertFalse(AdsBridge.isRewardVideoReady());
        AdsBridge.start();
        Host.settle(50);
        // start must hand the script exactly one call: setConfigConstant with the same JSON that
        // getConfigConstant returns.
        assertEquals(Arrays.asList("setConfigConstant(" + AdsBridge.getConfigConstant() + ")"), Host.evals());
        assertTrue(AdsBridge.isRewardVideoReady());
    }

    @Test
    public void rewardVideoReportsTheValueOfItsCallOrFails() {
        AdsBridge.setRewardVideoListener();
        // Before start, the video fails whatever value is passed.
        AdsBridge.showRewardVideo("5");
        Host.settle(50);
        assertEquals(Arrays.asList("onRewardVideoFailedCallback()"), Host.evals());

        AdsBridge.start();
        Host.settle(50);
        // Clearing here also resets Host.evals, as the counts below show: each shown video yields
        // two callbacks, so 4 after the second one.
        ShadowLog.clear();
        AdsBridge.showRewardVideo("{\"coins\":7}");
        Host.settle(50);
        // Both listeners hear it: the one set before start and the one start adds.
        assertEquals("onRewardVideoCallback({\"coins\":7})", Host.evals().get(1));
        AdsBridge.showRewardVideoWithAdScene("shop");
        Host.settle(50);
        assertEquals(4, Host.evals().size());
        assertTrue(Host.logs("AdsManager").contains("showRewardVideo scene=shop: completed"));
    }

    @Test
    public void interstitialAndOpenAdAreReadyAfterStart() {
        assertFalse(AdsBridge.isInterstitialReady() || AdsBridge.isOpenAdReady());
        // Shown before start, so the first line is "not ready" and the start line comes after it.
        AdsBridge.showInterstitialAD();
        AdsBridge.start();
        assertTrue(AdsBridge.isInterstitialReady() && AdsBridge.isOpenAdReady());
        AdsBridge.showInterstitialADWithAdScene("level_end");
        AdsBridge.showOpenAd();
        AdsBridge.showOpenAdWithAdScene("launch");
        Host.settle(50);
        assertEquals(Arrays.asList("showInterstitial scene=: not ready", "start",
                "showInterstitial scene=level_end: shown", "showOpenAd scene=: shown", "showOpenAd scene=launch: shown"),
                Host.logs("AdsManager"));
    }

    @Test
    public void bannersAndInGameAdChangeWhatIsShown() {
        // The "true"/"false" argument is logged as offset, and each line ends with the set of ads
        // showing; show and hide calls change that set, and hiddenAllAds empties it.
        AdsBridge.showBottomADBannar("false");
        assertFalse(AdsBridge.isBannerReady() || AdsBridge.isNativeBannerReady() || AdsBridge.isInGameADready());
        AdsBridge.start();
        assertTrue(AdsBridge.isBannerReady() && AdsBridge.isNativeBannerReady() && AdsBridge.isInGameADready());
        AdsBridge.showBottomADBannar("true");
        AdsBridge.showInGameAD("false");
        AdsBridge.hiddenBottomADBannar();
        // The native banner calls are logged as plain banner show and hide, so they change the
        // same banner entry.
        AdsBridge.showNativeADBannar("true");
        AdsBridge.hiddenNativeADBannar();
        AdsBridge.showBottomADBannar("true");
        AdsBridge.hiddenInGameAD();
        AdsBridge.showInGameAD("true");
        AdsBridge.hiddenAllAds();
        Host.settle(50);
        assertEquals(Arrays.asList("show banner offset=false: not ready: showing []", "start",
                "show banner offset=true: showing [banner]", "show inGame offset=false: showing [banner, inGame]",
                "hide banner: showing [inGame]", "show banner offset=true: showing [banner, inGame]",
                "hide banner: showing [inGame]", "show banner offset=true: showing [banner, inGame]",
                "hide inGame: showing [banner]", "show inGame offset=true: showing [banner, inGame]",
                "hiddenAllAds: showing []"), Host.logs("AdsManager"));
    }

    @Test
    public void settingsAndLifecycleReachTheAdSdk() {
        AdsBridge.useCNServer();
        AdsBridge.setPersonalizedAds();
        // Both setters turn their flag on, and testServer stays false because nothing here sets
        // it.
        assertEquals("{\"testServer\":false,\"cnServer\":true,\"personalizedAds\":true}", AdsBridge.getConfigConstant());
        // Only the last five log lines are compared against the six calls, so one type's output,
        // if there is any, goes unchecked.
        for (int type = 1; type <= 6; type++) {
            AdsBridge.onLifeCycleEvent(type);
        }
        List<String> logs = Host.logs("AdsManager");
        assertEquals(Arrays.asList("onStart", "onStop", "onResume", "onPause", "onDestroy"), logs.subList(logs.size() - 5, logs.size()));
    }
}
