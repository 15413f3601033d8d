/*
 * Drives captive signing the way the host app calls it, with a signing URL and envelope id and no
 * SDK sign-in, and checks two things: the listener's recorded calls and the recipient state in
 * EsignServer. Every test goes through launch(), which starts CaptiveSigningActivity and waits for
 * the page to report readiness before anyone taps or redirects. SigningBrowser drives the web
 * view: taps stand for the signer's clicks, and redirects to the return URL with an event query
 * end the session. start() snapshots envelope env-5001 before each test and restore() writes it
 * back afterwards, so status changes made by one test never reach the next.
 */
package com.dalvoza.androidsdk.signing;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static com.dalvoza.androidsdk.signing.SigningSession.dialog;
import static com.dalvoza.androidsdk.signing.SigningSession.press;
import static com.dalvoza.androidsdk.signing.SigningSession.ready;
import static com.dalvoza.androidsdk.signing.SigningSession.recipient;
import static com.dalvoza.androidsdk.signing.SigningSession.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import com.dalvoza.androidsdk.dsmodels.DSAppearance;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.ui.activities.CaptiveSigningActivity;
import com.dalvoza.androidsdk.ui.fragments.DrawSignatureFragment;
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.esign.EsignServer;
import stubs.host.SigningBrowser;

/** Captive signing on a signing URL, called as the app calls it (no SDK sign-in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SigningBrowser.class)
public class CaptiveSigningTest {
    /**
     * The returnUrl the signing URL carries; redirecting the web view here with an event query is
     * how tests end a session.
     */
    private static final String RETURN = "https://portal.example/done";
    private final SigningSession.Calls listener = new SigningSession.Calls();
    private JsonObject seeded;

    @Before
    public void start() throws Exception {
        SdkTestSupport.start();
        // A deep copy, so the live envelope's later changes cannot alter the snapshot.
        seeded = EsignServer.state().envelope("env-5001").deepCopy();
    }

    @After
    public void restore() {
        // Restores in place: the same JsonObject stays in EsignServer's state, so anything holding
        // it sees the seeded values again.
        JsonObject live = EsignServer.state().envelope("env-5001");
        live.keySet().clear();
        seeded.entrySet().forEach(e -> live.add(e.getKey(), e.getValue()));
    }

    /** The app's call: its signing URL, then its envelope id; the page is loaded and ready. */
    private CaptiveSigningActivity launch() throws Exception {
        String url = EsignServer.baseUrl() + "/signing/env-5001/1?returnUrl=" + RETURN;
        // Robolectric only records the started intent; SigningSession.open builds the activity
        // from it on the next line.
        DocuSign.getInstance().getSigningDelegate().launchCaptiveSigning(SigningSession.context(), url, "env-5001", "", listener);
        CaptiveSigningActivity activity = SigningSession.open(CaptiveSigningActivity.class);
        // Without this wait, taps and redirects would reach a page that has not sent its first
        // message.
        idleUntil(() -> ready(activity));
        return activity;
    }

    @Test
    public void theAppsAppearanceColoursTheSigningToolbar() throws Exception {
        // An opaque ARGB colour; the toolbar background must come back as a ColorDrawable of
        // exactly this value.
        DocuSign.getInstance().getAppearanceDelegate().setAppearance(new DSAppearance(0xFF112233, null, null, null));
        try {
            CaptiveSigningActivity activity = launch();
            ColorDrawable bar = (ColorDrawable) activity.findViewById(com.dalvoza.androidsdk.ui.R.id.toolbar).getBackground();
            assertEquals(0xFF112233, bar.getColor());
        } finally {
            // The appearance lives on the SDK's shared instance, so it is cleared even when the
            // assertion fails, keeping it out of later tests.
            DocuSign.getInstance().getAppearanceDelegate().setAppearance(null);
        }
    }

    @Test
    public void signingOnTheAppsUrlReportsStartAndSuccessAndCloses() throws Exception {
        CaptiveSigningActivity activity = launch();
        // onStart fires during launch, before the signer does anything.
        assertEquals(List.of("start env-5001"), listener.calls);
        assertEquals("delivered", recipient("env-5001", "signers", 0).get("status").getAsString());
        assertTrue(web(activity).getSettings().getUserAgentString().endsWith(" - DROIDSDK URL Signing"));

        // Signing is three steps: tap signHere to open the draw dialog, accept it, then wait for
        // adoptedSignature on the recipient so that Finish is tapped only after the adoption is
        // recorded.
        SigningBrowser.tap(web(activity), "signHere");
        idleUntil(() -> dialog(activity, DrawSignatureFragment.Companion.getTAG()) != null);
        press(dialog(activity, DrawSignatureFragment.Companion.getTAG()), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> recipient("env-5001", "signers", 0).has("adoptedSignature"));
        SigningBrowser.tap(web(activity), "finish");
        idleUntil(activity::isFinishing);

        // Captive signing passes an empty recipient to onRecipientSigningSuccess, hence the
        // trailing space in "signed env-5001 ".
        assertEquals(List.of("start env-5001", "signed env-5001 ", "success env-5001"), listener.calls);
        assertEquals("completed", recipient("env-5001", "signers", 0).get("status").getAsString());
        assertEquals("draw", recipient("env-5001", "signers", 0).get("adoptedSignature").getAsString());
    }

    @Test
    public void thePagesEventsReachTheirCallbacks() throws Exception {
        // Each row holds the event query value followed by the calls expected after "start".
        // cancel and decline both report a cancel, and session_timeout reports an empty recipient
        // (the two spaces) before the error.
        String[][] cases = {
            {"cancel", "cancel env-5001 "},
            {"decline", "cancel env-5001 "},
            {"session_timeout", "refused env-5001  Signing session is expired", "error env-5001 Signing session is expired"},
        };
        for (String[] c : cases) {
            // The list is cleared each round because launch() adds "start" again; subList(1, ...)
            // skips that entry.
            listener.calls.clear();
            CaptiveSigningActivity activity = launch();
            SigningBrowser.redirect(web(activity), RETURN + "?event=" + c[0]);
            idleUntil(activity::isFinishing);
            // c[0] names the failing event in the message; List.of(c).subList(1, ...) drops it,
            // leaving only the expected calls.
            assertEquals(c[0], List.of(c).subList(1, c.length), listener.calls.subList(1, listener.calls.size()));
        }
    }

    @Test
    public void tryingAgainAfterAnErrorOnThePageOpensTheSigningUrlAgain() throws Exception {
        CaptiveSigningActivity activity = launch();
        SigningBrowser.redirect(web(activity), RETURN + "?event=exception");
        // The exception dialog lives in the signing fragment's child fragment manager, where
        // SigningSession.dialog, which searches the activity's manager, would not find it.
        FragmentManager page = activity.getSupportFragmentManager().findFragmentByTag(OnlineSigningFragment.Companion.getTAG())
                .getChildFragmentManager();
        idleUntil(() -> page.findFragmentByTag("DialogSigningException") != null);
        press((DialogFragment) page.findFragmentByTag("DialogSigningException"), DialogInterface.BUTTON_POSITIVE);
        // Retrying reloads the page and leaves the activity open, and it adds no second "start"
        // call.
        idleUntil(() -> ready(activity));
        assertFalse(activity.isFinishing());
        assertEquals(List.of("start env-5001"), listener.calls);
    }

    @Test
    public void backAsksBeforeDiscardingTheSigning() throws Exception {
        CaptiveSigningActivity activity = launch();
        // Back does not close the screen at once; it shows the discard dialog first.
        activity.onBackPressed();
        idleUntil(() -> dialog(activity, OnlineSigningFragment.DIALOG_SIGNING_DISCARD) != null);
        // The negative button keeps the session: the dialog goes away and no cancel is reported.
        press(dialog(activity, OnlineSigningFragment.DIALOG_SIGNING_DISCARD), DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> dialog(activity, OnlineSigningFragment.DIALOG_SIGNING_DISCARD) == null);
        assertFalse(activity.isFinishing());
        assertEquals(List.of("start env-5001"), listener.calls);

        activity.onBackPressed();
        idleUntil(() -> dialog(activity, OnlineSigningFragment.DIALOG_SIGNING_DISCARD) != null);
        press(dialog(activity, OnlineSigningFragment.DIALOG_SIGNING_DISCARD), DialogInterface.BUTTON_POSITIVE);
        idleUntil(activity::isFinishing);
        // Only the first two calls are compared; any call after the cancel goes unchecked.
        assertEquals(List.of("start env-5001", "cancel env-5001 "), listener.calls.subList(0, 2));
        // Discarding leaves the signer's status on the server unchanged.
        assertEquals("delivered", recipient("env-5001", "signers", 0).get("status").getAsString());
    }
}
