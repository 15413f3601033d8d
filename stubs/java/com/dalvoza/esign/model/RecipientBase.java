// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

/** Fields shared by every recipient type. */
public abstract class RecipientBase {
    private String recipientId;
    private String name;
    private String email;
    private String routingOrder;
    private String roleName;
    private String status;
    private String signedDateTime;
    private String clientUserId;
    private String deliveryMethod;
    private String recipientIdGuid;
    private String signingGroupId;
    private String signingGroupName;
    private String note;
    private String userId;
    private String canSignOffline;
    private String totalTabCount;
    private Tabs tabs;
    private RecipientEmailNotification emailNotification;
    private java.util.List<RecipientSignatureProvider> recipientSignatureProviders;
    private OfflineAttributes offlineAttributes;

    public String getRecipientId() { return recipientId; }

    public void setRecipientId(String recipientId) { this.recipientId = recipientId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getRoutingOrder() { return routingOrder; }

    public void setRoutingOrder(String routingOrder) { this.routingOrder = routingOrder; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getSignedDateTime() { return signedDateTime; }

    public void setSignedDateTime(String signedDateTime) { this.signedDateTime = signedDateTime; }

    public String getClientUserId() { return clientUserId; }

    public void setClientUserId(String clientUserId) { this.clientUserId = clientUserId; }

    public String getDeliveryMethod() { return deliveryMethod; }

    public void setDeliveryMethod(String deliveryMethod) { this.deliveryMethod = deliveryMethod; }

    public String getRecipientIdGuid() { return recipientIdGuid; }

    public void setRecipientIdGuid(String recipientIdGuid) { this.recipientIdGuid = recipientIdGuid; }

    public String getSigningGroupId() { return signingGroupId; }

    public void setSigningGroupId(String signingGroupId) { this.signingGroupId = signingGroupId; }

    public String getSigningGroupName() { return signingGroupName; }

    public void setSigningGroupName(String signingGroupName) { this.signingGroupName = signingGroupName; }

    public String getNote() { return note; }

    public void setNote(String note) { this.note = note; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getCanSignOffline() { return canSignOffline; }

    public void setCanSignOffline(String canSignOffline) { this.canSignOffline = canSignOffline; }

    public String getTotalTabCount() { return totalTabCount; }

    public void setTotalTabCount(String totalTabCount) { this.totalTabCount = totalTabCount; }

    public Tabs getTabs() { return tabs; }

    public void setTabs(Tabs tabs) { this.tabs = tabs; }

    public RecipientEmailNotification getEmailNotification() { return emailNotification; }

    public void setEmailNotification(RecipientEmailNotification emailNotification) { this.emailNotification = emailNotification; }

    public java.util.List<RecipientSignatureProvider> getRecipientSignatureProviders() { return recipientSignatureProviders; }

    public void setRecipientSignatureProviders(java.util.List<RecipientSignatureProvider> recipientSignatureProviders) { this.recipientSignatureProviders = recipientSignatureProviders; }

    public OfflineAttributes getOfflineAttributes() { return offlineAttributes; }

    public void setOfflineAttributes(OfflineAttributes offlineAttributes) { this.offlineAttributes = offlineAttributes; }
}
