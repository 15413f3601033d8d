/*
 * Tests the annual statements list reached from the Home tile. The list loads three rows, and
 * tapping a row's view link asks the system to create a document. The statement's bytes are then
 * written into whichever document the member chooses. save fakes that choice by registering an
 * in-memory stream for a content Uri with Robolectric's content resolver shadow and delivering the
 * result back to the activity. One test drives the adapter directly to check that a recycled row
 * is rebound correctly. Another removes a statement from the server state after the list has
 * loaded and puts it back in a finally block.
 */
package portal.aqua.home;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.PortalTestSupport;
import portal.aqua.entities.Pair;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;
import portal.aqua.trusteed.annualStatements.AnnualStatementsRecyclerView;
import portal.aqua.utils.dictionary.Loc;

import stubs.host.PlayServicesHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class})
public class AnnualStatementsTest {

    // Waits until three rows are laid out, which shows the list has loaded. The tests save rows 1
    // and 2.
    private static RecyclerView openStatements(MainActivity activity) throws Exception {
        HomeSession.click(activity, R.id.tileAnnualStatements);
        RecyclerView list = activity.findViewById(R.id.first);
        idleUntil(() -> list.getChildCount() == 3);
        return list;
    }

    /** Taps "view" on the row and saves to the document the member chooses. */
    private static ByteArrayOutputStream save(MainActivity activity, RecyclerView list, int row) {
        TextView view = list.getChildAt(row).findViewById(R.id.value);
        assertEquals("view", view.getText().toString());
        view.performClick();
        // The app starts ACTION_CREATE_DOCUMENT for a result, and this recorded request is used to
        // answer it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        Uri chosen = Uri.parse("content://documents/statement" + row + ".pdf");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Any stream the app opens on this Uri writes into the byte array handed back to the
        // caller.
        shadowOf(activity.getContentResolver()).registerOutputStream(chosen, file);
        // RESULT_OK with the chosen Uri as data is the shape of the reply the document picker
        // sends.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void statementIsListedAndSavedWhereTheMemberChooses() throws Exception {
        MainActivity activity = HomeSession.signIn("1001");
        RecyclerView list = openStatements(activity);
        assertEquals("Annual statement 2025", ((TextView) list.getChildAt(1).findViewById(R.id.key)).getText().toString());
        ByteArrayOutputStream file = save(activity, list, 1);
        // Fetched straight from the server through ContentManager for a byte-for-byte comparison.
        // ST-2025 is the id paired with the 2025 statement.
        byte[] served = new ContentManager().getFileResponseBodyForAnnualStatements("1001", "ST-2025").bytes();
        // Waits until the whole file has been written before comparing.
        idleUntil(() -> file.size() == served.length);
        assertArrayEquals(served, file.toByteArray());
        assertTrue(new String(served, 0, 5).startsWith("%PDF"));
    }

    @Test
    public void aRowThatShowedTheEmptyListShowsTheStatementItIsBoundToNext() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Pair> rows = new ArrayList<>(List.of(new Pair("viewDocuments", ""), new Pair(Loc.get("emptyList"), "")));
        AnnualStatementsRecyclerView adapter = new AnnualStatementsRecyclerView(activity, rows, activity);
        AnnualStatementsRecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        adapter.onBindViewHolder(holder, 1);
        // Replaces the row in place, as a refreshed list would, then rebinds the same holder.
        rows.set(1, new Pair("Annual statement 2025", "ST-2025"));
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.value.getVisibility());
        assertEquals(View.VISIBLE, holder.icon.getVisibility());
    }

    @Test
    public void aStatementTheServerNoLongerHasIsNotWrittenAndTheMemberIsTold() throws Exception {
        MainActivity activity = HomeSession.signIn("1001");
        RecyclerView list = openStatements(activity);
        JsonArray statements = PortalTestSupport.server().state().getAsJsonObject("clients")
                .getAsJsonObject("1001").getAsJsonArray("statements");
        // Removed after the list has loaded, so the screen still shows rows built from the old
        // data.
        JsonElement removed = statements.remove(1);
        try {
            ByteArrayOutputStream file = save(activity, list, 2);
            // Waits for an alert titled cannotSave, then checks that nothing was written to the
            // chosen document.
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "cannotSave".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            assertEquals(0, file.size());
        } finally {
            // Puts the statement back so later tests see the seeded list.
            statements.add(removed);
        }
    }
}
