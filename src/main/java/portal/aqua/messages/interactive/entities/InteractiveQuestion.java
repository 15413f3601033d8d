package portal.aqua.messages.interactive.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The JSON equivalent of this entity is received from the server. Each question has several
 * options, and only one option can be chosen per question.
 */

public class InteractiveQuestion {

    @SerializedName("questionId")
    private String questionId;

    @SerializedName("selectedOptionId")
    private String selectedOptionId;

    @SerializedName("questionText")
    private String questionText;

    @SerializedName("questionDescription")
    private String questionDescription;

    // This array stores the possible responses for a question and their corresponding description.
    @SerializedName("options")
    private ArrayList<InteractiveQuestionOption> options; // may be empty

    // Used to generate JSON to send response to server.
    public InteractiveQuestion(String questionId, String selectedOptionId) {
        this.questionId = questionId;
        this.selectedOptionId = selectedOptionId;
        this.questionText = null;
        this.questionDescription = null;
        this.options = null;
    }

    // Used when receiving JSON from server.
    public InteractiveQuestion() {
    }

    /**
     * Getters never return null. Missing strings come back as "".
     */
    public String getQuestionId () {
        if (questionId == null)
            return "";
        return questionId;
    }

    public void setQuestionId (String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText () {
        if (questionText == null)
            return "";
        return questionText;
    }

    public void setQuestionText (String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionDescription () {
        if (questionDescription == null)
            return "";
        return questionDescription;
    }

    public void setQuestionDescription (String questionDescription) {
        this.questionDescription = questionDescription;
    }

    public String getSelectedOptionId () {
        if (selectedOptionId == null)
            return "";
        return selectedOptionId;
    }

    public void setSelectedOptionId (String selectedOptionId) {
        this.selectedOptionId = selectedOptionId;
    }

    public ArrayList<InteractiveQuestionOption> getOptions () {
        // A missing list yields a new empty list on each call, so items added to it are not kept
        // on the question. Use setOptions to store options.
        if (options == null)
            return new ArrayList<>();
        return this.options;
    }

    public void setOptions (ArrayList<InteractiveQuestionOption> options) {
        this.options = options;
    }
}
