/*
 * Robolectric tests of the authentication delegate's rules: a second account is refused while the
 * first one's data is cached, a short token counts as expired, an ended session is renewed from
 * the cached user, missing configuration or a missing user reaches the error callbacks, and each
 * sign-in attempt leaves a telemetry event. Each test starts the SDK with SdkTestSupport.start and
 * signs in through AuthTestSupport with a token issued by EsignServer. Delegate work finishes off
 * the test thread, so results are awaited through Calls or idleUntil. Telemetry is read both from
 * the delegate's pending list and from what EsignServer received.
 */
package com.dalvoza.androidsdk.auth;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static com.dalvoza.androidsdk.SdkTestSupport.start;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.EMAIL;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.MAIN_ACCOUNT;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.OTHER_ACCOUNT;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.PASSWORD;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.REDIRECT;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.context;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.signIn;
import static com.dalvoza.androidsdk.auth.AuthTestSupport.storedDisclosures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.core.DSMCore;
import com.dalvoza.androidsdk.core.security.DSMSecureStore;
import com.dalvoza.androidsdk.delegates.DSAuthenticationDelegate;
import com.dalvoza.androidsdk.dsmodels.DSUser;
import com.dalvoza.androidsdk.ui.activities.LoginActivity;
import com.dalvoza.androidsdk.ui.activities.SwitchAccountActivity;
import com.google.gson.JsonElement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.host.SigningBrowser;
import stubs.esign.EsignServer;

