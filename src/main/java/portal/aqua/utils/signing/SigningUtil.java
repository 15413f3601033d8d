/*
 * Starts captive signing of an envelope for one recipient through the DocuSign SDK class, showing
 * a localized error alert when setting up the SDK fails. Only the setup is checked: once signing
 * is launched, its outcomes go to a listener and sign returns without waiting.
 */
package portal.aqua.utils.signing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.delegates.DSSigningDelegate;
import com.dalvoza.androidsdk.exceptions.DSException;
import com.dalvoza.androidsdk.exceptions.DSSigningException;
import com.dalvoza.androidsdk.exceptions.DocuSignNotInitializedException;
import com.dalvoza.androidsdk.listeners.DSCaptiveSigningListener;
import com.dalvoza.androidsdk.util.DSMode;

import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.dictionary.Loc;

public class SigningUtil {

    /**
     * The SDK is initialized on every call. If init or the delegate lookup throws, the member is
     * told and the method returns without launching, so a null delegate is never used.
     */
    public static void sign (Context context, String envelopeId, String recipientClientId) {

        // Signing with docusign SDK
        DSSigningDelegate signingDelegate = null;
        try {
            DocuSign.init(context, "", DSMode.PRODUCTION);
            signingDelegate = DocuSign.getInstance().getSigningDelegate();
        } catch (DocuSignNotInitializedException e) {
            e.printStackTrace();
            // Loc.get shows the dictionary label for this key, or the key itself when no label is
            // loaded.
            AlertUtil.show(null, Loc.get("internalServerErrorBlurb"), context);
            return;
        } catch (DSException e) {
            e.printStackTrace();
            AlertUtil.show(null, Loc.get("internalServerErrorBlurb"), context);
            return;
        }
        // Of the callbacks, only onError acts, printing the stack trace; recipient-level errors,
        // cancel and success are ignored, so the caller learns nothing of the result.
        signingDelegate.launchCaptiveSigning(context, envelopeId, recipientClientId, "", new DSCaptiveSigningListener() {
            @Override
            public void onStart(@NonNull String id) {}

            @Override
            public void onSuccess(@NonNull String id) {}

            @Override
            public void onError(@NonNull String id, @NonNull DSSigningException e) { e.printStackTrace();}

            @Override
            public void onCancel(@NonNull String id, String recipientId) {}

            @Override
            public void onRecipientSigningSuccess(@NonNull String id, @NonNull String recipientId) {}

            @Override
            public void onRecipientSigningError(@NonNull String id, @NonNull String recipientId, @NonNull DSSigningException e) {}
        });

    }
}
