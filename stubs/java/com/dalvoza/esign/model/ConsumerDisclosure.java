// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class ConsumerDisclosure {
    private String accountEsignId;
    private String companyName;
    private String companyPhone;
    private String withdrawEmail;
    private String withdrawByEmail;
    private String withdrawByPhone;
    private String withdrawByMail;
    private String withdrawAddressLine1;
    private String withdrawAddressLine2;
    private String withdrawCity;
    private String withdrawState;
    private String withdrawPostalCode;
    private String withdrawConsequences;
    private String withdrawOther;
    private String withdrawPhone;
    private String changeEmail;
    private String changeEmailOther;
    private String copyCostPerPage;
    private String copyRequestEmail;
    private String copyFeeCollectionMethod;
    private String custom;
    private String pdfId;
    private String enableEsign;
    private String languageCode;
    private String esignAgreement;
    private String esignText;
    private String allowCDWithdraw;
    private String useConsumerDisclosureWithinAccount;
    private String mustAgreeToEsign;

    public String getAccountEsignId() { return accountEsignId; }

    public void setAccountEsignId(String accountEsignId) { this.accountEsignId = accountEsignId; }

    public String getCompanyName() { return companyName; }

    public void setCompanyName(String companyName) { this.companyName = companyName; }

    public String getCompanyPhone() { return companyPhone; }

    public void setCompanyPhone(String companyPhone) { this.companyPhone = companyPhone; }

    public String getWithdrawEmail() { return withdrawEmail; }

    public void setWithdrawEmail(String withdrawEmail) { this.withdrawEmail = withdrawEmail; }

    public String getWithdrawByEmail() { return withdrawByEmail; }

    public void setWithdrawByEmail(String withdrawByEmail) { this.withdrawByEmail = withdrawByEmail; }

    public String getWithdrawByPhone() { return withdrawByPhone; }

    public void setWithdrawByPhone(String withdrawByPhone) { this.withdrawByPhone = withdrawByPhone; }

    public String getWithdrawByMail() { return withdrawByMail; }

    public void setWithdrawByMail(String withdrawByMail) { this.withdrawByMail = withdrawByMail; }

    public String getWithdrawAddressLine1() { return withdrawAddressLine1; }

    public void setWithdrawAddressLine1(String withdrawAddressLine1) { this.withdrawAddressLine1 = withdrawAddressLine1; }

    public String getWithdrawAddressLine2() { return withdrawAddressLine2; }

    public void setWithdrawAddressLine2(String withdrawAddressLine2) { this.withdrawAddressLine2 = withdrawAddressLine2; }

    public String getWithdrawCity() { return withdrawCity; }

    public void setWithdrawCity(String withdrawCity) { this.withdrawCity = withdrawCity; }

    public String getWithdrawState() { return withdrawState; }

    public void setWithdrawState(String withdrawState) { this.withdrawState = withdrawState; }

    public String getWithdrawPostalCode() { return withdrawPostalCode; }

    public void setWithdrawPostalCode(String withdrawPostalCode) { this.withdrawPostalCode = withdrawPostalCode; }

    public String getWithdrawConsequences() { return withdrawConsequences; }

    public void setWithdrawConsequences(String withdrawConsequences) { this.withdrawConsequences = withdrawConsequences; }

    public String getWithdrawOther() { return withdrawOther; }

    public void setWithdrawOther(String withdrawOther) { this.withdrawOther = withdrawOther; }

    public String getWithdrawPhone() { return withdrawPhone; }

    public void setWithdrawPhone(String withdrawPhone) { this.withdrawPhone = withdrawPhone; }

    public String getChangeEmail() { return changeEmail; }

    public void setChangeEmail(String changeEmail) { this.changeEmail = changeEmail; }

    public String getChangeEmailOther() { return changeEmailOther; }

    public void setChangeEmailOther(String changeEmailOther) { this.changeEmailOther = changeEmailOther; }

    public String getCopyCostPerPage() { return copyCostPerPage; }

    public void setCopyCostPerPage(String copyCostPerPage) { this.copyCostPerPage = copyCostPerPage; }

    public String getCopyRequestEmail() { return copyRequestEmail; }

    public void setCopyRequestEmail(String copyRequestEmail) { this.copyRequestEmail = copyRequestEmail; }

    public String getCopyFeeCollectionMethod() { return copyFeeCollectionMethod; }

    public void setCopyFeeCollectionMethod(String copyFeeCollectionMethod) { this.copyFeeCollectionMethod = copyFeeCollectionMethod; }

    public String getCustom() { return custom; }

    public void setCustom(String custom) { this.custom = custom; }

    public String getPdfId() { return pdfId; }

    public void setPdfId(String pdfId) { this.pdfId = pdfId; }

    public String getEnableEsign() { return enableEsign; }

    public void setEnableEsign(String enableEsign) { this.enableEsign = enableEsign; }

    public String getLanguageCode() { return languageCode; }

    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }

    public String getEsignAgreement() { return esignAgreement; }

    public void setEsignAgreement(String esignAgreement) { this.esignAgreement = esignAgreement; }

    public String getEsignText() { return esignText; }

    public void setEsignText(String esignText) { this.esignText = esignText; }

    public String getAllowCDWithdraw() { return allowCDWithdraw; }

    public void setAllowCDWithdraw(String allowCDWithdraw) { this.allowCDWithdraw = allowCDWithdraw; }

    public String getUseConsumerDisclosureWithinAccount() { return useConsumerDisclosureWithinAccount; }

    public void setUseConsumerDisclosureWithinAccount(String useConsumerDisclosureWithinAccount) { this.useConsumerDisclosureWithinAccount = useConsumerDisclosureWithinAccount; }

    public String getMustAgreeToEsign() { return mustAgreeToEsign; }

    public void setMustAgreeToEsign(String mustAgreeToEsign) { this.mustAgreeToEsign = mustAgreeToEsign; }
}
