/*
 * Covers online signing by the signed-in SDK user, started through signOnline or by creating an
 * envelope from a template. The helpers build on each other: signers() waits for the signers list
 * and reads its rows, openSigner() clicks a row and waits for the page, and sign() adopts a drawn
 * signature and presses the bottom Finish action. signedIn() signs in and snapshots env-6001 and
 * env-6002, and restore() writes both back and clears the cached user, so every test starts from
 * the same envelopes. Tests check the listener's call sequence, recipient and envelope status in
 * EsignServer, the local envelope database, and toolbar colours measured as contrast ratios.
 */
package com.dalvoza.androidsdk.signing;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static com.dalvoza.androidsdk.signing.SigningSession.dialog;
import static com.dalvoza.androidsdk.signing.SigningSession.press;
import static com.dalvoza.androidsdk.signing.SigningSession.ready;
import static com.dalvoza.androidsdk.signing.SigningSession.recipient;
import static com.dalvoza.androidsdk.signing.SigningSession.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.SdkTestSupport;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.dalvoza.androidsdk.domain.db.DocuSignSdkDb;
import com.dalvoza.androidsdk.domain.util.AuthUtils;
import com.dalvoza.androidsdk.dsmodels.DSEnvelope;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient;
import com.dalvoza.androidsdk.dsmodels.DSRecipientType;
import com.dalvoza.androidsdk.ui.R;
import com.dalvoza.androidsdk.ui.activities.OnlineSigningActivity;
import com.dalvoza.androidsdk.ui.activities.PostSigningActivity;
import com.dalvoza.androidsdk.ui.fragments.DeclineToSignDialogFragment;
import com.dalvoza.androidsdk.ui.fragments.DrawSignatureFragment;
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningFragment;
import com.dalvoza.androidsdk.ui.fragments.SignersListFragment;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.esign.EsignServer;
import stubs.host.SigningBrowser;

