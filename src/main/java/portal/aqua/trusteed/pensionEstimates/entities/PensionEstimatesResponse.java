/*
 * Holds one pension estimate as Gson maps it from JSON: plan name, beneficiaries, as-of date and
 * disclaimer as plain strings, plus the table rows. The constructor copies the row references into
 * its own list, so adding to or removing from the caller's list afterwards leaves this object
 * unchanged. Each getter turns a null field into an empty string or list, which covers JSON that
 * omits a key.
 */
package portal.aqua.trusteed.pensionEstimates.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PensionEstimatesResponse {
    @SerializedName("clientPensionPlanName")
    private String clientPensionPlanName;
    @SerializedName("beneficiaries")
    private String beneficiaries;
    @SerializedName("estimateAsOfDate")
    private String estimateAsOfDate;
    @SerializedName("disclaimerText")
    private String disclaimerText;
    @SerializedName("tableRows")
    private ArrayList<PensionEstimatesRow> tableRows;

    public PensionEstimatesResponse(String clientPensionPlanName, String beneficiaries,
                                    String estimateAsOfDate, ArrayList<PensionEstimatesRow> tableRows, String disclaimerText) {
        this.clientPensionPlanName = clientPensionPlanName;
        this.beneficiaries = beneficiaries;
        this.estimateAsOfDate = estimateAsOfDate;
        this.disclaimerText = disclaimerText;
        // A null row list gives an empty list, not null.
        this.tableRows = new ArrayList<>();
        if (tableRows != null) {
            for (int i = 0; i < tableRows.size(); i++) {
                this.tableRows.add(tableRows.get(i));
            }
        }

    }

    public String getClientPensionPlanName() {
        return this.clientPensionPlanName == null ? "" : clientPensionPlanName;
    }

    public String getBeneficiaries() {
        return this.beneficiaries == null ? "" : beneficiaries;
    }

    public String getEstimateAsOfDate() {
        return this.estimateAsOfDate == null ? "" : estimateAsOfDate;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object.
     */
    public ArrayList<PensionEstimatesRow> getTableRows() {
        return this.tableRows == null ? new ArrayList<>() : tableRows;
    }

    public String getDisclaimerText() {
        return this.disclaimerText == null ? "" : disclaimerText;
    }
}
