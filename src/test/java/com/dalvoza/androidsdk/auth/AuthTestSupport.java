/*
 * Helpers shared by the sign-in tests: fixed credentials and account IDs, the application context,
 * an access token obtained through EsignServer's OAuth endpoints, direct reads of stored
 * disclosures, preferences and pending telemetry, and Calls, one listener object that fits the
 * delegate's callbacks. signIn ties these together: it fetches a fresh token, passes it to the
 * delegate's token login and blocks until Calls records a result.
 */
package com.dalvoza.androidsdk.auth;

import android.content.Context;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.core.DSMCore;
import com.dalvoza.androidsdk.delegates.DSAuthenticationDelegate;
import com.dalvoza.androidsdk.delegates.TelemetryDelegate;
import com.dalvoza.androidsdk.domain.db.models.DbConsumerDisclosure;
import com.dalvoza.androidsdk.domain.db.repository.ConsumerDisclosureRepository;
import com.dalvoza.androidsdk.dsmodels.DSUser;
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException;
import com.dalvoza.androidsdk.listeners.DSAuthenticationListener;
import com.dalvoza.androidsdk.listeners.DSGetAccountSettingsListener;
import com.dalvoza.androidsdk.listeners.DSGetConsumerDisclosureListener;
import com.dalvoza.androidsdk.listeners.DSLogoutListener;
import com.dalvoza.esign.model.ConsumerDisclosure;
import com.google.gson.JsonParser;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import stubs.esign.EsignServer;

/** The app's side of the sign-in tests: a token from the stand-in and the listeners an app passes. */
final class AuthTestSupport {
    static final String EMAIL = "jordan.signer@example.com";
    static final String PASSWORD = "S1gn-me!";
    static final String MAIN_ACCOUNT = "a1b2c3d4-0000-4000-8000-000000001001";
    static final String OTHER_ACCOUNT = "a1b2c3d4-0000-4000-8000-000000001002";
    static final String REDIRECT = "https://app.example/callback";

    private AuthTestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in with a token the stand-in issued, living the given seconds. */
    static DSUser signIn(DSAuthenticationDelegate auth, int seconds, String accountId) throws Exception {
        Calls calls = new Calls();
        auth.login(accessToken(), null, seconds, context(), calls, accountId);
        // await returns after any callback. After an error, value is null, so the cast gives null
        // instead of throwing and the caller sees no user.
        return (DSUser) calls.await().value;
    }

    /** A token from the stand-in's sign-in, as the app's own back end would get one. */
    static String accessToken() throws IOException {
        // The auth endpoint answers with a redirect, and the code is everything after "code=" in
        // its Location header. That code is then exchanged with the authorization_code grant, and
        // access_token is read from the JSON body.
        String location = post("/oauth/auth", Map.of("username", EMAIL, "password", PASSWORD, "redirect_uri", REDIRECT))
                .getHeaderField("Location");
        HttpURLConnection token = post("/oauth/token",
                Map.of("grant_type", "authorization_code", "code", location.substring(location.indexOf("code=") + 5)));
        return JsonParser.parseString(new String(token.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("access_token").getAsString();
    }

    /**
     * Form-encodes only the values, not the keys, and puts '&' before every pair except the first.
     * For example, grant_type then code becomes "grant_type=authorization_code&code=...", in the
     * map's iteration order.
     */
    private static HttpURLConnection post(String path, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        form.forEach((k, v) -> body.append(body.length() == 0 ? "" : "&").append(k).append('=')
                .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        HttpURLConnection c = (HttpURLConnection) new URL(EsignServer.baseUrl() + path).openConnection();
        // Redirects must not be followed, or the Location header carrying the code would be lost.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and receives the response before returning,
        // so callers can read headers and the body directly.
        c.getResponseCode();
        return c;
    }

    static List<DbConsumerDisclosure> storedDisclosures() {
        // The repository query runs on the io scheduler and this call blocks for its result, so
        // tests can poll it from the main thread.
        return new ConsumerDisclosureRepository().getConsumerDisclosure().subscribeOn(Schedulers.io()).blockingGet();
    }

    static void setPreference(String key, boolean on) {
        // commit writes synchronously, so the SDK sees the new value on its next read of this
        // preferences file.
        context().getSharedPreferences("dsi_shared_preferences", Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
    }

    /** The telemetry events the SDK holds until it sends its next batch. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> telemetry() throws Exception {
        // events is a private field, so it is read by reflection. Field.get returns the delegate's
        // own list, so later additions show through the returned reference.
        Field events = TelemetryDelegate.class.getDeclaredField("events");
        events.setAccessible(true);
        return (List<Map<String, Object>>) events.get(DSMCore.getInstance().getTelemetryDelegate());
    }

    /** Every listener the account calls take; keeps what the last callback brought. */
    static final class Calls implements DSAuthenticationListener, DSLogoutListener, DSGetAccountSettingsListener,
            DSGetConsumerDisclosureListener {
        /**
         * The fields are volatile because callbacks may run on other threads than the one waiting
         * in await. done is synchronized so that increments of count are not lost. value and error
         * always describe the latest callback only.
         */
        volatile Object value;
        volatile String error;
        volatile int count;

        @Override public void onSuccess(DSUser user) { done(user, null); }
        /**
         * String.valueOf turns a null message into "null", so error is non-null whenever an error
         * callback has run.
         */
        @Override public void onError(DSAuthenticationException exception) { done(null, String.valueOf(exception.getMessage())); }
        @Override public void onSuccess() { done(Boolean.TRUE, null); }
        @Override public void onError(String message) { done(null, String.valueOf(message)); }
        @Override public void onSuccess(ConsumerDisclosure disclosure) { done(disclosure, null); }

        private synchronized void done(Object value, String error) {
            this.value = value;
            this.error = error;
            count++;
        }

        /**
         * Returns as soon as count is above zero. Reusing a Calls object would therefore return at
         * once on the earlier result, which is why each test creates a new one per call.
         */
        Calls await() throws InterruptedException {
            SdkTestSupport.idleUntil(() -> count > 0);
            return this;
        }
    }
}
