/*
 * Shows the current user's annual statements in a list. Each onResume sets the localized title and
 * starts a LongOperation, which shows the loading screen, fetches the pairs off the UI thread,
 * then clears and refills the very list the adapter was built on and refreshes it. The pair at
 * index 0 fills the adapter's hidden header row.
 */
package portal.aqua.trusteed.annualStatements;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aqua.portal.grouphealth.ca.R;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Pair;
import portal.aqua.portal.App;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

public class AnnualStatementFragment extends Fragment {
    public AnnualStatementsRecyclerView mAdapter;
    private TextView mTitleTx;
    public ArrayList<Pair> mAnnualStatementsList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        setLocalization();
        // onCreateView has already run by now, so mTitleTx and mAdapter are set; a fresh task on
        // every resume means returning to the screen reloads the list.
        new LongOperation().execute();
    }

    public void setLocalization() {
        mTitleTx.setText(Loc.get("viewDocuments"));
    }

    class LongOperation extends AsyncTask<String, Void, String> {
        // Filled off the UI thread; the adapter's list is only changed in onPostExecute.
        private final ArrayList<Pair> mLoaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            try {
                ContentManager contentManager = new ContentManager();
                for (Pair p : contentManager.getAnnualStatementsList(PersistenceHelper.userInfo.getEeClId())) {
                    mLoaded.add(p);
                }
            } catch (Exception e) {
                // if loading fails show Empty List with no links
                mLoaded.add(new Pair(Loc.get("viewDocuments"), ""));
                // Two pairs so that index 0 fills the hidden header slot and index 1 is the
                // visible row; the adapter shows its empty-list text when this key contains the
                // localized emptyList string.
                mLoaded.add(new Pair(Loc.get(Loc.get("emptyList")), ""));
                System.out.println(e);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            mAnnualStatementsList.clear();
            mAnnualStatementsList.addAll(mLoaded);
            mAdapter.notifyDataSetChanged();
            Utils.addLoadingScreen(getActivity(), false);

        }

        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forms_booklets, container, false);
        // set up the RecyclerView
        RecyclerView recyclerView = v.findViewById(R.id.first);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Given mAnnualStatementsList itself, so the adapter sees every change onPostExecute makes
        // to it.
        mAdapter = new AnnualStatementsRecyclerView(App.getContext(), mAnnualStatementsList, getActivity());
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);

        mTitleTx = v.findViewById(R.id.titleTx);

        return v;
    }

}
