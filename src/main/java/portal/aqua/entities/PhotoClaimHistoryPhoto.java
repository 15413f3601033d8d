/*
 * Describes one entry in a claim history as Gson reads it from JSON, including where the claim
 * came from, its payment status and the photo Asset. The claim source id drives both
 * iconForClaimSource, which maps it to a string resource shown as an icon, and isClaimSourcePhoto.
 * Both go through getClaimSourceId, which turns a null id into an empty string, so neither the
 * switch nor equals meets a null.
 */
package portal.aqua.entities;

import android.content.Context;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.annotations.SerializedName;

public class PhotoClaimHistoryPhoto {

    @SerializedName("benefitId")
    private String benefitId;

    @SerializedName("claimPaymentStatus")
    private String claimPaymentStatus;

    @SerializedName("uploadDate")
    private String uploadDate;

    @SerializedName("status")
    private String status;

    @SerializedName("statusId")
    private String statusId;

    @SerializedName("claimSourceId")
    private String claimSourceId;

    @SerializedName("claimSourceDescription")
    private String claimSourceDescription;

    @SerializedName("photoClaim")
    private Asset photoClaim;

    public PhotoClaimHistoryPhoto() {}

    /**
     * Leaves claimPaymentStatus, statusId and both claim source fields null, so iconForClaimSource
     * returns an empty string for objects built here until setClaimSourceId is called.
     */
    public PhotoClaimHistoryPhoto(String benefitId, String uploadDate, String status, Asset photoClaim) {
        this.benefitId = benefitId;
        this.uploadDate = uploadDate;
        this.status = status;
        this.photoClaim = photoClaim;
    }

    /**
     * Looks up the string resource for one of four source ids through the given Context; any other
     * id, including the empty string from a null field, yields an empty string. For example
     * "EMAIL" returns the claim_email text, while "email" falls to the default because matching is
     * exact and case-sensitive.
     */
    public String iconForClaimSource(Context context) {
        switch (getClaimSourceId()) {
            case "FAX":
                return context.getResources().getString(R.string.claim_fax);
            case "EMAIL":
                return context.getResources().getString(R.string.claim_email);
            case "PHOTO":
                return context.getResources().getString(R.string.claim_camera);
            case "PAPER":
                return context.getResources().getString(R.string.claim_pencil);
            default:
                return "";
        }
    }

    /**
     * Reads the id through its getter, so a null source id gives false rather than an exception.
     */
    public boolean isClaimSourcePhoto() {
        return getClaimSourceId().equals("PHOTO");
    }

    public String getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(String benefitId) {
        this.benefitId = benefitId;
    }

    public String getClaimPaymentStatus() {
        return claimPaymentStatus != null ? claimPaymentStatus : "";
    }

    public void setClaimPaymentStatus(String claimPaymentStatus) {
        this.claimPaymentStatus = claimPaymentStatus;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClaimSourceId() {
        return claimSourceId != null ? claimSourceId : "";
    }

    public void setClaimSourceId(String claimSourceId) {
        this.claimSourceId = claimSourceId;
    }

    public String getClaimSourceDescription() {
        return claimSourceDescription != null ? claimSourceDescription : "";
    }

    public void setClaimSourceDescription(String claimSourceDescription) {
        this.claimSourceDescription = claimSourceDescription;
    }

    public Asset getPhotoClaim() {
        return photoClaim;
    }

    public void setPhotoClaim(Asset photoClaim) {
        this.photoClaim = photoClaim;
    }
}
