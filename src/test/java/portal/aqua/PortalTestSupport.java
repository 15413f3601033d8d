package portal.aqua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.portal.PortalServer;

/**
 * Starts the stand-in portal server once and points the app at it.
 */
public class PortalTestSupport {
    private static PortalServer sServer;

    public static synchronized PortalServer server() throws Exception {
        if (sServer == null) {
            sServer = PortalServer.start();
        }
        System.setProperty("portal.server", sServer.baseUrl());
        return sServer;
    }

    /**
     * Runs the main looper until the condition holds (background calls answer meanwhile).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
