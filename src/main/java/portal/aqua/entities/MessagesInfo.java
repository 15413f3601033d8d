/*
 * Holds the critical flag and unread count from JSON. The step methods move the unread count by
 * one in place and return the new value.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class MessagesInfo {
    @SerializedName("isCritical")
    private boolean isCritical;

    @SerializedName("unreadMessageCount")
    private int unreadMessageCount;

    public int countDownUnreadMessagesCount() {
        // Decrements first and returns the new value, so 3 gives 2; there is no lower bound, so 0
        // gives -1.
        --unreadMessageCount;
        return unreadMessageCount;
    }


    public int countUpUnreadMessagesCount() {
        ++unreadMessageCount;
        return unreadMessageCount;
    }

    public boolean isCritical() {
        return isCritical;
    }

    public void setCritical(boolean critical) {
        isCritical = critical;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
