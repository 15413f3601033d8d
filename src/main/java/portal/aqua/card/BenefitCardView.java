/*
 * Paints a benefit card onto a Canvas, with every position and size taken as a fraction of the
 * view's own dimensions. sizeView fixes the view to a 5:4 box inside its container. onDraw then
 * derives the margins, font size and line height from the clip bounds, and drawTop, drawMain,
 * drawPolicy and drawHorizontalLine read those shared fields, so they only give sensible results
 * after onDraw has set them for the current size. The text helpers add the height of "Ty" to
 * yOffset, so callers pass the top of a line rather than its baseline. Most helpers change the
 * color, typeface, size or alignment of the Paint they are given and leave it changed, so each
 * caller sets what it needs before drawing.
 */
package portal.aqua.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.entities.BenefitCard;
import portal.aqua.entities.Carrier;
import portal.aqua.entities.Policy;
import portal.aqua.portal.App;
import portal.aqua.utils.dictionary.Loc;

public class BenefitCardView extends View {

    /**
     * Policy type keys; Card looks these up with policyFor to decide whether the current card can
     * be saved to Google Wallet.
     */
    public static final String kTELUS = "TELUS";
    public static final String kDENTAL = "DENTAL";
    public static final String kRX = "RX";
    public static final String kOOC = "OOC";
    /**
     * Read from resources in a static initializer through App.getContext(), so that context must
     * be available before this class is first loaded.
     */
    public static final int kActionColor = App.getContext().getResources().getColor(R.color.colorPrimary);
    public static final int kSecondColor = App.getContext().getResources().getColor(R.color.colorPrimaryDark);
    public static final int kLogoResource = R.drawable.logo_navbar;
    public static final String kBrandName = "myGroupHealth";

    /**
     * Pixel size chosen by sizeView and written into the layout params; drawing itself uses the
     * clip bounds instead.
     */
    float width, height;

    /**
     * Starting value only: onDraw replaces it with 5% of the drawn height.
     */
    Float defaultFontSize = 17f;
    /**
     * Left margin is 4% of the width, right margin 96%, and marginToMargin is the 92% between them
     * that text may use.
     */
    Float leftMargin = 0.0f, rightMargin = 0.0f, marginToMargin = 0.0f;
    /**
     * lineH is the row step (1.36 × font size); lineAdjust, 12% of lineH, lifts separator lines
     * slightly above the row they precede.
     */
    Float lineH = 0.0f, lineAdjust = 0.0f;

    public Paint mPaint;

    public BenefitCardView(Context context) {
        super(context);
        setupPaint();
    }

