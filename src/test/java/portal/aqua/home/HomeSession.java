/*
 * Gives the Home tests a signed-in member without going through the login screens. session calls
 * the test server through the app's own API interfaces and fills the static AuthHelper and
 * PersistenceHelper state that MainActivity reads when it is created, so session must run before
 * the activity is built. click waits until a view is shown, taps it and drains the main looper.
 */
package portal.aqua.home;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.robolectric.Robolectric;

import portal.aqua.PortalTestSupport;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.UserBody;
import portal.aqua.login.AuthHelper;
import portal.aqua.login.response.LoginResponseBody;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ApiClient;
import portal.aqua.rest.ApiInterface;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.dictionary.Loc;

/**
 * Signs the seeded member in to the stand-in server as LoginActivity and MultiClientActivity do
 * (session, user info, legal text, menu with the terms accepted) and opens MainActivity on Home.
 */
public class HomeSession {

    public static MainActivity signIn(String clientId) throws Exception {
        session(clientId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted during setup, so Home is in place when the caller gets the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The signed-in session and the preloaded data, without the activity. */
    public static void session(String clientId) throws Exception {
        // Called first so the server exists before any request is made.
        PortalTestSupport.server();
        // Clears data cached by earlier tests.
        PersistenceHelper.cleanCache();
        Loc.setLanguage("en");
        ApiInterface auth = new ApiClient().getAuthApiClient().create(ApiInterface.class);
        // The auth client signs in, and the parsed login response is stored in AuthHelper before
        // the portal client makes its calls.
        String login = auth.getLogin(new UserBody("member01", "Portal#2026"), null).execute().body().string();
        AuthHelper.getInstance().setLoginResponseNew(new Gson().fromJson(login, LoginResponseBody.class).getLoginResponseNew());
        ApiInterface api = new ApiClient().getClient().create(ApiInterface.class);
        PersistenceHelper.userInfo = api.getUserInfoAPI(clientId).execute().body();
        ContentManager cm = new ContentManager();
        // Only the menu's return value is used here. The legal call is made for the data it loads.
        cm.getLegal(clientId);
        cm.getMenu(clientId).setOnlineAcceptance(true);
    }

    public static void click(MainActivity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        // Waiting for isShown covers tiles that only become visible after the menu has loaded.
        idleUntil(() -> view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
