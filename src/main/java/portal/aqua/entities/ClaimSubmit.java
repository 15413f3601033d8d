/*
 * Gathers the data sent when a claim is submitted: the claimant, the provider and office, the
 * benefit, the service items and the answers to claim questions. Fields carry Gson names for the
 * JSON body, while claimTypeCategoryId is held only in memory. Plain getters and setters move
 * values in and out with no checks.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ClaimSubmit {

  @SerializedName("id")
  private String id;

  @SerializedName("confirmationNumber")
  private String confirmationNumber;

  @SerializedName("claimantId")
  private String claimantId;

  @SerializedName("serviceProviderId")
  private String serviceProviderId;

  @SerializedName("serviceProviderOfficeId")
  private String serviceProviderOfficeId;

  @SerializedName("benefitId")
  private String benefitId;

  @SerializedName("submitted")
  private String submitted;

  /**
   * Marked transient, so Gson neither writes it into the request nor reads it from a response; it
   * lives only on this object.
   */
  private transient String claimTypeCategoryId;

  @SerializedName("services")
  private ArrayList<ServiceItem> services;

  /**
   * Starts as an empty set so answers can be added without creating one first; the LinkedHashSet
   * keeps the order they were added and drops a second answer that ClaimAnswer's equals and
   * hashCode deem the same.
   */
  @SerializedName("answers")
  private LinkedHashSet<ClaimAnswer> answers = new LinkedHashSet<>();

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

  public String getBenefitId() {
    return benefitId;
  }

  public void setBenefitId(String benefitId) {
    this.benefitId = benefitId;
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

  public String getClaimantId() {
    return claimantId;
  }

  public void setClaimantId(String claimantId) {
    this.claimantId = claimantId;
  }

  public ArrayList<ServiceItem> getServices() {
    return services;
  }

  public void setServices(ArrayList<ServiceItem> services) {
    this.services = services;
  }

  public String getSubmitted() {
    return submitted;
  }

  public void setSubmitted(String submitted) {
    this.submitted = submitted;
  }

  /**
   * Returns "" when the category was never set, unlike the other getters here, which return null.
   */
  public String getClaimTypeCategoryId() {
    return (claimTypeCategoryId == null) ? "" : claimTypeCategoryId;
  }

  public void setClaimTypeCategoryId(String claimTypeCategoryId) {
    this.claimTypeCategoryId = claimTypeCategoryId;
  }

  public LinkedHashSet<ClaimAnswer> getAnswers() {
    return answers;
  }

  public void setAnswers(LinkedHashSet<ClaimAnswer> answers) {
    this.answers = answers;
  }
}
