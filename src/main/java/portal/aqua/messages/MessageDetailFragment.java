/*
 * Shows one message fetched from the server by its id and offers two ways back to the list.
 * onCreateView wires the views and buttons, then starts LongOperation. Its result fills the
 * subject, date and body, and asks MainActivity to mark the message read when it was unread.
 * Mark-unread pops the back stack at once. Delete pops only after DeleteOperation's server call
 * returns without an exception.
 */
package portal.aqua.messages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.MessageDetail;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * One message of the Message Centre (argument "messageId"). Opening an unread message marks it
 * read; the member can mark it unread again or delete it, and either returns to the list.
 */
public class MessageDetailFragment extends Fragment {
    private String mMessageId;
    private TextView mSubjectTx;
    private TextView mDateTx;
    private TextView mBodyTx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_detail, container, false);
        // getArguments() must hold a Bundle, or this line throws; a missing key leaves the id null
        // for every server call below.
        mMessageId = getArguments().getString("messageId");
        mSubjectTx = view.findViewById(R.id.subjectTx);
        mDateTx = view.findViewById(R.id.dateTx);
        mBodyTx = view.findViewById(R.id.bodyTx);

        Button markUnreadButton = view.findViewById(R.id.markUnreadButton);
        markUnreadButton.setText(Loc.get("markUnread"));
        // Returns to the list right after handing the id to MainActivity.markUnread, without
        // checking any result.
        markUnreadButton.setOnClickListener(v -> {
            ((MainActivity) getActivity()).markUnread(mMessageId);
            getParentFragmentManager().popBackStack();
        });
        Button deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setText(Loc.get("delete"));
        deleteButton.setOnClickListener(v -> new DeleteOperation().execute());

        // Started only after every view field is set, because onPostExecute writes into those
        // fields.
        new LongOperation().execute();
        return view;
    }

    class LongOperation extends AsyncTask<Void, Void, MessageDetail> {
        @Override
        protected MessageDetail doInBackground(Void... params) {
            try {
                // Any failure, network or parsing, becomes null, which onPostExecute treats as
                // nothing to show.
                return new ContentManager().getMessageDetail(PersistenceHelper.userInfo.getEeClId(), mMessageId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(MessageDetail message) {
            // A failed fetch or a detached fragment leaves the views empty and the message unread.
            if (message == null || getActivity() == null) return;
            mSubjectTx.setText(message.getSubject());
            // The localized "received" text carries a [placeholder], which is replaced by the
            // date's string form.
            mDateTx.setText(Loc.get("received").replace("[placeholder]", "" + message.getReceivedDate()));
            mBodyTx.setText(Html.fromHtml(message.getBody(), Html.FROM_HTML_MODE_COMPACT));
            if (!message.getRead()) {
                ((MainActivity) getActivity()).markRead(mMessageId);
            }
        }
    }

    class DeleteOperation extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                new ContentManager().deleteMessage(PersistenceHelper.userInfo.getEeClId(), mMessageId);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // On failure the screen stays open and nothing is shown; isAdded skips the pop when
            // the fragment left while the call ran.
            if (deleted && isAdded()) {
                getParentFragmentManager().popBackStack();
            }
        }
    }
}
