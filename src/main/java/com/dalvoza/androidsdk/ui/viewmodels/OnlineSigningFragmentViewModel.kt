/*
 * Builds the signing page URLs and drives the signing page's JavaScript object through the held
 * WebView. URL builders pick a locale from the saved language preference or the device locale,
 * then rewrite and extend the given URL. Most page calls go through evaluateSigningApiMethod,
 * which prefixes the DSSigning object and runs only while isInteractable is true. Results come
 * back as raw strings in ValueCallbacks and are turned into Booleans, Ints or parsed models before
 * being handed to a SigningValueCallback. The event bridge and print hooks are installed with
 * plain evaluateJavascript, so they do not wait for isInteractable.
 */
package com.dalvoza.androidsdk.ui.viewmodels

import android.webkit.ValueCallback
import android.webkit.WebView

import androidx.lifecycle.ViewModel

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.models.SigningApiAdoptSignatureTabDetails
import com.dalvoza.androidsdk.domain.models.SigningApiConsumerDisclosure
import com.dalvoza.androidsdk.domain.models.SigningApiDeclineRequest
import com.dalvoza.androidsdk.domain.models.SigningApiFinish
import com.dalvoza.androidsdk.domain.models.SigningApiGeoLocation
import com.dalvoza.androidsdk.dsmodels.DSLanguage
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningFragment
import com.dalvoza.androidsdk.ui.listeners.IBooleanCallback
import com.dalvoza.androidsdk.ui.util.UIUtils

import java.util.Locale

import org.apache.commons.lang3.StringEscapeUtils

class OnlineSigningFragmentViewModel : ViewModel() {

    companion object {
        private const val TAG = "OnlineSigningFragmentViewModel"
        /**
         * Sent as the version query parameter in both URL builders.
         */
        private const val DS_SIGNING_API_VERSION = 1
        /**
         * Global JavaScript object name that every signing API call is prefixed with.
         */
        private const val DS_SIGNING = "DSSigning"
        /**
         * The SUPPRESS flags are formatted as JavaScript booleans into the suppress block of
         * DSSigning.init.
         */
        private const val SUPPRESS_COMMENTS = true
        private const val SUPPRESS_SIGNING_ERROR_DIALOG = true
        private const val SUPPRESS_SESSION_ENDING_DIALOG = true
        private const val SUPPRESS_CC_RECIPIENTS_DIALOG = true
        private const val SUPPRESS_ADVANCED_PAYMENTS_DIALOG = true
        private const val SUPPRESS_APPLY_DIGITAL_CERT_DIALOG = true
    }

    /**
     * Target of every evaluateJavascript call; while null, scripts are skipped and callbacks are
     * never invoked.
     */
    var webView: WebView? = null
    /**
     * Gate for evaluateSigningApiMethod: while false, signing API calls are dropped without
     * calling their callback.
     */
    var isInteractable = false
    var isSigningErrorDialogDisplayed = false
    var faxPending = false
    var downloadReceiverRegistered = false

    /**
     * Expects webViewUrl to already carry a query string, since parameters are appended with a
     * leading "&". Example: ".../Member/Page?id=1" with a saved "en" code gives
     * ".../signing/Page?id=1&platform=android&version=1&locale=en".
     */
    @Throws(DSMCoreException::class)
    fun getLocalizedSigningUrl(webViewUrl: String): String {
        val appContext = DSMCore.getInstance().context
        val prefs = DSISharedPreferences(appContext)

        val languageCode = prefs.languageCode
        // A saved code counts only if some DSLanguage has exactly that code; an unknown or missing
        // code falls back to the device locale.
        val languages = DSLanguage.values().filter { language -> language.languageCode == languageCode }
        var language = languages.firstOrNull()?.languageCode

        if (language == null) {
            language = Locale.getDefault().language
        }

        // Script-tagged Chinese locales are mapped to their plain forms
        if (language == "zh_TW_#Hant") {
            language = "zh_TW"
        } else if (language == "zh_CN_#Hans") {
            language = "zh_CN"
        }

        // "Member" pages are replaced by "signing" pages
        return String.format("%s&platform=android&version=%d&locale=%s", webViewUrl.replace("Member", "signing"), DS_SIGNING_API_VERSION, language)
    }

