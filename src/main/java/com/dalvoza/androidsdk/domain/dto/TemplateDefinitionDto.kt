/*
 * Each method turns one kind of cached row into its SDK model by copying fields one to one, and no
 * state is kept between calls, so a caller builds a whole template by calling several of them in
 * turn. Tabs need their list items converted first: getDSTemplateTabFromDb takes them as an
 * already mapped list, or null. One method reads the server's EnvelopeTemplate instead of a row
 * and keeps only its id and last-modified time.
 */
package com.dalvoza.androidsdk.domain.dto

import com.dalvoza.androidsdk.domain.db.models.DbTemplate
import com.dalvoza.androidsdk.domain.db.models.DbTemplateCustomFields
import com.dalvoza.androidsdk.domain.db.models.DbTemplateDocument
import com.dalvoza.androidsdk.domain.db.models.DbTemplateRecipient
import com.dalvoza.androidsdk.domain.db.models.DbTemplateTab
import com.dalvoza.androidsdk.domain.db.models.DbTemplateTabListItem
import com.dalvoza.androidsdk.domain.rest.model.EnvelopeTemplate
import com.dalvoza.androidsdk.dsmodels.DSCacheable
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.dsmodels.DSListCustomField
import com.dalvoza.androidsdk.dsmodels.DSTab
import com.dalvoza.androidsdk.dsmodels.DSTabListItem
import com.dalvoza.androidsdk.dsmodels.DSTemplate
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition
import com.dalvoza.androidsdk.dsmodels.DSTemplateRecipient
import com.dalvoza.androidsdk.dsmodels.DSTextCustomField

/**
 * Maps the cached template rows back to the SDK's template models; the mirror of what
 * TemplateRepository stores.
 */
class TemplateDefinitionDto {

    /**
     * Each call gets a new DSCacheable. The row's createdDateTime becomes lastModified, so the
     * definition's last-modified time is whatever the cache recorded as created.
     */
    fun getDSTemplateDefinitionFromDb(dbTemplate: DbTemplate): DSTemplateDefinition =
        DSTemplateDefinition(
            templateId = dbTemplate.templateId,
            cacheable = DSCacheable(),
            name = dbTemplate.name,
            description = dbTemplate.description,
            emailBlurb = dbTemplate.emailBlurb,
            emailSubject = dbTemplate.emailSubject,
            lastModified = dbTemplate.createdDateTime,
            pageCount = dbTemplate.pageCount,
            uri = dbTemplate.uri,
            brandId = dbTemplate.brandId
        )

    /**
     * Id and type go through the constructor, and the remaining fields are copied afterwards in
     * the apply block, so each nullable column passes through unchanged.
     */
    fun getDSTemplateRecipientFromDb(dbRecipient: DbTemplateRecipient): DSTemplateRecipient =
        DSTemplateRecipient(dbRecipient.recipientId, dbRecipient.type).apply {
            email = dbRecipient.email
            hostEmail = dbRecipient.hostEmail
            hostName = dbRecipient.hostName
            signerName = dbRecipient.signerName
            roleName = dbRecipient.roleName
            routingOrder = dbRecipient.routingOrder
            status = dbRecipient.status
            emailBody = dbRecipient.emailBody
            emailSubject = dbRecipient.emailSubject
            emailSupportedLanguage = dbRecipient.emailSupportedLanguage
        }

    /**
     * Items are mapped in order, one for one, and an empty list gives an empty list. Each item's
     * tab id comes from the row's templateTabTabId column.
     */
    fun getDSTemplateTabListItemsFromDb(items: List<DbTemplateTabListItem>): List<DSTabListItem> =
        items.map { DSTabListItem(tabId = it.templateTabTabId, text = it.text, value = it.value, selected = it.isSelected) }

    /**
     * listItems is passed in rather than read from dbTab, so a null argument leaves the tab
     * without items. tabId is not a constructor argument and is set after construction.
     */
    fun getDSTemplateTabFromDb(dbTab: DbTemplateTab, listItems: List<DSTabListItem>?): DSTab =
        DSTab(
            documentId = dbTab.documentId, recipientId = dbTab.recipientId, type = dbTab.type,
            xPosition = dbTab.xPosition, yPosition = dbTab.yPosition, height = dbTab.height, width = dbTab.width,
            tabLabel = dbTab.tabLabel, pageNumber = dbTab.pageNumber, name = dbTab.name,
            optional = dbTab.isOptional, locked = dbTab.isLocked, listItems = listItems,
            groupName = dbTab.groupName, value = dbTab.value, dsStampType = dbTab.dsStampType,
            maxLength = dbTab.maxLength, scaleValue = dbTab.scaleValue, disableAutoSize = dbTab.disableAutoSize,
            font = dbTab.font, fontColor = dbTab.fontColor, fontSize = dbTab.fontSize,
            anchorString = dbTab.anchorString, anchorUnits = dbTab.anchorUnits,
            anchorXOffset = dbTab.anchorXOffset, anchorYOffset = dbTab.anchorYOffset,
            anchorIgnoreIfNotPresent = dbTab.anchorIgnoreIfNotPresent, anchorCaseSensitive = dbTab.anchorCaseSensitive,
            groupLabel = dbTab.groupLabel, minimumRequired = dbTab.minimumRequired, maximumAllowed = dbTab.maximumAllowed,
            groupRule = dbTab.groupRule, tabGroupLabel = dbTab.tabGroupLabel, tooltip = dbTab.tooltip,
            validationMessage = dbTab.validationMessage
        ).apply { tabId = dbTab.tabId }

    /**
     * Reads the same row type as getDSTemplateListCustomFieldFromDb, and the caller picks which of
     * the two fits a field. This one drops the row's listItems.
     */
    fun getDSTemplateTextCustomFieldFromDb(field: DbTemplateCustomFields): DSTextCustomField =
        DSTextCustomField(field.fieldId, field.displayName, field.value, field.required, field.show)

    fun getDSTemplateListCustomFieldFromDb(field: DbTemplateCustomFields): DSListCustomField =
        DSListCustomField(field.fieldId, field.displayName, field.value, field.listItems, field.required, field.show)

    /**
     * Id, name and uri go to the constructor; order, pages and size are set afterwards.
     */
    fun getDSDocumentFromDb(document: DbTemplateDocument): DSDocument =
        DSDocument(document.documentId, document.name, document.uri).apply {
            order = document.order
            pages = document.pages
            size = document.size
        }

    /**
     * Only the id and name are kept; getDSTemplateDefinitionFromDb gives the full definition.
     */
    fun getDSTemplateFromDb(dbTemplate: DbTemplate): DSTemplate = DSTemplate(templateId = dbTemplate.templateId, name = dbTemplate.name)

    /** The server's template, as far as updating its cached copy reads it. */
    fun getDSTemplateDefinitionFromApi(template: EnvelopeTemplate): DSTemplateDefinition =
        DSTemplateDefinition(templateId = template.templateId, cacheable = DSCacheable(), lastModified = template.lastModified)
}
