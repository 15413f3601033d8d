/*
 * Robolectric tests of Contact Us: OfflineContactActivity opened from the sign-in screen's menu,
 * and ContactUsFragment in a signed-in host reading a saved ContactUs. Each test either resets the
 * server state through MessagesTestSupport, edits that state in place, or points the portal.server
 * property at an address where nothing answers. The @After method calls PortalTestSupport.server()
 * again after every test.
 */
package portal.aqua.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.aqua.PortalTestSupport;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.ContactUs;
import portal.aqua.login.LoginActivity;
import portal.aqua.messages.MessagesTestSupport;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;

/**
 * Contact Us before sign-in: the organisation's data from the stand-in, or the brand's offline
 * email and phone when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineContactTest {

    @After
    public void tearDown() throws Exception {
        PortalTestSupport.server();
    }

    private static OfflineContactActivity openFromSignIn() {
        ContentManager.clean();
        LoginActivity.FIRST_TIME = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The menu item starts OfflineContactActivity, which is then built from that exact intent.
        shadowOf(login).clickMenuItem(R.id.contactUsLink);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(OfflineContactActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OfflineContactActivity.class, intent).setup().get();
    }

    private static String text(OfflineContactActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInScreenOpensTheOrganisationsContactData() throws Exception {
        MessagesTestSupport.resetServer();
        OfflineContactActivity activity = openFromSignIn();
        assertEquals("Group Health Member Services", text(activity, R.id.title1));
        assertEquals("askus@brandone.example", text(activity, R.id.value1_2));
        assertEquals("8005550100", text(activity, R.id.value2_2));
        // The website is in the second section, with its label as the first child and the address
        // in value5_2.
        ViewGroup website = activity.findViewById(R.id.contactUsSection2);
        assertEquals("Website", ((TextView) website.getChildAt(0)).getText().toString());
        assertEquals("www.brandone.example", ((TextView) website.findViewById(R.id.value5_2)).getText().toString());
    }

    @Test
    public void aPhoneListedFirstIsCalledAndTheEmailAfterItWrittenTo() throws Exception {
        MessagesTestSupport.resetServer();
        JsonObject org = PortalTestSupport.server().state().getAsJsonObject("orgContactUs");
        JsonArray contacts = org.getAsJsonArray("contacts");
        // Moves the first contact to the end, so the phone comes first and the email after it.
        contacts.add(contacts.remove(0));
        // Without a state the address keeps its spacing, leaving two spaces between the city and
        // the postal code.
        org.getAsJsonObject("address").remove("state");
        OfflineContactActivity offline = openFromSignIn();
        assertTrue(text(offline, R.id.addressValue).contains("100 Harbour Road Springfield  B2B 2B2"));
        // In the offline screen the phone is now value1_2 and dials with a tel: URI, while the
        // email, value2_3, opens a chooser.
        offline.findViewById(R.id.value1_2).performClick();
        assertEquals("tel:8005550100", shadowOf(offline).getNextStartedActivity().getDataString());
        offline.findViewById(R.id.value2_3).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(offline).getNextStartedActivity().getAction());

        // signed in, from the saved copy
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment takes its context from the static MainActivity.ctx, so the host is set
        // there before the fragment is added.
        MainActivity.ctx = host;
        // The edited organisation is saved as a ContactUs, which is the copy the fragment shows.
        new PersistenceHelper().saveObjectInSharedPref(new Gson().fromJson(org, ContactUs.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactUsFragment()).commitNow();
        // In the fragment the same contacts sit under other ids: the phone is value1_3 and the
        // email value2_2.
        host.findViewById(R.id.value1_3).performClick();
        assertEquals("tel:8005550100", shadowOf(host).getNextStartedActivity().getDataString());
        host.findViewById(R.id.value2_2).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
        // Reset again because this test changed the shared server state.
        MessagesTestSupport.resetServer();
    }

    @Test
    public void unreachableServerShowsTheBrandsOfflineEmailAndPhone() {
        // Nothing answers at port 9 on the loopback address, so the screen falls back to the
        // brand's offline email and phone.
        System.setProperty("portal.server", "http://127.0.0.1:9");
        OfflineContactActivity activity = openFromSignIn();
        assertEquals("myBenefitsPortal", text(activity, R.id.title1));
        assertEquals("askus@brandb.example", text(activity, R.id.value1_2));
        assertEquals("1-800-555-0102", text(activity, R.id.value2_2));
        // Sections that have no offline data stay hidden, live chat included.
        assertFalse(activity.findViewById(R.id.value3_2).isShown());
        assertFalse(activity.findViewById(R.id.contactUsSection3).isShown());
        assertFalse(activity.findViewById(R.id.value5_3).isShown());
        assertFalse(activity.findViewById(R.id.contactUsSectionLiveChat).isShown());
    }
}
