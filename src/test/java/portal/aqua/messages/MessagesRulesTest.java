/*
 * Checks the rules beneath the message features. These cover the order of intercepted dialogs and
 * closing one without reading it, read/unread counting, how the list adapter marks and rebinds
 * rows, UpdaterManager's build check and localized text, and the store intent's fallback to a web
 * page. Tests that need the list reach it through messageCentre(), which signs in, dismisses every
 * intercepted dialog and opens the centre. Server state is reset before each test. Some tests
 * change a seeded message before signing in, so the app loads the changed data.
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
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Message;
import portal.aqua.messages.threads.ThreadFragment;
import portal.aqua.portal.MainActivity;
import portal.aqua.updater.UpdaterManager;
import portal.aqua.utils.dictionary.Loc;
import stubs.host.PlayServicesHost;
import stubs.portal.PortalServer;

/**
 * The rules the message jobs rest on: intercepted order and the hidden OK, read/unread counting,
 * the adapter's row kinds, the update comparison and the store fallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class})
public class MessagesRulesTest {
    // Server whose JSON state is reset before each test and changed by some tests before they sign
    // in.
    private PortalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = resetServer();
    }

    // Dismisses intercepted dialogs one at a time, because closing one can bring up the next;
    // looping until none is showing makes this work however many intercepted messages are seeded.
    private MainActivity messageCentre() throws Exception {
        MainActivity activity = signIn();
        while (dialog() != null) {
            dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        openDrawerRow(activity, MainActivity.indexForMyMessageCentre);
        // The poll waits for at least one row; an empty centre still yields its placeholder row,
        // so this returns in that case too.
        idleUntil(() -> screen(activity) instanceof MessagesFragment && rows(screen(activity)) > 0);
        return activity;
    }

    @Test
    public void interceptedMessagesComeInTurnAndHiddenOkLeavesThemUnread() throws Exception {
        // MSG-104 is cloned into a second message that is unread, intercepted and has its OK
        // hidden; it is added before sign-in so the app loads it.
        JsonObject second = message(mServer, "MSG-104").deepCopy();
        second.addProperty("id", "MSG-105");
        second.addProperty("subject", "Confirm your beneficiaries");
        second.addProperty("isRead", false);
        second.addProperty("intercepted", true);
        second.addProperty("hideInterceptedOk", true);
        client(mServer).getAsJsonArray("messages").add(second);

        MainActivity activity = signIn();
        assertEquals("Your plan changes on January 1", shadowOf(dialog()).getTitle().toString());
        // The negative button on the first dialog brings up the second one in turn.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Confirm your beneficiaries", shadowOf(dialog()).getTitle().toString());
        // hideInterceptedOk keeps the positive button from being shown, so cancel is the only way
        // out.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        // Cancelling, like the negative button, leaves both messages unread, so the counter reads
        // 4: the three seeded unread plus the clone.
        dialog().cancel();
        idle();
        assertNull(dialog());
        assertFalse(message(mServer, "MSG-101").get("isRead").getAsBoolean());
        assertFalse(message(mServer, "MSG-105").get("isRead").getAsBoolean());
        assertTrue(unreadCount(activity).endsWith(": 4"));
    }

    @Test
    public void openingCountsDownMarkUnreadCountsUpAndDeleteRemoves() throws Exception {
        MainActivity activity = messageCentre();
        // Opening row 0 marks MSG-101 read on the server; the extra idle lets the app apply the
        // answer to PersistenceHelper before the local count is read (3 drops to 2).
        row(screen(activity), 0).messageItemLayout.performClick();
        idle();
        idleUntil(() -> message(mServer, "MSG-101").get("isRead").getAsBoolean());
        idle();
        assertEquals(2, PersistenceHelper.messagesInfo.getUnreadMessageCount());

        // Mark unread clears the server flag and raises the local count back to 3.
        activity.findViewById(R.id.markUnreadButton).performClick();
        idle();
        assertFalse(message(mServer, "MSG-101").get("isRead").getAsBoolean());
        assertEquals(3, PersistenceHelper.messagesInfo.getUnreadMessageCount());

        idleUntil(() -> screen(activity) instanceof MessagesFragment && rows(screen(activity)) == 4);
        // Row 3 is deleted from its detail screen; the server keeps MSG-104 with deleted set, and
        // the list drops to three rows.
        row(screen(activity), 3).messageItemLayout.performClick();
        idle();
        activity.findViewById(R.id.deleteButton).performClick();
        idleUntil(() -> screen(activity) instanceof MessagesFragment && rows(screen(activity)) == 3);
        assertTrue(message(mServer, "MSG-104").get("deleted").getAsBoolean());
    }

    @Test
    public void rowsShowTheirMarkersAndAThreadHeaderWinsOverReply() throws Exception {
        // canReply is set on thread MSG-103 so the test can show that a thread row still opens
        // ThreadFragment and not a reply screen.
        message(mServer, "MSG-103").addProperty("canReply", true);
        MainActivity activity = messageCentre();
        MessagesRecyclerViewAdapter.ViewHolder critical = row(screen(activity), 0);
        // Row 0 shows the critical icon and a bold subject, row 1 carries the reply icon, and row
        // 3's subject is not bold.
        assertEquals(View.VISIBLE, critical.criticalIconTx.getVisibility());
        assertTrue(bold(critical.subjectTx));
        assertEquals(View.VISIBLE, row(screen(activity), 1).replyIconTx.getVisibility());
        assertFalse(bold(row(screen(activity), 3).subjectTx));
        // Every one of the four message rows has a non-empty icon text.
        for (int i = 0; i < 4; i++) assertFalse(row(screen(activity), i).iconTx.getText().toString().isEmpty());

        row(screen(activity), 2).messageItemLayout.performClick();
        idle();
        assertTrue(screen(activity) instanceof ThreadFragment);
    }

    // A null typeface counts as not bold; otherwise only the BOLD bit of the style is tested, so
    // BOLD_ITALIC counts as bold too.
    private static boolean bold(TextView view) {
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void noMessagesShowsOneEmptyRow() throws Exception {
        // Marking every seeded message deleted leaves the server with nothing to list.
        for (JsonElement m : client(mServer).getAsJsonArray("messages")) m.getAsJsonObject().addProperty("deleted", true);
        MainActivity activity = messageCentre();
        // The empty centre still has exactly one row: an EMPTY placeholder whose subject is the
        // noMessages text and whose icon and date are gone.
        assertEquals(1, rows(screen(activity)));
        MessagesRecyclerViewAdapter.ViewHolder empty = row(screen(activity), 0);
        assertEquals(Loc.get("noMessages"), empty.subjectTx.getText().toString());
        assertEquals(View.GONE, empty.iconTx.getVisibility());
        assertEquals(View.GONE, empty.dateTx.getVisibility());
    }

    @Test
    public void aRecycledRowTakesTheKindOfItsNewMessage() throws Exception {
        MainActivity activity = messageCentre();
        // The holder last bound to a real message is rebound with the EMPTY placeholder; clicking
        // it must open nothing and leave MessagesFragment showing.
        MessagesRecyclerViewAdapter.ViewHolder holder = row(screen(activity), 0);
        new MessagesRecyclerViewAdapter(activity, List.of(new Message("EMPTY", Loc.get("noMessages"), null, false, true)))
                .onBindViewHolder(holder, 0);
        holder.messageItemLayout.performClick();
        idle();
        assertTrue(screen(activity) instanceof MessagesFragment);

        // Rebinding the same holder from the real adapter must make the icon and date visible
        // again, so every bind has to set visibility for both row kinds.
        RecyclerView list = screen(activity).getView().findViewById(R.id.messagesRecyclerView);
        ((MessagesRecyclerViewAdapter) list.getAdapter()).onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.iconTx.getVisibility());
        assertEquals(View.VISIBLE, holder.dateTx.getVisibility());
    }

    @Test
    public void updateNeedsANumericBuildAndSpeaksTheMembersLanguage() {
        // With the build given as the string "298" and French selected, isUpdated returns false
        // and sLocalizedMessage holds the French announcement.
        JsonObject google = mServer.state().getAsJsonObject("versions").getAsJsonObject("google");
        Loc.setLanguage("fr");
        google.addProperty("build", "298");
        assertFalse(UpdaterManager.isUpdated());
        assertEquals("Une nouvelle version de l'application est disponible.", UpdaterManager.sLocalizedMessage);
        // The language is set back to English so later tests read English text.
        Loc.setLanguage("en");
    }

    @Test
    public void storeFallsBackToTheWebPageWhenNoStoreAppIsThere() {
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity fail for any intent nothing resolves, so only
        // the https store page, registered below, has a handler.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        UpdaterManager.storePusher();
        // storePusher must end by starting the web page intent.
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
