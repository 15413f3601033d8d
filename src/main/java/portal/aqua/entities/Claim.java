/*
 * Holds one claim as read from or sent as JSON by Gson, with each serialized field bound to the
 * key in its SerializedName annotation and plain getters and setters around them. Every value,
 * including paid, submitted and the dates, is kept as the String received, so any parsing or
 * comparison is left to callers. Getters return null for keys the JSON lacked. The transient call
 * field carries a Retrofit Call alongside the claim without becoming part of its JSON.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit2.Call;

public class Claim {

    @SerializedName("benefitId")
    private String benefitId;
    @SerializedName("chequeId")
    private String chequeId;
    @SerializedName("claimantId")
    private String claimantId;
    @SerializedName("claimant")
    private String claimant;
    @SerializedName("claimPaymentStatusId")
    private String claimPaymentStatusId;
    @SerializedName("claimPaymentStatus")
    private String claimPaymentStatus;
    @SerializedName("confirmationNumber")
    private String confirmationNumber;
    @SerializedName("coverageCode")
    private String coverageCode;
    @SerializedName("id")
    private String id;
    /**
     * paid and submitted stay raw strings. Nothing here converts them to numbers, so their format
     * and any blank values depend on the JSON received.
     */
    @SerializedName("paid")
    private String paid;
    /**
     * receivedDate, serviceDate and uploadDate are kept as unparsed strings. Sorting them as text
     * only gives date order if the source format sorts that way.
     */
    @SerializedName("receivedDate")
    private String receivedDate;
    @SerializedName("serviceDate")
    private String serviceDate;
    @SerializedName("submitted")
    private String submitted;
    @SerializedName("type")
    private String type;
    @SerializedName("serviceProviderOfficeId")
    private String serviceProviderOfficeId;
    @SerializedName("serviceProviderId")
    private String serviceProviderId;
    @SerializedName("uploadDate")
    private String uploadDate;
    /**
     * Services arrive as an array, while claimGroupServices is a list of strings. Both are stored
     * and returned without copying, so callers share the same object.
     */
    @SerializedName("services")
    private ServiceItem[] services;
    @SerializedName("claimGroupServices")
    private ArrayList<String> claimGroupServices;
    @SerializedName("status")
    private String status;
    /**
     * Stays null when the JSON has no photoClaim key and no setter has supplied one.
     */
    @SerializedName("photoClaim")
    private Asset photoClaim;
    /**
     * The three boolean flags are primitives, so a missing key reads as false rather than null.
     */
    @SerializedName("receiptsRequired")
    private boolean receiptsRequired;
    @SerializedName("referralRequired")
    private boolean referralRequired;
    @SerializedName("hasReceipts")
    private boolean hasReceipts;
    /**
     * documentStatusId is kept as a plain String next to status and claimPaymentStatusId, and
     * nothing in this class links them.
     */
    @SerializedName("documentStatusId")
    private String documentStatusId;

    /**
     * transient makes Gson skip this field in both directions, so the Call never reaches JSON and
     * a deserialized claim starts with null here. Because the Call type is raw, callers must cast
     * whatever it returns themselves.
     */
    private transient Call call;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getChequeId() {
        return chequeId;
    }

    public void setChequeId(String chequeId) {
        this.chequeId = chequeId;
    }

    public String getClaimPaymentStatusId() {
        return claimPaymentStatusId;
    }

    public void setClaimPaymentStatusId(String claimPaymentStatusId) {
        this.claimPaymentStatusId = claimPaymentStatusId;
    }

    public String getClaimPaymentStatus() {
        return claimPaymentStatus;
    }

    public void setClaimPaymentStatus(String claimPaymentStatus) {
        this.claimPaymentStatus = claimPaymentStatus;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getSubmitted() {
        return submitted;
    }

    public void setSubmitted(String submitted) {
        this.submitted = submitted;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    public String getCoverageCode() {
        return coverageCode;
    }

    public void setCoverageCode(String coverageCode) {
        this.coverageCode = coverageCode;
    }

    public String getClaimant() {
        return claimant;
    }

    public void setClaimant(String claimant) {
        this.claimant = claimant;
    }

    public String getClaimantId() {
        return claimantId;
    }

    public void setClaimantId(String claimantId) {
        this.claimantId = claimantId;
    }

    public Asset getPhotoClaim() {
        return photoClaim;
    }

    public void setPhotoClaim(Asset photoClaim) {
        this.photoClaim = photoClaim;
    }

    public String getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(String benefitId) {
        this.benefitId = benefitId;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(String serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public String getServiceProviderOfficeId() {
        return serviceProviderOfficeId;
    }

    public void setServiceProviderOfficeId(String serviceProviderOfficeId) {
        this.serviceProviderOfficeId = serviceProviderOfficeId;
    }

    public ServiceItem[] getServices() {
        return services;
    }

    /**
     * Stores the array reference as given, so later edits to that array also change this claim.
     */
    public void setServices(ServiceItem[] services) {
        this.services = services;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isReceiptsRequired() {
        return receiptsRequired;
    }

    public void setReceiptsRequired(boolean receiptsRequired) {
        this.receiptsRequired  = receiptsRequired;
    }

    public boolean isHasReceipts() {
        return hasReceipts;
    }

    public void setHasReceipts(boolean hasReceipts) {
        this.hasReceipts = hasReceipts;
    }

    public ArrayList<String> getClaimGroupServices() {
        return claimGroupServices;
    }

    public void setClaimGroupServices(ArrayList<String> claimGroupServices) {
        this.claimGroupServices = claimGroupServices;
    }

    public String getDocumentStatusId() {
        return documentStatusId;
    }

    public void setDocumentStatusId(String documentStatusId) {
        this.documentStatusId = documentStatusId;
    }

    /**
     * Returns the Call that setCall stored last, or null if none was set on this instance.
     */
    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public boolean isReferralRequired() {
        return referralRequired;
    }

    public void setReferralRequired(boolean referralRequired) {
        this.referralRequired = referralRequired;
    }
}
