package com.dalvoza.androidsdk.domain.util

import android.graphics.Bitmap
import android.location.Location
import android.os.Build

import com.dalvoza.androidsdk.core.telemetry.models.SignerType
import com.dalvoza.androidsdk.core.util.DSMDateUtils
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.core.util.Generated
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSOfflineAttributes
import com.dalvoza.androidsdk.dsmodels.DSRecipient
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.AGENT
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.CARBON_COPY
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.CERTIFIED_DELIVERY
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.EDITOR
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.INTERMEDIARY
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.IN_PERSON_SIGNER
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.SEAL
import com.dalvoza.androidsdk.dsmodels.DSRecipientType.SIGNER
import com.dalvoza.androidsdk.dsmodels.DSStampType
import com.dalvoza.androidsdk.dsmodels.DSTab
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.util.IpsType
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.androidsdk.util.RecipientStatus.COMPLETED
import com.dalvoza.androidsdk.util.RecipientStatus.CREATED
import com.dalvoza.androidsdk.util.RecipientStatus.DECLINED
import com.dalvoza.androidsdk.util.RecipientStatus.DELIVERED
import com.dalvoza.androidsdk.util.RecipientStatus.SENT
import com.dalvoza.androidsdk.util.RecipientStatus.SIGNED
import com.dalvoza.esign.model.RecipientSignatureProvider

import java.util.ArrayList
import java.util.EnumMap
import java.util.Objects
import java.util.UUID

@Generated
object RecipientUtils {
    private val TAG = "RecipientUtils"

    /**
     * Checks if the signer is active signer with SENT, DELIVERED or CREATED status (or no status for templates)
     *
     * @param recipient DSRecipient object
     * @param user      DSUser object
     * @return status Boolean
     */
    fun isUserActiveSigner(
        recipient: DSRecipient,
        user: DSUser,
        isTemplate: Boolean = false,
        isOfflineSigning: Boolean = true
    ): Boolean {
        return (recipient.status == RecipientStatus.SENT || recipient.status == RecipientStatus.DELIVERED || recipient.status == RecipientStatus.CREATED || isTemplate && recipient.status == null) && when (recipient.type) {
            SIGNER -> recipient.email.equals(user.email, ignoreCase = true)
            IN_PERSON_SIGNER -> recipient.hostEmail.equals(user.email, ignoreCase = true)
            else -> false
        }
    }

    fun areRequiredAndReadOnlyEmptyTextTabsAvailable(recipient: DSRecipient): Boolean {
        if (recipient.tabs != null) {
            for (tab in recipient.tabs!!) {
                if (isTabRequiredAndReadOnlyEmptyTextTab(tab)) {
                    return true
                }
            }
        }

        return false
    }

    fun isTabRequiredAndReadOnlyEmptyTextTab(tab: DSTab): Boolean {
        return (tab.type == DSTabType.TEXT && tab.locked == true && tab.optional != true && tab.value.isNullOrEmpty())
    }

    /**
     * Return a list of recipients in proper signing order.
     *
     * @param user                 Current user object
     * @param recipientList        Recipient list
     * @param completedRecipientId Id of the recipient who has just completed signing
     * @return List of recipients in proper signing order
     */
    fun getSortedRecipientsForUser(
        user: DSUser,
        recipientList: List<DSRecipient>?,
        completedRecipientId: String?,
        isTemplate: Boolean = false,
        isOfflineSigning: Boolean = true
    ): EnumMap<RecipientSection, ArrayList<DSRecipient>> {
        val sectionsList: EnumMap<RecipientSection, ArrayList<DSRecipient>> =
            EnumMap(RecipientSection::class.java)
        val completedRecipients = ArrayList<DSRecipient>()
        val currentRecipients = ArrayList<DSRecipient>()
        val waitingRecipients = ArrayList<DSRecipient>()
        if (recipientList != null) {
            val recipients = recipientList.sortedWith(RecipientComparator())
            val completedRecipient = recipientList.filter { it.recipientId == completedRecipientId }
            var completedRoutingOrder = completedRecipient.firstOrNull()?.routingOrder
            var currentRoutingOrder = EnvelopeUtils.getCurrentRoutingOrder(recipients)

            var count = 0
            while (count < recipients.size) {
                val recipient = recipients[count]
                count++
                val nextRecipient: DSRecipient? =
                    if (count < recipients.size) recipients[count] else null

                if (recipient.type == SIGNER || recipient.type == IN_PERSON_SIGNER) {
                    if (recipient.status == COMPLETED) {
                        completedRecipients.add(recipient)
                    } else if (recipient.status == null || recipient.status == SENT || recipient.status == DELIVERED || recipient.status == CREATED) {
                        if (recipient.routingOrder != null && recipient.routingOrder == currentRoutingOrder && isUserActiveSigner(
                                recipient,
                                user,
                                isTemplate,
                                isOfflineSigning
                            ) && (isOfflineSigning || !isSigningBlocked(recipient).first)
                        ) {
                            if (completedRoutingOrder == null) {
                                currentRecipients.add(recipient)
                            } else if (completedRoutingOrder == recipient.routingOrder) {
                                currentRecipients.add(recipient)
                            } else {
                                waitingRecipients.add(recipient)
                            }
                        } else {
                            waitingRecipients.add(recipient)
                        }
                    }
                } else {
                    // Non-signers wait; while no current signer is found, move the current routing order on to the next recipient's
                    if (nextRecipient?.routingOrder != null && recipient.routingOrder != null && nextRecipient.routingOrder!! > recipient.routingOrder!! && currentRecipients.size == 0) {
                        currentRoutingOrder = nextRecipient.routingOrder!!
                    }
                    waitingRecipients.add(recipient)
                }
            }
        }
        sectionsList[RecipientSection.COMPLETED] = completedRecipients
        sectionsList[RecipientSection.CURRENT] = currentRecipients
        sectionsList[RecipientSection.WAITING] = waitingRecipients

        return sectionsList
    }

