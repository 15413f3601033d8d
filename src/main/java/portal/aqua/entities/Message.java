/*
 * Represents a portal message either as an inbox summary or as a row in a conversation thread. It
 * adds its own type, subject, date, critical flag, thread id and nested thread list to the fields
 * inherited from ThreadMessage. Each of the two constructors fills one of these shapes, and most
 * getters turn null into an empty string or false so list views can bind them directly.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Message extends ThreadMessage {
   @SerializedName("messageTypeId")
   public String messageTypeId;

   @SerializedName("subject")
   public String subject;

   @SerializedName("receivedDate")
   public String receivedDate;

   @SerializedName("isCritical")
   public Boolean isCritical;

   @SerializedName("threadId")
   public String threadId;

   @SerializedName("thread")
   public ArrayList<ThreadMessage> thread;

   /**
    * Summary shape: id, threadId and thread stay null, though getId still returns an empty string.
    */
   public Message(String messageTypeId, String subject, String receivedDate, Boolean isCritical, Boolean isRead) {
      this.messageTypeId = messageTypeId;
      this.subject = subject;
      this.receivedDate = receivedDate;
      this.isCritical = isCritical;
      this.isRead = isRead;
   }

   /**
    * Thread-row shape: id, rowTypeId, fromTo, hasFiles, isRead, canReply and isMemberReply are
    * inherited fields. messageTypeId and isCritical stay null here, so getCritical gives false.
    */
   public Message(String id, String threadId, String rowTypeId, String fromTo, String subject, String receivedDate, Boolean hasFiles, Boolean isRead, Boolean canReply, Boolean isMemberReply) {
      this.id = id;
      this.threadId = threadId;
      this.rowTypeId = rowTypeId;
      this.fromTo = fromTo;
      this.subject = subject;
      this.receivedDate = receivedDate;
      this.hasFiles = hasFiles;
      this.isRead = isRead;
      this.canReply = canReply;
      this.isMemberReply = isMemberReply;
   }

   public String getId() {
      return id == null ? "" : id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getMessageTypeId() {
      return messageTypeId == null ? "" : messageTypeId;
   }

   public void setMessageTypeId(String messageTypeId) {
      this.messageTypeId = messageTypeId;
   }

   public String getSubject() {
      return subject == null ? "" : subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public String getReceivedDate() {
      // Unlike most getters here, this one returns null when no date was set.
      return receivedDate;
   }

   public void setReceivedDate(String receivedDate) {
      this.receivedDate = receivedDate;
   }

   public Boolean getCritical() {
      return isCritical == null ? false : isCritical;
   }

   public void setCritical(Boolean critical) {
      isCritical = critical;
   }

   public Boolean getRead() {
      // Reads the inherited isRead field; null counts as unread.
      return isRead == null ? false : isRead;
   }

   public void setRead(Boolean read) {
      isRead = read;
   }

   public String getRowTypeId() {
      return rowTypeId == null ? "" : rowTypeId;
   }

   public void setRowTypeId(String rowTypeId) {
      this.rowTypeId = rowTypeId;
   }

   public Boolean getCanReply() {
      return canReply == null ? false : canReply;
   }

   public void setCanReply(Boolean canReply) {
      this.canReply = canReply;
   }

   public ArrayList<ThreadMessage> getThread() {
      // Null when the JSON had no thread array; there is no empty-list default.
      return thread;
   }

   public void setThread(ArrayList<ThreadMessage> thread) {
      this.thread = thread;
   }
}
