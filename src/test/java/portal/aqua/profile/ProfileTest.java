/*
 * Exercises My Profile and its editors on MainActivity. Here signIn logs in through the API
 * clients directly instead of the login screens. It loads the user info, menu, contact, banking
 * and preferences, marks the terms accepted and clears intercepted messages, then builds
 * MainActivity. Tests reach an editor through openEditor, which selects a profile section and taps
 * the toolbar edit button. They find views by shown text or dictionary key through text, waitText,
 * tap, after and field. Each test saves through an editor and checks both the screens and client
 * 1001's server JSON; restoreSeed puts the edited keys back after every test.
 */
package portal.aqua.profile;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import portal.aqua.PortalTestSupport;
import portal.aqua.benefits.cob.CoordOfBenefitsEditableFragment;
import portal.aqua.benefits.reports.GenericReportFragment;
import portal.aqua.claims.userInfo.ContactEditClaimFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.AuthorizedContact;
import portal.aqua.entities.UserBody;
import portal.aqua.login.AuthHelper;
import portal.aqua.login.response.LoginResponseBody;
import portal.aqua.portal.HomeFragment;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.authcontacts.AuthorizedContactEditFragment;
import portal.aqua.profile.authcontacts.AuthorizedContactsEditableFragment;
import portal.aqua.profile.bank.BankingInfoEditFragment;
import portal.aqua.profile.beneficiaries.BeneficiariesEditableFragment;
import portal.aqua.profile.contact.ContactEditFragment;
import portal.aqua.profile.preferences.ProfilePreferencesEditFragment;
import portal.aqua.rest.ApiClient;
import portal.aqua.rest.ApiInterface;
import portal.aqua.rest.ContentManager;
import portal.aqua.security.SecurityPreferencesEditFragment;
import portal.aqua.utils.dictionary.Loc;
import portal.aqua.utils.signing.SigningWebViewFragment;
import stubs.host.SigningBrowser;
import stubs.host.PlayServicesHost;
import stubs.portal.PortalServer;

