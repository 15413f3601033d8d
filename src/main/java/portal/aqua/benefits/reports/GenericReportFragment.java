/*
 * Builds a report form with four dropdown filters whose choices LoadFilters fetches off the main
 * thread, then hands a PDF download to MainActivity. Choices are kept as parallel id and name
 * lists, indexed 0 to 3 in FILTERS order. The background task fills them, onPostExecute creates
 * one spinner per filter from the names, and save maps each spinner position back to an id. save
 * does not download anything itself: it wraps the ContentManager call in a PDFManagerAsyncTask and
 * passes it to savePDFToStorageIntent along with the file name.
 */
package portal.aqua.benefits.reports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Dependent;
import portal.aqua.entities.Pair;
import portal.aqua.entities.TimePeriod;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Constants;
import portal.aqua.utils.PDFManagerAsyncTask;
import portal.aqua.utils.dictionary.Loc;

/**
 * A report (argument SELECTED_REPORT; the claim history report, toolbar code 102): the member picks
 * the filters, then where the PDF is saved.
 */
public class GenericReportFragment extends Fragment {

    /**
     * This is the Loc key used for both the form title and the PDF file name.
     */
    private String mSelectedReport;
    private LinearLayout mForm;
    /**
     * Ids and names of each filter's choices; a null id leaves that filter out.
     */
    private final ArrayList<String>[] mIds = new ArrayList[4];
    /**
     * Holds the labels shown in each spinner, kept index-for-index with mIds.
     */
    private final ArrayList<String>[] mNames = new ArrayList[4];
    /**
     * These are created only after a successful load, and the save button is added after them.
     */
    private final Spinner[] mSpinners = new Spinner[4];
    /**
     * Index i here is also the index into mIds, mNames and mSpinners, and the argument order in
     * save.
     */
    private static final String[] FILTERS = {"year", "benefit", "claimant", "status"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSelectedReport = getArguments() == null ? "claimHistoryReport" : getArguments().getString(Constants.SELECTED_REPORT);
        View v = ProfileForm.inflate(inflater, container, Loc.get(mSelectedReport));
        mForm = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_CLAIM_HISTORY_REPORT);
        new LoadFilters().execute();
        return v;
    }

    private void addChoices(int filter, ArrayList<TimePeriod> periods, boolean all) {
        mIds[filter] = new ArrayList<>();
        mNames[filter] = new ArrayList<>();
        // With all set, position 0 is a null id labelled "all". Year passes false, so its first
        // entry is a real year.
        if (all) {
            mIds[filter].add(null);
            mNames[filter].add(Loc.get("all"));
        }
        for (TimePeriod p : periods) {
            mIds[filter].add(p.getId());
            mNames[filter].add(p.getName());
        }
    }

    private String selected(int filter) {
        int position = mSpinners[filter].getSelectedItemPosition();
        // An out-of-range position gives null, the same as "all". For example, -1 (nothing
        // selected in an empty spinner) or 3 in a three-entry list both return null.
        return position < 0 || position >= mIds[filter].size() ? null : mIds[filter].get(position);
    }

    /**
     * The wrapper's parameters fill the call's year, benefitId, claimantId and
     * claimPaymentStatusGroupId in that order.
     */
    private void save() {
        // The ids are read on the main thread into finals, so the later background call sees fixed
        // values.
        final String year = selected(0), benefit = selected(1), claimant = selected(2), status = selected(3);
        MainActivity activity = (MainActivity) getActivity();
        PDFManagerAsyncTask task = new PDFManagerAsyncTask(activity, new PDFManagerAsyncTask.ResponseBodyInterface() {
            @Override
            public ResponseBody responseBody() throws IOException {
                return new ContentManager().getFileResponseBodyForClaimHistoryReport(PersistenceHelper.userInfo.getEeClId(),
                        year, benefit, claimant, status);
            }
        });
        // The file name is the localized report title plus ".pdf".
        activity.savePDFToStorageIntent(Loc.get(mSelectedReport) + ".pdf", task);
    }

    class LoadFilters extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ContentManager cm = new ContentManager();
                String eeClId = PersistenceHelper.userInfo.getEeClId();
                // Index 2 (claimant) is filled by hand below because its source returns
                // Dependents, not TimePeriods.
                addChoices(0, cm.getYear(eeClId), false);
                addChoices(1, cm.getClaimTypeHistoryReportFilter(eeClId), true);
                addChoices(3, cm.getClaimStatusesFilter(), true);
                mIds[2] = new ArrayList<>();
                mNames[2] = new ArrayList<>();
                mIds[2].add(null);
                mNames[2].add(Loc.get("all"));
                for (Dependent d : cm.getClaimantsFilter(eeClId)) {
                    mIds[2].add(d.getId());
                    mNames[2].add(d.getName());
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The task can outlive the fragment; touching the form after detach is skipped.
            if (!isAdded()) return;
            if (!loaded) {
                ProfileForm.addRow(mForm, new Pair(Loc.get("internalServerErrorBlurb"), ""));
                return;
            }
            for (int i = 0; i < FILTERS.length; i++) {
                // Selection 0 preselects "all" for benefit, claimant and status, and the first
                // year for year.
                mSpinners[i] = ProfileForm.addChoice(mForm, Loc.get(FILTERS[i]), mNames[i], 0);
            }
            // The button comes last, so save never runs before every spinner exists.
            ProfileForm.addButton(mForm, Loc.get("save"), b -> save());
        }
    }
}
