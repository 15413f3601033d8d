/*
 * Covers the signed-in shell around MainActivity. Choosing a client preloads its data into
 * PersistenceHelper, Home opens with the drawer and the unread count, and rotation keeps the
 * session. It also covers the ways a session ends: refusing the terms, logging out from the
 * drawer, and the idle timer. startSignedIn(false) leaves the terms unaccepted, so a terms dialog
 * is up first. Outcomes are checked in the app's static state and in the server's JSON state: the
 * menu's onlineAcceptance flag, termsHistory and sessions.
 */
package portal.aqua.login;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import aqua.portal.grouphealth.ca.R;
import portal.aqua.PortalTestSupport;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.ContactUs;
import portal.aqua.portal.HomeFragment;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ApiClient;
import portal.aqua.utils.Constants;
import portal.aqua.utils.dictionary.Loc;

@RunWith(RobolectricTestRunner.class)
public class SignedInTest {

    @Test
    public void choosingTheSecondClientPreloadsItsSession() throws Exception {
        // Index 1 chooses the second client, 1002.
        Intent main = PortalTestSupport.chooseClient(1);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1002", PersistenceHelper.userInfo.getEeClId());
        assertNotNull(PersistenceHelper.menu);
        assertNotNull(PersistenceHelper.legal);
        assertNotNull(PersistenceHelper.messagesInfo);
        // Contact details are stored as a saved object rather than in a static field.
        assertTrue(new PersistenceHelper().getSavedObject("contactUs") instanceof ContactUs);
    }

    @Test
    public void theShellOpensHomeWithTheDrawerAndTheUnreadCount() throws Exception {
        MainActivity main = PortalTestSupport.startSignedIn(true).get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        assertTrue(main.getVisibleFragment() instanceof HomeFragment);
        int unread = PersistenceHelper.messagesInfo.getUnreadMessageCount();
        String count = ((TextView) main.findViewById(R.id.messagesCountTx)).getText().toString();
        // The label ends with a colon, a space and the count from messagesInfo, for example ": 3"
        // for three unread messages.
        assertTrue(count, count.endsWith(": " + unread));
    }

    @Test
    public void rotatingTheShellKeepsTheSession() throws Exception {
        ActivityController<MainActivity> controller = PortalTestSupport.startSignedIn(true);
        while (PortalTestSupport.nextStarted() != null) ;
        controller.recreate();
        // No new activity after recreate means the member was not sent back to login.
        assertNull(PortalTestSupport.nextStarted());
        assertNotNull(AuthHelper.getInstance().getLoginResponseNew());
        assertNotNull(PersistenceHelper.userInfo);
    }

    @Test
    public void oneApiClientServesBothTheSignInAndThePortalAddresses() {
        ApiClient client = new ApiClient();
        // Called first to show that building the auth client does not change the base URL
        // getClient then uses.
        client.getAuthApiClient();
        assertEquals(Constants.getURL(), client.getClient().baseUrl().toString());
    }

    @Test
    public void agreeingToTheTermsIsStoredOnTheServer() throws Exception {
        MainActivity main = PortalTestSupport.startSignedIn(false).get();
        AlertDialog terms = PortalTestSupport.latestDialog();
        // Before the tap the server still holds false.
        assertFalse(PortalTestSupport.client("1001").getAsJsonObject("menu").get("onlineAcceptance").getAsBoolean());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server is updated after the tap rather than at once. The checked exception from
        // client is rethrown unchecked because the predicate cannot throw it.
        idleUntil(() -> {
            try {
                return PortalTestSupport.client("1001").getAsJsonObject("menu").get("onlineAcceptance").getAsBoolean();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(PersistenceHelper.menu.isOnlineAcceptance());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cancellingTheTermsStoresTheRefusalAndLogsOut() throws Exception {
        PortalTestSupport.startSignedIn(false);
        // Counted first so the wait below detects exactly one new refusal.
        int refusals = refusals();
        PortalTestSupport.latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent[] login = new Intent[1];
        idleUntil(() -> (login[0] = PortalTestSupport.nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        // A plain logout carries no sessionExpired extra, unlike the idle timeout.
        assertNull(login[0].getStringExtra("sessionExpired"));
        idleUntil(() -> refusals() == refusals + 1);
        assertFalse(PortalTestSupport.client("1001").getAsJsonObject("menu").get("onlineAcceptance").getAsBoolean());
        assertNull(PersistenceHelper.userInfo);
        assertNull(AuthHelper.getInstance().getLoginResponseNew());
    }

    /** The refusals of the terms the server has stored. */
    private static int refusals() {
        try {
            JsonObject history = PortalTestSupport.client("1001").getAsJsonObject("termsHistory");
            return history == null ? 0 : (int) history.entrySet().stream().filter(e -> !e.getValue().getAsBoolean()).count();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void drawerLogoutEndsTheSessionOnTheServer() throws Exception {
        ActivityController<MainActivity> controller = PortalTestSupport.startSignedIn(true);
        MainActivity main = controller.get();
        // Counted before logout so the wait at the end can see the server drop the session.
        int sessions = PortalTestSupport.server().state().getAsJsonObject("sessions").size();
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, MainActivity.indexForLogout, MainActivity.indexForLogout);
        assertEquals(LoginActivity.class.getName(), PortalTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(LoginActivity.FIRST_TIME);
        // The new task clears this activity, which opens no second login screen.
        controller.pause().stop().destroy();
        assertNull(PortalTestSupport.nextStarted());
        // The server session goes away only after the login screen has started, so the test polls
        // for it.
        idleUntil(() -> {
            try {
                return PortalTestSupport.server().state().getAsJsonObject("sessions").size() < sessions;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void idleTimeoutExpiresTheSession() throws Exception {
        ActivityController<MainActivity> main = PortalTestSupport.startSignedIn(true);
        // Signing in schedules the idle timer task, and running it directly fires the timeout
        // without waiting.
        assertNotNull(SessionService.timerTask);
        SessionService.timerTask.run();
        Intent[] login = new Intent[1];
        idleUntil(() -> (login[0] = PortalTestSupport.nextStarted()) != null);
        // The extra marks this login as an expiry, unlike the drawer logout.
        assertEquals("sessionExpired", login[0].getStringExtra("sessionExpired"));
        assertNull(PersistenceHelper.userInfo);
        // The login screen's new task clears this activity: the expiry message stays on the one
        // login screen.
        LoginActivity expired = Robolectric.buildActivity(LoginActivity.class, login[0]).setup().get();
        main.pause().stop().destroy();
        assertNull(PortalTestSupport.nextStarted());
        assertEquals(Loc.getTextOffline("sessionExpired"), ((TextView) expired.findViewById(R.id.errorTx)).getText().toString());
    }
}
