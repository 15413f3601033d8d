package com.dalvoza.androidsdk.domain.util

import android.text.TextUtils
import android.webkit.MimeTypeMap

import androidx.fragment.app.FragmentActivity

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.telemetry.models.TelemetryEventCategory
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMDateUtils
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.core.util.Generated
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository
import com.dalvoza.androidsdk.domain.dto.BaseEnvelopeDto
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.domain.models.Envelope
import com.dalvoza.androidsdk.domain.rest.model.EnvelopeRequest
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSOfflineAttributes
import com.dalvoza.androidsdk.dsmodels.DSRecipient
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.dsmodels.DSStampType
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.exceptions.DocuSignNotInitializedException
import com.dalvoza.androidsdk.util.Display
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.androidsdk.util.SyncStatus
import com.dalvoza.esign.model.Checkbox
import com.dalvoza.esign.model.Company
import com.dalvoza.esign.model.DateSigned
import com.dalvoza.esign.model.FullName
import com.dalvoza.esign.model.InitialHere
import com.dalvoza.esign.model.ListItem
import com.dalvoza.esign.model.OfflineAttributes
import com.dalvoza.esign.model.Radio
import com.dalvoza.esign.model.RadioGroup
import com.dalvoza.esign.model.SignHere
import com.dalvoza.esign.model.TabGroup
import com.dalvoza.esign.model.Tabs
import com.dalvoza.esign.model.Text
import com.dalvoza.esign.model.Title

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import kotlin.math.ceil

/**
 * A utility class that computes any logic that has to be applied to an envelope.
 */
@Generated
object EnvelopeUtils {

    private val TAG = EnvelopeUtils::class.java.simpleName

    /**
     * Get the current routing order for the list of recipients
     */
    fun getCurrentRoutingOrder(recipientList: List<DSRecipient>): Int {

        var isCurrentRoutingOrderEligible = false
        var currentRoutingOrder = 1

        for (recipient in recipientList) {
            recipient.routingOrder?.let { routingOrder ->

                // check if the recipient has already completed
                if (!(recipient.status == RecipientStatus.SIGNED ||
                                recipient.status == RecipientStatus.COMPLETED || recipient.status == RecipientStatus.DECLINED)) {
                    if (!isCurrentRoutingOrderEligible) {
                        isCurrentRoutingOrderEligible = true
                        currentRoutingOrder = routingOrder
                    } else if (routingOrder < currentRoutingOrder) {
                        currentRoutingOrder = routingOrder
                    }
                }
            }
        }
        return currentRoutingOrder
    }


