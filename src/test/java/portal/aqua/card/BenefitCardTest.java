/*
 * Robolectric tests of the benefit card screen. Each test opens a session for client 1001 and runs
 * LastLoginAndCardRunnable, then builds Card with a CardType extra and inspects the
 * BenefitCardView placed first in cardLayout. Drawing is checked by calling onDraw on a Canvas
 * that records each drawText string instead of painting it. The wallet button depends on the
 * pay.api.available system property, which the @After method clears so one test's setting can't
 * reach the next.
 */
package portal.aqua.card;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BenefitCard;
import portal.aqua.home.HomeSession;
import portal.aqua.portal.LastLoginAndCardRunnable;
import portal.aqua.wallet.WalletHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BenefitCardTest {

    @After
    public void noWallet() {
        System.clearProperty("pay.api.available");
    }

    /**
     * The session must exist before the runnable runs, and both must run before the activity is
     * built. CardType 0 gives a regular card and 1 a travel card, per the assertions below.
     */
    private static Card open(int cardType, boolean showLoginWarning) throws Exception {
        HomeSession.session("1001");
        new LastLoginAndCardRunnable(showLoginWarning).run();
        ActivityController<Card> controller = Robolectric.buildActivity(Card.class,
                new Intent(RuntimeEnvironment.getApplication(), Card.class).putExtra("CardType", cardType)).setup();
        // Gives the window focus and then drains the main looper, so sizing work that waits for
        // focus or is posted has run before the caller measures the card.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static BenefitCardView cardView(Card card) {
        return (BenefitCardView) ((LinearLayout) card.findViewById(R.id.cardLayout)).getChildAt(0);
    }

    private static List<String> drawnTexts(BenefitCardView view) {
        List<String> texts = new ArrayList<>();
        // The 700 by 560 bitmap is only a drawing target. The override records texts in draw order
        // and skips painting; text drawn through other drawText overloads would not be captured.
        view.onDraw(new Canvas(Bitmap.createBitmap(700, 560, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void regularAndTravelCardsDrawTheSavedCardAtTheWindowsSize() throws Exception {
        Card regular = open(0, false);
        BenefitCardView view = cardView(regular);
        assertTrue(view instanceof RegularBenefitCardView);
        View decor = regular.getWindow().getDecorView();
        assertTrue(decor.getWidth() > 0 && decor.getHeight() > decor.getWidth());
        // The card is 70% of the window width, truncated to an int; a 360 px wide window, for
        // example, gives 252.
        assertEquals((int) (decor.getWidth() * 0.7f), view.getLayoutParams().width);
        List<String> texts = drawnTexts(view);
        assertTrue(texts.toString(), texts.containsAll(List.of("Alex J Morgan", "Certificate C-778899", "Acme Manufacturing",
                "Drugs", "Policy RX-1001", "Maple Rx", "Dental")));
        assertFalse(texts.contains("Travel"));

        // A second activity with CardType 1 draws the travel card, which carries travel lines and
        // no drug benefit.
        List<String> travel = drawnTexts(cardView(open(1, false)));
        assertTrue(travel.toString(), travel.containsAll(List.of("Travel certificate T-778899", "Travel", "Policy TR-1001", "Away Assist", "800-555-0100")));
        assertFalse(travel.contains("Drugs"));
    }

    @Test
    public void aWordWiderThanTheLineIsDrawnWhereTheLineStarts() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Every character measures 10 px wide and 10 px tall, so the 13-letter word below measures
        // 130, more than the 100 the call is given.
        Paint paint = new Paint() {
            @Override
            public void getTextBounds(String text, int start, int end, Rect bounds) {
                bounds.set(0, -10, 10 * (end - start), 0);
            }
        };
        // Even though the word cannot fit, the call must return 30 rather than wrapping it onto a
        // later line.
        assertEquals(30f, BenefitCardView.drawWrappingText(canvas, "Supplementary", 20f, 0f, 30f, 100f, paint), 0f);
    }

    @Test
    public void loginWarningIsDrawnAndKeepsTheWalletButtonHidden() throws Exception {
        // The wallet API is reported available, so only the login warning can be what keeps the
        // button hidden.
        System.setProperty("pay.api.available", "true");
        Card card = open(1, true);
        assertTrue(drawnTexts(cardView(card)).contains("You are not signed in: this card may be out of date."));
        assertEquals(View.GONE, card.findViewById(R.id.googleWalletButton).getVisibility());
        // showLoginWarning is static and outlives the activity, so it is set back here for later
        // tests.
        Card.showLoginWarning = false;
    }

    @Test
    public void walletButtonShowsOnlyWithTheApiAndAnEligiblePolicy() throws Exception {
        assertEquals(View.GONE, open(1, false).findViewById(R.id.googleWalletButton).getVisibility());

        System.setProperty("pay.api.available", "true");
        Card travel = open(1, false);
        assertEquals(View.VISIBLE, travel.findViewById(R.id.googleWalletButton).getVisibility());
        // The travel pass JSON must carry the travel certificate and policy but not the regular
        // card's drug policy.
        String pass = WalletHelper.getTravelCardJson(travel);
        assertTrue(pass, pass.contains("T-778899") && pass.contains("TR-1001") && !pass.contains("RX-1001"));
        assertTrue(WalletHelper.getPrivatePassBenefitCardJson(travel).contains("Jordan Morgan"));

        // the save goes to the wallet's screen; the system hands its answer back to the card
        travel.findViewById(R.id.googleWalletButton).performClick();
        // A one-slot array, because the lambda below can only assign through an effectively final
        // reference.
        ShadowActivity.IntentForResult[] save = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (save[0] = shadowOf(travel).getNextStartedActivityForResult()) != null);
        // Builds the activity that the save intent names, lets it set its result, and passes that
        // result back to the card; the card is expected to log a cancelled save.
        Activity wallet = Robolectric.buildActivity(Class.forName(save[0].intent.getComponent().getClassName())
                .asSubclass(Activity.class), save[0].intent).setup().get();
        shadowOf(travel).receiveResult(save[0].intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("GoogleWallet").stream().anyMatch(l -> l.msg.startsWith("Save operation cancelled")));

        // a regular card needs an RX, DENTAL or TELUS policy
        BenefitCard saved = (BenefitCard) new PersistenceHelper().getSavedObject("benefitCard");
        // Keeps only OOC policies, so the card has no policy that makes a regular card eligible.
        saved.getPolicies().removeIf(p -> !p.getType().equals("OOC"));
        new PersistenceHelper().saveObjectInSharedPref(saved);
        // Built directly rather than through open, skipping the session and runnable steps, so the
        // screen reads the edited card just saved.
        ActivityController<Card> controller = Robolectric.buildActivity(Card.class,
                new Intent(RuntimeEnvironment.getApplication(), Card.class).putExtra("CardType", 0)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.googleWalletButton).getVisibility());
    }
}
