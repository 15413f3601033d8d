/*
 * Represents one row of a work-history list: an employer and work month, with hours, remittance,
 * status, income and category details that Gson maps from JSON. The same type also serves as a
 * footer row. initWithFooters marks the instance by setting id to "FOOTER" and stores its two
 * footer texts in the employer and workMonth fields. getFooter1 and getFooter2 read those texts
 * back. Code walking a list of these records can call isFooterViewModel to decide which set of
 * getters applies. Both show flags read as false when the JSON omits them.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkHistoryRecord {
    @SerializedName( "showGarnishment")
    private Boolean showGarnishment;
    @SerializedName( "showAdjustment")
    private Boolean showAdjustment;
    @SerializedName( "id")
    private String id;
    @SerializedName( "employer")
    private String employer;
    @SerializedName( "workMonth")
    private String workMonth;
    @SerializedName( "hoursWorked")
    private List<HoursInfo> hoursWorked;
    @SerializedName( "remit")
    private KeyValuePair remit;
    @SerializedName( "status")
    private KeyValuePair status;
    @SerializedName( "incomeInfo")
    private List<IncomeInfo> incomeInfo;
    @SerializedName( "categoryInfo")
    private List<CategoryInfo> categoryInfo;

    public WorkHistoryRecord() {
    }

    /**
     * The show flags are not parameters, so they stay null and both is-methods return false for an
     * instance built here.
     */
    public WorkHistoryRecord(String id, String employer, String workMonth, List<HoursInfo> hoursWorked, KeyValuePair remit, KeyValuePair status, List<IncomeInfo> incomeInfo, List<CategoryInfo> categoryInfo) {
        this.id = id;
        this.employer = employer;
        this.workMonth = workMonth;
        this.hoursWorked = hoursWorked;
        this.remit = remit;
        this.status = status;
        this.incomeInfo = incomeInfo;
        this.categoryInfo = categoryInfo;
    }

    /**
     * Reuses employer and workMonth as storage, so getEmployer on a footer returns footer1; every
     * other field stays null. Example: initWithFooters("Total", "Paid") gives getFooter1() "Total"
     * and getFooter2() "Paid".
     */
    public static WorkHistoryRecord initWithFooters(String footer1, String footer2) {
        WorkHistoryRecord historyRecord = new WorkHistoryRecord();
        historyRecord.id = "FOOTER";
        historyRecord.employer = footer1;
        historyRecord.workMonth = footer2;
        return historyRecord;
    }

    /**
     * Exact, case-sensitive match, so an id of "footer" counts as a data row; id must be non-null
     * because equals is called on it.
     */
    public boolean isFooterViewModel() {
        return id.equals("FOOTER");
    }

    public String getFooter1() {
        return this.employer;
    }

    public String getFooter2() {
        return workMonth;
    }

    /**
     * Turns an absent JSON flag into false, so callers always get a definite value from the boxed
     * field.
     */
    public Boolean isShowGarnishment() {
        return (showGarnishment == null)?false:showGarnishment;
    }

    public Boolean isShowAdjustment() {
        return (showAdjustment == null)?false:showAdjustment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getWorkMonth() {
        return workMonth;
    }

    public void setWorkMonth(String workMonth) {
        this.workMonth = workMonth;
    }

    public List<HoursInfo> getHoursWorked() {
        return hoursWorked;
    }

    public void setHoursWorked(List<HoursInfo> hoursWorked) {
        this.hoursWorked = hoursWorked;
    }

    public KeyValuePair getRemit() {
        return remit;
    }

    public void setRemit(KeyValuePair remit) {
        this.remit = remit;
    }

    public KeyValuePair getStatus() {
        return status;
    }

    public void setStatus(KeyValuePair status) {
        this.status = status;
    }

    public List<IncomeInfo> getIncomeInfo() {
        return incomeInfo;
    }

    public void setIncomeInfo(List<IncomeInfo> incomeInfo) {
        this.incomeInfo = incomeInfo;
    }

    public List<CategoryInfo> getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(List<CategoryInfo> categoryInfo) {
        this.categoryInfo = categoryInfo;
    }
}
