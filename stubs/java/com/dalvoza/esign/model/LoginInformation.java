// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class LoginInformation {
    private String apiPassword;
    private java.util.List<LoginAccount> loginAccounts;

    public String getApiPassword() { return apiPassword; }

    public void setApiPassword(String apiPassword) { this.apiPassword = apiPassword; }

    public java.util.List<LoginAccount> getLoginAccounts() { return loginAccounts; }

    public void setLoginAccounts(java.util.List<LoginAccount> loginAccounts) { this.loginAccounts = loginAccounts; }
}
