/*
 * Drives the authentication delegate's sign-in, sign-out, account switch, disclosure and settings
 * calls against the local e-sign server that start() launches, with SigningBrowser shadowing the
 * browser for the web sign-in page. Results come back through AuthTestSupport.Calls. A test reads
 * value directly where the callback has already run when the call returns, and uses await() where
 * it arrives later. The tests depend on the server's seeded data: one user with a main and an
 * other account, a consumer disclosure and signature images.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import com.dalvoza.androidsdk.core.DSMCore;
import com.dalvoza.androidsdk.core.security.DSMSecureStore;
import com.dalvoza.androidsdk.delegates.DSAuthenticationDelegate;
import com.dalvoza.androidsdk.dsmodels.DSUser;
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException;
import com.dalvoza.androidsdk.ui.activities.LoginActivity;
import com.dalvoza.androidsdk.ui.activities.SwitchAccountActivity;
import com.dalvoza.esign.model.ConsumerDisclosure;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import stubs.esign.EsignServer;
import stubs.host.SigningBrowser;

/** Each sign-in and account call as an app makes it, against the e-sign stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SigningBrowser.class)
public class AuthJobsTest {

    @Test
    public void signInWithAnAccessTokenStoresTheUserAndAnswersAgainFromTheSession() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        DSUser user = signIn(auth, 3600, null);
        assertEquals("u-2001", user.getUserId());
        assertEquals("Jordan Signer", user.getName());
        assertEquals(EMAIL, user.getEmail());
        assertEquals(MAIN_ACCOUNT, user.getAccountId());
        assertEquals(EsignServer.baseUrl() + "/restapi/", DSMCore.getInstance().getNetworkConfig().getRestBaseUrl());
        AuthTestSupport.Calls again = new AuthTestSupport.Calls();
        // The token is not checked: with a session stored, login answers from that session with
        // the same user.
        auth.login("a token nobody checks", null, 3600, context(), again, null);
        assertEquals(user, again.value);
    }

    @Test
    public void signInThroughTheWebPageReportsTheUserAndTheResult() throws Exception {
        // Web sign-in needs the client id, secret and redirect URI given at start.
        DSAuthenticationDelegate auth = start("client-7", "secret-7", REDIRECT).getAuthenticationDelegate();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        AuthTestSupport.Calls calls = new AuthTestSupport.Calls();
        auth.login(11, app, calls, EMAIL);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // The request code passed to login comes back on the activity it starts.
        assertEquals(11, started.requestCode);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        // The sign-in page is the first child of the screen's content view.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // A wrong password gives the form again, the email kept and the refusal on it; the right one then signs in.
        SigningBrowser.submit(page, Map.of("password", "wrong"));
        assertTrue(SigningBrowser.page(page).contains("One or both of Username and Password are invalid."));
        assertTrue(SigningBrowser.page(page).contains("value=\"" + EMAIL + "\""));
        // A refused password sends no callback; only the second submit answers.
        assertEquals(0, calls.count);
        SigningBrowser.submit(page, Map.of("password", PASSWORD));
        DSUser user = (DSUser) calls.await().value;
        assertEquals(EMAIL, user.getEmail());
        assertEquals(MAIN_ACCOUNT, user.getAccountId());
        // After a sign-in the screen sets RESULT_OK and finishes, and the session is active.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertTrue(auth.isSessionActive(context()));
    }

    @Test
    public void signInWithEmailAndPasswordRefusesAWrongPassword() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        AuthTestSupport.Calls refused = new AuthTestSupport.Calls();
        // Email and password go straight to the server's login, without the web page.
        auth.login$portal(EMAIL, "wrong", EsignServer.baseUrl(), 3600, context(), refused, null);
        // A refused login reports the server's message as the error, and no account name is kept.
        assertEquals("One or both of Username and Password are invalid.", refused.await().error);
        assertNull(auth.getLoggedInAccountName(context()));
        AuthTestSupport.Calls calls = new AuthTestSupport.Calls();
        auth.login$portal(EMAIL, PASSWORD, EsignServer.baseUrl(), 3600, context(), calls, null);
        DSUser user = (DSUser) calls.await().value;
        assertEquals("u-2001", user.getUserId());
        assertEquals(MAIN_ACCOUNT, user.getAccountId());
        assertTrue(auth.isSessionActive(context()));
        assertEquals("Benefits Plan Sponsor", auth.getLoggedInAccountName(context()));
    }

    @Test
    public void logOutEndsTheSessionAndClearingEmptiesTheDatabaseAndTheSecureStore() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        // With this preference set, sign-in also fetches the consumer disclosure, which is stored
        // later, hence the wait.
        AuthTestSupport.setPreference("includeConsumerDisclosureWhileLogin", true);
        signIn(auth, 3600, null);
        idleUntil(() -> storedDisclosures().size() == 1);
        AuthTestSupport.Calls out = new AuthTestSupport.Calls();
        // Signing out with false ends the session only; the stored user and disclosure remain.
        auth.logout(context(), false, out);
        assertEquals(Boolean.TRUE, out.await().value);
        assertFalse(auth.isSessionActive(context()));
        assertEquals(EMAIL, auth.getLoggedInUser(context()).getEmail());
        assertEquals(1, storedDisclosures().size());

        AuthTestSupport.Calls cleared = new AuthTestSupport.Calls();
        // Signing out with true also clears data: the user can no longer be read, disclosures are
        // deleted later, and the secure store keeps at most the app instance id.
        auth.logout(context(), true, cleared);
        assertEquals(Boolean.TRUE, cleared.await().value);
        assertThrows(DSAuthenticationException.class, () -> auth.getLoggedInUser(context()));
        idleUntil(() -> storedDisclosures().isEmpty());
        DSMSecureStore store = DSMCore.getInstance().getSecureStore();
        assertTrue(Set.of("AppInstanceID").containsAll(store.getSharedPreferences().getAll().keySet()));

        // Signing in again gives clearCachedUserData a session to remove.
        signIn(auth, 3600, null);
        AuthTestSupport.Calls forgotten = new AuthTestSupport.Calls();
        auth.clearCachedUserData(context(), forgotten);
        // This callback has run by the time the call returns, so value is read without waiting.
        assertEquals(Boolean.TRUE, forgotten.value);
        assertFalse(auth.isSessionActive(context()));
        assertFalse(store.doesDataExist("AuthUser"));
    }

    @Test
    public void switchAccountListsTheAccountsAndThePickBecomesCurrent() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        signIn(auth, 3600, null);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        AuthTestSupport.Calls calls = new AuthTestSupport.Calls();
        auth.switchAccount(12, app, calls);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class, started.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The list shows both accounts, with the current one checked at position 0.
        assertEquals(2, list.getCount());
        assertEquals("Benefits Plan Sponsor Retirees", list.getItemAtPosition(1));
        assertEquals(0, list.getCheckedItemPosition());
        // Picking the second entry answers at once, makes that account current and keeps the
        // session active.
        shadowOf(list).performItemClick(1);
        assertEquals(OTHER_ACCOUNT, ((DSUser) calls.value).getAccountId());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(OTHER_ACCOUNT, auth.getLoggedInUser(context()).getAccountId());
        assertEquals("Benefits Plan Sponsor Retirees", auth.getLoggedInAccountName(context()));
        assertTrue(auth.isSessionActive(context()));
    }

    @Test
    public void consumerDisclosureIsFetchedAndStored() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        signIn(auth, 3600, null);
        AuthTestSupport.Calls calls = new AuthTestSupport.Calls();
        auth.getConsumerDisclosureFromAPI(context(), calls);
        ConsumerDisclosure disclosure = (ConsumerDisclosure) calls.await().value;
        assertEquals("Benefits Plan Sponsor", disclosure.getCompanyName());
        assertEquals("I agree to use electronic records and signatures.", disclosure.getEsignAgreement());
        // The fetched disclosure is also stored, with its account e-sign id and enable flag.
        assertEquals("e-3001", storedDisclosures().get(0).getAccountEsignId());
        assertEquals(Boolean.TRUE, storedDisclosures().get(0).getEnableEsign());
    }

    @Test
    public void accountSettingsThenTheUsersSignatureImagesAreKept() throws Exception {
        DSAuthenticationDelegate auth = start().getAuthenticationDelegate();
        signIn(auth, 3600, null);
        AuthTestSupport.Calls calls = new AuthTestSupport.Calls();
        // The settings call answers true once the settings, and then the user's signature images,
        // have been fetched.
        auth.getAccountSettingsFromAPI(context(), calls);
        assertEquals(Boolean.TRUE, calls.await().value);
        // The expected images are decoded from the base64 in the seed file, so the secure store
        // must hold the raw image bytes, not the base64 text.
        JsonObject seeded = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/esign-seed.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("userSignatures").get(0).getAsJsonObject();
        DSMSecureStore store = DSMCore.getInstance().getSecureStore();
        assertArrayEquals(Base64.getDecoder().decode(seeded.get("signature_image").getAsString()), store.getData("UserSignature"));
        assertArrayEquals(Base64.getDecoder().decode(seeded.get("initials_image").getAsString()), store.getData("UserInitials"));
    }
}
