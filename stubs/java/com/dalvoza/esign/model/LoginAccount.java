// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class LoginAccount {
    private String accountId;
    private String isDefault;
    private String userId;
    private String userName;
    private String email;
    private String accountIdGuid;
    private String name;
    private String baseUrl;

    public String getAccountId() { return accountId; }

    public void setAccountId(String accountId) { this.accountId = accountId; }

    public String getIsDefault() { return isDefault; }

    public void setIsDefault(String isDefault) { this.isDefault = isDefault; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getAccountIdGuid() { return accountIdGuid; }

    public void setAccountIdGuid(String accountIdGuid) { this.accountIdGuid = accountIdGuid; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getBaseUrl() { return baseUrl; }

    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
}
