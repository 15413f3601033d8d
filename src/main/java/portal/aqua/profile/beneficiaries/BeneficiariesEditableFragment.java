/*
 * Manages the working copy of the life beneficiaries and sends it for electronic signing.
 * LoadBeneficiaries has the server fill the working table, then reads it along with the
 * relationships and dependents. show rebuilds the whole form from mBeneficiaries, and mEditing
 * decides between editing an existing entry and entering a new one. SaveBeneficiary creates,
 * updates or deletes one entry and re-reads the list, and StartSigning opens the signing page. The
 * listener registered in onCreate runs FinishSigning with the URL that page returned to. The
 * background steps replace mBeneficiaries, which show then reads on the main thread.
 */
package portal.aqua.profile.beneficiaries;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BeneficiaryEditable;
import portal.aqua.entities.IdName;
import portal.aqua.entities.Pair;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;
import portal.aqua.utils.signing.SigningEnvelope;
import portal.aqua.utils.signing.SigningWebViewFragment;

import retrofit2.HttpException;

/**
 * Beneficiaries (toolbar code 202). The working copy of the life beneficiaries is filled from the
 * current ones, edited (a row opens it in the form, add empties the form, a dependent fills it),
 * then signed: the signing page is shown in SigningWebViewFragment until it goes to the callback
 * URL, and signingFinish makes the working copy the current one.
 */
public class BeneficiariesEditableFragment extends Fragment {

    /**
     * Where the signing page sends the member back; SigningWebViewFragment stops there.
     */
    static String signingCallbackUrl() {
        // The same string is the key of the fragment result listener in onCreate, so the result
        // must be set under it, with the reached URL under "url".
        return Constants.getURL() + "beneficiaries/signed";
    }

    private LinearLayout mForm;
    /**
     * Filled by LoadBeneficiaries; mBeneficiaries is replaced again after each save or delete.
     */
    private ArrayList<BeneficiaryEditable> mBeneficiaries, mDependents;
    /**
     * The spinner lists these in this order, which selectedId and fill rely on to map positions
     * back to ids.
     */
    private ArrayList<IdName> mRelationships;

