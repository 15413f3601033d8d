/*
 * Represents one proof document, read by Gson from JSON or built locally from a proof type id and
 * an image Asset. Status checks compare statusId against fixed codes, and the string getters turn
 * null into an empty string. It implements Serializable, and Java serialization of an instance
 * needs the Asset held in proofImage to be serializable as well.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Proof implements Serializable {

    @SerializedName("proofId")
    private String proofId;

    @SerializedName("proofType")
    private String proofType;

    @SerializedName("statusId")
    private String statusId;

    @SerializedName("proofTypeId")
    private String proofTypeId;

    @SerializedName("status")
    private String status;

    @SerializedName("receivedDate")
    private String receivedDate;

    @SerializedName("proofImage")
    private Asset proofImage;

    @SerializedName("proofTypeEditable")
    private Boolean proofTypeEditable;

    /**
     * Sets proofTypeEditable to null, so isProofTypeEditable reports false for proofs created
     * here; proofId, status and statusId stay null until set.
     */
    public Proof(String proofTypeId, Asset proofImage) {
        this.proofTypeId = proofTypeId;
        this.proofImage = proofImage;
        this.proofTypeEditable = null;
    }

    /**
     * Returns false for a null statusId before comparing, so only an exact "NEW" gives true;
     * isRejected follows the same pattern with "REJECTED".
     */
    public boolean isNew() {
        if(statusId == null) {
            return false;
        }
        return statusId.equals("NEW");
    }

    public boolean isRejected() {
        if(statusId == null) {
            return false;
        }
        return statusId.equals("REJECTED");
    }

    public String getProofTypeId() {
        return proofTypeId != null ? proofTypeId : "";
    }

    public void setProofTypeId(String proofTypeId) {
        this.proofTypeId = proofTypeId;
    }

    public Asset getProofImage() {
        return proofImage;
    }

    public void setProofImage(Asset proofImage) {
        this.proofImage = proofImage;
    }

    public String getProofId() {
        return proofId != null ? proofId : "";
    }

    public void setProofId(String proofId) {
        this.proofId = proofId;
    }

    public String getProofType() {
        return proofType != null ? proofType : "";
    }

    public void setProofType(String proofType) {
        this.proofType = proofType;
    }

    public String getStatusId() {
        return statusId != null ? statusId : "";
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatus() {
        return status != null ? status : "";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReceivedDate() {
        return receivedDate != null ? receivedDate : "";
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    /**
     * Boolean.TRUE.equals treats both null and false as false without unboxing a null.
     */
    public boolean isProofTypeEditable() {
        return Boolean.TRUE.equals(this.proofTypeEditable);
    }
}
