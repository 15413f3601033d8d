// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class RecipientEmailNotification {
    private String emailBody;
    private String emailSubject;
    private String supportedLanguage;

    public String getEmailBody() { return emailBody; }

    public void setEmailBody(String emailBody) { this.emailBody = emailBody; }

    public String getEmailSubject() { return emailSubject; }

    public void setEmailSubject(String emailSubject) { this.emailSubject = emailSubject; }

    public String getSupportedLanguage() { return supportedLanguage; }

    public void setSupportedLanguage(String supportedLanguage) { this.supportedLanguage = supportedLanguage; }
}
