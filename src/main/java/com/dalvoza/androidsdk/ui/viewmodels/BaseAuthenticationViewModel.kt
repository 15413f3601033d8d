/*
 * Follow-up steps that subclasses run for a signed-in user. Each step is switched on by a
 * preference flag, runs on the io scheduler and delivers its result on the main thread. Any
 * failure is posted to the shared result as a DSAuthenticationException. Only
 * getConsumerDisclosure ever posts the user as success, so the sign-in is reported complete only
 * through that method.
 */
package com.dalvoza.androidsdk.ui.viewmodels

import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.domain.db.repository.ConsumerDisclosureRepository
import com.dalvoza.androidsdk.domain.rest.service.AccountService
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * After a sign-in: loads the account settings and the consumer disclosure when the app asked for
 * them, then reports the signed-in user.
 */
internal abstract class BaseAuthenticationViewModel(
    private val accountService: AccountService,
    private val sharedPreferences: DSISharedPreferences
) : BaseViewModel<DSUser, DSAuthenticationException>() {

    /**
     * The fetched settings are not used here. Success posts nothing, and only a failure reaches
     * the shared result.
     */
    fun getSettings(user: DSUser) {
        if (!sharedPreferences.includeAccountSettingsWhileLogin) return
        addDisposableToCompositeDisposable(
            accountService.getAccountSettings(user.accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { setLiveDataWrapperException(DSAuthenticationException(it.message)) })
        )
    }

    fun getConsumerDisclosure(user: DSUser) {
        // With the disclosure step switched off, the user is reported as signed in at once, with
        // no network call.
        if (!sharedPreferences.includeConsumerDisclosureWhileLogin) {
            setLiveDataWrapperSuccessValue(user)
            return
        }
        // The disclosure is saved to the local database on the io thread before success is posted
        // with the user, so observers see it stored first.
        addDisposableToCompositeDisposable(
            accountService.getAccountConsumerDisclosure(user.accountId)
                .doOnSuccess { ConsumerDisclosureRepository().saveConsumerDisclosureToDb(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ setLiveDataWrapperSuccessValue(user) },
                    { setLiveDataWrapperException(DSAuthenticationException(it.message)) })
        )
    }
}
