/*
 * Runs a web-based signing session inside a WebView and turns what the page reports into calls on
 * the hosting activity, which must implement IOnlineSigningApiFragment for events to be acted on.
 * newInstance packs launch values into arguments. onCreate builds the view models, onCreateView
 * binds the views, and onViewCreated reads the arguments, configures the WebView and loads the
 * chosen URL. Page script posts messages through SigningEventInterface, which moves them to the UI
 * thread for handleMessage, while navigations carrying an event query parameter go through
 * didHandleUrlEvent. Error and confirmation dialogs carry a tag string, and the
 * genericConfirmation callbacks route each tag to restart, cancel, finish or keep-alive. Shared
 * state such as viewModel.isInteractable, canFinish, canDecline and currentDialog ties these paths
 * together.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.print.PrintAttributes
import android.print.PrintManager
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dalvoza.androidsdk.core.BuildConfig
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.telemetry.models.TelemetryEventCategory
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMNetworkUtils
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.models.SigningApiAdoptSignatureTabDetails
import com.dalvoza.androidsdk.domain.models.SigningApiCanFinishChanged
import com.dalvoza.androidsdk.domain.models.SigningApiConsumerDisclosure
import com.dalvoza.androidsdk.domain.models.SigningApiDeclineOptions
import com.dalvoza.androidsdk.domain.models.SigningApiError
import com.dalvoza.androidsdk.domain.models.SigningApiGeoLocation
import com.dalvoza.androidsdk.domain.models.SigningApiSigningError
import com.dalvoza.androidsdk.domain.util.LocationUpdatesManager
import com.dalvoza.androidsdk.domain.util.RecipientUtils
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.ui.R
import com.dalvoza.androidsdk.ui.activities.CaptiveSigningActivity
import com.dalvoza.androidsdk.ui.activities.DSIActivity
import com.dalvoza.androidsdk.ui.fragments.GenericConfirmationDialogFragment.IGenericConfirmationDialogInterface
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningApiFragment.IOnlineSigningApiFragment
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus
import com.dalvoza.androidsdk.ui.util.BrandingUtils
import com.dalvoza.androidsdk.ui.util.UIUtils
import com.dalvoza.androidsdk.ui.viewmodels.DownloadFileViewModel
import com.dalvoza.androidsdk.ui.viewmodels.OnlineSigningFragmentViewModel
import com.dalvoza.androidsdk.ui.viewmodels.OnlineSigningFragmentViewModel.SigningValueCallback
import com.dalvoza.androidsdk.ui.viewmodels.ViewModelFactory
import com.google.gson.GsonBuilder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/** Fragment presenting the online signing experience in a web view */
class OnlineSigningFragment : OnlineSigningApiFragment(),
    LocationUpdatesManager.ILocationUpdate,
    DSIActivity.ILocationAccess,
    IGenericConfirmationDialogInterface {

    /**
     * Dialog tags below are handed to displayDialog and come back through the genericConfirmation
     * callbacks, so each tag must match a branch there to have any effect. The two SIGNING_ERR
     * constants serve twice: as substrings searched for in load-error descriptions and as the tags
     * of the dialogs those errors open.
     */
    companion object {
        val TAG = OnlineSigningFragment::class.java.simpleName
        /**
         * One of these suffixes is appended to the WebView's default user agent in createWebView:
         * captive signing with isAuthNeeded set takes the captive suffix, captive signing without
         * it takes the URL suffix, and every other session takes the online suffix.
         */
        private const val USER_AGENT_ONLINE_SIGNING = " - DROIDSDK Signing"
        private const val USER_AGENT_CAPTIVE_SIGNING = " - DROIDSDK Captive Signing"
        private const val USER_AGENT_CAPTIVE_SIGNING_URL = " - DROIDSDK URL Signing"
        /**
         * Argument keys written by newInstance and read back in onViewCreated; renaming one side
         * alone would leave the fragment reading null or false.
         */
        const val EXTRA_ENVELOPE_ID = "EnvelopeId"
        const val EXTRA_RECIPIENT_ID = "RecipientId"
        const val EXTRA_WEB_URL = "webUrl"
        const val EXTRA_ENVELOPE_NAME = "envelopeName"
        const val EXTRA_CURRENT_SIGNER_NAME = "currentSignerName"
        const val EXTRA_CURRENT_SIGNER_TYPE = "currentSignerType"
        const val EXTRA_SIGNER_ALSO_SENDER = "isSignerAlsoSender"
        const val EXTRA_IS_CAPTIVE_SIGNING = "isCaptiveSigning"
        const val EXTRA_BRAND_ID = "brandId"
        private const val DIALOG_SIGNING_ERROR_TRY_AGAIN = "DialogSigningErrorTryAgain"
        private const val DIALOG_SIGNING_ERROR_RELOAD = "DialogSigningErrorReload"
        private const val DIALOG_SIGNING_ERROR_CANCEL_SIGNING = "DialogSigningErrorCancelSigning"
        private const val DIALOG_ID_CHECK_FAILED = "DialogIDCheckFailed"
        private const val DIALOG_ACCESS_CODE_FAILED = "DialogAcessCodeFailed"
        const val DIALOG_SIGNING_APPLY_FORM_FIELDS = "DialogSigningApplyFormFields"
        private const val DIALOG_SIGNING_EXCEPTION = "DialogSigningException"
        const val DIALOG_SIGNING_ERROR_CORRECT_TRY_AGAIN = "DialogSigningErrorCorrectTryAgain"
        public const val DIALOG_SIGNING_DISCARD = "DialogSigningDiscard"
        private const val DIALOG_SESSION_ABOUT_TO_EXPIRE = "DialogSessionAboutToExpire"
        private const val DIALOG_SHOW_ERROR_FINISH = "DialogShowErrorAndFinish"
        /**
         * Names under which the bridge objects are exposed to page script;
         * removeJavascriptInterface calls elsewhere must use the same names to detach them.
         */
        private const val DS_SIGNING_EVENT_INTERFACE = "DSSigningApplication"
        private const val DS_PRINT_INTERFACE = "DSSigningApplicationPrint"
        /**
         * Matched against the upper-cased error description in onReceivedError, so a description
         * such as "net::err_empty_response" still matches.
         */
        private const val SIGNING_ERR_EMPTY_RESPONSE_EXCEPTION = "ERR_EMPTY_RESPONSE"
        private const val SIGNING_ERR_CONNECTION_RESET_EXCEPTION = "ERR_CONNECTION_RESET"
        private const val WEB_VIEW_BLANK_PAGE = "about:blank"
        /**
         * Held in the companion, so one value is shared by every instance of the fragment;
         * getPickImageIntent sets it when it creates a camera output file, and it keeps its last
         * value otherwise.
         */
        private var photoUri: Uri? = null

        /**
         * Optional values are stored only when non-null, so onViewCreated reads null for any that
         * were left out; the two booleans are always stored and webUrl is stored even when null,
         * in which case onViewCreated loads nothing.
         */
        fun newInstance(envelopeId: String,
                        recipientId: String?,
                        envelopeName: String?,
                        signerName: String?,
                        signerType: DSRecipientType?,
                        isSignerAlsoSender: Boolean,
                        webUrl: String?,
                        isCaptiveSigning: Boolean,
                        brandId: String?): OnlineSigningFragment {
            val arguments = Bundle()
            arguments.putString(EXTRA_ENVELOPE_ID, envelopeId)
            recipientId?.let {
                arguments.putString(EXTRA_RECIPIENT_ID, it) }
            envelopeName?.let { arguments.putString(EXTRA_ENVELOPE_NAME, it) }
            signerName?.let { arguments.putString(EXTRA_CURRENT_SIGNER_NAME, it) }
            signerType?.let { arguments.putSerializable(EXTRA_CURRENT_SIGNER_TYPE, it) }
            arguments.putBoolean(EXTRA_SIGNER_ALSO_SENDER, isSignerAlsoSender)
            arguments.putString(EXTRA_WEB_URL, webUrl)
            arguments.putBoolean(EXTRA_IS_CAPTIVE_SIGNING, isCaptiveSigning)
            brandId?.let { arguments.putString(EXTRA_BRAND_ID, it)}
            val fragment = OnlineSigningFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Bridge object handed to addJavascriptInterface on the main WebView and on every popup
     * WebView, so messages from both reach the same handleMessage.
     */
    class SigningEventInterface(onlineSigningFragment: OnlineSigningFragment) {
        private val onlineSigningFragment: OnlineSigningFragment

        /**
         * Page script calls this on a thread that is not the main thread, so the work is posted to
         * the activity's UI thread; when the fragment has no activity the message is logged and
         * dropped.
         */
        @JavascriptInterface
        fun receiveMessage(messageId: String, data: String) {
            DSMLog.i(TAG + " .receiveMessage", "messageId: " + messageId + " data: " + data)
            onlineSigningFragment.activity?.runOnUiThread {
                onlineSigningFragment.handleMessage(messageId, data)
            }
        }

        init {
            this.onlineSigningFragment = onlineSigningFragment
        }
    }

    /**
     * Bridge exposed only on popup WebViews created in onCreateWindow; it understands the data
     * values "print" and "close" and ignores any other value.
     */
    class PrintInterface(onlineSigningFragment: OnlineSigningFragment) {
        private val onlineSigningFragment: OnlineSigningFragment

        @JavascriptInterface
        fun receiveMessage(data: String) {
            DSMLog.i(TAG + " .receiveMessage", "data: $data")
            onlineSigningFragment.activity?.runOnUiThread {
                if (data == "print") {
                    // Printing uses the popup's content, not the main signing page, and needs both
                    // a print service and an open popup; if either is null nothing happens.
                    val printManager = onlineSigningFragment.activity?.getSystemService(
                        Context.PRINT_SERVICE
                    ) as? PrintManager
                    printManager?.let {
                        onlineSigningFragment.popupWebView?.let { webView ->
                            // The document title follows the "&ti=" parameter of the URL
                            val documentTitle = webView.url?.split("&ti=")?.lastOrNull() ?: ""
                            val documentName = "Document $documentTitle"
                            val printAdapter = webView.createPrintDocumentAdapter(documentName)
                            it.print(documentName, printAdapter, PrintAttributes.Builder().build())
                        }
                    }
                } else if (data == "close") {
                    // Closing clears the spinner that onCreateWindow showed and tears down the
                    // popup, but only when the popup layout is still visible, so a repeated
                    // "close" does nothing.
                    onlineSigningFragment.popupWebViewLayout.let { layout ->
                        if (layout.visibility == View.VISIBLE) {
                            onlineSigningFragment.toggleProgressBar(false)
                            layout.removeAllViews()
                            layout.visibility = GONE
                        }
                    }
                }
            }
        }

        init {
            this.onlineSigningFragment = onlineSigningFragment
        }
    }

    /**
     * Updated from "canFinishChanged" messages; updateFinishButton turns it into the Finish or
     * Next label, which the next button's click handler then reads back.
     */
    private var canFinish = false
    /**
     * Changed only in getDeclineOptions, which notifies the host through signingCanDeclineChanged
     * whenever the value flips.
     */
    private var canDecline = false
    private var isSignerAlsoSender: Boolean? = null
    /**
     * Most recent dialog shown by this fragment; each new dialog replaces the reference, and
     * showSigningErrorFragment and onBackPressed dismiss the old one before showing theirs.
     */
    private var currentDialog: GenericConfirmationDialogFragment? = null
    /**
     * True until the first bridge message arrives; handleMessage clears it so the ready steps
     * (interactable flag, telemetry, decline options) run once per fragment instance.
     */
    private var awaitingFirstEvent = true
    /**
     * Created in createWebView and reused for each popup in onCreateWindow;
     * reloadSigningEventInterface re-registers this same object.
     */
    private lateinit var signingEventInterface: SigningEventInterface
    private var printInterface: PrintInterface? = null
    private lateinit var popupWebViewLayout: RelativeLayout
    /**
     * Replaced by a new WebView on every onCreateWindow call; PrintInterface reads whichever popup
     * is current.
     */
    private var popupWebView: WebView? = null
    private lateinit var webView: WebView
    private var isCaptiveSigning:Boolean = false
    private var isNativeComponentsInOnlineSigningDisabled: Boolean = false
    private var currentSignerName: String? = null
    private var currentSignerType: DSRecipientType? = null
    private var brandId: String? = null
    /**
     * Besides choosing the URL to load, its host decides which popup navigations stay inside the
     * popup.
     */
    private var webViewUrl: String? = null
    private var envelopeId: String? = null
    private var recipientId: String? = null
    private var envelopeName: String? = null
    /**
     * Set just before the first load; handleMessage subtracts it on the first message, so a load
     * started at 1000 ms whose first message arrives at 3500 ms reports a launch_duration of 2500.
     */
    private var startLoadTime: Long = 0
    /**
     * Set only when a signing error ends in the error-and-finish dialog; while true, further
     * "signingErrorOccurred" messages show nothing, and the positive action on that dialog clears
     * it.
     */
    private var isSigningErrorDialogDisplayed: Boolean = false

    /**
     * Attached to the main WebView for zip downloads in didHandleUrlEvent and to the popup for
     * document links in onCreateWindow; only URLs matching one of the path fragments below are
     * downloaded, any other download is ignored.
     */
    private val downloadListener = object : DownloadListener {

        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String?,
            mimeType: String,
            contentLength: Long
        ) {
            // Each check is a case-insensitive substring test, so "EnvelopePDF.aspx" and
            // "envelopepdf.aspx" both match.
            when {
                (url.lowercase(Locale.getDefault()).contains("envelopepdf.aspx")) ||
                    (url.lowercase(Locale.getDefault()).contains("envelopeesign.aspx")) ||
                    (url.lowercase(Locale.getDefault())
                        .contains("printableversiondocumentpdf.aspx")) ||
                    (url.contains("download/zip", true)) ||
                    (url.lowercase(Locale.getDefault())
                        .contains("signonpaper/download")) -> {

                    // The completion receiver is registered before the download starts, and the
                    // view-model flag lets onDestroy know it has something to unregister.
                    activity?.let {
                        it.registerReceiver(downloadFileViewModel.downloadReceiver,
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                        viewModel.downloadReceiverRegistered = true
                    }

                    val downloadUrl = DownloadFileViewModel.DownloadUrl(
                        url,
                        mimeType,
                        userAgent
                    )
                    // The download view model checks storage permissions first; their result comes
                    // back through onRequestPermissionsResult below.
                    activity?.let { downloadFileViewModel.checkPermissionsAndDownloadFile(it, downloadUrl) }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Both view models are assigned in onCreate only when an activity is present; every later
     * lifecycle method and message handler assumes they are set.
     */
    private lateinit var viewModel: OnlineSigningFragmentViewModel
    private lateinit var downloadFileViewModel: DownloadFileViewModel

    /**
     * View models are scoped to this fragment, so they outlive configuration changes but not the
     * fragment; registering as location listener lets LocationUpdatesManager call
     * onLocationUpdate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(this, ViewModelFactory())
                .get(OnlineSigningFragmentViewModel::class.java)
            downloadFileViewModel = ViewModelProviders.of(this, ViewModelFactory())
                .get(DownloadFileViewModel::class.java)
        }
        setHasOptionsMenu(true)
        LocationUpdatesManager.setLocationListener(this)
    }

    /**
     * Each resume drops any popup left open, reloads the page if a fax flow was pending, and
     * registers a fresh connectivity receiver that onPause unregisters.
     */
    override fun onResume() {
        super.onResume()
        popupWebViewLayout.removeAllViews()
        popupWebViewLayout.visibility = GONE

        // faxPending is set in didHandleUrlEvent just before an external viewer opens; reloading
        // on return and then clearing the flag ensures later resumes do not reload again.
        if (viewModel.faxPending) {
            webView.reload()
            viewModel.faxPending = false
        }

        toggleProgressBar(false)
        activity?.let { activity ->
            connectivityReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (!DSMNetworkUtils.getInstance().getNetworkAndAvailability().available && this@OnlineSigningFragment.activity != null && isAdded) {
                        showErrorAndFinish(getString(R.string.ds_signing_requires_network_connection))
                    }
                }
            }
            activity.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    /**
     * Reassigned on each onResume; onPause unregisters whichever instance is current.
     */
    private var connectivityReceiver: BroadcastReceiver? = null

    /**
     * Binds every lateinit view used later, so it must run before onViewCreated, onResume and any
     * message handling touch those views.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.ds_online_signing_fragment, container, false)
        progressBar = rootView.findViewById(R.id.ds_online_signing_progress_bar)
        webView = rootView.findViewById(R.id.ds_online_signing_web_view)
        popupWebViewLayout = rootView.findViewById(R.id.ds_online_signing_web_view_2_layout)
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar)
        nextButton = rootView.findViewById(R.id.bottom_toolbar_action)
        progressBarContainer = rootView.findViewById(R.id.ds_online_signing_progress_bar_container)
        progressBarText = rootView.findViewById(R.id.ds_online_signing_progress_bar_text)
        bottomToolbarContainer = rootView.findViewById(R.id.bottom_toolbar_action_container)

        val docusignMobileAppearance = DSMDomain.getInstance().appearance

        val docuSignImage: ImageView = rootView.findViewById(R.id.bottom_toolbar_docusign_image)
        // When no appearance or toolbar setting is configured the image defaults to visible.
        val isBottomToolbarDocuSignImageVisible = DSMDomain.getInstance().appearance
            ?.bottomToolbarAppearance
            ?.bottomToolbarDocuSignImageVisibility ?: true
        docuSignImage.visibility = if (isBottomToolbarDocuSignImageVisible) View.VISIBLE else View.GONE

        // This preference hides the native bottom toolbar and, in onViewCreated, switches URL
        // loading to the captive variants.
        isNativeComponentsInOnlineSigningDisabled = DSISharedPreferences(inflater.context).disableNativeComponentsInOnlineSigning
        if (isNativeComponentsInOnlineSigningDisabled) {
            bottomToolbar.visibility = GONE
        } else {
            bottomToolbar.visibility = View.VISIBLE
            BrandingUtils.applyToolBarButtonStyle(docusignMobileAppearance, nextButton, bottomToolbar)
        }

        return rootView
    }

    /**
     * Does nothing when the fragment is detached. Order matters: arguments are read first because
     * the title, toolbar and URL choice depend on them, and the WebView is configured before
     * loadUrl so the first page already has the bridge, settings and clients.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null && isAdded && context != null) {
            arguments?.let { args ->
                envelopeId = args.getString(EXTRA_ENVELOPE_ID)
                recipientId = args.getString(EXTRA_RECIPIENT_ID)
                envelopeName = args.getString(EXTRA_ENVELOPE_NAME)
                currentSignerName = args.getString(EXTRA_CURRENT_SIGNER_NAME)
                currentSignerType = args.getSerializable(EXTRA_CURRENT_SIGNER_TYPE) as? DSRecipientType
                isSignerAlsoSender = args.getBoolean(EXTRA_SIGNER_ALSO_SENDER, false)
                webViewUrl = args.getString(EXTRA_WEB_URL)
                isCaptiveSigning = args.getBoolean(EXTRA_IS_CAPTIVE_SIGNING, false)
                brandId = args.getString(EXTRA_BRAND_ID, null)
            }

            getInterface()?.let { ui ->
                ui.setTitle(envelopeName ?: "")
            }

            currentSignerName?.let { signerName ->
                getInterface()?.let { ui ->
                    val subtitle = resources.getString(R.string.ds_signing_actionbar_now_signing, signerName)
                    ui.setSubTitle(subtitle)
                }
            }

            if (isCaptiveSigning || isNativeComponentsInOnlineSigningDisabled) {
                bottomToolbarContainer.visibility = GONE
            }

            // The button acts on its current label, which updateFinishButton sets from canFinish:
            // "Next" asks the view model to move to the next field, "Finish" records a tap event
            // and starts finishing.
            nextButton.setOnClickListener {
                if (nextButton.text == resources.getString(R.string.ds_next)) {
                    viewModel.autoNavigate()
                } else if (nextButton.text == resources.getString(R.string.ds_finish)) {
                    DSMCore.getInstance().telemetryDelegate.cacheButtonTapEvent(envelopeId, recipientId, "OnlineSigningFragment",
                        nextButton.text.toString())
                    handleFinishSigning()
                }
            }
            startLoadTime = System.currentTimeMillis()
            DSMUtils.clearWebViewCookies()
            // Settings, user agent, bridge and clients are installed here; loading before this
            // call would fetch the first page without the bridge attached.
            createWebView()
            viewModel.webView = webView
            // Stays false until handleMessage receives the first page message; while false the
            // toolbar stays hidden and location updates are not forwarded.
            viewModel.isInteractable = false

            context?.let {
                isNativeComponentsInOnlineSigningDisabled = DSISharedPreferences(it).disableNativeComponentsInOnlineSigning
            }
            webViewUrl?.let {
                // Captive mode or disabled native components pick the captive URL, with branding
                // only when enableBrandingInCaptiveSigning is set; otherwise the localized signing
                // URL is used. For example captive with branding off calls getCaptiveSigningUrl.
                val localizedWebViewUrl = if (isCaptiveSigning || isNativeComponentsInOnlineSigningDisabled) {
                    if (context?.let { DSISharedPreferences(it).enableBrandingInCaptiveSigning } == true) {
                        viewModel.getCaptiveSigningUrlWithBranding(it)
                    } else {
                        viewModel.getCaptiveSigningUrl(it)
                    }
                } else {
                    viewModel.getLocalizedSigningUrl(it)
                }

                DSMLog.d(TAG, "webView Url: " + localizedWebViewUrl)
                webView.loadUrl(localizedWebViewUrl)
            }

            // Setup Location Access
            val activity = activity
            // With permission already granted, updates start at once; otherwise the activity is
            // asked and onLocationAccessGranted starts them later. Hosts that are not a
            // DSIActivity get neither.
            @Suppress("IMPLICIT_CAST_TO_ANY")
            if (activity is DSIActivity && activity.isLocationPermissionAlreadyGranted()) {
                LocationUpdatesManager.requestLocationUpdates(DSMCore.getInstance().context)
            } else (activity as? DSIActivity)?.requestLocationAccess(this)

            // Observe download file status
            activity?.let {
                // Observed with the activity as lifecycle owner: LOADING shows the overlay,
                // SUCCESS hides it and opens the file, ERROR hides it and logs the exception.
                downloadFileViewModel.downloadFileLiveDataWrapper.observe(
                    it,
                    Observer { downloadWrapper ->
                        when (downloadWrapper.status) {
                            ResourceStatus.LOADING -> {
                                toggleProgressBar(true)
                            }
                            ResourceStatus.SUCCESS -> {
                                toggleProgressBar(false)
                                val uri = downloadWrapper.data
                                uri?.let {
                                    // A URI containing ".zip" or ".html" opens the system
                                    // downloads list; anything else is opened as a PDF, so a URI
                                    // ending in "report.pdf" goes to a PDF viewer.
                                    if (it.toString().contains(".zip") || it.toString().contains(".html")) {
                                        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        startActivity(intent)
                                    } else {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.setDataAndType(it, "application/pdf")
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        startActivity(intent)
                                    }
                                }
                            }
                            ResourceStatus.ERROR -> {
                                toggleProgressBar(false)
                                val exception = downloadWrapper.exception
                                exception?.let { DSMLog.e(TAG, it) }
                            }
                            else -> {
                                // Do nothing
                            }
                        }
                    })
            }
        }
    }

    /**
     * Location updates stop whenever the fragment is not in the foreground; unregisterReceiver
     * throws when the receiver is not registered, and that exception is logged and swallowed.
     */
    override fun onPause() {
        LocationUpdatesManager.stopLocationUpdates(DSMCore.getInstance().context)
        super.onPause()
        try {
            activity?.unregisterReceiver(connectivityReceiver)
        } catch (e: Exception) {
            DSMLog.d(TAG, e)
        }
    }

    /**
     * Removing the bridge before destruction stops page script from calling into a dead fragment;
     * the download receiver is unregistered only if the download listener registered it.
     */
    override fun onDestroy() {
        LocationUpdatesManager.stopLocationUpdates(DSMCore.getInstance().context)
        webView.removeJavascriptInterface(DS_SIGNING_EVENT_INTERFACE)
        try {
            if (viewModel.downloadReceiverRegistered) {
                activity?.unregisterReceiver(downloadFileViewModel.downloadReceiver)
                viewModel.downloadReceiverRegistered = false
            }
        } catch (e: Exception) {
            DSMLog.d(TAG, e)
        }
        super.onDestroy()
    }

    /**
     * Runs whenever the host rebuilds its options menu, so the title, subtitle and button label
     * are reapplied each time.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        getInterface()?.let { ui ->
            ui.setTitle(envelopeName ?: "")
        }

        currentSignerName?.let { signerName ->
            if (activity != null && isAdded && context != null) {
                getInterface()?.let { ui ->
                    val subtitle = resources.getString(R.string.ds_signing_actionbar_now_signing, signerName)
                    ui.setSubTitle(subtitle)
                }
            }
        }

        updateFinishButton()
    }

    /**
     * Enables JavaScript, zoom without on-screen controls, and no caching; content debugging
     * follows the build type.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        webView.isFocusable = true
        webView.requestFocus()
        val settings = webView.settings
        settings.setJavaScriptEnabled(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        // Together with automatic window opening, this makes page calls that open a window arrive
        // at onCreateWindow instead of replacing the current page.
        settings.setSupportMultipleWindows(true)
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setUserAgentString(
            settings.getUserAgentString() +
                if (isCaptiveSigning) {
                    if (DSISharedPreferences(webView.context).isAuthNeeded) {
                        USER_AGENT_CAPTIVE_SIGNING
                    }
                    else {
                        USER_AGENT_CAPTIVE_SIGNING_URL
                    }
                } else {
                    USER_AGENT_ONLINE_SIGNING
                }
        )
        signingEventInterface = SigningEventInterface(this)
        webView.addJavascriptInterface(signingEventInterface, DS_SIGNING_EVENT_INTERFACE)
        // Removing these names ensures page script cannot reach objects registered under them;
        // onCreateWindow repeats the same removals for popups.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        // Both clients are installed through base-class helpers, which route callbacks to the
        // overrides in this fragment.
        setWebViewClient(webView)
        setWebChromeClient(webView)
    }

    /**
     * The toolbar shows only when signing is interactable, not captive and native components are
     * enabled; e.g. interactable, not captive, components on and canFinish true gives a visible
     * toolbar labelled Finish.
     */
    private fun updateFinishButton() {
        bottomToolbar.visibility =
            if (viewModel.isInteractable && !isCaptiveSigning && !isNativeComponentsInOnlineSigningDisabled) View.VISIBLE
            else GONE

        if (viewModel.isInteractable) {
            nextButton.isEnabled = true
            val appearance = DSMDomain.getInstance().appearance
            BrandingUtils.applyToolBarButtonStyle(appearance, nextButton, bottomToolbarContainer)
        }

        if (canFinish) {
            nextButton.setText(R.string.ds_finish)
        } else {
            nextButton.setText(R.string.ds_next)
        }
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var bottomToolbar: ViewGroup
    private lateinit var nextButton: Button
    private lateinit var progressBarContainer: ViewGroup
    private lateinit var progressBarText: TextView

    private lateinit var bottomToolbarContainer: ViewGroup

    /**
     * Supplies the progress bar to the base class.
     */
    override fun retrieveProgressBar(): ProgressBar {
        return progressBar
    }

    /**
     * Called on a WebView background thread, so the removal is posted to the UI thread; once
     * removed the bridge stays gone until reloadSigningEventInterface adds it back.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Plain http requests must not reach the signing event interface
        if (request != null && request.url.scheme == "http") {
            webView.post(Runnable { webView.removeJavascriptInterface(DS_SIGNING_EVENT_INTERFACE) })
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returning false lets the WebView load the URL itself; true means the fragment handled it.
     * With no context the WebView always loads it.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        DSMLog.d(TAG, "url: $url")

        val baseUrl = DSMCore.getInstance().networkConfig.restBaseUrl
        val requestUri = Uri.parse(url)
        context?.let {
            val thirdPartyDisabled = DSISharedPreferences(it).isThirdPartyUrlsDisabled
            // With third party URLs disabled, hosts other than the REST, CDN and auth hosts are left to the web view
            if (thirdPartyDisabled) {
                val host = requestUri.host
                val isKnownHost = host != null && (baseUrl.contains(host) ||
                    "https://cdn.example/".contains(host) || "https://auth.example/".contains(host))
                if (!isKnownHost) return false
            }
            return didHandleUrlEvent(url)
        }
        return false
    }

    /**
     * Builds a popup WebView inside the overlay layout instead of a new window, gives it the
     * signing bridge plus the print bridge, and hands it back through the WebViewTransport;
     * returning true tells the page the window was created.
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // Any earlier popup is removed first, so at most one popup is shown at a time.
        popupWebViewLayout.visibility = View.VISIBLE
        popupWebViewLayout.removeAllViews()
        // The spinner stays up until the popup's onPageFinished or a "close" message hides it.
        toggleProgressBar(true)
        popupWebView = WebView(requireContext())
        view.apply {
            popupWebView?.addJavascriptInterface(signingEventInterface, DS_SIGNING_EVENT_INTERFACE)
            popupWebView?.removeJavascriptInterface("searchBoxJavaBridge_")
            popupWebView?.removeJavascriptInterface("accessibility")
            popupWebView?.removeJavascriptInterface("accessibilityTraversal")
            printInterface = PrintInterface(this@OnlineSigningFragment)
            popupWebView?.addJavascriptInterface(printInterface, DS_PRINT_INTERFACE)
            popupWebView?.settings?.javaScriptEnabled = true
            popupWebView?.settings?.builtInZoomControls = true
            popupWebView?.settings?.displayZoomControls = false
            popupWebView?.settings?.allowFileAccess = true
            popupWebView?.settings?.allowContentAccess = true
            popupWebView?.settings?.setJavaScriptCanOpenWindowsAutomatically(false)
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
            popupWebView?.webViewClient = object : WebViewClient() {

                // Document links load in the popup with downloads and printing wired up; links on
                // the same host as the signing URL load normally; every other link opens an
                // external app.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    val webViewUrlHost = if (webViewUrl == null) null else Uri.parse(webViewUrl).host
                    return if ((url.lowercase(Locale.getDefault()).contains("envelopepdf.aspx")) ||
                        (url.lowercase(Locale.getDefault())
                            .contains("printableversiondocumentpdf.aspx")) ||
                        (url.lowercase(Locale.getDefault()).contains("envelopeesign.aspx")) ||
                        (url.lowercase(Locale.getDefault()).contains("signonpaper/download"))
                    ) {
                        // popupWebView was assigned at the top of onCreateWindow, so the non-null
                        // assertion holds here.
                        viewModel.connectPrintInterface(popupWebView!!)
                        view.loadUrl(url)
                        popupWebView?.setDownloadListener(downloadListener)
                        true
                    } else if (webViewUrlHost != null &&
                        Uri.parse(url).host.equals(webViewUrlHost, ignoreCase = true)) {
                        false
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        true
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    toggleProgressBar(false)
                }
            }

            val wvLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

            popupWebView?.layoutParams = wvLayoutParams
        }

        popupWebViewLayout.addView(popupWebView)
        // The transport object from the message receives the new WebView, and sendToTarget
        // completes the window-open request with it.
        val webViewTransport = resultMsg.obj as WebView.WebViewTransport
        webViewTransport.webView = popupWebView
        resultMsg.sendToTarget()

        return true
    }

    /**
     * Permission results are forwarded to the download view model, which resumes any download it
     * was waiting to start.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        downloadFileViewModel.onRequestPermissionsResult(
            requireContext(),
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Runs after every page load in the main WebView: the view model reconnects the page to the
     * event bridge, render telemetry is cached and the spinner hidden.
     */
    override fun onPageFinished(view: WebView, url: String) {
        viewModel.connectSigningEventInterface()
        getInterface()?.cacheSigningRenderTelemetryEvent(System.currentTimeMillis())
        toggleProgressBar(false)
    }

    /**
     * Errors are classified by upper-casing the description: ones containing ERR_CONNECTION_RESET
     * or ERR_EMPTY_RESPONSE open a dialog tagged with that constant, whose positive action clears
     * cookies and restarts, while negative or back cancels. Others are logged and passed to the
     * base class.
     */
    @Deprecated("")
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        cacheSigningErrorTelemetryEvent("$errorCode: $description")

        when {
            description.uppercase(Locale.ENGLISH).contains(SIGNING_ERR_CONNECTION_RESET_EXCEPTION) -> logAndShowErrorDialog(view,
                envelopeId,
                description,
                SIGNING_ERR_CONNECTION_RESET_EXCEPTION
            )
            description.uppercase(Locale.ENGLISH).contains(SIGNING_ERR_EMPTY_RESPONSE_EXCEPTION) -> logAndShowErrorDialog(view,
                envelopeId,
                description,
                SIGNING_ERR_EMPTY_RESPONSE_EXCEPTION
            )
            else -> {
                DSMLog.e(
                    TAG,
                    "onReceivedError called for request: " +
                        failingUrl + " errorCode: " + errorCode + " errorDesc: " + description
                )

                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    /**
     * Builds a longer description that still contains the platform's error text, so the substring
     * checks in the other overload classify it the same way.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val requestUrl = request.url.toString()
        val errorCode = error.errorCode
        val errorDescription = error.description

        cacheSigningErrorTelemetryEvent("$errorCode: $errorDescription")

        onReceivedError(
            view,
            errorCode,
            "onReceivedError called for request: " + requestUrl + " errorCode: " + errorCode + " errorDesc: " + errorDescription,
            requestUrl
        )
    }

    /**
     * The load is cancelled rather than allowed to proceed; the error-and-finish dialog ends
     * signing with an error once the user confirms or goes back.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
        DSMLog.e(TAG, "onReceivedSslError")
        if (activity != null && isAdded && context != null) {
            showErrorAndFinish(getString(R.string.ds_error_signing_envelope))
        }
    }

    /**
     * Authentication challenges are cancelled and end the session through the same
     * error-and-finish dialog.
     */
    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        handler?.cancel()
        DSMLog.e(TAG, "onReceivedHttpAuthRequest")
        if (activity != null && isAdded && context != null) {
            showErrorAndFinish(getString(R.string.ds_error_signing_envelope))
        }
    }

    /**
     * Only a CaptiveSigningActivity host gets a chooser. Without camera permission the chooser is
     * built inside the permission callback; with it, it is built at once, so photoUri is already
     * set when the final fileCallback call runs.
     */
    override fun onFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        if (activity is CaptiveSigningActivity) {
            val activity = activity as CaptiveSigningActivity

            // Checking if permission is already granted
            val isCameraPermissionGranted = activity.isCameraPermissionAlreadyGranted()
            if (!isCameraPermissionGranted) {
                // Requesting permission
                activity.requestCameraAccess(object : DSIActivity.ICameraAccess {
                    override fun onCameraAccessGranted(isCameraAccessGranted: Boolean) {
                        val intent = context?.let { getPickImageIntent(it, isCameraAccessGranted) }
                        // The photo URI exists only now: the activity is handed the callback again.
                        activity.fileCallback(filePathCallback, photoUri)
                        startActivityForResult(intent, CaptiveSigningActivity.REQUEST_PICK_FILE)
                    }
                })
            } else {
                val intent = context?.let { getPickImageIntent(it, isCameraPermissionGranted) }
                startActivityForResult(intent, CaptiveSigningActivity.REQUEST_PICK_FILE)
            }
        }
        if (activity is CaptiveSigningActivity) {
            (activity as CaptiveSigningActivity).fileCallback(filePathCallback, photoUri)
        }
    }

    /**
     * Collects one targeted ACTION_PICK intent per gallery app and, when the camera is allowed,
     * camera intents writing to a new temp file; the last intent becomes the chooser's main entry
     * and the rest go into EXTRA_INITIAL_INTENTS. Two gallery apps and one camera app give a
     * camera base with two extra entries. Returns null when nothing resolves.
     */
    private fun getPickImageIntent(context: Context, isCameraAccessGranted: Boolean): Intent? {
        var chooserIntent: Intent? = null
        var intentList: MutableList<Intent> = ArrayList()
        intentList = addIntentsToList(
            context,
            intentList,
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        )
        if (isCameraAccessGranted) {
            // A new temp file and content URI are made on each call; photoUri is overwritten with
            // it.
            val file = UIUtils.createTempFile(context, "DS_SDK_SWP", ".jpg")
            photoUri = FileProvider.getUriForFile(
                context.applicationContext,
                UIUtils.getFileProviderAuthority(context),
                file
            )

            var takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // Camera intents are added only when some app can capture, otherwise the chooser
            // offers only gallery apps.
            if (takePhotoIntent.resolveActivity(context.packageManager) != null) {
                intentList = addIntentsToList(context, intentList, takePhotoIntent)
            }
        }
        if (intentList.size > 0) {
            chooserIntent = Intent.createChooser(
                intentList.removeAt(intentList.size - 1),
                "Choose"
            )
            chooserIntent!!.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intentList.toTypedArray<Parcelable>()
            )
        }
        return chooserIntent
    }

    /**
     * Copies the intent once per resolving app with setPackage so the chooser lists each app
     * separately; the given list is changed in place and returned.
     */
    private fun addIntentsToList(
        context: Context,
        list: MutableList<Intent>,
        intent: Intent
    ): MutableList<Intent> {
        val resInfo = context.packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            val targetedIntent = Intent(intent)
            targetedIntent.setPackage(packageName)
            list.add(targetedIntent)
        }
        return list
    }

    /**
     * Login requests from the page end the session through the error-and-finish dialog.
     */
    override fun onReceivedLoginRequest(
        view: WebView?,
        realm: String?,
        account: String?,
        args: String?
    ) {
        DSMLog.e(TAG, "onReceivedLoginRequest")
        if (activity != null && isAdded && context != null) {
            showErrorAndFinish(getString(R.string.ds_error_signing_envelope))
        }
    }

    /**
     * Only non-null ids and reason are included; is_captive_signing_with_url is added only when
     * neither signer name nor signer type was passed in.
     */
    private fun cacheSigningErrorTelemetryEvent(error: String?) {
        val params = HashMap<String, String>()
        envelopeId?.let { params["envelopeID"] = it }
        recipientId?.let { params["recipientID"] = it }
        error?.let { params["error_reason"] = it }
        params["is_captive_signing"] = isCaptiveSigning.toString()

        if (currentSignerName == null && currentSignerType == null) {
            params["is_captive_signing_with_url"] = isCaptiveSigning.toString()
        }

        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(TelemetryEventCategory.ONLINE_SIGNING_ERROR.category,
            TelemetryEventCategory.ONLINE_SIGNING_ERROR.event, params)
    }

    /**
     * launch_duration is added only for non-negative durations, so 2500 becomes "2500" while a
     * negative value is omitted; the other parameters follow the same rules as the error event.
     */
    @Throws(DSMCoreException::class)
    private fun cacheStartSigningTelemetryEvent(
        envelopeId: String?,
        recipientId: String?,
        duration: Long?
    ) {
        val params = HashMap<String, String>()
        currentSignerType?.let {
            params["signing_type"] =
                RecipientUtils.getSignerType(it).type
        }
        envelopeId?.let { params["envelopeID"] = it }
        recipientId?.let { params["recipientID"] = it }
        duration?.let {
            if (it >= 0) {
                params["launch_duration"] = it.toString()
            }
        }
        params["is_captive_signing"] = isCaptiveSigning.toString()
        brandId?.let { params["brandId"] = it }
        if (currentSignerName == null && currentSignerType == null) {
            params["is_captive_signing_with_url"] = isCaptiveSigning.toString()
        }

        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(TelemetryEventCategory.ONLINE_SIGNING_START_SIGNING.category,
            TelemetryEventCategory.ONLINE_SIGNING_START_SIGNING.event, params)
    }

    /**
     * The host activity counts only when it implements IOnlineSigningApiFragment; many handlers
     * return early or skip work when this returns null.
     */
    private fun getInterface(): IOnlineSigningApiFragment? {
        return when (val activity = activity) {
            is IOnlineSigningApiFragment -> activity
            else -> null
        }
    }

    /**
     * The overlay shows with a message on a white background while finishing; the callback ignores
     * its value, and completion arrives later as a URL event.
     */
    private fun handleFinishSigning() {
        if (activity != null && isAdded && context != null) {
            toggleProgressBar(true, getString(R.string.ds_signing_finishing_signing))
            viewModel.finishSigning(object : SigningValueCallback<Boolean> {
                override fun onReceiveValue(value: Boolean?) {
                }
            })
        }
    }

    /**
     * Returns false when detached or when the URL carries neither a zip download nor an event, so
     * the WebView loads it. Any event value returns true; for example "?event=signing_complete"
     * calls signingFinished and the WebView never loads that URL.
     */
    private fun didHandleUrlEvent(url: String): Boolean {
        if (activity == null || !isAdded || context == null || childFragmentManager == null ||
            childFragmentManager?.isDestroyed == true) return false

        try {
            val uri = Uri.parse(url)
            val event = uri.getQueryParameter("event")
            // Checked before the event parameter, so a zip URL is downloaded even if it also has
            // an event parameter.
            if (url.contains("download/zip", true)) {
                webView.loadUrl(url)
                webView.setDownloadListener(downloadListener)
                return true
            } else if (event != null) {
                getInterface() ?: return false
                // After any event, interaction is turned off, so location updates stop being
                // forwarded and the toolbar hides on the next updateFinishButton.
                viewModel.isInteractable = false
                toggleProgressBar(false)

                when (event) {
                    "cancel" -> getInterface()?.signingCanceled()
                    "decline" -> getInterface()?.signingDeclined()
                    "exception" -> {
                        cacheSigningErrorTelemetryEvent(getString(R.string.ds_signing_document_error_occurred))
                        currentDialog = displayDialog(
                            childFragmentManager,
                            DIALOG_SIGNING_EXCEPTION,
                            getString(R.string.ds_signing_document_error_occurred),
                            getString(R.string.ds_signing_generic_exception),
                            getString(R.string.ds_try_again),
                            getString(android.R.string.cancel)
                        )
                    }
                    "fax_pending" -> {
                        // The flag makes onResume reload the page once the external viewer
                        // returns.
                        viewModel.faxPending = true

                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    }
                    "access_code_failed" -> {
                        cacheSigningErrorTelemetryEvent(getString(R.string.ds_signing_access_code_failed))
                        // Single-button dialog whose positive action reports the failed access
                        // code to the host.
                        currentDialog = displayDialog(
                            childFragmentManager,
                            DIALOG_ACCESS_CODE_FAILED,
                            getString(R.string.ds_signing_access_code_failed),
                            getString(R.string.ds_signing_wrong_cccess_code),
                            getString(android.R.string.yes),
                            null,
                            null,
                            false
                        )
                    }
                    "id_check_failed" -> {
                        // Single-button dialog whose positive action cancels signing through the
                        // host.
                        cacheSigningErrorTelemetryEvent(getString(R.string.ds_signing_id_check_failed_title))
                        currentDialog = displayDialog(
                            childFragmentManager,
                            DIALOG_ID_CHECK_FAILED,
                            getString(R.string.ds_signing_id_check_failed_title),
                            getString(R.string.ds_signing_id_check_failed_message),
                            getString(android.R.string.yes),
                            null,
                            null,
                            false
                        )
                    }
                    "session_timeout",
                    "ttl_expired" -> getInterface()?.finishSigningWithError("Signing session is expired")

                    "signing_complete" -> getInterface()?.signingFinished()
                    else -> {
                        // Any other event value is opened in an external app.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    }
                }
                return true
            }
        } catch (e: UnsupportedOperationException) {
            DSMLog.d(TAG, "Error parsing URI " + url + " error: " + e.message)
            cacheSigningErrorTelemetryEvent(e.message)
        }
        return false
    }

    /**
     * A null message gives a transparent overlay over the page; with a message the overlay turns
     * white with the text shown. The next button is disabled while the overlay shows, and nothing
     * happens when the fragment has no context.
     */
    private fun toggleProgressBar(show: Boolean, message: String? = null) {
        val backgroundColorId = if (message == null) {
            android.R.color.transparent
        } else {
            R.color.ds_white
        }

        context?.let {
            progressBarContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), backgroundColorId))
            progressBarText.text = message
            progressBarContainer.visibility = if (show) View.VISIBLE else GONE
            // Bringing the overlay to the front keeps it above both the WebView and any popup.
            progressBarContainer.bringToFront()
            nextButton.isEnabled = !show
            val appearance = DSMDomain.getInstance().appearance
            BrandingUtils.applyToolBarButtonStyle(appearance, nextButton, bottomToolbarContainer)
        }
    }

    /**
     * Shows the load-error dialog under the given tag, which decides what its buttons do.
     */
    private fun logAndShowErrorDialog(view: WebView, envelopeId: String?, errorDesc: String, errorTag: String) {
        showErrorDialog(errorTag)
    }

    /**
     * Single "Finish" button; because the tag is an error constant, the positive action clears
     * cookies and restarts signing.
     */
    private fun showErrorDialog(errorTag: String) {
        if (activity != null && isAdded && context != null && childFragmentManager != null && childFragmentManager?.isDestroyed == false) {
            currentDialog = displayDialog(
                childFragmentManager,
                errorTag,
                getString(R.string.ds_signing_signing_error),
                getString(R.string.ds_signing_unable_to_load_document),
                getString(R.string.ds_finish),
                null,
                null
            )
        }
    }

    /**
     * Runs on the UI thread. Detached fragments or hosts without the interface ignore the message;
     * the first message marks the session ready and is then dispatched like any other. Unknown
     * message ids are ignored.
     */
    private fun handleMessage(messageId: String, data: String) {
        DSMLog.i(TAG + ".handleMessage", "messageId: $messageId data: $data")
        if (activity == null || !isAdded || context == null || childFragmentManager == null ||
            childFragmentManager?.isDestroyed == true) return

        getInterface() ?: return

        if (awaitingFirstEvent) {
            awaitingFirstEvent = false
            viewModel.isInteractable = true
            toggleProgressBar(false)
            signingIsReady()
            val launchDurationTime = System.currentTimeMillis() - startLoadTime
            cacheStartSigningTelemetryEvent(envelopeId, recipientId, launchDurationTime)
            // The callback ignores the options; the call is made for its side effect of setting
            // canDecline and notifying the host.
            getDeclineOptions(object : SigningValueCallback<SigningApiDeclineOptions> {
                override fun onReceiveValue(value: SigningApiDeclineOptions?) {
                }
            })
        }

        when (messageId) {
            "geoLocationRequested" -> {
                if (activity != null) {
                    val location = LocationUpdatesManager.lastKnownLocation(DSMCore.getInstance().context)
                    location?.let { onLocationUpdate(it) } ?: run {
                        DSMLog.w(TAG, "lastKnownLocation is null")
                    }
                }
            }
            "adoptSignatureRequested" -> viewModel.getCurrentSignatureTabDetails(object:
                SigningValueCallback<SigningApiAdoptSignatureTabDetails> {
                override fun onReceiveValue(value: SigningApiAdoptSignatureTabDetails?) {
                    getInterface()?.signingAdoptSignatureOrInitials(
                        this@OnlineSigningFragment,
                        value
                    )
                }
            })
            "declineRequested" -> {
                val options = UIUtils.parseJsonResponse(data, SigningApiDeclineOptions::class.java)
                getInterface()?.signingDeclineRequested(options)
            }
            "acceptConsumerDisclosureRequested" -> {
                // The host is asked for disclosure consent only in non-captive sessions with
                // native components enabled; in other modes the request is ignored here.
                if (!isCaptiveSigning && !isNativeComponentsInOnlineSigningDisabled) {
                    viewModel.getConsumerDisclosure(object:
                        SigningValueCallback<SigningApiConsumerDisclosure> {
                        override fun onReceiveValue(value: SigningApiConsumerDisclosure?) {
                            getInterface()?.signingConsumerDisclosureConsentRequested(
                                this@OnlineSigningFragment,
                                value
                            )
                        }
                    })
                }
            }
            "inPersonSignerEmailRequested" -> getInterface()?.signingInPersonSignerEmailRequested(this)
            "applyFormFieldsRequested" -> getInterface()?.signingFoundFormFields(
                    this
            )
            "progressFinished" -> toggleProgressBar(false)
            "fullScreenActivityStarted" -> if (!isCaptiveSigning && !isNativeComponentsInOnlineSigningDisabled) {
                bottomToolbarContainer.visibility = GONE
            }
            "fullScreenActivityEnded" -> if (!isCaptiveSigning && !isNativeComponentsInOnlineSigningDisabled) {
                bottomToolbarContainer.visibility = View.VISIBLE
                updateFinishButton()
            }
            "signingErrorOccurred" -> {
                DSMLog.d(TAG, "Signing Error called")

                // While an error-and-finish dialog is up, later errors are ignored; data that
                // parses goes to showSigningErrorFragment, and a null parse result shows a generic
                // error-and-finish dialog.
                if (!isSigningErrorDialogDisplayed) {
                    toggleProgressBar(false)
                    val signingError = UIUtils.parseJsonResponse(data, SigningApiSigningError::class.java)
                    signingError?.let {
                        showSigningErrorFragment(signingError)
                    } ?: run {
                        showErrorAndFinish(getString(R.string.ds_signing_signing_error))
                    }
                }
            }
            "canFinishChanged" -> {
                // Data that does not parse sets canFinish to false; the host refreshes its menu,
                // which reruns onCreateOptionsMenu and with it updateFinishButton.
                val canFinishChanged = UIUtils.parseJsonResponse(data, SigningApiCanFinishChanged::class.java)
                canFinish = canFinishChanged?.canFinish ?: false
                getInterface()?.updateMenuOptions()
            }
            "adoptFinished" -> {
                getInterface()?.signingSignatureOrInitialsAdopted()
            }
            "error" -> {
                // Only an error with a non-null value opens the error-and-finish dialog; other
                // error messages are dropped.
                val apiError = UIUtils.parseJsonResponse(data, SigningApiError::class.java)
                apiError?.value?.let { error ->
                    showErrorAndFinish(error)
                }
            }
            "sessionAboutToEnd" -> {
                // Continue keeps the session alive; Cancel or back ends signing as expired.
                currentDialog = displayDialog(
                    childFragmentManager,
                    DIALOG_SESSION_ABOUT_TO_EXPIRE,
                    getString(R.string.ds_signing_session_about_to_expire_title),
                    getString(R.string.ds_signing_session_about_to_expire_message),
                    getString(R.string.ds_continue),
                    getString(android.R.string.cancel)
                )
            }
            else -> {
            }
        }
    }

    /**
     * Public pass-throughs for the host activity; each forwards to the view model, which talks to
     * the page.
     */
    fun getUiVersion(apiVersionCallback: SigningValueCallback<Int>) {
        viewModel.getUiVersion(apiVersionCallback)
    }

    fun adoptSignature(signatureImageId: String) {
        viewModel.adoptSignature(signatureImageId)
    }

    fun adoptInitials(initialsImageId: String) {
        viewModel.adoptInitials(initialsImageId)
    }

    /**
     * Shows the overlay with a declining message before asking the view model to decline; does
     * nothing when detached.
     */
    fun declineSigning(reason: String?, withdrawConsent: Boolean) {
        if (activity != null && isAdded && context != null) {
            toggleProgressBar(true, getString(R.string.ds_signing_declining_signing))
            viewModel.declineSigning(reason, withdrawConsent)
        }
    }

    fun adoptSignatureOrInitials(base64Image: String, isSignatureDrawn: Boolean) {
        viewModel.adoptSignatureOrInitials(base64Image, isSignatureDrawn)
    }

    fun cancelAdoptSignatureOrInitials() {
        viewModel.cancelAdoptSignatureOrInitials()
    }

    fun acceptConsumerDisclosure() {
        viewModel.acceptConsumerDisclosure()
    }

    fun setInPersonSignerEmail(inPersonSignerEmail: String?) {
        viewModel.setInPersonSignerEmail(inPersonSignerEmail)
    }

    /**
     * Notifies the host right after asking the page to cancel, without waiting for the page to
     * confirm.
     */
    fun cancelSigning() {
        viewModel.cancelSigning()
        getInterface()?.signingCanceled()
    }

    /**
     * Title-less dialog with only an OK button; its tag makes OK or back finish signing with an
     * error.
     */
    private fun showErrorAndFinish(errorMessage: String?) {
        if (activity != null && isAdded && context != null && childFragmentManager != null && childFragmentManager?.isDestroyed == false) {
            currentDialog = displayDialog(
                childFragmentManager,
                DIALOG_SHOW_ERROR_FINISH,
                null,
                errorMessage,
                getString(android.R.string.ok),
                null
            )
        }
    }

    /**
     * Picks a tag from the error: a timeout message gives the cancel-signing dialog, reload gives
     * the reload dialog, a redirect URL gives cancel-signing, and anything else gives
     * error-and-finish and sets the suppress flag. The next button is disabled and telemetry
     * cached first.
     */
    private fun showSigningErrorFragment(errorData: SigningApiSigningError) {
        if (activity != null && isAdded && context != null && childFragmentManager != null && childFragmentManager?.isDestroyed == false) {
            currentDialog?.dismissAllowingStateLoss()
            currentDialog = null

            val errorMessage: String?
            val dialogTag: String
            val dialogTitle: String
            val buttonLabel: String

            // The message is wrapped in an Exception because the timeout check takes an exception.
            val isSessionExceededException = DSMUtils.isTimeOutException(Exception(errorData.errorMessage))

            if (isSessionExceededException) {
                dialogTag = DIALOG_SIGNING_ERROR_CANCEL_SIGNING
                dialogTitle = getString(R.string.ds_signing_timeout_error)
                errorMessage = getString(R.string.ds_signing_session_timed_out)
                buttonLabel = getString(R.string.ds_ok)
            } else {
                dialogTitle = errorData.title ?: getString(R.string.ds_signing_error_title)
                // Line breaks from the page become newlines, so "First<br />Second" shows on two
                // lines.
                errorMessage = errorData.errorMessage?.replace("<br />", "\n")
                if (errorData.reload) {
                    buttonLabel = getString(R.string.ds_continue)
                    dialogTag = DIALOG_SIGNING_ERROR_RELOAD
                } else if (errorData.redirectUrl != null) {
                    buttonLabel = getString(R.string.ds_signing_cancel_signing)
                    dialogTag = DIALOG_SIGNING_ERROR_CANCEL_SIGNING
                } else {
                    buttonLabel = getString(android.R.string.ok)
                    dialogTag = DIALOG_SHOW_ERROR_FINISH
                    isSigningErrorDialogDisplayed = true
                }
            }

            nextButton.isEnabled = false
            val appearance = DSMDomain.getInstance().appearance
            BrandingUtils.applyToolBarButtonStyle(appearance, nextButton, bottomToolbarContainer)
            cacheSigningErrorTelemetryEvent(errorMessage)

            currentDialog = displayDialog(
                childFragmentManager,
                dialogTag,
                dialogTitle,
                errorMessage,
                buttonLabel,
                null
            )
        }
    }

    /**
     * Evaluates the page method and treats a result longer than two characters as declinable, so
     * "{}" gives false and a null callback value. The host hears only when canDecline changes; if
     * the host interface is gone the callback is never called.
     */
    fun getDeclineOptions(declineOptionsCallback: SigningValueCallback<SigningApiDeclineOptions>) {
        viewModel.evaluateSigningApiMethod("getDeclineOptions()") { value: String? ->
            if (getInterface() == null) {
                return@evaluateSigningApiMethod
            }

            val newCanDecline = value != null && value.length > 2
            if (canDecline != newCanDecline) {
                canDecline = newCanDecline
                getInterface()?.signingCanDeclineChanged(canDecline)
            }

            if (canDecline && value != null) {
                // Gson is built to serialize nulls before the result is parsed into decline
                // options.
                val gson = GsonBuilder().serializeNulls().create()
                declineOptionsCallback.onReceiveValue(
                    UIUtils.parseJsonResponse(
                        gson,
                        value,
                        SigningApiDeclineOptions::class.java
                    )
                )
            } else {
                declineOptionsCallback.onReceiveValue(null)
            }
        }
    }

    /**
     * Routes the positive button by dialog tag: reload and exception tags restart signing,
     * cancel-signing and error-finish tags end with an error, connection errors clear cookies and
     * restart. A null or unknown tag does nothing.
     */
    override fun genericConfirmationPositiveAction(tag: String?) {
        if (tag == null) return

        when (tag) {
            DIALOG_SIGNING_ERROR_TRY_AGAIN,
            DIALOG_SIGNING_ERROR_RELOAD -> getInterface()?.restartSigning(this)
            DIALOG_SIGNING_EXCEPTION -> getInterface()?.restartSigning(this)
            DIALOG_SIGNING_ERROR_CANCEL_SIGNING -> getInterface()?.finishSigningWithError("Error while Signing the envelope")
            DIALOG_ID_CHECK_FAILED -> getInterface()?.signingCanceled()
            DIALOG_ACCESS_CODE_FAILED -> getInterface()?.signingFailedAccessCode()
            DIALOG_SIGNING_APPLY_FORM_FIELDS -> viewModel.applyFormFields(true)
            DIALOG_SIGNING_DISCARD -> cancelSigning()
            DIALOG_SESSION_ABOUT_TO_EXPIRE -> viewModel.keepSessionAlive()
            DIALOG_SHOW_ERROR_FINISH -> {
                isSigningErrorDialogDisplayed = false
                getInterface()?.finishSigningWithError("Error while Signing the envelope")
            }
            DIALOG_SIGNING_ERROR_CORRECT_TRY_AGAIN -> getInterface()?.finishSigningWithError("The sender is currently correcting this document. Please try accessing it again later.")
            SIGNING_ERR_CONNECTION_RESET_EXCEPTION,
            SIGNING_ERR_EMPTY_RESPONSE_EXCEPTION -> {
                DSMUtils.clearWebViewCookies()
                getInterface()?.restartSigning(this)
            }
        }
    }

    /**
     * Only the form-field, connection-error and session-expiry tags react to the negative button;
     * others do nothing.
     */
    override fun genericConfirmationNegativeAction(tag: String?) {
        if (tag == null) return

        when (tag) {
            DIALOG_SIGNING_APPLY_FORM_FIELDS -> viewModel.applyFormFields(false)
            SIGNING_ERR_CONNECTION_RESET_EXCEPTION,
            SIGNING_ERR_EMPTY_RESPONSE_EXCEPTION -> {
                DSMUtils.clearWebViewCookies()
                getInterface()?.signingCanceled()
            }
            DIALOG_SESSION_ABOUT_TO_EXPIRE -> getInterface()?.finishSigningWithError("Signing session is expired")
        }
    }

    /**
     * No dialog here reacts to the neutral button.
     */
    override fun genericConfirmationNeutralAction(tag: String?) {}

    /**
     * Back on a dialog reacts only for the tags below; for any other tag, such as the exception
     * dialog, it does nothing.
     */
    override fun genericConfirmationBackPressed(tag: String?) {
        if (tag == null) return

        when (tag) {
            DIALOG_SHOW_ERROR_FINISH -> getInterface()?.finishSigningWithError("Error while Signing the envelope")

            // The bridge is re-added first because shouldInterceptRequest may have removed it,
            // then signing is cancelled.
            DIALOG_SIGNING_ERROR_RELOAD -> {
                reloadSigningEventInterface()
                cancelSigning()
            }
            SIGNING_ERR_CONNECTION_RESET_EXCEPTION,
            SIGNING_ERR_EMPTY_RESPONSE_EXCEPTION -> {
                DSMUtils.clearWebViewCookies()
                getInterface()?.signingCanceled()
            }
            DIALOG_SESSION_ABOUT_TO_EXPIRE -> getInterface()?.finishSigningWithError("Signing session is expired")
        }
    }

    /**
     * Back first closes an open popup; otherwise it shows a discard confirmation through the
     * activity's fragment manager, whose positive action cancels signing.
     */
    fun onBackPressed() {
        if (activity != null && isAdded && context != null) {
            toggleProgressBar(false)
            if (popupWebViewLayout.visibility == View.VISIBLE) {
                popupWebViewLayout.removeAllViews()
                popupWebViewLayout.visibility = GONE
            } else {
                val params = Bundle().apply {
                    putString(GenericConfirmationDialogFragment.PARAM_SPECIFIC_TAG, DIALOG_SIGNING_DISCARD)
                    putString(GenericConfirmationDialogFragment.PARAM_TITLE, getString(R.string.ds_signing_discard_agreement))
                    putString(
                        GenericConfirmationDialogFragment.PARAM_MESSAGE,
                        getString(R.string.ds_signing_discard_agreement_message)
                    )
                    putString(GenericConfirmationDialogFragment.PARAM_POSITIVE_CTA, getString(R.string.ds_signing_discard))
                    putString(GenericConfirmationDialogFragment.PARAM_NEGATIVE_CTA, getString(R.string.ds_common_cancel))
                }

                activity?.let { activity ->
                    currentDialog?.dismissAllowingStateLoss()
                    currentDialog = GenericConfirmationDialogFragment.newInstance(params)
                    currentDialog?.show(activity.supportFragmentManager)
                }
            }
        }
    }

    /**
     * When granted, updates start; otherwise location stays off for the session.
     */
    override fun onLocationAccessGranted(granted: Boolean) {
        if (!granted) {
            DSMLog.d(TAG, "Location permission not granted")
        } else {
            DSMLog.d(TAG, "Location permission granted")
            LocationUpdatesManager.requestLocationUpdates(DSMCore.getInstance().context)
        }
    }

    /**
     * Updates are forwarded only while signing is interactable, so locations before the first page
     * message or after a URL event are dropped.
     */
    override fun onLocationUpdate(location: Location?) {
        if (viewModel.isInteractable && location != null) {
            val geoLocation = SigningApiGeoLocation(location)
            viewModel.setGeoLocation(geoLocation)
        }
    }

    /**
     * Accessors the host uses to decide which menu actions to show.
     */
    fun isSigningReady(): Boolean {
        return viewModel.isInteractable
    }

    fun canDecline(): Boolean {
        return canDecline
    }

    fun isDeclineMenuOptionVisible(): Boolean {
        return viewModel.isDeclineMenuOptionVisible()
    }

    /**
     * Removing before adding ensures the same bridge object is registered exactly once under the
     * name.
     */
    private fun reloadSigningEventInterface() {
        webView.removeJavascriptInterface(DS_SIGNING_EVENT_INTERFACE)
        webView.addJavascriptInterface(signingEventInterface, DS_SIGNING_EVENT_INTERFACE)
    }

    /**
     * Asks the view model whether the document is freeform and applies the answer on the UI
     * thread: true shows the no-tabs error-and-finish dialog, and any non-null answer refreshes
     * the host's menu; null does nothing.
     */
    private fun signingIsReady() {
        if (activity == null || !isAdded || context == null) return

        viewModel.isFreeform(object : SigningValueCallback<Boolean> {
            override fun onReceiveValue(value: Boolean?) {
                if (value != null) {
                    activity?.runOnUiThread {
                        if (value) {
                            showErrorAndFinish(getString(R.string.ds_signing_no_tabs))
                        }
                        getInterface()?.updateMenuOptions()
                    }
                }
            }
        })
    }
}
