package com.dalvoza.androidsdk.domain.dto

import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.exceptions.DSMEnvelopeException
import com.dalvoza.androidsdk.core.util.DSMDateUtils
import com.dalvoza.androidsdk.core.util.Generated
import com.dalvoza.androidsdk.domain.models.Envelope
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.domain.util.RecipientSection
import com.dalvoza.androidsdk.domain.util.RecipientUtils
import com.dalvoza.androidsdk.dsmodels.DSCustomFields
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeDefaults
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeDefaultsUniqueRecipientSelectorType
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSListCustomField
import com.dalvoza.androidsdk.dsmodels.DSOfflineAttributes
import com.dalvoza.androidsdk.dsmodels.DSRecipient
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.dsmodels.DSTab
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition
import com.dalvoza.androidsdk.dsmodels.DSTextCustomField
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.util.Display
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.IpsType
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.esign.model.Agent
import com.dalvoza.esign.model.CarbonCopy
import com.dalvoza.esign.model.CertifiedDelivery
import com.dalvoza.esign.model.CustomFields
import com.dalvoza.esign.model.Editor
import com.dalvoza.esign.model.EnvelopeDocument
import com.dalvoza.esign.model.InPersonSigner
import com.dalvoza.esign.model.Intermediary
import com.dalvoza.esign.model.ListCustomField
import com.dalvoza.esign.model.RecipientBase
import com.dalvoza.esign.model.RecipientEmailNotification
import com.dalvoza.esign.model.Recipients
import com.dalvoza.esign.model.SealSign
import com.dalvoza.esign.model.Signer
import com.dalvoza.esign.model.TemplateRole
import com.dalvoza.esign.model.TextCustomField
import java.io.IOException

/**
 * Helper methods class that will map envelope DTOs between
 * SDK models and Api models.
 */
class EnvelopeDto : BaseEnvelopeDto() {
    @Throws(DSEnvelopeException::class, DSMEnvelopeException::class)
    fun buildEnvelopeFomApi(envelope: com.dalvoza.esign.model.Envelope): Envelope {
        val envelopeId = envelope.envelopeId
        val status = EnvelopeStatus.getStatus(envelope.status)
        val emailBlurb = envelope.emailBlurb
        val emailSubject = envelope.emailSubject
        val is21CFRPart11 = envelope.is21CFRPart11
        val senderName = envelope.sender?.userName
        val senderEmail = envelope.sender?.email
        val senderId = envelope.sender?.userId
        val canSignInMobile = envelope.signerCanSignOnMobile?.toBoolean() ?: true
        val createdDate = envelope.createdDateTime
        val sentDate = envelope.sentDateTime
        val completedDate = envelope.completedDateTime
        val lastModifiedDateTime = envelope.lastModifiedDateTime
        val voidedDateTime = envelope.voidedDateTime
        val voidedReason = envelope.voidedReason
        val documentsUriList = envelope.documentsUri
        val brandId = envelope.brandId
        val envelopeIdStamping = envelope.envelopeIdStamping?.toBoolean() ?: true
        val documents = buildDocumentsFromApi(envelope.envelopeDocuments)
        val recipients = buildRecipientsFromApi(envelope.recipients)
        val customFields = buildCustomFieldsFromApi(envelope.customFields)

        return Envelope(
            envelopeId,
            status,
            emailBlurb,
            emailSubject,
            is21CFRPart11,
            senderName,
            senderEmail,
            senderId,
            canSignInMobile,
            brandId,
            createdDate,
            sentDate,
            completedDate,
            lastModifiedDateTime,
            voidedDateTime,
            voidedReason,
            documentsUriList,
            documents,
            recipients,
            customFields,
            envelopeIdStamping
        )
    }

