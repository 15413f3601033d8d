/*
 * Lets the user edit the email address and mobile phone number used for messaging, then saves them
 * to the server. The "origin" argument sets one flag, and that flag decides where goBack returns:
 * the claim submission screen, the photo claim confirmation step or the previous back stack entry.
 * Saving first runs isReadyToUpdate and may ask before emptying the channel the messaging
 * preference points at. doSubmit then starts UpdateContactInformation, which can switch the
 * preference to NONE before sending the contact. Current values and preferences are read from and
 * written back to static fields of PersistenceHelper.
 */
package portal.aqua.claims.userInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import aqua.portal.grouphealth.ca.R;

import java.io.IOException;
import java.util.ArrayList;

import portal.aqua.claims.Step;
import portal.aqua.claims.SubmissionFragment;
import portal.aqua.claims.photo.PhotoClaimFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Contact;
import portal.aqua.entities.ContactPoint;
import portal.aqua.entities.ProfilePreferences;
import portal.aqua.profile.preferences.ProfileUtil;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Response;

public class ContactEditClaimFragment extends Fragment {
    private TextView mDisclaimerTx;
    /**
     * onCreate sets at most one of these three flags, comparing "origin" without regard to case.
     * If none match, all stay false and goBack navigates nowhere.
     */
    public boolean originPhotoClaim = false;
    public boolean originRegularClaim = false;
    public boolean originProfilePrefs = false;

    LinearLayout addressLayout;
    TextView emailTitle;
    TextView email;
    LinearLayout homePhoneLayout;
    TextView phoneTitle;
    TextView cellularPhone;
    EditText emailEd;
    EditText cellularPhoneEd;
    Button editContactButton;

    @Override
    public void onResume() {
        super.onResume();
        // Labels are set on every resume, after onCreateView has bound the views, so the texts are
        // read again from Loc each time the fragment comes back.
        setLocalization();
    }

