/*
 * Carries either an envelope id or a signing URL, built by a factory that leaves the other null;
 * Gson maps the two fields by their JSON names.
 */
package portal.aqua.utils.signing;

import com.google.gson.annotations.SerializedName;

public class SigningEnvelope {

    public static SigningEnvelope initWithEnvelope(String envelopeId) {
        return new SigningEnvelope(envelopeId, null);
    }

    public static SigningEnvelope initWithUrl(String signingUrl) {
        return new SigningEnvelope(null, signingUrl);
    }

    private SigningEnvelope(String envelopeId, String signingUrl) {
        this.envelopeId = envelopeId;
        this.signingUrl = signingUrl;
    }

    public String getEnvelopeId() {
        // Null reads as "", so callers never get null from either getter.
        return envelopeId == null ? "" : envelopeId;
    }

    public String getSigningUrl() {
        return signingUrl == null ? "" : signingUrl;
    }

    @SerializedName("envelopeId")
    private String envelopeId;

    @SerializedName("signingUrl")
    private String signingUrl;
}
