/*
 * Carries one photo claim as Gson maps it from JSON: an identifier, the uploaded image as an
 * Asset, an upload date and status kept as plain strings, the benefit it belongs to and the
 * answers given for it. Its getters return fields as stored, so a null reaches callers unchanged.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;

public class PhotoClaim {

    @SerializedName("id")
    private String id;

    @SerializedName("photoClaim")
    private Asset photoClaim;

    @SerializedName("uploadDate")
    private String uploadDate;

    @SerializedName("status")
    private String status;

    @SerializedName("benefitId")
    private String benefitId;

    /**
     * A LinkedHashSet keeps answers in insertion order and holds a given ClaimAnswer only once by
     * its equals; the empty set is the starting value when the no-argument constructor is used.
     */
    @SerializedName("answers")
    private LinkedHashSet<ClaimAnswer> answers = new LinkedHashSet<>();

    public PhotoClaim() {}

    /**
     * Stores the given set as is, so passing null for answers replaces the empty default with
     * null.
     */
    public PhotoClaim(String id, Asset photoClaim, String uploadDate, String status, String benefitId, LinkedHashSet<ClaimAnswer> answers) {
        this.id = id;
        this.photoClaim = photoClaim;
        this.uploadDate = uploadDate;
        this.status = status;
        this.benefitId = benefitId;
        this.answers = answers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Asset getPhotoClaim() {
        return photoClaim;
    }

    public void setPhotoClaim(Asset photoClaim) {
        this.photoClaim = photoClaim;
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

    public String getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(String benefitId) {
        this.benefitId = benefitId;
    }

    public LinkedHashSet<ClaimAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(LinkedHashSet<ClaimAnswer> answers) {
        this.answers = answers;
    }
}