/** The rules the sign-in jobs rest on: other accounts, token expiry, refusals, telemetry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SigningBrowser.class)
public class AuthRulesTest {

    /**
     * Builds a plain Activity through its lifecycle so it can act as the caller that starts the
     * SDK's screens for result; its shadow later hands back the intent that was started.
     */
    private static Activity app() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Keeps only the sign-in records from the pending telemetry, those with category
     * "authentication" and event "login". The tests index the result in the order the delegate
     * held the records, so element 0 is the earliest attempt.
     */
    private static List<Map<String, Object>> signInEvents() throws Exception {
        return AuthTestSupport.telemetry().stream().filter(e -> "authentication".equals(e.get("category"))
                && "login".equals(e.get("event"))).collect(Collectors.toList());
    }

    @Test
    public void anotherAccountIsRefusedUntilCachedDataIsClearedWhichEmptiesTheFirstAccountsData() throws Exception {
        DSAuthenticationDelegate auth = start("client-7", "secret-7", REDIRECT).getAuthenticationDelegate();
        // With this preference on, the first sign-in stores a consumer disclosure, and the wait
        // below for exactly one stored record confirms it.
        AuthTestSupport.setPreference("includeConsumerDisclosureWhileLogin", true);
        signIn(auth, 3600, null);
        idleUntil(() -> storedDisclosures().size() == 1);
        AuthTestSupport.Calls settings = new AuthTestSupport.Calls();
        auth.getAccountSettingsFromAPI(context(), settings);
        settings.await();
        AuthTestSupport.setPreference("includeConsumerDisclosureWhileLogin", false);
        // The later assertions show that after this logout with false, the cached user and its
        // disclosure are still there.
        auth.logout(context(), false, null);

        Activity app = app();
        AuthTestSupport.Calls refused = new AuthTestSupport.Calls();
        // Asks for a web sign-in into OTHER_ACCOUNT with request code 13. Robolectric only records
        // the start of LoginActivity for result, so the next statement builds that activity from
        // the recorded intent.
        auth.login(13, app, refused, EMAIL, OTHER_ACCOUNT);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        // The WebView is the first child of the screen's content view; the SigningBrowser shadow
        // fills in PASSWORD and submits the form as EMAIL.
        SigningBrowser.submit((WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0),
                Map.of("password", PASSWORD));
        // The refusal ends LoginActivity with RESULT_CANCELED, while MAIN_ACCOUNT stays signed in
        // and keeps its single disclosure.
        assertEquals("Logged in with different account", refused.await().error);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(MAIN_ACCOUNT, auth.getLoggedInUser(context()).getAccountId());
        assertEquals(1, storedDisclosures().size());
        // With email and password too.
        auth.logout(context(), false, null);
        AuthTestSupport.Calls legacy = new AuthTestSupport.Calls();
        // The email and password path is refused as well, with an error starting "Error in
        // Authentication.", and the cached user does not change.
        auth.login$portal(EMAIL, PASSWORD, EsignServer.baseUrl(), 3600, context(), legacy, "1002");
        assertTrue(String.valueOf(legacy.await().error), String.valueOf(legacy.error).startsWith("Error in Authentication."));
        assertEquals(MAIN_ACCOUNT, auth.getLoggedInUser(context()).getAccountId());

        // Once the clear-cached-data flag is set on the SDK singleton, the same sign-in into
        // OTHER_ACCOUNT succeeds. The first account's disclosures and "UserSignature" are removed,
        // and "AuthUser" still exists for the new user.
        DocuSign.getInstance().setClearCachedData(true);
        DSUser other = signIn(auth, 3600, OTHER_ACCOUNT);
        assertEquals(OTHER_ACCOUNT, other.getAccountId());
        assertEquals(OTHER_ACCOUNT, auth.getLoggedInUser(context()).getAccountId());
        // The cleanup happens after the sign-in callback, so the test waits for the disclosures to
        // empty rather than checking at once.
        idleUntil(() -> storedDisclosures().isEmpty());
        DSMSecureStore store = DSMCore.getInstance().getSecureStore();
        assertFalse(store.doesDataExist("UserSignature"));
        assertTrue(store.doesDataExist("AuthUser"));
    }

    @Test
    public void aTokenCountsAsExpiredAMinuteEarlyAndAnEndedSessionIsRenewedFromTheCachedUser() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        // A 30-second token already counts as expired, because a token is treated as ending a
        // minute early and 30 is less than 60.
        DSUser user = signIn(auth, 30, null);
        assertFalse(auth.isSessionActive(context()));

        AuthTestSupport.Calls renewed = new AuthTestSupport.Calls();
        // The token here is never checked against the server. Because a user is cached, the
        // session is renewed from that user: the callback gets the same DSUser, and the event
        // records called_user_info_api "no" with time_to_live equal to the 3600 passed in.
        auth.login("a token nobody checks", null, 3600, context(), renewed, null);
        assertEquals(user, renewed.value);
        assertTrue(auth.isSessionActive(context()));
        Map<String, Object> event = signInEvents().get(signInEvents().size() - 1);
        assertEquals("no", event.get("called_user_info_api"));
        assertEquals("3600", event.get("time_to_live"));
    }

    @Test
    public void refusalsAndMissingSettingsReachTheErrorCallbacks() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        AuthTestSupport.Calls web = new AuthTestSupport.Calls();
        // start() with no arguments leaves the client ID and redirect unset. The error is read
        // without await, which shows the callback runs before login returns.
        auth.login(1, context(), web);
        assertEquals("Client ID and Redirect URI cannot be null.", web.error);

        AuthTestSupport.Calls disclosure = new AuthTestSupport.Calls();
        // With nobody signed in, the disclosure and settings fetches fail straight away with these
        // message prefixes.
        auth.getConsumerDisclosureFromAPI(context(), disclosure);
        assertTrue(disclosure.error.startsWith("Error in fetching consumer disclosure"));
        AuthTestSupport.Calls settings = new AuthTestSupport.Calls();
        auth.getAccountSettingsFromAPI(context(), settings);
        assertTrue(settings.error.startsWith("Failed to load settings as part of login"));

        Activity app = app();
        AuthTestSupport.Calls switching = new AuthTestSupport.Calls();
        // SwitchAccountActivity is built from the recorded intent; on creation it finds no
        // authenticated user, reports the error to the listener and finishes.
        auth.switchAccount(2, app, switching);
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class,
                shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("No authenticated user found. Please login", switching.error);
        assertTrue(screen.isFinishing());

        // The client ID and redirect are set here but the secret is null, so the check that fails
        // is the one on the secret.
        auth = start("client-7", null, REDIRECT).getAuthenticationDelegate();
        AuthTestSupport.Calls secret = new AuthTestSupport.Calls();
        auth.login(1, context(), secret);
        assertEquals("Client Secret cannot be null.", secret.error);
    }

    @Test
    public void eachSignInRecordsItsAuthenticationEvent() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        AuthTestSupport.Calls refused = new AuthTestSupport.Calls();
        // A token EsignServer never issued is refused. This becomes event 0, with auth_success
        // "no" and the same error reason.
        auth.login("never issued", null, 3600, context(), refused, null);
        assertEquals("Unable to authenticate using provided access token", refused.await().error);
        assertFalse(auth.isSessionActive(context()));
        signIn(auth, 3600, null);
        List<Map<String, Object>> events = signInEvents();
        assertEquals(2, events.size());
        assertEquals("no", events.get(0).get("auth_success"));
        assertEquals("Unable to authenticate using provided access token", events.get(0).get("error_reason"));
        Map<String, Object> success = events.get(1);
        assertEquals("yes", success.get("auth_success"));
        assertEquals("yes", success.get("called_user_info_api"));
        assertEquals("no", success.get("clear_cache_flag"));
        // For a 3600-second token the recorded lifetime must be at most 3540, one minute less. The
        // lower bound of 3501 leaves room for the seconds that pass while signing in.
        int ttl = Integer.parseInt((String) success.get("time_to_live"));
        assertTrue(String.valueOf(ttl), ttl > 3500 && ttl <= 3540);

        // The app's calls fill the batch of 20 events, which is sent with these events to the telemetry service.
        for (int i = 0; i < 20; i++) {
            AuthTestSupport.Calls disclosure = new AuthTestSupport.Calls();
            auth.getConsumerDisclosureFromAPI(context(), disclosure);
            assertNull(disclosure.await().error);
        }
        // Waits until EsignServer has received a login event whose time equals the success event's
        // time, which shows the pending events left with the full batch.
        idleUntil(() -> EsignServer.state().telemetry.stream().map(JsonElement::getAsJsonObject).anyMatch(e ->
                "login".equals(e.get("event").getAsString()) && success.get("time").equals(e.get("time").getAsString())));
    }
}
