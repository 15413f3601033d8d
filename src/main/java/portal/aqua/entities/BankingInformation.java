/*
 * Holds a member's bank account details, which Gson maps to and from the JSON keys named in the
 * annotations. The getters return the values as stored, and no setter exists.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class BankingInformation {
    @SerializedName("bankName")
    private String bankName;

    @SerializedName("transitNumber")
    private String transitNumber;

    @SerializedName("institutionNumber")
    private String institutionNumber;

    @SerializedName("accountNumber")
    private String accountNumber;

    /**
     * Gson uses this to build instances from a response, and then every field comes from the JSON.
     */
    public BankingInformation() {
    }

    /**
     * What the member edits; the server fills the bank name from the institution number.
     */
    public BankingInformation(String transitNumber, String institutionNumber, String accountNumber) {
        this.transitNumber = transitNumber;
        this.institutionNumber = institutionNumber;
        this.accountNumber = accountNumber;
    }

    /**
     * Null on an object made with the three-argument constructor, because that constructor never
     * sets it.
     */
    public String getBankName() {
        return bankName;
    }

    public String getTransitNumber() {
        return transitNumber;
    }

    public String getInstitutionNumber() {
        return institutionNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
}
