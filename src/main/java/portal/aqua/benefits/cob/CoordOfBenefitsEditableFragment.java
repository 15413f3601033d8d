/*
 * onCreateView inflates the shared profile form and starts LoadCob, which fetches the saved
 * entries, the family's dependents and the coverage types in the background. When the load
 * succeeds, show(null) builds the screen. show rebuilds every view each time it runs: it lists the
 * saved entries as tappable rows above an edit form filled from the chosen entry, or left blank.
 * save reads the form back, and SaveCob sends the result, then closes the screen on success or
 * shows an alert. The fields LoadCob fills are read only after it finishes, on the main thread.
 */
package portal.aqua.benefits.cob;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.COB;
import portal.aqua.entities.COBDependent;
import portal.aqua.entities.COBResponse;
import portal.aqua.entities.IdName;
import portal.aqua.entities.Pair;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Response;

/**
 * Coordination of benefits (toolbar code 201): the member's other coverages; a row opens it in the
 * form below, the add button empties the form. Saved with updateCoordOfBenefits (update when the
 * entry has its cobIdList, add otherwise).
 */
public class CoordOfBenefitsEditableFragment extends Fragment {

    /**
     * The container that show empties and refills on each call.
     */
    private LinearLayout mForm;
    private COBResponse mCob;
    private ArrayList<COBDependent> mDependents;
    private ArrayList<IdName> mTypes;

    /**
     * Null while a new entry is being added. Otherwise it holds the entry opened from the list,
     * and save copies its id list.
     */
    private COB mEditing;
    private Spinner mTypeSp;
    private EditText mDescriptionEd, mEffectiveDateEd, mBirthdateEd;
    /**
     * Matches mDependents index for index. save relies on that order to tell which dependents are
     * ticked.
     */
    private ArrayList<CheckBox> mDependentBoxes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("coordinationOfBenefits"));
        mForm = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_COB);
        new LoadCob().execute();
        return v;
    }

    private void show(COB editing) {
        mEditing = editing;
        // Removing every view first stops rows and fields from piling up when show runs again.
        mForm.removeAllViews();
        if (mCob.getShowPharmacyDisclaimer()) {
            ProfileForm.addLabel(mForm, Loc.get("pharmacyDisclaimer"));
        }
        for (COB cob : mCob.getCollection()) {
            View row = ProfileForm.addRow(mForm, new Pair(cob.getCobType(), cob.getDescription() + "\n" + cob.getEffectiveDate()));
            // Tapping a row runs show again with that entry, which rebuilds all the fields, so
            // unsaved edits in the form are lost.
            row.setOnClickListener(r -> show(cob));
        }
        ProfileForm.addButton(mForm, Loc.get("add"), b -> show(null));

        // For a new entry, a blank template with empty strings and no dependents makes the fields
        // start empty and no boxes ticked.
        COB cob = editing == null ? new COB("", "", "", "", new ArrayList<>()) : editing;
        mTypeSp = ProfileForm.addChoice(mForm, Loc.get("cobType"), mTypes, cob.getCobTypeId());
        mDescriptionEd = ProfileForm.addField(mForm, Loc.get("description"), cob.getDescription(), InputType.TYPE_CLASS_TEXT);
        // The yyyy-MM-dd format appears only in the label. save sends the text as typed, only
        // trimmed.
        mEffectiveDateEd = ProfileForm.addField(mForm, Loc.get("effectiveDate") + " (yyyy-MM-dd)", cob.getEffectiveDate(), InputType.TYPE_CLASS_DATETIME);
        mBirthdateEd = ProfileForm.addField(mForm, Loc.get("otherCoverageBirthdate") + " (yyyy-MM-dd)", cob.getOtherCoverageBirthdate(), InputType.TYPE_CLASS_DATETIME);
        ProfileForm.addLabel(mForm, Loc.get("dependents"));
        // The boxes are rebuilt in mDependents order so index i refers to the same dependent in
        // both lists.
        mDependentBoxes.clear();
        for (COBDependent dependent : mDependents) {
            CheckBox box = new CheckBox(getContext());
            box.setText(dependent.getNameAndRelationship() + "\n" + dependent.selectedBenefits());
            if (cob.getDependents() != null) {
                for (COBDependent covered : cob.getDependents()) {
                    // A box is ticked when the entry lists a dependent with the same family id.
                    // For example, an entry covering the first and third of three dependents ticks
                    // boxes 0 and 2.
                    if (covered.getFamilyId().equals(dependent.getFamilyId())) box.setChecked(true);
                }
            }
            mDependentBoxes.add(box);
            mForm.addView(box);
        }
        ProfileForm.addButton(mForm, Loc.get("save"), b -> save());
    }

    private void save() {
        ArrayList<COBDependent> dependents = new ArrayList<>();
        // Box i belongs to dependent i, because show added them in the same order.
        for (int i = 0; i < mDependents.size(); i++) {
            if (mDependentBoxes.get(i).isChecked()) dependents.add(mDependents.get(i));
        }
        COB cob = new COB(ProfileForm.selectedId(mTypeSp, mTypes), mDescriptionEd.getText().toString().trim(),
                mEffectiveDateEd.getText().toString().trim(), mBirthdateEd.getText().toString().trim(), dependents);
        // A new entry keeps no id list. An edited one carries the id list of the entry it came
        // from.
        if (mEditing != null) {
            cob.setCobIdList(mEditing.getCobIdList());
        }
        new SaveCob().execute(cob);
    }

    /**
     * Loads all three lists inside one try. Any exception, or a response without a collection,
     * counts as a failed load.
     */
    class LoadCob extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ContentManager cm = new ContentManager();
                String eeClId = PersistenceHelper.userInfo.getEeClId();
                mCob = cm.getCoordOfBenefits(eeClId);
                mDependents = cm.getCoordOfBenefitsDependents(eeClId);
                mTypes = cm.getCoordOfBenefitsCOBTypes(eeClId);
                return mCob != null && mCob.getCollection() != null;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // If the fragment was detached before the load finished, no views are touched.
            if (!isAdded()) return;
            if (loaded) {
                show(null);
            } else {
                // On failure the empty form shows a single error row, and no edit form is built.
                ProfileForm.addRow(mForm, new Pair(Loc.get("internalServerErrorBlurb"), ""));
            }
        }
    }

    class SaveCob extends AsyncTask<COB, Void, Response<Void>> {
        @Override
        protected void onPreExecute() {
            // The loading overlay goes up before the request and is taken down in onPostExecute,
            // whatever the outcome.
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Response<Void> doInBackground(COB... cob) {
            try {
                // Null here means the call threw. That is kept apart from an HTTP error response,
                // which still comes back as a Response.
                return new ContentManager().updateCoordOfBenefits(PersistenceHelper.userInfo.getEeClId(), cob[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response<Void> response) {
            Utils.addLoadingScreen(getActivity(), false);
            // There are three outcomes: a successful response closes the screen, an unsuccessful
            // response shows the server's error, and an exception shows a generic save error.
            if (response != null && response.isSuccessful()) {
                ProfileForm.close(CoordOfBenefitsEditableFragment.this);
            } else if (response != null) {
                AlertUtil.showServerError(response, getActivity());
            } else {
                AlertUtil.showGenericSaveError(getActivity());
            }
        }
    }
}
