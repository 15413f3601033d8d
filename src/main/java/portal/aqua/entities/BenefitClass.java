/*
 * A read-only record of one benefit class of the member, filled by Gson from the JSON keys in its
 * annotations. It has no setters or constructors, so every value comes from the parsed response,
 * and any key the server omits stays null.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class BenefitClass {
    @SerializedName("cert")
    private String cert;

    @SerializedName("planName")
    private String planName;

    @SerializedName("division")
    private String division;

    @SerializedName("classification")
    private String classification;

    @SerializedName("effectiveDate")
    private String effectiveDate;

    @SerializedName("status")
    private String status;

    public String getCert() {
        return cert;
    }

    public String getPlanName() {
        return planName;
    }

    public String getDivision() {
        return division;
    }

    public String getClassification() {
        return classification;
    }

    /**
     * The server's text is passed through as is and is not parsed into a date.
     */
    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getStatus() {
        return status;
    }
}
