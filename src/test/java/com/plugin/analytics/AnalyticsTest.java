/*
 * Robolectric tests that launch the game app through Host before each test and check the analytics
 * wiring by reading what each SDK writes to the log, or, for Flurry, to its stream files. lines,
 * last and tracks parse the ThinkingAnalyticsSDK log messages as JSON and pick them by #type and
 * then by #event_name, while firebase returns the first FirebaseAnalytics message for an event.
 * Conditions that later work has to meet are wrapped in Host.await, and logs that are already
 * written are read directly. Each test body starts only after its own launch has logged exactly
 * one new_session track.
 */
package com.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.applinks.AppLinkData;
import com.google.ana.AttributionListener;
import com.google.ana.DeepLinkCallback;
import com.google.ana.DeferredLinkListener;
import com.google.ana.FirebaseHolder;
import com.google.firebase.FirebaseApp;
import com.plugins.lib.base.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.cocos2dx.javascript.AnalyticsBridge;
import org.cocos2dx.javascript.Host;
import org.cocos2dx.javascript.MyMultiDexApplication;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AnalyticsUtils;
import unnamed.SdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Source of the files directory, device id and preferences that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Flurry starts once in a process, with the first app's files: here, the first test's. */
    private static File flurryFiles;

    /** A remote config value, given as a setting before the process starts. */
    @BeforeClass
    public static void remoteFlag() {
        // Set in @BeforeClass so it is present before any test launches the app;
        // processStartRunsTheRemoteConfig expects show_offer to turn on from it and other_flag,
        // which is never set, to stay off.
        System.setProperty("remote_config.show_offer", "true");
    }

    @Before
    public void launch() {
        // Only the first test fills this, and later tests keep its path.
        if (flurryFiles == null) {
            flurryFiles = new File(app.getFilesDir(), ".fstreaming");
        }
        Host.launch(new IInAppBillingService.Stub());
        assertTrue(Host.await(() -> tracks("new_session").size() == 1));
    }

    @Test
    public void startJoinsTheParts() throws Exception {
        assertNotNull(FirebaseHolder.firebaseAnalytics);
        assertTrue(Host.await(() -> !lines("user_setOnce").isEmpty()));
        // The device id that ThinkingData records once, under af_d_id, must equal
        // AnalyticsUtils.getDeviceId for the same app.
        assertEquals(AnalyticsUtils.getDeviceId(app), lines("user_setOnce").get(0).getJSONObject("properties").getString("af_d_id"));
        // On the first launch, the user_set line carries sdk_play_day 1.
        assertEquals(1, lines("user_set").get(0).getJSONObject("properties").getInt("sdk_play_day"));

        // Started again on the same install: a new session, no new device.
        Host.launch(new IInAppBillingService.Stub());
        assertTrue(Host.await(() -> tracks("new_session").size() == 2));
        assertEquals(1, tracks("new_device").size());

        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_c_id", "adset-1");
        conversion.put("campaign", "spring");
        // Feeds a conversion map straight to the listener and expects af_c_id to arrive as
        // af_adset_id and campaign as af_campaign in the latest user_set user object.
        new AttributionListener(new AnalyticsControl.Attribution()).onConversionDataSuccess(conversion);
        JSONObject user = last("user_set").getJSONObject("user");
        assertEquals("adset-1", user.getString("af_adset_id"));
        assertEquals("spring", user.getString("af_campaign"));
    }

    @Test
    public void eventsReachTheirSdks() throws Exception {
        // Debug logging is turned on so that the AppsFlyer and Facebook SDKs write the event lines
        // the last asserts of this test search for.
        AppsFlyerLib.getInstance().setDebugLog(true);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The pn passed in is expected to be replaced by the package name, and each track is
        // expected to carry sdk_play_day.
        AnalyticsBridge.onEvent("level_up", "{\"level\":3,\"pn\":\"mine\"}");
        // Flurry is awaited first, and the ThinkingData track is then read without a further wait.
        assertTrue(Host.await(() -> flurryRecorded("level_up")));
        JSONObject properties = tracks("level_up").get(0).getJSONObject("properties");
        assertEquals(3, properties.getInt("level"));
        assertEquals("org.cocos2dx.javascript", properties.getString("pn"));
        assertTrue(properties.has("sdk_play_day"));

        // Each parameter type is expected to follow its JSON value: 2 fits an int, 12345678901 is
        // above 2147483647 and so becomes a Long, 1.5 becomes a Double, and the boolean false
        // arrives as the string "false".
        AnalyticsBridge.onFirebaseEvent("stage", "{\"n\":2,\"big\":12345678901,\"score\":1.5,\"hard\":false}");
        JSONObject params = firebase("stage").getJSONObject("params");
        assertEquals(Integer.class, params.get("n").getClass());
        assertEquals(Long.class, params.get("big").getClass());
        assertEquals(Double.class, params.get("score").getClass());
        assertEquals("false", params.get("hard"));

        AnalyticsBridge.onStandardEvent("af_level_achieved", "{\"af_level\":3}");
        // A standard event still reaches Firebase, but with none of its parameters, so af_level is
        // not among the params.
        assertEquals(0, firebase("af_level_achieved").getJSONObject("params").length());
        assertTrue(Host.await(() -> Host.logs("AppsFlyer_6.12.2").contains("******* sendTrackingWithEvent: af_level_achieved")));
        assertTrue(Host.await(() -> Host.logs("FacebookSDK.AppEvents").stream().anyMatch(line -> line.contains("\"_eventName\":\"af_level_achieved\""))));

        AnalyticsBridge.logPurchaseEvent(0.99f, "USD", "order-1");
        params = firebase("purchase").getJSONObject("params");
        // A delta of 0 needs the logged value to read back as exactly 0.99.
        assertEquals(0.99, params.getDouble("value"), 0);
        assertEquals("USD", params.getString("currency"));
        assertEquals("order-1", params.getString("transaction_id"));
    }

    @Test
    public void accountIsTheUserIdAndTheThinkingDataAccount() throws Exception {
        // setAccount is expected to set the bridge's user id and store it as u_id in "app_data";
        // later tracks carry it as #account_id, while #distinct_id stays the bridge's distinct id.
        AnalyticsBridge.setAccount("player-42");
        assertEquals("player-42", AnalyticsBridge.getUserId());
        assertEquals("player-42", app.getSharedPreferences("app_data", 0).getString("u_id", null));
        AnalyticsBridge.onEvent("after_login", "{}");
        JSONObject line = tracks("after_login").get(0);
        assertEquals("player-42", line.getString("#account_id"));
        assertEquals(AnalyticsBridge.getUserDistinctId(), line.getString("#distinct_id"));
    }

    @Test
    public void userPropertiesOverwriteOnlyWhenNotOnce() throws Exception {
        // Plain sets overwrite, so vip ends as "2"; once-sets keep the first value, so first stays
        // "a" against "b" and "c"; the JSON batch forms add x and y to the same user.
        AnalyticsBridge.setUserProperty("vip", "1");
        AnalyticsBridge.setUserProperty("vip", "2");
        AnalyticsBridge.setOnceProperty("first", "a");
        AnalyticsBridge.setOnceProperty("first", "b");
        AnalyticsBridge.setUserProperties("{\"x\":1}");
        AnalyticsBridge.setOnceProperties("{\"first\":\"c\",\"y\":2}");
        // Counting the log lines around the malformed JSON calls expects those calls to log
        // nothing at all.
        int count = Host.logs("ThinkingAnalyticsSDK").size();
        AnalyticsBridge.setUserProperties("not json");
        AnalyticsBridge.setOnceProperties("{broken");
        assertEquals(count, Host.logs("ThinkingAnalyticsSDK").size());

        // Read from the latest user_setOnce line, whose user object is expected to hold every
        // property set so far, plain and once alike.
        JSONObject user = last("user_setOnce").getJSONObject("user");
        assertEquals("2", user.getString("vip"));
        assertEquals("a", user.getString("first"));
        assertEquals(1, user.getInt("x"));
        assertEquals(2, user.getInt("y"));
    }

    @Test
    public void deepLinkAndReferrerAreKept() throws Exception {
        Bundle applink = new Bundle();
        applink.putString("target_url", "game://open?level=3");
        Intent intent = new Intent().putExtra("al_applink_data", applink);
        DeferredLinkListener listener = new DeferredLinkListener(new DeepLinkCallback(app, null));
        // A null fetch result must be ignored without failing; only the second call carries a
        // target_url.
        listener.onDeferredAppLinkDataFetched(null);
        listener.onDeferredAppLinkDataFetched(AppLinkData.createFromAlApplinkData(intent));
        // The link is expected both in the in-memory cache and under DeepLinkUrl in the "user"
        // preferences.
        assertEquals("game://open?level=3", AnalyticsControl.getCachedDeepLink());
        assertEquals("game://open?level=3", new SharedPreferencesUtils(app, "user").get("DeepLinkUrl", ""));

        // Launched by a store without a referrer service, then by one that answers a referrer.
        assertTrue(lines("user_set").stream().noneMatch(line -> line.optJSONObject("properties").has("utm")));
        // Relaunched with a referrer string: the utm pairs are expected to become user properties,
        // and the whole string is kept as utm and under install_reference.
        Host.launch(new IInAppBillingService.Stub(), "utm_source=a&utm_medium=b&k=");
        assertTrue(Host.await(() -> lines("user_set").stream().anyMatch(line -> line.optJSONObject("properties").has("utm"))));
        JSONObject user = last("user_set").getJSONObject("user");
        assertEquals("a", user.getString("utm_source"));
        assertEquals("b", user.getString("utm_medium"));
        assertEquals("utm_source=a&utm_medium=b&k=", user.getString("utm"));
        // k= has an empty value, and the expected user has no such property.
        assertFalse(user.has("k"));
        assertEquals("utm_source=a&utm_medium=b&k=", new SharedPreferencesUtils(app, "user").get("install_reference", ""));
    }

    @Test
    public void eventsAreDroppedAfterDestroy() {
        // Tracking keeps working through the lifecycle calls up to onStop; after onDestroy, the
        // same kind of call is expected to log no track.
        AnalyticsBridge.onStart();
        AnalyticsBridge.onPause();
        AnalyticsBridge.onResume();
        AnalyticsBridge.onEvent("while_open", "{}");
        AnalyticsBridge.onStop();
        AnalyticsBridge.onDestroy();
        AnalyticsBridge.onEvent("after_destroy", "{}");
        assertEquals(1, tracks("while_open").size());
        assertEquals(0, tracks("after_destroy").size());
    }

    @Test
    public void processStartRunsTheRemoteConfig() {
        // The application here is the one the runner built for the test, so this checks that the
        // custom application class is in use and that it set up exactly one FirebaseApp.
        assertTrue(app instanceof MyMultiDexApplication);
        assertEquals(1, FirebaseApp.getApps(app).size());
        // Awaited because the flag is expected to turn on only after the process-start remote
        // config step has run.
        assertTrue(Host.await(() -> SdkInitializer.isRemoteFlagEnabled("show_offer")));
        assertFalse(SdkInitializer.isRemoteFlagEnabled("other_flag"));
    }

    /** What Flurry keeps to send: a frame per event in its stream files, with the name in Base64. */
    private boolean flurryRecorded(String event) {
        // Events are matched by the Base64 of their UTF-8 name inside an fl.event.name field, as
        // the frames store it.
        String name = "\"fl.event.name\":\"" + Base64.getEncoder().encodeToString(event.getBytes(StandardCharsets.UTF_8)) + "\"";
        // try-with-resources closes the walk stream; an IOException, such as the directory not
        // existing yet, just means not recorded yet, and await asks again.
        try (Stream<Path> files = Files.walk(flurryFiles.toPath())) {
            // The cast to Iterable allows a for-each loop, so the checked IOException from
            // readAllBytes reaches the catch below, which a lambda would not allow.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // ISO-8859-1 maps every byte to one char, so binary frame bytes cannot break
                // decoding and the ASCII pattern still matches.
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(name)) {
                    return true;
                }
            }
        } catch (IOException notYetWritten) {
        }
        return false;
    }

    /** ThinkingData's lines of this type. */
    private static List<JSONObject> lines(String type) {
        List<JSONObject> lines = new ArrayList<>();
        for (String message : Host.logs("ThinkingAnalyticsSDK")) {
            try {
                // Messages that are not JSON are skipped by the catch below.
                JSONObject line = new JSONObject(message);
                // optString gives "" when #type is missing, so such a line never matches a real
                // type.
                if (line.optString("#type").equals(type)) {
                    lines.add(line);
                }
            } catch (JSONException notALine) {
            }
        }
        return lines;
    }

    private static JSONObject last(String type) {
        List<JSONObject> lines = lines(type);
        // Throws IndexOutOfBoundsException when no line of this type exists, which fails the
        // calling test.
        return lines.get(lines.size() - 1);
    }

    private static List<JSONObject> tracks(String event) {
        List<JSONObject> tracks = new ArrayList<>();
        for (JSONObject line : lines("track")) {
            if (line.optString("#event_name").equals(event)) {
                tracks.add(line);
            }
        }
        return tracks;
    }

    private static JSONObject firebase(String event) throws Exception {
        for (String message : Host.logs("FirebaseAnalytics")) {
            // Unlike lines, a FirebaseAnalytics message that is not JSON throws here and fails the
            // test; the first match wins, so a repeated event name yields its earliest log.
            if (new JSONObject(message).getString("event").equals(event)) {
                return new JSONObject(message);
            }
        }
        throw new AssertionError("no Firebase event " + event);
    }
}
