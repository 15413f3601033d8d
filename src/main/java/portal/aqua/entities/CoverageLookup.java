/*
 * Holds one coverage lookup result as Gson fills it from JSON, with each field bound to the key
 * named in its @SerializedName annotation. Most getters turn a missing value into a default so
 * callers need no null checks: text becomes "", flags become false, and the four
 * CoverageLookupSection parts become a fresh empty section. submissionDeadlinePeriod and notes are
 * returned as stored and may be null. priorAuthorizationRequired and priorAuthorizationUrl have
 * getters but no setters, so only deserialization fills them.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class CoverageLookup {
    @SerializedName("service")
    private String service;

    @SerializedName("patient")
    private String patient;

    @SerializedName("submissionDeadlinePeriod")
    private String submissionDeadlinePeriod;

    @SerializedName("physicianReferralRequired")
    private Boolean physicianReferralRequired;

    @SerializedName("priorAuthorizationRequired")
    private Boolean priorAuthorizationRequired;

    @SerializedName("priorAuthorizationUrl")
    private String priorAuthorizationUrl;

    @SerializedName("patientHasCOB")
    private Boolean patientHasCOB;

    /**
     * The JSON key isServiceProviderRCRule is read and written through getUsingProvinceRule and
     * setUsingProvinceRule, not through accessors named after the key.
     */
    @SerializedName("isServiceProviderRCRule")
    private Boolean isServiceProviderRCRule;

    @SerializedName("isTelus")
    private Boolean isTelus;

    /**
     * The four sections stay null when the JSON omits them; their getters hide that by handing out
     * empty sections.
     */
    @SerializedName("maximums")
    private CoverageLookupSection maximums;

    @SerializedName("deductible")
    private CoverageLookupSection deductible;

    @SerializedName("coinsurance")
    private CoverageLookupSection coinsurance;

    @SerializedName("frequency")
    private CoverageLookupSection frequency;

    @SerializedName("noCoverage")
    private Boolean noCoverage;

    @SerializedName("coverageNotYetAvailable")
    private Boolean coverageNotYetAvailable;

    @SerializedName("notes")
    private String notes;

    public String getService() {
        if (service == null) {
            return "";
        } else {
            return service;
        }
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getPatient() {
        if (patient == null) {
            return "";
        } else {
            return patient;
        }
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    /**
     * Unlike getService, there is no null guard here, so callers may receive null.
     */
    public String getSubmissionDeadlinePeriod() {
        return submissionDeadlinePeriod;
    }

    public void setSubmissionDeadlinePeriod(String submissionDeadlinePeriod) {
        this.submissionDeadlinePeriod = submissionDeadlinePeriod;
    }

    /**
     * Returns false when the flag is absent. Passing null to the setter stores null, so this
     * getter then goes back to returning false.
     */
    public Boolean getPhysicianReferralRequired() {
        if (physicianReferralRequired == null) {
            return false;
        } else {
            return physicianReferralRequired;
        }
    }

    public void setPhysicianReferralRequired(Boolean physicianReferralRequired) {
        this.physicianReferralRequired = physicianReferralRequired;
    }

    public Boolean getPatientHasCOB() {
        if (patientHasCOB == null) {
            return false;
        } else {
            return patientHasCOB;
        }
    }

    public void setPatientHasCOB(Boolean patientHasCOB) {
        this.patientHasCOB = patientHasCOB;
    }

    /**
     * Reads the field bound to the isServiceProviderRCRule key.
     */
    public Boolean getUsingProvinceRule() {
        if (isServiceProviderRCRule == null) {
            return false;
        } else {
            return isServiceProviderRCRule;
        }
    }

    public void setUsingProvinceRule(Boolean usingProvinceRule) {
        isServiceProviderRCRule = usingProvinceRule;
    }

    public Boolean getTelus() {
        if (isTelus == null) {
            return false;
        } else {
            return isTelus;
        }
    }

    public void setTelus(Boolean telus) {
        isTelus = telus;
    }

    /**
     * While the field is null, each call builds a new empty section that is never stored. Changes
     * made to the returned object are lost unless it is passed to setDeductible, and the same
     * holds for the other three section getters.
     */
    public CoverageLookupSection getDeductible() {
        if (deductible == null) {
            return new CoverageLookupSection();
        } else {
            return deductible;
        }
    }

    public void setDeductible(CoverageLookupSection deductible) {
        this.deductible = deductible;
    }

    public CoverageLookupSection getCoinsurance() {
        if (coinsurance == null) {
            return new CoverageLookupSection();
        } else {
            return coinsurance;
        }
    }

    public void setCoinsurance(CoverageLookupSection coinsurance) {
        this.coinsurance = coinsurance;
    }

    public CoverageLookupSection getMaximums() {
        if (maximums == null) {
            return new CoverageLookupSection();
        } else {
            return maximums;
        }
    }

    public void setMaximums(CoverageLookupSection maximums) {
        this.maximums = maximums;
    }

    public CoverageLookupSection getFrequency() {
        if (frequency == null) {
            return new CoverageLookupSection();
        } else {
            return frequency;
        }
    }

    public void setFrequency(CoverageLookupSection frequency) {
        this.frequency = frequency;
    }

    /**
     * A missing noCoverage flag reads as false, so absence looks the same as "coverage exists".
     */
    public Boolean isNoCoverage() {
        if (noCoverage == null) {
            return false;
        } else {
            return noCoverage;
        }
    }

    public void setNoCoverage(Boolean noCoverage) {
        this.noCoverage = noCoverage;
    }

    public Boolean isCoverageNotYetAvailable() {
        if (coverageNotYetAvailable == null) {
            return false;
        } else {
            return coverageNotYetAvailable;
        }
    }

    public void setCoverageNotYetAvailable(Boolean coverageNotYetAvailable) {
        this.coverageNotYetAvailable = coverageNotYetAvailable;
    }

    /**
     * Returned as stored, so this may be null, unlike getPriorAuthorizationUrl below.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns "" when the server sent no link, so an empty string means no URL is available.
     */
    public String getPriorAuthorizationUrl() {
        if (priorAuthorizationUrl == null) {
            return "";
        } else {
            return priorAuthorizationUrl;
        }
    }

    public Boolean isPriorAuthorizationRequired() {
        if (priorAuthorizationRequired == null) {
            return false;
        } else {
            return priorAuthorizationRequired;
        }
    }
}
