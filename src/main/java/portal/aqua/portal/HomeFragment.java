/*
 * Builds Home from stored state with no server call. The unread count comes from
 * PersistenceHelper.messagesInfo, or from the last value pushed through updateMessagesCount. Each
 * tile's status comes from PersistenceHelper.menu. A tile tap either opens the Card activity with
 * a card type or replaces the content frame with another fragment. Fragment changes go on the back
 * stack, so Back returns here.
 */
package portal.aqua.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.benefits.proofs.ProofsFragment;
import portal.aqua.benefits.reports.GenericReportFragment;
import portal.aqua.card.Card;
import portal.aqua.claims.SubmissionFragment;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Menu;
import portal.aqua.profile.beneficiaries.BeneficiariesEditableFragment;
import portal.aqua.trusteed.annualStatements.AnnualStatementFragment;
import portal.aqua.utils.Constants;
import portal.aqua.utils.dictionary.Loc;

/**
 * The signed-in home screen: the unread-messages count, kept up to date by MainActivity, and a
 * tile for each screen Home leads to. Each tile is shown, disabled or hidden by the menu's
 * viewStatusFor* rule that names it; the proofs tile has no rule and is always shown.
 */
public class HomeFragment extends Fragment {
    private TextView mMessagesCountTx;
    /**
     * -1 means no count is known yet. Once set, the value survives the view being recreated from
     * the back stack.
     */
    private int mCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((TextView) view.findViewById(R.id.homeTitleTx)).setText(Loc.get("home"));
        mMessagesCountTx = view.findViewById(R.id.messagesCountTx);
        // Seeds from messagesInfo only while no count is known, so a newer value pushed through
        // updateMessagesCount is not overwritten.
        if (mCount < 0 && PersistenceHelper.messagesInfo != null) {
            mCount = PersistenceHelper.messagesInfo.getUnreadMessageCount();
        }
        updateMessagesCount(mCount);

        Menu menu = PersistenceHelper.menu;
        // With no menu loaded, every tile that has a rule is hidden, leaving only proofs.
        boolean noMenu = menu == null;
        setTile(view, R.id.tileBenefitCard, "benefitCard", noMenu ? Menu.GONE : menu.viewStatusForBenefitCard(), v -> openCard(0));
        setTile(view, R.id.tileTravelCard, "travelCard", noMenu ? Menu.GONE : menu.viewStatusForTravelCard(), v -> openCard(1));
        setTile(view, R.id.tileSubmitClaim, "submitClaim", noMenu ? Menu.GONE : menu.viewStatusForSubmitClaim(), v -> open(new SubmissionFragment()));
        setTile(view, R.id.tileReports, "reports", noMenu ? Menu.GONE : menu.viewStatusForReports(), v -> openReport());
        setTile(view, R.id.tileAnnualStatements, "annualStatements", noMenu ? Menu.GONE : menu.viewStatusForAnnualStatements(), v -> open(new AnnualStatementFragment()));
        setTile(view, R.id.tileBeneficiaries, "beneficiaries", noMenu ? Menu.GONE : menu.viewStatusForBeneficiaries(), v -> open(new BeneficiariesEditableFragment()));
        setTile(view, R.id.tileProofs, "proofs", Menu.VISIBLE, v -> open(new ProofsFragment()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setDrawerSelectionForCurrentActivity(MainActivity.indexForHome);
    }

    public void updateMessagesCount(int count) {
        // Stored even when the view does not exist yet, so the next onCreateView shows it.
        mCount = count;
        if (mMessagesCountTx != null) {
            // Math.max shows 0 for the unknown value -1; a count of 3 reads as the unreadMessages
            // text, ": ", then 3.
            mMessagesCountTx.setText(Loc.get("unreadMessages") + ": " + Math.max(count, 0));
        }
    }

    /**
     * Menu.DISABLED shows the tile greyed out and not clickable.
     */
    private void setTile(View view, int id, String label, int status, View.OnClickListener onClick) {
        TextView tile = view.findViewById(id);
        tile.setText(Loc.get(label));
        // Any status other than GONE shows the tile. Only VISIBLE also enables it at full opacity,
        // so any other status gives a half-transparent, disabled tile.
        tile.setVisibility(status == Menu.GONE ? View.GONE : View.VISIBLE);
        tile.setEnabled(status == Menu.VISIBLE);
        tile.setAlpha(status == Menu.VISIBLE ? 1.0f : 0.5f);
        tile.setOnClickListener(onClick);
    }

    private void openCard(int cardType) {
        // CardType 0 opens the benefit card and 1 the travel card, as the two tiles pass them.
        startActivity(new Intent(getActivity(), Card.class).putExtra("CardType", cardType));
    }

    private void openReport() {
        Fragment fragment = new GenericReportFragment();
        Bundle args = new Bundle();
        // The reports tile opens GenericReportFragment preset to the claim history report.
        args.putString(Constants.SELECTED_REPORT, "claimHistoryReport");
        fragment.setArguments(args);
        open(fragment);
    }

    private void open(Fragment fragment) {
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }
}