    /**
     * Checks if the user is an active signer among the recipients at the current routing order.
     */
    fun canSignOffline(user: DSUser, recipients: List<DSEnvelopeRecipient>?): Boolean {

        //Calculate eligible recipients
        recipients?.let {
            val currentRoutingOrder = getCurrentRoutingOrder(it)
            for (recipient in it) {
                recipient.routingOrder?.let { routingOrder ->
                    if (routingOrder == currentRoutingOrder &&
                            RecipientUtils.isUserActiveSigner(recipient, user)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Updates the envelope to Syncpending status so that the envelope is synced
     *
     * @param activity not null if the activity needs to be closed
     */
    fun updateEnvelope(activity: FragmentActivity?, envelopeId: String?, tag: String) {
        envelopeId?.let {
            val single = EnvelopeRepository().getCachedEnvelopeSingle(it)
            if (single == null) {
                val e = DSEnvelopeException("15", "No cached envelope found")
                DSMLog.e(tag, "Failed to retrieve envelope.${e.message}")
                cacheFinishSigningCeremony(envelopeId, "${e.errorCode} : ${e.message}")
                DSMDomain.instance.offlineSigningListener?.onError(DSSigningException(e.message))
                DSMDomain.instance.offlineSigningWithPhotoListener?.onError(DSSigningException(
                        e.message))
                activity?.finish()
                return
            }
            single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { envelope -> updateEnvelopeToSync(activity, envelope!!, tag) },
                            {
                                val e = DSEnvelopeException("15", "No cached envelope found")
                                DSMLog.e(tag, "Failed to retrieve envelope.${e.message}")
                                cacheFinishSigningCeremony(envelopeId, "${e.errorCode} : ${e.message}")
                                DSMDomain.instance.offlineSigningListener?.onError(DSSigningException(e.message))
                                DSMDomain.instance.offlineSigningWithPhotoListener?.onError(DSSigningException(
                                        e.message))
                                activity?.finish()
                            }
                    )
        }
    }

    /**
     * Updates the envelope to Syncpending status so that the envelope is synced
     *
     * @param activity not null if the activity needs to be closed
     */
    fun updateEnvelopeToSync(activity: FragmentActivity?, envelope: DSEnvelope, tag: String) {

        envelope.status = EnvelopeStatus.SENT
        envelope.transactionId = UUID.randomUUID().toString()
        envelope.syncStatus = SyncStatus.PENDING

        EnvelopeRepository().updateDSEnvelopeSingle(envelope).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            cacheFinishSigningCeremony(it, null)
                            DSMDomain.instance.offlineSigningListener?.onSuccess(it)
                            DSMDomain.instance.offlineSigningWithPhotoListener?.onSuccess(it)
                            activity?.finish()
                        },
                        {
                            val e = DSEnvelopeException("21", "Failed to update envelope")
                            DSMLog.e(tag, "Failed to update envelope.${e.message}")
                            cacheFinishSigningCeremony(envelope.envelopeId,
                                    "${e.errorCode} : ${e.message}")
                            DSMDomain.instance.offlineSigningListener?.onError(DSSigningException(e.message))
                            DSMDomain.instance.offlineSigningWithPhotoListener?.onError(DSSigningException(
                                    e.message))
                            activity?.finish()
                        }
                )
    }

    fun isSignerAlsoSender(user: DSUser, envelope: DSEnvelope, currentSignerUserId: String?): Boolean {
        return if (envelope.senderUserId == null) {
            envelope.senderEmail?.equals(user.email, true) == true &&
                user.userId.equals(currentSignerUserId, ignoreCase = true)
        } else {
            envelope.senderUserId.equals(user.userId, ignoreCase = true)
        }
    }

    /**
     * Finish Signing Ceremony - Caching the details
     */
    internal fun cacheFinishSigningCeremony(envelopeId: String, error: String?) {

        val detailsMap = HashMap<String, Any>()
        detailsMap["envelopeID"] = envelopeId
        detailsMap["accountID"] = DSMUtils.getAccountId()

        error?.let {
            detailsMap["error_reason"] = it
        }

        val memoryInfo: Pair<String, String> = try {
            DSMUtils.getDeviceRAMInfo(DSMCore.instance.context)
        } catch (e: DocuSignNotInitializedException) {
            Pair("", "")
        }

        detailsMap["device_memory"] = memoryInfo.first
        detailsMap["device_low_memory"] = memoryInfo.second

        DSMCore.instance.telemetryDelegate.cacheTelemetryEvent(
                TelemetryEventCategory.FINISH_SIGNING_CEREMONY.category,
                TelemetryEventCategory.FINISH_SIGNING_CEREMONY.event, detailsMap)
    }

    /**
     * Converts a DSEnvelope object to an EnvelopeRequest object and returns it
     * @param dsEnvelope DSEnvelope object
     */
    internal fun convertEnvelopeToEnvelopeRequest(dsEnvelope: DSEnvelope): EnvelopeRequest {

        val envelope = EnvelopeRequest()
        envelope.envelopeId = dsEnvelope.envelopeId
        envelope.status = dsEnvelope.status.toString()
        envelope.createdDateTime = dsEnvelope.createdDateTime?.toString()
        envelope.emailBlurb = dsEnvelope.emailBlurb
        envelope.emailSubject = dsEnvelope.emailSubject
        envelope.transactionId = dsEnvelope.transactionId
        envelope.brandId = dsEnvelope.brandId
        envelope.envelopeIdStamping = dsEnvelope.envelopeIdStamping
        envelope.sentDateTime = DSMDateUtils.formatInUTC(dsEnvelope.sentDateTime ?: DSMDateUtils.getTodaysDate())
        envelope.documents = EnvelopeDto().buildDocumentsToApi(dsEnvelope)
        envelope.customFields = EnvelopeDto().buildCustomFieldsToApi(dsEnvelope)
        envelope.recipients = EnvelopeDto().buildRecipientsToApi(dsEnvelope)
        return envelope
    }

    /**
     * Returns Offline Attributes
     * @param dsOfflineAttributes dsOfflineAttributes object
     */
    internal fun getOfflineAttributes(dsOfflineAttributes: DSOfflineAttributes?): OfflineAttributes {
        val offlineAttributes = OfflineAttributes()
        dsOfflineAttributes?.let {
            offlineAttributes.gpsLatitude = it.gpsLatitude?.toString()
            offlineAttributes.gpsLongitude = it.gpsLongitude?.toString()
            offlineAttributes.deviceModel = it.deviceModel
            offlineAttributes.deviceName = it.deviceName
            offlineAttributes.accountEsignId = it.accountESignId
            offlineAttributes.offlineSigningHash = it.offlineSigningHash
        }
        return offlineAttributes
    }

    /**
     * Returns List Of Tabs
     * @param dsRecipient dsRecipient object
     */
    internal fun getFormattedTabs(dsRecipient: DSEnvelopeRecipient, isTemplate: Boolean = false): Tabs {
        val tabs = Tabs()

        val sharedPrefs = DSISharedPreferences(DSMCore.instance.context)
        val ignoreOriginalTabAnchorStrings = sharedPrefs.isAnchorStringsDuringSyncEnabled()


        tabs.signHereTabs = dsRecipient.tabs?.filter {
            it.type == DSTabType.SIGNATURE
        }?.map {
            SignHere().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                optional = it.optional?.toString() ?: "false"
                templateLocked = it.locked?.toString()
                stampType = it.dsStampType?.description ?: DSStampType.SIGNATURE.description
                scaleValue = it.scaleValue?.toString() ?: "1.0"
            }
        }

        tabs.initialHereTabs = dsRecipient.tabs?.filter {
            it.type == DSTabType.INITIALS
        }?.map {
            InitialHere().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                optional = it.optional?.toString() ?: "false"
                templateLocked = it.locked?.toString()
                scaleValue = it.scaleValue?.toString() ?: "1.0"
            }
        }

        val firstNameTabs = dsRecipient.tabs?.filter { it.type == DSTabType.FIRST_NAME }?.map {
            val serverText = Text()
            serverText.tabId = it.tabId
            serverText.recipientId = it.recipientId
            serverText.documentId = it.documentId
            serverText.pageNumber = it.pageNumber.toString()
            serverText.tabLabel = it.tabLabel
            serverText.tooltip = it.tooltip
            serverText.locked = it.locked.toString()
            it.tabGroupLabel?.let { tabGroupLabel ->
                if (it.locked != true) {
                    serverText.tabGroupLabels = arrayListOf(tabGroupLabel)
                }
            }
            if (!ignoreOriginalTabAnchorStrings) {
                serverText.xPosition = it.xPosition?.toString()
                serverText.yPosition = it.yPosition?.toString()
                serverText.width = it.width?.toInt().toString()
                serverText.height = it.height?.toInt().toString()
            }
            else {
                serverText.anchorString = it.anchorString
                serverText.anchorXOffset = it.anchorXOffset?.toString()
                serverText.anchorYOffset = it.anchorYOffset?.toString()
                serverText.anchorUnits = it.anchorUnits
                serverText.anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                serverText.anchorCaseSensitive = it.anchorCaseSensitive?.toString()
            }
            serverText.tabType = it.type.getTabTypeName()
            serverText.templateLocked = it.locked?.toString()
            serverText.value = it.value
            serverText
        }

        val lastNameTabs = dsRecipient.tabs?.filter { it.type == DSTabType.LAST_NAME }?.map {
            val serverText = Text()
            serverText.tabId = it.tabId
            serverText.recipientId = it.recipientId
            serverText.documentId = it.documentId
            serverText.pageNumber = it.pageNumber.toString()
            serverText.tabLabel = it.tabLabel
            serverText.locked = it.locked.toString()
            serverText.tooltip = it.tooltip
            it.tabGroupLabel?.let { tabGroupLabel ->
                if (it.locked != true) {
                    serverText.tabGroupLabels = arrayListOf(tabGroupLabel)
                }
            }
            if (!ignoreOriginalTabAnchorStrings) {
                serverText.xPosition = it.xPosition?.toString()
                serverText.yPosition = it.yPosition?.toString()
                serverText.width = it.width?.toInt().toString()
                serverText.height = it.height?.toInt().toString()
            }
            else {
                serverText.anchorString = it.anchorString
                serverText.anchorXOffset = it.anchorXOffset?.toString()
                serverText.anchorYOffset = it.anchorYOffset?.toString()
                serverText.anchorUnits = it.anchorUnits
                serverText.anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                serverText.anchorCaseSensitive = it.anchorCaseSensitive?.toString()
            }
            serverText.tabType = it.type.getTabTypeName()
            serverText.templateLocked = it.locked?.toString()
            serverText.value = it.value
            serverText
        }

        val tabTexts = dsRecipient.tabs?.filter { it.type == DSTabType.TEXT }?.map {
            val serverText = Text()
            serverText.tabId = it.tabId
            serverText.recipientId = it.recipientId
            serverText.documentId = it.documentId
            serverText.pageNumber = it.pageNumber.toString()
            serverText.tabLabel = it.tabLabel
            serverText.locked = it.locked.toString()
            serverText.tooltip = it.tooltip
            it.tabGroupLabel?.let { tabGroupLabel ->
                if (it.locked != true) {
                    serverText.tabGroupLabels = arrayListOf(tabGroupLabel)
                }
            }
            if (!ignoreOriginalTabAnchorStrings) {
                serverText.xPosition = it.xPosition?.toString()
                serverText.yPosition = it.yPosition?.toString()
                serverText.width = it.width?.toInt().toString()
                serverText.height = it.height?.toInt().toString()
            }
            else {
                serverText.anchorString = it.anchorString
                serverText.anchorXOffset = it.anchorXOffset?.toString()
                serverText.anchorYOffset = it.anchorYOffset?.toString()
                serverText.anchorUnits = it.anchorUnits
                serverText.anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                serverText.anchorCaseSensitive = it.anchorCaseSensitive?.toString()
            }
            serverText.tabType = it.type.getTabTypeName()
            serverText.required = (it.optional?.not() ?: true).toString()
            serverText.locked = (it.locked ?: false).toString()
            serverText.value = it.value
            serverText.disableAutoSize = (it.disableAutoSize ?: false).toString()
            it.font?.let { font ->
                serverText.font = font
            }
            it.fontColor?.let { fontColor ->
                serverText.fontColor = fontColor
            }
            it.fontSize?.let { fontSize ->
                serverText.fontSize = fontSize
            }
            serverText
        }

        val tabEmails = dsRecipient.tabs?.filter { it.type == DSTabType.EMAIL_ADDRESS }?.map {
            val serverText = Text()
            serverText.tabId = it.tabId
            serverText.recipientId = it.recipientId
            serverText.documentId = it.documentId
            serverText.pageNumber = it.pageNumber.toString()
            serverText.tabLabel = it.tabLabel
            serverText.locked = it.locked.toString()
            serverText.tooltip = it.tooltip
            it.tabGroupLabel?.let { tabGroupLabel ->
                if (it.locked != true) {
                    serverText.tabGroupLabels = arrayListOf(tabGroupLabel)
                }
            }
            if (!ignoreOriginalTabAnchorStrings) {
                serverText.xPosition = it.xPosition?.toString()
                serverText.yPosition = it.yPosition?.toString()
                serverText.width = it.width?.toInt().toString()
                serverText.height = it.height?.toInt().toString()
            }
            else {
                serverText.anchorString = it.anchorString
                serverText.anchorXOffset = it.anchorXOffset?.toString()
                serverText.anchorYOffset = it.anchorYOffset?.toString()
                serverText.anchorUnits = it.anchorUnits
                serverText.anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                serverText.anchorCaseSensitive = it.anchorCaseSensitive?.toString()
            }
            serverText.tabType = it.type.getTabTypeName()
            serverText.required = (it.optional?.not() ?: true).toString()
            serverText.locked = (it.locked ?: false).toString()
            serverText.value = it.value
            serverText.disableAutoSize = (it.disableAutoSize ?: false).toString()
            it.font?.let { font ->
                serverText.font = font
            }
            it.fontColor?.let { fontColor ->
                serverText.fontColor = fontColor
            }
            it.fontSize?.let { fontSize ->
                serverText.fontSize = fontSize
            }
            serverText
        }

        val fullText = mutableListOf<Text>().apply {
            if (!tabTexts.isNullOrEmpty()) {
                addAll(tabTexts)
            }
            if (!firstNameTabs.isNullOrEmpty()) {
                addAll(firstNameTabs)
            }
            if (!lastNameTabs.isNullOrEmpty()) {
                addAll(lastNameTabs)
            }
            if (!tabEmails.isNullOrEmpty()) {
                addAll(tabEmails)
            }
        }

        tabs.textTabs = fullText

        tabs.fullNameTabs = dsRecipient.tabs?.filter { it.type == DSTabType.FULL_NAME }?.map {
            FullName().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                templateLocked = it.locked?.toString()
                value = it.value
            }
        }

