/*
 * Lets the member view and change how they get notifications, pension statements, eligibility
 * notices and tax forms. onCreateView builds an empty form and starts LoadPreferences, which
 * fetches the current preferences and the option lists in the background; only when that succeeds
 * does showForm fill the form. save reads the spinners that showForm made into a new
 * ProfilePreferences and hands it to SavePreferences, which sends it and, on success, stores the
 * server's copy in PersistenceHelper and closes the screen. The spinner and list fields are shared
 * by these steps, so showForm must run after the load and save after showForm.
 */
package portal.aqua.profile.preferences;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import portal.aqua.claims.userInfo.ContactEditClaimFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.IdName;
import portal.aqua.entities.Pair;
import portal.aqua.entities.ProfilePreferences;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Response;

/**
 * Edits the notification, statement, eligibility-notice and tax-form choices (toolbar code 103).
 * The email and mobile that notifications go to are changed in ContactEditClaimFragment.
 */
public class ProfilePreferencesEditFragment extends Fragment {

    private LinearLayout mForm;
    private ProfilePreferences mPreferences;
    /**
     * Option lists for the four choices, filled by LoadPreferences; showForm uses each to build
     * its spinner, and save passes it with that spinner to ProfileForm.selectedId.
     */
    private ArrayList<IdName> mNotificationTypes, mStatementTypes, mEligibilityTypes, mTaxTypes;
    /**
     * The three optional spinners stay null when their choice is hidden; save relies on that null
     * to leave the value out of the request.
     */
    private Spinner mNotificationSp, mStatementSp, mEligibilitySp, mTaxSp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("preferences"));
        mForm = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_PROFILE_PREFERENCES);
        // The form stays empty until the load ends; the view is returned at once.
        new LoadPreferences().execute();
        return v;
    }

    private void showForm() {
        // Starts from a form with no rows, so the rows below are not added twice.
        mForm.removeAllViews();
        mNotificationSp = ProfileForm.addChoice(mForm, Loc.get("messagesNotificationType"), mNotificationTypes, mPreferences.getMessagesNotificationTypeId());
        // Read-only rows, shown only when the contact is already in PersistenceHelper; they are
        // changed through the button below.
        if (PersistenceHelper.contact != null) {
            ProfileForm.addRow(mForm, new Pair(Loc.get("personalEmail"), PersistenceHelper.contact.getEmail()));
            ProfileForm.addRow(mForm, new Pair(Loc.get("mobile"), PersistenceHelper.contact.getCellularPhone()));
        }
        ProfileForm.addLabel(mForm, ProfileUtil.messagesDisclaimer().toString());
        ProfileForm.addButton(mForm, Loc.get("editContactInformation"), b -> {
            ContactEditClaimFragment fragment = new ContactEditClaimFragment();
            Bundle args = new Bundle();
            // Tells ContactEditClaimFragment that it was opened from this screen.
            args.putString("origin", "profilePrefs");
            fragment.setArguments(args);
            ProfileForm.open(this, fragment);
        });
        // Each optional choice appears only when the loaded preferences flag it, e.g.
        // getShowPension() false leaves out the pension row and keeps mStatementSp null.
        if (mPreferences.getShowPension()) {
            mStatementSp = ProfileForm.addChoice(mForm, Loc.get("pensionStatementFormat"), mStatementTypes, mPreferences.getPensionStatementFormatId());
        }
        if (mPreferences.getShowEligibilityNotice()) {
            mEligibilitySp = ProfileForm.addChoice(mForm, Loc.get("eligibilityNoticeFormat"), mEligibilityTypes, mPreferences.getEligibilityNoticeFormatId());
        }
        if (mPreferences.getShowTaxFormat()) {
            mTaxSp = ProfileForm.addChoice(mForm, Loc.get("taxFormat"), mTaxTypes, mPreferences.getTaxFormatId());
        }
        ProfileForm.addButton(mForm, Loc.get("save"), b -> save());
    }

    /**
     * Only the choices shown are sent.
     */
    private void save() {
        ProfilePreferences preferences = new ProfilePreferences();
        // The notification choice is always on the form, so it is always sent.
        preferences.setMessagesNotificationTypeId(ProfileForm.selectedId(mNotificationSp, mNotificationTypes));
        if (mStatementSp != null) preferences.setPensionStatementFormatId(ProfileForm.selectedId(mStatementSp, mStatementTypes));
        if (mEligibilitySp != null) preferences.setEligibilityNoticeFormatId(ProfileForm.selectedId(mEligibilitySp, mEligibilityTypes));
        if (mTaxSp != null) preferences.setTaxFormatId(ProfileForm.selectedId(mTaxSp, mTaxTypes));
        new SavePreferences().execute(preferences);
    }

    class LoadPreferences extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ContentManager cm = new ContentManager();
                // A null userInfo throws here and is caught below, so the load fails as a server
                // error would.
                String eeClId = PersistenceHelper.userInfo.getEeClId();
                mPreferences = cm.getProfilePreferences(eeClId);
                mNotificationTypes = cm.getProfileNotificationTypes(eeClId);
                mStatementTypes = cm.getProfileStatementTypes(eeClId);
                mEligibilityTypes = cm.getProfileEligibilityTypes(eeClId);
                mTaxTypes = cm.getProfileTaxTypes(eeClId);
                // Success is judged on the preferences alone; the option lists are not checked
                // here.
                return mPreferences != null;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The member may have left the screen before the load ends, and the form must not be
            // touched then.
            if (!isAdded()) return;
            if (loaded) {
                PersistenceHelper.profilePreferences = mPreferences;
                showForm();
            } else {
                // On failure the form shows a single error row and no save button.
                ProfileForm.addRow(mForm, new Pair(Loc.get("internalServerErrorBlurb"), ""));
            }
        }
    }

    class SavePreferences extends AsyncTask<ProfilePreferences, Void, Response<ProfilePreferences>> {
        @Override
        protected void onPreExecute() {
            // Covers the screen while the save runs; onPostExecute removes it on every path.
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Response<ProfilePreferences> doInBackground(ProfilePreferences... preferences) {
            try {
                return new ContentManager().updateProfilePreferences(PersistenceHelper.userInfo.getEeClId(), preferences[0]);
            } catch (Exception e) {
                // Null means no response was had at all, so onPostExecute shows the generic save
                // error rather than a server one.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response<ProfilePreferences> response) {
            Utils.addLoadingScreen(getActivity(), false);
            if (response != null && response.isSuccessful()) {
                // The server's answer, not the partial object sent, becomes the stored
                // preferences.
                PersistenceHelper.profilePreferences = response.body();
                ProfileForm.close(ProfilePreferencesEditFragment.this);
            } else if (response != null) {
                AlertUtil.showServerError(response, getActivity());
            } else {
                AlertUtil.showGenericSaveError(getActivity());
            }
        }
    }
}
