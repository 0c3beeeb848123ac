// Stand-in for the ad SDK over the ad networks (not part of this shell): no network and no real
// ads. It keeps the state that the calls imply, logs each call under the tag AdsManager and calls
// its listeners back. Every ad is ready once start has run; init starts afresh for a new activity.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its state in static fields, so each init clears the listeners, the set of ads on screen
 * and the flags for the next activity. Listeners get the config and reward-ready calls only if
 * they are added before the main looper runs the task that start posts. Every readiness check
 * answers started. A reward video tells each listener at once that it completed, or that it failed
 * if start has not run.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";
    private static final List<ConfigConstantListener> configListeners = new CopyOnWriteArrayList<>();
    private static final List<RewardVideoListener> rewardListeners = new CopyOnWriteArrayList<>();
    /** The ads on screen now: "banner" and "inGame". */
    private static final Set<String> showing = new TreeSet<>();
    private static boolean started;
    private static boolean testServer;
    private static boolean cnServer;
    private static boolean personalizedAds;

    public static void init(Activity activity, RelativeLayout layout, boolean isTestServer) {
        configListeners.clear();
        rewardListeners.clear();
        showing.clear();
        started = false;
        testServer = isTestServer;
        cnServer = false;
        personalizedAds = false;
        Log.i(TAG, "init testServer=" + isTestServer);
    }

    public static void start() {
        started = true;
        Log.i(TAG, "start");
        // The config and the first reward video arrive after start has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConfigConstantListener listener : configListeners) {
                    listener.onConfigConstantReceived();
                }
                for (RewardVideoListener listener : rewardListeners) {
                    listener.rewaredVideoReady();
                }
            }
        });
    }

    public static void useCnServer() {
        cnServer = true;
        Log.i(TAG, "useCnServer");
    }

    public static String getConfigConstant() {
        JSONObject config = new JSONObject();
        try {
            config.put("testServer", testServer);
            config.put("cnServer", cnServer);
            config.put("personalizedAds", personalizedAds);
        } catch (JSONException e) {
        }
        return config.toString();
    }

    public static void addConfigConstantListener(ConfigConstantListener listener) {
        configListeners.add(listener);
    }

    public static void addRewardVideoListener(RewardVideoListener listener) {
        rewardListeners.add(listener);
    }

    public static void setPersonalizedAds(boolean personalized) {
        personalizedAds = personalized;
        Log.i(TAG, "setPersonalizedAds " + personalized);
    }

    public static boolean isInterstitialReady() {
        return started;
    }

    public static boolean isBannerReady() {
        return started;
    }

    public static boolean isNativeBannerReady() {
        return started;
    }

    public static boolean isInGameAdReady() {
        return started;
    }

    public static boolean isRewardVideoReady() {
        return started;
    }

    public static boolean isOpenAdReady() {
        return started;
    }

    public static void showInterstitial() {
        showInterstitialWithAdScene("");
    }

    public static void showInterstitialWithAdScene(String adScene) {
        Log.i(TAG, "showInterstitial scene=" + adScene + (started ? ": shown" : ": not ready"));
    }

    public static void showOpenAd() {
        showOpenAdWithAdScene("");
    }

    public static void showOpenAdWithAdScene(String adScene) {
        Log.i(TAG, "showOpenAd scene=" + adScene + (started ? ": shown" : ": not ready"));
    }

    public static void showRewardVideo() {
        showRewardVideoWithAdScene("");
    }

    public static void showRewardVideoWithAdScene(String adScene) {
        Log.i(TAG, "showRewardVideo scene=" + adScene + (started ? ": completed" : ": not ready"));
        for (RewardVideoListener listener : rewardListeners) {
            if (started) {
                listener.rewaredVideoCompleted();
            } else {
                listener.rewardVideoFailed();
            }
        }
    }

    public static void showBottomADBannar(String isOffset) {
        show("banner", isOffset);
    }

    public static void hiddenBottomADBannar() {
        hide("banner");
    }

    public static void showInGameAD(String isOffset) {
        show("inGame", isOffset);
    }

    public static void hiddenInGameAD() {
        hide("inGame");
    }

    public static void hiddenAllAds() {
        showing.clear();
        Log.i(TAG, "hiddenAllAds: showing " + showing);
    }

    private static void show(String ad, String isOffset) {
        if (started) {
            showing.add(ad);
        }
        Log.i(TAG, "show " + ad + " offset=" + isOffset + (started ? "" : ": not ready") + ": showing " + showing);
    }

    private static void hide(String ad) {
        showing.remove(ad);
        Log.i(TAG, "hide " + ad + ": showing " + showing);
    }

    public static void onStart() {
        Log.i(TAG, "onStart");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
