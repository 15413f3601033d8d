/*
 * Tests LoginActivity against the test server through PortalTestSupport. A correct sign-in leads
 * to MultiClientActivity with an id token kept in AuthHelper. A wrong password or an empty field
 * shows an error in errorTx, and a new-password challenge is answered through the dialog it opens.
 * The last test shows errors being read, when the screen is created, from saved preferences and
 * from the sessionExpired intent extra. The preferences hold either a single key or per-language
 * messages chosen by the device locale.
 */
package portal.aqua.login;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import aqua.portal.grouphealth.ca.R;
import portal.aqua.PortalTestSupport;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Reads the error line every test checks; an empty string means no error is shown.
     */
    private static String error(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.errorTx)).getText().toString();
    }

    @Test
    public void memberSignsInAndReachesTheClientChoice() throws Exception {
        Intent next = PortalTestSupport.signIn();
        assertEquals(MultiClientActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(AuthHelper.getInstance().getLoginResponseNew().getIdToken());
    }

    @Test
    public void wrongPasswordIsRefusedAndAnEmptyFieldStopsBeforeAnyCall() throws Exception {
        LoginActivity login = PortalTestSupport.typeCredentials(PortalTestSupport.MEMBER, "wrong");
        // The refusal comes back from the server, so the test waits for the message to appear.
        idleUntil(() -> error(login).length() > 0);
        assertEquals(Loc.getTextOffline("incorrectPassword"), error(login));
        assertNull(PortalTestSupport.nextStarted());

        LoginActivity empty = PortalTestSupport.typeCredentials("", PortalTestSupport.PASSWORD);
        // The empty-field error is already present without any wait.
        assertEquals(Loc.getTextOffline("emptyFields"), error(empty));
    }

    @Test
    public void aNewPasswordChallengeIsAnsweredThenTheMemberIsSignedIn() throws Exception {
        // a refused new password shows the server's reason
        LoginActivity login = PortalTestSupport.typeCredentials("newmember", "Temp#1234");
        // newmember's temporary password brings up a challenge dialog whose view is the EditText
        // for the new password.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(refused).getView()).setText("short");
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> error(login).length() > 0);
        assertEquals("Choose a new password of at least 8 characters.", error(login));

        // Signing in again opens a new challenge. Waiting for a dialog other than refused avoids
        // answering the old one.
        PortalTestSupport.typeCredentials("newmember", "Temp#1234");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("Chosen#2026");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // The app moves on only after the new password is accepted.
        idleUntil(() -> (next[0] = PortalTestSupport.nextStarted()) != null);
        assertEquals(MultiClientActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void errorsLeftByTheClientLoadAndTheExpiryAreShown() throws Exception {
        PortalTestSupport.server();
        // The error is read from preferences as the activity is created, so it is saved before
        // each screen is built.
        Utils.savePreference("apiError", "incorrectPassword");
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Loc.getTextOffline("incorrectPassword"), error(refused));

        String maintenance = "[{\"lang\":\"fr\",\"message\":\"En maintenance\"},"
                + "{\"lang\":\"en\",\"message\":\"Down for maintenance\"}]";
        Utils.savePreference("apiErrors", maintenance);
        assertEquals("Down for maintenance", error(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        Locale member = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            // Saved again for the new screen. The empty error at the end shows that a saved error
            // is not repeated by a later plain start.
            Utils.savePreference("apiErrors", maintenance);
            assertEquals("En maintenance", error(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        } finally {
            // Restores both the default locale and Loc's language, so later tests keep the
            // member's original language even if the assertion fails.
            Locale.setDefault(member);
            Loc.setLanguage(member.getLanguage());
        }

        // The sessionExpired extra on the starting intent shows the expiry text.
        Intent expired = new Intent().putExtra("sessionExpired", "sessionExpired");
        assertEquals(Loc.getTextOffline("sessionExpired"),
                error(Robolectric.buildActivity(LoginActivity.class, expired).setup().get()));
        assertEquals("", error(Robolectric.buildActivity(LoginActivity.class).setup().get()));
    }
}
