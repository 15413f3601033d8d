/*
 * Robolectric tests that sign in through the login, client choice and main screens against the
 * server from PortalTestSupport.server(). They drive the claim submission and photo claim
 * fragments through their spinners and buttons, then check both the screens and the records the
 * server keeps in its JSON state for client 1001. In the flow tests, signIn must run first: it
 * sets mClient and mActivity, which the helpers read, and raises the menu's adjudication wait
 * times. Asynchronous work is awaited by polling with idleUntil, and the main looper is drained
 * after each click so posted fragment changes happen before the next lookup. The last tests
 * exercise ContentManager's history calls and the adjudication modal's dot rows through its static
 * handler, without signing in.
 */
package portal.aqua.claims;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import portal.aqua.PortalTestSupport;
import portal.aqua.claims.photo.PhotoClaimFragment;
import portal.aqua.claims.userInfo.ContactEditClaimFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.home.HomeSession;
import portal.aqua.login.LoginActivity;
import portal.aqua.login.MultiClientActivity;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.dictionary.Loc;

import stubs.host.PlayServicesHost;

/**
 * The claim jobs from the signed-in app against the stand-in portal server, then their rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class})
public class ClaimsTest {
    // Three days before now (3 × 86,400,000 ms), formatted yyyy-MM-dd in the default time zone, so
    // every run has a recent past service date.
    private static final String DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            .format(new Date(System.currentTimeMillis() - 3 * 86400000L));
    // The server's own state object for the client, so claims the app submits appear in it and can
    // be read after each call.
    private JsonObject mClient;
    private MainActivity mActivity;

    private void signIn() throws Exception {
        mClient = PortalTestSupport.server().state().getAsJsonObject("clients").getAsJsonObject("1001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEd)).setText("member01");
        ((EditText) login.findViewById(R.id.passwordEd)).setText("Portal#2026");
        // The login's click starts the client choice screen, whose intent nextStarted takes from
        // the queue.
        login.findViewById(R.id.loginButton).performClick();
        Intent next = nextStarted(login);
        MultiClientActivity clients = Robolectric.buildActivity(MultiClientActivity.class, next).setup().get();
        // Waits until the client list dialog is shown and its list is present before clicking the
        // first entry.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.clientListView) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.clientListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Main screen built from the intent that choosing a client started.
        mActivity = Robolectric.buildActivity(MainActivity.class, nextStarted(clients)).setup().get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        // Draining this queue here means a later getNextStartedActivityForResult sees only
        // requests made after sign-in.
        while (shadowOf(mActivity).getNextStartedActivityForResult() != null) {
            // The sign-in's own starts, so that only the claim screens' requests are left.
        }
        // Room for every service to answer on a slow machine.
        PersistenceHelper.menu.setClaimAdjudicationWaitTime(30);
        PersistenceHelper.menu.setServiceAdjudicationWaitTime(15);
    }

    // Peeks while waiting so nothing is consumed until a start exists, then takes it, so a second
    // call sees the following start.
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Home's submit-claim tile. */
    private View openSubmission() throws InterruptedException {
        // Waits until the tile is shown, meaning home has loaded, then idles after the click so
        // the fragment transaction has committed before content_frame is checked.
        View tile = mActivity.findViewById(R.id.tileSubmitClaim);
        idleUntil(tile::isShown);
        tile.performClick();
        shadowOf(mActivity.getMainLooper()).idle();
        Fragment shown = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof SubmissionFragment);
        return view(shown);
    }

    private static View view(Fragment fragment) {
        assertNotNull(fragment.getView());
        return fragment.getView();
    }

    // Polls until the entry is in the spinner at a position above 0, which lets spinners loaded by
    // an earlier choice fill in, then idles so the selection's listeners run before the next step.
    private static void choose(View root, int spinnerId, String entry) throws InterruptedException {
        Spinner spinner = root.findViewById(spinnerId);
        idleUntil(() -> position(spinner, entry) > 0);
        spinner.setSelection(position(spinner, entry));
        shadowOf(spinner.getContext().getMainLooper()).idle();
    }

    // Matches entries with equals on the item itself, so it only finds items that are equal
    // Strings; it returns -1 when the entry is absent.
    private static int position(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) return i;
        }
        return -1;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    // Idling after the click runs any posted handlers and fragment changes before the caller looks
    // at the views.
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(root.getContext().getMainLooper()).idle();
    }

    /** Two physiotherapy services for the spouse, on the review step. */
    private View fillTwoServices() throws InterruptedException {
        // Spinners are chosen in this order because each later choice is awaited after the earlier
        // ones. The add button records the first service (60), then the same fields are reused for
        // the second (80) before moving to the review step.
        View root = openSubmission();
        choose(root, R.id.benefit_spinner, "Health");
        choose(root, R.id.patient_spinner, "Jordan Morgan");
        choose(root, R.id.claim_type_spinner, "Physiotherapy");
        choose(root, R.id.service_spinner, "Physiotherapy assessment");
        choose(root, R.id.provider_spinner, "Springfield Physio Clinic");
        type(root, R.id.service_date_ed, DAY);
        type(root, R.id.amount_ed, "60");
        click(root, R.id.add_service_button);
        choose(root, R.id.service_spinner, "Physiotherapy treatment");
        type(root, R.id.service_date_ed, DAY);
        type(root, R.id.amount_ed, "80");
        click(root, R.id.next_button);
        assertEquals(View.VISIBLE, root.findViewById(R.id.confirmation_layout).getVisibility());
        return root;
    }

    private static TextView waitShown(View root, int id) throws InterruptedException {
        TextView text = root.findViewById(id);
        idleUntil(() -> text.getVisibility() == View.VISIBLE);
        return text;
    }

    // The record appended last by the server; it fails if the client has no claims.
    private JsonObject lastClaim() {
        JsonArray claims = mClient.getAsJsonArray("claims");
        return claims.get(claims.size() - 1).getAsJsonObject();
    }

    // Returns an empty string when there is no alert or no message, so callers can poll for the
    // first non-empty one.
    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void submitsAClaimWithTwoServicesAfterTheContactStep() throws Exception {
        signIn();
        fillTwoServices();
        // From the review step, the contact button replaces the submission with the contact edit
        // fragment.
        click(view(SubmissionFragment.sSubmissionFragment), R.id.edit_contact_button);
        Fragment edit = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(edit instanceof ContactEditClaimFragment);
        type(view(edit), R.id.cellular_phone_ed, "4165550000");
        // The edit fragment uses the same button id to save, after which the submission fragment
        // comes back on its review step.
        click(view(edit), R.id.edit_contact_button);
        idleUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) == SubmissionFragment.sSubmissionFragment);
        shadowOf(mActivity.getMainLooper()).idle();

        View root = view(SubmissionFragment.sSubmissionFragment);
        assertEquals(View.VISIBLE, root.findViewById(R.id.confirmation_layout).getVisibility());
        assertTrue(((TextView) root.findViewById(R.id.contact_tx)).getText().toString().contains("4165550000"));
        click(root, R.id.submit_button);
        String result = waitShown(root, R.id.result_tx).getText().toString();

        JsonObject claim = lastClaim();
        assertTrue(result.contains(claim.get("confirmationNumber").getAsString()));
        // The server records the spouse and the chosen clinic by its own ids, F-1 and PRV-1.
        assertEquals("F-1", claim.get("claimantId").getAsString());
        assertEquals("PRV-1", claim.get("serviceProviderId").getAsString());
        JsonArray services = claim.getAsJsonArray("services");
        assertEquals(2, services.size());
        assertEquals("PHY01", services.get(0).getAsJsonObject().get("medicalCoverageCode").getAsString());
        // The typed "80" is sent with two decimals, as "80.00".
        assertEquals("80.00", services.get(1).getAsJsonObject().get("amount").getAsString());
    }

    @Test
    public void adjudicationShowsOneDotPerServiceAndTheResult() throws Exception {
        signIn();
        View root = fillTwoServices();
        click(root, R.id.submit_button);
        String result = waitShown(root, R.id.result_tx).getText().toString();

        // First row of adjudication dots: one filled dot for each of the two services, and the
        // third dot hidden.
        LinearLayout dots = AdjudicationModal.rootView.findViewById(R.id.service_queue_first_row);
        String filled = mActivity.getString(R.string.fa_circle);
        assertEquals(filled, ((TextView) dots.getChildAt(0)).getText().toString());
        assertEquals(filled, ((TextView) dots.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, dots.getChildAt(2).getVisibility());
        // Each service is paid 80% of its amount: 60 gives 48.00 and 80 gives 64.00.
        assertTrue(result.contains("PAID, " + Loc.get("paid") + " 48.00"));
        assertTrue(result.contains("PAID, " + Loc.get("paid") + " 64.00"));
        assertEquals("ADJUDICATED", lastClaim().get("status").getAsString());
        // The modal is gone once the result is shown.
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("adjudication"));
    }

    @Test
    public void photoClaimUploadsTwoImagesAndProcessesThem() throws Exception {
        signIn();
        View submission = openSubmission();
        choose(submission, R.id.benefit_spinner, "Health");
        click(submission, R.id.photo_claim_button);
        View root = view(PhotoClaimFragment.sPhotoClaimFragment);
        // One photo from the camera and one from the gallery, giving two entries in the photo
        // list.
        takePhoto(root);
        pickPhoto(root, "b");
        assertEquals(2, ((LinearLayout) root.findViewById(R.id.photo_list)).getChildCount());
        click(root, R.id.next_button);
        // Goes through the contact step and back, as the regular claim does, before submitting
        // from the review.
        click(root, R.id.edit_contact_button);
        Fragment edit = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        click(view(edit), R.id.edit_contact_button);
        idleUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) == PhotoClaimFragment.sPhotoClaimFragment);
        shadowOf(mActivity.getMainLooper()).idle();

        root = view(PhotoClaimFragment.sPhotoClaimFragment);
        assertEquals(View.VISIBLE, root.findViewById(R.id.confirmation_layout).getVisibility());
        click(root, R.id.submit_button);
        waitShown(root, R.id.result_tx);
        JsonArray photos = mClient.getAsJsonArray("photoClaims");
        JsonObject last = photos.get(photos.size() - 1).getAsJsonObject();
        JsonObject before = photos.get(photos.size() - 2).getAsJsonObject();
        assertEquals("SUBMITTED", last.get("status").getAsString());
        // The last two records are the two photos; both belong to one claim id.
        assertEquals(last.get("claimId"), before.get("claimId"));
        assertEquals("image/jpeg", last.getAsJsonObject("photoClaim").get("mimeType").getAsString());
        assertEquals("MED", last.get("benefitId").getAsString());
        // The queue is empty once the upload has been processed.
        assertEquals(0, mClient.getAsJsonArray("photoClaimQueue").size());
    }

    /** The image dialog's choice of camera or gallery, whose app is then started. */
    private ShadowActivity.IntentForResult source(View root, String source) {
        // Permissions are granted up front, so choosing a source starts its app straight away
        // instead of asking.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(root, R.id.add_photo_button);
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        // button2 is used only to reach the dialog's root view; the choice is then clicked by its
        // localized label.
        clickText((ViewGroup) dialog.getDialog().findViewById(android.R.id.button2).getRootView(), Loc.get(source));
        shadowOf(mActivity.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertNotNull(request);
        return request;
    }

    // Depth-first search of the view tree that clicks every TextView whose text equals the label
    // exactly.
    private static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) clickText((ViewGroup) child, text);
            else if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) child.performClick();
        }
    }

    /** The camera's answer: the picture it took. */
    private void takePhoto(View root) {
        ShadowActivity.IntentForResult request = source(root, "camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera's reply is a small Bitmap in the "data" extra, the form an
        // ACTION_IMAGE_CAPTURE result takes when no output URI is given.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        shadowOf(mActivity.getMainLooper()).idle();
    }

    /** The gallery's answer, as the device hands back an image. */
    private void pickPhoto(View root, String name) {
        ShadowActivity.IntentForResult request = source(root, "gallery");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Real PNG bytes are registered for a content URI so the app's read through the content
        // resolver gets a decodable image; each name gives a distinct URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/" + name);
        shadowOf(mActivity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(mActivity.getMainLooper()).idle();
    }

    @Test
    public void aClaimWithAMissingOrWrongFieldIsRefusedBeforeAnyCall() throws Exception {
        signIn();
        // Claim count before the attempt, to show that nothing reached the server.
        int claims = mClient.getAsJsonArray("claims").size();
        View root = openSubmission();
        choose(root, R.id.benefit_spinner, "Health");
        choose(root, R.id.claim_type_spinner, "Physiotherapy");
        choose(root, R.id.service_spinner, "Physiotherapy assessment");
        choose(root, R.id.provider_spinner, "Springfield Physio Clinic");
        // No patient and no amount are given, and the date is not in yyyy-MM-dd form.
        type(root, R.id.service_date_ed, "12/01/2026");
        click(root, R.id.next_button);

        // The alert lists each bad field in form order, patient, service date and amount, each
        // followed by a newline.
        assertEquals(Loc.get("generalValidationBlurb") + "\n" + Loc.get("patient") + "\n" + Loc.get("serviceDate") + "\n"
                + Loc.get("amount") + "\n", latestAlertMessage());
        assertEquals(View.GONE, root.findViewById(R.id.confirmation_layout).getVisibility());
        assertEquals(claims, mClient.getAsJsonArray("claims").size());
    }

    @Test
    public void anAmountOverThePlansDailyLimitIsRefusedWithTheServersMessage() throws Exception {
        signIn();
        int claims = mClient.getAsJsonArray("claims").size();
        View root = openSubmission();
        choose(root, R.id.benefit_spinner, "Health");
        // 120 for this massage service is over the plan's 100 a day, so the server refuses it on
        // submit; its message is shown word for word, no claim is stored and the review step
        // stays.
        choose(root, R.id.patient_spinner, "Sam Morgan");
        choose(root, R.id.claim_type_spinner, "Massage therapy");
        choose(root, R.id.service_spinner, "Massage, 60 minutes");
        choose(root, R.id.provider_spinner, "Harbour Massage Studio");
        type(root, R.id.service_date_ed, DAY);
        type(root, R.id.amount_ed, "120");
        click(root, R.id.next_button);
        click(root, R.id.submit_button);
        idleUntil(() -> !latestAlertMessage().isEmpty());

        assertEquals("The amount of 120.00 for Massage therapy is over the plan's limit of 100.00 a day.", latestAlertMessage());
        assertEquals(claims, mClient.getAsJsonArray("claims").size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.confirmation_layout).getVisibility());
    }

    @Test
    public void photosStopAtTheMenusLimit() throws Exception {
        signIn();
        click(openSubmission(), R.id.photo_claim_button);
        View root = view(PhotoClaimFragment.sPhotoClaimFragment);
        // Fills the list to the menu's limit with gallery picks, each under its own URI.
        for (int i = 0; i < PersistenceHelper.menu.getMaxPhotoClaimPhotos(); i++) pickPhoto(root, "limit" + i);
        click(root, R.id.add_photo_button);

        // At the limit, the add button shows the limit message and starts no picker.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        assertEquals(Loc.get("maxPhotoClaimPhotos"), latestAlertMessage());
        assertEquals(PersistenceHelper.menu.getMaxPhotoClaimPhotos(), ((LinearLayout) root.findViewById(R.id.photo_list)).getChildCount());
    }

    @Test
    public void anErrorStatusGivesNoHistoryInsteadOfACrash() throws Exception {
        // A session alone, without signing in, is enough for ContentManager calls.
        HomeSession.session("1001");
        ContentManager cm = new ContentManager();
        // the stand-in serves neither list: both answer 404, which gives no body
        assertNull(cm.getClaimHistory("1001", 0, 10, null, null, null, null, null));
        assertNull(cm.getWorkHistory("1001", 0, 10, null, null, null, null));
    }

    @Test
    public void theModalFillsTheDotsUpToTheRunningServiceInEachRow() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdjudicationModal modal = new AdjudicationModal();
        Bundle arguments = new Bundle();
        // Nine services fill all five dots of the first row and four of the second, whose fifth
        // dot is hidden.
        arguments.putInt("totalServices", 9);
        modal.setArguments(arguments);
        modal.show(host.getSupportFragmentManager(), "modal");
        host.getSupportFragmentManager().executePendingTransactions();
        // full screen, not wrapped around its text
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, modal.getDialog().getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, modal.getDialog().getWindow().getAttributes().height);
        LinearLayout first = AdjudicationModal.rootView.findViewById(R.id.service_queue_first_row);
        LinearLayout second = AdjudicationModal.rootView.findViewById(R.id.service_queue_second_row);
        assertEquals(View.VISIBLE, second.getChildAt(3).getVisibility());
        assertEquals(View.GONE, second.getChildAt(4).getVisibility());

        // Running service 2: the dots up to it are filled and it alone is animated.
        running(2);
        assertDots(first, "●●●○○");
        assertNotNull(first.getChildAt(2).getAnimation());
        // Service 8 is the second row's fourth dot (8 − 5 = 3), so that row fills up to it.
        running(8);
        assertDots(first, "●●●○●");
        assertDots(second, "●●●●○");
        // Going back to service 6, the second row's second dot, leaves only two filled there, with
        // the running dot animated and the one before it not.
        running(6);
        assertDots(second, "●●○○○");
        assertNull(second.getChildAt(0).getAnimation());
        assertNotNull(second.getChildAt(1).getAnimation());
    }

    // Sends the index in arg1 to the modal's static handler and drains that handler's looper, so
    // the rows are updated before the caller checks them.
    private static void running(int index) {
        Message message = AdjudicationModal.mHandler.obtainMessage();
        message.arg1 = index;
        AdjudicationModal.mHandler.sendMessage(message);
        shadowOf(AdjudicationModal.mHandler.getLooper()).idle();
    }

    // Joins the text of every dot in the row, hidden ones included.
    private static void assertDots(LinearLayout row, String expected) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) dots.append(((TextView) row.getChildAt(i)).getText());
        assertEquals(expected, dots.toString());
    }
}
