/*
 * Stores the application context in a static field when the process starts; getContext returns
 * null until onCreate has run.
 */
package portal.aqua.portal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void activityResumed(Activity activity) {
    }

    public static void activityPaused() {
    }
}
