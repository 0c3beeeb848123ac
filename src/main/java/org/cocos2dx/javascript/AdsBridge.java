/*
 * Static bridge the Cocos JavaScript side calls to drive AdsManager. init and start set it up, the
 * show, hidden and is-ready methods forward directly, and onLifeCycleEvent relays activity
 * lifecycle codes. start also registers listeners whose callbacks move onto the GL thread through
 * AppActivity.app.runOnGLThread, then call the JS SDKManager through evalString. The value given
 * to showRewardVideo waits in a static field until the completion callback sends it back.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AdsManager;
import unnamed.ConfigConstantListener;
import unnamed.RewardVideoListener;

public class AdsBridge {
    /**
     * Set to true by start and never reset anywhere in this class.
     */
    public static boolean s_isStart;
    /**
     * Lifecycle codes that onLifeCycleEvent compares against, so callers must pass the same
     * numbers, 1 to 5.
     */
    public static int EVENT_TYPE_START = 1;
    public static int EVENT_TYPE_STOP = 2;
    public static int EVENT_TYPE_RESUME = 3;
    public static int EVENT_TYPE_PAUSE = 4;
    public static int EVENT_TYPE_DESTROY = 5;

    /**
     * Turns raw SDK text into a JS expression for evalString. JSON objects, arrays, numbers,
     * booleans and null are re-serialized, and anything else becomes a quoted, escaped JS string.
     * For example, "42" gives 42, "true" gives true, abc gives "abc" with quotes, null gives null,
     * and a malformed "{" throws JSONException, so it is quoted.
     */
    private static String toJsValue(String raw) {
        if (raw == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(raw).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean
                    || value == JSONObject.NULL) {
                return value.toString();
            }
        } catch (JSONException e) {
        }
        return JSONObject.quote(raw);
    }

    //初始化
    public static void init(Activity ac, RelativeLayout layout, boolean isTestServer) {
        AdsManager.init(ac, layout, isTestServer);
    }
    ///start ads
    public static void start(){
        // AdsManager.start runs before the flag is set and the listeners are added; every call to
        // start passes new listener objects to AdsManager.
        AdsManager.start();
        s_isStart = true;
        setConfigConstantListener();
        setRewardVideoListener();
    }

    public static void useCNServer(){
        AdsManager.useCnServer();
    }

    //插页广告
    public static void showInterstitialAD() {
        AdsManager.showInterstitial();
    }

    //底部横幅广告
    public static void showBottomADBannar(String isOffset) {
        AdsManager.showBottomADBannar(isOffset);
    }

    public static void hiddenBottomADBannar() {
        AdsManager.hiddenBottomADBannar();
    }

    public static void showNativeADBannar(String isOffset) {
        AdsManager.showBottomADBannar(isOffset);
    }

    public static void showInGameAD(String isOffset){
        AdsManager.showInGameAD(isOffset);
    }

    public static boolean isInGameADready(){
        return AdsManager.isInGameAdReady();
    }

    public static void hiddenInGameAD(){ AdsManager.hiddenInGameAD(); }

    public static void hiddenNativeADBannar() {
        AdsManager.hiddenBottomADBannar();
    }

    /**
     * Holds the argument of the latest showRewardVideo until the video completes. It is pasted
     * into the JS call unquoted, so it must already be a valid JS expression; the initial empty
     * string produces onRewardVideoCallback() with no argument.
     */
    private static String rewardVideoValue = "";
    public static void showRewardVideo(String value) {
        rewardVideoValue = value;
        AdsManager.showRewardVideo();
    }

    public static void hiddenAllAds() {
        AdsManager.hiddenAllAds();
    }

    public static boolean isInterstitialReady() {
        return AdsManager.isInterstitialReady();
    }

    public static boolean isBannerReady() {
        return AdsManager.isBannerReady();
    }

    public static boolean isNativeBannerReady() {
        return AdsManager.isNativeBannerReady();
    }

    public static boolean isRewardVideoReady() {
        return AdsManager.isRewardVideoReady();
    }

    public static void setConfigConstantListener(){
        AdsManager.addConfigConstantListener(new ConfigConstantListener() {
            @Override
            public void onConfigConstantReceived(){
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // toJsValue lets a JSON config reach JS as an object rather than as a
                        // string.
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.setConfigConstant(%s)",
                                        toJsValue(AdsBridge.getConfigConstant())));
                    }
                });
            }
        });
    }

    public static String getConfigConstant(){
       System.out.println("logOrgPlatform getServerConfigConstant " + AdsManager.getConfigConstant());
       return AdsManager.getConfigConstant();
    }

    public static void setRewardVideoListener(){
        AdsManager.addRewardVideoListener(new RewardVideoListener() {
            @Override
            public void rewaredVideoReady(){
            }

            @Override
            public void rewaredVideoCompleted(){
                AppActivity.app.runOnGLThread(new Runnable() {
                   @Override
                   public void run(){
                       // showRewardVideoWithAdScene leaves rewardVideoValue untouched, so a
                       // completion after it resends whatever the last showRewardVideo stored.
                       Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.onRewardVideoCallback(%s)",
                                                                             AdsBridge.rewardVideoValue));
                   }
                });
            }

            @Override
            public void rewardVideoFailed(){
                AppActivity.app.runOnGLThread(new Runnable() {
                   @Override
                   public void run(){
                       // The failure callback gets no arguments.
                       Cocos2dxJavascriptJavaBridge.evalString("cc.talefun.SDKManager.onRewardVideoFailedCallback()");
                   }
                });
            }
        });
    }

    /**
     * Codes outside 1 to 5 match no branch and are ignored.
     */
    public static void onLifeCycleEvent(int type) {
        if (EVENT_TYPE_START == type) {
            AdsManager.onStart();
        } else if (EVENT_TYPE_STOP == type) {
            AdsManager.onStop();
        } else if (EVENT_TYPE_RESUME == type) {
            AdsManager.onResume();
        } else if (EVENT_TYPE_PAUSE == type) {
            AdsManager.onPause();
        } else if (EVENT_TYPE_DESTROY == type) {
            AdsManager.onDestroy();
        }
    }

    public static boolean isOpenAdReady(){
        return AdsManager.isOpenAdReady();
    }

    public static void showOpenAd(){
        AdsManager.showOpenAd();
    }

    public static void showRewardVideoWithAdScene(String adScene){ AdsManager.showRewardVideoWithAdScene(adScene); }

    public static void showInterstitialADWithAdScene(String adScene){ AdsManager.showInterstitialWithAdScene(adScene); }

    public static void showOpenAdWithAdScene(String adScene){ AdsManager.showOpenAdWithAdScene(adScene);}

    /**
     * Always passes true to AdsManager.setPersonalizedAds.
     */
    public static void setPersonalizedAds(){ AdsManager.setPersonalizedAds(true); }
}
