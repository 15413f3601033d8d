package com.dalvoza.androidsdk.domain.rest.service

import android.graphics.Bitmap
import android.util.Base64
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.domain.models.EnvelopeFilter
import com.dalvoza.androidsdk.domain.rest.model.AccountSettings
import com.dalvoza.androidsdk.domain.rest.model.AuthToken
import com.dalvoza.androidsdk.domain.rest.model.RecipientViewRequest
import com.dalvoza.androidsdk.domain.rest.model.SigningUrl
import com.dalvoza.androidsdk.domain.rest.model.TemplateEnvelopeRequest
import com.dalvoza.androidsdk.domain.rest.model.UserInfo
import com.dalvoza.androidsdk.domain.rest.model.UserSignaturesResponse
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.esign.model.ConsumerDisclosure
import com.dalvoza.esign.model.Envelope
import com.dalvoza.esign.model.UserSignature
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.ByteArrayOutputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

internal class EnvelopeService : ESignRetrofitService() {

    fun getEnvelope(accountId: String, envelopeId: String, filter: EnvelopeFilter?): Single<Envelope> =
        wrapSingle(TAG, traceToken()) { api().getEnvelope(accountId, envelopeId, filter?.toInclude()) }

    fun getRecipientSignature(accountId: String, envelopeId: String, recipientId: String): Single<UserSignature> =
        wrapSingle(TAG, traceToken()) { api().getRecipientSignature(accountId, envelopeId, recipientId) }

    fun getRecipientConsumerDisclosure(accountId: String, envelopeId: String, recipientId: String): Single<ConsumerDisclosure> =
        wrapSingle(TAG, traceToken()) { api().getRecipientConsumerDisclosure(accountId, envelopeId, recipientId) }

    companion object {
        private const val TAG = "EnvelopeService"
    }
}

internal class EnvelopeDocumentsService : ESignRetrofitService() {

    fun getEnvelopeDocument(accountId: String, envelopeId: String, documentId: String): Single<ResponseBody> =
        wrapSingle(TAG, traceToken()) { api().getEnvelopeDocument(accountId, envelopeId, documentId) }

    fun getEnvelopeCombinedDocument(accountId: String, envelopeId: String): Single<ResponseBody> =
        getEnvelopeDocument(accountId, envelopeId, "combined")

    companion object {
        private const val TAG = "EnvelopeDocumentsService"
    }
}

internal class TemplateDocumentsService : ESignRetrofitService() {

    fun getTemplateDocument(accountId: String, templateId: String, documentId: String): Single<ResponseBody> =
        wrapSingle(TAG, traceToken()) { api().getTemplateDocument(accountId, templateId, documentId) }

    companion object {
        private const val TAG = "TemplateDocumentsService"
    }
}

/** Creates envelopes on the server, from a template or from an envelope made on the device. */
internal class EnvelopeCreateService : ESignRetrofitService() {

    fun createEnvelopeFromTemplate(accountId: String, templateId: String, envelope: DSEnvelope): Single<ResponseBody> {
        val request = TemplateEnvelopeRequest(
            templateId, "sent", envelope.emailSubject, envelope.emailBlurb,
            envelope.recipients?.map { EnvelopeDto().buildTemplateRole(it) } ?: emptyList()
        )
        return wrapSingle(TAG, traceToken()) { api().createEnvelope(accountId, request) }
    }

    fun createEnvelopeFromLocalEnvelope(accountId: String, readTimeOut: Int, envelope: DSEnvelope): Single<ResponseBody> {
        val request = EnvelopeUtils.convertEnvelopeToEnvelopeRequest(envelope).apply { status = "sent" }
        return wrapSingle(TAG, traceToken()) {
            getDSCustomRetrofit(readTimeOut.toLong()).create(com.dalvoza.androidsdk.domain.rest.api.ESignApi::class.java)
                .createEnvelope(accountId, request)
        }
    }

    companion object {
        private const val TAG = "EnvelopeCreateService"
    }
}

/** Sets the signature and initials images a recipient adopted. */
internal class EnvelopeCustomService : ESignRetrofitService() {

    fun setRecipientSignatureImage(accountId: String, envelopeId: String, recipientId: String, image: Bitmap): Completable =
        wrapCompletable(TAG, traceToken()) { api().setRecipientImage(accountId, envelopeId, recipientId, "signature_image", png(image)) }

    fun setRecipientInitialsImage(accountId: String, envelopeId: String, recipientId: String, image: Bitmap): Completable =
        wrapCompletable(TAG, traceToken()) { api().setRecipientImage(accountId, envelopeId, recipientId, "initials_image", png(image)) }

    private fun png(image: Bitmap): RequestBody {
        val out = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, 100, out)
        return RequestBody.create(MediaType.parse("image/png"), out.toByteArray())
    }

    companion object {
        private const val TAG = "EnvelopeCustomService"
    }
}

internal class AccountService : ESignRetrofitService() {

    fun getAccountSettings(accountId: String): Single<AccountSettings> =
        wrapSingle(TAG, traceToken()) { api().getAccountSettings(accountId) }

    fun getAccountConsumerDisclosure(accountId: String): Single<ConsumerDisclosure> =
        wrapSingle(TAG, traceToken()) { api().getAccountConsumerDisclosure(accountId) }

    companion object {
        private const val TAG = "AccountService"
    }
}

internal class UserSignatureService : ESignRetrofitService() {

    fun getUserSignatures(accountId: String, userId: String): Single<UserSignaturesResponse> =
        wrapSingle(TAG, traceToken()) { api().getUserSignatures(accountId, userId) }

    fun getUserSignatureImage(accountId: String, userId: String, imageType: String, signatureId: String): Single<ResponseBody> =
        wrapSingle(TAG, traceToken()) { api().getUserSignatureImage(accountId, userId, signatureId, imageType) }

    companion object {
        private const val TAG = "UserSignatureService"
    }
}

/** The URL of the signing page of a recipient. */
internal class SigningService : ESignRetrofitService() {

    fun getOnlineSigningUrl(user: DSUser, envelopeId: String, signer: DSEnvelopeRecipient, isCaptiveSigning: Boolean): Single<SigningUrl> {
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

/** OAuth: trades an authorization code for tokens, and reads the user info of a token. */
internal class AuthenticationService : ESignRetrofitService() {

    override fun isAccessTokenOrApiPasswordValid(): Single<Boolean> = Single.just(true)

    private fun accountServer() = DSMCore.getInstance().networkConfig.accountServerBaseUrl.trimEnd('/')

    fun getAuthTokenObservable(authCode: String): Observable<AuthToken> {
        val core = DSMCore.getInstance()
        val credentials = "${core.oauthClientId ?: core.getIntegratorKey()}:${core.clientSecret ?: ""}"
        val basic = "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
        return wrapSingleWithoutAuthenticationCheck(TAG, traceToken(),
            api().getAuthToken("${accountServer()}/oauth/token", basic, "authorization_code", authCode)).toObservable()
    }

    fun getUserInfoObservable(accessToken: String?): Observable<UserInfo> =
        wrapSingleWithoutAuthenticationCheck(TAG, traceToken(),
            api().getUserInfo("${accountServer()}/oauth/userinfo", "Bearer $accessToken")).toObservable()

    companion object {
        private const val TAG = "AuthenticationService"
    }
}
