/*
 * Holds trust balance details as Gson reads them from JSON: a work history selection, a
 * transaction amount, a bank name, payment info and an id, all as strings. Every getter returns an
 * empty string for a null field, so missing keys read as empty text. The amount stays a string, so
 * callers must parse it before doing any arithmetic.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class TrustBalanceDetails {

    @SerializedName("workHistorySelect")
    private String workHistorySelect;

    @SerializedName("transactionAmount")
    private String transactionAmount;

    @SerializedName("bankName")
    private String bankName;

    @SerializedName("paymentInfo")
    private String paymentInfo;

    @SerializedName("eeClId")
    private String eeClId;

    /**
     * Fields stay null until Gson or the setters fill them; until then every getter returns an
     * empty string.
     */
    public TrustBalanceDetails() {

    }

    public String getEeClId() {
        return eeClId != null ? eeClId : "";
    }

    public void setEeClId(String eeClId) {
        this.eeClId = eeClId;
    }

    public String getPaymentInfo() {
        return paymentInfo != null ? paymentInfo : "";
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getBankName() {
        return bankName != null ? bankName : "";
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getTransactionAmount() {
        return transactionAmount != null ? transactionAmount : "";
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getWorkHistorySelect() {
        return workHistorySelect != null ? workHistorySelect : "";
    }

    public void setWorkHistorySelect(String workHistorySelect) {
        this.workHistorySelect = workHistorySelect;
    }
}
