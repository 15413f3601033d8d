/*
 * Runs an OAuth authorization-code sign-in inside a WebView. The view model observer is registered
 * before any page loads, so the token result from fetchAuthToken always has a receiver. The
 * sign-in URL comes from the core's account server, client id and redirect URI. The web view
 * client catches the redirect and passes its code to the view model, and the view model's live
 * data decides how the activity finishes. Both success and error end the activity, with RESULT_OK
 * or RESULT_CANCELED.
 */
package com.dalvoza.androidsdk.ui.activities

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dalvoza.androidsdk.DocuSign
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException
import com.dalvoza.androidsdk.ui.livedata.LiveDataWrapper
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus
import com.dalvoza.androidsdk.ui.viewmodels.LoginActivityViewModel
import com.dalvoza.androidsdk.ui.viewmodels.ViewModelFactory

/**
 * Sign-in through the account server's web page: the page redirects to the app's redirect URI
 * with a code, which the view model trades for the token and the user. The result goes to the
 * authentication delegate's proxy listener.
 */
class LoginActivity : DSIActivity() {

    private lateinit var viewModel: LoginActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(LoginActivityViewModel::class.java)
        viewModel.getUserInfoLiveDataWrapper().observe(this, Observer { onResult(it) })

        // With no redirect URI configured, the empty string makes every URL load normally, so no
        // redirect is ever caught.
        val redirectUri = DSMCore.getInstance().oauthRedirectUri ?: ""
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                if (redirectUri.isEmpty() || !url.toString().startsWith(redirectUri)) {
                    return false
                }
                val code = url.getQueryParameter("code")
                if (code.isNullOrEmpty()) {
                    finishWithError(DSAuthenticationException(url.getQueryParameter("error") ?: "No authorization code"))
                } else {
                    viewModel.fetchAuthToken(this@LoginActivity, code, intent.getStringExtra("userAccountID"))
                }
                // Returning true stops the web view from loading the redirect URI itself.
                return true
            }
        }
        // The page is loaded only on first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            webView.loadUrl(getSignInUrl(redirectUri))
        }
    }

    private fun getSignInUrl(redirectUri: String): String {
        val core = DSMCore.getInstance()
        return Uri.parse(core.networkConfig.accountServerBaseUrl.trimEnd('/') + "/oauth/auth").buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", "signature")
            .appendQueryParameter("client_id", core.oauthClientId ?: "")
            .appendQueryParameter("redirect_uri", redirectUri)
            .apply { intent.getStringExtra("email")?.let { appendQueryParameter("login_hint", it) } }
            .build().toString()
    }

    /**
     * Called by the observer for each live-data update. LOADING is ignored, and SUCCESS with null
     * data does nothing.
     */
    private fun onResult(result: LiveDataWrapper<DSUser, DSAuthenticationException>) {
        when (result.status) {
            ResourceStatus.SUCCESS -> result.data?.let { user ->
                DSMDomain.getInstance().proxyAuthenticationListener?.onSuccess(user)
                setResult(Activity.RESULT_OK)
                finish()
            }
            ResourceStatus.ERROR -> {
                // An error posted without an exception is still reported, as an exception with a
                // null message.
                val exception = result.exception ?: DSAuthenticationException(null)
                // Another account's user is replaced only when the app asked for cached data to
                // be cleared, as in the delegate's own sign-in paths.
                if (exception.message == LoginActivityViewModel.ERROR_AUTHENTICATION_LOGGED_IN_WITH_DIFFERENT_ACCOUNT &&
                    DocuSign.getInstance().clearCachedData) {
                    // This branch does not finish the activity or call the listener.
                    viewModel.clearCachedDataAndStoreAuthUser(this)
                } else {
                    finishWithError(exception)
                }
            }
            ResourceStatus.LOADING -> Unit
        }
    }

    /**
     * Shared by the redirect error path and the view-model error path. It tells the proxy listener
     * first, then sets RESULT_CANCELED and finishes.
     */
    private fun finishWithError(exception: DSAuthenticationException) {
        DSMDomain.getInstance().proxyAuthenticationListener?.onError(exception)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