/** Online signing of an envelope by the signed-in SDK user, started as the SDK starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SigningBrowser.class)
public class OnlineSigningTest {
    private final SigningSession.Calls listener = new SigningSession.Calls();
    /**
     * One snapshot for each envelope a test can change; restore() finds each live envelope by the
     * envelopeId inside the snapshot, so array order does not matter.
     */
    private final JsonObject[] seeded = new JsonObject[2];

    @Before
    public void signedIn() throws Exception {
        SdkTestSupport.signedIn();
        seeded[0] = EsignServer.state().envelope("env-6001").deepCopy();
        seeded[1] = EsignServer.state().envelope("env-6002").deepCopy();
    }

    @After
    public void restore() {
        for (JsonObject envelope : seeded) {
            JsonObject live = EsignServer.state().envelope(envelope.get("envelopeId").getAsString());
            live.keySet().clear();
            envelope.entrySet().forEach(e -> live.add(e.getKey(), e.getValue()));
        }
        // Clearing here also covers the test that cleared the user itself, so the next signedIn()
        // starts fresh.
        AuthUtils.INSTANCE.clearCachedUserData();
    }

    private OnlineSigningActivity signOnline(String envelopeId) {
        DocuSign.getInstance().getSigningDelegate().signOnline(SigningSession.context(), envelopeId, listener, false);
        // The activity is built from the intent signOnline recorded; open() fails if the SDK
        // started another activity.
        return SigningSession.open(OnlineSigningActivity.class);
    }

    /** The names in the signers list, once it shows. */
    private static List<String> signers(OnlineSigningActivity activity) throws Exception {
        // The list is added later than the activity, so its fragment is awaited before its view is
        // read.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SignersListFragment.Companion.getTAG()) != null);
        ViewGroup list = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(SignersListFragment.Companion.getTAG()).getView();
        List<String> names = new ArrayList<>();
        // Each child of the list's root view is read as a TextView, one per signer in display
        // order; any other kind of child throws ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i)).getText().toString());
        return names;
    }

    /** Opens the signing page of the list's signer at this position. */
    private static void openSigner(OnlineSigningActivity activity, int position) throws Exception {
        // Called only for its wait; the returned names are not used.
        signers(activity);
        ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(SignersListFragment.Companion.getTAG()).getView())
                .getChildAt(position).performClick();
        idleUntil(() -> ready(activity));
    }

    /** The texts the view shows. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first pre-order, so a parent's text comes before its children's; hidden and empty
        // TextViews add nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        // The instanceof test in the loop condition makes a leaf view loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The signer signs on the page and taps Finish. */
    private static void sign(OnlineSigningActivity activity) throws Exception {
        SigningBrowser.tap(web(activity), "signHere");
        idleUntil(() -> dialog(activity, DrawSignatureFragment.Companion.getTAG()) != null);
        press(dialog(activity, DrawSignatureFragment.Companion.getTAG()), DialogInterface.BUTTON_POSITIVE);
        Button finish = activity.findViewById(R.id.bottom_toolbar_action);
        // The click is sent only once the bottom action reads the finish string.
        idleUntil(() -> finish.getText().toString().equals(activity.getString(R.string.ds_finish)));
        finish.performClick();
    }

    @Test
    public void theSignedInUserSignsAnEnvelopeAndTheListenerGetsTheResult() throws Exception {
        OnlineSigningActivity activity = signOnline("env-6001");
        idleUntil(() -> dialog(activity, "ConfirmSignerDialogFragment") != null);
        // onStart is already recorded while the consent dialog is still open.
        assertEquals(List.of("start env-6001"), listener.calls);
        press(dialog(activity, "ConfirmSignerDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        // Accepting consent is done once the server marks the recipient's disclosure accepted.
        idleUntil(() -> recipient("env-6001", "signers", 0).get("disclosureAccepted").getAsBoolean());
        // One title on the toolbar, the SDK's; without an appearance its colour keeps the white close icon and the title visible.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // shown(toolbar) must equal exactly the title and subtitle, so no second title or other
        // text is visible on the bar.
        assertEquals(List.of(((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString(),
                ((TextView) activity.findViewById(R.id.toolbar_sub_title)).getText().toString()), shown(toolbar));
        int bar = ((ColorDrawable) toolbar.getBackground()).getColor();
        // calculateContrast returns a ratio from 1 to 21 and throws if the bar colour is not fully
        // opaque; above 3 the white close icon and the title stay readable against the bar.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, bar) > 3);
        assertTrue(ColorUtils.calculateContrast(((TextView) activity.findViewById(R.id.toolbar_title)).getCurrentTextColor(), bar) > 3);
        // The overflow icon is tinted with the bar's control colour: light, as visible as the title.
        TypedArray controls = toolbar.getContext().obtainStyledAttributes(new int[] {R.attr.colorControlNormal});
        // colorControlNormal from the toolbar's own themed context is the colour the bar's
        // controls, such as the overflow icon, are drawn in.
        assertTrue(ColorUtils.calculateContrast(controls.getColorStateList(0).getDefaultColor(), bar) > 3);

        sign(activity);
        idleUntil(activity::isFinishing);

        // The recipient is reported with its id, "1", unlike captive signing's empty one.
        assertEquals(List.of("start env-6001", "signed env-6001 1", "success env-6001"), listener.calls);
        assertEquals("completed", recipient("env-6001", "signers", 0).get("status").getAsString());
        // The last signer finished: the envelope is completed.
        assertEquals("completed", EsignServer.state().envelope("env-6001").get("status").getAsString());
        assertTrue(EsignServer.state().envelope("env-6001").has("completedDateTime"));
        // The finished envelope must also be stored in the local database, read synchronously with
        // blockingGet.
        assertEquals("env-6001", DocuSignSdkDb.Companion.getInstance(SigningSession.context()).envelopeDao()
                .getEnvelopeById("env-6001").blockingGet().getEnvelopeId());
    }

    @Test
    public void anEnvelopeCreatedFromTheTemplateIsSignedOnline() throws Exception {
        DSEnvelopeRecipient member = new DSEnvelopeRecipient.Builder().recipientId("1").type(DSRecipientType.SIGNER)
                .roleName("Member").signerName("Jordan Signer").signerEmail("jordan.signer@example.com").build();
        DSEnvelope envelope = new DSEnvelope("");
        envelope.setRecipients(List.of(member));
        // The envelope is created from template t-4001 before anything starts, so the activity
        // appears only after that work finishes.
        DocuSign.getInstance().getEnvelopeDelegate().createEnvelopeAndSignOnline(SigningSession.context(), envelope, "t-4001", listener);
        // peekNextStartedActivity leaves the intent in place for open() on the next line to
        // consume.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        OnlineSigningActivity activity = SigningSession.open(OnlineSigningActivity.class);
        // The new envelope's id is only known from the intent extra, and the expected calls are
        // built from it.
        String created = activity.getIntent().getStringExtra("EnvelopeId");
        idleUntil(() -> ready(activity));

        sign(activity);
        idleUntil(activity::isFinishing);

        assertEquals(List.of("start " + created, "signed " + created + " 1", "success " + created), listener.calls);
        assertEquals("completed", recipient(created, "signers", 0).get("status").getAsString());
    }

    @Test
    public void theSignersListShowsTheUsersSignersOfTheCurrentRoutingOrderInOrder() throws Exception {
        OnlineSigningActivity activity = signOnline("env-6002");
        // Only the user's signers of the current routing order are listed, in this order.
        assertEquals(List.of("Jordan Signer", "Casey Dependant"), signers(activity));

        ViewGroup list = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(SignersListFragment.Companion.getTAG()).getView();
        list.getChildAt(1).performClick();
        idleUntil(() -> ready(activity));
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().contains("/signing/env-6002/4?"));
        // This recipient has accepted the disclosure: no consent dialog.
        assertNull(dialog(activity, "ConfirmSignerDialogFragment"));
        assertEquals(List.of("start env-6002"), listener.calls);
    }

    @Test
    public void afterTheInPersonSignerTheHostGoesOnWithTheOtherSignersThenTheNextRoutingOrderIsSent() throws Exception {
        // The device already lets the app use its location: no permission screen comes between the signing screens.
        shadowOf((Application) SigningSession.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OnlineSigningActivity activity = signOnline("env-6002");
        openSigner(activity, 1);
        sign(activity);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // After the first signer finishes, PostSigningActivity opens instead of the activity
        // closing, because another signer remains.
        PostSigningActivity complete = SigningSession.open(PostSigningActivity.class);
        assertEquals(List.of(complete.getString(R.string.ds_signing_complete), complete.getString(R.string.ds_continue),
                complete.getString(R.string.ds_done)), shown(complete.findViewById(android.R.id.content)));
        // Continue finishes PostSigningActivity with a result.
        complete.findViewById(R.id.ds_post_signing_continue).performClick();
        assertTrue(complete.isFinishing());
        // Robolectric does not pass results between activities it built separately; receiveResult
        // feeds the result into OnlineSigningActivity.
        shadowOf(activity).receiveResult(complete.getIntent(), shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        // Checking the URL as well as readiness makes sure the ready page is the next signer's
        // (path segment 3), not the one just signed.
        idleUntil(() -> ready(activity) && shadowOf(web(activity)).getLastLoadedUrl().contains("/signing/env-6002/3?"));
        sign(activity);
        idleUntil(activity::isFinishing);

        // Both in-person signers are reported in the order signed, 4 then 3, before the envelope's
        // success.
        assertEquals(List.of("start env-6002", "signed env-6002 4", "signed env-6002 3", "success env-6002"), listener.calls);
        // Routing order 3 is done: the next one is sent.
        assertEquals("sent", recipient("env-6002", "signers", 2).get("status").getAsString());
        // Once routing order 3 is complete, the third signer and the envelope both show "sent".
        assertEquals("sent", EsignServer.state().envelope("env-6002").get("status").getAsString());
    }

    @Test
    public void withNoSignedInUserTheErrorIsReportedAndTheScreenCloses() throws Exception {
        AuthUtils.INSTANCE.clearCachedUserData();
        OnlineSigningActivity activity = signOnline("env-6001");
        // With no user, the activity finishes at once and reports a single error, without onStart.
        assertTrue(activity.isFinishing());
        assertEquals(1, listener.calls.size());
        assertTrue(listener.calls.get(0), listener.calls.get(0).startsWith("error env-6001 "));
    }

    @Test
    public void withNativeComponentsDisabledTheSigningScreenShowsNoActionButton() throws Exception {
        // commit() writes synchronously, so the flag is stored before signOnline reads the
        // preferences.
        SigningSession.context().getSharedPreferences("dsi_shared_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("disableNativeComponentsInOnlineSigning", true).commit();
        OnlineSigningActivity activity = signOnline("env-6001");
        idleUntil(() -> activity.findViewById(R.id.bottom_toolbar_action_container) != null);
        // The action container is still inflated but GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_toolbar_action_container).getVisibility());
    }

    @Test
    public void tryingAgainAfterAnErrorGoesOnFromTheEnvelopeAsTheServerNowHasIt() throws Exception {
        OnlineSigningActivity activity = signOnline("env-6002");
        openSigner(activity, 1);
        // Meanwhile the user's other signer signed on another device: only this one is left.
        recipient("env-6002", "signers", 1).addProperty("status", "completed");
        // event=exception on the return URL makes the page show the signing exception dialog.
        SigningBrowser.redirect(web(activity), "https://esign.example/sdk/return?event=exception");
        FragmentManager page = activity.getSupportFragmentManager().findFragmentByTag(OnlineSigningFragment.Companion.getTAG())
                .getChildFragmentManager();
        idleUntil(() -> page.findFragmentByTag("DialogSigningException") != null);
        press((DialogFragment) page.findFragmentByTag("DialogSigningException"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ready(activity));
        // The retry loads path 4 again: with signers[1] marked completed, this signer is the one
        // left.
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().contains("/signing/env-6002/4?"));
    }

    @Test
    public void decliningOnThePageIsRecordedAndReportedAsAnError() throws Exception {
        OnlineSigningActivity activity = signOnline("env-6002");
        // Row 0 is the recipient stored at signers[1]; that entry becomes "declined" below.
        openSigner(activity, 0);
        SigningBrowser.tap(web(activity), "decline");
        idleUntil(() -> dialog(activity, DeclineToSignDialogFragment.Companion.getTAG()) != null);
        press(dialog(activity, DeclineToSignDialogFragment.Companion.getTAG()), DialogInterface.BUTTON_POSITIVE);
        idleUntil(activity::isFinishing);

        assertEquals("declined", recipient("env-6002", "signers", 1).get("status").getAsString());
        // A decline is reported as a recipient error for recipient 3 followed by an envelope error
        // with the same message, never as a cancel.
        assertEquals(List.of("start env-6002", "refused env-6002 3 Signing session is declined",
                "error env-6002 Signing session is declined"), listener.calls);
    }
}
