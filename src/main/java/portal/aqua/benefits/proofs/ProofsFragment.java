/*
 * Lists the member's proofs as hand-built text rows and opens ProofFileFragment to add a new proof
 * or edit one. Each onResume starts LoadLongOperation, which calls ContentManager only while the
 * static PersistenceHelper.proofList is null, then rebuilds the rows on the main thread. Because
 * that list is shared static state, whatever it holds at resume time is what gets drawn.
 */
package portal.aqua.benefits.proofs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Proof;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * The member's proofs: each row opens the proof to replace its file or type, and the button adds
 * a new one. The list is kept in PersistenceHelper.proofList; a submit clears it, so it is
 * fetched again when this screen shows.
 */
public class ProofsFragment extends Fragment {
    /**
     * displayData empties and refills this container; it is set in onCreateView, so rows can only
     * be drawn once the view exists.
     */
    private LinearLayout mProofsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_proofs, container, false);
        mProofsList = v.findViewById(R.id.proofsList);
        ((TextView) v.findViewById(R.id.proofsTitleTx)).setText(Loc.get("proofs"));
        Button addButton = v.findViewById(R.id.addProofButton);
        addButton.setText(Loc.get("addProof"));
        // The form replaces this screen; going back recreates the view, which runs onResume and
        // reloads the list.
        addButton.setOnClickListener(view -> open(ProofFileFragment.instanceForNew()));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        new LoadLongOperation().execute();
    }

    private void displayData() {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        mProofsList.removeAllViews();
        // Both null (never fetched, or the fetch failed) and empty show one emptyList row, which
        // gets no click listener.
        if (PersistenceHelper.proofList == null || PersistenceHelper.proofList.isEmpty()) {
            addRow(Loc.get("emptyList"));
            return;
        }
        for (Proof proof : PersistenceHelper.proofList) {
            // Each row has two lines: the proof type, then its status and received date separated
            // by a space.
            TextView row = addRow(proof.getProofType() + "\n" + proof.getStatus() + " " + proof.getReceivedDate());
            // The lambda captures this iteration's proof, so each row edits its own entry.
            row.setOnClickListener(v -> open(ProofFileFragment.instanceToEdit(proof)));
        }
    }

    private TextView addRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        // The 24 is in raw pixels, not density-independent units.
        row.setPadding(0, 24, 0, 24);
        mProofsList.addView(row);
        return row;
    }

    private void open(Fragment fragment) {
        // addToBackStack(null) lets the back button bring this list back.
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    // Loads the proofs once; a failed fetch leaves the list empty and is tried again next time.
    class LoadLongOperation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A cached list skips the network entirely.
            if (PersistenceHelper.proofList == null) {
                try {
                    PersistenceHelper.proofList = new ContentManager().getProofs(PersistenceHelper.userInfo.getEeClId());
                } catch (Exception e) {
                    // The list stays null, so the next resume tries again.
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Utils.addLoadingScreen(getActivity(), false);
            // The task can finish after the fragment is detached; without this check, displayData
            // would use a missing context.
            if (isAdded()) {
                displayData();
            }
        }
    }
}
