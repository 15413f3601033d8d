package portal.aqua.messages.interactive.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON equivalent of this entity is received from the server. This entity wraps the title and
 * button labels of an interactive message screen.
 */

public class InteractiveScreenDetails {

    @SerializedName("title")
    private String title;

    // Default text for the NotInterested button.
    private final String DEFAULT_NOT_INTERESTED = "Not Interested";

    // Default text for the Continue button.
    private final String DEFAULT_CONTINUE = "Continue";

    // Default text for the Confirm button.
    private final String DEFAULT_CONFIRM = "Confirm";

    // Default text for the RemindMeLater button.
    private final String DEFAULT_REMIND_ME_LATER = "Remind Me Later";

    // Default text for the previous button.
    private final String DEFAULT_PREVIOUS = "Previous";

    @SerializedName("notInterestedLabel")
    private String notInterestedLabel;

    @SerializedName("continueLabel")
    private String continueLabel;

    @SerializedName("confirmLabel")
    private String confirmLabel;

    @SerializedName("previousLabel")
    private String previousLabel;

    @SerializedName("remindMeLaterLabel")
    private String remindMeLaterLabel;

    public String getTitle() {
        // The title has no default and falls back to "".
        if (title == null)
            return "";
        return title;
    }

    public String getNotInterestedLabel () {
        // A null or empty server label both fall back to the default, so a button never shows
        // blank text. The other label getters follow the same rule.
        if (notInterestedLabel == null || notInterestedLabel.isEmpty()) {
            return DEFAULT_NOT_INTERESTED;
        }
        return notInterestedLabel;
    }

    public String getContinueLabel () {
        if (continueLabel == null || continueLabel.isEmpty()) {
            return DEFAULT_CONTINUE;
        }
        return continueLabel;
    }

    public String getConfirmLabel () {
        if (confirmLabel == null || confirmLabel.isEmpty()) {
            return DEFAULT_CONFIRM;
        }
        return confirmLabel;
    }

    public String getRemindMeLaterLabel() {
        if (remindMeLaterLabel == null || remindMeLaterLabel.isEmpty()) {
            return DEFAULT_REMIND_ME_LATER;
        }
        return remindMeLaterLabel;
    }

    public String getPreviousLabel() {
        if (previousLabel == null || previousLabel.isEmpty()) {
            return DEFAULT_PREVIOUS;
        }
        return previousLabel;
    }
}
