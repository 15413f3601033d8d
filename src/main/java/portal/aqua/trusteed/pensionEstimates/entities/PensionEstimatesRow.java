/*
 * One row of the pension estimate table, as Gson maps it: a label and the employer, employee and
 * total figures, all kept as text. Each getter returns an empty string for a null field, so a key
 * missing from the JSON reaches callers as "" rather than null.
 */
package portal.aqua.trusteed.pensionEstimates.entities;

import com.google.gson.annotations.SerializedName;

public class PensionEstimatesRow {
    @SerializedName("label")
    private String label;
    @SerializedName("employerValue")
    private String employerValue;
    @SerializedName("employeeValue")
    private String employeeValue;
    @SerializedName("totalValue")
    private String totalValue;

    public PensionEstimatesRow(String label, String employerValue, String employeeValue, String totalValue) {
        this.label = label;
        this.employerValue = employerValue;
        this.employeeValue = employeeValue;
        this.totalValue = totalValue;
    }

    public String getLabel() {
        return this.label == null ? "" : label;
    }

    public String getEmployerValue() {
        return this.employerValue == null ? "" : employerValue;
    }

    public String getEmployeeValue() {
        return this.employeeValue == null ? "" : employeeValue;
    }

    public String getTotalValue() {
        return this.totalValue == null ? "" : totalValue;
    }

}
