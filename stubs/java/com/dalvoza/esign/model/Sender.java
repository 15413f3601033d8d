// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class Sender {
    private String userName;
    private String email;
    private String userId;

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }
}
