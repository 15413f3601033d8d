/*
 * Holds the payee block of a claim's explanation of benefits as read by Gson, with plan details
 * and payment totals nested in their own objects. Every getter replaces a missing value with "" or
 * a new empty object, so callers can chain calls such as getPlanInfo().getPlanName() without null
 * checks. Those fresh objects are not stored back, so changes made to them are lost.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ClaimEOBPayee {

  @SerializedName("chequeId")
  private String chequeId;

  @SerializedName("eeClId")
  private String eeClId;

  @SerializedName("payeeName")
  private String payeeName;

  @SerializedName("payeeAddress")
  private Address payeeAddress;

  @SerializedName("policy")
  private String policy;

  @SerializedName("type")
  private String type;

  @SerializedName("isPaidToEmployee")
  private boolean isPaidToEmployee;

  @SerializedName("planInfo")
  private ClaimEOBPlanInfo planInfo;

  @SerializedName("paymentSummary")
  private ClaimEOBPaymentSummary paymentSummary;

  /**
   * Goes through getType, so a missing type gives false rather than an exception; the match is
   * case-sensitive.
   */
  public boolean isEstimate() {
    return getType().equals("ESTIMATE");
  }

  public String getChequeId() {
    return (chequeId == null) ? "" : chequeId;
  }

  public String getEeClId() {
    return (eeClId == null) ? "" : eeClId;
  }

  public String getPayeeName() {
    return (payeeName == null) ? "" : payeeName;
  }

  public Address getPayeeAddress() {
    return payeeAddress == null ? new Address() : payeeAddress;
  }

  public String getPolicy() {
    return (policy == null) ? "" : policy;
  }

  public String getType() {
    return (type == null) ? "" : type;
  }

  public boolean  getIsPaidToEmployee() {
    return isPaidToEmployee;
  }

  public ClaimEOBPlanInfo  getPlanInfo() {
    return planInfo == null ? new ClaimEOBPlanInfo() : planInfo;
  }

  public ClaimEOBPaymentSummary getPaymentSummary() {
    return paymentSummary == null ? new ClaimEOBPaymentSummary() : paymentSummary;
  }
}