    @Throws(DSEnvelopeException::class)
    fun buildDocumentsFromApi(listDocuments: List<EnvelopeDocument>?): List<DSDocument> {
        val dsDocuments: MutableList<DSDocument> = arrayListOf()

        try {
            listDocuments?.forEach {
                if (!it.type.equals("content", ignoreCase = true)) return@forEach

                dsDocuments.add(
                    DSDocument.Builder().documentId(it.documentId)
                        .name(it.name)
                        .apply { uri = it.uri }
                        .build(false)
                        .apply {
                            pages = it.pages?.size ?: 0
                            order = it.order.toInt()
                            display = Display.getDisplay(it.display)
                        }
                )
            }
        } catch (exception: Exception) {
            throw DSEnvelopeException("402", exception.message)
        }

        return dsDocuments
    }

    @Throws(DSEnvelopeException::class)
    fun buildCustomFieldsFromApi(customFieldsApi: CustomFields?): DSCustomFields? {
        if (customFieldsApi == null) return null

        return try {
            val list = arrayListOf<DSListCustomField>()
            customFieldsApi.listCustomFields?.forEach {
                list.add(
                    DSListCustomField(
                        it.fieldId.toLong(),
                        it.name,
                        it.value,
                        it.listItems as ArrayList<String>?,
                        it.required?.toBoolean(),
                        it.show?.toBoolean()
                    )
                )
            }

            val textList = arrayListOf<DSTextCustomField>()
            customFieldsApi.textCustomFields?.forEach {
                textList.add(
                    DSTextCustomField(
                        it.fieldId.toLong(),
                        it.name,
                        it.value,
                        it.required?.toBoolean(),
                        it.show?.toBoolean()
                    )
                )
            }

            DSCustomFields(list, textList)
        } catch (exception: Exception) {
            throw DSEnvelopeException("403", exception.message)
        }
    }

