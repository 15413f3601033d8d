package portal.aqua.enrollment;

import java.io.IOException;

import portal.aqua.enrollment.forms.Form;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.signing.SigningEnvelope;

/**
 * The enrollment's order of forms and its signing calls. The signing goes through the portal's
 * signing endpoints in ContentManager; like them, it throws HttpException for statuses of 400 or
 * above.
 */
public class EnrollmentManager {

    private static EnrollmentManager sInstance = null;

    public static synchronized EnrollmentManager getInstance() {
        if (sInstance == null) {
            sInstance = new EnrollmentManager();
        }
        return sInstance;
    }

    /**
     * The enrollment starts at its confirmation, so no form comes before it.
     */
    public Form prevFormForConfirmation() {
        return null;
    }

    public SigningEnvelope signingStart(String redirectUrl) throws IOException {
        return new ContentManager().signingStart(redirectUrl);
    }

    public boolean signingFinish(String envelopeId) throws IOException {
        return new ContentManager().signingFinish(envelopeId);
    }
}
