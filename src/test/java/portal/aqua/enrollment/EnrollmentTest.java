/*
 * Drives the enrollment signing flow under Robolectric. A member whose enrollment is in progress
 * lands on the enrollment screen, the sign button hands off to the SDK's captive signing activity,
 * a link is tapped on the rendered page, and the app is brought back to the foreground.
 * openConfirmation seeds the client data, builds MainActivity and returns the id of the envelope
 * the app created. signOnThePage then does the signing round trip on that same controller, so it
 * must run after openConfirmation. The server's envelopes and the client's userinfo and
 * beneficiaries are shared JSON state, and enrollmentDone puts them back after every test.
 */
package portal.aqua.enrollment;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvoza.androidsdk.ui.activities.CaptiveSigningActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import aqua.portal.grouphealth.ca.R;
import portal.aqua.PortalTestSupport;
import portal.aqua.portal.HomeFragment;
import portal.aqua.portal.MainActivity;
import portal.aqua.utils.dictionary.Loc;
import stubs.host.SigningBrowser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SigningBrowser.class)
public class EnrollmentTest {

    /**
     * The MainActivity built by openConfirmation. text and signOnThePage both read it, so
     * openConfirmation has to run first.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Holds the life beneficiary list as it was before a test overwrote it. It stays null in tests
     * that leave the list alone, and then enrollmentDone restores nothing.
     */
    private JsonElement workingBeneficiaries;

    /**
     * Runs after every test, whether it passed or failed, and sets enrollment back to COMPLETED so
     * a test that stops midway does not leave the next test in progress.
     */
    @After
    public void enrollmentDone() throws Exception {
        userinfo().addProperty("enrollmentStatus", "COMPLETED");
        if (workingBeneficiaries != null) beneficiaries().add("life", workingBeneficiaries);
    }

    /**
     * The tests change the seeded client's beneficiary lists by writing into this object.
     */
    private static JsonObject beneficiaries() throws Exception {
        return PortalTestSupport.client("1001").getAsJsonObject("beneficiaries");
    }

    private static JsonObject userinfo() throws Exception {
        return PortalTestSupport.client("1001").getAsJsonObject("userinfo");
    }

    /**
     * Envelopes are keyed by id in the server's state, so counting keys shows how many the app has
     * created.
     */
    private static JsonObject envelopes() throws Exception {
        return PortalTestSupport.server().state().getAsJsonObject("envelopes");
    }

