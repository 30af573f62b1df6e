/*
 * Shared harness for the Robolectric tests: startServer merges the sample data with per-test
 * fixture files into a temporary file and serves it through StubServer on ports 80 and 443.
 * waitFor and settle pump the main looper, where the app's network answers are delivered, until a
 * condition holds. login drives LoginActivity with the SMS code the server stored. startServer
 * must come before server() or login, and stopServer after each test; it closes leftover windows,
 * cancels OkGo calls and drops pooled connections around stopping the server. The server is one
 * static field, so a process has at most one running at a time.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.server.StubServer;
import com.ci123.babyweekend.util.SPUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

/** What the tests share: stubs/server on the app's ports, waiting on the main looper, logging in through the app. */
public final class TestApp {
    /**
     * Set by startServer and null after stopServer; server() and login read it.
     */
    private static StubServer server;

    private TestApp() {
    }

    /**
     * Starts stubs/server on ports 80 and 443 with stubs/server/data/sample.json, whose collections the given
     * test data files (src/test/resources/data/NAME.json) extend (records added, settings merged).
     */
    public static StubServer startServer(String... dataFiles) throws IOException {
        // Stopping first frees the ports and windows even when the previous test skipped its
        // tearDown.
        stopServer();
        MyApplication.checkVersionLock = true; // checked earlier in this process: the notice's own tests unlock it
        JSONObject data = JSON.parseObject(read(Paths.get("stubs/server/data/sample.json")));
        for (String name : dataFiles) {
            JSONObject extra = JSON.parseObject(read(Paths.get("src/test/resources/data", name + ".json")));
            for (String key : extra.keySet()) {
                Object v = extra.get(key);
                // Merge rules: arrays are appended, objects are merged with fixture keys winning,
                // and anything else replaces the sample value. Example: sample "coupons":[a] plus
                // fixture "coupons":[b] gives [a, b].
                if (v instanceof JSONArray && data.get(key) instanceof JSONArray) {
                    data.getJSONArray(key).addAll((JSONArray) v);
                } else if (v instanceof JSONObject && data.get(key) instanceof JSONObject) {
                    data.getJSONObject(key).putAll((JSONObject) v);
                } else {
                    data.put(key, v);
                }
            }
        }
        // Each start gets a fresh temporary directory, so changes the server makes to its data
        // file never leak into another test.
        Path dir = Files.createTempDirectory("stubdata");
        Path file = dir.resolve("data.json");
        Files.write(file, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        Path files = Paths.get("stubs/server/data/files").toAbsolutePath();
        // The shared files directory is linked beside the data file, so the server reads it
        // without copying.
        Files.createSymbolicLink(dir.resolve("files"), files);
        server = StubServer.start(file, 80, 443);
        return server;
    }

    public static StubServer server() {
        return server;
    }

    /** Closes the test's windows too: its screens are never destroyed, and their timers would lay them out in a later test. */
    public static void stopServer() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The list is copied because removeView changes mViews while it is walked.
        for (View root : new ArrayList<View>(ReflectionHelpers.getField(windows, "mViews"))) {
            windows.removeView(root, true);
        }
        if (server != null) {
            // The app's HTTP client outlives a test: its calls end with the test (their answers would reach the
            // next test's main looper), and its kept-alive connections went to the stopped server.
            OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
            // Cancelled calls are given up to 5 seconds to wind down before the server is stopped
            // regardless.
            long end = System.currentTimeMillis() + 5_000;
            while (!callsDone() && System.currentTimeMillis() < end) {
                sleep(10);
            }
            server.stop();
            server = null;
            // Pooled connections to the stopped server are evicted so the next test's requests
            // open new ones.
            OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        }
    }

    /** True when the app's HTTP client (OkGo) has no call running or waiting. */
    public static boolean callsDone() {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Running plus queued calls must both be zero.
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }

    /** Runs the main looper, delayed tasks too, until the condition holds (30 s at most). */
    public static void settle(BooleanSupplier done) {
        waitFor(() -> {
            // idleFor advances the clock 300 ms each pass, so delayed tasks also run, which plain
            // waitFor does not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return done.getAsBoolean();
        });
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        // Unlike StoreJobsTest.start, no check that the Intent targets the given class.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's network answers arrive on it), 30 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time because the answers come from OkHttp's background
        // threads.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // The short sleep gives those threads time to post their answers before the looper is
            // pumped again.
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than being swallowed.
            throw new AssertionError(e);
        }
    }

    /** PictureSelector opens once in 0.8 s of wall-clock time (a static in DoubleUtils): a test's first pick opens it. */
    public static void pickerReady() {
        // Resetting the last click time to 0 makes the next pick count as the first one.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** Logs in as a user would: LoginActivity, the SMS code the server sent, then "登录". Returns the user id. */
    public static String login(String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_phone)).setText(phone);
        activity.findViewById(R.id.text_get_verify_code).performClick();
        // The code is read from the server's sms_codes data, which it stores when asked to send
        // one.
        waitFor(() -> server.data().first("sms_codes", c -> phone.equals(c.getString("phone"))) != null);
        String code = server.data().first("sms_codes", c -> phone.equals(c.getString("phone"))).getString("code");
        ((EditText) activity.findViewById(R.id.edt_code)).setText(code);
        activity.findViewById(R.id.text_login).performClick();
        // The login screen finishes once the server accepts the code.
        waitFor(() -> activity.isFinishing());
        // Falls back to "0" when no user id has been saved.
        return SPUtils.getString(RuntimeEnvironment.getApplication(), "user_id", "0");
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    /** A content provider a test fills in: it only answers queries (and types). */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
