/*
 * Models one service line of a claim. Transient fields hold local state such as names, chosen list
 * indexes and the display date, and Gson neither writes nor reads them. Only the claimant id,
 * service date, three coverage codes, amount and cobAmount travel as JSON. Getters return fields
 * as stored, so unset strings come back null.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ServiceItem {

    /**
     * These transient fields are skipped by Gson, so values set on them never appear in the JSON
     * produced from this object.
     */
    private transient int id;
    private transient String name;
    private transient String patientName;
    private transient String coverageCode;
    /**
     * The three index fields start at -1 rather than 0, so an item that was never given an index
     * does not match position 0.
     */
    private transient int claimTypeIndex = -1;
    private transient int claimServiceIndex = -1;
    private transient int claimPatientIndex = -1;

    @SerializedName("claimantId")
    private String claimantId;

    @SerializedName("serviceDate")
    private String serviceDate;

    @SerializedName("medicalCoverageCode")
    private String medicalCoverageCode;

    @SerializedName("hsaCoverageCode")
    private String hsaCoverageCode;

    @SerializedName("wellnessCoverageCode")
    private String wellnessCoverageCode;

    @SerializedName("amount")
    private String amount;

    @SerializedName("cobAmount")
    private String cobAmount;

    /**
     * Being transient, this field is neither written nor read by Gson despite its key name, so a
     * deserialized item keeps the empty default.
     */
    @SerializedName("displayDate")
    private transient String displayDate = "";


    public ServiceItem() {}


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public int getClaimTypeIndex() {
        return claimTypeIndex;
    }

    public void setClaimTypeIndex(int claimTypeIndex) {
        this.claimTypeIndex = claimTypeIndex;
    }

    public int getClaimServiceIndex() {
        return claimServiceIndex;
    }

    public void setClaimServiceIndex(int claimServiceIndex) {
        this.claimServiceIndex = claimServiceIndex;
    }

    public int getClaimPatientIndex() {
        return claimPatientIndex;
    }

    public void setClaimPatientIndex(int claimPatientIndex) {
        this.claimPatientIndex = claimPatientIndex;
    }

    public String getClaimantId() {
        return claimantId;
    }

    public void setClaimantId(String claimantId) {
        this.claimantId = claimantId;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getMedicalCoverageCode() {
        return medicalCoverageCode;
    }

    public void setMedicalCoverageCode(String medicalCoverageCode) {
        this.medicalCoverageCode = medicalCoverageCode;
    }

    /**
     * coverageCode is a transient local value, separate from the three serialized coverage codes;
     * setting it does not change what is sent.
     */
    public String getCoverageCode() {
        return coverageCode;
    }

    public void setCoverageCode(String coverageCode) {
        this.coverageCode = coverageCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCobAmount() {
        return cobAmount;
    }

    public void setCobAmount(String cobAmount) {
        this.cobAmount = cobAmount;
    }

    public String getHsaCoverageCode() {
        return hsaCoverageCode;
    }

    public void setHsaCoverageCode(String hsaCoverageCode) {
        this.hsaCoverageCode = hsaCoverageCode;
    }

    public String getWellnessCoverageCode() {
        return wellnessCoverageCode;
    }

    public void setWellnessCoverageCode(String wellnessCoverageCode) {
        this.wellnessCoverageCode = wellnessCoverageCode;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }
}
