/*
 * Drives the signed-in message features end to end through Robolectric against PortalServer: the
 * intercepted-message dialog, the message centre's list with its detail, thread and reply screens,
 * the contact-us screen and push token registration. Each test starts from signIn(), which leaves
 * MainActivity showing the first intercepted message. Most tests then dismiss that dialog and move
 * around through the drawer. Assertions read both the app's views and the server's JSON state, so
 * each one checks that a UI action actually reached the server. Tests change read flags, replies
 * and canReply in that shared state, so setUp must reset it before every test.
 */
package portal.aqua.messages;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static portal.aqua.messages.MessagesTestSupport.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import portal.aqua.contactus.ContactUsFragment;
import portal.aqua.messages.threads.ThreadFragment;
import portal.aqua.messages.threads.ThreadMessageDetailFragment;
import portal.aqua.portal.MainActivity;
import stubs.host.PlayServicesHost;
import stubs.portal.PortalServer;

/**
 * Issue 3's signed-in jobs, from the sign-in screen on, against the stand-in portal server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class})
public class MessagesJobsTest {
    // Server whose live JSON state the tests read and change; it is replaced with a freshly reset
    // one before each test.
    private PortalServer mServer;

    @Before
    public void setUp() throws Exception {
        // Resetting restores the seeded messages, devices, menu and contact data, so read flags
        // and replies written by an earlier test do not leak into this one.
        mServer = resetServer();
    }

    @Test
    public void interceptedMessageShowsAfterTheTermsAndOkMarksItRead() throws Exception {
        // signIn returns with the first intercepted message already shown as a dialog; the unread
        // counter's text ends with the count, three before anything is read.
        MainActivity activity = signIn();
        AlertDialog dialog = dialog();
        assertEquals("Your plan changes on January 1", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("two cleanings"));
        assertTrue(unreadCount(activity).endsWith(": 3"));

        // Tapping the dialog's action link is recorded on the server in the message's
        // actionHistory, with actionUrlIndex 0 for the first link.
        findText(dialog.getWindow().getDecorView(), "Read the changes").performClick();
        JsonArray history = message(mServer, "MSG-101").getAsJsonArray("actionHistory");
        assertEquals(0, history.get(0).getAsJsonObject().get("actionUrlIndex").getAsInt());

        // OK marks MSG-101 read on the server and the counter drops from 3 to 2; idle() runs the
        // posted main-looper work first, and with no other intercepted message no dialog remains.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(message(mServer, "MSG-101").get("isRead").getAsBoolean());
        assertTrue(unreadCount(activity).endsWith(": 2"));
        assertNull(dialog());
    }

    @Test
    public void messageCentreListsTheMessagesAndEachKindOpensItsScreen() throws Exception {
        MainActivity activity = signIn();
        // The negative button closes the intercepted dialog without marking it read, which frees
        // the drawer for navigation.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        openDrawerRow(activity, MainActivity.indexForMyMessageCentre);
        // The list loads after the screen switch, so the test polls until the centre is the
        // current fragment and its adapter holds all four rows.
        idleUntil(() -> screen(activity) instanceof MessagesFragment && rows(screen(activity)) == 4);
        assertEquals("Your plan changes on January 1", row(screen(activity), 0).subjectTx.getText().toString());
        // A thread row shows its subject followed by its message count in parentheses.
        assertEquals("Your address change (2)", row(screen(activity), 2).subjectTx.getText().toString());
        assertEquals("Received 2026-12-10T09:00:00.000", row(screen(activity), 0).dateTx.getText().toString());

        // Row 3 is a single message that opens MessageDetailFragment; its subject fills in only
        // once the detail has loaded, hence the poll.
        row(screen(activity), 3).messageItemLayout.performClick();
        idle();
        assertTrue(screen(activity) instanceof MessageDetailFragment);
        idleUntil(() -> "Welcome to the member portal".equals(text(activity, R.id.subjectTx)));
        assertEquals("Received 2026-11-20T08:00:00.000", text(activity, R.id.dateTx));
        // popBackStackImmediate returns to the list synchronously, but the rows are awaited again
        // because the list reloads.
        activity.getSupportFragmentManager().popBackStackImmediate();

        idleUntil(() -> rows(screen(activity)) == 4);
        // Row 2 is a thread; it opens ThreadFragment, which lists the thread's two messages.
        row(screen(activity), 2).messageItemLayout.performClick();
        idle();
        assertTrue(screen(activity) instanceof ThreadFragment);
        idleUntil(() -> rows(screen(activity)) == 2);
        assertEquals("RE: Your address change", row(screen(activity), 1).subjectTx.getText().toString());
        // a reply from the thread's message comes back to the thread, which shows it
        row(screen(activity), 1).messageItemLayout.performClick();
        idle();
        // reply() returns only after the result toast, so the thread's reload to three rows is
        // polled for afterwards.
        reply(activity, "Thank you.");
        idleUntil(() -> screen(activity) instanceof ThreadFragment && rows(screen(activity)) == 3);
        // The server stores a reply as a new message whose id begins with the replied-to id plus
        // -R; replyTo finds it by that prefix.
        assertEquals("Thank you.", replyTo("MSG-103-2").get("body").getAsString());
        activity.getSupportFragmentManager().popBackStackImmediate();

        idleUntil(() -> screen(activity) instanceof MessagesFragment && rows(screen(activity)) == 4);
        // Row 1 is a single message that opens ThreadMessageDetailFragment.
        row(screen(activity), 1).messageItemLayout.performClick();
        idle();
        assertTrue(screen(activity) instanceof ThreadMessageDetailFragment);
        idleUntil(() -> "Receipt needed for claim 4417".equals(text(activity, R.id.subjectTx)));
        assertEquals("Received 2026-12-08T14:30:00.000", text(activity, R.id.dateTx));
        // With canReply switched off on the server, the reply fails with the unavailable toast;
        // switching it back on lets the same text go through.
        message(mServer, "MSG-102").addProperty("canReply", false);
        reply(activity, "The receipt is attached.");
        assertEquals("The service is unavailable. Please try again later.", ShadowToast.getTextOfLatestToast());
        message(mServer, "MSG-102").addProperty("canReply", true);
        reply(activity, "The receipt is attached.");
        assertEquals("Your reply was sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("The receipt is attached.", replyTo("MSG-102").get("body").getAsString());

        // the answered message comes back as a thread of the message and the reply
        idleUntil(() -> screen(activity) instanceof MessagesFragment && rows(screen(activity)) == 4);
        // Once answered, the message's row becomes a thread, and its count reads (2).
        assertEquals("Receipt needed for claim 4417 (2)", row(screen(activity), 1).subjectTx.getText().toString());
        row(screen(activity), 1).messageItemLayout.performClick();
        idle();
        assertTrue(screen(activity) instanceof ThreadFragment);
        idleUntil(() -> rows(screen(activity)) == 2);
        assertEquals("RE: Receipt needed for claim 4417", row(screen(activity), 1).subjectTx.getText().toString());
    }

    /** Types the answer on the message screen, sends it and waits for the toast that says how it went. */
    private static void reply(MainActivity activity, String text) throws InterruptedException {
        // The toast count is taken before sending, so the wait notices the new toast even when an
        // earlier step already showed one.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.replyEd)).setText(text);
        activity.findViewById(R.id.replyButton).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void contactUsShowsTheSavedContactData() throws Exception {
        MainActivity activity = signIn();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        openDrawerRow(activity, MainActivity.indexForContactUs);
        // openDrawerRow has already idled the looper, so the contact-us screen can be checked
        // without polling.
        assertTrue(screen(activity) instanceof ContactUsFragment);
        assertEquals("Group Health Member Services", text(activity, R.id.title1));
        assertEquals("askus@brandone.example", text(activity, R.id.value1_2));
        assertEquals("8005550100", text(activity, R.id.value2_2));
        assertTrue(text(activity, R.id.addressValue).contains("100 Harbour Road Springfield ON B2B 2B2"));
        assertEquals("www.brandone.example", text(activity, R.id.value5_2));
        // isShown is used rather than getVisibility, so a field inside a hidden section also
        // counts as not shown.
        assertTrue(activity.findViewById(R.id.contactUsSectionLiveChat).isShown());
        assertFalse(activity.findViewById(R.id.value3_2).isShown());
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        signIn();
        // The device record may arrive after signIn returns, so the test polls the client's
        // devices array.
        idleUntil(() -> client(mServer).getAsJsonArray("devices").size() > 0);
        JsonObject device = client(mServer).getAsJsonArray("devices").get(0).getAsJsonObject();
        // The stored token must be one of the tokens the PlayServicesHost shadows issued, and the
        // brand sent is GH.
        assertTrue(PlayServicesHost.sFcmTokens.containsValue(device.get("token").getAsString()));
        assertEquals("GH", device.get("brand").getAsString());
    }

    // Returns the first client message whose id begins with id plus -R, or null if there is none.
    // The -R suffix keeps replies apart: "MSG-102" matches "MSG-102-R…" but not a reply to
    // "MSG-102-2", because "MSG-102-2-R" does not start with "MSG-102-R".
    private JsonObject replyTo(String id) {
        for (com.google.gson.JsonElement e : client(mServer).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().startsWith(id + "-R")) return m;
        }
        return null;
    }

    // Returns null when the id is not in the current view tree, so idleUntil conditions can poll
    // before a screen is built instead of throwing.
    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
