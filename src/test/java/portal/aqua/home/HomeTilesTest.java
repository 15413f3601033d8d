/*
 * Checks which Home tiles appear for two seeded clients and what the card tiles do. For client
 * 1001 it waits for the benefit card to be saved, and checks that six tiles are shown and enabled
 * while beneficiaries is gone. It then taps the travel and benefit card tiles and reads the
 * CardType extra on the Card intent each one starts. For client 1002 the travel card and annual
 * statement tiles are gone while the benefit card tile remains.
 */
package portal.aqua.home;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.card.Card;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BenefitCard;
import portal.aqua.portal.MainActivity;

import stubs.host.PlayServicesHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class})
public class HomeTilesTest {

    @Test
    public void homeShowsTheSeededMenusTilesSavesTheCardAndOpensTheCards() throws Exception {
        MainActivity activity = HomeSession.signIn("1001");
        // The card is saved after sign-in rather than during it, so the test polls the stored
        // object instead of reading it once.
        idleUntil(() -> new PersistenceHelper().getSavedObject("benefitCard") != null);
        BenefitCard card = (BenefitCard) new PersistenceHelper().getSavedObject("benefitCard");
        assertEquals("C-778899", card.getCertificateNumber());
        assertEquals(297, card.getBuild());

        // isShown also requires every parent to be visible, so this checks that the tile is really
        // on screen, not only its own visibility flag.
        for (int tile : new int[]{R.id.tileBenefitCard, R.id.tileTravelCard, R.id.tileSubmitClaim, R.id.tileReports,
                R.id.tileAnnualStatements, R.id.tileProofs}) {
            assertTrue(activity.findViewById(tile).isShown());
            assertTrue(activity.findViewById(tile).isEnabled());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tileBeneficiaries).getVisibility());

        HomeSession.click(activity, R.id.tileTravelCard);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Card.class.getName(), started.getComponent().getClassName());
        // The travel card opens Card with CardType 1. The getIntExtra default of 0 differs from
        // the expected value, so a missing extra fails the check.
        assertEquals(1, started.getIntExtra("CardType", 0));
        HomeSession.click(activity, R.id.tileBenefitCard);
        // Here the default is 1, so a missing extra cannot pass as the benefit card's 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("CardType", 1));
    }

    @Test
    public void tilesFollowTheirMenuRule() throws Exception {
        MainActivity activity = HomeSession.signIn("1002");
        assertEquals(View.GONE, activity.findViewById(R.id.tileTravelCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tileAnnualStatements).getVisibility());
        assertTrue(activity.findViewById(R.id.tileBenefitCard).isShown());
    }
}
