// Stand-in for Google Pay's wallet client (play-services-pay is not served): answers as a device without the wallet API.
package com.google.android.gms.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status 0 means the wallet API is available. This device has none, unless the host's setting
 * (system property "pay.api.available" = "true") says it does; a save then goes to the wallet's
 * save screen (SavePassesActivity), which answers the activity's result.
 */
public class PayClient {
    public static final String EXTRA_API_ERROR_MESSAGE = "extra_api_error_message";
    public static final int API_AVAILABLE = 0;
    public static final int API_UNAVAILABLE = 1;

    public static final class SavePassesResult {
        public static final int SAVE_ERROR = Activity.RESULT_FIRST_USER;

        private SavePassesResult() {
        }
    }

    PayClient() {
    }

    private static boolean isApiAvailable() {
        return Boolean.getBoolean("pay.api.available");
    }

    public Task<Integer> getPayApiAvailabilityStatus(int requestType) {
        return Tasks.forResult(isApiAvailable() ? API_AVAILABLE : API_UNAVAILABLE);
    }

    /**
     * The answer comes back to the activity's onActivityResult under requestCode: from the save
     * screen, started on the main thread for the result as the wallet API starts its resolution,
     * or at once for a refused save.
     */
    public void savePasses(String json, Activity activity, int requestCode) {
        Intent data = new Intent();
        int resultCode = SavePassesResult.SAVE_ERROR;
        try {
            new JSONObject(json);
            if (isApiAvailable()) {
                new Handler(Looper.getMainLooper()).post(() ->
                        activity.startActivityForResult(new Intent(activity, SavePassesActivity.class), requestCode));
                return;
            }
            data.putExtra(EXTRA_API_ERROR_MESSAGE, "The wallet API is not available on this device");
        } catch (JSONException | NullPointerException e) {
            data.putExtra(EXTRA_API_ERROR_MESSAGE, "The pass is not valid JSON");
        }
        try {
            PendingIntent result = activity.createPendingResult(requestCode, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            result.send(activity, resultCode, data);
        } catch (PendingIntent.CanceledException | RuntimeException e) {
            Log.e("PayClient", "The result could not be delivered: " + e);
        }
    }
}
