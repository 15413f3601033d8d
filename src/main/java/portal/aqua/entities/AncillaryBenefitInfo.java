/*
 * Gson-mapped settings for an optional benefit tile: whether to show it, plus its link, heading
 * and subheading.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class AncillaryBenefitInfo {
    /**
     * Boxed, so a value missing from the JSON stays null until the getter maps it.
     */
    @SerializedName("showAncillaryBenefit")
    private Boolean showAncillaryBenefit;
    @SerializedName("tileUrl")
    private String tileUrl;
    @SerializedName("tileText")
    private String tileText;
    @SerializedName("tileSubText")
    private String tileSubText;

    public AncillaryBenefitInfo(Boolean showAncillaryBenefit, String tileUrl, String tileText, String tileSubText) {
        this.showAncillaryBenefit = showAncillaryBenefit;
        this.tileUrl = tileUrl;
        this.tileText = tileText;
        this.tileSubText = tileSubText;
    }

    /**
     * The getters turn absent values into false or an empty string, so callers never receive null.
     */
    public Boolean getShowAncillaryBenefit() {
        if (showAncillaryBenefit == null) {
            return false;
        }
        return showAncillaryBenefit;
    }

    public String getTileUrl() {
        if (tileUrl == null) {
            return "";
        }
        return tileUrl;
    }

    public String getTileText() {
        if (tileText == null) {
            return "";
        }
        return tileText;
    }

    public String getTileSubText() {
        if (tileSubText == null) {
            return "";
        }
        return tileSubText;
    }
}
