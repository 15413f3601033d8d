/*
 * Describes one entry of a claim history list as read from JSON by Gson, covering status, required
 * follow-ups, cheque details and either photo uploads or a list of services. Unlike the EOB
 * classes, most getters return the stored value, so strings and lists may be null; only
 * getChequeId swaps null for "". hasPhotos and isClaimFromPhotoClaimList guard their list against
 * null before checking its size. Every field also has a setter, so an entry can be built or
 * changed in code.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClaimHistoryEntry {

  /**
   * Protected rather than private, so subclasses can read and set it directly.
   */
  @SerializedName("id")
  protected String id;

  @SerializedName("statusId")
  private String statusId;

  @SerializedName("status")
  private String status;

  @SerializedName("receiptsRequired")
  private boolean receiptsRequired;

  @SerializedName("documentsRequired")
  private boolean documentsRequired;

  @SerializedName("referralRequired")
  private boolean referralRequired;

  @SerializedName("type")
  private String type;

  @SerializedName("receivedDate")
  private String receivedDate;

  @SerializedName("photos")
  private List<String> photos;

  @SerializedName("hasDocuments")
  private boolean hasDocuments;

  @SerializedName("hasCheque")
  private boolean hasCheque;

  @SerializedName("chequeId")
  private String chequeId;

  @SerializedName("showNewChequeDisplay")
  private boolean showNewChequeDisplay;

  @SerializedName("isAdjustment")
  private boolean isAdjustment;

  /**
   * The JSON key "claims" maps to this photoClaims field, so renaming the field is harmless but
   * changing the key breaks reading.
   */
  @SerializedName("claims")
  private List<PhotoClaimHistoryPhoto> photoClaims;

  @SerializedName("uploadDate")
  private String uploadDate;

  @SerializedName("claimPaymentStatusId")
  private String claimPaymentStatusId;

  @SerializedName("claimPaymentStatus")
  private String claimPaymentStatus;

  /**
   * Returned and set as given with no null substitution, so callers must check it.
   */
  @SerializedName("services")
  private List<Claim> services;

  /**
   * Check if it has associated photos and no documents
   * 1. List of photos has at least 1 record
   * 2. hasDocuments == false
   *
   * @return true/false
   */
  public boolean hasPhotos() {
    // A missing photos list counts as no photos.
    if (photos == null) {
      return false;
    }

    // Example: two photos with hasDocuments true gives false, because an entry with documents is
    // not treated as a photo entry here; an empty list also gives false.
    return ((photos.size() > 0) && !isHasDocuments());
  }

  /**
   * Check if it has associated photo claims
   * 1. List of photo claim have at least 1 record
   *
   * @return true/false
   */
  public boolean isClaimFromPhotoClaimList() {
    // Null and empty both give false; a single photo claim is enough for true.
    if (photoClaims == null) {
      return false;
    }

    return ((photoClaims.size() > 0));
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public List<Claim> getServices() {
    return services;
  }

  public void setServices(List<Claim> services) {
    this.services = services;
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

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getReceivedDate() {
    return receivedDate;
  }

  public void setReceivedDate(String receivedDate) {
    this.receivedDate = receivedDate;
  }

  public boolean isHasDocuments() {
    return hasDocuments;
  }

  public void setHasDocuments(boolean hasDocuments) {
    this.hasDocuments = hasDocuments;
  }

  public boolean isHasCheque() {
    return hasCheque;
  }

  public void setHasCheque(boolean hasCheque) {
    this.hasCheque = hasCheque;
  }

  /**
   * The only getter in this class that returns "" for null, matching ClaimEOBPayee's chequeId.
   */
  public String getChequeId() {
    return (chequeId == null) ? "" : chequeId;
  }

  public void setChequeId(String chequeId) {
    this.chequeId = chequeId;
  }

  public boolean isShowNewChequeDisplay() {
    return showNewChequeDisplay;
  }

  public void setShowNewChequeDisplay(boolean showNewChequeDisplay) {
    this.showNewChequeDisplay = showNewChequeDisplay;
  }

  public List<PhotoClaimHistoryPhoto> getPhotoClaims() {
    return photoClaims;
  }

  public void setPhotoClaims(List<PhotoClaimHistoryPhoto> photoClaims) {
    this.photoClaims = photoClaims;
  }

  public String getUploadDate() {
    return uploadDate;
  }

  public void setUploadDate(String uploadDate) {
    this.uploadDate = uploadDate;
  }

  public String getStatusId() {
    return statusId;
  }

  public void setStatusId(String statusId) {
    this.statusId = statusId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public boolean isReferralRequired() {
    return referralRequired;
  }

  public void setReferralRequired(boolean referralRequired) {
    this.referralRequired = referralRequired;
  }

  public boolean isReceiptsRequired() {
    return receiptsRequired;
  }

  public void setReceiptsRequired(boolean receiptsRequired) {
    this.receiptsRequired = receiptsRequired;
  }

  public boolean isDocumentsRequired() {
    return documentsRequired;
  }

  public void setDocumentsRequired(boolean documentsRequired) {
    this.documentsRequired = documentsRequired;
  }

  public boolean isAdjustment() {
    return isAdjustment;
  }

  /**
   * Named setIsAdjustment while the getter is isAdjustment; the JSON key stays "isAdjustment"
   * either way, as the annotation fixes it.
   */
  public void setIsAdjustment(boolean adjustment) {
    isAdjustment = adjustment;
  }

  /**
   * Returns the list itself, not a copy, so changes made by the caller alter this entry.
   */
  public List<String> getPhotos() {
    return photos;
  }

  public void setPhotos(List<String> photos) {
    this.photos = photos;
  }
}
