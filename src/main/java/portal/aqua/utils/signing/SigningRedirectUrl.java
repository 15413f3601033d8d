package portal.aqua.utils.signing;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a signing start: where the signing page sends the member back when done.
 */
public class SigningRedirectUrl {
    @SerializedName("callbackUrl")
    private String callbackUrl;

    public SigningRedirectUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
