/*
 * The launcher activity of the Cocos2d-x game. On creation it sets up the ad, analytics, billing
 * and notice bridges and the event pipeline, and afterwards it forwards each lifecycle step to
 * them. The static app field holds the most recently created instance.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

import unnamed.AnalyticsSdk;
import unnamed.AnalyticsUtils;

/**
 * The launcher activity: starts the bridges that the game's script calls and hands on its
 * lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so the instance is published only once the engine's own
        // setup is done.
        app = this;

        // The ads are shown in a layout over the game's view.
        RelativeLayout adsLayout = new RelativeLayout(this);
        // Added after super.onCreate has set the game's content, so this full-screen layout lies
        // on top of it.
        addContentView(adsLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdsBridge.init(this, adsLayout, false);

        // The AppsFlyer key and the ThinkingData server and token all come from the manifest
        // meta-data.
        AnalyticsBridge.init(this,
                AnalyticsUtils.<String>getMetaData(this, "AppsFlyerKey"),
                AnalyticsUtils.<String>getMetaData(this, "ThinkingDataServer"),
                AnalyticsUtils.<String>getMetaData(this, "ThinkingDataToken"));

        GooglePayBridge.initPaySdk(this, false);
        // The listener is set after initPaySdk, once billing exists.
        GooglePayBridge.setPayLisenter();

        Notice.init(this);
        // From Android 13 on, notices are shown only once the user allows them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request code is 0; the user's answer is not read in this class.
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }

        // Started last; AnalyticsSdk keeps only the application context of this activity.
        AnalyticsSdk.getInstance().start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_START);
        AnalyticsBridge.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_RESUME);
        AnalyticsBridge.onResume();
        AnalyticsSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_PAUSE);
        AnalyticsBridge.onPause();
        AnalyticsSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_STOP);
        AnalyticsBridge.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_DESTROY);
        AnalyticsBridge.onDestroy();
        GooglePayBridge.onDestroy();
        // This ends the pipeline's EventManager and disables the SDK; the start in the next
        // onCreate makes a new one.
        AnalyticsSdk.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing results are passed on so that PayManager can match its own request code and
        // ignore any other.
        GooglePayBridge.onActivityResult(requestCode, resultCode, data);
    }
}
