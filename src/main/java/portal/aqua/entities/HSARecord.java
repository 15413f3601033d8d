/*
 * Holds one HSA period as parsed from JSON and builds the disclaimer shown with it. The isOverride
 * flag picks one of two paths through showCRALink. When it is false, setupDisclaimer shows the CRA
 * blurb as a link that opens the menu's CRA URL. When it is true, it shows a coverage blurb chosen
 * by whether the stored user is trusteed. Because the text and the link styling both come from
 * showCRALink, they always agree, and both read shared state from PersistenceHelper.
 */
package portal.aqua.entities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.portal.App;
import portal.aqua.utils.dictionary.Loc;

public class HSARecord {
    @SerializedName("carryForward")
    private KeyValuePair carryForward;

    @SerializedName("gracePeriodEndDate")
    private String gracePeriodEndDate;

    @SerializedName("amounts")
    private List<IncomeInfo> amounts;

    @SerializedName("periodStartDate")
    private String periodStartDate;

    @SerializedName("periodEndDate")
    private String periodEndDate;

    @SerializedName("forfeitDate")
    private String forfeitDate;

    /**
     * Starts false, so JSON without this key, built through the no-argument constructor, takes the
     * CRA-link path.
     */
    @SerializedName("isOverride")
    private Boolean isOverride = false;

    public HSARecord() {}

    /**
     * Takes no isOverride argument, so records built here keep false and show the CRA link.
     */
    public HSARecord(KeyValuePair carryForward, String gracePeriodEndDate, List<IncomeInfo> amounts, String periodStartDate, String periodEndDate, String forfeitDate) {
        this.carryForward = carryForward;
        this.gracePeriodEndDate = gracePeriodEndDate;
        this.amounts = amounts;
        this.periodStartDate = periodStartDate;
        this.periodEndDate = periodEndDate;
        this.forfeitDate = forfeitDate;
    }

    public KeyValuePair getCarryForward() {
        return carryForward;
    }

    public void setCarryForward(KeyValuePair carryForward) {
        this.carryForward = carryForward;
    }

    public String getGracePeriodEndDate() {
        return gracePeriodEndDate;
    }

    public void setGracePeriodEndDate(String gracePeriodEndDate) {
        this.gracePeriodEndDate = gracePeriodEndDate;
    }

    public List<IncomeInfo> getAmounts() {
        return amounts;
    }

    public void setAmounts(List<IncomeInfo> amounts) {
        this.amounts = amounts;
    }

    public String getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(String periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public String getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(String periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public String getForfeitDate() {
        return forfeitDate;
    }

    public void setForfeitDate(String forfeitDate) {
        this.forfeitDate = forfeitDate;
    }

    public boolean isOverride() {
       return isOverride;
    }

    public void setupDisclaimer(TextView disclaimer, int linkColor) {
        // A null view is ignored, so an optional disclaimer view can be passed in.
        if (disclaimer == null) return;
        disclaimer.setVisibility(View.VISIBLE);
        disclaimer.setText(hsaDisclaimerOrCRA());
        if (showCRALink()) {
            disclaimer.setTextColor(linkColor);
            disclaimer.setOnClickListener(v -> {
                // The menu and URL are read when the view is tapped, not when the listener is set;
                // if either is null the tap does nothing.
                if (PersistenceHelper.menu != null && PersistenceHelper.menu.getCRAUrl() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(PersistenceHelper.menu.getCRAUrl()));
                    // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
                    // non-Activity context, and the intent here is started through
                    // App.getContext().
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(i);
                }
            });
        }
    }

    public String hsaDisclaimerOrCRA() {
        if (showCRALink()) {
            return Loc.get("craBlurb");
        } else {
            // Override case: a null userInfo falls through to the plain HSA blurb, the same as a
            // user who is not trusteed.
            if (PersistenceHelper.userInfo != null && PersistenceHelper.userInfo.isTrusteed()) {
                return Loc.getWithContact("coverageBlurbForHSATrusteed");
            } else {
                return Loc.getWithContact("coverageBlurbForHSA");
            }
        }
    }

    public boolean showCRALink() {
        return !isOverride;
    }
}
