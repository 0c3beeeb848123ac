/*
 * Drives the analytics pipeline inside a launched AppActivity: events are written to
 * EventDatabase, sent as signed batches to a local HTTP server, and kept or deleted depending on
 * the answer. Most checks read the stored rows back as JSON through stored(), and Host.await polls
 * them because the writes happen on background threads. upload() flushes pending events and then
 * runs one LogSendTask on the manager's executor, blocking until the task finishes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.vending.billing.IInAppBillingService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Host;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventPipelineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> activity;

    @Before
    public void launch() {
        // The billing stub answers nothing, and launch also settles the looper for 300 ms before
        // the test starts.
        activity = Host.launch(new IInAppBillingService.Stub());
    }

    @Test
    public void startStoresAnInitEventDescribingTheDevice() throws Exception {
        // The init event is written asynchronously, so the test polls for up to 10 s before
        // reading it.
        assertTrue(Host.await(() -> !stored("init").isEmpty()));
        JSONObject init = stored("init").get(0);
        for (String field : new String[]{"resolution", "osVersion", "language", "network", "manufacturer", "model",
                "appBundleID", "appVersion", "deviceId", "sessionId"}) {
            assertFalse(field, init.getString(field).isEmpty());
        }
        assertEquals("game", init.getString("type"));
        // Matches the build number that AppInfo reads from the test package, which is 1.
        assertEquals(1, init.getInt("appBuild"));
    }

    @Test
    public void heartbeatsAreAddedOnlyWhileResumed() {
        HeartbeatTask minute = new HeartbeatTask(AnalyticsSdk.getInstance().manager);
        int before = stored("heartbeat").size();
        minute.run();
        // While resumed, one run adds exactly one heartbeat, but it is stored on another thread,
        // hence the await.
        assertTrue(Host.await(() -> stored("heartbeat").size() == before + 1));
        activity.pause();
        minute.run();
        // Flushing forces out anything the paused run might have queued, so the unchanged count
        // means no heartbeat was produced.
        AnalyticsSdk.getInstance().manager.flushPendingEvents();
        assertEquals(before + 1, stored("heartbeat").size());
    }

    @Test
    public void uploadDeletesWhatTheServerAcceptedOrRejected() throws Exception {
        // One-element arrays let the handler lambda see new answers and status codes set later in
        // the test, because a lambda can only capture effectively final variables.
        final String[] answer = {"{\"status\":0}"};
        final int[] code = {200};
        final List<String> bodies = new ArrayList<>();
        // Port 0 binds any free port; the URL is then built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] response = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code[0], response.length);
            OutputStream out = exchange.getResponseBody();
            out.write(response);
            out.close();
        });
        server.start();
        String defaultUrl = System.getProperty("cocos.analytics.url");
        System.setProperty("cocos.analytics.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            assertTrue(Host.await(() -> !stored("init").isEmpty()));
            upload();
            assertEquals(0, EventDatabase.queryRecordsCount());
            String body = bodies.get(bodies.size() - 1);
            // The body is 32 hex characters of signature followed by the base64 batch; the
            // signature is the first 32 of the 40 hex digits of SHA-1 over the base64 text plus
            // the extra info.
            String base64 = body.substring(32);
            assertEquals(sha1Hex(base64 + AppInfo.getExtraInfo()).substring(0, 32), body.substring(0, 32));
            // The MIME decoder accepts base64 that is split into lines.
            JSONArray batch = new JSONArray(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
            assertEquals("init", batch.getJSONObject(0).getString("event"));

            // Status 101 is a rejection, but the batch is deleted just as it is for status 0.
            answer[0] = "{\"status\":101}";
            AnalyticsSdk.getInstance().manager.addEvent(new HeartbeatEvent(context));
            upload();
            assertEquals(0, EventDatabase.queryRecordsCount());

            // On an HTTP 500 the post is made but the heartbeat stays stored; with the server
            // stopped, the send fails and the row is still kept.
            code[0] = 500;
            AnalyticsSdk.getInstance().manager.addEvent(new HeartbeatEvent(context));
            int posted = bodies.size();
            upload();
            assertTrue(bodies.size() > posted);
            assertEquals(1, EventDatabase.queryRecordsCount());

            server.stop(0);
            upload();
            assertEquals(1, EventDatabase.queryRecordsCount());
        } finally {
            server.stop(0);
            System.setProperty("cocos.analytics.url", defaultUrl);
        }
    }

    @Test
    public void aPauseOverAnHourStartsANewSession() throws Exception {
        String first = AnalyticsSdk.getInstance().sessionId;
        activity.pause().resume();
        assertEquals(first, AnalyticsSdk.getInstance().sessionId);

        long now = System.currentTimeMillis() / 1000L;
        activity.pause();
        // The pause time is stored in seconds; moving it back 3601 s, one second beyond 3600,
        // makes the next resume start a new session.
        assertTrue(new SharedPrefs(context).getLong("pause_time", 0) >= now);
        new SharedPrefs(context).putLong("pause_time", now - 3601);
        activity.resume();
        String second = AnalyticsSdk.getInstance().sessionId;
        assertNotEquals(first, second);
        // Events built after the change carry the new session id.
        assertEquals(second, new HeartbeatEvent(context).toJson().getString("sessionId"));
    }

    @Test
    public void theTableKeepsTheNewestThousandEvents() throws Exception {
        assertTrue(Host.await(() -> !stored("init").isEmpty()));
        for (int i = 0; i < 1005; i++) {
            EventDatabase.insertRecord("userEvent", ("{\"event\":\"e" + i + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The init row plus 1005 inserts make 1006 rows; the six oldest (init, e0 to e4) are
        // dropped, so the oldest left is e5.
        assertEquals(1000, EventDatabase.queryRecordsCount());
        assertEquals("e5", new JSONArray(EventDatabase.queryRecordsByCount(100)).getJSONObject(0).getString("event"));
        EventDatabase.insertRecord("userEvent", "{\"event\":\"e1005\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(1000, EventDatabase.queryRecordsCount());
        // Drains the table: each pass reads up to 100 records and then calls the delete, until the
        // count is zero.
        while (EventDatabase.queryRecordsCount() > 0) {
            EventDatabase.queryRecordsByCount(100);
            EventDatabase.deleteRecordsByCount();
        }
    }

    /** Sends what is queued as the scheduler's upload check does, and waits for it. */
    private static void upload() throws Exception {
        EventManager manager = AnalyticsSdk.getInstance().manager;
        manager.flushPendingEvents();
        // get() blocks until the send has finished, and any failure inside the task is thrown here
        // wrapped in an ExecutionException.
        manager.executor.submit(new LogSendTask(manager)).get();
    }

    /** The stored events of this type. */
    private static List<JSONObject> stored(String event) {
        List<JSONObject> events = new ArrayList<>();
        try {
            // Only the oldest 100 records are seen; a missing or unparsable result is swallowed,
            // so callers get an empty list and keep polling.
            JSONArray all = new JSONArray(String.valueOf(EventDatabase.queryRecordsByCount(100)));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("event").equals(event)) {
                    events.add(all.getJSONObject(i));
                }
            }
        } catch (Exception emptyOrClosed) {
        }
        return events;
    }

    private static String sha1Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as a positive number, and %040x pads the result to 40 digits
        // so leading zero bytes are kept.
        return String.format("%040x", new BigInteger(1, digest));
    }
}
