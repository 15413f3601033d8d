/*
 * Carries the legal texts read from JSON: terms, authorization, acceptance, disclaimer, welcome
 * and Rx information. Every getter maps a missing text to an empty string, so views can display
 * the texts without null checks.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class Legal {
    @SerializedName("terms")
    private String terms;

    @SerializedName("authorization")
    private String authorization;

    @SerializedName("acceptance")
    private String acceptance;

    @SerializedName("disclaimer")
    private String disclaimer;

    @SerializedName("welcome")
    private String welcome;

    @SerializedName("rxInformation")
    private String rxInformation;

    /**
     * Leaves every field null; the getters still return empty strings until Gson or the setters
     * fill them.
     */
    public Legal() {}

    /**
     * The arguments follow the field order, and the privacyPolicy argument is what fills
     * disclaimer and comes back through getDisclaimer.
     */
    public Legal(String terms, String authorization, String acceptance, String privacyPolicy, String welcome, String rxInformation) {
        this.terms = terms;
        this.authorization = authorization;
        this.acceptance = acceptance;
        this.disclaimer = privacyPolicy;
        this.welcome = welcome;
        this.rxInformation = rxInformation;
    }

    public String getTerms() {
        // The setters store null as given; it only becomes "" when read back.
        return terms == null ? "" : terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getAuthorization() {
        return authorization == null ? "" : authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getAcceptance() {
        return acceptance == null ? "" : acceptance;
    }

    public void setAcceptance(String acceptance) {
        this.acceptance = acceptance;
    }

    public String getDisclaimer() {
        return disclaimer == null ? "" : disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getWelcome() {
        return welcome == null ? "" : welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public String getRxInformation() {
        return rxInformation == null ? "" : rxInformation;
    }

    public void setRxInformation(String rxInformation) {
        this.rxInformation = rxInformation;
    }
}
