/*
 * Draws the regular benefit card on every onDraw from the object saved in PersistenceHelper under
 * "benefitCard". Nothing beyond the base view is drawn when none is saved. The BenefitCardView
 * helpers draw the header, the main block, then the policies, then the border last.
 */
package portal.aqua.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BenefitCard;
import portal.aqua.entities.Policy;

/**
 * The regular benefit card: the saved card's member, certificate and client, then each policy
 * other than the travel (OOC) one.
 */
public class RegularBenefitCardView extends BenefitCardView {

    public RegularBenefitCardView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The card is read again on every draw, so a newly saved card shows on the next redraw.
        BenefitCard benefitCard = (BenefitCard) new PersistenceHelper().getSavedObject("benefitCard");
        if (benefitCard == null) {
            return;
        }

        RectF rect = new RectF(canvas.getClipBounds());
        drawTop(canvas, benefitCard, rect);
        drawMain(canvas, benefitCard, rect, false);

        float yOffset = rect.height() * 0.45f;
        if (benefitCard.getPolicies() != null) {
            for (Policy policy : benefitCard.getPolicies()) {
                if (!kOOC.equals(policy.getType())) {
                    // drawPolicy returns the next y, so policies stack downward. For example, on a
                    // 400-pixel-high clip the first policy starts at 0.45 × 400 = 180.
                    yOffset = drawPolicy(canvas, policy, yOffset, mPaint);
                }
            }
        }

        drawBorder(canvas, rect);
    }
}
