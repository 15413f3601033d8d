/*
 * Runs an online signing session for one envelope. The intent extras decide the start: a signing
 * URL opens its page at once, and otherwise the envelope is loaded and the eligible recipients for
 * the signed-in user are picked, one at a time, through the view model's signing URL request. Each
 * signer gets an OnlineSigningFragment in the container. That fragment calls back through the
 * interfaces this activity implements, and the activity passes each outcome to the
 * DSOnlineSigningListener and caches telemetry events. After a signer finishes, the envelope is
 * cached with the new status, and postSigningFinished then starts the next signer, opens
 * PostSigningActivity, or reports success and finishes. Async results arrive through LiveData
 * wrappers on the two view models, which also hold the shared envelope and current signer. RxJava
 * click subscriptions from dialogs are kept in a composite disposable handler.
 */
package com.dalvoza.androidsdk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.exceptions.DSMException
import com.dalvoza.androidsdk.core.telemetry.models.SignAdoptionMethod
import com.dalvoza.androidsdk.core.telemetry.models.Status
import com.dalvoza.androidsdk.core.telemetry.models.TelemetryEventCategory
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.domain.models.PrivateMessage
import com.dalvoza.androidsdk.domain.models.SigningApiAdoptSignatureTabDetails
import com.dalvoza.androidsdk.domain.models.SigningApiConsumerDisclosure
import com.dalvoza.androidsdk.domain.models.SigningApiDeclineOptions
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.domain.util.RecipientSection
import com.dalvoza.androidsdk.domain.util.RecipientUtils
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.dsmodels.DSSignatureType
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.listeners.DSDrawListener
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener
import com.dalvoza.androidsdk.ui.R
import com.dalvoza.androidsdk.ui.fragments.ConfirmSignerDialogFragment
import com.dalvoza.androidsdk.ui.fragments.DeclineToSignDialogFragment
import com.dalvoza.androidsdk.ui.fragments.DrawSignatureFragment
import com.dalvoza.androidsdk.ui.fragments.GenericConfirmationDialogFragment
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningApiFragment
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningFragment
import com.dalvoza.androidsdk.ui.fragments.PrivateMessageDialogFragment
import com.dalvoza.androidsdk.ui.fragments.SignersListFragment
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus.ERROR
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus.LOADING
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus.SUCCESS
import com.dalvoza.androidsdk.ui.util.BrandingUtils
import com.dalvoza.androidsdk.ui.viewmodels.EnvelopeViewModel
import com.dalvoza.androidsdk.ui.viewmodels.OnlineSigningActivityViewModel
import com.dalvoza.androidsdk.ui.viewmodels.OnlineSigningFragmentViewModel
import com.dalvoza.androidsdk.ui.viewmodels.ViewModelFactory
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.esign.model.UserSignature
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream

/**
 * The class is open so that subclasses can override isCaptiveSigning, signingListener,
 * startSigning and postSigningFinished. Most callbacks find the active signing fragment by
 * OnlineSigningFragment.TAG rather than holding a reference, so they keep working after the
 * fragment manager restores its fragments.
 */
