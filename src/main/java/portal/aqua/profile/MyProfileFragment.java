/*
 * Shows profile parts as buttons and displays one part's rows at a time, read from the server.
 * SECTIONS and CODES are parallel arrays: index i gives a part's label key and its fragment code,
 * and mSection stores that index. showSection records the index and runs LoadSection, which calls
 * rowsFor on a background thread. Back on the main thread, the rows replace the form's contents
 * and the edit button is turned on for that part's code. When loading failed, the button is turned
 * off instead.
 */
package portal.aqua.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.AuthorizedContact;
import portal.aqua.entities.BeneficiaryEditable;
import portal.aqua.entities.COB;
import portal.aqua.entities.COBResponse;
import portal.aqua.entities.Menu;
import portal.aqua.entities.Pair;
import portal.aqua.entities.ProfilePreferences;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Constants;
import portal.aqua.utils.dictionary.Loc;

/**
 * My Profile (drawer row 2). One part is shown at a time, chosen with the buttons on top; the part
 * shown passes its code to MainActivity.setEditButtonImage, so the toolbar button opens its editor.
 */
public class MyProfileFragment extends Fragment {

    /**
     * Order sets the button order and must match CODES entry for entry.
     */
    static final String[] SECTIONS = {"contactInformation", "bankingInformation", "claimHistoryReport", "preferences",
            "authorizedContacts", "securityPreferences", "coordinationOfBenefits", "beneficiaries"};
    /**
     * rowsFor switches on these codes; a code with no case there yields an empty part.
     */
    static final int[] CODES = {Constants.FRAGMENT_CONTACT_INFO, Constants.FRAGMENT_BANKING_INFO,
            Constants.FRAGMENT_CLAIM_HISTORY_REPORT, Constants.FRAGMENT_PROFILE_PREFERENCES,
            Constants.FRAGMENT_AUTHORIZED_CONTACTS, Constants.FRAGMENT_SECURITY_PREFERENCES,
            Constants.FRAGMENT_COB, Constants.FRAGMENT_BENEFICIARIES};

