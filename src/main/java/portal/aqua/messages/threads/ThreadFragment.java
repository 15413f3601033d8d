/*
 * Shows the messages of one thread with the Message Centre's layout and adapter. LongOperation
 * first refetches the thread passed to the constructor. It then fetches each entry's detail in
 * turn on the background thread. onPostExecute swaps the collected messages into the list the
 * adapter reads.
 */
package portal.aqua.messages.threads;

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
import portal.aqua.entities.Message;
import portal.aqua.entities.ThreadMessage;
import portal.aqua.messages.MessagesRecyclerViewAdapter;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;

/**
 * The messages of one thread. The thread is fetched as the screen loads and its entries carry only
 * ids and flags, so each message is fetched to show its subject and date; a row opens the message
 * as the adapter decides.
 */
public class ThreadFragment extends Fragment {
    /**
     * Supplies the title and the id to refetch; it also serves as the fallback when the refetch
     * throws.
     */
    private final Message mThreadMessage;
    private final ArrayList<Message> mMessages = new ArrayList<>();
    private MessagesRecyclerViewAdapter mAdapter;

    public ThreadFragment(Message threadMessage) {
        mThreadMessage = threadMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        TextView titleTx = view.findViewById(R.id.messagesTitleTx);
        titleTx.setText(mThreadMessage.getSubject());

        RecyclerView recyclerView = view.findViewById(R.id.messagesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MessagesRecyclerViewAdapter(getActivity(), mMessages);
        recyclerView.setAdapter(mAdapter);

        new LongOperation().execute();
        return view;
    }

    class LongOperation extends AsyncTask<Void, Void, ArrayList<Message>> {
        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected ArrayList<Message> doInBackground(Void... params) {
            ArrayList<Message> messages = new ArrayList<>();
            ContentManager contentManager = new ContentManager();
            // the thread is read again, so a reply sent from this screen's messages shows on return
            Message thread = mThreadMessage;
            // If this call throws, thread keeps the constructor's message, and that message's own
            // entry list is used.
            try {
                thread = contentManager.getMessageDetail(PersistenceHelper.userInfo.getEeClId(), mThreadMessage.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No thread, or no entry list, gives an empty result, which clears the screen's rows.
            if (thread == null || thread.getThread() == null) return messages;
            // Each entry is a separate request, made one after another in thread order, so loading
            // time grows with thread length. An entry that throws or returns null is left out
            // without stopping the rest, so the list can be shorter than the thread.
            for (ThreadMessage threadMessage : thread.getThread()) {
                try {
                    Message message = contentManager.getMessageDetail(PersistenceHelper.userInfo.getEeClId(), threadMessage.id);
                    if (message != null) messages.add(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return messages;
        }

        @Override
        protected void onPostExecute(ArrayList<Message> messages) {
            Utils.addLoadingScreen(getActivity(), false);
            // Replaces rather than appends, so a reload shows each message once.
            mMessages.clear();
            mMessages.addAll(messages);
            mAdapter.notifyDataSetChanged();
        }
    }
}
