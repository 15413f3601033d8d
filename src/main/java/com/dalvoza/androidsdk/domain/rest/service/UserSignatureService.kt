/*
 * Fetches a user's signature list and one signature image from the e-sign API, each as a Single
 * built by wrapSingle with a trace token.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.domain.rest.model.UserSignaturesResponse
import io.reactivex.Single
import okhttp3.ResponseBody

internal class UserSignatureService : ESignRetrofitService() {

    fun getUserSignatures(accountId: String, userId: String): Single<UserSignaturesResponse> =
        wrapSingle(TAG, traceToken()) { api().getUserSignatures(accountId, userId) }

    /**
     * The API call takes signatureId before imageType, the reverse of this method's parameter
     * order.
     */
    fun getUserSignatureImage(accountId: String, userId: String, imageType: String, signatureId: String): Single<ResponseBody> =
        wrapSingle(TAG, traceToken()) { api().getUserSignatureImage(accountId, userId, signatureId, imageType) }

    companion object {
        private const val TAG = "UserSignatureService"
    }
}
