package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The member's answer to one claim question.
 */
public class ClaimAnswer {
    @SerializedName("questionId")
    private String questionId;

    @SerializedName("answer")
    private String answer;

    public ClaimAnswer(String questionId, String answer) {
        this.questionId = questionId;
        this.answer = answer;
    }

    /**
     * Two answers are the same when they answer the same question the same way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClaimAnswer)) return false;
        ClaimAnswer other = (ClaimAnswer) o;
        return Objects.equals(questionId, other.questionId) && Objects.equals(answer, other.answer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(questionId, answer);
    }
}