    /**
     * Kept while the fragment waits in the back stack, so an editor returns to the part it edits.
     */
    private int mSection = 0;
    private LinearLayout mRowsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("myProfile"));
        mRowsLayout = ProfileForm.form(v);
        LinearLayout sections = v.findViewById(R.id.sectionsLayout);
        for (int i = 0; i < SECTIONS.length; i++) {
            // The claim-history report follows the menu's rule for reports.
            if (CODES[i] == Constants.FRAGMENT_CLAIM_HISTORY_REPORT
                    && (PersistenceHelper.menu == null || PersistenceHelper.menu.viewStatusForReports() != Menu.VISIBLE)) {
                // Only an exactly VISIBLE reports status keeps this button; a missing menu or any
                // other status drops it. Indexes still refer to the full arrays, so skipping one
                // button never shifts another part's index.
                continue;
            }
            // Copied to a final local so each lambda captures its own index.
            final int section = i;
            ProfileForm.addButton(sections, Loc.get(SECTIONS[i]), b -> showSection(section));
        }
        // Reloads the remembered part on every view creation, so rows are always read fresh from
        // the server.
        showSection(mSection);
        return v;
    }

    /**
     * Leaving My Profile hides its toolbar button, as the editors do.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes false with the current part's code to take the edit button away.
        MainActivity.setEditButtonImage(false, CODES[mSection]);
    }

    private void showSection(int section) {
        mSection = section;
        new LoadSection().execute(section);
    }

    /**
     * The rows of one part, read from the server.
     */
    static ArrayList<Pair> rowsFor(int section) throws Exception {
        // Makes blocking server calls, which is why LoadSection runs this off the main thread. Any
        // exception propagates to the caller. Headings are Pairs whose second value is "HEADER",
        // and rows keep the order they were added in.
        ContentManager cm = new ContentManager();
        // userInfo must be set; if it is null this throws, and LoadSection then shows the error
        // row.
        String eeClId = PersistenceHelper.userInfo.getEeClId();
        ArrayList<Pair> rows = new ArrayList<>();
        switch (CODES[section]) {
            case Constants.FRAGMENT_CONTACT_INFO:
                // Contact information starts with the profile rows, then a heading, then every
                // contact part flattened in order.
                rows.addAll(cm.getProfile(eeClId));
                rows.add(new Pair(Loc.get("contactInformation"), "HEADER"));
                for (ArrayList<Pair> part : cm.getContactInfo(eeClId)) {
                    rows.addAll(part);
                }
                break;
            case Constants.FRAGMENT_BANKING_INFO:
                rows.add(new Pair(Loc.get("bankingInformation"), "HEADER"));
                rows.addAll(cm.getBankingInfo(eeClId));
                break;
            case Constants.FRAGMENT_CLAIM_HISTORY_REPORT:
                rows.add(new Pair(Loc.get("claimHistoryReport"), "HEADER"));
                rows.add(new Pair(Loc.get("claimHistoryReportBlurb"), ""));
                break;
            case Constants.FRAGMENT_PROFILE_PREFERENCES:
                ProfilePreferences p = cm.getProfilePreferences(eeClId);
                // Also kept in PersistenceHelper.profilePreferences, where other code can read the
                // preferences just loaded.
                PersistenceHelper.profilePreferences = p;
                rows.add(new Pair(Loc.get("preferences"), "HEADER"));
                rows.add(new Pair(Loc.get("messagesNotificationType"), p.getMessagesNotificationType()));
                // Each optional format row appears only when its show flag is true.
                if (p.getShowPension()) rows.add(new Pair(Loc.get("pensionStatementFormat"), p.getPensionStatementFormat()));
                if (p.getShowEligibilityNotice()) rows.add(new Pair(Loc.get("eligibilityNoticeFormat"), p.getEligibilityNoticeFormat()));
                if (p.getShowTaxFormat()) rows.add(new Pair(Loc.get("taxFormat"), p.getTaxFormatName()));
                break;
            case Constants.FRAGMENT_AUTHORIZED_CONTACTS:
                rows.add(new Pair(Loc.get("authorizedContacts"), "HEADER"));
                for (AuthorizedContact c : cm.getAuthorizedContacts(eeClId)) {
                    // The label reads expired or expiryDate, followed by the date in both cases.
                    rows.add(new Pair(c.getFullName(), Loc.get(c.isExpired() ? "expired" : "expiryDate") + ": " + c.getExpiryDate()));
                }
                break;
            case Constants.FRAGMENT_SECURITY_PREFERENCES:
                rows.add(new Pair(Loc.get("securityPreferences"), "HEADER"));
                // Read from a local flag, with no server call.
                rows.add(new Pair(Loc.get("biometricLogin"), Loc.get(PersistenceHelper.biometricLogin ? "yes" : "no")));
                break;
            case Constants.FRAGMENT_COB:
                rows.add(new Pair(Loc.get("coordinationOfBenefits"), "HEADER"));
                COBResponse cob = cm.getCoordOfBenefits(eeClId);
                for (COB c : cob.getCollection()) {
                    // The type is the label; the description and effective date go on two lines of
                    // the value.
                    rows.add(new Pair(c.getCobType(), c.getDescription() + "\n" + c.getEffectiveDate()));
                }
                break;
            case Constants.FRAGMENT_BENEFICIARIES:
                rows.add(new Pair(Loc.get("beneficiaries"), "HEADER"));
                for (BeneficiaryEditable b : cm.getBeneficiaries(eeClId)) {
                    // A beneficiary at 50 percent gives the value "<relationship name>, 50%".
                    rows.add(new Pair(b.getFullName(), b.getRelationshipCodeName() + ", " + b.getPercentage() + "%"));
                }
                break;
        }
        return rows;
    }

    class LoadSection extends AsyncTask<Integer, Void, ArrayList<Pair>> {
        private int mCode;

        @Override
        protected ArrayList<Pair> doInBackground(Integer... sections) {
            // The code is captured here, so the result applies to the part that was requested.
            mCode = CODES[sections[0]];
            try {
                return rowsFor(sections[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair> rows) {
            // The view may be gone by the time the call returns; without this check,
            // removeAllViews would touch a destroyed layout.
            if (!isAdded()) return;
            mRowsLayout.removeAllViews();
            if (rows == null) {
                // Any exception in rowsFor lands here as null: one error row is shown and the edit
                // button is turned off.
                ProfileForm.addRow(mRowsLayout, new Pair(Loc.get("internalServerErrorBlurb"), ""));
                MainActivity.setEditButtonImage(false, mCode);
                return;
            }
            ProfileForm.addRows(mRowsLayout, rows);
            MainActivity.setEditButtonImage(true, mCode);
        }
    }
}
