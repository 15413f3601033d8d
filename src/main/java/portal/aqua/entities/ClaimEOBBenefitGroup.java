/*
 * Groups claim EOB patients and totals under one benefit code read from JSON. There are no setters
 * or constructor arguments, so nothing in this class changes its fields after deserialization.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClaimEOBBenefitGroup {
    @SerializedName("benefit")
    private String benefit;
    @SerializedName("benefitName")
    private String benefitName;
    @SerializedName("patients")
    private ArrayList<ClaimEOBPatient> patients;
    @SerializedName("totals")
    private ArrayList<ClaimEOBRow> totals;

    /**
     * Each is* check compares benefit with a fixed upper-case code using case-sensitive equals, so
     * "medical" does not count as medical. A null benefit returns false instead of throwing.
     */
    public Boolean isMedical() {
        if(benefit == null) {
            return false;
        }
        return benefit.equals("MEDICAL");
    }

    public Boolean isDental() {
        if(benefit == null) {
            return false;
        }
        return benefit.equals("DENTAL");
    }

    public Boolean isRX() {
        if(benefit == null) {
            return false;
        }
        return benefit.equals("RX");
    }

    public Boolean isHSA() {
        if(benefit == null) {
            return false;
        }
        return benefit.equals("HSA");
    }

    public Boolean isWellness() {
        if(benefit == null) {
            return false;
        }
        return benefit.equals("WELLNESS");
    }

    public Boolean isOther() {
        if(benefit == null) {
            return false;
        }
        return benefit.equals("OTHER");
    }

    public String getBenefitName() {
        return benefitName == null ? "" : benefitName;
    }

    /**
     * Unlike getBenefitName, the list getters return null when the key is missing.
     */
    public ArrayList<ClaimEOBPatient> getPatients() {
        return patients;
    }

    public ArrayList<ClaimEOBRow> getTotals() {
        return totals;
    }
}
