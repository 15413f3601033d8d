/*
 * Models one line of an explanation of benefits, with fields for teeth, lab fees and prescriptions
 * alongside the common amounts, so a single type serves each kind of row. Gson fills the fields by
 * their serialized names, and amounts, dates and codes all stay strings. Every getter returns ""
 * for a missing value, and toothService combines the two tooth fields into one display string.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ClaimEOBRow {

  @SerializedName("rowType")
  private String rowType;

  @SerializedName("toothNumber")
  private String toothNumber;

  @SerializedName("toothSurface")
  private String toothSurface;

  @SerializedName("serviceDate")
  private String serviceDate;

  @SerializedName("benefit")
  private String benefit;

  @SerializedName("submitted")
  private String submitted;

  @SerializedName("eligible")
  private String eligible;

  @SerializedName("deductible")
  private String deductible;

  @SerializedName("payAt")
  private String payAt;

  @SerializedName("cob")
  private String cob;

  @SerializedName("paid")
  private String paid;

  @SerializedName("notes")
  private String notes;

  /**
   * Filled only when the JSON includes these keys; otherwise Gson leaves them null and their
   * getters give "".
   */
  @SerializedName("labSubmittedAmount")
  private String labSubmittedAmount;

  @SerializedName("labFeeAmount")
  private String labFeeAmount;

  /**
   * The four rx fields hold dispensing details; like the rest they stay strings, so quantity and
   * fees are never parsed here.
   */
  @SerializedName("rxDin")
  private String rxDin;

  @SerializedName("rxDispensedQuantity")
  private String rxDispensedQuantity;

  @SerializedName("rxDispensingFeeAmount")
  private String rxDispensingFeeAmount;

  @SerializedName("rxPaidDispensingFeeAmount")
  private String rxPaidDispensingFeeAmount;

  @SerializedName("totalEligible")
  private String totalEligible;

  @SerializedName("submittedProcedureCode")
  private String submittedProcedureCode;

  @SerializedName("submittedMedicalCode")
  private String submittedMedicalCode;

  @SerializedName("referenceText")
  private String referenceText;

  /**
   * Returns the formatted display of [ToothNumber] and [ToothSurface] in the
   * format of "ToothNumber ToothSurface", or whichever of the two is present
   *
   * @return String represent the format of [ToothNumber] and [ToothSurface]
   */
  public String toothService() {

    // Reads the raw fields rather than the getters, so null is told apart from a present value; an
    // empty but non-null toothNumber still counts as present, giving " MO" when toothSurface is
    // "MO".
    if (toothNumber != null) {
      if (toothSurface != null) {
        // Example: toothNumber "36" and toothSurface "MO" give "36 MO".
        return toothNumber + " " + toothSurface;
      }
      return toothNumber;
    }
    // Reached only when toothNumber is null, e.g. toothSurface "B" alone gives "B".
    if (toothSurface != null) {
      return toothSurface;
    }
    // Both missing: returns "" to match the getters rather than null.
    return "";
  }

  public String getServiceDate() {
    return (serviceDate == null) ? "" : serviceDate;
  }

  public String getBenefit() {
    return (benefit == null) ? "" : benefit;
  }

  public String getSubmitted() {
    return (submitted == null) ? "" : submitted;
  }

  public String getEligible() {
    return (eligible == null) ? "" : eligible;
  }

  public String getDeductible() {
    return (deductible == null) ? "" : deductible;
  }

  public String getPayAt() {
    return (payAt == null) ? "" : payAt;
  }

  public String getCob() {
    return (cob == null) ? "" : cob;
  }

  public String getPaid() {
    return (paid == null) ? "" : paid;
  }

  public String getNotes() {
    return (notes == null) ? "" : notes;
  }

  /**
   * No method here branches on rowType; callers decide how each kind of row is shown.
   */
  public String getRowType() {
    return (rowType == null) ? "" : rowType;
  }

  public String getToothNumber() {
    return (toothNumber == null) ? "" : toothNumber;
  }

  public String getToothSurface() {
    return (toothSurface == null) ? "" : toothSurface;
  }

  public String getLabFeeAmount() {
    return (labFeeAmount == null) ? "" : labFeeAmount;
  }

  public String getLabSubmittedAmount() {
    return (labSubmittedAmount == null) ? "" : labSubmittedAmount;
  }

  public String getRxDin() {
    return (rxDin == null) ? "" : rxDin;
  }

  public String getRxDispensedQuantity() {
    return (rxDispensedQuantity == null) ? "" : rxDispensedQuantity;
  }

  public String getRxDispensingFeeAmount() {
    return (rxDispensingFeeAmount == null) ? "" : rxDispensingFeeAmount;
  }

  public String getRxPaidDispensingFeeAmount() {
    return (rxPaidDispensingFeeAmount == null) ? "" : rxPaidDispensingFeeAmount;
  }

  public String getTotalEligible() {
    return (totalEligible == null) ? "" : totalEligible;
  }

  public String getSubmittedProcedureCode() {
    return (submittedProcedureCode == null) ? "" : submittedProcedureCode;
  }

  public String getSubmittedMedicalCode() {
    return (submittedMedicalCode == null) ? "" : submittedMedicalCode;
  }

  public String getReferenceText() {
    return (referenceText == null) ? "" : referenceText;
  }
}
