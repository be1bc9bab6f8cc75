package com.synetix.onibus.sp.metropolitanos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the tests. Robolectric keeps static state between the tests of one sandbox, so the
 * app's singletons are dropped before each test, as a new process would have them.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** A fresh process: the line data, favourites and listeners of LineDataManager are gone. */
    public static void newProcess() throws Exception {
        Field instance = LineDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds; background work (AsyncTask, threads) gets time too. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Loads the app's line data from its raw resources, as SplashActivity starts it. */
    public static void loadLineData(Context context) throws InterruptedException {
        idleUntil(() -> LineDataManager.getInstance().getLineSummaries(context).size() > 0);
    }
}
