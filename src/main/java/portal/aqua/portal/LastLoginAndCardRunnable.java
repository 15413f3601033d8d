package portal.aqua.portal;

import android.util.Log;

import portal.aqua.card.Card;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.rest.ContentManager;

/**
 * Fetches the member's benefit card (with its last-login date) in the background and saves it, so
 * the card can be shown later. The flag tells the card to show its login warning.
 */
public class LastLoginAndCardRunnable implements Runnable {
    public LastLoginAndCardRunnable(boolean showLoginWarning) {
        Card.showLoginWarning = showLoginWarning;
    }

    @Override
    public void run() {
        try {
            if (PersistenceHelper.userInfo == null) return;
            new ContentManager().getBenefitCard(PersistenceHelper.userInfo.getEeClId());
            if (PersistenceHelper.benefitCard != null) {
                PersistenceHelper.benefitCard.setBuild(297);
                new PersistenceHelper().saveObjectInSharedPref(PersistenceHelper.benefitCard);
            }
        } catch (Exception e) {
            Log.e("LastLoginAndCard", e.toString());
        }
    }
}
