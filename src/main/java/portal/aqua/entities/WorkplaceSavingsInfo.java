/*
 * Holds the text and link for a workplace-savings entry: an investments value, a web view URL, and
 * a button label and blurb, all mapped by Gson from JSON strings. showMyInvestmentBtn decides
 * whether the investments button is shown by comparing myInvestments with the literal "None".
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class WorkplaceSavingsInfo {
    @SerializedName( "myInvestments")
    private String myInvestments;
    @SerializedName( "webViewUrl")
    private String webViewUrl;
    @SerializedName( "buttonLabel")
    private String buttonLabel;
    @SerializedName( "buttonBlurb")
    private String buttonBlurb;

    public WorkplaceSavingsInfo() {
    }

    public WorkplaceSavingsInfo(String myInvestments, String webViewUrl, String buttonLabel, String buttonBlurb) {
        this.myInvestments = myInvestments;
        this.webViewUrl = webViewUrl;
        this.buttonLabel = buttonLabel;
        this.buttonBlurb = buttonBlurb;
    }

    public String getMyInvestments() {
        return myInvestments;
    }

    public void setMyInvestments(String myInvestments) {
        this.myInvestments = myInvestments;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public String getButtonBlurb() {
        return buttonBlurb;
    }

    public void setButtonBlurb(String buttonBlurb) {
        this.buttonBlurb = buttonBlurb;
    }

    /**
     * Case-sensitive: "None" hides the button, while "none" or any other text shows it;
     * myInvestments must be non-null, because equals is called on it.
     */
    public boolean showMyInvestmentBtn() {
        return !myInvestments.equals("None");
    }
}