    /**
     * Same locale selection as getLocalizedSigningUrl, but the URL gets insession=1 and no
     * platform parameter.
     */
    @Throws(DSMCoreException::class)
    fun getCaptiveSigningUrl(webViewUrl: String): String {
        val appContext = DSMCore.getInstance().context
        val prefs = DSISharedPreferences(appContext)

        val languageCode = prefs.languageCode
        val languages = DSLanguage.values().filter { language -> language.languageCode == languageCode }
        var language = languages.firstOrNull()?.languageCode

        if (language == null) {
            language = Locale.getDefault().language
        }

        // Script-tagged Chinese locales are mapped to their plain forms
        if (language == "zh_TW_#Hant") {
            language = "zh_TW"
        } else if (language == "zh_CN_#Hans") {
            language = "zh_CN"
        }

        // "Member" pages are replaced by "signing" pages
        return webViewUrl.replace("Member", "signing").run { String.format("%s&version=%d&insession=1&locale=%s", this, DS_SIGNING_API_VERSION, language) }
    }

    @Throws(DSMCoreException::class)
    fun getCaptiveSigningUrlWithBranding(webViewUrl: String): String {
        val captiveSigningUrl = getCaptiveSigningUrl(webViewUrl)
        // Already percent-encoded, so it is inserted into the URL as is.
        val tDssFields = "%7B%22SIGN_27572_EmbeddedBrandRedirectUrl%22%3Atrue%7D"
        return String.format("%s&t_dss=%s", captiveSigningUrl, tDssFields)
    }

    /**
     * Logs each script before running it; the callback receives the script result as a
     * JSON-encoded string.
     */
    fun evaluateJavascript(javascript: String, valueCallback: ValueCallback<String?>?) {
        DSMLog.v(OnlineSigningFragment.TAG, "evaluateJS: $javascript")
        webView?.evaluateJavascript(javascript, valueCallback)
    }

    fun evaluateSigningApiMethod(method: String, valueCallback: ValueCallback<String?>?) {
        if (isInteractable) {
            // Example: "getPageCount()" becomes "DSSigning.getPageCount()".
            val javascript = String.format("%s.%s", DS_SIGNING, method)
            evaluateJavascript(javascript, valueCallback)
        }
    }

    /**
     * onTrue runs only when the result string is "true" (case ignored); any other result,
     * including null, runs onFalse.
     */
    fun evaluateBooleanSigningApiMethod(method: String, callback: IBooleanCallback) {
        evaluateSigningApiMethod(method,
            ValueCallback { value ->
                if (value.toBoolean()) {
                    callback.onTrue()
                } else {
                    callback.onFalse()
                }
            }
        )
    }

    /**
     * First checks that window.DSSigning exists; init runs only if it does, and nothing is retried
     * otherwise.
     */
    fun connectSigningEventInterface() {
        evaluateJavascript(
            String.format("window.%s != null", DS_SIGNING),
            ValueCallback { value ->
                if (value.toBoolean()) {
                    // The sendMessage hook stringifies object payloads to JSON so the native
                    // receiver always gets a string or primitive.
                    val js =
                    "%s.init({" +
                        "    sendMessage: function(id, data) {" +
                        "        var filteredData = data instanceof Object ? JSON.stringify(data) : data;" +
                        "        DSSigningApplication.receiveMessage(id, filteredData);" +
                        "    }," +
                        "    suppress:{" +
                        "        addCCRecipientsDialog: %b," +
                        "        advancedPaymentDialog: %b," +
                        "        applyDigitalCertificateDialog: %b," +
                        "        comments: %b," +
                        "        sessionAboutToEndDialog: %b," +
                        "        signingErrorDialog: %b" +
                        "    }" +
                        "});"
                    evaluateJavascript(
                        String.format(
                            js,
                            DS_SIGNING,
                            SUPPRESS_ADVANCED_PAYMENTS_DIALOG,
                            SUPPRESS_APPLY_DIGITAL_CERT_DIALOG,
                            SUPPRESS_CC_RECIPIENTS_DIALOG,
                            SUPPRESS_COMMENTS,
                            SUPPRESS_SESSION_ENDING_DIALOG,
                            SUPPRESS_SIGNING_ERROR_DIALOG
                        ),
                        null
                    )
                }
            }
        )
    }

