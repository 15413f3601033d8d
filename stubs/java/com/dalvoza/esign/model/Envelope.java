// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class Envelope {
    private String envelopeId;
    private String status;
    private String emailBlurb;
    private String emailSubject;
    private String is21CFRPart11;
    private String signerCanSignOnMobile;
    private String createdDateTime;
    private String sentDateTime;
    private String completedDateTime;
    private String lastModifiedDateTime;
    private String voidedDateTime;
    private String voidedReason;
    private String documentsUri;
    private String brandId;
    private String envelopeIdStamping;
    private String transactionId;
    private Sender sender;
    private java.util.List<EnvelopeDocument> envelopeDocuments;
    private Recipients recipients;
    private CustomFields customFields;

    public String getEnvelopeId() { return envelopeId; }

    public void setEnvelopeId(String envelopeId) { this.envelopeId = envelopeId; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getEmailBlurb() { return emailBlurb; }

    public void setEmailBlurb(String emailBlurb) { this.emailBlurb = emailBlurb; }

    public String getEmailSubject() { return emailSubject; }

    public void setEmailSubject(String emailSubject) { this.emailSubject = emailSubject; }

    public String getIs21CFRPart11() { return is21CFRPart11; }

    public void setIs21CFRPart11(String is21CFRPart11) { this.is21CFRPart11 = is21CFRPart11; }

    public String getSignerCanSignOnMobile() { return signerCanSignOnMobile; }

    public void setSignerCanSignOnMobile(String signerCanSignOnMobile) { this.signerCanSignOnMobile = signerCanSignOnMobile; }

    public String getCreatedDateTime() { return createdDateTime; }

    public void setCreatedDateTime(String createdDateTime) { this.createdDateTime = createdDateTime; }

    public String getSentDateTime() { return sentDateTime; }

    public void setSentDateTime(String sentDateTime) { this.sentDateTime = sentDateTime; }

    public String getCompletedDateTime() { return completedDateTime; }

    public void setCompletedDateTime(String completedDateTime) { this.completedDateTime = completedDateTime; }

    public String getLastModifiedDateTime() { return lastModifiedDateTime; }

    public void setLastModifiedDateTime(String lastModifiedDateTime) { this.lastModifiedDateTime = lastModifiedDateTime; }

    public String getVoidedDateTime() { return voidedDateTime; }

    public void setVoidedDateTime(String voidedDateTime) { this.voidedDateTime = voidedDateTime; }

    public String getVoidedReason() { return voidedReason; }

    public void setVoidedReason(String voidedReason) { this.voidedReason = voidedReason; }

    public String getDocumentsUri() { return documentsUri; }

    public void setDocumentsUri(String documentsUri) { this.documentsUri = documentsUri; }

    public String getBrandId() { return brandId; }

    public void setBrandId(String brandId) { this.brandId = brandId; }

    public String getEnvelopeIdStamping() { return envelopeIdStamping; }

    public void setEnvelopeIdStamping(String envelopeIdStamping) { this.envelopeIdStamping = envelopeIdStamping; }

    public String getTransactionId() { return transactionId; }

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public Sender getSender() { return sender; }

    public void setSender(Sender sender) { this.sender = sender; }

    public java.util.List<EnvelopeDocument> getEnvelopeDocuments() { return envelopeDocuments; }

    public void setEnvelopeDocuments(java.util.List<EnvelopeDocument> envelopeDocuments) { this.envelopeDocuments = envelopeDocuments; }

    public Recipients getRecipients() { return recipients; }

    public void setRecipients(Recipients recipients) { this.recipients = recipients; }

    public CustomFields getCustomFields() { return customFields; }

    public void setCustomFields(CustomFields customFields) { this.customFields = customFields; }
}
