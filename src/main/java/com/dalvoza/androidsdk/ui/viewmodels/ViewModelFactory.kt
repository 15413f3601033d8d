/*
 * Returns a new instance for each view model class it knows. Only LoginActivityViewModel gets
 * dependencies, built here from services and from preferences bound to the core's context. Any
 * other class throws IllegalArgumentException.
 */
package com.dalvoza.androidsdk.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.domain.rest.service.AccountService
import com.dalvoza.androidsdk.domain.rest.service.AuthenticationService

/** Makes the SDK's view models. */
class ViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        OnlineSigningActivityViewModel::class.java -> OnlineSigningActivityViewModel()
        OnlineSigningFragmentViewModel::class.java -> OnlineSigningFragmentViewModel()
        EnvelopeViewModel::class.java -> EnvelopeViewModel()
        DownloadFileViewModel::class.java -> DownloadFileViewModel()
        LoginActivityViewModel::class.java ->
            LoginActivityViewModel(AuthenticationService(), AccountService(), DSISharedPreferences(DSMCore.getInstance().context))
        else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
    } as T
}
