package com.tv.ultra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The sample account of stubs/backend/data.json as a signed-in session holds it, and waiting on the backend. */
final class Session {
    static datos signIn() {
        datos appState = (datos) RuntimeEnvironment.getApplication();
        appState.serverUrl = appState.streamServer = "http://streaming.example:25461";
        appState.username = appState.streamUser = "demo";
        appState.password = appState.streamPassword = "s3cret";
        appState.account = "demo";
        appState.userId = 7;
        return appState;
    }

    /**
     * Runs the main looper until the condition holds, while background requests go on. The clock
     * moves 10 ms a round, so that delayed messages of background loopers (Picasso's) come due.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