/**
 * My Profile and the toolbar's editors, signed in against the stand-in portal server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class, SigningBrowser.class})
public class ProfileTest {

    // ------------------------------------------------------------------ jobs

    @Test
    public void profileShowsSeededDataAndEachPartOpensItsEditor() throws Exception {
        // openProfile waits for the profile fragment; the seeded client number, name and email
        // show once its data has loaded.
        MainActivity a = openProfile();
        waitText(a, "C-778899");
        waitText(a, "Alex J Morgan");
        waitText(a, "alex.morgan@mail.example");
        // Editor classes are matched to MyProfileFragment.SECTIONS by index, so this array must
        // list one class per section in the same order.
        Class<? extends Fragment>[] editors = new Class[]{ContactEditFragment.class, BankingInfoEditFragment.class, GenericReportFragment.class,
                ProfilePreferencesEditFragment.class, AuthorizedContactsEditableFragment.class,
                SecurityPreferencesEditFragment.class, CoordOfBenefitsEditableFragment.class, BeneficiariesEditableFragment.class};
        // For each section the editor is opened, then the back stack is popped and the profile
        // awaited as resumed before the next section.
        for (int i = 0; i < MyProfileFragment.SECTIONS.length; i++) {
            Fragment editor = openEditor(a, i, editors[i]);
            // The contact editor reached from My Profile must show its full form.
            if (editor instanceof ContactEditFragment) assertTrue(((ContactEditFragment) editor).showFullForm);
            a.getSupportFragmentManager().popBackStack();
            visible(a, MyProfileFragment.class);
        }
        // leaving My Profile takes its button away
        idleUntil(() -> MainActivity.textEditMenuBar.getVisibility() == View.VISIBLE);
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, MainActivity.indexForHome, MainActivity.indexForHome);
        visible(a, HomeFragment.class);
        // After switching to Home through the drawer, the edit button is INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, MainActivity.textEditMenuBar.getVisibility());
    }

    @Test
    public void contactEditIsSavedAndShownOnTheProfile() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 0, ContactEditFragment.class);
        // field finds the EditText placed right after the label whose dictionary text matches the
        // key.
        assertEquals("alex.morgan@mail.example", field(a, "personalEmail").getText().toString());
        field(a, "personalEmail").setText("alex.new@mail.example");
        field(a, "mobile").setText("4165550000");
        field(a, "city").setText("Shelbyville");
        // Saving returns to the profile showing the new values; the server's contact holds the
        // mobile, and its first address holds the city.
        tap(a, "save");
        visible(a, MyProfileFragment.class);
        waitText(a, "alex.new@mail.example");
        waitText(a, "Shelbyville");
        JsonObject contact = client().getAsJsonObject("contact");
        assertTrue(contact.toString().contains("4165550000"));
        assertEquals("Shelbyville", contact.getAsJsonArray("address").get(0).getAsJsonObject().get("city").getAsString());
    }

    @Test
    public void bankingEditLooksUpTheBankAndIsSaved() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 1, BankingInfoEditFragment.class);
        // Institution 002 makes the editor look up the bank's name; the test waits for that name
        // before filling the other fields.
        field(a, "institutionNumber").setText("002");
        waitText(a, "Harbour Savings Bank");
        field(a, "transitNumber").setText("54321");
        field(a, "accountNumber").setText("7654321");
        tap(a, "save");
        visible(a, MyProfileFragment.class);
        waitText(a, "Harbour Savings Bank");
        assertEquals("54321", client().getAsJsonObject("banking").get("transitNumber").getAsString());
    }

    @Test
    public void claimHistoryReportIsWrittenToTheChosenFile() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 2, GenericReportFragment.class);
        // Save on the report screen asks for a file through ACTION_CREATE_DOCUMENT; the test
        // answers with a content URI backed by an in-memory stream.
        tap(a, "save");
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        Uri chosen = Uri.parse("content://documents/report.pdf");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(chosen, file);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // The report is written after the picker returns; it is complete once the PDF end marker
        // appears and must begin with the PDF header. ISO-8859-1 maps each byte to one char, so
        // binary content does not disturb the markers.
        idleUntil(() -> file.toString(StandardCharsets.ISO_8859_1).contains("%%EOF"));
        assertTrue(file.toString(StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // no declined claim of the child: the server has no report to give, which is said
        ((Spinner) after(a, "claimant")).setSelection(3);
        ((Spinner) after(a, "status")).setSelection(3);
        tap(a, "save");
        picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/none.pdf")));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Loc.get("generalValidationBlurb").equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void preferencesAreSavedAndTheNotificationEmailIsEdited() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 3, ProfilePreferencesEditFragment.class);
        // J16: the email notifications use, through the claim flows' contact form
        tap(a, "editContactInformation");
        // The email is edited through the claim-flow ContactEditClaimFragment; saving it returns
        // to preferences showing the new address.
        ContactEditClaimFragment contactEdit = visible(a, ContactEditClaimFragment.class);
        ((EditText) contactEdit.getView().findViewById(R.id.email_ed)).setText("alex.prefs@mail.example");
        contactEdit.getView().findViewById(R.id.edit_contact_button).performClick();
        visible(a, ProfilePreferencesEditFragment.class);
        waitText(a, "alex.prefs@mail.example");

        // Selection 1 of the notification type is saved as SMS and shown as Text message on the
        // profile.
        Spinner notification = (Spinner) after(a, "messagesNotificationType");
        notification.setSelection(1);
        tap(a, "save");
        visible(a, MyProfileFragment.class);
        waitText(a, "Text message");
        assertEquals("SMS", client().getAsJsonObject("preferences").get("messagesNotificationTypeId").getAsString());
    }

    @Test
    public void authorizedContactIsAddedEditedThenDeleted() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 4, AuthorizedContactsEditableFragment.class);
        waitText(a, "Jordan Morgan");
        tap(a, "add");
        AuthorizedContactEditFragment edit = visible(a, AuthorizedContactEditFragment.class);
        View v = edit.getView();
        ((EditText) v.findViewById(R.id.firstNameEdit)).setText("Casey");
        ((EditText) v.findViewById(R.id.lastNameEdit)).setText("Lee");
        ((EditText) v.findViewById(R.id.pinEdit)).setText("1234");
        // The date field opens a DatePickerDialog; accepting its preset date fills the field, and
        // idle runs the callbacks before submit.
        v.findViewById(R.id.calendarText).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        v.findViewById(R.id.submitButton).performClick();
        visible(a, AuthorizedContactsEditableFragment.class);
        // Tapping a contact's full name in the list opens it for editing; after the rename, the
        // server's list holds the new first name.
        tap(a, "Casey Lee");
        v = visible(a, AuthorizedContactEditFragment.class).getView();
        ((EditText) v.findViewById(R.id.firstNameEdit)).setText("Cassie");
        v.findViewById(R.id.submitButton).performClick();
        visible(a, AuthorizedContactsEditableFragment.class);
        assertTrue(client().get("authorizedContacts").toString().contains("Cassie"));
        tap(a, "Cassie Lee");
        // Delete asks for confirmation; only after the positive button is the new contact gone
        // from the server, while the seeded one remains.
        visible(a, AuthorizedContactEditFragment.class).getView().findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        visible(a, AuthorizedContactsEditableFragment.class);
        waitText(a, "Jordan Morgan");
        assertFalse(client().get("authorizedContacts").toString().contains("Cassie"));
    }

    @Test
    public void clearingTheNotificationEmailWhileThePreferenceCannotBeSavedIsTold() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 3, ProfilePreferencesEditFragment.class);
        tap(a, "editContactInformation");
        View v = visible(a, ContactEditClaimFragment.class).getView();
        ((EditText) v.findViewById(R.id.email_ed)).setText("");
        // The portal.server property is pointed elsewhere before the save, so the call after the
        // confirmation fails with the internal server error text.
        System.setProperty("portal.server", "http://127.0.0.1:9");
        v.findViewById(R.id.edit_contact_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> Loc.get("internalServerErrorBlurb").equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // On that failure the contact form stays the visible fragment.
        assertTrue(a.getVisibleFragment() instanceof ContactEditClaimFragment);
    }

    @Test
    public void aRecreatedAuthorizedContactEditStillSavesItsContact() throws Exception {
        signIn();
        // The first seeded contact is read from server JSON into the entity the fragment is built
        // from.
        AuthorizedContact seeded = new Gson().fromJson(client().getAsJsonArray("authorizedContacts").get(0), AuthorizedContact.class);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, AuthorizedContactEditFragment.instanceToEdit(seeded)).commitNow();
        // recreate destroys and rebuilds the host, so the rebuilt fragment must still hold its
        // contact for the renamed save to reach the server.
        host.recreate();
        ((EditText) host.get().findViewById(R.id.firstNameEdit)).setText("Jordy");
        host.get().findViewById(R.id.submitButton).performClick();
        idleUntil(() -> client().get("authorizedContacts").toString().contains("Jordy"));
    }

    @Test
    public void securityPreferencesSendBiometricChoiceAndChangeThePassword() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 5, SecurityPreferencesEditFragment.class);
        // The biometric choice is toggled from whatever PersistenceHelper holds, and the server's
        // loginBiometric must become the opposite value.
        boolean before = PersistenceHelper.biometricLogin;
        CheckBox biometric = (CheckBox) text(a.getWindow().getDecorView(), Loc.get("biometricLogin"));
        biometric.performClick();
        idleUntil(() -> client().has("loginBiometric") && client().get("loginBiometric").getAsBoolean() != before);

        // A unique new password cannot match the seeded one; a mismatched confirmation is refused
        // with passwordsDoNotMatch before any change is made.
        String seeded = password(), newPassword = "Changed#" + System.nanoTime();
        field(a, "currentPassword").setText(seeded);
        field(a, "newPassword").setText(newPassword);
        field(a, "confirmPassword").setText(newPassword + "x");
        tap(a, "changePassword");
        assertEquals(Loc.get("passwordsDoNotMatch"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        field(a, "confirmPassword").setText(newPassword);
        tap(a, "changePassword");
        idleUntil(() -> newPassword.equals(password()));
        // The seeded password is written back directly, because restoreSeed does not touch users.
        PortalTestSupport.server().state().getAsJsonObject("users").getAsJsonObject("member01").addProperty("password", seeded);
    }

    @Test
    public void coordinationOfBenefitsEditIsSaved() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 6, CoordOfBenefitsEditableFragment.class);
        tap(a, "Spouse's plan");
        field(a, "description").setText("Northwind plan, renewed");
        tap(a, "save");
        visible(a, MyProfileFragment.class);
        // The profile shows the new description and the plan's start value on two lines, and the
        // server's cob holds the description.
        waitText(a, "Northwind plan, renewed\n2024-01-01");
        assertTrue(client().getAsJsonObject("cob").toString().contains("Northwind plan, renewed"));
    }

    @Test
    public void beneficiaryEditIsSignedOnTheSigningPageAndFinished() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 7, BeneficiariesEditableFragment.class);
        tap(a, "Jordan Morgan");
        field(a, "lastName").setText("Morgan-Lee");
        // The changed name shows after save; the server's current beneficiaries are checked only
        // once the signing page has been completed.
        tap(a, "save");
        waitText(a, "Jordan Morgan-Lee");
        tap(a, "sign");
        SigningWebViewFragment signing = visible(a, SigningWebViewFragment.class);
        WebView page = signing.getView().findViewById(R.id.webView);
        // SigningBrowser serves the page to the WebView; the test waits for its sign element and
        // taps it, which leads back to My Profile.
        idleUntil(() -> SigningBrowser.page(page).contains("id=\"sign\""));
        SigningBrowser.tap(page, "sign");
        visible(a, MyProfileFragment.class);
        waitText(a, "Jordan Morgan-Lee");
        assertTrue(client().getAsJsonObject("beneficiaries").get("current").toString().contains("Morgan-Lee"));
    }

    @Test
    public void beneficiaryIsAddedBesideTheCurrentOne() throws Exception {
        MainActivity a = openProfile();
        openEditor(a, 7, BeneficiariesEditableFragment.class);
        tap(a, "Jordan Morgan");
        // The current beneficiary's share is lowered to 60 first, which leaves room for the new
        // one.
        field(a, "percentage").setText("60");
        tap(a, "save");
        tap(a, "add");
        ((Spinner) after(a, "dependents")).setSelection(2);
        EditText firstName = field(a, "firstName");
        // Picking the third dependent fills the first name from that dependent after the
        // selection, hence the poll.
        idleUntil(() -> firstName.getText().toString().equals("Sam"));
        // a refused share keeps the picked dependent for the retry
        field(a, "percentage").setText("50");
        // A 50 share on top of 60 exceeds 100 and is refused with a dialog; 40 then brings the
        // total to 100 and is saved.
        tap(a, "save");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("more than 100 percent"));
        field(a, "percentage").setText("40");
        tap(a, "save");
        // The saved life beneficiary carries the dependent's id and birth value; life() reads it
        // under the state's lock.
        idleUntil(() -> life().contains("\"Sam\""));
        String life = life();
        assertTrue(life, life.contains("\"F-2\"") && life.contains("2015-02-03"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aSigningPageRebuiltByTheSystemKeepsItsAddress() throws Exception {
        MainActivity a = signIn();
        String url = PortalTestSupport.server().baseUrl() + "/sign";
        // instanceFor keeps both URLs in the fragment's arguments; instantiating the bare class
        // and handing it those arguments copies what the system does, and the WebView must load
        // the same URL.
        SigningWebViewFragment signing = SigningWebViewFragment.instanceFor(url, "https://callback.example/");
        // as after a rotation: the fragment class made anew, with the arguments it was saved with
        Fragment rebuilt = a.getSupportFragmentManager().getFragmentFactory()
                .instantiate(a.getClassLoader(), SigningWebViewFragment.class.getName());
        rebuilt.setArguments(signing.getArguments());
        show(a, rebuilt);
        assertEquals(url, shadowOf((WebView) rebuilt.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void editorsRefuseInvalidFieldsBeforeAnyCall() throws Exception {
        MainActivity a = signIn();
        String contact = client().get("contact").toString();
        show(a, new ContactEditFragment());
        // A six-digit mobile fails validation; the message names the phone field, and the server's
        // contact stays unchanged.
        field(a, "mobile").setText("416555");
        tap(a, "save");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(Loc.get("phoneNumber")));
        assertEquals(contact, client().get("contact").toString());

        show(a, new BankingInfoEditFragment());
        // An empty account number is refused with the general validation text.
        field(a, "accountNumber").setText("");
        tap(a, "save");
        assertEquals(Loc.get("generalValidationBlurb"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AuthorizedContactEditFragment authorized = show(a, AuthorizedContactEditFragment.instanceForNew());
        ((EditText) authorized.getView().findViewById(R.id.firstNameEdit)).setText("Casey");
        ((EditText) authorized.getView().findViewById(R.id.pinEdit)).setText("123");
        authorized.getView().findViewById(R.id.submitButton).performClick();
        // every check runs; the last failing one (the empty date) is the message shown
        assertEquals(Loc.get("generalValidationBlurb"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused authorized contact never reaches the server.
        assertFalse(client().get("authorizedContacts").toString().contains("Casey"));
    }

    @Test
    public void editButtonFollowsTheNetworkOnlyForCodes100To102() throws Exception {
        MainActivity a = signIn();
        TextView button = MainActivity.textEditMenuBar;
        // With a network present, setEditButtonImage(true, 102) shows the copy icon.
        MainActivity.setEditButtonImage(true, 102);
        assertEquals(a.getString(R.string.fa_copy), button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        // With no active network, (false, 100) keeps the pencil visible, (false, 103) and (true,
        // 101) hide the button, and (true, 202) shows it.
        shadowOf(portal.aqua.portal.App.getContext().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity.setEditButtonImage(false, 100);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(a.getString(R.string.fa_pencil_square), button.getText().toString());
        MainActivity.setEditButtonImage(false, 103);
        assertEquals(View.INVISIBLE, button.getVisibility());
        MainActivity.setEditButtonImage(true, 101);
        assertEquals(View.INVISIBLE, button.getVisibility());
        MainActivity.setEditButtonImage(true, 202);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    // ------------------------------------------------------------------ the app's start, as MultiClientActivity leaves it

    /**
     * Puts the parts of the stand-in's state these tests change back as seeded.
     */
    @After
    public void restoreSeed() throws Exception {
        // Only these six client keys and loginBiometric are put back, and
        // PersistenceHelper.biometricLogin is cleared because the security test toggles it.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                PortalServer.class.getResourceAsStream("/portal-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject seeded = seed.getAsJsonObject("clients").getAsJsonObject("1001");
        for (String key : new String[]{"contact", "banking", "preferences", "authorizedContacts", "cob", "beneficiaries"}) {
            client().add(key, seeded.get(key));
        }
        client().remove("loginBiometric");
        PersistenceHelper.biometricLogin = false;
    }

    // Wraps the checked exception from server() in AssertionError so that lambdas and helpers can
    // call it.
    static JsonObject client() {
        try {
            return PortalTestSupport.server().state().getAsJsonObject("clients").getAsJsonObject("1001");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The life beneficiaries the server holds, read while no call of the app changes them. */
    private static String life() {
        try {
            // The read holds the state object's monitor, so it cannot interleave with any code
            // synchronized on the same object.
            synchronized (PortalTestSupport.server().state()) {
                return client().getAsJsonObject("beneficiaries").get("life").toString();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String password() {
        try {
            return PortalTestSupport.server().state().getAsJsonObject("users").getAsJsonObject("member01").get("password").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in as the seeded member, picks the first client and preloads what the profile reads;
     * the terms are taken as accepted.
     */
    static MainActivity signIn() throws Exception {
        // server() is called only for its effect before the first API call; its result is not
        // used.
        PortalTestSupport.server();
        ApiInterface auth = new ApiClient().getAuthApiClient().create(ApiInterface.class);
        // Logs in with the password the server currently holds, so a test that has changed the
        // password still signs in.
        String login = auth.getLogin(new UserBody("member01", password()), null).execute().body().string();
        AuthHelper.getInstance().setLoginResponseNew(new Gson().fromJson(login, LoginResponseBody.class).getLoginResponseNew());
        PersistenceHelper.userInfo = new ApiClient().getClient().create(ApiInterface.class).getUserInfoAPI("1001").execute().body();
        ContentManager cm = new ContentManager();
        String eeClId = PersistenceHelper.userInfo.getEeClId();
        // The loaded menu is marked as accepted online, which takes the terms as agreed.
        cm.getMenu(eeClId).setOnlineAcceptance(true);
        cm.getContactInfo(eeClId);
        cm.getBankingInfo(eeClId);
        PersistenceHelper.profilePreferences = cm.getProfilePreferences(eeClId);
        // Clears any intercepted messages an earlier sign-in left in PersistenceHelper.
        PersistenceHelper.interceptedMessages = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity openProfile() throws Exception {
        MainActivity a = signIn();
        ListView drawer = a.findViewById(R.id.left_drawer);
        // The drawer click passes a null view; only the position selects My Profile.
        drawer.performItemClick(null, MainActivity.indexForMyProfile, MainActivity.indexForMyProfile);
        visible(a, MyProfileFragment.class);
        return a;
    }

    /**
     * From My Profile: shows the part, then the toolbar button opens the editor of its code.
     */
    static <T extends Fragment> T openEditor(MainActivity a, int section, Class<T> editor) throws Exception {
        tap(a, MyProfileFragment.SECTIONS[section]);
        // Waits until the toolbar button belongs to the section's code in MyProfileFragment.CODES
        // and is visible, so the click opens that section's editor.
        idleUntil(() -> MainActivity.editButtonScreen == MyProfileFragment.CODES[section]
                && MainActivity.textEditMenuBar.getVisibility() == View.VISIBLE);
        MainActivity.textEditMenuBar.performClick();
        return visible(a, editor);
    }

    // commit is asynchronous; visible waits until the fragment is shown and resumed. The cast to
    // Class<T> is unchecked.
    static <T extends Fragment> T show(MainActivity a, T fragment) throws Exception {
        a.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        return visible(a, (Class<T>) fragment.getClass());
    }

    static <T extends Fragment> T visible(MainActivity a, Class<T> cls) throws Exception {
        // The visible fragment must be of the class and resumed, so its views and listeners are
        // ready before a test uses them.
        idleUntil(() -> cls.isInstance(a.getVisibleFragment()) && a.getVisibleFragment().isResumed());
        return cls.cast(a.getVisibleFragment());
    }

    /**
     * The first shown view whose text is the label (a dictionary key, or the text itself).
     */
    static TextView text(View v, String label) {
        // A hidden view returns null at once, which skips its whole subtree.
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView waitText(MainActivity a, String label) throws Exception {
        TextView[] found = new TextView[1];
        // Tries the label as literal text first, then as a dictionary key through Loc.get, and
        // polls until one of them matches.
        idleUntil(() -> (found[0] = text(a.getWindow().getDecorView(), label)) != null
                || (found[0] = text(a.getWindow().getDecorView(), Loc.get(label))) != null);
        return found[0];
    }

    static void tap(MainActivity a, String label) throws Exception {
        // If the label itself is not clickable, its parent is clicked, since a row container may
        // hold the listener; the looper is then run so the click's work finishes.
        View v = waitText(a, label);
        (v.isClickable() || !(v.getParent() instanceof View) ? v : (View) v.getParent()).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The view right after a form's label.
     */
    static View after(MainActivity a, String label) throws Exception {
        // The label is looked up through Loc.get, so callers pass keys; the view at the next index
        // of the same parent is returned, so each label must sit directly before its field.
        View l = waitText(a, Loc.get(label));
        ViewGroup parent = (ViewGroup) l.getParent();
        return parent.getChildAt(parent.indexOfChild(l) + 1);
    }

    // The view after the label is cast, so the label must be followed by an EditText.
    static EditText field(MainActivity a, String label) throws Exception {
        return (EditText) after(a, label);
    }
}
