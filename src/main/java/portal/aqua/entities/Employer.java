/*
 * Carries an employer record's client id, employee id, income and employer name, bound to JSON
 * keys by Gson and changeable through setters. All values are kept as strings and returned as
 * stored, so any of them may be null.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class Employer {

    @SerializedName("clientId")
    private String clientId;
    @SerializedName("employeeId")
    private String employeeId;
    /**
     * Kept as text, not a number; callers must parse it and allow for null.
     */
    @SerializedName("income")
    private String income;
    @SerializedName("employerName")
    private String employerName;

    /**
     * Leaves all four fields null until they are set or deserialized.
     */
    public Employer() {
    }

    public Employer(String clientId, String employeeId, String income, String employerName) {
        this.clientId = clientId;
        this.employeeId = employeeId;
        this.income = income;
        this.employerName = employerName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getEmployerName() {
        return employerName;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }
}
