/*
 * The fields are public and are set directly, by Gson or by callers. The flags are boxed Booleans,
 * so each is null when the server leaves it out and needs a null check before unboxing.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a thread, and the part every Message shares.
 */
public class ThreadMessage {
    @SerializedName("id")
    public String id;

    @SerializedName("rowTypeId")
    public String rowTypeId;

    @SerializedName("fromTo")
    public String fromTo;

    @SerializedName("hasFiles")
    public Boolean hasFiles;

    @SerializedName("isRead")
    public Boolean isRead;

    @SerializedName("canReply")
    public Boolean canReply;

    @SerializedName("isMemberReply")
    public Boolean isMemberReply;

    public ThreadMessage() {
    }
}
