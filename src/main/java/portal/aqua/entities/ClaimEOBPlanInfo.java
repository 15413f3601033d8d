/*
 * Holds the plan details shown on an explanation of benefits, read from JSON by Gson; all six
 * getters return "" in place of a missing value, so display code can use them directly.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ClaimEOBPlanInfo {

  @SerializedName("planNumber")
  private String planNumber;

  @SerializedName("planName")
  private String planName;

  @SerializedName("certId")
  private String certId;

  @SerializedName("planHolderName")
  private String planHolderName;

  @SerializedName("province")
  private String province;

  /**
   * Kept apart from the payee's chequeId; each is read from its own JSON key and returned as
   * given.
   */
  @SerializedName("chequeNumber")
  private String chequeNumber;

  public String getPlanNumber() {
    return (planNumber == null) ? "" : planNumber;
  }

  public String getPlanName() {
    return (planName == null) ? "" : planName;
  }

  public String getCertId() {
    return (certId == null) ? "" : certId;
  }

  public String getPlanHolderName() {
    return (planHolderName == null) ? "" : planHolderName;
  }

  public String getProvince() {
    return (province == null) ? "" : province;
  }

  public String getChequeNumber() {
    return (chequeNumber == null) ? "" : chequeNumber;
  }
}