    /**
     * Uses the passed WebView, not the field, so it can run before the field is assigned.
     */
    fun connectPrintInterface(webView: WebView) {
        // Replaces the page's print and close functions so both are reported natively as "print"
        // and "close" messages.
        webView.evaluateJavascript(
            "window.print = function() { DSSigningApplicationPrint.receiveMessage('print'); }",
            null
        )
        webView.evaluateJavascript(
            "self.close = function() { DSSigningApplicationPrint.receiveMessage('close');}",
            null
        )
    }

    fun isFreeform(freeformCallback: SigningValueCallback<Boolean>) {
        val callback = ValueCallback { value: String? ->
            freeformCallback.onReceiveValue(value.toBoolean())
        }
        // %1$s reuses DS_SIGNING twice; the page counts as freeform if GetE('ddFreeform') is
        // non-null, or if DSSigning has an isFreeform function and it returns true.
        val getIsFreeformMethod = String.format("GetE('ddFreeform') != null || (%1\$s.isFreeform && %1\$s.isFreeform())", DS_SIGNING)
        evaluateJavascript(getIsFreeformMethod, callback)
    }

    fun getUiVersion(apiVersionCallback: SigningValueCallback<Int>) {
        val callback = ValueCallback { value: String? ->
            apiVersionCallback.onReceiveValue(value?.replace("\"", "")!!.toInt())
        }
        evaluateSigningApiMethod("getUiVersion()", callback)
    }

    fun setGeoLocation(geoLocation: SigningApiGeoLocation) {
        // The Gson output is inlined as a JavaScript object literal argument.
        val json = DSMUtils.gson.toJson(geoLocation)
        val setGeoLocationMethod = String.format("setGeoLocation(%s)", json)
        evaluateSigningApiMethod(setGeoLocationMethod, null)
    }

    fun declineSigning(reason: String?, withdrawConsent: Boolean) {
        val signingApiDeclineRequest = SigningApiDeclineRequest(reason, withdrawConsent)
        val json = DSMUtils.gson.toJson(signingApiDeclineRequest)
        val declineSigningMethod = String.format("decline(%s)", json)
        evaluateSigningApiMethod(declineSigningMethod, null)
    }

    fun applyFormFields(apply: Boolean) {
        val applyFormFieldsMethod = String.format("applyFormFields(%s)", apply.toString())
        evaluateSigningApiMethod(applyFormFieldsMethod, null)
    }

    fun adoptSignature(signatureImageId: String) {
        val adoptSignatureMethod = String.format("adoptSignature({ signatureGuid: '%s' })", signatureImageId)
        evaluateSigningApiMethod(adoptSignatureMethod, null)
    }

    fun adoptInitials(initialsImageId: String) {
        val adoptInitialsMethod = String.format("adoptSignature({ initialsGuid: '%s' })", initialsImageId)
        evaluateSigningApiMethod(adoptInitialsMethod, null)
    }

    fun adoptSignatureOrInitials(base64Image: String, isSignatureDrawn: Boolean) {
        val method = if (isSignatureDrawn) "draw" else "upload-external-app"
        // A drawn image is reported with method "draw", anything else with "upload-external-app".
        val adoptSignatureOrInitialsMethod = String.format("adoptSignature({ imageData: '%s', method: '%s' })", base64Image, method)
        evaluateSigningApiMethod(adoptSignatureOrInitialsMethod, null)
    }

