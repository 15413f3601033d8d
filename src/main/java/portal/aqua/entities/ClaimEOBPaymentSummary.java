/*
 * Carries the payment totals of an explanation of benefits as strings exactly as the JSON gives
 * them; each getter turns a missing value into "", and no amount is parsed or computed here.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ClaimEOBPaymentSummary {
  @SerializedName("chequeDate")
  private String chequeDate;

  @SerializedName("totalClaimed")
  private String totalClaimed;

  @SerializedName("amountNotCovered")
  private String amountNotCovered;

  @SerializedName("totalPaid")
  private String totalPaid;

  public String getChequeDate() {
    return (chequeDate == null) ? "" : chequeDate;
  }

  public String getTotalClaimed() {
    return (totalClaimed == null) ? "" : totalClaimed;
  }

  public String getAmountNotCovered() {
    return (amountNotCovered == null) ? "" : amountNotCovered;
  }

  public String getTotalPaid() {
      return (totalPaid == null) ? "" : totalPaid;
  }
}
