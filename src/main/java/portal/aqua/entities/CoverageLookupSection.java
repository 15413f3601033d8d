/*
 * Describes one part of a coverage lookup, the object behind the maximums, deductible, coinsurance
 * and frequency fields of CoverageLookup, as Gson reads it from JSON. Dates and amounts are kept
 * as strings and never parsed; their getters return "" when absent. The description texts,
 * drugName and dispenseFeeLimitAmount are returned as stored and may be null. Flag getters return
 * false for a missing flag, and getJustLimits is derived from otherMaximumsApplied rather than
 * stored. drugName, dispenseFeeLimitAmount and maximumECLCode have no setters.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class CoverageLookupSection {
    @SerializedName("description")
    private String description;
    @SerializedName("drugName")
    private String drugName;
    @SerializedName("priceListDescription")
    private String priceListDescription;
    @SerializedName("singleTierDescription")
    private String singleTierDescription;
    @SerializedName("slidingRateDescription")
    private String slidingRateDescription;
    /**
     * The Java name differs from the JSON key dispenseFeeLimit; the annotation string is what
     * binds it.
     */
    @SerializedName("dispenseFeeLimit")
    private String dispenseFeeLimitAmount;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;
    @SerializedName("amountCollected")
    private String amountCollected;
    @SerializedName("amountRemaining")
    private String amountRemaining;
    @SerializedName("amountBalance")
    private String amountBalance;
    /**
     * The key is matched exactly as written, so changing the annotation text stops this field from
     * being filled.
     */
    @SerializedName("amountEligable")
    private String amountEligable;
    @SerializedName("nextEligible")
    private String nextEligible;
    @SerializedName("otherMaximumsApplied")
    private Boolean otherMaximumsApplied;
    @SerializedName("isCombined")
    private Boolean isCombined;
    @SerializedName("isStandardPrice")
    private Boolean isStandardPrice;
    @SerializedName("isTieredMaximum")
    private Boolean isTieredMaximum;
    @SerializedName("isSubjectToMaximums")
    private Boolean isSubjectToMaximums;
    /**
     * Only tested for presence by hasMaximumECLCode; no getter returns its value.
     */
    @SerializedName("maximumECLCode")
    private String maximumECLCode;

    /**
     * Checks only for null, so any value the server sends counts as present.
     */
    public boolean hasMaximumECLCode() {
        return maximumECLCode != null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSlidingRateDescription() {
        return slidingRateDescription;
    }

    public void setSlidingRateDescription(String slidingRateDescription) {
        this.slidingRateDescription = slidingRateDescription;
    }

    public String getPriceListDescription() {
        return priceListDescription;
    }

    public void setPriceListDescription(String priceListDescription) {
        this.priceListDescription = priceListDescription;
    }

    public String getSingleTierDescription() {
        return singleTierDescription;
    }

    public void setSingleTierDescription(String singleTierDescription) {
        this.singleTierDescription = singleTierDescription;
    }

    /**
     * Dates are passed through as raw strings in whatever format the server used; null becomes "".
     */
    public String getStartDate() {
        if (startDate == null) {
            return "";
        } else {
            return startDate;
        }
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        if (endDate == null) {
            return "";
        } else {
            return endDate;
        }
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * The amount getters return text, not numbers, and "" when absent, so callers must parse them
     * and handle the empty case.
     */
    public String getAmountCollected() {
        if (amountCollected == null) {
            return "";
        } else {
            return amountCollected;
        }
    }

    public void setAmountCollected(String amountCollected) {
        this.amountCollected = amountCollected;
    }

    public String getAmountRemaining() {
        if (amountRemaining == null) {
            return "";
        } else {
            return amountRemaining;
        }
    }

    public void setAmountRemaining(String amountRemaining) {
        this.amountRemaining = amountRemaining;
    }

    public String getAmountBalance() {
        if (amountBalance == null) {
            return "";
        } else {
            return amountBalance;
        }
    }

    public void setAmountBalance(String amountBalance) {
        this.amountBalance = amountBalance;
    }

    public String getAmountEligable() {
        if (amountEligable == null) {
            return "";
        } else {
            return amountEligable;
        }
    }

    public void setAmountEligable(String amountEligable) {
        this.amountEligable = amountEligable;
    }

    public String getNextEligible() {
        if (nextEligible == null) {
            return "";
        } else {
            return nextEligible;
        }
    }

    public void setNextEligible(String nextEligible) {
        this.nextEligible = nextEligible;
    }

    /**
     * Works together with getJustLimits: null gives false from both, true gives true and false,
     * and false gives false and true. The two are never both true, and both being false can only
     * mean the flag was missing.
     */
    public Boolean getOtherApplied() {
        if (otherMaximumsApplied == null) {
            return false;
        } else {
            return otherMaximumsApplied;
        }
    }

    // False when the flag is missing, otherwise the inverse of otherMaximumsApplied
    public Boolean getJustLimits() {
        if (otherMaximumsApplied == null) {
            return false;
        } else {
            return !otherMaximumsApplied;
        }
    }

    /**
     * Writes the single flag behind both getOtherApplied and getJustLimits, so it changes both
     * results.
     */
    public void setOtherApplied(Boolean otherApplied) {
        this.otherMaximumsApplied = otherApplied;
    }

    public Boolean getCombined() {
        if (isCombined == null) {
            return false;
        } else {
            return isCombined;
        }
    }

    public void setCombined(Boolean combined) {
        isCombined = combined;
    }

    public Boolean getStandardPrice() {
        if (isStandardPrice == null) {
            return false;
        } else {
            return isStandardPrice;
        }
    }

    public void setStandardPrice(Boolean standardPrice) {
        isStandardPrice = standardPrice;
    }

    /**
     * Like the other flag getters, this treats a missing flag as false.
     */
    public Boolean getTieredMaximum() {
        if (isTieredMaximum == null) {
            return false;
        } else {
            return isTieredMaximum;
        }
    }

    public void setTieredMaximum(Boolean tieredMaximum) {
        isTieredMaximum = tieredMaximum;
    }

    public Boolean getSubjectToMaximums() {
        if (isSubjectToMaximums == null) {
            return false;
        } else {
            return isSubjectToMaximums;
        }
    }

    public void setSubjectToMaximums(Boolean subjectToMaximums) {
        isSubjectToMaximums = subjectToMaximums;
    }

    /**
     * No null guard and no setter; only deserialization sets this value, and it may be null.
     */
    public String getDrugName() {
        return drugName;
    }

    /**
     * Returns the value of the dispenseFeeLimit key as a string, possibly null.
     */
    public String getDispenseFeeLimitAmount() {
        return dispenseFeeLimitAmount;
    }
}
