/*
 * Checks which callback each JsonTool request reaches when run against the local backend started
 * by TestServer. Each test fires a Get or Post, then polls with TestServer.idleUntil until a
 * holder records a result. The holders are atomic because the callbacks may run off the test
 * thread. setUp installs a static failure listener that counts into staticFailures, and tearDown
 * removes it. That global listener, and the global retry flag set in the last test, would
 * otherwise carry over into later tests.
 */
package com.jalridex.olislibrary_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.TestServer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import cz.msebera.android.httpclient.Header;

/** JsonTool against the backend stand-in: what reaches the caller's handler/listener and the static failure listener. */
@RunWith(RobolectricTestRunner.class)
public class JsonToolTest {
    /**
     * Base of every request path used below; the paths under it pick the backend's answer.
     */
    private static final String API = "https://app.broadcaster.example/api/";
    private BackendServer server;
    /**
     * Counts app-wide failure reports; JUnit makes a new instance per test, so each test starts at
     * 0.
     */
    private final AtomicInteger staticFailures = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        JsonTool.setStaticFailureListener(staticFailures::incrementAndGet);
    }

    @After
    public void tearDown() {
        // The static listener is cleared before the server stops, so any late failure report lands
        // nowhere.
        JsonTool.setStaticFailureListener(null);
        server.stop();
    }

    /** Collects what Get hands to the caller's handler. */
    private static class Answer extends AsyncHttpResponseHandler {
        final AtomicReference<String> body = new AtomicReference<>();
        /**
         * -1 means no failure yet, and idleUntil polls for it to change.
         */
        final AtomicInteger failedStatus = new AtomicInteger(-1);

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            body.set(new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
            failedStatus.set(statusCode);
        }
    }

    @Test
    public void getHandsTheBodyToTheHandler() throws Exception {
        Answer answer = new Answer();
        JsonTool.Get(API + "basic_data", answer);
        TestServer.idleUntil(() -> answer.body.get() != null);

        // The backend's JSON carries code 500, which isJsonCode500 treats as an accepted answer.
        assertTrue(JAVATool.isJsonCode500(new JSONObject(answer.body.get())));
    }

    @Test
    public void getOfMissingPageFailsToTheHandlerOnly() throws Exception {
        Answer answer = new Answer();
        JsonTool.Get(API + "no_such_page", answer);
        TestServer.idleUntil(() -> answer.failedStatus.get() != -1);

        assertEquals(404, answer.failedStatus.get());
        // A failed Get must not also deliver a body.
        assertNull(answer.body.get());
        // a 404 is the caller's business: the app-wide "no connection" listener stays quiet
        assertEquals(0, staticFailures.get());
    }

    @Test
    public void getWithParamsFailsToTheHandler() throws Exception {
        Answer answer = new Answer();
        JsonTool.Get(API + "no_such_page", new RequestParams("part", "snippet"), answer);
        TestServer.idleUntil(() -> answer.failedStatus.get() != -1);

        assertEquals(404, answer.failedStatus.get());
    }

    @Test
    public void postHandsJsonToItsListener() throws Exception {
        AtomicReference<JSONObject> json = new AtomicReference<>();
        RequestParams params = new RequestParams();
        params.put("token", "tok-1");
        // The listener receives the parsed JSON; json::set stores it for the poll.
        JsonTool.Post(API + "create_device", params, json::set);
        TestServer.idleUntil(() -> json.get() != null);

        assertTrue(JAVATool.isJsonCode500(json.get()));
        assertEquals("1", json.get().getJSONObject("data").getString("did"));
        // The server's device map is keyed by the posted token, which shows the params reached it.
        assertEquals("tok-1", server.devices.keySet().iterator().next());
    }

    @Test
    public void postFailureWithoutOwnListenerGoesToStaticListener() throws Exception {
        AtomicReference<JSONObject> json = new AtomicReference<>();
        JsonTool.Post(API + "no_such_call", new RequestParams(), json::set);
        // The caller's own listener only hears of success, so the wait is on the static counter.
        TestServer.idleUntil(() -> staticFailures.get() > 0);

        // Exactly one report, not one per layer.
        assertEquals(1, staticFailures.get());
        assertNull(json.get());
    }

    @Test
    public void postFromThreadWithoutLooperReachesItsListener() throws Exception {
        AtomicReference<JSONObject> json = new AtomicReference<>();
        // A plain thread has no Looper; the call must still reach its listener. The join is
        // bounded at 10 s.
        Thread thread = new Thread(() -> JsonTool.Post(API + "create_device", new RequestParams("token", "tok-2"), json::set));
        thread.start();
        thread.join(10000);

        // The check runs without idling the main looper, so the answer must have arrived without
        // it.
        assertTrue(JAVATool.isJsonCode500(json.get()));
    }

    @Test
    public void retriedPostGivesUpAfterThreeRetries() throws Exception {
        AtomicInteger failures = new AtomicInteger();
        // The retry flag is static, and finally turns it off so other tests post only once.
        JsonTool.setReTry(true);
        try {
            // The fifth argument is the per-call failure listener, which counts every attempt.
            Thread thread = new Thread(() -> JsonTool.Post(API + "no_such_call", new RequestParams(), null, null, failures::incrementAndGet));
            thread.start();
            thread.join(10000);
        } finally {
            JsonTool.setReTry(false);
        }
        // 4 = the first attempt plus three retries, each reported once.
        assertEquals(4, failures.get());
    }
}