    private void setLocalization(){
        emailTitle.setText(Loc.get("personalEmail"));
        email.setText(Loc.get("personalEmail"));
        phoneTitle.setText(Loc.get("phoneNumber"));
        cellularPhone.setText(Loc.get("mobile"));
        editContactButton.setText(Loc.get("save"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null) {
            if (arguments.getString("origin").equalsIgnoreCase("photoClaim")) {
                originPhotoClaim = true;
            } else if (arguments.getString("origin").equalsIgnoreCase("regularClaim")) {
                originRegularClaim = true;
            } else if (arguments.getString("origin").equalsIgnoreCase("profilePrefs")) {
                originProfilePrefs = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_edit_contact, container, false);

        addressLayout = rootView.findViewById(R.id.addressLayout);
        emailTitle = rootView.findViewById(R.id.email_title);
        email = rootView.findViewById(R.id.email_tx);
        homePhoneLayout = rootView.findViewById(R.id.home_phone_layout);
        phoneTitle = rootView.findViewById(R.id.phone_title);
        cellularPhone = rootView.findViewById(R.id.cellular_phone_tx);
        emailEd = rootView.findViewById(R.id.email_ed);
        cellularPhoneEd = rootView.findViewById(R.id.cellular_phone_ed);
        editContactButton = rootView.findViewById(R.id.edit_contact_button);
        mDisclaimerTx = rootView.findViewById(R.id.disclaimerTx);

        // The shared layout's address and home phone sections are hidden, so only email and mobile
        // are edited here.
        addressLayout.setVisibility(View.GONE);
        homePhoneLayout.setVisibility(View.GONE);

        setText();

        editContactButton.setOnClickListener(v -> {
            if (isReadyToUpdate())  {
                String cellPhone = cellularPhoneEd.getText().toString().trim();
                String email = emailEd.getText().toString().trim();

                // If the emptied field is the one the messaging preference uses, the user must
                // confirm first, and confirming submits with the preference reset to NONE. The
                // phone case is checked before the email case, so with both fields empty and
                // preference SMS only the phone message appears.
                if(cellPhone.isEmpty() && PersistenceHelper.profilePreferences.getMessagesNotificationTypeId().equals("SMS")){
                    createClearDialog(Loc.get("clearSelectedPreferencePhone"));
                } else if(email.isEmpty() && PersistenceHelper.profilePreferences.getMessagesNotificationTypeId().equals("EMAIL")){
                    createClearDialog(Loc.get("clearSelectedPreferenceEmail"));
                } else {
                    doSubmit(false);
                }
            }

        });

        addBackButtonSupport(rootView);

        return rootView;
    }

    /**
     * Fills the edit fields from the cached contact; when several points of one kind exist, the
     * last one in the list wins.
     */
    private void setText(){
        //emailEd, cellularPhoneEd
        if (PersistenceHelper.contact != null) {
            for (ContactPoint item : PersistenceHelper.contact.getContactPoints()) {
                if (item.isCellular()) {
                    cellularPhoneEd.setText(item.getValue());
                } else if (item.isEmail()) {
                    emailEd.setText(item.getValue());
                }
            }
        }

        mDisclaimerTx.setText(ProfileUtil.messagesDisclaimer());
    }

    /**
     * Shows a dialog and returns false at the first failing check. The phone length is taken from
     * the untrimmed text, so it must be exactly 10 characters or empty: "" passes and a
     * 9-character entry fails.
     */
    public boolean isReadyToUpdate(){

        if(!Utils.isValidEmail(emailEd.getText().toString())){
            createDialog(Loc.get("generalValidationBlurb") + ":" +'\n' + Loc.get("email"));
            return false;
        }

        int length = cellularPhoneEd.getText().toString().length();

        if(length != 10 && length != 0){
            createDialog(Loc.get("generalValidationBlurb") + ":"+'\n' + Loc.get("phoneNumber"));
            return false;
        }

        return true;
    }

    public void createDialog(String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(Loc.get("cannotSave"));
        builder.setPositiveButton(Loc.get("ok"), null);
        builder.setMessage(message);

        builder.show();
    }

    /**
     * Only the OK button submits, and it always passes updateType true.
     */
    private void createClearDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(Loc.get("ok"), (dialog, id) -> {
            dialog.dismiss();
            doSubmit(true);
        });
        builder.setNegativeButton(Loc.get("cancel"), (dialog, id) -> {
            // User cancelled the dialog
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * caller 0 returns to the held submission fragment. caller 1 returns to the held photo claim
     * fragment, setting its step to confirmation first so it reopens there. Any other value only
     * logs. context must be a FragmentActivity for the cast to work.
     */
    public void changeFragment(Context context, int caller) {
        Fragment targetFragment = null;
        if (caller == 0) {
            targetFragment = SubmissionFragment.sSubmissionFragment;
        } else if (caller == 1) {
            PhotoClaimFragment.sCurrentStep = Step.PHOTO_CLAIM_CONFIRMATION;
            targetFragment = PhotoClaimFragment.sPhotoClaimFragment;
        }

        if (targetFragment != null) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, targetFragment);
            fragmentTransaction.commit();
        } else {
            Log.e(getClass().getName(), "Error in creating fragment");
        }
    }

    private void addBackButtonSupport(View v) {
        // The root view must hold focus to receive key events. The listener acts only on
        // ACTION_UP, so one back press navigates once, and it returns true to consume the key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                goBack();
                return true;
            }
            return false;
        });
    }

    private void goBack(){
        if (originRegularClaim) {
            // Both branches go to the submission fragment; sBackFromEditEnd is set only when the
            // edit was opened after the start of that flow.
            if (SubmissionFragment.sBeginningOfFlow) {
                changeFragment(getContext(), 0);
            } else {
                SubmissionFragment.sBackFromEditEnd = true;
                changeFragment(getContext(), 0);
            }
        } else if (originPhotoClaim) {
            changeFragment(getContext(), 1);
        } else if (originProfilePrefs) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null)
                fragmentManager.popBackStack();
        }
    }

    /**
     * Always sends both points, empty strings included. It replaces the cached contact's points
     * before the request, so the cache holds the edits even when the server rejects them.
     */
    private void doSubmit(boolean updateType){
        String email = emailEd.getText().toString().trim();
        String cellPhone = cellularPhoneEd.getText().toString().trim();

        ArrayList<ContactPoint> contactPoints = new ArrayList<>();
        contactPoints.add(ContactPoint.initAsEmail(email));
        contactPoints.add(ContactPoint.initAsCellularPhone(cellPhone));

        if (PersistenceHelper.contact != null)
            PersistenceHelper.contact.setContactPoints(contactPoints);

        Utils.hideSoftKeyboardFromView(emailEd);
        Utils.hideSoftKeyboardFromView(cellularPhoneEd);

        Contact contact = new Contact(contactPoints, new ArrayList<>());

        UpdateContactInformation updateContactInformation = new UpdateContactInformation();
        updateContactInformation.updateNotificationTypeToNone = updateType;
        updateContactInformation.execute(contact);
    }

    /**
     * Runs the requests off the main thread. The result is the status code from updateContactInfo,
     * or -1 when the preference update fails.
     */
    public class UpdateContactInformation extends AsyncTask<Contact, Integer, Integer> {
        boolean updateNotificationTypeToNone;
        protected Integer doInBackground(Contact... contacts) {
            ContentManager contentManager = new ContentManager();

            if(updateNotificationTypeToNone){
                ProfilePreferences profilePreferences = new ProfilePreferences();
                profilePreferences.setMessagesNotificationTypeId("NONE");

                try {
                    // If this request fails, the cached preferences stay unchanged and the contact
                    // is not updated, so notifications never target an emptied channel.
                    Response<ProfilePreferences> response = contentManager.updateProfilePreferences(PersistenceHelper.userInfo.getEeClId(), profilePreferences);
                    if (!response.isSuccessful()) return -1;
                    PersistenceHelper.profilePreferences = response.body();
                } catch (IOException e) {
                    return -1;
                }
            }

            return contentManager.updateContactInfo(PersistenceHelper.userInfo.getEeClId(), contacts[0]);
        }

        @Override
        protected void onPreExecute() {
            // The loading screen is shown on, and later removed from, the activity held in
            // SubmissionFragment.sActivity, whatever the origin.
            Utils.addLoadingScreen(SubmissionFragment.sActivity, true);
        }

        protected void onPostExecute(Integer result) {
            Utils.addLoadingScreen(SubmissionFragment.sActivity, false);
            // Only a 200 status clears the cached contact and address lists and navigates back.
            // Any other status leaves the edits on screen and shows the server error.
            if (result == 200) {
                PersistenceHelper.contactInfo.clear();
                PersistenceHelper.addressInfo.clear();
                goBack();
            } else {
                AlertUtil.showServerError(null, getContext());
            }
        }
    }

}
