/*
 * Helpers shared by the message tests. resetServer puts the changeable parts of client 1001's
 * state, plus the version and organization contact data, back from the seed file. signIn drives
 * the real login, client chooser and main screens. The remaining helpers read the current
 * fragment, its RecyclerView rows and the latest dialog, and run the main looper. Callers reset
 * the server before signing in; the screen and row helpers expect MainActivity's content frame to
 * hold a list screen.
 */
package portal.aqua.messages;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import portal.aqua.PortalTestSupport;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.login.LoginActivity;
import portal.aqua.login.MultiClientActivity;
import portal.aqua.portal.MainActivity;
import stubs.portal.PortalServer;

/**
 * Signs the seeded member in through the app's screens (client 1001, terms agreed), and puts the
 * parts of the stand-in's state these tests change back as seeded.
 */
public class MessagesTestSupport {
    /**
     * Id of the seeded client whose state is reset and read.
     */
    public static final String CLIENT = "1001";
    /**
     * Holds the intent found inside the idleUntil lambda, because a lambda cannot assign a local
     * variable.
     */
    private static Intent sStarted;

    public static PortalServer resetServer() throws Exception {
        PortalServer server = PortalTestSupport.server();
        // The seed is parsed afresh on each reset, so the trees placed into server state are new
        // objects, and later changes by tests never reach a shared copy.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                PortalServer.class.getResourceAsStream("/portal-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject client = client(server);
        // Only these four client keys and the two top-level keys are restored; other state, such
        // as the users' passwords, is left as it is.
        for (String key : new String[]{"messages", "devices", "menu", "contactUs"}) {
            client.add(key, seed.getAsJsonObject("clients").getAsJsonObject(CLIENT).get(key));
        }
        server.state().add("versions", seed.get("versions"));
        server.state().add("orgContactUs", seed.get("orgContactUs"));
        return server;
    }

    public static JsonObject client(PortalServer server) {
        return server.state().getAsJsonObject("clients").getAsJsonObject(CLIENT);
    }

    /**
     * Returns the live object inside server state, so addProperty on it changes what the server
     * answers; returns null when no message has that id.
     */
    public static JsonObject message(PortalServer server, String id) {
        for (com.google.gson.JsonElement e : client(server).getAsJsonArray("messages")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Ends on MainActivity with the first intercepted message (if any) showing. */
    public static MainActivity signIn() throws Exception {
        // Reset to false before the login screen is built, because PushAndUpdateTest sets it to
        // true.
        LoginActivity.FIRST_TIME = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEd)).setText("member01");
        ((EditText) login.findViewById(R.id.passwordEd)).setText("Portal#2026");
        login.findViewById(R.id.loginButton).performClick();
        // The chooser is built from the intent LoginActivity launched, which started() waits for.
        MultiClientActivity chooser = Robolectric.buildActivity(MultiClientActivity.class, started(login)).setup().get();
        // The client list sits in a dialog the chooser shows once the clients arrive; its first
        // entry is picked.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.clientListView) != null);
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.clientListView);
        clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(chooser)).setup().get();
        idle();
        // If the loaded menu says the terms are not yet accepted online, the dialog that then
        // shows is accepted with its positive button.
        if (PersistenceHelper.menu != null && !PersistenceHelper.menu.isOnlineAcceptance()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return main;
    }

    /**
     * Polls until the activity has launched another and returns that intent;
     * getNextStartedActivity consumes it, so each launch can be taken only once.
     */
    public static Intent started(Activity activity) throws InterruptedException {
        idleUntil(() -> (sStarted = shadowOf(activity).getNextStartedActivity()) != null);
        return sStarted;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest dialog only while it is showing, so a dismissed or cancelled dialog reads
     * as null; callers expect it to be an AlertDialog.
     */
    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static void openDrawerRow(MainActivity activity, int row) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The adapter's own view for the row is passed as the clicked view, with row used as both
        // position and id.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        idle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Binds row position of the screen's list into a fresh holder, as the list would. */
    public static MessagesRecyclerViewAdapter.ViewHolder row(Fragment screen, int position) {
        RecyclerView list = screen.getView().findViewById(R.id.messagesRecyclerView);
        MessagesRecyclerViewAdapter adapter = (MessagesRecyclerViewAdapter) list.getAdapter();
        // View type 0 is passed and the holder is bound from the adapter's data, so the result
        // reflects the current message list rather than what the RecyclerView has laid out.
        MessagesRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    public static int rows(Fragment screen) {
        RecyclerView list = screen.getView().findViewById(R.id.messagesRecyclerView);
        return list.getAdapter().getItemCount();
    }

    public static String unreadCount(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.messagesCountTx)).getText().toString();
    }

    /**
     * Depth-first search, including hidden views, for the first TextView whose text equals text
     * exactly; returns null when there is none.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
