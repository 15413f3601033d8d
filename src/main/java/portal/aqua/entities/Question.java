/*
 * Keeps a static list of four numbered questions whose titles and bodies come from Loc lookups
 * made once, when the class is first loaded. The fetched strings are stored, so text that Loc
 * would return later is not reflected in the list.
 */
package portal.aqua.entities;

import java.util.ArrayList;

import portal.aqua.utils.dictionary.Loc;

public class Question {

    public static ArrayList<Question> questionList = new ArrayList<>();

    static {
        // Step 1 has a null body, so callers showing a question body must handle null.
        questionList.add(new Question(1, Loc.get("selectBenefitType"), null));
        questionList.add(new Question(2, Loc.get("workplaceAccident"), Loc.get("workplaceAccidentLabel")));
        questionList.add(new Question(3, Loc.get("hsaTopup"), Loc.get("hsaTopupLabel")));
        questionList.add(new Question(4, Loc.get("dentalAccident"), Loc.get("dentalAccidentLabel")));
    }

    private int step;
    private String title;
    private String body;

    public Question(int step, String title, String body) {
        this.step = step;
        this.title = title;
        this.body = body;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
