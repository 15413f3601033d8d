/*
 * When a response is 202 with a JSON body holding statusUrl, it polls that URL with GET, following
 * each new statusUrl while replies stay 202, and returns the last reply in place of the original.
 * Any parsing or polling failure falls back to the original response.
 */
package portal.aqua.rest.interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import portal.aqua.login.AuthHelper;

public class StatusUrlInterceptor implements Interceptor {
    public static final int POLLING_STATUS_CODE = 202;
    public static final String POLLING_STATUS_OBJECT_NAME = "statusUrl";

    private final String TAG = getClass().getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        try {
            if (response.code() == POLLING_STATUS_CODE) {
                // peekBody copies the body without consuming it, so the original response can
                // still be returned and read if parsing fails.
                String responseString = response.peekBody(Long.MAX_VALUE).string();
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.has(POLLING_STATUS_OBJECT_NAME)) {
                    String url = jsonObject.getString(POLLING_STATUS_OBJECT_NAME);
                    Response polled = followStatusUrl(request, chain, url);
                    // Closed only after polling succeeds; if followStatusUrl throws, the catch
                    // below returns this still-unread response.
                    response.close();
                    return polled;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private Response followStatusUrl(Request originalRequest, Chain chain, String url) throws JSONException, IOException {
        Log.d(TAG, "Retrying new request");

        // Built from the request as it reached this interceptor, so earlier interceptors' headers
        // are kept; header() replaces Authorization with the current ID token, and GET with a null
        // body drops the original method and payload.
        Request newRequest = originalRequest.newBuilder().url(url).header("Authorization", "Bearer " + AuthHelper.getInstance().getLoginResponseNew().getIdToken()).method("GET", null).build();
        Response response = chain.proceed(newRequest);
        // A 202 without statusUrl ends the loop and is returned as is; each pass reads the token
        // from AuthHelper again.
        while (response.code() == POLLING_STATUS_CODE){
            Log.d(TAG, "Retrying new request");
            String responseString = response.peekBody(Long.MAX_VALUE).string();
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.has(POLLING_STATUS_OBJECT_NAME)) {
                String newUrl = jsonObject.getString(POLLING_STATUS_OBJECT_NAME);
                newRequest = originalRequest.newBuilder().url(newUrl).header("Authorization", "Bearer " + AuthHelper.getInstance().getLoginResponseNew().getIdToken()).method("GET", null).build();
                response.close();
                response = chain.proceed(newRequest);
            } else break;
        }
        return response;
    }

}
