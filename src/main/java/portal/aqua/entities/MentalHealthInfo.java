/*
 * Holds member identifiers, a certificate number, and the eap phone number and URL read from JSON.
 * It has no setters, so values are set by deserialization, and each getter returns an empty string
 * for a missing value.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class MentalHealthInfo {
    @SerializedName("employeeClientId")
    private String employeeClientId;

    @SerializedName("employeeId")
    private String employeeId;

    @SerializedName("certNumber")
    private String certNumber;

    @SerializedName("eapPhoneNumber")
    private String eapPhoneNumber;

    @SerializedName("eapUrl")
    private String eapUrl;

    public void MenalHealthInfo() {}

    public String getEmployeeClientId() {
        return employeeClientId == null ? "" : employeeClientId;
    }

    public String getEmployeeId() {
        return employeeId == null ? "" : employeeId;
    }

    public String getCertNumber() {
        return certNumber == null ? "" : certNumber;
    }

    public String getEapPhoneNumber() {
        return eapPhoneNumber == null ? "" : eapPhoneNumber;
    }

    public String getEapUrl() {
        return eapUrl == null ? "" : eapUrl;
    }
}
