package portal.aqua.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.utils.dictionary.Loc;

/**
 * The signed-in home screen: the unread-messages count, kept up to date by MainActivity.
 */
public class HomeFragment extends Fragment {
    private TextView mMessagesCountTx;
    private int mCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((TextView) view.findViewById(R.id.homeTitleTx)).setText(Loc.get("home"));
        mMessagesCountTx = view.findViewById(R.id.messagesCountTx);
        if (mCount < 0 && PersistenceHelper.messagesInfo != null) {
            mCount = PersistenceHelper.messagesInfo.getUnreadMessageCount();
        }
        updateMessagesCount(mCount);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setDrawerSelectionForCurrentActivity(MainActivity.indexForHome);
    }

    public void updateMessagesCount(int count) {
        mCount = count;
        if (mMessagesCountTx != null) {
            mMessagesCountTx.setText(Loc.get("unreadMessages") + ": " + Math.max(count, 0));
        }
    }
}
