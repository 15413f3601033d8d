/*
 * Describes one benefit period of a wellness account as Gson maps it from JSON: its start and end,
 * a grace-period end date, a forfeit date, a carry-forward entry and a list of amounts. The dates
 * are kept as the raw strings received, with no parsing or checking, so any date arithmetic or
 * formatting is left to the caller. The class has no logic of its own. Each getter returns the
 * stored reference, and a key absent from the JSON leaves its field null.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WellnessRecord {
    @SerializedName( "carryForward")
    private KeyValuePair carryForward;
    @SerializedName( "gracePeriodEndDate")
    private String gracePeriodEndDate;
    @SerializedName( "amounts")
    private List<IncomeInfo> amounts;
    @SerializedName( "periodStartDate")
    private String periodStartDate;
    @SerializedName( "periodEndDate")
    private String periodEndDate;
    @SerializedName( "forfeitDate")
    private String forfeitDate;

    public WellnessRecord() {
    }

    /**
     * Stores the list reference passed in, so the caller and the record share one list.
     */
    public WellnessRecord(KeyValuePair carryForward, String gracePeriodEndDate, List<IncomeInfo> amounts, String periodStartDate, String periodEndDate, String forfeitDate) {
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
}