        tabs.companyTabs = dsRecipient.tabs?.filter { it.type == DSTabType.COMPANY }?.map {
            Company().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                locked = it.locked.toString()
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                required = (it.optional?.not() ?: true).toString()
                templateLocked = it.locked?.toString()
                value = it.value
            }
        }

        tabs.titleTabs = dsRecipient.tabs?.filter { it.type == DSTabType.TITLE }?.map {
            Title().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                locked = it.locked.toString()
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                required = (it.optional?.not() ?: true).toString()
                templateLocked = it.locked?.toString()
                value = it.value
            }
        }

        tabs.dateSignedTabs = dsRecipient.tabs?.filter { it.type == DSTabType.DATE_SIGNED }?.map {
            DateSigned().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                templateLocked = it.locked?.toString()
                value = it.value
            }
        }

        tabs.checkboxTabs = dsRecipient.tabs?.filter { it.type == DSTabType.CHECKBOX }?.map {
            Checkbox().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                locked = it.locked.toString()
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                required = "false"
                templateLocked = it.locked?.toString()
                selected = it.value
            }
        }

        // List
        tabs.listTabs = dsRecipient.tabs?.filter { it.type == DSTabType.LIST }?.map {
            com.dalvoza.esign.model.List().apply {
                tabId = it.tabId
                recipientId = it.recipientId
                documentId = it.documentId
                pageNumber = it.pageNumber.toString()
                tabLabel = it.tabLabel
                locked = it.locked.toString()
                tooltip = it.tooltip
                it.tabGroupLabel?.let { tabGroupLabel ->
                    if (it.locked != true) {
                        tabGroupLabels = arrayListOf(tabGroupLabel)
                    }
                }
                if (!ignoreOriginalTabAnchorStrings) {
                    xPosition = it.xPosition?.toString()
                    yPosition = it.yPosition?.toString()
                    width = it.width?.toInt().toString()
                    height = it.height?.toInt().toString()
                }
                else {
                    anchorString = it.anchorString
                    anchorXOffset = it.anchorXOffset?.toString()
                    anchorYOffset = it.anchorYOffset?.toString()
                    anchorUnits = it.anchorUnits
                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                }
                tabType = it.type.getTabTypeName()
                required = (it.optional?.not() ?: true).toString()
                templateLocked = it.locked?.toString()
                value = it.value
                listItems = it.listItems?.map { item ->
                    ListItem().apply {
                        text = item.text
                        value = item.value
                        // An item is selected when the tab value matches its text
                        selected = (it.value?.equals(item.text, ignoreCase = true) ?: false).toString()
                        tabId = item.templateTabId
                    }
                }
            }
        }
        // Radio Groups
        tabs.radioGroupTabs = dsRecipient.tabs?.filter { it.type == DSTabType.RADIO }?.groupBy { it.groupName }?.map {
            it.key?.let { key ->
                it.value.take(1).firstOrNull()?.run {
                    RadioGroup().apply radioGroup@{
                        groupName = key
                        recipientId = it.value.take(1).firstOrNull()?.recipientId.toString()
                        documentId = it.value.take(1).firstOrNull()?.documentId.toString()
                        templateLocked = it.value.take(1).firstOrNull()?.locked?.toString()
                        this.tooltip = it.value.take(1).firstOrNull()?.tooltip
                        radios = it.value.map {
                            Radio().apply {
                                tabId = it.tabId
                                this@radioGroup.recipientId = it.recipientId
                                this@radioGroup.documentId = it.documentId
                                pageNumber = it.pageNumber.toString()
                                this@radioGroup.tabType = it.type.getTabTypeName()
                                locked = it.locked?.toString()
                                required = (it.optional?.not() ?: true).toString()
                                selected = (it.value?.toBoolean() ?: false).toString()
                                this@radioGroup.templateLocked = it.locked?.toString()
                                value = it.name
                                if (!ignoreOriginalTabAnchorStrings) {
                                    xPosition = it.xPosition?.toString()
                                    yPosition = it.yPosition?.toString()
                                }
                                else {
                                    anchorString = it.anchorString
                                    anchorXOffset = it.anchorXOffset?.toString()
                                    anchorYOffset = it.anchorYOffset?.toString()
                                    anchorUnits = it.anchorUnits
                                    anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                                    anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!isTemplate) {
            tabs.tabGroups = dsRecipient.tabs?.filter { it.type == DSTabType.TAB_GROUP }?.map {
                TabGroup().apply {
                    tabId = it.tabId
                    recipientId = it.recipientId
                    documentId = it.documentId
                    pageNumber = it.pageNumber.toString()
                    tabScope = "document"
                    tooltip = it.tooltip
                    validationMessage = it.validationMessage
                    it.tabGroupLabel?.let { tabGroupLabel ->
                        if (it.locked != true) {
                            tabGroupLabels = arrayListOf(tabGroupLabel)
                        }
                    }
                    groupLabel = it.groupLabel
                    groupRule = it.groupRule
                    minimumRequired = it.minimumRequired?.toString()
                    maximumAllowed = it.maximumAllowed?.toString()
                    if (!ignoreOriginalTabAnchorStrings) {
                        xPosition = it.xPosition?.toString()
                        yPosition = it.yPosition?.toString()
                        width = it.width?.toInt().toString()
                        height = it.height?.toInt().toString()
                    }
                    else {
                        anchorString = it.anchorString
                        anchorXOffset = it.anchorXOffset?.toString()
                        anchorYOffset = it.anchorYOffset?.toString()
                        anchorUnits = it.anchorUnits
                        anchorIgnoreIfNotPresent = it.anchorIgnoreIfNotPresent?.toString()
                        anchorCaseSensitive = it.anchorCaseSensitive?.toString()
                    }
                    tabType = it.type.getTabTypeName()
                    templateLocked = it.locked?.toString()
                }
            }
        }

        return tabs
    }

    /**
     * Checks if the envelope can be signed online or not
     * Returns the boolean value indicating if the envelope can be signed
     * and the reason as an exception if it cannot
     */
    fun isEligibleForOnlineSigning(user: DSUser, envelope: Envelope, isCaptiveSigning: Boolean = false): Pair<Boolean, DSSigningException?> {
        if (envelope.is21CFRPart11?.toBoolean() == true) {
            return Pair(false, DSSigningException("Cannot Sign CFR Part 11 Envelope"))
        }
        if (envelope.signerCanSignOnMobile == false) {
            return Pair(false, DSSigningException("Mobile Signing is Disabled"))
        }
        if (envelope.status != EnvelopeStatus.SENT && envelope.status != EnvelopeStatus.DELIVERED) {
            return Pair(false, DSSigningException("Cannot Sign envelope with status ${envelope.status}"))
        }
        if (hasSupplementalDoc(envelope.documents)) {
            return Pair(false, DSSigningException("Cannot Sign an envelope with Supplemental docs"))
        }
        if (!isCaptiveSigning) {
            if (getEligibleRecipientsForOnlineSigning(user, envelope.recipients, null).isEmpty()) {
                return Pair(false, DSSigningException("Cannot Sign with the recipients"))
            }
        }
        return Pair(true, null)
    }

    fun hasSupplementalDoc(documents: List<DSDocument>?): Boolean {
        documents?.forEach { doc ->
            if (doc.display != null && doc.display !== Display.INLINE) {
                return true
            }
        }
        return false
    }

    /**
     * Checks if the envelope is freeForm or not
     */
    internal fun isFreeForm(envelope: Envelope): Boolean {
        envelope.recipients?.forEach { recipient ->
            if (recipient.type == DSRecipientType.SIGNER || recipient.type == DSRecipientType.IN_PERSON_SIGNER) {
                if (recipient.tabs.isNullOrEmpty()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the recipients the user can sign for online at the current routing order.
     */
    fun getEligibleRecipientsForOnlineSigning(user: DSUser, updatedRecipientList: List<DSEnvelopeRecipient>?, recipientUUID: String?): List<DSEnvelopeRecipient> {

        val finalList = mutableListOf<DSEnvelopeRecipient>()
        updatedRecipientList?.let { recipientList ->

            val sortedRecipientList = recipientList.sortedBy { it.routingOrder }

            //Get the current recipient's routing order
            val currentRecipientRoutingOrder = sortedRecipientList.filter {
                it.recipientId == recipientUUID
            }.firstOrNull()?.routingOrder


            var currentRoutingOrder = getCurrentRoutingOrder(sortedRecipientList)

            for (index in sortedRecipientList.indices) {
                //current
                val recipient = sortedRecipientList[index]

                //next
                val nextRecipient = if (index + 1 < sortedRecipientList.size) {
                    sortedRecipientList[index + 1]
                } else {
                    null
                }

                if (recipient.type == DSRecipientType.SIGNER || recipient.type == DSRecipientType.IN_PERSON_SIGNER) {

                    if (recipient.status != RecipientStatus.DELIVERED && recipient.status != RecipientStatus.SENT &&
                            recipient.status != RecipientStatus.CREATED) {
                        continue
                    }

                    if (recipient.routingOrder != currentRoutingOrder) {
                        continue
                    }

                    if (RecipientUtils.isUserActiveSigner(recipient, user, false, false) &&
                            !RecipientUtils.isSigningBlocked(recipient).first) {
                        // When a recipient id is given, only recipients at its routing order are added
                        currentRecipientRoutingOrder?.let {
                            if (it == recipient.routingOrder) {
                                finalList.add(recipient)
                            }
                        } ?: finalList.add(recipient)
                    }
                } else if (nextRecipient?.routingOrder != null && recipient.routingOrder != null &&
                        nextRecipient.routingOrder!! > recipient.routingOrder!! && finalList.size == 0) {
                    // A non-signing recipient moves the routing order on to the next recipient
                    // while no eligible recipient has been found yet
                    currentRoutingOrder = nextRecipient.routingOrder!!
                }
            }
        }

        return finalList
    }

    /**
     * Returns the mime type from URL string
     */
    internal fun getMimeType(url: String): String? {
        var mimeType: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        extension?.let {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
        return mimeType
    }

    fun getTotalDocumentsSizeInKb(documents: MutableList<DSDocument>?): Double {
        var totalDocSize: Long = 0
        documents?.forEach {
            totalDocSize += it.size ?: 0
        }
        return totalDocSize / 1024.0
    }

    internal fun getReadTimeOut(envelope: DSEnvelope): Int {
        var docSize = getTotalDocumentsSizeInKb(envelope)
        var readTimeOut = 15
        if (docSize > 0 && docSize <= 500) {
            readTimeOut = 30
        } else if (docSize > 500 && docSize <= 1000) {
            readTimeOut = 45
        } else if (docSize > 1000) {
            readTimeOut = 15 + ((ceil(docSize / 1024)).toInt() * 30)
        }
        if (readTimeOut > 750) {
            readTimeOut = 750
        }
        DSMLog.d(TAG, "DocSize in MB : ${docSize / 1024} readTimeout is $readTimeOut")
        return readTimeOut
    }

    fun getTotalDocumentsSizeInKb(envelope: DSEnvelope): Double {
        var totalDocSize: Long = 0
        envelope.documents?.forEach {
            totalDocSize += it.size ?: 0
        }
        return totalDocSize / 1024.0
    }

    fun containsAnchorTags(apiEnvelope: com.dalvoza.esign.model.Envelope): Boolean {
        apiEnvelope.recipients?.let {
            val signers = it.signers

            if (!signers.isNullOrEmpty()) {
                for (signer in signers) {
                    val tabs = BaseEnvelopeDto().buildTabsFromApi(signer.tabs, signer.status) ?: continue
                    val tabSize = tabs.size
                    if (signer.totalTabCount == null || tabSize != signer.totalTabCount.toInt()) {
                        val anchorTabs = tabs.filter { tab -> !TextUtils.isEmpty(tab.anchorString) }
                        if (anchorTabs.isNotEmpty()) {
                            return true
                        }
                    }
                }
            }

            val inPersonSignerList = it.inPersonSigners
            if (!inPersonSignerList.isNullOrEmpty()) {
                for (inPersonSigner in inPersonSignerList) {
                    val tabs = BaseEnvelopeDto().buildTabsFromApi(inPersonSigner.tabs, inPersonSigner.status) ?: continue
                    val tabSize = tabs.size
                    if (inPersonSigner.totalTabCount == null || tabSize != inPersonSigner.totalTabCount.toInt()) {
                        val anchorTabs = tabs.filter { tab -> !TextUtils.isEmpty(tab.anchorString) }
                        if (anchorTabs.isNotEmpty()) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    fun containsAnchorTags(envelope: DSEnvelope?): Boolean {
        envelope?.let {
            for (recipient in it.recipients ?: emptyList()) {
                val tabs = recipient.tabs ?: continue
                val anchorTabs = tabs.filter { tab -> !TextUtils.isEmpty(tab.anchorString) }
                if (anchorTabs.isNotEmpty()) {
                    return true
                }
            }
        }

        return false
    }
}
