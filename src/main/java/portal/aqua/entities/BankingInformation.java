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

    public BankingInformation() {
    }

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