    /**
     * Null while a new beneficiary is being entered; otherwise the entry being edited, which save
     * updates and delete removes.
     */
    private BeneficiaryEditable mEditing;
    /**
     * The dependent picked to fill a new beneficiary, if any.
     */
    private BeneficiaryEditable mDependent;
    /**
     * Recreated on each call to show, so they point at the fields of the form on screen.
     */
    private EditText mFirstNameEd, mLastNameEd, mPercentageEd;
    private Spinner mRelationshipSp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this fragment as lifecycle owner, a result set while it waits on the back stack is
        // delivered once it is started again.
        getParentFragmentManager().setFragmentResultListener(signingCallbackUrl(), this,
                (key, result) -> new FinishSigning().execute(result.getString("url")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("beneficiaries"));
        mForm = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_BENEFICIARIES);
        new LoadBeneficiaries().execute();
        return v;
    }

    private void show(BeneficiaryEditable editing) {
        mEditing = editing;
        // The whole form is rebuilt, so unsaved typing is lost when another row or add is tapped.
        mForm.removeAllViews();
        for (BeneficiaryEditable b : mBeneficiaries) {
            // E.g. an entry with relationship Spouse and percentage 50 shows "Spouse, 50%" under
            // the name.
            View row = ProfileForm.addRow(mForm, new Pair(b.getFullName(), b.getRelationshipCodeName() + ", " + b.getPercentage() + "%"));
            row.setOnClickListener(r -> show(b));
        }
        ProfileForm.addButton(mForm, Loc.get("add"), b -> show(null));

        BeneficiaryEditable shown = editing == null ? new BeneficiaryEditable() : editing;
        if (editing == null) {
            // A dependent fills the form.
            ArrayList<String> names = new ArrayList<>();
            // The blank first entry keeps position 0 from filling anything, so each dependent sits
            // at its list index plus one.
            names.add("");
            for (BeneficiaryEditable d : mDependents) names.add(d.getFullName());
            Spinner dependentSp = ProfileForm.addChoice(mForm, Loc.get("dependents"), names, 0);
            dependentSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // E.g. picking the third name, position 2, fills from mDependents.get(1); the
                    // initial position 0 reported by the spinner is ignored.
                    if (position > 0) fill(mDependents.get(position - 1));
                }
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
        mFirstNameEd = ProfileForm.addField(mForm, Loc.get("firstName"), shown.getFirstName(), InputType.TYPE_CLASS_TEXT);
        mLastNameEd = ProfileForm.addField(mForm, Loc.get("lastName"), shown.getLastName(), InputType.TYPE_CLASS_TEXT);
        // Starts on the relationship whose id matches the shown entry, or on the first one.
        mRelationshipSp = ProfileForm.addChoice(mForm, Loc.get("relationship"), mRelationships, shown.getRelationshipCodeId());
        // The decimal flag allows values such as 33.5.
        mPercentageEd = ProfileForm.addField(mForm, Loc.get("percentage"), shown.getPercentage(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ProfileForm.addButton(mForm, Loc.get("save"), b -> save());
        // Delete is offered only for an existing entry, runs only after confirmation, and passes
        // that entry for its beneficiary id.
        if (editing != null) {
            ProfileForm.addButton(mForm, Loc.get("delete"), b -> AlertUtil.showConfirmation(getActivity(),
                    Loc.get("beneficiaryDeleteConfirmation"), yes -> {
                        if (yes) new SaveBeneficiary(true).execute(editing);
                    }));
        }
        // Signing is offered on every form, for a new entry or an existing one.
        ProfileForm.addButton(mForm, Loc.get("sign"), b -> new StartSigning().execute());
    }

    private void fill(BeneficiaryEditable dependent) {
        // Remembered so save can copy the dependent's family id and birthdate, which the form does
        // not show.
        mDependent = dependent;
        mFirstNameEd.setText(dependent.getFirstName());
        mLastNameEd.setText(dependent.getLastName());
        for (int i = 0; i < mRelationships.size(); i++) {
            // The last relationship with the dependent's id is selected; with no match the spinner
            // keeps its choice.
            if (mRelationships.get(i).getId().equals(dependent.getRelationshipCodeId())) mRelationshipSp.setSelection(i);
        }
    }

    private void save() {
        BeneficiaryEditable b = mEditing == null ? new BeneficiaryEditable() : mEditing;
        // Only a new entry gets the type and the dependent's data; an edited one keeps the values
        // it was loaded with.
        if (mEditing == null) {
            // The working table here holds the life (welfare) beneficiaries.
            b.setBeneficiaryTypeId("WELFARE");
            if (mDependent != null) {
                b.setEeFamilyId(mDependent.getEeFamilyId());
                b.setBirthdate(mDependent.getBirthdate());
            }
        }
        b.setFirstName(mFirstNameEd.getText().toString().trim());
        b.setLastName(mLastNameEd.getText().toString().trim());
        // Null when the spinner has no valid position.
        b.setRelationshipCodeId(ProfileForm.selectedId(mRelationshipSp, mRelationships));
        b.setPercentage(mPercentageEd.getText().toString().trim());
        // Nothing is checked on the device; any failure comes back as an exception and is shown by
        // showError.
        new SaveBeneficiary(false).execute(b);
    }

    private void showError(Exception e) {
        // HTTP errors show the server's response; anything else, e.g. no network, gets the generic
        // save message.
        if (e instanceof HttpException) {
            AlertUtil.showServerError(((HttpException) e).response(), getActivity());
        } else {
            AlertUtil.showGenericSaveError(getActivity());
        }
    }

    class LoadBeneficiaries extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ContentManager cm = new ContentManager();
                String eeClId = PersistenceHelper.userInfo.getEeClId();
                // The working table is filled on the server before it is read, so this call must
                // come first.
                cm.populateWorkingBeneficiariesTable(eeClId);
                mBeneficiaries = cm.getWorkingBeneficiaries(eeClId);
                mRelationships = cm.getBeneficiariesRelationships(eeClId);
                mDependents = cm.getBeneficiariesDependents(eeClId);
                return mBeneficiaries != null;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // A load that ends after the user left the screen does not touch the form.
            if (!isAdded()) return;
            if (loaded) {
                show(null);
            } else {
                ProfileForm.addRow(mForm, new Pair(Loc.get("internalServerErrorBlurb"), ""));
            }
        }
    }

    /**
     * Saves (create or update) or deletes one working beneficiary, then shows the list again.
     */
    class SaveBeneficiary extends AsyncTask<BeneficiaryEditable, Void, Exception> {
        private final boolean mDelete;

        /**
         * true removes the given entry by its beneficiary id; false creates or updates it.
         */
        SaveBeneficiary(boolean delete) {
            mDelete = delete;
        }

        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Exception doInBackground(BeneficiaryEditable... b) {
            try {
                ContentManager cm = new ContentManager();
                String eeClId = PersistenceHelper.userInfo.getEeClId();
                if (mDelete) {
                    cm.deleteWorkingBeneficiary(eeClId, b[0].getBeneficiaryId());
                } else {
                    cm.updateWorkingBeneficiary(eeClId, b[0]);
                }
                // Re-read after the change so the rebuilt rows show the list as the server now has
                // it.
                mBeneficiaries = cm.getWorkingBeneficiaries(eeClId);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // Removed before either outcome is handled.
            Utils.addLoadingScreen(getActivity(), false);
            if (e != null) {
                // On error the form stays as it was, with the typed values, so the user can
                // correct them and save again.
                showError(e);
            } else if (isAdded()) {
                // Kept after a refusal, so the retry still sends the picked dependent.
                mDependent = null;
                show(null);
            }
        }
    }

    class StartSigning extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // The callback URL goes with the start call; the reply carries the signing page
                // address, and any exception is returned to be shown.
                return new ContentManager().signingStart(signingCallbackUrl());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof SigningEnvelope) {
                ProfileForm.open(BeneficiariesEditableFragment.this,
                        SigningWebViewFragment.instanceFor(((SigningEnvelope) result).getSigningUrl(), signingCallbackUrl()));
            } else {
                showError((Exception) result);
            }
        }
    }

    /**
     * The signing page came back to the callback URL: the server finishes the signing from it.
     */
    class FinishSigning extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... url) {
            try {
                return new ContentManager().signingFinish(url[0]);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // TRUE means the signing finished, so a message is shown and the screen closes back to
            // the previous one.
            if (Boolean.TRUE.equals(result)) {
                AlertUtil.show(null, Loc.get("beneficiariesSigned"), getActivity());
                ProfileForm.close(BeneficiariesEditableFragment.this);
            } else if (result instanceof Exception) {
                showError((Exception) result);
            } else {
                AlertUtil.showGenericSaveError(getActivity());
            }
        }
    }
}
