/*
 * Draws the travel card from the saved "benefitCard" object, stacking lines downward from 45% of
 * the clip height. The order is header, main block in travel mode, the OOC policy if present, then
 * the provider name in bold and up to two phone numbers. Each drawn item advances yOffset, so
 * anything that is skipped leaves no gap.
 */
package portal.aqua.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BenefitCard;
import portal.aqua.entities.ContactPoint;
import portal.aqua.entities.Policy;

/**
 * The travel (out-of-country) card: the saved card's member, OOC certificate and client, the OOC
 * policy, then the provider and the contact numbers to call.
 */
public class TravelBenefitCardView extends BenefitCardView {

    public TravelBenefitCardView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        BenefitCard benefitCard = (BenefitCard) new PersistenceHelper().getSavedObject("benefitCard");
        if (benefitCard == null) {
            return;
        }

        RectF rect = new RectF(canvas.getClipBounds());
        drawTop(canvas, benefitCard, rect);
        drawMain(canvas, benefitCard, rect, true);

        // On a 400-pixel-high clip this starts at 180.
        float yOffset = rect.height() * 0.45f;
        // policyFor is called only when a policy list exists; a missing list or OOC policy skips
        // straight to the provider.
        Policy policy = benefitCard.getPolicies() != null ? benefitCard.policyFor(kOOC) : null;
        if (policy != null) {
            yOffset = drawPolicy(canvas, policy, yOffset, mPaint);
        }

        if (benefitCard.getProvider() != null) {
            // Bold applies only to the provider name; the shared paint is reset right after so the
            // phone lines are regular.
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            drawText(canvas, benefitCard.getProvider().getName(), leftMargin, yOffset, mPaint);
            mPaint.setTypeface(Typeface.DEFAULT);
            yOffset += lineH;
        }
        // Primary is drawn before alternate, and a null contact is skipped without adding a line.
        for (ContactPoint contact : new ContactPoint[]{benefitCard.getPrimaryContact(), benefitCard.getAlternateContact()}) {
            if (contact != null) {
                drawText(canvas, contact.formattedPhoneValue(), leftMargin, yOffset, mPaint);
                yOffset += lineH;
            }
        }

        drawBorder(canvas, rect);
    }
}
