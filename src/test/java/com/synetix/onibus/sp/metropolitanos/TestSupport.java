package com.synetix.onibus.sp.metropolitanos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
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
        // Depends on the private static field being named instance; if it is renamed, this throws
        // NoSuchFieldException.
        Field instance = LineDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No test reaches out of this machine: the app's http connections go nowhere until a test routes them.
        routeHttpTo(0);
    }

    /**
     * Sends the app's http connections (the news download) to the same path and query on 127.0.0.1 at
     * the given port, where a test plays the server. A JVM takes one URL handler factory: it is set once
     * and reads the port from a system property.
     */
    public static void routeHttpTo(int port) throws MalformedURLException {
        // Read again on every connection, so a later call only has to change this property for the
        // new port to take effect.
        System.setProperty("test.http.port", String.valueOf(port));
        // Made before the factory is set, so the URLs built on it keep the JDK's own http handler.
        URL loopback = new URL("http://127.0.0.1/");
        try {
            // Other protocols get null, which leaves them to the JDK's default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String local = "http://127.0.0.1:" + System.getProperty("test.http.port") + url.getFile();
                    return new URL(loopback, local).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier test of this JVM; the port above is all that changes.
        }
    }

    /** Runs the main looper until the condition holds; background work (AsyncTask, threads) gets time too. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; the assert after the loop fails the
        // test if time runs out.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Loads the app's line data from its raw resources, as SplashActivity starts it. */
    public static void loadLineData(Context context) throws InterruptedException {
        // Polls until getLineSummaries returns a non-empty list, and fails after idleUntil's
        // limit.
        idleUntil(() -> LineDataManager.getInstance().getLineSummaries(context).size() > 0);
    }
}
