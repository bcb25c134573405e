package com.me.equitycommoditycalls;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import example.api.ApiServer;

import org.junit.After;
import org.junit.Before;

/** Runs each test with a new server stand-in up; the app's answers arrive on the main looper. */
public abstract class ServerTest {

    ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so stopping it affects only that test.
        server = new ApiServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until done holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make ten seconds. Sleeping lets the network threads answer, and
        // idleFor runs what they posted. A timeout returns silently.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
