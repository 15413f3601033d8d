/*
 * Two account-level reads. Each one is wrapped by wrapSingle with the class tag and a fresh trace
 * token per call, and builds its Call inside the lambda given to wrapSingle.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.domain.rest.model.AccountSettings
import com.dalvoza.esign.model.ConsumerDisclosure
import io.reactivex.Single

internal class AccountService : ESignRetrofitService() {

    fun getAccountSettings(accountId: String): Single<AccountSettings> =
        wrapSingle(TAG, traceToken()) { api().getAccountSettings(accountId) }

    fun getAccountConsumerDisclosure(accountId: String): Single<ConsumerDisclosure> =
        wrapSingle(TAG, traceToken()) { api().getAccountConsumerDisclosure(accountId) }

    companion object {
        private const val TAG = "AccountService"
    }
}