open class OnlineSigningActivity :
    DSIActivity(),
    OnlineSigningApiFragment.IOnlineSigningApiFragment,
    SignersListFragment.ISignersListFragment,
    DeclineToSignDialogFragment.IDeclineToSignInterface,
    GenericConfirmationDialogFragment.IGenericConfirmationDialogInterface,
    IDisposableHandler {

    /**
     * Visible only while the envelope load reports LOADING, and hidden again on its SUCCESS or
     * ERROR.
     */
    private lateinit var progressBar: ProgressBar
    /**
     * Set in extractIntent, and the empty string when the extra is absent. It is lateinit, so it
     * must not be read before onCreate has called extractIntent.
     */
    lateinit var envelopeId: String
    /**
     * The recipient id from the intent. It is used only when the signing fragment is launched
     * without a current signer, which is the signing URL path.
     */
    private var recipientId: String? = null
    /**
     * Read from the ClientUserId extra in extractIntent.
     */
    internal var recipientClientUserId: String? = null
    private lateinit var toolbarTitleTv: TextView
    private lateinit var toolbarSubTitleTv: TextView
    /**
     * Read from shared preferences. When true, the action bar is hidden, a multi-recipient
     * envelope starts with its first eligible recipient instead of the signer list, and
     * postSigningFinished takes its separate branch.
     */
    private var isNativeComponentsInOnlineSigningDisabled: Boolean = false

    /**
     * The authenticated user, loaded only on the path without a signing URL. While it is null, no
     * signing URL is requested and several follow-up steps return early.
     */
    private var user: DSUser? = null
    /**
     * When non-null, onCreate skips loading the envelope and opens this URL directly. Its presence
     * also adds the is_captive_signing_with_url key to every telemetry event.
     */
    private var signingURL: String? = null
    /**
     * The flag last given to checkForOtherSigners. The refetch after restartSigning reuses it, so
     * onStart and the "no active recipients" error are chosen as they were for that round.
     */
    private var isFirstSigner: Boolean = false

    /**
     * When the first round finds no active recipients, a true value reports success instead of an
     * error.
     */
    private var fromTemplate: Boolean = false
    /**
     * Taken from the intent. It is set to IPS_FINISHED after an in-person signer finishes and is
     * passed to PostSigningActivity.
     */
    private var currState: PostSigningActivity.CurrentState? = null

    lateinit var viewModel: OnlineSigningActivityViewModel
    lateinit var envelopeViewModel: EnvelopeViewModel
    var onlineSigningListener: DSOnlineSigningListener? = null

    /**
     * Holds the subscriptions made to dialog click streams and to the signer list, so they can be
     * released together through clearAllDisposables.
     */
    private val compositeDisposableHandler = CompositeDisposableHandler()

    /**
     * Setup order matters here. The toolbar and branding come first, then the listener, then
     * extractIntent, because envelopeId and signingURL must be read before the view model flags
     * and the path choice below use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ds_online_signing_activity)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The SDK's own title view shows the title, not the activity label.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbarTitleTv = findViewById(R.id.toolbar_title)
        toolbarSubTitleTv = findViewById(R.id.toolbar_sub_title)
        toolbarTitleTv.text = resources.getString(R.string.ds_signing_title)

        // Apply the custom appearance, if any, to the window and toolbar.
        BrandingUtils.applyCustomAppearance(
            DSMDomain.getInstance().appearance,
            window,
            toolbar,
            findViewById(R.id.toolbar_logo),
            toolbarTitleTv,
            toolbarSubTitleTv
        )

        // The listener is read from DSMDomain once, here, and every later callback uses this
        // stored value.
        onlineSigningListener = signingListener
        progressBar = findViewById(R.id.ds_signing_progress_bar)
        // This must run before any use of envelopeId or signingURL, since both are lateinit or
        // null until then.
        extractIntent()
        viewModel = ViewModelProviders.of(
            this@OnlineSigningActivity,
            ViewModelFactory()
        ).get(OnlineSigningActivityViewModel::class.java)
        // The captive flag is copied to the view model before any signing starts.
        viewModel.isCaptiveSigning = isCaptiveSigning()
        isNativeComponentsInOnlineSigningDisabled =
            DSISharedPreferences(applicationContext).disableNativeComponentsInOnlineSigning

        // Captive sessions and sessions with native components disabled show no action bar, so the
        // decline and close menu items are not shown to the user either.
        if (isCaptiveSigning() || isNativeComponentsInOnlineSigningDisabled) {
            supportActionBar?.hide()
        }

        // Without a URL, the session needs the authenticated user to choose recipients and request
        // their signing URLs.
        if (signingURL == null) {
            try {
                // If no user is signed in, the failure is reported as a signing error and the
                // activity finishes. The return keeps envelopeViewModel, a lateinit, uninitialised
                // on this path.
                user = AuthUtils.getAuthUser().user
            } catch (e: DSAuthenticationException) {
                cacheSigningErrorTelemetryEvent(e.message)
                onlineSigningListener?.onError(envelopeId, DSSigningException(e.message))
                finish()
                return
            }

            // The envelope view model exists only on this path. On the signing URL path it is
            // never created.
            envelopeViewModel = ViewModelProviders.of(
                this@OnlineSigningActivity,
                ViewModelFactory()
            ).get(EnvelopeViewModel::class.java)

            // envelopeId is the empty string when the extra was missing, so this check catches
            // both a missing and an empty id.
            if (!TextUtils.isEmpty(envelopeId)) {
                // The envelope observers are registered before getEnvelope is requested, so the
                // LOADING, SUCCESS and ERROR states of that request reach this activity.
                initLiveDataObservers()
                // get updated envelope
                envelopeViewModel.getEnvelope(envelopeId, true)
            } else {
                // Finishing here does not stop the rest of onCreate, so the signing URL observer
                // below is still registered.
                DSMLog.e(TAG, "Envelope ID null when signing online")
                cacheSigningErrorTelemetryEvent("Envelope ID is null")
                onlineSigningListener?.onError(envelopeId, DSSigningException("Envelope ID is null"))
                finish()
            }

            // Carries the result of fetchSigningUrl. A SUCCESS needs both a current signer in the
            // view model and a URL in the data before the signing fragment is launched. Otherwise
            // only a log line is written.
            viewModel.onlineSigningLiveDataWrapper.observe(
                this,
                { liveDataWrapper ->
                    when (liveDataWrapper.status) {
                        SUCCESS -> {
                            if (viewModel.currentSigner != null && liveDataWrapper.data != null) {
                                launchOnlineSigningFragment(
                                    viewModel.currentSigner!!,
                                    liveDataWrapper.data
                                )
                            } else {
                                DSMLog.e(TAG, ERROR_LIVEDATA_SUCCESS_NO_DATA)
                            }
                        }
                        // Errors go to telemetry with the current signer and on to the listener,
                        // but the activity stays open. A missing exception is replaced by a
                        // generic DSSigningException.
                        ERROR -> {
                            if (liveDataWrapper.exception != null) {
                                cacheSigningErrorTelemetryEvent(
                                    liveDataWrapper.exception.message,
                                    viewModel.currentSigner
                                )
                                onlineSigningListener?.onError(
                                    envelopeId,
                                    liveDataWrapper.exception
                                )
                            } else {
                                cacheSigningErrorTelemetryEvent(
                                    ERROR_LIVEDATA_ERROR,
                                    viewModel.currentSigner
                                )
                                onlineSigningListener?.onError(
                                    envelopeId,
                                    DSSigningException(ERROR_LIVEDATA_ERROR)
                                )
                            }
                        }
                        else -> {
                        }
                    }
                }
            )
        } else launchOnlineSigningFragment(null, signingURL)
    }

    /**
     * Inflates the decline menu, sets its visibility through displayOptionsMenu, and turns the
     * home button into a close icon. Pressing it goes through onBackPressed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.onlinesigning, menu)
        displayOptionsMenu(menu)
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_close_white)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Decides whether the decline item is shown. The first branch makes it visible when the
     * fragment is ready and allows decline, the envelope is loaded and not completed by the user,
     * and the current signer is an in-person signer. Otherwise it is visible only when a user is
     * signed in, the signer is not also the sender, and the fragment says the option is visible.
     * With no signing fragment, the item keeps the visibility it was inflated with.
     */
    internal fun displayOptionsMenu(menu: Menu?) {
        val signingFragment = supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)

        menu?.findItem(R.id.signing_decline)?.let { declineItem ->
            if (signingFragment != null) {
                val onlineSigningFragment = signingFragment as OnlineSigningFragment
                val isSigningReady = onlineSigningFragment.isSigningReady()
                val canDecline = onlineSigningFragment.canDecline()
                declineItem.isVisible =
                    if (isSigningReady && canDecline && viewModel.envelope != null &&
                        !RecipientUtils.isUserCompletedRecipient(
                            viewModel.envelope!!
                        ) && viewModel.currentSigner != null &&
                        viewModel.currentSigner!!.type != DSRecipientType.CERTIFIED_DELIVERY &&
                        viewModel.currentSigner!!.type == DSRecipientType.IN_PERSON_SIGNER
                    ) {
                        true
                    } else user != null &&
                        !EnvelopeUtils.isSignerAlsoSender(
                            user!!,
                            viewModel.envelope!!,
                            viewModel.currentSigner!!.userId
                        ) && onlineSigningFragment.isDeclineMenuOptionVisible()
            }
            // The empty item is shown or hidden together with the decline item.
            menu!!.findItem(R.id.empty).isVisible = declineItem.isVisible
        }
    }

    /**
     * Decline fetches the decline options from the fragment asynchronously, and the dialog opens
     * only if options come back non-null. The home button is handled as a back press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.signing_decline -> {
                val signingFragment =
                    supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
                signingFragment?.let {
                    (signingFragment as OnlineSigningFragment).getDeclineOptions(object :
                        OnlineSigningFragmentViewModel.SigningValueCallback<SigningApiDeclineOptions> {
                        override fun onReceiveValue(value: SigningApiDeclineOptions?) {
                            value?.let {
                                showDeclineToSignDialog(it)
                            }
                        }
                    })
                }
            }
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back handling has a fixed priority. An open private message dialog is closed first. With no
     * signing fragment, the whole session is canceled and the activity finishes. Otherwise the
     * press is passed to the signing fragment.
     */
    override fun onBackPressed() {
        val signingFragment =
            supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
        val privateMessageFragment =
            supportFragmentManager.findFragmentByTag(PrivateMessageDialogFragment.TAG)
        if (privateMessageFragment != null) {
            (privateMessageFragment as? PrivateMessageDialogFragment)?.dismissAllowingStateLoss()
        } else if (signingFragment == null) {
            signingCanceled()
        } else {
            (signingFragment as? OnlineSigningFragment)?.onBackPressed()
        }
    }

    /**
     * Toggles the progress bar between VISIBLE and GONE.
     */
    private fun toggleProgressBar(isBusy: Boolean) {
        progressBar.visibility = if (isBusy) View.VISIBLE else View.GONE
    }

    /**
     * The activity is passed as the dialog's listener, so the dialog's choice returns through
     * declineToSignDeclined or declineToSignCanceled.
     */
    private fun showDeclineToSignDialog(declineOptions: SigningApiDeclineOptions) {
        val declineDialog = DeclineToSignDialogFragment.newInstance(this, declineOptions)
        declineDialog.show(supportFragmentManager, DeclineToSignDialogFragment.TAG)
    }

    /**
     * Shows the list for picking which signer goes next. If a list with the tag already exists,
     * for example after the activity is recreated, it is not added again, but its callback stream
     * is subscribed anew so a pick still reaches addSignerCallbackObserver.
     */
    private fun launchSelectSignersFragment() {
        val signersListFragment =
            supportFragmentManager.findFragmentByTag(SignersListFragment.TAG)
        if (signersListFragment == null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val signersListFragment: SignersListFragment =
                SignersListFragment.newInstance(envelopeId, null, false) as SignersListFragment
            // The subscription is made before the fragment is committed, so the stream already has
            // an observer when the list appears.
            addSignerCallbackObserver(signersListFragment.callbackEvent)
            transaction.add(R.id.online_container, signersListFragment, SignersListFragment.TAG)
            transaction.commitAllowingStateLoss()
        } else {
            if (signersListFragment is SignersListFragment)
                addSignerCallbackObserver(signersListFragment.callbackEvent)
        }
    }

    /**
     * On the signing URL path, currentSigner is null. The recipient id then falls back to the
     * intent extra, and the sender check is skipped as false.
     */
    private fun launchOnlineSigningFragment(
        currentSigner: DSEnvelopeRecipient?,
        beginSigningURL: String?
    ) {
        val transaction = supportFragmentManager.beginTransaction()

        // A non-null signer is only passed after the envelope has been loaded, and the forced
        // unwrap of viewModel.envelope relies on that.
        val isFromSender: Boolean =
            if (user != null && currentSigner != null) {
                EnvelopeUtils.isSignerAlsoSender(user!!, viewModel.envelope!!, currentSigner.userId)
            } else false

        val onlineSigningFragment: OnlineSigningFragment =
            OnlineSigningFragment.newInstance(
                envelopeId, currentSigner?.recipientId ?: recipientId,
                viewModel.envelope?.envelopeName, currentSigner?.signerName,
                currentSigner?.type, isFromSender,
                beginSigningURL, isCaptiveSigning(), viewModel.envelope?.brandId
            )

        // The fragment is added, not replaced. signingFinished removes the previous one before the
        // next signer is fetched.
        transaction.add(
            R.id.online_container,
            onlineSigningFragment,
            OnlineSigningFragment.TAG
        )
        // commitAllowingStateLoss does not throw when this runs after the activity state has been
        // saved, for example from a late LiveData or Rx callback.
        transaction.commitAllowingStateLoss()
    }

    /**
     * The tag check means only one confirm dialog is ever shown at a time. Without a signed-in
     * user, isFromSender is true here, while launchOnlineSigningFragment uses false in the same
     * case.
     */
    private fun launchConfirmSignerFragment(
        signingFragment: OnlineSigningFragment,
        currentSigner: DSEnvelopeRecipient,
        companyName: String?,
        esignAgreement: String?
    ) {
        if (supportFragmentManager.findFragmentByTag("ConfirmSignerDialogFragment") != null) {
            return
        }

        val isFromSender: Boolean =
            if (user != null) {
                EnvelopeUtils.isSignerAlsoSender(user!!, viewModel.envelope!!, currentSigner.userId)
            } else true

        val confirmSignerFragment = ConfirmSignerDialogFragment.newInstance(
            envelopeId, currentSigner.recipientId, companyName, esignAgreement,
            false, isFromSender, viewModel.envelope?.senderName
        )
        // The title falls back to the empty string when the envelope or its name is missing.
        confirmSignerFragment.title = viewModel.envelope?.envelopeName ?: ""
        confirmSignerFragment.subTitle = resources.getString(
            R.string.ds_signing_actionbar_now_signing,
            currentSigner.signerName
        )
        // A private message is attached only for a non-empty note, and only then is the dialog's
        // read-more stream subscribed.
        if (!TextUtils.isEmpty(currentSigner.note)) {
            currentSigner.note?.let {
                confirmSignerFragment.privateMessage = it
                addPrivateMessageReadMoreClickObserver(
                    signingFragment,
                    confirmSignerFragment.privateMessageReadMoreClickObservable
                )
            }
        }
        // The begin signing stream is always subscribed, since it is what lets the signer get past
        // this dialog.
        addBeginSigningClickObserver(signingFragment, confirmSignerFragment.beginSigningClickObservable)
        confirmSignerFragment.show(supportFragmentManager, "ConfirmSignerDialogFragment")
    }

    /**
     * Each read-more click opens a private message dialog with the sender, company and message.
     * Errors and completion of the stream are ignored.
     */
    private fun addPrivateMessageReadMoreClickObserver(
        signingFragment: OnlineSigningFragment,
        clickEvent: Observable<PrivateMessage>
    ) {
        // The work is subscribed on the io scheduler and observed on the main thread, because
        // showing a dialog fragment needs the main thread.
        val disposable = clickEvent
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<PrivateMessage>() {
                override fun onComplete() {}
                override fun onNext(privateMessage: PrivateMessage) {
                    val privateMessageFragment =
                        supportFragmentManager.findFragmentByTag(PrivateMessageDialogFragment.TAG)
                    // A second click while a message dialog is already showing does nothing, so
                    // dialogs do not stack.
                    privateMessageFragment?.let {
                        return@onNext
                    }
                    val messageDialog =
                        PrivateMessageDialogFragment.newInstance(
                            privateMessage.senderName, privateMessage.companyName,
                            privateMessage.message
                        )
                    messageDialog.show(supportFragmentManager, PrivateMessageDialogFragment.TAG)
                }

                override fun onError(e: Throwable) {}
            })
        // The subscription is kept so clearAllDisposables can release it.
        addDisposableToCompositeDisposable(disposable)
    }

    /**
     * When the signer taps begin, the keyboard is hidden, an in-person signer's email is stored in
     * the view model, the consumer disclosure is accepted in the fragment, and the confirm dialog
     * is closed.
     */
    private fun addBeginSigningClickObserver(
        signingFragment: OnlineSigningFragment,
        clickEvent: Observable<DSEnvelopeRecipient>
    ) {
        val disposable = clickEvent
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<DSEnvelopeRecipient>() {
                override fun onComplete() {}
                override fun onNext(recipient: DSEnvelopeRecipient) {
                    currentFocus?.let {
                        DSMUtils.hideKeyboard(applicationContext, it)
                    }
                    // Only in-person signers update the stored email. The fragment later reads it
                    // through signingInPersonSignerEmailRequested.
                    if (recipient.type == DSRecipientType.IN_PERSON_SIGNER) {
                        viewModel.updateCurrentSignerEmail(recipient)
                    }
                    signingFragment.acceptConsumerDisclosure()
                    val confirmFragment =
                        supportFragmentManager.findFragmentByTag("ConfirmSignerDialogFragment")
                    confirmFragment?.let {
                        (confirmFragment as? ConfirmSignerDialogFragment)?.dismissAllowingStateLoss()
                    }
                }

                override fun onError(e: Throwable) {}
            })
        addDisposableToCompositeDisposable(disposable)
    }

    /**
     * Reads all session inputs from the intent. getIntent below sets only EnvelopeId, fromTemplate
     * and CurrentState, so ClientUserId, RecipientId and SigningURL stay null unless the caller
     * adds them.
     */
    private fun extractIntent() {
        envelopeId = intent?.getStringExtra("EnvelopeId") ?: ""
        fromTemplate = intent?.getBooleanExtra(EXTRA_FROM_TEMPLATE, false) ?: false
        // The safe cast gives null when the extra is absent or of another type.
        currState = intent?.getSerializableExtra("CurrentState") as?
            PostSigningActivity.CurrentState
        recipientClientUserId = intent?.getStringExtra("ClientUserId")
        recipientId = intent?.getStringExtra("RecipientId")
        signingURL = intent?.getStringExtra("SigningURL")
    }

    /**
     * Handles the signer picked from the signer list. It uses a plain Observer so the disposable
     * is stored in onSubscribe. A pick requests that recipient's signing URL and removes the list.
     * An error reports the message, or a default one, and finishes the activity.
     */
    private fun addSignerCallbackObserver(callbackEvent: Observable<DSEnvelopeRecipient>) {
        callbackEvent
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DSEnvelopeRecipient> {
                override fun onSubscribe(disposable: Disposable) {
                    addDisposableToCompositeDisposable(disposable)
                }

                override fun onNext(recipient: DSEnvelopeRecipient) {
                    // Marks the start of the load. cacheSigningRenderTelemetryEvent subtracts it
                    // from the render end time.
                    viewModel.loadingTimeStart = System.currentTimeMillis()
                    // The URL result arrives through onlineSigningLiveDataWrapper in onCreate,
                    // which then launches the signing fragment.
                    user?.let { viewModel.fetchSigningUrl(it, envelopeId, recipient) }
                    val signersListFragment =
                        supportFragmentManager.findFragmentByTag(SignersListFragment.TAG)
                    if (signersListFragment != null) {
                        val fragmentManager = supportFragmentManager
                        val transaction = fragmentManager.beginTransaction()
                        transaction.remove(signersListFragment)
                        transaction.commitAllowingStateLoss()
                    }
                }

                override fun onError(exception: Throwable) {
                    val errorMessage = exception.message ?: "Error while Signing the envelope"
                    cacheSigningErrorTelemetryEvent(errorMessage)
                    onlineSigningListener?.onError(envelopeId, DSSigningException(errorMessage))
                    finish()
                }

                override fun onComplete() {}
            })
    }

    /**
     * Registers the seven envelope observers. They cover the first load, the cache delete, the
     * cache update after a signer finishes, the refetch on restart, and the three steps of the
     * REST signature adoption.
     */
    private fun initLiveDataObservers() {
        envelopeViewModel.getEnvelopeLiveDataWrapper.observe(
            this@OnlineSigningActivity,
            { liveDataWrapper ->
                when (liveDataWrapper.status) {
                    LOADING -> {
                        toggleProgressBar(true)
                    }
                    // A successful first load becomes the shared envelope and starts the first
                    // round with isFirstSigner true. Without a user, nothing else happens.
                    SUCCESS -> {
                        toggleProgressBar(false)
                        liveDataWrapper.data?.let {
                            viewModel.envelope = it
                            user?.let { user ->
                                startSigning(user, it, true)
                            }
                        }
                    }
                    // A failed first load is logged, recorded, reported to the listener and ends
                    // the session.
                    ERROR -> {
                        toggleProgressBar(false)
                        DSMLog.e(
                            TAG,
                            "Error in signing: " + liveDataWrapper.exception?.message
                        )
                        cacheSigningErrorTelemetryEvent(
                            liveDataWrapper.exception?.message
                        )
                        onlineSigningListener?.onError(
                            envelopeId, DSSigningException(
                                liveDataWrapper.exception?.message
                            )
                        )
                        finish()
                    }
                    else -> {
                    }
                }
            }
        )
        // Both outcomes report the ceremony as finished and successful. On SUCCESS the id comes
        // from the data; on ERROR the failure is only logged and the activity's own envelopeId is
        // used.
        envelopeViewModel.deleteCachedEnvelopeLiveDataWrapper.observe(
            this,
            { liveDataWrapper ->
                when (liveDataWrapper.status) {
                    SUCCESS -> {
                        liveDataWrapper.data?.let {
                            cacheFinishSigningCeremonyTelemetryEvent(it, null)
                            onlineSigningListener?.onSuccess(it)
                            finish()
                        }
                    }
                    ERROR -> {
                        val error = DSEnvelopeException(
                            "23",
                            "Error in accessing DB"
                        )
                        DSMLog.e(TAG, error)
                        cacheFinishSigningCeremonyTelemetryEvent(envelopeId, null)
                        onlineSigningListener?.onSuccess(envelopeId)
                        finish()
                    }
                    else -> {
                    }
                }
            }
        )
        // This is the result of the cacheEnvelope call in signingFinished. Both outcomes continue
        // to postSigningFinished; a failure only adds a log line and falls back to the activity's
        // envelopeId.
        envelopeViewModel.cacheEnvelopeLiveDataWrapper.observe(
            this,
            { liveDataWrapper ->
                when (liveDataWrapper.status) {
                    SUCCESS -> {
                        liveDataWrapper.data?.let {
                            DSMLog.d(
                                TAG,
                                "Updated envelope with recipient status"
                            )
                            postSigningFinished(it)
                        }
                    }
                    ERROR -> {
                        DSMLog.e(
                            TAG,
                            "Failed to update envelope with recipient status" +
                                liveDataWrapper.exception?.message
                        )
                        postSigningFinished(envelopeId)
                    }
                    else -> {
                    }
                }
            }
        )
        // This is the result of fetchEnvelope from restartSigning. An envelope in the CORRECT
        // status shows a "document not available" dialog on the signing fragment. Any other status
        // is rebuilt into a DSEnvelope and starts a new round with the stored isFirstSigner.
        envelopeViewModel.fetchEnvelopeLiveDataWrapper.observe(
            this,
            { liveDataWrapper ->
                when (liveDataWrapper.status) {
                    SUCCESS -> {
                        liveDataWrapper.data?.let { envelope ->
                            DSMLog.d(
                                TAG,
                                "Fetched envelope"
                            )
                            if (envelope.status == EnvelopeStatus.CORRECT.status) {
                                val signingFragment =
                                    (
                                        supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
                                            ?: return@observe
                                        ) as OnlineSigningFragment
                                signingFragment.displayDialog(
                                    supportFragmentManager,
                                    OnlineSigningFragment.DIALOG_SIGNING_ERROR_CORRECT_TRY_AGAIN,
                                    resources.getString(
                                        R.string.ds_signing_correct_document_not_available
                                    ),
                                    resources.getString(
                                        R.string.ds_signing_correct_document_not_available_message
                                    ),
                                    resources.getString(R.string.ds_ok),
                                    null,
                                    null
                                )
                            } else {
                                // The API model is converted to a DSEnvelope before it replaces
                                // the shared envelope.
                                viewModel.envelope = EnvelopeDto().buildDSEnvelopeFomApi(envelope)
                                // Without a user, the restart stops here.
                                startSigning(user ?: return@observe, viewModel.envelope, isFirstSigner)
                            }
                        }
                    }
                    // A failed refetch ends the session with an error, whether it was the first
                    // signer or a later one.
                    ERROR -> {
                        cacheSigningErrorTelemetryEvent(
                            liveDataWrapper.exception?.message
                        )
                        onlineSigningListener?.onError(
                            envelopeId, DSSigningException(
                                liveDataWrapper.exception?.message
                            )
                        )
                        finish()
                    }
                    else -> {
                    }
                }
            }
        )
        // REST adoption, step two. Once the drawn signature image has been stored for the
        // recipient, the recipient's signature is requested so its image id can be adopted.
        envelopeViewModel.setRecipientSignatureLiveDataWrapper.observe(
            this@OnlineSigningActivity,
            { liveDataWrapper ->
                when (liveDataWrapper.status) {
                    SUCCESS -> {
                        supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)?.let {
                            getRecipientSignature(
                                it as OnlineSigningFragment,
                                DSSignatureType.SIGNATURE
                            )
                        }
                    }
                    ERROR -> {
                        DSMLog.e(
                            TAG,
                            "Error while retrieving recipient signature: " + liveDataWrapper.exception
                        )
                    }
                    else -> {
                    }
                }
            }
        )
        // The same step two for initials, which requests the INITIALS type instead.
        envelopeViewModel.setRecipientInitialsLiveDataWrapper.observe(
            this@OnlineSigningActivity,
            { liveDataWrapper ->
                when (liveDataWrapper.status) {
                    SUCCESS -> {
                        supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)?.let {
                            getRecipientSignature(
                                it as OnlineSigningFragment,
                                DSSignatureType.INITIALS
                            )
                        }
                    }
                    ERROR -> {
                        DSMLog.e(
                            TAG,
                            "Error while retrieving recipient initials: " + liveDataWrapper.exception
                        )
                    }
                    else -> {
                    }
                }
            }
        )
        // REST adoption, final step. The data is a pair of signature type and UserSignature, and
        // both are passed to adoptFinished, which adopts the matching image id in the fragment.
        envelopeViewModel.getRecipientDSSignatureLiveDataWrapper.observe(
            this@OnlineSigningActivity,
            { liveDataWrapper ->
                when (liveDataWrapper.status) {
                    SUCCESS -> {
                        liveDataWrapper.data?.let {
                            supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
                                ?.let { onlineSigningFragment ->
                                    adoptFinished(
                                        onlineSigningFragment as OnlineSigningFragment,
                                        it.second,
                                        it.first
                                    )
                                }
                        }
                    }
                    ERROR -> {
                        DSMLog.e(
                            TAG,
                            "Error while retrieving recipient signature: " + liveDataWrapper.exception
                        )
                    }
                    else -> {
                    }
                }
            }
        )
    }

    /**
     * Chooses what follows a finished signer. With native components disabled, it looks at the
     * recipients that RecipientUtils places in the CURRENT section for the user. None left reports
     * success and finishes; otherwise another round starts. With native components enabled, the
     * choice depends on the finished signer's type.
     */
    open fun postSigningFinished(envelopeId: String) {
        if (isNativeComponentsInOnlineSigningDisabled) {
            // The user is read again from AuthUtils here, while the startSigning call below uses
            // the stored user field.
            val user = AuthUtils.getAuthUser().user
            val list = RecipientUtils.getSortedRecipientsForUser(
                user,
                viewModel.envelope?.recipients,
                viewModel.currentSigner?.recipientId,
                false,
                false
            )[RecipientSection.CURRENT]
                ?: arrayListOf()
            if (list.isEmpty()) {
                cacheFinishSigningCeremonyTelemetryEvent(envelopeId, null)
                onlineSigningListener?.onSuccess(
                    envelopeId
                )
                finish()
            } else {
                // The round is started with isFirstSigner false, so an empty result is reported as
                // success and not as an error.
                startSigning(this@OnlineSigningActivity.user ?: return, viewModel.envelope, false)
            }
        } else {
            when (viewModel.currentSigner?.type) {
                // A plain signer moves straight on to the next eligible recipient.
                DSRecipientType.SIGNER -> {
                    // continue with the remaining signers
                    startSigning(this@OnlineSigningActivity.user ?: return, viewModel.envelope, false)
                }
                // An in-person signer normally leads to PostSigningActivity. Its result returns in
                // onActivityResult with REQUEST_POST_SIGNING.
                DSRecipientType.IN_PERSON_SIGNER -> {
                    // in person signing done, continue with the post signing screen
                    currState = PostSigningActivity.CurrentState.IPS_FINISHED
                    // Skipping the completion screen needs all three of these: not captive, native
                    // components enabled, and the disableSigningCompleteScreen preference set.
                    if (!isCaptiveSigning() &&
                        !isNativeComponentsInOnlineSigningDisabled &&
                        DSISharedPreferences(applicationContext).disableSigningCompleteScreen
                    ) {
                        val user = this@OnlineSigningActivity.user
                        if (user != null) {
                            val eligibleRecipients =
                                EnvelopeUtils.getEligibleRecipientsForOnlineSigning(
                                    user,
                                    viewModel.envelope?.recipients,
                                    viewModel.currentSigner?.recipientId
                                )
                            // With no eligible recipient left, checkForOtherSigners with
                            // isFirstSigner false reports success and finishes.
                            if (eligibleRecipients == null || eligibleRecipients.isEmpty()) {
                                checkForOtherSigners(eligibleRecipients, false)
                            } else {
                                // When recipients remain, PostSigningActivity still opens. Its
                                // RESULT_CONTINUE leads back into startSigning.
                                startActivityForResult(
                                    PostSigningActivity.getIntent(
                                        this@OnlineSigningActivity,
                                        envelopeId,
                                        viewModel.currentSigner?.recipientId,
                                        false,
                                        currState
                                    ),
                                    REQUEST_POST_SIGNING
                                )
                            }
                            // The return keeps the default PostSigningActivity launch below from
                            // running a second time.
                            return
                        }
                    }
                    // This is the default after in-person signing, used for captive sessions or
                    // when the completion screen is enabled.
                    startActivityForResult(
                        PostSigningActivity.getIntent(
                            this@OnlineSigningActivity,
                            envelopeId,
                            viewModel.currentSigner?.recipientId,
                            false,
                            currState
                        ),
                        REQUEST_POST_SIGNING
                    )
                }
                else -> {
                    // Any other signer type is only logged. The session then stays open with no
                    // signing fragment.
                    DSMLog.e(
                        TAG, "Next Recipient is of type is " +
                            viewModel.currentSigner?.type.toString()
                    )
                }
            }
        }
    }

    /**
     * Works out the recipients the user can sign for now, from the envelope's recipients and the
     * current signer's id, and gives them to checkForOtherSigners. The method is open so
     * subclasses can change the round.
     */
    open fun startSigning(user: DSUser, envelope: DSEnvelope?, isFirstSigner: Boolean) {
        val eligibleRecipients = EnvelopeUtils.getEligibleRecipientsForOnlineSigning(
            user,
            envelope?.recipients,
            viewModel.currentSigner?.recipientId
        )
        checkForOtherSigners(eligibleRecipients, isFirstSigner)
    }

    /**
     * Branches on the number of eligible recipients. For example, when a second signer is still
     * pending after the first finishes, the size is 1 and isFirstSigner is false: no onStart is
     * sent, and that recipient's URL is requested. With 3 recipients on the first round, onStart
     * is sent and the signer list opens, unless native components are disabled, in which case the
     * first of the 3 is used.
     */
    private fun checkForOtherSigners(
        eligibleRecipients: List<DSEnvelopeRecipient>,
        isFirstSigner: Boolean
    ) {
        // Stored so a refetch after restartSigning repeats the same first-round behaviour.
        this.isFirstSigner = isFirstSigner
        when (eligibleRecipients.size) {
            // With nobody to sign, every case finishes the activity. On the first round this is an
            // error, or a success when started from a template. On a later round it is the
            // successful end of the ceremony.
            0 -> {
                if (isFirstSigner) {
                    DSMLog.e(TAG, "Envelope has no active recipients")
                    if (fromTemplate) {
                        onlineSigningListener?.onSuccess(envelopeId)
                    } else {
                        cacheSigningErrorTelemetryEvent("Envelope has no active recipients")
                        cacheFinishSigningTelemetryEvent(
                            envelopeId, viewModel.currentSigner,
                            "Envelope has no active recipients"
                        )
                        onlineSigningListener?.onError(
                            envelopeId,
                            DSSigningException("Envelope has no active recipients")
                        )
                    }
                } else {
                    cacheFinishSigningCeremonyTelemetryEvent(envelopeId, null)
                    onlineSigningListener?.onSuccess(envelopeId)
                }
                finish()
            }
            // A single recipient needs no choice, so its signing URL is requested at once.
            1 -> {
                if (isFirstSigner) {
                    onlineSigningListener?.onStart(envelopeId)
                }
                viewModel.loadingTimeStart = System.currentTimeMillis()
                user?.let { viewModel.fetchSigningUrl(it, envelopeId, eligibleRecipients[0]) }
            }
            else -> {
                if (isFirstSigner) {
                    onlineSigningListener?.onStart(envelopeId)
                }
                if (isNativeComponentsInOnlineSigningDisabled) {
                    viewModel.loadingTimeStart = System.currentTimeMillis()
                    user?.let {
                        viewModel.fetchSigningUrl(it, envelopeId, eligibleRecipients[0])
                    }
                } else launchSelectSignersFragment()
            }
        }
    }

    /**
     * Sends the per-recipient error first and then the envelope-level error before finishing. An
     * unknown signer is reported with an empty recipient id.
     */
    private fun sendErrorAndFinish(exception: DSSigningException) {
        onlineSigningListener?.onRecipientSigningError(
            envelopeId,
            viewModel.currentSigner?.recipientId ?: "",
            exception
        )
        onlineSigningListener?.onError(
            envelopeId,
            exception
        )
        finish()
    }

    /**
     * Order matters here. The finish is recorded, the signer is marked COMPLETED and reported, its
     * fragment is removed, and the envelope is updated and cached. The cache observer then calls
     * postSigningFinished. With no envelope loaded, postSigningFinished runs directly.
     */
    override fun signingFinished() {
        cacheFinishSigningTelemetryEvent(envelopeId, viewModel.currentSigner, null)
        // The status is set before updateEnvelopeWithCurrentSignerStatus and before the cache
        // write.
        viewModel.currentSigner?.status = RecipientStatus.COMPLETED
        onlineSigningListener?.onRecipientSigningSuccess(
            envelopeId,
            viewModel.currentSigner?.recipientId ?: ""
        )
        supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)?.let {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(it)
            transaction.commitAllowingStateLoss()
        }
        viewModel.updateEnvelopeWithCurrentSignerStatus()
        viewModel.envelope?.let {
            envelopeViewModel.cacheEnvelope(it)
        } ?: postSigningFinished(
            envelopeId
        )
    }

    /**
     * Records the cancel, notifies the listener with the current recipient id (or an empty
     * string), and ends the session.
     */
    override fun signingCanceled() {
        cacheCancelSigningTelemetryEvent(
            envelopeId,
            viewModel.currentSigner
        )
        onlineSigningListener?.onCancel(
            envelopeId,
            viewModel.currentSigner?.recipientId ?: ""
        )
        finish()
    }

    /**
     * The error text marks the finish event as sign_success NO, and the session then ends through
     * sendErrorAndFinish.
     */
    override fun signingDeclined() {
        cacheFinishSigningTelemetryEvent(
            envelopeId, viewModel.currentSigner,
            "Signing session is declined"
        )
        sendErrorAndFinish(
            DSSigningException(
                "Signing session is declined"
            )
        )
    }

    /**
     * The in-memory envelope is marked AUTHFAILED before the error is recorded and the session
     * ends.
     */
    override fun signingFailedAccessCode() {
        // Update envelope status to indicate that signer has entered wrong access code
        viewModel.envelope?.status = EnvelopeStatus.AUTHFAILED
        cacheSigningErrorTelemetryEvent(
            "Signer has entered wrong access code.",
            viewModel.currentSigner
        )
        sendErrorAndFinish(
            DSSigningException("Signer has entered wrong access code.")
        )
    }

    /**
     * This callback may arrive off the main thread, so the menu is invalidated on the UI thread.
     * That reruns onCreateOptionsMenu and therefore displayOptionsMenu.
     */
    override fun signingCanDeclineChanged(canDecline: Boolean) {
        runOnUiThread {
            invalidateOptionsMenu()
        }
    }

    /**
     * The confirm signer dialog needs a current signer. Without one the request is ignored and the
     * dialog never opens.
     */
    override fun signingConsumerDisclosureConsentRequested(
        signingFragment: OnlineSigningFragment,
        consumerDisclosure: SigningApiConsumerDisclosure?
    ) {
        viewModel.currentSigner?.let {
            launchConfirmSignerFragment(
                signingFragment, it, consumerDisclosure?.senderCompany,
                consumerDisclosure?.esignAgreement
            )
        }
    }

    /**
     * Null options are ignored, so no dialog opens in that case.
     */
    override fun signingDeclineRequested(declineOptions: SigningApiDeclineOptions?) {
        declineOptions?.let {
            showDeclineToSignDialog(it)
        }
    }

    /**
     * Supplies the email stored by the begin signing handler, or null if none is known.
     */
    override fun signingInPersonSignerEmailRequested(signingFragment: OnlineSigningFragment) {
        signingFragment.setInPersonSignerEmail(viewModel.currentSigner?.email)
    }

    /**
     * Restarts the current signing. A URL session opens its page again, while an envelope session
     * refetches the envelope, and the fetchEnvelope observer takes it from there.
     */
    override fun restartSigning(signingFragment: OnlineSigningFragment) {
        // A signing link has no envelope to fetch: its page is opened again.
        if (signingURL != null) launchOnlineSigningFragment(null, signingURL)
        else envelopeViewModel.fetchEnvelope(envelopeId)
    }

    /**
     * Records the adoption, then asks the fragment for its UI version asynchronously. Version 1
     * uploads the image through the REST steps, version 2 or higher sends it straight to the
     * fragment as a data URI, and a null version does nothing.
     */
    private fun adoptSignatureOrInitials(
        signingFragment: OnlineSigningFragment,
        image: Bitmap,
        signatureType: DSSignatureType,
        isSignatureDrawn: Boolean
    ) {
        cacheSignatureTelemetryEvent(envelopeId, viewModel.currentSigner, signatureType)
        signingFragment.getUiVersion(object :
            OnlineSigningFragmentViewModel.SigningValueCallback<Int> {
            override fun onReceiveValue(value: Int?) {
                value?.let {
                    if (it < DS_SIGNING_V2) {
                        adoptSignatureREST(signingFragment, image, signatureType)
                    } else {
                        adoptSignatureSigningApi(signingFragment, image, isSignatureDrawn)
                    }
                }
            }
        })
    }

    /**
     * Only SignHere and InitialHere tabs, with their optional forms, open a drawing screen. Any
     * other tab type, or a null tab, is ignored. Both listeners report the image as drawn, and a
     * canceled drawing is passed back to the fragment.
     */
    override fun signingAdoptSignatureOrInitials(
        signingFragment: OnlineSigningFragment,
        signatureOrInitialsTab: SigningApiAdoptSignatureTabDetails?
    ) {
        signatureOrInitialsTab?.let { tab ->
            if (tab.type == "SignHere" || tab.type == "SignHereOptional") {
                drawSignature(object : DSDrawListener {
                    override fun onError(errorMessage: String?) {
                        // Drawing errors are only recorded in telemetry; the session continues.
                        cacheSigningErrorTelemetryEvent(error = errorMessage)
                    }

                    override fun onFinishedDrawing(image: Bitmap?, signatureType: DSSignatureType) {
                        image?.let {
                            adoptSignatureOrInitials(signingFragment, it, signatureType, true)
                        }
                    }

                    override fun onDrawCanceled() {
                        signingFragment.cancelAdoptSignatureOrInitials()
                    }
                })
            } else if (tab.type == "InitialHere" || tab.type == "InitialHereOptional") {
                drawInitials(object : DSDrawListener {
                    override fun onError(errorMessage: String?) {
                        cacheSigningErrorTelemetryEvent(error = errorMessage)
                    }

                    override fun onFinishedDrawing(image: Bitmap?, signatureType: DSSignatureType) {
                        image?.let {
                            adoptSignatureOrInitials(signingFragment, it, signatureType, true)
                        }
                    }

                    override fun onDrawCanceled() {
                        signingFragment.cancelAdoptSignatureOrInitials()
                    }
                })
            }
        }
    }

    /**
     * False here. A subclass that returns true hides the action bar, changes the telemetry flags,
     * and skips the special in-person completion path in postSigningFinished.
     */
    open fun isCaptiveSigning(): Boolean {
        return false
    }

    /**
     * Each read goes to DSMDomain. onCreate reads it only once and keeps the result in
     * onlineSigningListener.
     */
    @get:Throws(DSMException::class)
    open val signingListener: DSOnlineSigningListener?
        get() = DSMDomain.getInstance().onlineSigningListener

    /**
     * Shows the screen for drawing the user's signature.
     *
     * @param drawListener        listener notified with the drawing result
     */
    fun drawSignature(
        drawListener: DSDrawListener
    ) {
        // The listener is stored in DSMDomain and not on the fragment, so DrawSignatureFragment
        // receives only the signature type.
        DSMDomain.getInstance().setDrawListener(drawListener)

        // Shown as a dialog under DrawSignatureFragment.TAG.
        val drawSignatureFragment = DrawSignatureFragment.newInstance(DSSignatureType.SIGNATURE)
        drawSignatureFragment.show(supportFragmentManager, DrawSignatureFragment.TAG)
    }

    /**
     * Shows the screen for drawing the user's initials.
     *
     * @param drawListener        listener notified with the drawing result
     */
    fun drawInitials(
        drawListener: DSDrawListener
    ) {
        // The same flow as drawSignature, except the fragment is created with the INITIALS type.
        DSMDomain.getInstance().setDrawListener(drawListener)

        val drawSignatureFragment = DrawSignatureFragment.newInstance(DSSignatureType.INITIALS)
        drawSignatureFragment.show(supportFragmentManager, DrawSignatureFragment.TAG)
    }

    /**
     * REST adoption, step one. It uploads the bitmap as the recipient's signature or initials. The
     * result returns through the set-signature or set-initials observer, which continues the
     * chain.
     */
    private fun adoptSignatureREST(
        signingFragment: OnlineSigningFragment,
        image: Bitmap,
        signatureType: DSSignatureType
    ) {
        if (signatureType == DSSignatureType.SIGNATURE) {
            envelopeViewModel.setRecipientSignature(
                envelopeId,
                viewModel.currentSigner?.recipientId.toString(),
                image
            )
        } else if (signatureType == DSSignatureType.INITIALS) {
            envelopeViewModel.setRecipientInitials(
                envelopeId,
                viewModel.currentSigner?.recipientId.toString(),
                image
            )
        }
    }

    /**
     * Adopts the 150-size image id that matches the type. Any type other than SIGNATURE or
     * INITIALS does nothing.
     */
    private fun adoptFinished(
        signingFragment: OnlineSigningFragment,
        signature: UserSignature,
        signatureType: DSSignatureType
    ) {
        if (signatureType == DSSignatureType.SIGNATURE) {
            signingFragment.adoptSignature(signature.signature150ImageId.toString())
        } else if (signatureType == DSSignatureType.INITIALS) {
            signingFragment.adoptInitials(signature.initials150ImageId.toString())
        }
    }

    /**
     * Encodes the bitmap as a PNG data URI for the signing API. Base64.DEFAULT wraps its output
     * with newlines, so they are removed to keep the URI on one line. For example, a 300-byte PNG
     * gives 400 Base64 characters, spread over 6 lines before the newlines are stripped.
     */
    private fun adoptSignatureSigningApi(
        signingFragment: OnlineSigningFragment,
        image: Bitmap,
        isSignatureDrawn: Boolean
    ) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 does not change the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        signingFragment.adoptSignatureOrInitials(
            "data:image/png;base64," +
                Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
                    .replace("\n", ""),
            isSignatureDrawn
        )
    }

    /**
     * Asks for the stored signature or initials of the current signer. The result arrives in the
     * getRecipientDSSignature observer.
     */
    private fun getRecipientSignature(
        signingFragment: OnlineSigningFragment,
        signatureType: DSSignatureType
    ) {
        envelopeViewModel.getRecipientSignature(
            envelopeId,
            viewModel.currentSigner?.recipientId.toString(),
            signatureType
        )
    }

    /**
     * Only logged; adoption needs no further step in the activity.
     */
    override fun signingSignatureOrInitialsAdopted() {
        DSMLog.d(TAG, "signature / initials successfully adopted")
    }

    /**
     * Shows a confirmation with OK and Cancel. The button choice comes back through the
     * genericConfirmation methods below, carrying this dialog's tag.
     */
    override fun signingFoundFormFields(signingFragment: OnlineSigningFragment) {
        signingFragment.displayDialog(
            supportFragmentManager,
            OnlineSigningFragment.DIALOG_SIGNING_APPLY_FORM_FIELDS,
            resources.getString(R.string.ds_signing_apply_form_fields),
            resources.getString(R.string.ds_signing_apply_form_fields_confirm),
            resources.getString(R.string.ds_ok),
            resources.getString(R.string.ds_common_cancel),
            null,
            false
        )
    }

    /**
     * Records the error with the current signer, then reports it and ends the session.
     */
    override fun finishSigningWithError(errorMessage: String) {
        cacheSigningErrorTelemetryEvent(errorMessage, viewModel.currentSigner)
        sendErrorAndFinish(
            DSSigningException(errorMessage)
        )
    }

    /**
     * Rebuilds the menu on the UI thread, the same as signingCanDeclineChanged.
     */
    override fun updateMenuOptions() {
        runOnUiThread {
            invalidateOptionsMenu()
        }
    }

    /**
     * The render time is the end time minus loadingTimeStart. For example, a start at 10000 and an
     * end at 12500 record "2500". The start is cleared afterwards, so a later render without a new
     * fetch sends no time.
     */
    override fun cacheSigningRenderTelemetryEvent(loadEndTime: Long) {
        val telemetryEventData: HashMap<String, String?> = hashMapOf()
        telemetryEventData["envelopeID"] = envelopeId
        telemetryEventData["is_captive_signing"] = isCaptiveSigning().toString()
        if (signingURL != null) {
            telemetryEventData["is_captive_signing_with_url"] =
                isCaptiveSigning().toString()
        }
        viewModel.currentSigner?.let { recipient ->
            telemetryEventData["recipientID"] = recipient.recipientId
            telemetryEventData["signing_type"] =
                RecipientUtils.getSignerType(recipient).type
            recipient.clientUserId?.let {
                telemetryEventData["clientUserId"] = it
            }
        }
        viewModel.loadingTimeStart?.let {
            telemetryEventData["signingSessionRenderTime"] =
                (loadEndTime - it).toString()
        }
        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            TelemetryEventCategory.ONLINE_SIGNING_RENDER_TIME.category,
            TelemetryEventCategory.ONLINE_SIGNING_RENDER_TIME.event,
            telemetryEventData
        )
        viewModel.loadingTimeStart = null
    }

    /**
     * Writes the title into the SDK toolbar view, which was set up in onCreate in place of the
     * action bar title.
     */
    override fun setTitle(title: String) {
        toolbarTitleTv.text = title
    }

    /**
     * An empty subtitle hides the view instead of showing a blank line.
     */
    override fun setSubTitle(subTitle: String) {
        when (subTitle.isEmpty()) {
            true -> {
                toolbarSubTitleTv.visibility = View.GONE
            }
            false -> {
                toolbarSubTitleTv.text = subTitle
                toolbarSubTitleTv.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Closes the dialog and passes the reason and the consent withdrawal flag to the signing
     * fragment. Without a signing fragment, only the dialog closes.
     */
    override fun declineToSignDeclined(
        declineFragment: DeclineToSignDialogFragment?,
        reason: String?,
        isConsentWithdrawal: Boolean
    ) {
        declineFragment?.dismiss()

        val signingFragment =
            supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
                as? OnlineSigningFragment
        signingFragment?.declineSigning(reason, isConsentWithdrawal)
    }

    /**
     * Canceling only closes the dialog; signing goes on.
     */
    override fun declineToSignCanceled(declineFragment: DeclineToSignDialogFragment?) {
        declineFragment?.dismiss()
    }

    /**
     * Handles the PostSigningActivity result. RESULT_CONTINUE starts the next round with
     * isFirstSigner false. RESULT_OK and every other code, including a canceled screen, report
     * success and finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_POST_SIGNING) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    cacheFinishSigningCeremonyTelemetryEvent(envelopeId, null)
                    onlineSigningListener?.onSuccess(envelopeId)
                    finish()
                }
                PostSigningActivity.RESULT_CONTINUE -> {
                    // continue with the remaining signers
                    startSigning(user ?: return, viewModel.envelope, false)
                }
                else -> {
                    cacheFinishSigningCeremonyTelemetryEvent(envelopeId, null)
                    onlineSigningListener?.onSuccess(envelopeId)
                    finish()
                }
            }
        }
    }

    /**
     * Caches an ONLINE_SIGNING_ERROR event. It has the envelope id, the captive flags and the
     * error reason when one is given, plus recipient id, signing type and client user id when a
     * recipient is passed.
     */
    fun cacheSigningErrorTelemetryEvent(error: String?, recipient: DSEnvelopeRecipient? = null) {
        val telemetryEventData: HashMap<String, String?> = hashMapOf()
        telemetryEventData["envelopeID"] = envelopeId
        error?.let {
            telemetryEventData["error_reason"] = it
        }
        telemetryEventData["is_captive_signing"] = isCaptiveSigning().toString()
        if (signingURL != null) {
            telemetryEventData["is_captive_signing_with_url"] = isCaptiveSigning().toString()
        }
        recipient?.let {
            telemetryEventData["recipientID"] = it.recipientId
            telemetryEventData["signing_type"] =
                RecipientUtils.getSignerType(it).type
            it.clientUserId?.let { clientUserId ->
                telemetryEventData["clientUserId"] = clientUserId
            }
        }
        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            TelemetryEventCategory.ONLINE_SIGNING_ERROR.category,
            TelemetryEventCategory.ONLINE_SIGNING_ERROR.event,
            telemetryEventData
        )
    }

    /**
     * Caches an ONLINE_SIGNING_START_SIGNING event for one recipient, with the same keys as the
     * other events.
     */
    @Throws(DSMCoreException::class)
    private fun cacheStartSigningTelemetryEvent(envelopeId: String, recipient: DSEnvelopeRecipient) {
        val telemetryEventData: HashMap<String, String?> = hashMapOf()
        telemetryEventData["signing_type"] =
            RecipientUtils.getSignerType(recipient).type
        telemetryEventData["envelopeID"] = envelopeId
        telemetryEventData["recipientID"] = recipient.recipientId
        telemetryEventData["is_captive_signing"] = isCaptiveSigning().toString()
        if (signingURL != null) {
            telemetryEventData["is_captive_signing_with_url"] = isCaptiveSigning().toString()
        }
        recipient.clientUserId?.let {
            telemetryEventData["clientUserId"] = it
        }
        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            TelemetryEventCategory.ONLINE_SIGNING_START_SIGNING.category,
            TelemetryEventCategory.ONLINE_SIGNING_START_SIGNING.event,
            telemetryEventData
        )
    }

    /**
     * Caches an ONLINE_SIGNING_FINISH_SIGNING event. A null error records sign_success YES; any
     * error text records NO together with the reason. Envelope stamping and anchor tag flags are
     * added when the envelope is loaded.
     */
    private fun cacheFinishSigningTelemetryEvent(
        envelopeId: String,
        recipient: DSEnvelopeRecipient?,
        error: String?
    ) {
        val telemetryEventData: HashMap<String, String?> = hashMapOf()
        telemetryEventData["envelopeID"] = envelopeId
        telemetryEventData["is_captive_signing"] = isCaptiveSigning().toString()
        if (signingURL != null) {
            telemetryEventData["is_captive_signing_with_url"] = isCaptiveSigning().toString()
        }
        viewModel.envelope?.let {
            it.envelopeIdStamping?.let { stamping ->
                telemetryEventData["envelopeIdStamping"] = stamping.toString()
            }
            telemetryEventData["anchor_tags"] =
                EnvelopeUtils.containsAnchorTags(it).toString()
        }
        recipient?.let {
            telemetryEventData["recipientID"] = it.recipientId
            telemetryEventData["signing_type"] =
                RecipientUtils.getSignerType(it).type
            it.clientUserId?.let {
                telemetryEventData["clientUserId"] = it
            }
        }
        error?.let {
            telemetryEventData["error_reason"] = it
            telemetryEventData["sign_success"] = Status.NO.state
        } ?: run { telemetryEventData["sign_success"] = Status.YES.state }

        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            TelemetryEventCategory.ONLINE_SIGNING_FINISH_SIGNING.category,
            TelemetryEventCategory.ONLINE_SIGNING_FINISH_SIGNING.event,
            telemetryEventData
        )
    }

    /**
     * The initials type selects the initials category, and every other type selects the signature
     * category. The adoption method is always recorded as DRAW.
     */
    private fun cacheSignatureTelemetryEvent(
        envelopeId: String,
        recipient: DSEnvelopeRecipient?,
        signatureType: DSSignatureType
    ) {
        val category =
            if (signatureType == DSSignatureType.INITIALS) {
                TelemetryEventCategory.ONLINE_SIGNING_INITIALS
            } else {
                TelemetryEventCategory.ONLINE_SIGNING_SIGNATURE
            }

        val telemetryEventData: HashMap<String, String?> = hashMapOf()
        telemetryEventData["envelopeID"] = envelopeId
        telemetryEventData["is_captive_signing"] = isCaptiveSigning().toString()
        if (signingURL != null) {
            telemetryEventData["is_captive_signing_with_url"] = isCaptiveSigning().toString()
        }
        recipient?.let {
            telemetryEventData["recipientID"] = it.recipientId
            telemetryEventData["signing_type"] =
                RecipientUtils.getSignerType(it).type
            it.clientUserId?.let {
                telemetryEventData["clientUserId"] = it
            }
        }

        telemetryEventData["adoption_method"] = SignAdoptionMethod.DRAW.method
        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            category.category,
            category.event,
            telemetryEventData
        )
    }

    /**
     * Caches an ONLINE_SIGNING_CANCEL_SIGNING event with the recipient details, when a recipient
     * is known.
     */
    private fun cacheCancelSigningTelemetryEvent(
        envelopeId: String,
        recipient: DSEnvelopeRecipient?
    ) {
        val telemetryEventData: HashMap<String, String?> = hashMapOf()
        telemetryEventData["envelopeID"] = envelopeId
        telemetryEventData["is_captive_signing"] = isCaptiveSigning().toString()
        if (signingURL != null) {
            telemetryEventData["is_captive_signing_with_url"] = isCaptiveSigning().toString()
        }
        recipient?.let {
            telemetryEventData["recipientID"] = it.recipientId
            telemetryEventData["signing_type"] =
                RecipientUtils.getSignerType(it).type
            it.clientUserId?.let {
                telemetryEventData["clientUserId"] = it
            }
        }
        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            TelemetryEventCategory.ONLINE_SIGNING_CANCEL_SIGNING.category,
            TelemetryEventCategory.ONLINE_SIGNING_CANCEL_SIGNING.event,
            telemetryEventData
        )
    }

    /**
     * Caches the ceremony end event. Every success path in this activity calls it with a null
     * error.
     */
    fun cacheFinishSigningCeremonyTelemetryEvent(envelopeId: String, error: String?) {
        val telemetryEventData: HashMap<String, String?> = hashMapOf()
        telemetryEventData["envelopeID"] = envelopeId
        error?.let { telemetryEventData["error_reason"] = it }
        telemetryEventData["is_captive_signing"] = isCaptiveSigning().toString()
        if (signingURL != null) {
            telemetryEventData["is_captive_signing_with_url"] = isCaptiveSigning().toString()
        }
        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            TelemetryEventCategory.ONLINE_SIGNING_FINISH_SIGNING_CEREMONY.category,
            TelemetryEventCategory.ONLINE_SIGNING_FINISH_SIGNING_CEREMONY.event,
            telemetryEventData
        )
    }

    /**
     * These four handlers pass dialog button presses, with the dialog's tag, to the signing
     * fragment. When no signing fragment exists, the press is dropped.
     */
    override fun genericConfirmationPositiveAction(tag: String?) {
        val signingFragment = supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
            as? OnlineSigningFragment
        signingFragment?.genericConfirmationPositiveAction(tag)
    }

    override fun genericConfirmationNeutralAction(tag: String?) {
        val signingFragment = supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
            as? OnlineSigningFragment
        signingFragment?.genericConfirmationNeutralAction(tag)
    }

    override fun genericConfirmationNegativeAction(tag: String?) {
        val signingFragment = supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
            as? OnlineSigningFragment
        signingFragment?.genericConfirmationNegativeAction(tag)
    }

    override fun genericConfirmationBackPressed(tag: String?) {
        val signingFragment = supportFragmentManager.findFragmentByTag(OnlineSigningFragment.TAG)
            as? OnlineSigningFragment
        signingFragment?.genericConfirmationBackPressed(tag)
    }

    companion object {
        private val TAG = OnlineSigningActivity::class.java.simpleName
        /**
         * Used when the signing URL LiveData reports ERROR without an exception.
         */
        const val ERROR_LIVEDATA_ERROR = "Error loading exception from LiveData"
        const val ERROR_LIVEDATA_SUCCESS_NO_DATA =
            "LiveData status success, but error loading data"

        // Request code for PostSigningActivity
        const val REQUEST_POST_SIGNING = 100
        private const val EXTRA_FROM_TEMPLATE = "fromTemplate"
        /**
         * UI versions below this value adopt signatures through the REST steps; this value and
         * above use the signing API data URI.
         */
        private const val DS_SIGNING_V2 = 2

        /**
         * Builds an intent with only the envelope id, the template flag and the optional state. An
         * activity started with it always takes the envelope-loading path, because SigningURL is
         * not set.
         */
        fun getIntent(
            context: Context,
            envelopeId: String,
            fromTemplate: Boolean,
            currState: PostSigningActivity.CurrentState? = null
        ): Intent {
            val intent = Intent(context, OnlineSigningActivity::class.java)
            intent.putExtra("EnvelopeId", envelopeId)
            intent.putExtra(EXTRA_FROM_TEMPLATE, fromTemplate)
            intent.putExtra("CurrentState", currState)
            return intent
        }
    }

    /**
     * Delegates to the shared handler so every stored subscription can be released together.
     */
    override fun addDisposableToCompositeDisposable(disposable: Disposable) {
        compositeDisposableHandler.addDisposableToCompositeDisposable(disposable)
    }

    override fun removeDisposableFromCompositeDisposable(disposable: Disposable): Boolean {
        return compositeDisposableHandler.removeDisposableFromCompositeDisposable(disposable)
    }

    /**
     * Releases every subscription stored through addDisposableToCompositeDisposable.
     */
    override fun clearAllDisposables() {
        compositeDisposableHandler.clearAllDisposables()
    }
}
