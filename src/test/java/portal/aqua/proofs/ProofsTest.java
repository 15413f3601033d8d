/*
 * Robolectric tests drive the proof screens for client 1001 against a test server and check the
 * proofs kept in that server's state. The helpers open the proofs list, wait for the type spinner,
 * answer file-picker requests with in-memory content and submit. Each helper idles the main looper
 * so the UI settles before the next step. The four tests cover adding photo and PDF proofs,
 * refusing a proof without a type, editing only the type, keeping an edit through recreation, a
 * failed type load, and leaving while a proof is being sent.
 */
package portal.aqua.proofs;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.PortalTestSupport;
import portal.aqua.benefits.proofs.ProofFileFragment;
import portal.aqua.claims.SubmissionFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Proof;
import portal.aqua.home.HomeSession;
import portal.aqua.portal.MainActivity;
import portal.aqua.utils.dictionary.Loc;

import stubs.host.PlayServicesHost;

/**
 * The three PlayServicesHost shadows replace their classes for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class})
public class ProofsTest {
    // A small PNG image decoded from Base64 with default flags (0), used as the gallery pick in
    // the first test.
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPQiFoAAAHQASMcErYsAAAAAElFTkSuQmCC", 0);
    // A minimal PDF as text bytes; its length is what the save check in the first test waits for.
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes();

    // The new proofs are read back at index before and before + 1, so the tests expect this array
    // to grow at its end.
    private static JsonArray serverProofs() throws Exception {
        return PortalTestSupport.server().state().getAsJsonObject("clients").getAsJsonObject("1001").getAsJsonArray("proofs");
    }

    // The wait ends only when the list has exactly rows children, so callers pass the server's
    // current proof count.
    private static LinearLayout openProofs(MainActivity activity, int rows) throws Exception {
        HomeSession.click(activity, R.id.tileProofs);
        LinearLayout list = activity.findViewById(R.id.proofsList);
        idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /** Waits for the proof types, then picks the given one (0: none). */
    private static void chooseType(MainActivity activity, int position) throws Exception {
        Spinner spinner = activity.findViewById(R.id.proofTypeSpinner);
        // A count of 3 is the empty choice at position 0 plus two types; in these tests position 1
        // yields PT-STUDENT and position 2 yields PT-DISABILITY.
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the request the screen made with a picked document. */
    private static void answer(MainActivity activity, String name, byte[] content) {
        // The latest startActivityForResult request is taken, and its intent is passed back to
        // receiveResult so the reply reaches the requester. The registered stream makes the
        // content URI readable, and the URI's last segment carries the name that the PDF test
        // later asserts.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://documents/" + name);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a new proof of the given type and picks a PDF for it through the file chooser. */
    private static void newProofWithPdf(MainActivity activity, int type) throws Exception {
        activity.findViewById(R.id.addProofButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooseType(activity, type);
        activity.findViewById(R.id.fileIcon).performClick();
        answer(activity, "letter.pdf", PDF);
    }

    // The button stays disabled until the form can be sent, as the second test shows for a missing
    // type. The null check covers the moment before the list view is attached again.
    private static void submit(MainActivity activity, int rowsAfter) throws Exception {
        Button submit = activity.findViewById(R.id.submitButton);
        idleUntil(submit::isEnabled);
        submit.performClick();
        idleUntil(() -> activity.findViewById(R.id.proofsList) != null
                && ((ViewGroup) activity.findViewById(R.id.proofsList)).getChildCount() == rowsAfter);
    }

    @Test
    public void proofsAddedWithAPhotoAndWithAPdfAreStoredAndShownAgain() throws Exception {
        MainActivity activity = HomeSession.signIn("1001");
        int before = serverProofs().size();
        openProofs(activity, before);

        // a photo, picked from the gallery through the image dialog
        activity.findViewById(R.id.addProofButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooseType(activity, 1);
        // Both permissions are granted before the click, so no permission request is left pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.cameraIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        // The root view of the dialog's button2 is taken so that clickText can walk every button,
        // including the one labelled gallery.
        ViewGroup buttons = (ViewGroup) ((TextView) dialog.getDialog().findViewById(android.R.id.button2)).getRootView();
        clickText(buttons, "gallery");
        answer(activity, "receipt.png", PNG);
        submit(activity, before + 1);
        // The proof keeps the picked type, but its image is reported as image/jpeg even though PNG
        // bytes were picked.
        JsonObject photo = serverProofs().get(before).getAsJsonObject();
        assertEquals("PT-STUDENT", photo.get("proofTypeId").getAsString());
        assertEquals("image/jpeg", photo.getAsJsonObject("proofImage").get("mimeType").getAsString());

        // a PDF, picked through the file chooser
        newProofWithPdf(activity, 2);
        submit(activity, before + 2);
        JsonObject pdf = serverProofs().get(before + 1).getAsJsonObject().getAsJsonObject("proofImage");
        assertEquals("letter.pdf", pdf.get("name").getAsString());
        assertEquals("application/pdf", pdf.get("mimeType").getAsString());

        // shown again: the PDF proof opens with its file, which is saved where the member chooses
        LinearLayout list = activity.findViewById(R.id.proofsList);
        // Each row's text begins with its type's display name, and position 2 was chosen for this
        // proof.
        assertTrue(((TextView) list.getChildAt(before + 1)).getText().toString().startsWith("Proof of disability"));
        list.getChildAt(before + 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("letter.pdf", ((TextView) activity.findViewById(R.id.currentFileName)).getText().toString());
        // For a PDF, clicking the current file asks where to save it. The registered output stream
        // captures the written bytes, and the wait ends once all PDF.length bytes have arrived.
        activity.findViewById(R.id.currentFileView).performClick();
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        Uri chosen = Uri.parse("content://documents/saved.pdf");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(chosen, file);
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        idleUntil(() -> file.size() == PDF.length);
    }

    @Test
    public void aProofWithoutTypeIsRefusedAndAnEditMayChangeTheTypeAlone() throws Exception {
        MainActivity activity = HomeSession.signIn("1001");
        int before = serverProofs().size();
        openProofs(activity, before);

        // Position 0 leaves the proof without a type, so submit stays off, and a forced click must
        // not add anything on the server.
        newProofWithPdf(activity, 0);
        Button submit = activity.findViewById(R.id.submitButton);
        assertFalse(submit.isEnabled());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, serverProofs().size());

        // the member goes to submit a claim instead
        activity.findViewById(R.id.linkText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubmissionFragment);

        // the seeded proof, same type and no new file: nothing to send; another type: updated
        activity.getSupportFragmentManager().popBackStack();
        activity.getSupportFragmentManager().popBackStack();
        idleUntil(() -> activity.findViewById(R.id.proofsList) != null
                && ((ViewGroup) activity.findViewById(R.id.proofsList)).getChildCount() == before);
        ((ViewGroup) activity.findViewById(R.id.proofsList)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The seeded proof is an image, so clicking its file is expected to show a preview dialog.
        activity.findViewById(R.id.currentFileView).performClick();
        // Picasso hands its result over after a short batching delay of the device's clock
        idleUntil(() -> {
            // Each pass moves the clock on by 250 ms before it looks for the preview dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.iv_preview_image) != null;
        });
        ShadowDialog.getLatestDialog().dismiss();
        // Keeping the seeded proof's own type with no new file leaves submit off. Switching to
        // position 2 enables it, and the row count and file name stay unchanged.
        chooseType(activity, 1);
        assertFalse(activity.findViewById(R.id.submitButton).isEnabled());
        chooseType(activity, 2);
        submit(activity, before);
        JsonObject seeded = serverProofs().get(0).getAsJsonObject();
        assertEquals("PT-DISABILITY", seeded.get("proofTypeId").getAsString());
        assertEquals("enrolment.png", seeded.getAsJsonObject("proofImage").get("name").getAsString());
        // PT-STUDENT is written back into the seeded proof's JSON object obtained from
        // serverProofs.
        seeded.addProperty("proofTypeId", "PT-STUDENT");
    }

    @Test
    public void aRecreatedEditKeepsItsProofAndAFailedTypeLoadIsTold() throws Exception {
        // session is used instead of signIn, and the fragment is hosted in a plain
        // AppCompatActivity rather than MainActivity.
        HomeSession.session("1001");
        // a proof that does not say whether its type is editable
        JsonObject json = serverProofs().get(0).getAsJsonObject().deepCopy();
        json.remove("proofTypeEditable");
        Proof proof = new Gson().fromJson(json, Proof.class);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, ProofFileFragment.instanceToEdit(proof)).commitNow();
        // recreate destroys and rebuilds the activity; the wait passes once the restored fragment
        // shows the same file name as the proof.
        host.recreate();
        idleUntil(() -> proof.getProofImage().getName().equals(((TextView) host.get().findViewById(R.id.currentFileName)).getText().toString()));

        // the proof types can't be fetched: the member is told
        PersistenceHelper.proofTypes = null;
        System.setProperty("portal.server", "http://127.0.0.1:9");
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ProofFileFragment.instanceForNew()).commitNow();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Loc.get("internalServerErrorBlurb")
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        PortalTestSupport.server();
    }

    @Test
    public void leavingWhileANewProofIsSentKeepsTheApp() throws Exception {
        MainActivity activity = HomeSession.signIn("1001");
        int before = serverProofs().size();
        openProofs(activity, before);
        newProofWithPdf(activity, 1);
        Button submit = activity.findViewById(R.id.submitButton);
        idleUntil(submit::isEnabled);
        submit.performClick();
        // The back stack is popped immediately after the click, while the send may still be
        // running. The test then waits for the cached proof list to be cleared and expects exactly
        // one more proof on the server.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idleUntil(() -> PersistenceHelper.proofList == null);
        assertEquals(before + 1, serverProofs().size());
    }

    // A depth-first walk clicks every TextView, Button included, whose text equals text exactly.
    // The looper is idled at the end of each recursive call, not only once.
    private static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) clickText((ViewGroup) group.getChildAt(i), text);
            else if (group.getChildAt(i) instanceof TextView && ((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
