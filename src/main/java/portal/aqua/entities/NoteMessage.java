/*
 * Pairs a message with its identifier, both read by Gson from JSON keys of the same names or set
 * through the constructor.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class NoteMessage {

    @SerializedName("messageId")
    public String messageId;

    @SerializedName("message")
    public String message;



    public NoteMessage(String messageId, String message) {
        this.messageId = messageId;
        this.message = message;
    }

    /**
     * Null becomes an empty string here and in getMessage, so callers can compare or show the
     * value without a null check.
     */
    public String getMessageId() {
        return messageId != null ? messageId : "";
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