    private void setupPaint(){
        mPaint = new Paint();
        mPaint.setColor(kActionColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Keeps a 5:4 aspect ratio. Example: a 1000 wide, 1600 tall container gives 700 × 560, and 560
     * fits under 1536. A 1600 × 900 container gives 1120 × 896, which is over 864, so the card
     * becomes 864 high and 1080 wide. getLayoutParams is only non-null once the view has a parent,
     * so call this after it has been added.
     */
    public void sizeView(int containerHeight, int containerWidth) {

        // Size to 70% of container width
        width = containerWidth * 0.7f;
        height = width * 0.8f;

        // If too tall
        if(height > containerHeight * 0.96f){
            height = containerHeight * 0.96f;
            width = height * 1.25f;
        }

        // Update layout params
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        setLayoutParams(params);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Hardware acceleration off
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);

        // Set bounding rect
        RectF rect = new RectF(canvas.getClipBounds());

        // Set default margins
        leftMargin = rect.width() * 0.04f;
        rightMargin = rect.width() * 0.96f;
        marginToMargin = rect.width() * 0.92f;

        defaultFontSize = rect.height() * 0.05f;
        lineH = this.defaultFontSize * 1.36f;
        lineAdjust = this.lineH * 0.12f;

    }

    /**
     * Fills the card white and paints a header band over the top 17% in the dark color, with an
     * action-colored rule along its lower edge. It then places the logo and right-aligns the white
     * status lines over that band. For 1000 × 800 the band ends at y 136 and the logo box is (40,
     * 12.8) to (420, 126).
     */
    protected void drawTop(Canvas canvas, BenefitCard benefitCard, RectF rect){

        mPaint.setColor(Color.WHITE);
        canvas.drawRect(rect, mPaint);
        mPaint.setColor(kSecondColor);
        canvas.drawRect(new RectF(0, 0, rect.width(), rect.height() * 0.17f), mPaint);

        // The stroke style and width are reset to fill and zero right after the rule because later
        // text drawing uses the same Paint.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(rect.width() * 0.009f);
        mPaint.setColor(kActionColor);
        canvas.drawLine(0, rect.height() * 0.17f, rect.width(), rect.height() * 0.17f, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);


        // The logo bitmap is decoded from resources on every call.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), BenefitCardView.kLogoResource);
        Float logoRightEdge = rect.width() * 0.42f;
        Float topOfLogo = rect.height() * 0.016f;
        Float bottomOfLogo = rect.width() * 0.126f;
        canvas.drawBitmap(logo, null, new RectF(leftMargin, topOfLogo, logoRightEdge, bottomOfLogo), null);

        mPaint.setColor(Color.BLACK);

        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setTextSize(defaultFontSize * 0.8f);
        String lastUpdate = benefitCard.getLastLoginDate();

        // The localized text's "[placeholder]" token is replaced with the last login date, at 4%
        // of the height. The login warning sits below it at 9%, shown only while
        // Card.showLoginWarning is set.
        if(lastUpdate != null){
            drawTextRightAlign(canvas, Loc.getTextOffline("lastUpdated").replace("[placeholder]", lastUpdate), rightMargin, rect.height() * 0.04f, mPaint);
        }

        if(Card.showLoginWarning){
            drawTextRightAlign(canvas, Loc.getTextOffline("loginWarning"), rightMargin, rect.height() * 0.09f, mPaint);
        }

        // Leaves the paint black for whatever is drawn next.
        mPaint.setColor(Color.BLACK);
    }

    /**
     * Draws the bold name line at 20% of the height at 1.25 × font size, with the middle name
     * inserted only when it is non-empty. The certificate number follows at 28%, and ooc selects
     * the out-of-country form. The client name goes one lineH lower, fitted to the usable width.
     * With font 40 and height 800: name at 50px, number top at 224, client at 278.4.
     */
    protected void drawMain(Canvas canvas, BenefitCard benefitCard, RectF rect, Boolean ooc){

        // Employee name
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(defaultFontSize * 1.25f);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);

        String firstName = benefitCard.getProfile().getFirstName();
        String middleName = benefitCard.getProfile().getMiddleName();

        if(middleName != null && !middleName.isEmpty())
            firstName = firstName + " " + middleName;

        drawText(canvas, firstName + " " + benefitCard.getProfile().getLastName(), leftMargin, rect.height() * 0.2f, mPaint);


        // Certificate number and client name
        mPaint.setTypeface(Typeface.DEFAULT);
        Float xOffset = leftMargin;
        Float yOffset = rect.height() * 0.28f;
        mPaint.setTextSize(defaultFontSize);

        String number = (ooc) ? benefitCard.oocCertificateNumberWithLabel() :  benefitCard.certificateNumberWithLabel();

        drawText(canvas, number, xOffset, yOffset, mPaint);
        yOffset += lineH;

        drawTextInWidth(canvas, benefitCard.getClientName(), xOffset, yOffset, marginToMargin, mPaint);

        // drawTextInWidth may have shrunk the paint's text size, so it is restored to the default
        // here.
        mPaint.setTextSize(defaultFontSize);

    }

    /**
     * Uses its own Paint, so mPaint is untouched. Two grey outlines are stroked at 1% of the
     * height: one around the full view bounds and a rounded one around rect, with a corner radius
     * of 3% of the height.
     */
    protected void drawBorder(Canvas canvas, RectF rect){
        // Paint grey border
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#666666"));
        borderPaint.setStrokeWidth(rect.height() * 0.01f);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);

