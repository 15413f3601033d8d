package com.dalvoza.androidsdk.delegates

import android.content.Context
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.domain.db.repository.ConsumerDisclosureRepository
import com.dalvoza.androidsdk.domain.rest.model.AccountSettings
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.listeners.DSAuthenticationListener
import com.dalvoza.androidsdk.listeners.DSGetAccountSettingsListener
import com.dalvoza.androidsdk.listeners.DSGetConsumerDisclosureListener
import com.dalvoza.esign.model.ConsumerDisclosure
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

private const val TAG = "DelegateObservers"

/** After the account settings load, the user's stored signature is fetched. */
internal fun accountSettingsObserver(
    context: Context,
    delegate: DSAuthenticationDelegate,
    listener: DSAuthenticationListener?,
    accountSettingsListener: DSGetAccountSettingsListener?,
    dsUser: DSUser
): SingleObserver<AccountSettings> = object : SingleObserver<AccountSettings> {
    // Not tracked by the delegate: a sign-in that reports first must not end this request.
    override fun onSubscribe(d: Disposable) = Unit

    override fun onSuccess(settings: AccountSettings) {
        delegate.getUserSignature(listener, accountSettingsListener)
    }

    override fun onError(e: Throwable) {
        DSMLog.e(TAG, "Failed to load account settings of ${dsUser.accountId}", e)
        listener?.onSuccess(dsUser)
        accountSettingsListener?.onError(e.message)
    }
}

/** The account's consumer disclosure is kept in the database and handed to [listener]. */
internal fun consumerDisclosureObserver(
    listener: DSGetConsumerDisclosureListener?,
    dsDelegate: DSAuthenticationDelegate
): SingleObserver<ConsumerDisclosure> = object : SingleObserver<ConsumerDisclosure> {
    // Not tracked by the delegate: the sign-in that starts it reports without waiting for it.
    override fun onSubscribe(d: Disposable) = Unit

    override fun onSuccess(consumerDisclosure: ConsumerDisclosure) {
        ConsumerDisclosureRepository().saveConsumerDisclosureToDb(consumerDisclosure)
        listener?.onSuccess(consumerDisclosure)
    }

    override fun onError(e: Throwable) {
        listener?.onError(e.message)
    }
}
