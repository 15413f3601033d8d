/*
 * Extends a message with the full body, the sender, up to two action links with labels, an expiry
 * date and a flag for hiding the OK button, all read from JSON. The has-action checks test the raw
 * fields, while the getters return empty strings for null. Because of that, hasAction is what
 * tells a missing link apart from a blank one.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class MessageDetail extends Message {

    @SerializedName("body")
    public String body;

    @SerializedName("from")
    public String from;

    @SerializedName("actionUrl")
    public String actionUrl;

    @SerializedName("actionUrlLabel")
    public String actionUrlLabel;

    @SerializedName("secondActionUrl")
    public String secondActionUrl;

    @SerializedName("secondActionUrlLabel")
    public String secondActionUrlLabel;

    @SerializedName("hideInterceptedOk")
    public Boolean hideInterceptedOk;

    @SerializedName("expiryDate")
    public String expiryDate;

    /**
     * Goes through Message's summary constructor, so body, links and expiry stay null until
     * deserialization or the setters fill them.
     */
    public MessageDetail(String messageTypeId, String subject, String receivedDate, Boolean isCritical, Boolean isRead) {
        super(messageTypeId, subject, receivedDate, isCritical, isRead);
    }

    /**
     * The match on the two type ids is exact and case-sensitive.
     */
    public boolean isMarketingMessage() {
        // Through getMessageTypeId(), so a null type returns false.
        return getMessageTypeId().equals("MARKETING") || getMessageTypeId().equals("MARKETINGX");
    }

    public Boolean hasAction() {
        // Checks the raw field, so a JSON value of "" still counts as an action even though
        // getActionUrl returns an empty string.
        return actionUrl != null;
    }

    public Boolean hasSecondAction() {
        return secondActionUrl != null;
    }

    public String getBody() {
        return body == null ? "" : body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getActionUrl() {
        return actionUrl == null ? "" : actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionUrlLabel() {
        return actionUrlLabel == null ? "" : actionUrlLabel;
    }

    public void setActionUrlLabel(String actionUrlLabel) {
        this.actionUrlLabel = actionUrlLabel;
    }

    public String getSecondActionUrl() {
        return secondActionUrl == null ? "" : secondActionUrl;
    }

    public void setSecondActionUrl(String secondActionUrl) {
        this.secondActionUrl = secondActionUrl;
    }

    public String getSecondActionUrlLabel() {
        return secondActionUrlLabel == null ? "" : secondActionUrlLabel;
    }

    public void setSecondActionUrlLabel(String secondActionUrlLabel) {
        this.secondActionUrlLabel = secondActionUrlLabel;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Boolean getHideOkButton() {
        // Exposes hideInterceptedOk under a different name; null gives false.
        return hideInterceptedOk == null ? false : hideInterceptedOk;
    }

}