    /** Signed in with enrollment in progress, up to the confirmation's sign prompt; returns its envelope id. */
    private String openConfirmation() throws Exception {
        // INPROGRESS is what routes the signed-in member to EnrollmentFragment, as the assertion
        // below checks. onlineAcceptance marks the terms as accepted.
        userinfo().addProperty("enrollmentStatus", "INPROGRESS");
        PortalTestSupport.client("1001").getAsJsonObject("menu").addProperty("onlineAcceptance", true);
        // Counted before the app starts, so the check below proves that opening the screen created
        // exactly one envelope.
        int before = envelopes().size();
        controller = Robolectric.buildActivity(MainActivity.class, PortalTestSupport.chooseClient(0)).setup();
        // The button reading the localized sign label is the signal that the screen has finished
        // loading.
        idleUntil(() -> text(R.id.button).equals(Loc.get("sign")));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EnrollmentFragment);
        // The drawer stays locked closed while enrollment is shown. The first test checks that it
        // unlocks once enrollment is finished.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(before + 1, envelopes().size());
        String id = null;
        // Gson's JsonObject keeps keys in insertion order, so the last key is the envelope just
        // added.
        for (String key : envelopes().keySet()) id = key;
        assertEquals("sent", envelopes().getAsJsonObject(id).get("status").getAsString());
        while (PortalTestSupport.nextStarted() != null) ;
        return id;
    }

    /**
     * Returns an empty string when the view is absent, so idleUntil predicates can poll before the
     * view exists.
     */
    private String text(int id) {
        View view = controller.get().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Taps sign, taps the link on the page the SDK's captive signing screen shows, and comes back to the app. */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Robolectric only records started activities, so the signing intent is built into a real
     * CaptiveSigningActivity by hand, and the SigningBrowser shadow renders its WebView page.
     * Tapping "sign" or "cancel" makes the captive screen finish. beforeReturning then inspects
     * the envelope before the app reacts.
     */
    private void signOnThePage(String link, Step beforeReturning) throws Exception {
        controller.get().findViewById(R.id.button).performClick();
        Intent[] signing = new Intent[1];
        // The one-element array lets the lambda hand out the intent it captured.
        idleUntil(() -> (signing[0] = PortalTestSupport.nextStarted()) != null);
        assertTrue(signing[0].getComponent().getClassName().endsWith(".CaptiveSigningActivity"));
        CaptiveSigningActivity captive = Robolectric.buildActivity(CaptiveSigningActivity.class, signing[0]).setup().get();
        WebView page = captive.findViewById(com.dalvoza.androidsdk.ui.R.id.ds_online_signing_web_view);
        // Waits until the page contains an element with id sign, meaning the signing page has
        // loaded.
        idleUntil(() -> SigningBrowser.page(page).contains("id=\"sign\""));
        assertTrue(SigningBrowser.page(page).contains("<h1>Enrollment confirmation</h1>"));
        SigningBrowser.tap(page, link);
        idleUntil(captive::isFinishing);
        beforeReturning.run();
        // Simulates the app coming back to the foreground after the signing screen closes.
        controller.pause().resume();
    }

    @Test
    public void signingTheConfirmationFinishesTheEnvelopeAndShowsTheFinishedForm() throws Exception {
        String id = openConfirmation();
        assertEquals("https://portal-api.benefits-portal.example/re-entry", envelopes().getAsJsonObject(id).get("callbackUrl").getAsString());
        // a working beneficiary list that the enrollment's signing leaves as it is
        workingBeneficiaries = beneficiaries().get("life").deepCopy();
        // Replaces the working life list with a copy of current whose first entry is changed to
        // 50, so the two lists differ. The check after signing shows current is left as it was.
        beneficiaries().add("life", beneficiaries().getAsJsonArray("current").deepCopy());
        beneficiaries().getAsJsonArray("life").get(0).getAsJsonObject().addProperty("percentage", "50");
        // Taken as a string so the comparison after signing is by content.
        String current = beneficiaries().get("current").toString();
        // The envelope reads signed before the app resumes and completed after it does.
        signOnThePage("sign", () -> assertEquals("signed", envelopes().getAsJsonObject(id).get("status").getAsString()));
        idleUntil(() -> text(R.id.message).equals(Loc.get("enrollmentFinishedMessage")));
        assertEquals("completed", envelopes().getAsJsonObject(id).get("status").getAsString());
        assertEquals("COMPLETED", userinfo().get("enrollmentStatus").getAsString());
        assertEquals(current, beneficiaries().get("current").toString());
        assertEquals(Loc.get("enrollmentFinished"), controller.get().getSupportActionBar().getTitle().toString());

        // The finished form's button returns to Home and unlocks the drawer.
        controller.get().findViewById(R.id.button).performClick();
        // Runs the queued fragment transaction so the content frame holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    @Test
    public void cancellingOnThePageIsRefusedAtTheFinishAndOffersANewEnvelope() throws Exception {
        String id = openConfirmation();
        // Cancelling on the page leaves the envelope viewed rather than signed.
        signOnThePage("cancel", () -> assertEquals("viewed", envelopes().getAsJsonObject(id).get("status").getAsString()));
        // Back in the app, the button offers to start signing again, an alert says nothing was
        // signed, and enrollment stays in progress.
        idleUntil(() -> text(R.id.button).equals(Loc.get("signingStartButton")));
        AlertDialog alert = PortalTestSupport.latestDialog();
        assertEquals("The documents were not signed.", shadowOf(alert).getMessage().toString());
        assertEquals("INPROGRESS", userinfo().get("enrollmentStatus").getAsString());

        // Counted after the refusal, so the one new envelope is the one created by the restart
        // tap.
        int before = envelopes().size();
        alert.dismiss();
        ((Button) controller.get().findViewById(R.id.button)).performClick();
        idleUntil(() -> text(R.id.button).equals(Loc.get("sign")));
        // Starting again creates another envelope instead of reusing the cancelled one.
        assertEquals(before + 1, envelopes().size());
    }
}
