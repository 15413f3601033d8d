package portal.aqua;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import aqua.portal.grouphealth.ca.R;
import portal.aqua.login.LoginActivity;
import portal.aqua.login.MultiClientActivity;
import portal.aqua.portal.MainActivity;
import stubs.portal.PortalServer;

/**
 * Starts the stand-in portal server once, points the app at it, and walks the app's own start:
 * sign in, choose a client, reach MainActivity.
 */
public class PortalTestSupport {
    public static final String MEMBER = "member01";
    public static final String PASSWORD = "Portal#2026";
    private static PortalServer sServer;

    public static synchronized PortalServer server() throws Exception {
        if (sServer == null) {
            sServer = PortalServer.start();
        }
        System.setProperty("portal.server", sServer.baseUrl());
        return sServer;
    }

    /** The seeded client's live state on the server. */
    public static JsonObject client(String id) throws Exception {
        return server().state().getAsJsonObject("clients").getAsJsonObject(id);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the credentials into LoginActivity and taps sign in. */
    public static LoginActivity typeCredentials(String username, String password) throws Exception {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEd)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEd)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Signs in as the seeded member; answers the intent that opens the client choice. */
    public static Intent signIn() throws Exception {
        LoginActivity login = typeCredentials(MEMBER, PASSWORD);
        idleUntil(login::isFinishing);
        return nextStarted();
    }

    /** Signs in, picks the client at the given row of the chooser and waits for the preload. */
    public static Intent chooseClient(int row) throws Exception {
        Intent choose = signIn();
        Robolectric.buildActivity(MultiClientActivity.class, choose).setup();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.clientListView) != null);
        ListView clients = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.clientListView);
        clients.performItemClick(null, row, row);
        Intent[] main = new Intent[1];
        idleUntil(() -> (main[0] = nextStarted()) != null);
        return main[0];
    }

    /** The signed-in shell for the first client, terms already accepted unless told otherwise. */
    public static ActivityController<MainActivity> startSignedIn(boolean termsAccepted) throws Exception {
        client("1001").getAsJsonObject("menu").addProperty("onlineAcceptance", termsAccepted);
        Intent main = chooseClient(0);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