    internal fun getSignatureProviders(recipientSignatureProviders: List<RecipientSignatureProvider>?): List<String> {
        val signatureProviders: MutableList<String> = ArrayList()
        if (recipientSignatureProviders != null) {
            for (provider in recipientSignatureProviders) {
                if (provider?.signatureProviderName != null) {
                    signatureProviders.add(provider.signatureProviderName)
                }
            }
        }
        return signatureProviders
    }

    internal fun isSBSSigner(recipient: DSRecipient): Boolean {
        return !recipient.recipientSignatureProviders.isNullOrEmpty() && !"universalSignaturepen_imageonly".equals(recipient.recipientSignatureProviders!![0], ignoreCase = true)
    }

    internal fun hasUnsupportedTags(recipient: DSRecipient): Pair<Boolean, String?> {
        if (recipient.tabs != null) {
            for (tab in recipient.tabs!!) {
                if (tab.dsStampType != null && tab.dsStampType == DSStampType.STAMP) {
                    return Pair(true, "Envelope recipient cannot have DSStampType.STAMP")
                }

                if (tab.paymentsAvailable == true) {
                    return Pair(true, "Envelope recipient cannot have payments available")
                }
            }
        }

        return Pair(false, null)
    }

    fun isSigningBlocked(recipient: DSRecipient): Pair<Boolean, String?> {
        return if (recipient.type == AGENT || recipient.type == EDITOR || recipient.type == INTERMEDIARY || recipient.type == CERTIFIED_DELIVERY || recipient.type == SEAL || recipient.type == CARBON_COPY) {
            Pair(true, "Envelope recipient type is not valid:" + recipient.type)
        } else if (recipient.signingGroupId != null) {
            Pair(
                true,
                "Envelope recipient cannot have signingGroupId:" + recipient.signingGroupId
            )
        } else if (recipient.signingGroupName != null) {
            Pair(
                true,
                "Envelope recipient cannot have signingGroupName:" + recipient.signingGroupName
            )
        } else if (isSBSSigner(recipient)) {
            Pair(true, "Envelope recipient cannot be SBS Signer")
        } else if (recipient.ipsType == IpsType.NOTARY) {
            Pair(true, "Envelope recipient ips type cannot be notary")
        } else if (hasUnsupportedTags(recipient).first) {
            hasUnsupportedTags(recipient)
        } else {
            Pair(false, null)
        }
    }

    fun getSignatureProvider(signatureProviders: List<String>?): String? {
        if (signatureProviders == null || signatureProviders.isEmpty()) {
            return null
        }

        for (signatureProvider in signatureProviders) {
            return signatureProvider
        }

        return null
    }

    fun getSignatureProviderList(signatureProvider: String?): List<String> {
        val signatureProviderList: MutableList<String> = ArrayList()
        if (signatureProvider != null) {
            signatureProviderList.add(signatureProvider)
        }
        return signatureProviderList
    }

    fun isUserCompletedRecipient(envelope: DSEnvelope): Boolean {
        try {
            val user = AuthUtils.authUser.user
            envelope.recipients?.forEach {
                if (Objects.nonNull(it.userId) && it.userId == user.userId && (it.status == SIGNED || it.status == COMPLETED || it.status == DECLINED)) {
                    return true
                }
            }
        } catch (e: Exception) {
        }

        return false
    }

    fun getSignerType(signer: DSRecipient?): SignerType {
        return signer?.let { getSignerType(it.type) } ?: SignerType.NONE
    }

    fun getSignerType(type: DSRecipientType): SignerType {
        return when (type) {
            IN_PERSON_SIGNER -> SignerType.IN_PERSON_SIGNER
            SIGNER -> SignerType.REMOTE_SIGNER
            CARBON_COPY -> SignerType.CARBON_COPY
            else -> SignerType.NONE
        }
    }

    fun isUser(user: DSUser, recipient: DSRecipient): Boolean {
        return recipient.userId?.equals(user.userId, ignoreCase = true) ?: false
    }

    fun isUserHost(user: DSUser, recipient: DSRecipient): Boolean {
        return recipient.type == IN_PERSON_SIGNER && recipient.hostName?.equals(
            user.name,
            ignoreCase = true
        ) ?: false
                && recipient.hostEmail?.equals(
            user.email,
            ignoreCase = true
        ) ?: false
    }

    fun updateSignerForOfflineSigning(
        signer: DSEnvelopeRecipient,
        status: RecipientStatus,
        location: Location?,
        signWithPhotoImage: Bitmap?
    ): DSEnvelopeRecipient {
        signer.status = status
        signer.clientUserId = UUID.randomUUID().toString()
        signer.deliveryMethod = "offline"
        signer.signedDate = DSMDateUtils.getTodaysDate()
        signer.signedOffline = true
        signer.offlineAttributes = DSOfflineAttributes(
            location?.latitude ?: 0.0,
            location?.longitude ?: 0.0,
            Build.MODEL,
            DSMUtils.getDeviceName(),
            signer.offlineAttributes?.accountESignId,
            signer.offlineAttributes?.offlineSigningHash
        )
        signer.signWithPhotoImage = signWithPhotoImage
        return signer
    }

}
