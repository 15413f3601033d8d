package portal.aqua.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Usage events. No analytics service is configured for this build, so the events are logged.
 */
public class AnalyticsEvent {
    private static final String TAG = "AnalyticsEvent";

    public static void setup(Activity activity) {
        Log.i(TAG, "setup " + activity.getClass().getSimpleName());
    }

    public static void logLogin() {
        Log.i(TAG, "login");
    }

    public static void logChatLink() {
        Log.i(TAG, "chat_link");
    }
}