        Float r = rect.height() * 0.03f;
        canvas.drawRoundRect(rect, r, r, borderPaint);
    }

    /**
     * Same as the full overload, with a separator line drawn above the policy.
     */
    public float
    drawPolicy(Canvas c,
                 Policy policy,
                 Float yOffset,
                 Paint paint)
    {
        return drawPolicy(c, policy, yOffset, paint, true);
    }

    /**
     * Draws one policy block starting at yOffset and returns the y where the next block should
     * start. The bold type is drawn first. If it fits on one line, the number is right-aligned on
     * that same row. Otherwise the number goes on the next row, indented to 1.3 × leftMargin. A
     * carrier row, if any, follows with its name on the left and its number on the right.
     */
    public float
    drawPolicy(Canvas c,
               Policy policy,
               Float yOffset,
               Paint paint,
               Boolean drawLine)
    {
        float bottomY = yOffset;

        if(drawLine)
            drawHorizontalLine(bottomY - lineAdjust, leftMargin, rightMargin, c, paint);

        paint.setTypeface(Typeface.DEFAULT_BOLD);

        String type = policy.getTypeDisplay();
        if(type == null)
            type = "";

        // Uses the paint's current text size. drawWrappingText steps 1.1 × font size per wrapped
        // line, not lineH, and returns the top of its last line.
        bottomY = drawWrappingText(c, type, paint.getTextSize(), leftMargin, yOffset, marginToMargin, paint);

        // An unchanged y means the type fitted on one line.
        Boolean wrap = bottomY != yOffset;

        String number = policy.numberWithLabel();

        // Even a one-line type forces the number onto its own row when the type, a 0.4 × font gap
        // and the number together exceed the usable width. Example: 600 + 16 + 350 > 920.
        if(!wrap){
            Rect bounds = new Rect();
            paint.getTextBounds(type, 0, type.length(), bounds);
            Float gap = defaultFontSize * 0.4f;

            Rect numBounds = new Rect();
            paint.getTextBounds(number, 0, number.length(), numBounds);
            if(bounds.width() + gap + numBounds.width() > marginToMargin)
                wrap = true;
        }

        paint.setTypeface(Typeface.DEFAULT);
        if(number != null && !number.isEmpty()){
            // Draw claim number
            if(!wrap){
                // Right align number to margin if not wrapping
                drawTextRightAlign(c, number, rightMargin, bottomY, paint);
            } else {
                Float leftIndentation = leftMargin * 1.3f;

                bottomY += lineH * 0.9f;
                drawText(c, number, leftIndentation, bottomY, paint);
            }
        }

        // Check for carrier
        Carrier carrier = policy.getCarrier();

        if(carrier != null){
            Float leftIndentation = leftMargin * 1.3f;

            bottomY += lineH * 0.9f;
            drawText(c, carrier.getName(), leftIndentation, bottomY, paint);

            drawTextRightAlign(c, carrier.numberWithLabel(), rightMargin, bottomY, paint);
        }

        // Adds 1.1 lineH of spacing. With lineH 54.4 and yOffset 300, a block that does not wrap
        // and has no carrier returns 359.84; a wrapped number plus a carrier row adds 2 × 48.96 to
        // that.
        return bottomY + (lineH * 1.1f);
    }

    /**
     * Strokes a thin separator in the dark color at alpha 76 of 255, about 30% opacity. It then
     * resets the paint to an opaque black fill with zero stroke width, whatever the paint held
     * before.
     */
    protected void drawHorizontalLine(Float yOffset, Float xStart, Float xEnd, Canvas c, Paint p){
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(defaultFontSize * 0.05f);
        p.setColor(BenefitCardView.kSecondColor);
        p.setAlpha(76);
        c.drawLine(xStart, yOffset, xEnd, yOffset, p);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(0);
        p.setColor(Color.BLACK);
        p.setAlpha(255);
    }

    /**
     * Draws a text token aligned to the left margin at the specified Y offset.
     */
    public static void drawText(Canvas canvas, String text, Float xOffset, Float yOffset, Paint paint) {

        // Null text draws nothing.
        if(text == null)
            return;

        paint.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        // Measures "Ty", which has both a tall capital and a descender, to get a fixed line
        // height. Adding it turns the top-of-line yOffset into the baseline whatever the actual
        // text contains.
        paint.getTextBounds("Ty", 0, 2, bounds);

        canvas.drawText(text, xOffset, yOffset + bounds.height(), paint);
    }

    /**
     * Draws a string right-aligned to the given x-coordinate.
     */
    public static void drawTextRightAlign(Canvas canvas, String text, Float startX, Float yOffset, Paint paint) {

        if(text == null)
            return;

        Rect bounds = new Rect();
        paint.getTextBounds("Ty", 0, 2, bounds);

        // The right alignment stays on the paint; drawText and the wrapping helpers set LEFT again
        // for themselves.
        paint.setTextAlign(Paint.Align.RIGHT);

        canvas.drawText(text, startX, yOffset + bounds.height(), paint);
    }

    /**
     * Scales the size on the assumption that text width grows linearly with text size. Example:
     * text 240px wide at size 48 with a desired width of 120 gives size 24.
     */
    private static void setTextSizeForWidth(Paint paint, float desiredWidth,
                                            String text) {

        // Pick a reasonably large value for the test.
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of our testTextSize.
        float desiredTextSize = testTextSize * desiredWidth / bounds.width();

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize);
    }

    /**
     * Centers horizontally on centerX and uses the same "Ty" top-of-line convention as drawText.
     */
    public static void drawTextCentered(Canvas canvas, String text, Float centerX, Float yOffset, Paint paint) {

        if(text == null)
            return;

        Rect bounds = new Rect();
        paint.getTextBounds("Ty", 0, 2, bounds);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, centerX, yOffset + bounds.height(), paint);
    }

    /**
     * Centers in both directions by dropping the baseline half of the text's own bounds height
     * below the rect's center. Example: center y 100 and bounds height 20 give baseline 110.
     */
    public static void drawTextCentered(Canvas canvas, String text, RectF rect, Paint paint) {

        if(text == null)
            return;

        Rect bounds = new Rect();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds(text, 0, text.length(), bounds);
        Float x = rect.centerX();
        Float y = rect.centerY() + bounds.height() * 0.5f;
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Draws text within the allowed width, shrinking it slightly or wrapping it
     * at a smaller size when it is much too wide.
     */
    public void drawTextInWidth(Canvas canvas, String text, Float startX, Float yOffset, Float widthAllowed, Paint paint) {

        if(text == null)
            return;

        paint.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Text that fits is drawn as is, with its own bounds height added to the y.
        if(bounds.width() > widthAllowed) {

            Float ratio = bounds.width() / widthAllowed;
            Float fontSize = paint.getTextSize();

            // Text more than 1.5 × the allowed width is drawn wrapped at 75% size. Example: 1500px
            // in 920 gives a ratio of 1.63, so it wraps.
            if(ratio > 1.5){
                fontSize = fontSize * 0.75f;

                // This start y lets drawWrappingText's own "Ty" offset land the first wrapped line
                // near where the single line would have been.
                Float yo = yOffset + bounds.height() - fontSize * 0.7f;
                drawWrappingText(canvas, text, fontSize, startX, yo, widthAllowed, paint);
                return;
            }

            // Slightly wide text is shrunk to fit exactly. Example: 1100px in 920 gives a ratio of
            // 1.196, so the size is scaled by about 0.836. The baseline offset is then re-measured
            // from "ty" at the new size.
            paint.setTextSize(fontSize * (1.0f/ratio));
            paint.getTextBounds("ty", 0, 2, bounds);

        }

        canvas.drawText(text, startX, yOffset + bounds.height(), paint);
    }

    /**
     * Draws a wrapping text within the given width
     */
    public static Float drawWrappingText(Canvas canvas, String text, Float fontSize, Float startX, Float yOffset, Float width, Paint paint) {

        if(text == null)
            return yOffset;

        // Spacing is set from fontSize, not from the view's fields: the word gap is 25% and the
        // line step 110% of the size. The paint keeps this text size afterwards.
        Float spaceWidth = fontSize * 0.25f;
        Float lineH = fontSize * 1.1f;

        // Splits on single spaces, so consecutive spaces give empty tokens that still add a word
        // gap.
        String[] tokens = text.split(" ");

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fontSize);

        Rect bounds = new Rect();
        paint.getTextBounds("Ty", 0, 2, bounds);

        Float xOffset = 0.0f;
        Rect tokenBounds = new Rect();

        for(String t : tokens) {
            paint.getTextBounds(t, 0, t.length(), tokenBounds);

            // A token that starts the line is drawn there even when it is too wide.
            if(xOffset > 0 && xOffset + tokenBounds.width() >= width){
                xOffset = 0.0f;
                yOffset = yOffset + lineH;
            }

            canvas.drawText(t, startX + xOffset, yOffset + bounds.height(), paint);

            xOffset = xOffset + tokenBounds.width() + spaceWidth;

        }

        // Returns the top y of the last line drawn, equal to the input y when nothing wrapped;
        // drawPolicy relies on that equality.
        return yOffset;
    }

}
