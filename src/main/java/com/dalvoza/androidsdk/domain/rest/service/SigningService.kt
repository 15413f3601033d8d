/*
 * Builds a recipient view request for one signer and posts it under the given user's account.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.domain.rest.model.RecipientViewRequest
import com.dalvoza.androidsdk.domain.rest.model.SigningUrl
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSUser
import io.reactivex.Single

/** The URL of the signing page of a recipient. */
internal class SigningService : ESignRetrofitService() {

    fun getOnlineSigningUrl(user: DSUser, envelopeId: String, signer: DSEnvelopeRecipient, isCaptiveSigning: Boolean): Single<SigningUrl> {
        // In captive signing the signer's own name and email go into the request; otherwise the
        // signed-in user's do. recipientId and clientUserId come from the signer either way, and
        // the authentication method is the literal "none".
        val request = RecipientViewRequest(
            RETURN_URL, "none",
            if (isCaptiveSigning) signer.signerName else user.name,
            if (isCaptiveSigning) signer.email else user.email,
            signer.recipientId, signer.clientUserId
        )
        return wrapSingle(TAG, traceToken()) { api().createRecipientView(user.accountId, envelopeId, request) }
    }

    companion object {
        private const val TAG = "SigningService"
        const val RETURN_URL = "https://esign.example/sdk/return"
    }
}
