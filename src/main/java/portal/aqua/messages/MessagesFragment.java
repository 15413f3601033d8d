/*
 * Lists messages in a RecyclerView that reads the shared mMessages list, which LongOperation
 * appends to. onCreateView resets the paging state and asks for page 1. The scroll listener asks
 * for the next page whenever the list can scroll no further, and loadNextPage lets only one
 * request run at a time. Each finished request updates mPage and mLastPage and refreshes the
 * adapter.
 */
package portal.aqua.messages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aqua.portal.grouphealth.ca.R;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.GenericListResponseWithCode;
import portal.aqua.entities.Message;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * The Message Centre: the member's messages, one page at a time. The next page is fetched when
 * the list is scrolled to its end, until a page comes back shorter than PAGE_SIZE. With no
 * messages at all, one "EMPTY" row says so.
 */
public class MessagesFragment extends Fragment {
    /**
     * Sent as the page size and used as the threshold for spotting the last page.
     */
    public static final int PAGE_SIZE = 20;
    public MessagesRecyclerViewAdapter mAdapter;
    /**
     * Shared by reference with the adapter, so appending here and then calling
     * notifyDataSetChanged is how rows appear.
     */
    public ArrayList<Message> mMessages = new ArrayList<>();
    private TextView mTitleTx;
    /**
     * Number of the last page loaded successfully; it starts at 0, so the first request asks for
     * page 1.
     */
    private int mPage = 0;
    private boolean mLastPage = false;
    private boolean mLoading = false;

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setDrawerSelectionForCurrentActivity(MainActivity.indexForMyMessageCentre);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        mTitleTx = view.findViewById(R.id.messagesTitleTx);
        mTitleTx.setText(Loc.get("myMessageCentre"));

        RecyclerView recyclerView = view.findViewById(R.id.messagesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MessagesRecyclerViewAdapter(getActivity(), mMessages);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // canScrollVertically(1) is false once the last row is fully shown. The listener
                // fires on every scroll event, and loadNextPage's guards absorb the repeats.
                if (!rv.canScrollVertically(1)) loadNextPage();
            }
        });

        // The fragment can outlive its view on the back stack, so the list and paging are reset
        // before page 1 is loaded again; without the clear, rows would repeat on return.
        mMessages.clear();
        mPage = 0;
        mLastPage = false;
        loadNextPage();
        return view;
    }

    private void loadNextPage() {
        // mLoading blocks a second request while one is running; mLastPage blocks requests after
        // the end.
        if (mLoading || mLastPage) return;
        mLoading = true;
        new LongOperation().execute(mPage + 1);
    }

    class LongOperation extends AsyncTask<Integer, Void, ArrayList<Message>> {
        private int mRequestedPage;

        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected ArrayList<Message> doInBackground(Integer... params) {
            mRequestedPage = params[0];
            try {
                ContentManager contentManager = new ContentManager();
                GenericListResponseWithCode<Message> response = contentManager.getMessages(
                        PersistenceHelper.userInfo.getEeClId(), mRequestedPage, PAGE_SIZE);
                return response == null ? null : response.getCollection();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Message> page) {
            Utils.addLoadingScreen(getActivity(), false);
            mLoading = false;
            if (page != null) {
                // mPage moves only on success, so after a failed page the same page number would
                // be requested again.
                mPage = mRequestedPage;
                mMessages.addAll(page);
            }
            // Paging ends on a short page. With 45 messages, pages 1 and 2 hold 20 each and page 3
            // holds 5, which is under 20, so paging stops. With exactly 40, page 3 comes back
            // empty and ends it. A failed request (null) also ends paging.
            mLastPage = page == null || page.size() < PAGE_SIZE;
            if (mMessages.isEmpty()) {
                // A placeholder row with id "EMPTY", added only when nothing at all was loaded.
                mMessages.add(new Message("EMPTY", Loc.get("noMessages"), null, false, true));
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
