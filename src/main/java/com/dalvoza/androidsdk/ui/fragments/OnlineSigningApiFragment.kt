/*
 * Base of the fragments that show a signing page. setWebViewClient and setWebChromeClient install
 * clients in which every callback calls an open method of this class. Subclasses change web view
 * behaviour by overriding those methods instead of writing their own clients. The defaults allow
 * every navigation, open no new windows, show and hide retrieveProgressBar around page loads, and
 * refuse SSL errors, HTTP auth challenges and file choosers. displayDialog adds at most one
 * confirmation dialog per tag.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dalvoza.androidsdk.domain.models.SigningApiAdoptSignatureTabDetails
import com.dalvoza.androidsdk.domain.models.SigningApiConsumerDisclosure
import com.dalvoza.androidsdk.domain.models.SigningApiDeclineOptions

/**
 * Base of the fragments that show a signing page: the web view's clients forward to the
 * overridable hooks below, and [displayDialog] shows a confirmation dialog.
 */
abstract class OnlineSigningApiFragment : Fragment() {

    /** What the activity hosting a signing page does for it. */
    interface IOnlineSigningApiFragment {
        fun signingFinished()
        fun signingCanceled()
        fun signingDeclined()
        fun signingFailedAccessCode()
        fun signingCanDeclineChanged(canDecline: Boolean)
        fun signingConsumerDisclosureConsentRequested(signingFragment: OnlineSigningFragment, consumerDisclosure: SigningApiConsumerDisclosure?)
        fun signingDeclineRequested(declineOptions: SigningApiDeclineOptions?)
        fun signingInPersonSignerEmailRequested(signingFragment: OnlineSigningFragment)
        fun restartSigning(signingFragment: OnlineSigningFragment)
        fun signingAdoptSignatureOrInitials(signingFragment: OnlineSigningFragment, signatureOrInitialsTab: SigningApiAdoptSignatureTabDetails?)
        fun signingSignatureOrInitialsAdopted()
        fun signingFoundFormFields(signingFragment: OnlineSigningFragment)
        fun finishSigningWithError(errorMessage: String)
        fun updateMenuOptions()
        fun cacheSigningRenderTelemetryEvent(loadEndTime: Long)
        fun setTitle(title: String)
        fun setSubTitle(subTitle: String)
    }

    /**
     * Called on every page start and finish and on the legacy error hook, so the progress bar must
     * exist while the web view is loading.
     */
    abstract fun retrieveProgressBar(): ProgressBar

    /**
     * Returning null lets the web view fetch the request itself.
     */
    open fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? = null

    /**
     * Returning false lets the web view load the URL. The client overrides only this string form,
     * and WebViewClient's request-based form calls the string form by default, so navigations come
     * here.
     */
    open fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false

    /**
     * Returning false means no window is created, so a page's new-window request is dropped unless
     * a subclass handles resultMsg.
     */
    open fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean = false

    /**
     * Shown at each page start and hidden at finish, so a redirect chain may show it more than
     * once.
     */
    open fun onPageStarted(view: WebView, url: String) {
        retrieveProgressBar().visibility = ProgressBar.VISIBLE
    }

    open fun onPageFinished(view: WebView, url: String) {
        retrieveProgressBar().visibility = ProgressBar.GONE
    }

    /**
     * Hides the progress bar. The request-based hook below does not, so a subclass that overrides
     * that hook must handle the bar itself.
     */
    @Deprecated("")
    open fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        retrieveProgressBar().visibility = ProgressBar.GONE
    }

    open fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {}

    /**
     * Canceling refuses the resource that has the certificate error. A null handler is skipped.
     */
    open fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
    }

    /**
     * Canceling declines the HTTP auth challenge instead of sending credentials.
     */
    open fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        handler?.cancel()
    }

    /**
     * Answering null at once tells the web view that no file was picked, so the page's file input
     * finishes with nothing.
     */
    open fun onFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {
        filePathCallback?.onReceiveValue(null)
    }

    open fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {}

    /**
     * Every override calls this fragment's open method when the event happens, so subclass
     * overrides apply to this client.
     */
    fun setWebViewClient(webView: WebView) {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
                this@OnlineSigningApiFragment.shouldInterceptRequest(view, request)

            @Deprecated("")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                this@OnlineSigningApiFragment.shouldOverrideUrlLoading(view, url)

            // The favicon is dropped; hooks get only the view and URL.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) =
                this@OnlineSigningApiFragment.onPageStarted(view, url)

            override fun onPageFinished(view: WebView, url: String) =
                this@OnlineSigningApiFragment.onPageFinished(view, url)

            @Deprecated("")
            @Suppress("DEPRECATION")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) =
                this@OnlineSigningApiFragment.onReceivedError(view, errorCode, description, failingUrl)

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
                this@OnlineSigningApiFragment.onReceivedError(view, request, error)

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) =
                this@OnlineSigningApiFragment.onReceivedSslError(view, handler, error)

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) =
                this@OnlineSigningApiFragment.onReceivedHttpAuthRequest(view, handler, host, realm)

            override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) =
                this@OnlineSigningApiFragment.onReceivedLoginRequest(view, realm, account, args)
        }
    }

    fun setWebChromeClient(webView: WebView) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean =
                this@OnlineSigningApiFragment.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

            // onShowFileChooser always returns true, saying the callback has been taken over, even
            // when the default answers it with null at once.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                onFileChooser(webView, filePathCallback, fileChooserParams)
                return true
            }
        }
    }

    /** Shows a confirmation dialog whose answers reach this fragment (or else its activity). */
    fun displayDialog(
        fragmentManager: FragmentManager,
        tag: String,
        title: String?,
        message: String?,
        positiveCta: String?,
        negativeCta: String?,
        neutralCta: String? = null,
        cancelable: Boolean = true
    ): GenericConfirmationDialogFragment? {
        // Returns null and shows nothing when the manager is destroyed or already holds a fragment
        // with this tag. For example, a call while a dialog tagged "leave" is still showing
        // returns null.
        if (fragmentManager.isDestroyed || fragmentManager.findFragmentByTag(tag) != null) return null
        val params = Bundle().apply {
            putString(GenericConfirmationDialogFragment.PARAM_SPECIFIC_TAG, tag)
            putString(GenericConfirmationDialogFragment.PARAM_TITLE, title)
            putString(GenericConfirmationDialogFragment.PARAM_MESSAGE, message)
            putString(GenericConfirmationDialogFragment.PARAM_POSITIVE_CTA, positiveCta)
            putString(GenericConfirmationDialogFragment.PARAM_NEGATIVE_CTA, negativeCta)
            putString(GenericConfirmationDialogFragment.PARAM_NEUTRAL_CTA, neutralCta)
            putBoolean(GenericConfirmationDialogFragment.PARAM_CANCELABLE, cancelable)
        }
        // show() uses the same tag as the fragment tag. Whether answers reach this fragment
        // depends on the manager passed: with its child manager, this fragment is the dialog's
        // parent, and otherwise answers go to the activity if it implements the interface.
        return GenericConfirmationDialogFragment.newInstance(params).also { it.show(fragmentManager) }
    }
}