    fun cancelAdoptSignatureOrInitials() {
        // Calling adoptSignature with no argument cancels the adoption.
        val cancelAdoptSignatureOrInitialsMethod = "adoptSignature()"
        evaluateSigningApiMethod(cancelAdoptSignatureOrInitialsMethod, null)
    }

    fun acceptConsumerDisclosure() {
        val acceptConsumerDisclosureMethod = "setConsumerDisclosureAccepted(true)"
        evaluateSigningApiMethod(acceptConsumerDisclosureMethod, null)
    }

    fun getConsumerDisclosure(disclosureCallback: SigningValueCallback<SigningApiConsumerDisclosure>) {
        val callback = ValueCallback { value: String? ->
            val disclosure = UIUtils.parseJsonResponse(value, SigningApiConsumerDisclosure::class.java)
            disclosureCallback.onReceiveValue(disclosure)
        }
        evaluateSigningApiMethod("getConsumerDisclosure()", callback)
    }

    fun getCurrentSignatureTabDetails(signatureTabCallback: SigningValueCallback<SigningApiAdoptSignatureTabDetails>) {
        val callback = ValueCallback { value: String? ->
            val signatureTabDetails = UIUtils.parseJsonResponse(value, SigningApiAdoptSignatureTabDetails::class.java)
            signatureTabCallback.onReceiveValue(signatureTabDetails)
        }
        evaluateSigningApiMethod("getAdoptSignatureTabDetails()", callback)
    }

    fun keepSessionAlive() {
        val keepSessionAliveMethod = "continueSigning()"
        evaluateSigningApiMethod(keepSessionAliveMethod, null)
    }

    fun setInPersonSignerEmail(inPersonSignerEmail: String?) {
        // Escaping keeps quotes and backslashes in the email from ending the single-quoted
        // literal; a null email becomes null, which String.format writes as 'null'.
        val signerEmail = StringEscapeUtils.escapeEcmaScript(inPersonSignerEmail)
        val setInPersonSignerEmailMethod = String.format("setInPersonSignerEmail('%s')", signerEmail)
        evaluateSigningApiMethod(setInPersonSignerEmailMethod, null)
    }

    fun cancelSigning() {
        val cancelSigningMethod = "exit()"
        evaluateSigningApiMethod(cancelSigningMethod, null)
    }

    fun getPageCount(pageCountCallback: SigningValueCallback<Int>) {
        val callback = ValueCallback { value: String? ->
            if (value == null || value.equals("null", ignoreCase = true)) {
                // getPageCount can sometimes return literal java.lang.String value "null", not Javascript null.
                pageCountCallback.onReceiveValue(0)
            } else {
                pageCountCallback.onReceiveValue(value.toInt())
            }
        }
        evaluateSigningApiMethod("getPageCount()", callback)
    }

    fun autoNavigate() {
        val autoNavigateMethod = "autoNavigate()"
        evaluateSigningApiMethod(autoNavigateMethod, null)
    }

    fun finishSigning(finishedCallback: SigningValueCallback<Boolean>) {
        val callback = ValueCallback { value: String? ->
            val finish = UIUtils.parseJsonResponse(value, SigningApiFinish::class.java)
            // Reports true only when a parsed result exists and its finished flag is set; a null
            // parse result gives false.
            finishedCallback.onReceiveValue(finish != null && finish.finished)
        }
        evaluateSigningApiMethod("finish()", callback)
    }

    /**
     * Reads the preference anew on every call, so changes apply without restarting the screen.
     */
    fun isDeclineMenuOptionVisible(): Boolean {
        val appContext = DSMCore.getInstance().context
        val prefs = DSISharedPreferences(appContext)
        return prefs.isDeclineToSignOnlineSigningOptionVisible
    }

    /**
     * Hands back converted results from the page; value may be null, for example when parsing
     * gives nothing.
     */
    interface SigningValueCallback<T> {
        fun onReceiveValue(value: T?)
    }
}
