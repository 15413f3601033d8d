/*
 * Shows one message from a list of ids and lets the member send a text reply to it. onCreateView
 * wires the views and starts LongOperation. That task fetches the message, fills the subject,
 * date, sender and HTML body, and asks MainActivity to mark the message read when it was unread.
 * The send button starts ReplyOperation with the trimmed text. A successful post shows a
 * confirmation and returns to the previous screen. A failure shows an error and keeps the typed
 * text for another try.
 */
package portal.aqua.messages.threads;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.MessageDetail;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Response;

/**
 * A message that can be answered: the message at index of ids is shown (and marked read when it
 * was unread), and the member's reply is posted to it. formVersionId names the form a message may
 * ask for; these messages come without one.
 */
public class ThreadMessageDetailFragment extends Fragment {
    /**
     * Held as given; only the entry at mIndex is ever read.
     */
    private final ArrayList<String> mMessageIds;
    private final int mIndex;
    private TextView mSubjectTx;
    private TextView mDateTx;
    private TextView mFromTx;
    private TextView mBodyTx;
    private EditText mReplyEd;

    public ThreadMessageDetailFragment(ArrayList<String> messageIds, int index, String formVersionId) {
        mMessageIds = messageIds;
        mIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread_message_detail, container, false);
        mSubjectTx = view.findViewById(R.id.subjectTx);
        mDateTx = view.findViewById(R.id.dateTx);
        mFromTx = view.findViewById(R.id.fromTx);
        mBodyTx = view.findViewById(R.id.bodyTx);
        mReplyEd = view.findViewById(R.id.replyEd);
        mReplyEd.setHint(Loc.get("reply"));
        Button replyButton = view.findViewById(R.id.replyButton);
        replyButton.setText(Loc.get("send"));
        replyButton.setOnClickListener(v -> {
            // Whitespace-only input trims to empty and sends nothing.
            String text = mReplyEd.getText().toString().trim();
            if (!text.isEmpty()) new ReplyOperation().execute(text);
        });

        new LongOperation().execute();
        return view;
    }

    private String messageId() {
        // Throws IndexOutOfBoundsException when mIndex lies outside the list, on both the fetch
        // and the reply.
        return mMessageIds.get(mIndex);
    }

    class LongOperation extends AsyncTask<Void, Void, MessageDetail> {
        @Override
        protected MessageDetail doInBackground(Void... params) {
            try {
                return new ContentManager().getMessageDetail(PersistenceHelper.userInfo.getEeClId(), messageId());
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
            mDateTx.setText(Loc.get("received").replace("[placeholder]", "" + message.getReceivedDate()));
            // A null sender clears the field instead of showing "null".
            mFromTx.setText(message.fromTo == null ? "" : message.fromTo);
            mBodyTx.setText(Html.fromHtml(message.getBody(), Html.FROM_HTML_MODE_COMPACT));
            if (!message.getRead()) {
                ((MainActivity) getActivity()).markRead(messageId());
            }
        }
    }

    class ReplyOperation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Response<Void> response = new ContentManager().postMessageReply(
                        PersistenceHelper.userInfo.getEeClId(), messageId(), params[0], null);
                // isSuccessful is true only for an HTTP 2xx status, so a reply the server rejects
                // counts as not sent, the same as an exception.
                return response.isSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // The loading screen is taken down first, on success and failure alike.
            Utils.addLoadingScreen(getActivity(), false);
            if (getActivity() == null) return;
            // Success shows replySent; anything else shows apiError.
            Toast.makeText(getActivity(), Loc.get(sent ? "replySent" : "apiError"), Toast.LENGTH_SHORT).show();
            if (sent) getParentFragmentManager().popBackStack();
        }
    }
}