    @Generated
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun buildRecipientsFromApi(recipientsApi: Recipients?): List<DSEnvelopeRecipient>? {
        if (recipientsApi == null) return null

        val envelopeRecipients = arrayListOf<DSEnvelopeRecipient>()

        recipientsApi.signers?.forEach {
            val tabs: List<DSTab> = buildTabsFromApi(it.tabs, it.status) ?: arrayListOf()

            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.name ?: "")
                .signerEmail(it.email ?: "")
                .type(DSRecipientType.SIGNER)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .tabs(tabs)
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    signingGroupId = it.signingGroupId
                    signingGroupName = it.signingGroupName
                    recipientSignatureProviders =
                        RecipientUtils.getSignatureProviders(it.recipientSignatureProviders)
                    note = it.note
                    userId = it.userId
                    canSignOffline = it.canSignOffline?.toBoolean() ?: false
                    it.offlineAttributes?.let {
                        offlineAttributes = DSOfflineAttributes(
                            null,
                            null,
                            null,
                            null,
                            it.accountEsignId,
                            it.offlineSigningHash
                        )
                    }
                    clientUserId = it.clientUserId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        recipientsApi.inPersonSigners?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.signerName ?: "")
                .signerEmail(it.signerEmail ?: "")
                .hostName(it.hostName ?: "")
                .hostEmail(it.hostEmail ?: "")
                .type(DSRecipientType.IN_PERSON_SIGNER)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .tabs(buildTabsFromApi(it.tabs, it.status) ?: arrayListOf())
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    signingGroupId = it.signingGroupId
                    signingGroupName = it.signingGroupName
                    recipientSignatureProviders =
                        RecipientUtils.getSignatureProviders(it.recipientSignatureProviders)
                    ipsType = IpsType.getIpsType(it.inPersonSigningType)
                    note = it.note
                    userId = it.userId
                    canSignOffline = it.canSignOffline?.toBoolean() ?: false
                    it.offlineAttributes?.let {
                        offlineAttributes = DSOfflineAttributes(
                            null,
                            null,
                            null,
                            null,
                            it.accountEsignId,
                            it.offlineSigningHash
                        )
                    }
                    clientUserId = it.clientUserId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        recipientsApi.carbonCopies?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.name ?: "")
                .signerEmail(it.email ?: "")
                .type(DSRecipientType.CARBON_COPY)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    signingGroupId = it.signingGroupId
                    signingGroupName = it.signingGroupName
                    note = it.note
                    clientUserId = it.clientUserId
                    userId = it.userId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        recipientsApi.certifiedDeliveries?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.name ?: "")
                .signerEmail(it.email ?: "")
                .type(DSRecipientType.CERTIFIED_DELIVERY)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    note = it.note
                    clientUserId = it.clientUserId
                    userId = it.userId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        recipientsApi.agents?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.name ?: "")
                .signerEmail(it.email ?: "")
                .type(DSRecipientType.AGENT)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    note = it.note
                    clientUserId = it.clientUserId
                    userId = it.userId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        recipientsApi.editors?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.name ?: "")
                .signerEmail(it.email ?: "")
                .type(DSRecipientType.EDITOR)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    note = it.note
                    clientUserId = it.clientUserId
                    userId = it.userId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        recipientsApi.intermediaries?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.name ?: "")
                .signerEmail(it.email ?: "")
                .type(DSRecipientType.INTERMEDIARY)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    note = it.note
                    clientUserId = it.clientUserId
                    userId = it.userId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        recipientsApi.seals?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.name ?: "")
                .type(DSRecipientType.SEAL)
                .routingOrder(it.routingOrder?.toInt() ?: 1)
                .roleName(it.roleName ?: "")
                .build()
                .apply {
                    status = RecipientStatus.getRecipientStatus(it.status)
                    emailBody = it.emailNotification?.emailBody
                    emailSubject = it.emailNotification?.emailSubject
                    emailSupportedLanguage = it.emailNotification?.supportedLanguage
                    signedDate = DSMDateUtils.getDate(it.signedDateTime)
                    clientUserId = it.clientUserId
                    deliveryMethod = it.deliveryMethod
                    recipientIdGuid = it.recipientIdGuid
                    note = it.note
                    clientUserId = it.clientUserId
                    userId = it.userId
                }
            envelopeRecipients.add(envelopeRecipient)
        }

        return envelopeRecipients
    }

    @Generated
    @Throws(DSEnvelopeException::class)
    fun buildRecipients(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults
    ): List<DSEnvelopeRecipient> {
        val defaultRecipients = envelopeDefaults.recipientDefaults

        val envelopeRecipients: MutableList<DSEnvelopeRecipient> = arrayListOf()
        // A copy, so the caller's template keeps all its recipients.
        val remainingRecipients = template.recipients?.toMutableList()

        defaultRecipients?.forEach { recipientDefault ->
            val templateRecipient = remainingRecipients?.filter { recipient ->
                (recipientDefault.recipientSelectorType == DSEnvelopeDefaultsUniqueRecipientSelectorType.ROLE_NAME && recipientDefault.recipientRoleName == recipient.roleName)
                        || (recipientDefault.recipientSelectorType == DSEnvelopeDefaultsUniqueRecipientSelectorType.RECIPIENT_ID && recipientDefault.recipientId == recipient.recipientId)
            }.also {
                if (it.isNullOrEmpty())
                    return@forEach
            }?.first() ?: return@forEach

            var hostName: String?
            var hostEmail: String?
            var signerName: String?
            var signerEmail: String?
            var roleName: String? = templateRecipient.roleName
            var recipientId = templateRecipient.recipientId

            when (templateRecipient.type) {
                DSRecipientType.IN_PERSON_SIGNER -> {
                    hostName = recipientDefault.recipientName
                    hostEmail = recipientDefault.recipientEmail
                    signerName = recipientDefault.inPersonSignerName
                    signerEmail = recipientDefault.inPersonSignerEmail
                }
                else -> {
                    hostName = templateRecipient.hostName
                    hostEmail = templateRecipient.hostEmail
                    signerName = recipientDefault.recipientName
                    signerEmail = recipientDefault.recipientEmail
                }
            }

            when (recipientDefault.recipientSelectorType) {
                DSEnvelopeDefaultsUniqueRecipientSelectorType.ROLE_NAME -> {
                    roleName = recipientDefault.recipientRoleName
                }
                DSEnvelopeDefaultsUniqueRecipientSelectorType.RECIPIENT_ID -> {
                    recipientId = recipientDefault.recipientId ?: recipientId
                }
                else -> {}
            }

            val tabs: List<DSTab>? = addTabs(envelopeDefaults, templateRecipient)

            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(recipientId)
                .signerName(signerName ?: "")
                .signerEmail(signerEmail ?: "")
                .hostName(hostName ?: "")
                .hostEmail(hostEmail ?: "")
                .type(templateRecipient.type)
                .routingOrder(templateRecipient.routingOrder ?: 1)
                .roleName(roleName ?: "")
                .tabs(tabs ?: arrayListOf())
                .build()
                .apply {
                    status = RecipientStatus.SENT
                }

            envelopeRecipients.add(envelopeRecipient)
            // Matched recipients are dropped from the copy so the loop below only adds the remaining ones
            remainingRecipients?.remove(templateRecipient)
        }

        remainingRecipients?.forEach {
            val envelopeRecipient = DSEnvelopeRecipient.Builder()
                .apply { validate = false }
                .recipientId(it.recipientId)
                .signerName(it.signerName ?: "")
                .signerEmail(it.email ?: "")
                .hostName(it.hostName ?: "")
                .hostEmail(it.hostEmail ?: "")
                .type(it.type)
                .routingOrder(it.routingOrder ?: 1)
                .roleName(it.roleName ?: "")
                .tabs(it.tabs ?: arrayListOf())
                .build()
                .apply {
                    status = RecipientStatus.SENT
                    emailBody = it.emailBody
                    emailSubject = it.emailSubject
                    emailSupportedLanguage = it.emailSupportedLanguage
                }

            envelopeRecipients.add(envelopeRecipient)
        }

        return envelopeRecipients
    }

    @Generated
    private fun addTabs(
        envelopeDefaults: DSEnvelopeDefaults,
        defaultsRecipient: DSRecipient
    ): List<DSTab>? {
        val tabsValueDefaults = envelopeDefaults.tabValueDefaults
        return if (tabsValueDefaults.isNullOrEmpty()) {
            defaultsRecipient.tabs
        } else {
            val tabs = arrayListOf<DSTab>()
            defaultsRecipient.tabs?.forEach {
                if (tabsValueDefaults.containsKey(it.tabLabel)) {
                    if (it.type == DSTabType.LIST)
                        it.listItems
                            ?.filter { listItem ->
                                listItem.text == tabsValueDefaults[it.tabLabel]
                            }
                            .also { listItems ->
                                if (!listItems.isNullOrEmpty())
                                    listItems.first().isSelected = true
                            }
                    it.value = tabsValueDefaults[it.tabLabel].toString()
                }
                val groupName = it.groupName
                if (it.type == DSTabType.RADIO) {
                    if (!groupName.isNullOrEmpty() && tabsValueDefaults.containsKey(
                            groupName
                        )
                    ) {
                        val name = it.name
                        if (!name.isNullOrEmpty() && it.name == tabsValueDefaults[groupName]) {
                            it.value = "true"
                        } else {
                            it.value = "false"
                        }
                    }
                }
                tabs.add(it)
            }
            tabs
        }
    }

    @Generated
    fun buildCustomFields(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults
    ): DSCustomFields {
        val envelopeListCustomFields = envelopeDefaults.customFields?.listCustomFields
        val envelopeTextCustomFields = envelopeDefaults.customFields?.textCustomFields
        val templateListCustomFields = template.customFields?.listCustomFields
        val templateTextCustomFields = template.customFields?.textCustomFields

        val listCustomFields: MutableList<DSListCustomField> = arrayListOf()
        val textCustomFields: MutableList<DSTextCustomField> = arrayListOf()

        envelopeListCustomFields?.let { listCustomFields.addAll(it as ArrayList<DSListCustomField>) }
        templateListCustomFields?.forEach { templateField ->
            if (listCustomFields.none { it.fieldId == templateField.fieldId }) {
                listCustomFields.add(templateField)
            }
        }

        envelopeTextCustomFields?.let { textCustomFields.addAll(it as ArrayList<DSTextCustomField>) }
        templateTextCustomFields?.forEach { templateField ->
            if (textCustomFields.none { it.fieldId == templateField.fieldId }) {
                textCustomFields.add(templateField)
            }
        }

        return DSCustomFields(listCustomFields, textCustomFields)
    }

    @Throws(DSMCoreException::class, DSEnvelopeException::class, IOException::class)
    fun buildEnvelope(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults
    ): DSEnvelope {
        val envelopeRecipients = buildRecipients(template, envelopeDefaults)
        val customFields = buildCustomFields(template, envelopeDefaults)

        return DSEnvelope.Builder()
            .apply { online = true }
            .envelopeName(envelopeDefaults.envelopeTitle ?: template.name ?: "")
            .emailBlurb(envelopeDefaults.emailBlurb ?: template.emailBlurb ?: "")
            .emailSubject(envelopeDefaults.emailSubject ?: template.emailSubject ?: "")
            .recipients(envelopeRecipients)
            .textCustomFields(customFields.textCustomFields ?: arrayListOf())
            .listCustomFields(customFields.listCustomFields ?: arrayListOf())
            .brandId(template.brandId ?: "")
            .envelopeIdStamping(template.envelopeIdStamping ?: true)
            .build()
            .apply { status = EnvelopeStatus.SENT }
    }

    @Generated
    @Throws(DSMCoreException::class, DSEnvelopeException::class, IOException::class)
    fun buildEnvelope(template: DSTemplateDefinition, validate: Boolean = true): DSEnvelope {
        val templateRecipients = template.recipients?.map { recipient ->
            DSEnvelopeRecipient.Builder()
                .apply { this.validate = false }
                .recipientId(recipient.recipientId)
                .signerName(recipient.signerName ?: "")
                .signerEmail(recipient.email ?: "")
                .hostName(recipient.hostName ?: "")
                .hostEmail(recipient.hostEmail ?: "")
                .type(recipient.type)
                .routingOrder(recipient.routingOrder ?: 1)
                .roleName(recipient.roleName ?: "")
                .tabs(recipient.tabs ?: arrayListOf())
                .build()
                .apply {
                    status = RecipientStatus.SENT
                    emailBody = recipient.emailBody
                    emailSubject = recipient.emailSubject
                    emailSupportedLanguage = recipient.emailSupportedLanguage
                }
        }

        return DSEnvelope.Builder()
            .apply {
                online = true
                this.validate = validate
            }
            .envelopeName(template.name ?: "")
            .emailBlurb(template.emailBlurb ?: template.description ?: "")
            .emailSubject(template.emailSubject ?: template.name ?: "")
            .recipients(templateRecipients ?: arrayListOf())
            .textCustomFields(template.customFields?.textCustomFields ?: arrayListOf())
            .listCustomFields(template.customFields?.listCustomFields ?: arrayListOf())
            .brandId(template.brandId ?: "")
            .envelopeIdStamping(template.envelopeIdStamping ?: true)
            .build()
            .apply { status = EnvelopeStatus.SENT }
    }

    fun buildDocumentsToApi(envelope: DSEnvelope): List<EnvelopeDocument>? {
        return envelope.documents?.map {
            EnvelopeDocument().apply {
                documentId = it.documentId
                authoritativeCopy = null
                name = it.name
                order = it.order?.toString()
                signerMustAcknowledge = null
            }
        }
    }

    fun buildCustomFieldsToApi(envelope: DSEnvelope): CustomFields {
        return CustomFields().apply {
            listCustomFields = envelope.customFields?.listCustomFields?.map {
                ListCustomField().apply {
                    fieldId = it.fieldId.toString()
                    name = it.name
                    show = it.show?.toString()
                    required = it.required?.toString() ?: "false"
                    value = it.value
                    configurationType = null
                    listItems = it.listItems
                }
            }

            textCustomFields = envelope.customFields?.textCustomFields?.map {
                TextCustomField().apply {
                    fieldId = it.fieldId.toString()
                    name = it.name
                    show = it.show?.toString()
                    required = it.required?.toString() ?: "false"
                    value = it.value
                    configurationType = null
                }
            }
        }
    }

    @Throws(DSMCoreException::class)
    fun buildRecipientsToApi(
        envelopeId: String,
        recipientsList: List<DSEnvelopeRecipient>,
    ): Recipients {
        val envelope = DSEnvelope(envelopeId).apply {
            recipients = recipientsList
        }
        return buildRecipientsToApi(envelope)
    }

    @Throws(DSMCoreException::class)
    fun buildRecipientsToApi(
        envelope: DSEnvelope
    ): Recipients {
        return Recipients().apply {
            signers =
                envelope.recipients
                    ?.filter { it.type == DSRecipientType.SIGNER }
                    ?.map {
                        Signer().apply {
                            recipientId = it.recipientId
                            routingOrder = it.routingOrder.toString()
                            name = it.signerName
                            email = it.email
                            clientUserId = it.clientUserId
                            status = it.status.toString()
                            it.signedDate?.let { signedDate ->
                                signedDateTime = DSMDateUtils.formatInUTC(signedDate)
                            }
                            deliveryMethod = it.deliveryMethod
                            offlineAttributes =
                                EnvelopeUtils.getOfflineAttributes(it.offlineAttributes)
                            tabs = EnvelopeUtils.getFormattedTabs(it)
                            note = it.note
                            if (it.emailBody != null || it.emailSubject != null || it.emailSupportedLanguage != null) {
                                emailNotification = RecipientEmailNotification().apply {
                                    emailBody = it.emailBody
                                    emailSubject = it.emailSubject
                                    supportedLanguage = it.emailSupportedLanguage
                                }
                            }
                        }
                    }

            inPersonSigners =
                envelope.recipients
                    ?.filter { it.type == DSRecipientType.IN_PERSON_SIGNER }
                    ?.map {
                        InPersonSigner().apply {
                            recipientId = it.recipientId
                            routingOrder = it.routingOrder.toString()
                            signerName = it.signerName
                            signerEmail = it.email
                            hostName = it.hostName
                            hostEmail = it.hostEmail
                            clientUserId = it.clientUserId
                            status = it.status.toString()
                            it.signedDate?.let { signedDate ->
                                signedDateTime = DSMDateUtils.formatInUTC(signedDate)
                            }
                            deliveryMethod = it.deliveryMethod
                            offlineAttributes =
                                EnvelopeUtils.getOfflineAttributes(it.offlineAttributes)
                            tabs = EnvelopeUtils.getFormattedTabs(it)
                            note = it.note
                            if (it.emailBody != null || it.emailSubject != null || it.emailSupportedLanguage != null) {
                                emailNotification = RecipientEmailNotification().apply {
                                    emailBody = it.emailBody
                                    emailSubject = it.emailSubject
                                    supportedLanguage = it.emailSupportedLanguage
                                }
                            }
                        }
                    }


            carbonCopies =
                envelope.recipients
                    ?.filter { it.type == DSRecipientType.CARBON_COPY }
                    ?.map {
                        CarbonCopy().apply {
                            recipientId = it.recipientId
                            routingOrder = it.routingOrder.toString()
                            name = it.signerName
                            email = it.email
                            clientUserId = it.clientUserId
                            status = it.status.toString()
                            it.signedDate?.let { signedDate ->
                                signedDateTime = DSMDateUtils.formatInUTC(signedDate)
                            }
                            deliveryMethod = it.deliveryMethod
                            note = it.note
                            if (it.emailBody != null || it.emailSubject != null || it.emailSupportedLanguage != null) {
                                emailNotification = RecipientEmailNotification().apply {
                                    emailBody = it.emailBody
                                    emailSubject = it.emailSubject
                                    supportedLanguage = it.emailSupportedLanguage
                                }
                            }
                        }
                    }

            certifiedDeliveries = envelope.recipients?.filter { it.type == DSRecipientType.CERTIFIED_DELIVERY }?.map { recipientToApi(CertifiedDelivery(), it) }
            agents = envelope.recipients?.filter { it.type == DSRecipientType.AGENT }?.map { recipientToApi(Agent(), it) }
            editors = envelope.recipients?.filter { it.type == DSRecipientType.EDITOR }?.map { recipientToApi(Editor(), it) }
            intermediaries = envelope.recipients?.filter { it.type == DSRecipientType.INTERMEDIARY }?.map { recipientToApi(Intermediary(), it) }
            seals = envelope.recipients?.filter { it.type == DSRecipientType.SEAL }?.map { recipientToApi(SealSign(), it) }
        }
    }

    // Fills the other recipient types with the fields a carbon copy sends.
    private fun <T : RecipientBase> recipientToApi(apiRecipient: T, recipient: DSEnvelopeRecipient): T {
        return apiRecipient.apply {
            recipientId = recipient.recipientId
            routingOrder = recipient.routingOrder.toString()
            name = recipient.signerName
            email = recipient.email
            clientUserId = recipient.clientUserId
            status = recipient.status.toString()
            recipient.signedDate?.let { signedDate ->
                signedDateTime = DSMDateUtils.formatInUTC(signedDate)
            }
            deliveryMethod = recipient.deliveryMethod
            note = recipient.note
            if (recipient.emailBody != null || recipient.emailSubject != null || recipient.emailSupportedLanguage != null) {
                emailNotification = RecipientEmailNotification().apply {
                    emailBody = recipient.emailBody
                    emailSubject = recipient.emailSubject
                    supportedLanguage = recipient.emailSupportedLanguage
                }
            }
        }
    }

    @Throws(DSMCoreException::class)
    fun buildTemplateRole(envelopeRecipient: DSEnvelopeRecipient): TemplateRole {
        return TemplateRole().apply {
            roleName = envelopeRecipient.roleName

            if (envelopeRecipient.type == DSRecipientType.IN_PERSON_SIGNER) {
                email = envelopeRecipient.hostEmail
                name = envelopeRecipient.hostName
                inPersonSignerName = envelopeRecipient.signerName
            } else {
                email = envelopeRecipient.email
                name = envelopeRecipient.signerName
            }
            tabs = EnvelopeUtils.getFormattedTabs(envelopeRecipient, true)
            routingOrder = envelopeRecipient.routingOrder.toString()
        }
    }

    @Throws(
        DSEnvelopeException::class,
        DSMCoreException::class,
        DSMEnvelopeException::class,
        IOException::class
    )
    fun buildDSEnvelopeFomApi(envelopeApi: com.dalvoza.esign.model.Envelope): DSEnvelope {
        val recipients: List<DSEnvelopeRecipient>? =
            buildRecipientsFromApi(envelopeApi.recipients)
        val envelopeDocuments = buildDocumentsFromApi(envelopeApi.envelopeDocuments)
        val customFields: DSCustomFields? = buildCustomFieldsFromApi(envelopeApi.customFields)

        return DSEnvelope.Builder()
            .apply { validate = false }
            .emailBlurb(envelopeApi.emailBlurb ?: "")
            .emailSubject(envelopeApi.emailSubject ?: "")
            .documents(envelopeDocuments ?: arrayListOf())
            .recipients(recipients ?: arrayListOf())
            .textCustomFields(customFields?.textCustomFields ?: arrayListOf())
            .listCustomFields(customFields?.listCustomFields ?: arrayListOf())
            .build()
            .apply {
                envelopeApi.createdDateTime?.let {
                    createdDateTime = DSMDateUtils.getDate(it)
                }
                envelopeId = envelopeApi.envelopeId
                status = EnvelopeStatus.getStatus(envelopeApi.status)
                sentDateTime = DSMDateUtils.getDate(envelopeApi.sentDateTime)
                transactionId = envelopeApi.transactionId
                envelopeName = envelopeApi.emailSubject
            }
    }

    fun isEnvelopeEligibleForOfflineSigning(envelope: Envelope): Pair<Boolean, String?> {
        if (envelope.status != EnvelopeStatus.SENT &&
            envelope.status != EnvelopeStatus.DELIVERED
        ) {
            return Pair(false, "Envelope status is neither sent nor delivered")
        } else if (envelope.is21CFRPart11?.toBoolean() == true) {
            return Pair(false, "Envelope is CFR Part 11")
        } else if (envelope.signerCanSignOnMobile == false) {
            return Pair(false, "Mobile Signing is blocked on sender's account")
        }

        return Pair(true, null)
    }

    fun areRecipientsEligibleForOfflineSigning(
        envelope: Envelope,
        user: DSUser,
    ): Pair<List<DSEnvelopeRecipient>, String?> {
        val eligibleRecipients = mutableListOf<DSEnvelopeRecipient>()
        val currentRecipients = RecipientUtils.getSortedRecipientsForUser(
            user,
            envelope.recipients,
            null
        )[RecipientSection.CURRENT]

        if (currentRecipients.isNullOrEmpty()) {
            return Pair(eligibleRecipients, "No current envelope recipients")
        }
        val currentRoutingOrder = EnvelopeUtils.getCurrentRoutingOrder(currentRecipients)

        for (dsRecipient in currentRecipients) {
            if (dsRecipient.signingGroupId != null || dsRecipient.signingGroupName != null) {
                eligibleRecipients.clear()
                return Pair(eligibleRecipients, "Envelope recipient has signingGroupId or signingGroupName")
            }
            val recipient = dsRecipient as? DSEnvelopeRecipient
                ?: return Pair(eligibleRecipients, "Recipient is not Envelope recipient")

            val isRecipientEligibleForOfflineSigning = isRecipientEligibleForOfflineSigning(
                user,
                recipient,
                currentRoutingOrder
            )
            if (!isRecipientEligibleForOfflineSigning.first) {
                return Pair(eligibleRecipients, isRecipientEligibleForOfflineSigning.second)
            }

            eligibleRecipients.add(recipient)
        }

        return Pair(eligibleRecipients, null)
    }

    @Generated
    fun isRecipientEligibleForOfflineSigning(
        user: DSUser,
        recipient: DSEnvelopeRecipient,
        currentRoutingOrder: Int
    ): Pair<Boolean, String?> {
        val routingOrder = recipient.routingOrder

        if (routingOrder == null || routingOrder != currentRoutingOrder) {
            return Pair(
                false,
                "Envelope Recipient routing order is not same as current routing order"
            )
        }
        val status = recipient.status
            ?: return Pair(false, "No envelope recipient status")

        if (status != RecipientStatus.SENT && status != RecipientStatus.DELIVERED) {
            return Pair(false, "Envelope recipient status is not sent or delivered")
        }

        val isSigningBlocked = RecipientUtils.isSigningBlocked(recipient)
        if (isSigningBlocked.first) {
            return Pair(false, isSigningBlocked.second)
        }

        if (recipient.canSignOffline != true) {
            return Pair(false, "Envelope recipient cannot sign offline")
        }

        if (recipient.offlineAttributes?.offlineSigningHash.isNullOrEmpty()) {
            return Pair(false, "Envelope recipient offlineSigningHash is empty")
        }

        when (recipient.type) {
            DSRecipientType.SIGNER,
            DSRecipientType.IN_PERSON_SIGNER -> {
                if (RecipientUtils.isUser(user, recipient) ||
                    RecipientUtils.isUserHost(user, recipient)
                ) {
                    val tabs = recipient.tabs
                        ?: return Pair(false, "No Envelope recipient tabs")

                    for (tab in tabs) {
                        if (!isOfflineSigningSupportedTab(tab.type)) {
                            return Pair(false, "Unsupported tab type:${tab.type}")
                        }

                        if (RecipientUtils.isTabRequiredAndReadOnlyEmptyTextTab(tab)) {
                            return Pair(false, "Read only empty text tab")
                        }
                    }
                }
            }
            else -> {
                return Pair(false, "Unsupported recipient type${recipient.type}")
            }
        }

        return Pair(true, null)
    }

    fun isOfflineSigningSupportedTab(tabType: DSTabType): Boolean {
        return when (tabType) {
            DSTabType.SIGNATURE,
            DSTabType.INITIALS,
            DSTabType.TEXT,
            DSTabType.FIRST_NAME,
            DSTabType.LAST_NAME,
            DSTabType.FULL_NAME,
            DSTabType.COMPANY,
            DSTabType.TITLE,
            DSTabType.DATE_SIGNED,
            DSTabType.CHECKBOX,
            DSTabType.LIST,
            DSTabType.TAB_GROUP,
            DSTabType.RADIO -> true
            else -> false
        }
    }
}
