/*
 * Turns the API's Tabs model, which keeps each tab kind in its own nullable list, into one flat
 * list of DSTab objects built through DSTab.Builder. buildTabsFromApi is the entry point: it calls
 * one mapper per tab kind in a fixed order and appends each result, so the output is grouped by
 * kind and keeps the API's order within a kind. Each mapper follows the same path: read its kind's
 * list, return an empty list when that list is null, copy placement and anchor fields into a
 * builder only when present, build, then write tabId, error text and a few kind-specific fields
 * straight onto the built tab. Ten of the mappers also take the signer status and return nothing
 * when it equals the completed recipient status. No state is kept between calls, and each call
 * allocates fresh lists.
 */
package com.dalvoza.androidsdk.domain.dto

import com.dalvoza.androidsdk.core.exceptions.DSMEnvelopeException
import com.dalvoza.androidsdk.dsmodels.DSStampType
import com.dalvoza.androidsdk.dsmodels.DSTab
import com.dalvoza.androidsdk.dsmodels.DSTabListItem
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.esign.model.ErrorDetails
import com.dalvoza.esign.model.ListItem
import com.dalvoza.esign.model.Tabs

import java.util.Locale

open class BaseEnvelopeDto {

    /**
     * Returns null only when tabs is null; otherwise it returns a list, which is empty when no
     * kind has entries. The order is signature, initials, text, full name, title, date signed,
     * checkbox, list, first name, last name, email address, company, radio, email, approve,
     * decline, formula, envelope id, note, number, signer attachment, SSN, zip, tab group. Company
     * tabs therefore land after email-address tabs, even though getCompanyTabs sits earlier in the
     * class. signerStatus defaults to null, and a null status lets every kind through.
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun buildTabsFromApi(tabs: Tabs?, signerStatus: String? = null): List<DSTab>? {
        // A null result means the API sent no Tabs object at all. Callers can tell this apart from
        // an empty list, which means tabs were present but every kind was empty or filtered out by
        // status.
        if (tabs == null) return null
        // Accumulator for the result. Each mapper's list is appended in turn, so a tab's position
        // depends first on its kind and then on its index in the API list. Example: an API with
        // two text tabs and one signature tab yields signature, text, text.
        val dsTabs = mutableListOf<DSTab>()
        val signatureTabs = getSignatureTabs(tabs)
        // addAll with an empty list changes nothing, so this guard and the matching ones below
        // only skip the call and do not change the result.
        if (signatureTabs.isNotEmpty())
            dsTabs.addAll(signatureTabs)

        // Initials come right after signatures. Each kind is mapped fully before the next one
        // starts, so an exception in a later mapper discards the work already done here.
        val initialTabs = getInitialsTabs(tabs)
        if (initialTabs.isNotEmpty())
            dsTabs.addAll(initialTabs)

        val textTabs = getTextTabs(tabs)
        if (textTabs.isNotEmpty())
            dsTabs.addAll(textTabs)

        val fullNameTabs = getFullNameTabs(tabs)
        if (fullNameTabs.isNotEmpty())
            dsTabs.addAll(fullNameTabs)

        val titleTabs = getTitleTabs(tabs)
        if (titleTabs.isNotEmpty())
            dsTabs.addAll(titleTabs)

        val dateSignedTabs = getDateSignedTabs(tabs)
        if (dateSignedTabs.isNotEmpty())
            dsTabs.addAll(dateSignedTabs)

        val checkboxTabs = getCheckboxTabs(tabs)
        if (checkboxTabs.isNotEmpty())
            dsTabs.addAll(checkboxTabs)

        val listTabs = getListTabs(tabs)
        if (listTabs.isNotEmpty())
            dsTabs.addAll(listTabs)

        val firstNameTabs = getFirstNameTabs(tabs)
        if (firstNameTabs.isNotEmpty())
            dsTabs.addAll(firstNameTabs)

        val lastNameTabs = getLastNameTabs(tabs)
        if (lastNameTabs.isNotEmpty())
            dsTabs.addAll(lastNameTabs)

        val emailAddressTabs = getEmailAddressTabs(tabs)
        if (emailAddressTabs.isNotEmpty())
            dsTabs.addAll(emailAddressTabs)

        val companyTabs = getCompanyTabs(tabs)
        if (companyTabs.isNotEmpty())
            dsTabs.addAll(companyTabs)

        // Radio tabs are flattened from their groups by getRadioTabs, so this one call can add
        // several tabs per API group.
        val radioTabs = getRadioTabs(tabs)
        if (radioTabs.isNotEmpty())
            dsTabs.addAll(radioTabs)

        // From this call on, the mappers receive signerStatus. Each of these ten returns an empty
        // list when the status equals RecipientStatus.COMPLETED.recipientStatus. For a completed
        // signer the result therefore holds only the thirteen kinds above plus tab groups.
        val emailTabs = getEmailTabs(tabs, signerStatus)
        if (emailTabs.isNotEmpty())
            dsTabs.addAll(emailTabs)

        val approveTabs = getApproveTabs(tabs, signerStatus)
        if (approveTabs.isNotEmpty())
            dsTabs.addAll(approveTabs)

        val declineTabs = getDeclineTabs(tabs, signerStatus)
        if (declineTabs.isNotEmpty())
            dsTabs.addAll(declineTabs)

        // Formula tabs also get a paymentsAvailable flag; see getFormulaTabs.
        val formulaTabs = getFormulaTabs(tabs, signerStatus)
        if (formulaTabs.isNotEmpty())
            dsTabs.addAll(formulaTabs)

        val envelopeIdTabs = getEnvelopeIdTabs(tabs, signerStatus)
        if (envelopeIdTabs.isNotEmpty())
            dsTabs.addAll(envelopeIdTabs)

        val noteTabs = getNoteTabs(tabs, signerStatus)
        if (noteTabs.isNotEmpty())
            dsTabs.addAll(noteTabs)

        val numberTabs = getNumberTabs(tabs, signerStatus)
        if (numberTabs.isNotEmpty())
            dsTabs.addAll(numberTabs)

        val signerAttachmentTabs = getSignerAttachmentTabs(tabs, signerStatus)
        if (signerAttachmentTabs.isNotEmpty())
            dsTabs.addAll(signerAttachmentTabs)

        val ssnTabs = getSSNTabs(tabs, signerStatus)
        if (ssnTabs.isNotEmpty())
            dsTabs.addAll(ssnTabs)

        val zipTabs = getZipTabs(tabs, signerStatus)
        if (zipTabs.isNotEmpty())
            dsTabs.addAll(zipTabs)

        // Tab groups are mapped last and ignore signerStatus, so they are returned for completed
        // signers as well.
        val tabGroups = getTabGroupTabs(tabs)
        if (tabGroups.isNotEmpty())
            dsTabs.addAll(tabGroups)

        // Any exception thrown by a mapper escapes before this return. The caller gets either the
        // full list or an exception, never a partial list.
        return dsTabs
    }

    /**
     * Extracts the error code and error message from the given [errorDetails] object and
     * returns a combined string.
     */
    private fun getErrorString(errorDetails: ErrorDetails?): String? {
        // Tabs without an error keep errorDetails null. Otherwise the code and the message are
        // joined by one space, e.g. code "E1" and message "Bad value" give "E1 Bad value". A null
        // field is rendered by the string template as the text null, e.g. "null Bad value".
        if (errorDetails == null) return null
        return "${errorDetails.errorCode} ${errorDetails.message}"
    }

    /**
     * Maps the [Tabs] from API to Signature Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getSignatureTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // A fresh list is made per call. It is returned empty, not null, when the API has no
        // sign-here tabs, so buildTabsFromApi can append it without a null check.
        val dsSignatureTabs = mutableListOf<DSTab>()
        val signHereTabs = envelopeRecipientTabs.signHereTabs
        // Elvis return on a null list, so the loop runs only on a non-null list. An empty list
        // just skips the loop and returns the empty result.
        signHereTabs ?: return dsSignatureTabs
        for (signHereTab in signHereTabs) {
            // A missing stampType falls back to SIGNATURE. A present value is upper-cased and
            // looked up by enum constant name, e.g. "signature" becomes SIGNATURE. Locale.ENGLISH
            // keeps the case mapping independent of the device locale, which matters for letters
            // such as i under a Turkish locale. A value with no matching constant makes valueOf
            // throw IllegalArgumentException, which aborts the whole buildTabsFromApi call.
            val stampType = if (signHereTab.stampType != null) {
                DSStampType.valueOf(signHereTab.stampType.uppercase(Locale.ENGLISH))
            } else {
                DSStampType.SIGNATURE
            }
            // The chain sets the fields every signature tab receives: document and recipient ids,
            // type, a tabLabel and a name that fall back to an empty string, the page number and
            // the optional flag. Fields handled after the chain are written only when the API
            // supplied them, so absent ones keep the builder's own defaults.
            val signatureBuilder = DSTab.Builder()
                .documentId(signHereTab.documentId)
                .recipientId(signHereTab.recipientId)
                .type(DSTabType.SIGNATURE)
                .tabLabel(signHereTab.tabLabel ?: "")
                .name(signHereTab.name ?: "")
                .pageNumber(
                    when (signHereTab.pageNumber) {
                        // A missing page number is treated as page 1. A present one is converted
                        // with toInt, and if the model holds it as text, anything that is not a
                        // whole number, such as "2.0", throws NumberFormatException.
                        null -> 1
                        else -> signHereTab.pageNumber.toInt()
                    }
                )
                .optional(
                    when (signHereTab.optional) {
                        // optional uses String.toBoolean, which is true only for "true" in any
                        // letter case. A missing value and any other text, such as "yes" or "1",
                        // give false.
                        null -> false
                        else -> signHereTab.optional.toBoolean()
                    }
                )

            // Position and size are copied only when present and converted with toInt. Unlike
            // pageNumber there is no fallback value here, so an absent coordinate leaves the
            // builder untouched.
            if (signHereTab.xPosition != null) {
                signatureBuilder.xPosition(signHereTab.xPosition.toInt())
            }
            if (signHereTab.yPosition != null) {
                signatureBuilder.yPosition(signHereTab.yPosition.toInt())
            }
            if (signHereTab.height != null) {
                signatureBuilder.height(signHereTab.height.toInt())
            }
            if (signHereTab.width != null) {
                signatureBuilder.width(signHereTab.width.toInt())
            }

            // Anchor settings are copied one by one and only when present. anchorString and
            // anchorUnits pass through unchanged, the two offsets go through toInt and the two
            // flags through toBoolean, so a flag sent as "True" counts as true but "1" counts as
            // false.
            if (signHereTab.anchorString != null) {
                signatureBuilder.anchorString(signHereTab.anchorString)
            }
            if (signHereTab.anchorUnits != null) {
                signatureBuilder.anchorUnits(signHereTab.anchorUnits)
            }
            if (signHereTab.anchorXOffset != null) {
                signatureBuilder.anchorXOffset(signHereTab.anchorXOffset.toInt())
            }
            if (signHereTab.anchorYOffset != null) {
                signatureBuilder.anchorYOffset(signHereTab.anchorYOffset.toInt())
            }
            if (signHereTab.anchorIgnoreIfNotPresent != null) {
                signatureBuilder.anchorIgnoreIfNotPresent(signHereTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (signHereTab.anchorCaseSensitive != null) {
                signatureBuilder.anchorCaseSensitive(signHereTab.anchorCaseSensitive.toBoolean())
            }
            // Only the first group label is kept and any further labels are dropped. An empty list
            // leaves the group label unset. A non-String entry throws ClassCastException.
            if (signHereTab.tabGroupLabels != null && signHereTab.tabGroupLabels.isNotEmpty()) {
                signatureBuilder.tabGroupLabel(signHereTab.tabGroupLabels[0])
            }
            if (signHereTab.tabLabel != null) {
                signatureBuilder.tabLabel(signHereTab.tabLabel)
            }
            // The tooltip has no fallback; when it is absent the builder's default stays.
            if (signHereTab.tooltip != null) {
                signatureBuilder.tooltip(signHereTab.tooltip)
            }

            // build() runs before the remaining fields are set, so tabId, stamp type, scale and
            // error text are written as properties on the finished DSTab, not through the builder.
            val signatureTab: DSTab = signatureBuilder.build()
            signatureTab.tabId = signHereTab.tabId
            // The stamp type resolved at the top of the loop is stored only now. An unknown
            // stampType has already thrown before any builder work for this tab.
            signatureTab.dsStampType = stampType
            // scaleValue stays null when it is absent; otherwise it is converted with toFloat.
            signatureTab.scaleValue = signHereTab.scaleValue?.toFloat()
            // Null when the API reported no error for this tab; otherwise the code-and-message
            // text from getErrorString.
            signatureTab.errorDetails = getErrorString(signHereTab.errorDetails)
            // Tabs are appended in the API's order, so index n of the result comes from index n of
            // signHereTabs.
            dsSignatureTabs.add(signatureTab)
        }
        return dsSignatureTabs
    }

    /**
     * Maps the [Tabs] from API to Initials Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getInitialsTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Same path as getSignatureTabs, but with type INITIALS and no stamp type. dsStampType is
        // never written here, so initials tabs keep whatever DSTab holds by default.
        val dsInitialTabs = mutableListOf<DSTab>()
        val initialHereTabs = envelopeRecipientTabs.initialHereTabs
        // With no initial-here list the result is empty rather than null, which keeps
        // buildTabsFromApi's append loop uniform.
        initialHereTabs ?: return dsInitialTabs
        for (initialTab in initialHereTabs) {
            val initialsBuilder = DSTab.Builder()
                .documentId(initialTab.documentId)
                .recipientId(initialTab.recipientId)
                .type(DSTabType.INITIALS)
                .tabLabel(initialTab.tabLabel ?: "")
                .name(initialTab.name ?: "")
                .pageNumber(
                    when (initialTab.pageNumber) {
                        // Missing page numbers become page 1, as they do for every kind in this
                        // class.
                        null -> 1
                        else -> initialTab.pageNumber.toInt()
                    }
                )
                .optional(
                    when (initialTab.optional) {
                        // Here optional is read from the API's optional text directly, not
                        // inverted from a required flag. Only "true" in any case yields true.
                        null -> false
                        else -> initialTab.optional.toBoolean()
                    }
                )

            // Each coordinate and dimension is set only when supplied; toInt converts it to the
            // builder's integer form.
            if (initialTab.xPosition != null) {
                initialsBuilder.xPosition(initialTab.xPosition.toInt())
            }
            if (initialTab.yPosition != null) {
                initialsBuilder.yPosition(initialTab.yPosition.toInt())
            }
            if (initialTab.height != null) {
                initialsBuilder.height(initialTab.height.toInt())
            }
            if (initialTab.width != null) {
                initialsBuilder.width(initialTab.width.toInt())
            }
            // The anchor fields follow the rules of getSignatureTabs: text passes through, offsets
            // go through toInt, flags go through toBoolean.
            if (initialTab.anchorString != null) {
                initialsBuilder.anchorString(initialTab.anchorString)
            }
            if (initialTab.anchorUnits != null) {
                initialsBuilder.anchorUnits(initialTab.anchorUnits)
            }
            if (initialTab.anchorXOffset != null) {
                initialsBuilder.anchorXOffset(initialTab.anchorXOffset.toInt())
            }
            if (initialTab.anchorYOffset != null) {
                initialsBuilder.anchorYOffset(initialTab.anchorYOffset.toInt())
            }
            if (initialTab.anchorIgnoreIfNotPresent != null) {
                initialsBuilder.anchorIgnoreIfNotPresent(initialTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (initialTab.anchorCaseSensitive != null) {
                initialsBuilder.anchorCaseSensitive(initialTab.anchorCaseSensitive.toBoolean())
            }
            // Only index 0 of tabGroupLabels reaches the builder; a null or empty list skips the
            // call.
            if (initialTab.tabGroupLabels != null && initialTab.tabGroupLabels.isNotEmpty()) {
                initialsBuilder.tabGroupLabel(initialTab.tabGroupLabels[0])
            }
            if (initialTab.tabLabel != null) {
                initialsBuilder.tabLabel(initialTab.tabLabel)
            }
            if (initialTab.tooltip != null) {
                initialsBuilder.tooltip(initialTab.tooltip)
            }

            // The tab is built first, and the id, scale and error text are then written onto it.
            val initialsTab: DSTab = initialsBuilder.build()
            initialsTab.tabId = initialTab.tabId
            // scaleValue is converted with toFloat only when present and is otherwise left null.
            initialsTab.scaleValue = initialTab.scaleValue?.toFloat()
            initialsTab.errorDetails = getErrorString(initialTab.errorDetails)
            // Tabs are appended in API order, one DSTab per initial-here entry.
            dsInitialTabs.add(initialsTab)
        }
        return dsInitialTabs
    }

    /**
     * Maps the [Tabs] from API to Text Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getTextTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Text tabs carry more state than signature tabs: an optional flag derived from required,
        // a locked flag and a value, plus, after building, a max length, an auto-size flag and
        // font settings.
        val dsTextTabs = mutableListOf<DSTab>()
        val textTabs = envelopeRecipientTabs.textTabs
        textTabs ?: return dsTextTabs
        for (textTab in textTabs) {
            // Optional is the inverse of required. Trace: required null gives isOptional null,
            // which the chain below turns into false. "true" gives false and "false" gives true.
            // Any other text, e.g. "yes", makes toBoolean false and so makes isOptional true.
            val isOptional = if (textTab.required != null) {
                textTab.required.let {
                    if (it == null) false
                    else !it.toBoolean()
                }
            } else {
                null
            }
            // The chain always passes a non-null value to the builder, using an empty string when
            // the API sends none, so the value and label fallbacks match.
            val textBuilder = DSTab.Builder()
                .documentId(textTab.documentId)
                .recipientId(textTab.recipientId)
                .type(DSTabType.TEXT)
                .tabLabel(textTab.tabLabel ?: "")
                .name(textTab.name ?: "")
                .pageNumber(
                    when (textTab.pageNumber) {
                        null -> 1
                        else -> textTab.pageNumber.toInt()
                    }
                )
                .optional(
                    when (isOptional) {
                        // A null isOptional, meaning required was absent, is treated as not
                        // optional, so a text tab without a required flag counts as required.
                        null -> false
                        else -> isOptional
                    }
                )
                .locked(
                    when (textTab.locked) {
                        // Locked follows the toBoolean rule: missing, or any text but "true" in
                        // some case, gives false.
                        null -> false
                        else -> textTab.locked.toBoolean()
                    }
                )
                .value(textTab.value ?: "")

            if (textTab.xPosition != null) {
                textBuilder.xPosition(textTab.xPosition.toInt())
            }
            if (textTab.yPosition != null) {
                textBuilder.yPosition(textTab.yPosition.toInt())
            }
            // Height and width are optional inputs; when they are absent the builder keeps its
            // defaults.
            if (textTab.height != null) {
                textBuilder.height(textTab.height.toInt())
            }
            if (textTab.width != null) {
                textBuilder.width(textTab.width.toInt())
            }
            if (textTab.anchorString != null) {
                textBuilder.anchorString(textTab.anchorString)
            }
            if (textTab.anchorUnits != null) {
                textBuilder.anchorUnits(textTab.anchorUnits)
            }
            // Offsets are converted with toInt only when present, so an absent offset is not
            // turned into 0 by this code.
            if (textTab.anchorXOffset != null) {
                textBuilder.anchorXOffset(textTab.anchorXOffset.toInt())
            }
            if (textTab.anchorYOffset != null) {
                textBuilder.anchorYOffset(textTab.anchorYOffset.toInt())
            }
            if (textTab.anchorIgnoreIfNotPresent != null) {
                textBuilder.anchorIgnoreIfNotPresent(textTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (textTab.anchorCaseSensitive != null) {
                textBuilder.anchorCaseSensitive(textTab.anchorCaseSensitive.toBoolean())
            }
            if (textTab.tabGroupLabels != null && textTab.tabGroupLabels.isNotEmpty()) {
                textBuilder.tabGroupLabel(textTab.tabGroupLabels[0])
            }
            if (textTab.tabLabel != null) {
                textBuilder.tabLabel(textTab.tabLabel)
            }
            if (textTab.tooltip != null) {
                textBuilder.tooltip(textTab.tooltip)
            }

            // Building happens before the text-specific fields below are set, because those fields
            // are plain properties on DSTab rather than builder steps.
            val dsTextTab: DSTab = textBuilder.build()
            // The API's tab id is copied directly onto the built tab.
            dsTextTab.tabId = textTab.tabId

            // maxLength stays null when absent, so a tab without a limit keeps a null limit. A
            // present value is converted with toInt and boxed as an Integer, so a limit of 50
            // arrives as 50.
            dsTextTab.maxLength =
                if (textTab.maxLength == null) null else Integer.valueOf(textTab.maxLength.toInt())
            // disableAutoSize has three states: null when the API omits it, otherwise true only
            // for "true" in any case and false for any other text.
            dsTextTab.disableAutoSize =
                if (textTab.disableAutoSize == null) null else
                    textTab.disableAutoSize.toBoolean()

            // Font, colour and size are copied without conversion or defaults; fontSize is passed
            // on in whatever form the API model holds it.
            dsTextTab.font = textTab.font
            dsTextTab.fontColor = textTab.fontColor
            dsTextTab.fontSize = textTab.fontSize

            // Error text is attached last, after all the text-specific fields.
            dsTextTab.errorDetails = getErrorString(textTab.errorDetails)
            dsTextTabs.add(dsTextTab)
        }
        return dsTextTabs
    }

    /**
     * Maps the [Tabs] from API to FullName Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getFullNameTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Full-name tabs get ids, type, label, name, page and value, but neither optional nor
        // locked is set, so both stay at the builder's defaults.
        val dsFullNameTabs = mutableListOf<DSTab>()
        val fullNameTabs = envelopeRecipientTabs.fullNameTabs
        fullNameTabs ?: return dsFullNameTabs
        for (fullNameTab in fullNameTabs) {
            // The value falls back to an empty string when the API has no text for it, the same
            // fallback the label and name use.
            val fullNameBuilder = DSTab.Builder()
                .documentId(fullNameTab.documentId)
                .recipientId(fullNameTab.recipientId)
                .type(DSTabType.FULL_NAME)
                .tabLabel(fullNameTab.tabLabel ?: "")
                .name(fullNameTab.name ?: "")
                .pageNumber(
                    when (fullNameTab.pageNumber) {
                        null -> 1
                        else -> fullNameTab.pageNumber.toInt()
                    }
                )
                .value(fullNameTab.value ?: "")

            // The placement fields are optional here as well and are copied only when present.
            if (fullNameTab.xPosition != null) {
                fullNameBuilder.xPosition(fullNameTab.xPosition.toInt())
            }
            if (fullNameTab.yPosition != null) {
                fullNameBuilder.yPosition(fullNameTab.yPosition.toInt())
            }
            if (fullNameTab.height != null) {
                fullNameBuilder.height(fullNameTab.height.toInt())
            }
            if (fullNameTab.width != null) {
                fullNameBuilder.width(fullNameTab.width.toInt())
            }
            // Anchor settings follow the signature-tab rules, each one applied only when the API
            // sent it.
            if (fullNameTab.anchorString != null) {
                fullNameBuilder.anchorString(fullNameTab.anchorString)
            }
            if (fullNameTab.anchorUnits != null) {
                fullNameBuilder.anchorUnits(fullNameTab.anchorUnits)
            }
            if (fullNameTab.anchorXOffset != null) {
                fullNameBuilder.anchorXOffset(fullNameTab.anchorXOffset.toInt())
            }
            if (fullNameTab.anchorYOffset != null) {
                fullNameBuilder.anchorYOffset(fullNameTab.anchorYOffset.toInt())
            }
            if (fullNameTab.anchorIgnoreIfNotPresent != null) {
                fullNameBuilder.anchorIgnoreIfNotPresent(fullNameTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (fullNameTab.anchorCaseSensitive != null) {
                fullNameBuilder.anchorCaseSensitive(fullNameTab.anchorCaseSensitive.toBoolean())
            }
            // The group label is taken from the first entry only, and nothing is set when the list
            // is null or empty.
            if (fullNameTab.tabGroupLabels != null && fullNameTab.tabGroupLabels.isNotEmpty()) {
                fullNameBuilder.tabGroupLabel(fullNameTab.tabGroupLabels[0])
            }
            if (fullNameTab.tabLabel != null) {
                fullNameBuilder.tabLabel(fullNameTab.tabLabel)
            }
            if (fullNameTab.tooltip != null) {
                fullNameBuilder.tooltip(fullNameTab.tooltip)
            }

            // The tab id and the error text are written after building, as in the other mappers.
            val dsFullNameTab: DSTab = fullNameBuilder.build()
            dsFullNameTab.tabId = fullNameTab.tabId
            dsFullNameTab.errorDetails = getErrorString(fullNameTab.errorDetails)
            // One DSTab is added per API full-name entry, in the API's order.
            dsFullNameTabs.add(dsFullNameTab)
        }
        return dsFullNameTabs
    }

    /**
     * Maps the [Tabs] from API to Company Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getCompanyTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Company tabs follow the text-tab rules for optional, locked and value, but set no max
        // length, auto-size or font after building. buildTabsFromApi calls this after
        // getEmailAddressTabs, so company tabs follow email-address tabs in the result.
        val dsCompanyTabs = mutableListOf<DSTab>()
        val companyTabs = envelopeRecipientTabs.companyTabs
        companyTabs ?: return dsCompanyTabs
        for (companyTab in companyTabs) {

            // Required "false" gives optional true and "true" gives false. An absent flag gives
            // null, which becomes false in the chain below.
            val isOptional = if (companyTab.required != null) {
                companyTab.required.let {
                    if (it == null) false
                    else !it.toBoolean()
                }
            } else {
                null
            }

            val companyBuilder = DSTab.Builder()
                .documentId(companyTab.documentId)
                .recipientId(companyTab.recipientId)
                .type(DSTabType.COMPANY)
                .tabLabel(companyTab.tabLabel ?: "")
                .name(companyTab.name ?: "")
                .pageNumber(
                    when (companyTab.pageNumber) {
                        null -> 1
                        else -> companyTab.pageNumber.toInt()
                    }
                )
                .optional(
                    when (isOptional) {
                        // A null isOptional becomes false here, so a missing required flag makes
                        // the company tab required.
                        null -> false
                        else -> isOptional
                    }
                )
                .locked(
                    when (companyTab.locked) {
                        // Locked is false unless the API sends "true" in any case.
                        null -> false
                        else -> companyTab.locked.toBoolean()
                    }
                )
                .value(companyTab.value ?: "")

            // Coordinates and size are copied only when the API supplied them.
            if (companyTab.xPosition != null) {
                companyBuilder.xPosition(companyTab.xPosition.toInt())
            }
            if (companyTab.yPosition != null) {
                companyBuilder.yPosition(companyTab.yPosition.toInt())
            }
            if (companyTab.height != null) {
                companyBuilder.height(companyTab.height.toInt())
            }
            if (companyTab.width != null) {
                companyBuilder.width(companyTab.width.toInt())
            }
            if (companyTab.anchorString != null) {
                companyBuilder.anchorString(companyTab.anchorString)
            }
            if (companyTab.anchorUnits != null) {
                companyBuilder.anchorUnits(companyTab.anchorUnits)
            }
            if (companyTab.anchorXOffset != null) {
                companyBuilder.anchorXOffset(companyTab.anchorXOffset.toInt())
            }
            if (companyTab.anchorYOffset != null) {
                companyBuilder.anchorYOffset(companyTab.anchorYOffset.toInt())
            }
            if (companyTab.anchorIgnoreIfNotPresent != null) {
                companyBuilder.anchorIgnoreIfNotPresent(companyTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (companyTab.anchorCaseSensitive != null) {
                companyBuilder.anchorCaseSensitive(companyTab.anchorCaseSensitive.toBoolean())
            }
            if (companyTab.tabGroupLabels != null && companyTab.tabGroupLabels.isNotEmpty()) {
                companyBuilder.tabGroupLabel(companyTab.tabGroupLabels[0])
            }
            if (companyTab.tabLabel != null) {
                companyBuilder.tabLabel(companyTab.tabLabel)
            }
            if (companyTab.tooltip != null) {
                companyBuilder.tooltip(companyTab.tooltip)
            }

            // Only the id and the error text are set after building; company tabs have no extra
            // properties.
            val dsCompanyTab: DSTab = companyBuilder.build()
            dsCompanyTab.tabId = companyTab.tabId
            dsCompanyTab.errorDetails = getErrorString(companyTab.errorDetails)
            dsCompanyTabs.add(dsCompanyTab)
        }
        return dsCompanyTabs
    }

    /**
     * Maps the [Tabs] from API to Title Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getTitleTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Title tabs use the same required-to-optional inversion, locked flag and value fallback
        // as company tabs; only the type differs.
        val dsTitleTabs = mutableListOf<DSTab>()
        val titleTabs = envelopeRecipientTabs.titleTabs
        titleTabs ?: return dsTitleTabs
        for (titleTab in titleTabs) {

            // Trace: required "TRUE" makes toBoolean true and isOptional false; required "false"
            // makes isOptional true; no required field leaves isOptional null.
            val isOptional = if (titleTab.required != null) {
                titleTab.required.let {
                    if (it == null) false
                    else !it.toBoolean()
                }
            } else {
                null
            }

            val titleBuilder = DSTab.Builder()
                .documentId(titleTab.documentId)
                .recipientId(titleTab.recipientId)
                .type(DSTabType.TITLE)
                .tabLabel(titleTab.tabLabel ?: "")
                .name(titleTab.name ?: "")
                .pageNumber(
                    when (titleTab.pageNumber) {
                        null -> 1
                        else -> titleTab.pageNumber.toInt()
                    }
                )
                .optional(
                    when (isOptional) {
                        // A null isOptional maps to false, so an absent required flag is treated
                        // as required.
                        null -> false
                        else -> isOptional
                    }
                )
                .locked(
                    when (titleTab.locked) {
                        // Locked uses the same toBoolean reading, so a missing value means
                        // unlocked.
                        null -> false
                        else -> titleTab.locked.toBoolean()
                    }
                )
                .value(titleTab.value ?: "")

            // Placement values are applied only when present and are converted with toInt.
            if (titleTab.xPosition != null) {
                titleBuilder.xPosition(titleTab.xPosition.toInt())
            }
            if (titleTab.yPosition != null) {
                titleBuilder.yPosition(titleTab.yPosition.toInt())
            }
            if (titleTab.height != null) {
                titleBuilder.height(titleTab.height.toInt())
            }
            if (titleTab.width != null) {
                titleBuilder.width(titleTab.width.toInt())
            }
            if (titleTab.anchorString != null) {
                titleBuilder.anchorString(titleTab.anchorString)
            }
            if (titleTab.anchorUnits != null) {
                titleBuilder.anchorUnits(titleTab.anchorUnits)
            }
            if (titleTab.anchorXOffset != null) {
                titleBuilder.anchorXOffset(titleTab.anchorXOffset.toInt())
            }
            if (titleTab.anchorYOffset != null) {
                titleBuilder.anchorYOffset(titleTab.anchorYOffset.toInt())
            }
            if (titleTab.anchorIgnoreIfNotPresent != null) {
                titleBuilder.anchorIgnoreIfNotPresent(titleTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (titleTab.anchorCaseSensitive != null) {
                titleBuilder.anchorCaseSensitive(titleTab.anchorCaseSensitive.toBoolean())
            }
            if (titleTab.tabGroupLabels != null && titleTab.tabGroupLabels.isNotEmpty()) {
                titleBuilder.tabGroupLabel(titleTab.tabGroupLabels[0])
            }
            if (titleTab.tabLabel != null) {
                titleBuilder.tabLabel(titleTab.tabLabel)
            }
            if (titleTab.tooltip != null) {
                titleBuilder.tooltip(titleTab.tooltip)
            }

            // The built title tab receives the API id and error text, then joins the result in API
            // order.
            val dsTitleTab: DSTab = titleBuilder.build()
            dsTitleTab.tabId = titleTab.tabId
            dsTitleTab.errorDetails = getErrorString(titleTab.errorDetails)
            dsTitleTabs.add(dsTitleTab)
        }
        return dsTitleTabs
    }

    /**
     * Maps the [Tabs] from API to Signed Date Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getDateSignedTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Date-signed tabs take their value from the API with an empty-string fallback and copy
        // font settings after building, but set neither optional nor locked.
        val dsDateSignedTabs = mutableListOf<DSTab>()
        val dateSignedTabs = envelopeRecipientTabs.dateSignedTabs
        dateSignedTabs ?: return dsDateSignedTabs
        for (dateSignedTab in dateSignedTabs) {
            val dateSignedBuilder = DSTab.Builder()
                .documentId(dateSignedTab.documentId)
                .recipientId(dateSignedTab.recipientId)
                .type(DSTabType.DATE_SIGNED)
                .tabLabel(dateSignedTab.tabLabel ?: "")
                .name(dateSignedTab.name ?: "")
                .pageNumber(
                    when (dateSignedTab.pageNumber) {
                        // Page 1 is assumed when the API omits the page number.
                        null -> 1
                        else -> dateSignedTab.pageNumber.toInt()
                    }
                )
                .value(dateSignedTab.value ?: "")

            // The position is copied only when present, so a tab placed only by anchor leaves the
            // coordinates at the builder's defaults.
            if (dateSignedTab.xPosition != null) {
                dateSignedBuilder.xPosition(dateSignedTab.xPosition.toInt())
            }
            if (dateSignedTab.yPosition != null) {
                dateSignedBuilder.yPosition(dateSignedTab.yPosition.toInt())
            }
            if (dateSignedTab.height != null) {
                dateSignedBuilder.height(dateSignedTab.height.toInt())
            }
            if (dateSignedTab.width != null) {
                dateSignedBuilder.width(dateSignedTab.width.toInt())
            }
            // Anchor fields pass through under the same rules as for signatures.
            if (dateSignedTab.anchorString != null) {
                dateSignedBuilder.anchorString(dateSignedTab.anchorString)
            }
            if (dateSignedTab.anchorUnits != null) {
                dateSignedBuilder.anchorUnits(dateSignedTab.anchorUnits)
            }
            if (dateSignedTab.anchorXOffset != null) {
                dateSignedBuilder.anchorXOffset(dateSignedTab.anchorXOffset.toInt())
            }
            if (dateSignedTab.anchorYOffset != null) {
                dateSignedBuilder.anchorYOffset(dateSignedTab.anchorYOffset.toInt())
            }
            if (dateSignedTab.anchorIgnoreIfNotPresent != null) {
                dateSignedBuilder.anchorIgnoreIfNotPresent(dateSignedTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (dateSignedTab.anchorCaseSensitive != null) {
                dateSignedBuilder.anchorCaseSensitive(dateSignedTab.anchorCaseSensitive.toBoolean())
            }
            if (dateSignedTab.tabGroupLabels != null && dateSignedTab.tabGroupLabels.isNotEmpty()) {
                dateSignedBuilder.tabGroupLabel(dateSignedTab.tabGroupLabels[0])
            }
            if (dateSignedTab.tabLabel != null) {
                dateSignedBuilder.tabLabel(dateSignedTab.tabLabel)
            }
            if (dateSignedTab.tooltip != null) {
                dateSignedBuilder.tooltip(dateSignedTab.tooltip)
            }

            // Building comes before the font fields, which are set as properties on the finished
            // tab.
            val dsDateSignedTab: DSTab = dateSignedBuilder.build()
            dsDateSignedTab.tabId = dateSignedTab.tabId

            // Font, colour and size are copied as-is, like text tabs, without conversion or
            // fallback.
            dsDateSignedTab.font = dateSignedTab.font
            dsDateSignedTab.fontColor = dateSignedTab.fontColor
            dsDateSignedTab.fontSize = dateSignedTab.fontSize

            // Error text is attached last, null when the API reported none.
            dsDateSignedTab.errorDetails = getErrorString(dateSignedTab.errorDetails)
            dsDateSignedTabs.add(dsDateSignedTab)
        }
        return dsDateSignedTabs
    }

    /**
     * Maps the [Tabs] from API to Checkbox Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getCheckboxTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Checkbox tabs use the required-to-optional inversion and the locked flag, and store the
        // checked state as the tab's value.
        val dsCheckboxTabs = mutableListOf<DSTab>()
        val checkboxTabs = envelopeRecipientTabs.checkboxTabs
        checkboxTabs ?: return dsCheckboxTabs
        for (checkboxTab in checkboxTabs) {
            // Absent required leaves isOptional null, "true" gives false, and "false" or other
            // text such as "no" gives true.
            val isOptional = if (checkboxTab.required != null) {
                checkboxTab.required.let {
                    if (it == null) false
                    else !it.toBoolean()
                }
            } else {
                null
            }

            // Unlike the other kinds, value comes from the selected field, with the text "false"
            // as the fallback. The string is passed through unchanged, so "True" stays "True" and
            // is not normalised.
            val checkboxBuilder = DSTab.Builder()
                .documentId(checkboxTab.documentId)
                .recipientId(checkboxTab.recipientId)
                .type(DSTabType.CHECKBOX)
                .tabLabel(checkboxTab.tabLabel ?: "")
                .name(checkboxTab.name ?: "")
                .pageNumber(
                    when (checkboxTab.pageNumber) {
                        null -> 1
                        else -> checkboxTab.pageNumber.toInt()
                    }
                )
                .optional(
                    when (isOptional) {
                        // A null isOptional becomes false, making checkboxes without a required
                        // flag required.
                        null -> false
                        else -> isOptional
                    }
                )
                .locked(
                    when (checkboxTab.locked) {
                        // Locked is true only for "true" in any case.
                        null -> false
                        else -> checkboxTab.locked.toBoolean()
                    }
                )
                .value(checkboxTab.selected ?: "false")

            // Position and size are set only when supplied.
            if (checkboxTab.xPosition != null) {
                checkboxBuilder.xPosition(checkboxTab.xPosition.toInt())
            }
            if (checkboxTab.yPosition != null) {
                checkboxBuilder.yPosition(checkboxTab.yPosition.toInt())
            }
            if (checkboxTab.height != null) {
                checkboxBuilder.height(checkboxTab.height.toInt())
            }
            if (checkboxTab.width != null) {
                checkboxBuilder.width(checkboxTab.width.toInt())
            }
            if (checkboxTab.anchorString != null) {
                checkboxBuilder.anchorString(checkboxTab.anchorString)
            }
            if (checkboxTab.anchorUnits != null) {
                checkboxBuilder.anchorUnits(checkboxTab.anchorUnits)
            }
            if (checkboxTab.anchorXOffset != null) {
                checkboxBuilder.anchorXOffset(checkboxTab.anchorXOffset.toInt())
            }
            if (checkboxTab.anchorYOffset != null) {
                checkboxBuilder.anchorYOffset(checkboxTab.anchorYOffset.toInt())
            }
            if (checkboxTab.anchorIgnoreIfNotPresent != null) {
                checkboxBuilder.anchorIgnoreIfNotPresent(checkboxTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (checkboxTab.anchorCaseSensitive != null) {
                checkboxBuilder.anchorCaseSensitive(checkboxTab.anchorCaseSensitive.toBoolean())
            }
            if (checkboxTab.tabGroupLabels != null && checkboxTab.tabGroupLabels.isNotEmpty()) {
                checkboxBuilder.tabGroupLabel(checkboxTab.tabGroupLabels[0])
            }
            if (checkboxTab.tabLabel != null) {
                checkboxBuilder.tabLabel(checkboxTab.tabLabel)
            }
            if (checkboxTab.tooltip != null) {
                checkboxBuilder.tooltip(checkboxTab.tooltip)
            }

            // The built checkbox gets its API id and error text, then is appended in API order.
            val dsCheckboxTab: DSTab = checkboxBuilder.build()
            dsCheckboxTab.tabId = checkboxTab.tabId
            dsCheckboxTab.errorDetails = getErrorString(checkboxTab.errorDetails)
            dsCheckboxTabs.add(dsCheckboxTab)
        }
        return dsCheckboxTabs
    }

    /**
     * Maps the [Tabs] from API to List Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getListTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // List tabs are the only kind here that carry list items. Unlike the text-like kinds, no
        // name is set in the chain.
        val dsListTabs = mutableListOf<DSTab>()
        val listTabs = envelopeRecipientTabs.listTabs
        listTabs ?: return dsListTabs
        for (listTab in listTabs) {
            // The same inversion as text tabs: required "false" gives optional true and a missing
            // flag gives null.
            val isOptional = if (listTab.required != null) {
                listTab.required.let {
                    if (it == null) false
                    else !it.toBoolean()
                }
            } else {
                null
            }

            // getTabListItems runs inside the builder chain, so each item is tagged with this list
            // tab's tabId before the tab itself is built and before tabId is written onto it.
            val listBuilder = DSTab.Builder()
                .documentId(listTab.documentId)
                .recipientId(listTab.recipientId)
                .type(DSTabType.LIST)
                .tabLabel(listTab.tabLabel ?: "")
                .pageNumber(
                    when (listTab.pageNumber) {
                        null -> 1
                        else -> listTab.pageNumber.toInt()
                    }
                )
                .listItems(getTabListItems(listTab.tabId, listTab.listItems))
                .optional(
                    when (isOptional) {
                        // A null isOptional maps to false, so a list without a required flag is
                        // required.
                        null -> false
                        else -> isOptional
                    }
                )
                .locked(
                    when (listTab.locked) {
                        // Locked follows the toBoolean rule; absent means false.
                        null -> false
                        else -> listTab.locked.toBoolean()
                    }
                )
                .value(listTab.value ?: "")

            // Coordinates and size are copied only when present.
            if (listTab.xPosition != null) {
                listBuilder.xPosition(listTab.xPosition.toInt())
            }
            if (listTab.yPosition != null) {
                listBuilder.yPosition(listTab.yPosition.toInt())
            }
            if (listTab.height != null) {
                listBuilder.height(listTab.height.toInt())
            }
            if (listTab.width != null) {
                listBuilder.width(listTab.width.toInt())
            }
            // Anchor fields are copied under the signature-tab rules.
            if (listTab.anchorString != null) {
                listBuilder.anchorString(listTab.anchorString)
            }
            if (listTab.anchorUnits != null) {
                listBuilder.anchorUnits(listTab.anchorUnits)
            }
            if (listTab.anchorXOffset != null) {
                listBuilder.anchorXOffset(listTab.anchorXOffset.toInt())
            }
            if (listTab.anchorYOffset != null) {
                listBuilder.anchorYOffset(listTab.anchorYOffset.toInt())
            }
            if (listTab.anchorIgnoreIfNotPresent != null) {
                listBuilder.anchorIgnoreIfNotPresent(listTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (listTab.anchorCaseSensitive != null) {
                listBuilder.anchorCaseSensitive(listTab.anchorCaseSensitive.toBoolean())
            }
            if (listTab.tabGroupLabels != null && listTab.tabGroupLabels.isNotEmpty()) {
                listBuilder.tabGroupLabel(listTab.tabGroupLabels[0])
            }
            if (listTab.tabLabel != null) {
                listBuilder.tabLabel(listTab.tabLabel)
            }
            if (listTab.tooltip != null) {
                listBuilder.tooltip(listTab.tooltip)
            }

            // Building comes after the items were attached, so the tab and its items share the
            // same API tabId.
            val dsListTab: DSTab = listBuilder.build()
            // The tabId written here is the same value each list item already carries.
            dsListTab.tabId = listTab.tabId
            dsListTab.errorDetails = getErrorString(listTab.errorDetails)
            dsListTabs.add(dsListTab)
        }
        return dsListTabs
    }

    /**
     * Maps the [listItems] from [ListItem]s received from API to list of [DSTabListItem]s
     */
    private fun getTabListItems(
        listTabId: String,
        listItems: List<ListItem>
    ): ArrayList<DSTabListItem> {
        // Produces one DSTabListItem per API item, in order, each tagged with listTabId so the
        // item can be traced back to its list tab. An empty listItems gives an empty list.
        val dsListItems = ArrayList<DSTabListItem>()
        // The list is iterated without a null check, so a null listItems fails with
        // NullPointerException instead of yielding an empty list.
        for (listItem: ListItem in listItems) {
            // text and value are declared as non-null String, so a null from the model fails here
            // with NullPointerException rather than producing an item with missing text.
            val listItemText: String = listItem.text
            val listItemValue: String = listItem.value
            // selected is optional. Absent gives false, and present text counts as true only when
            // it is "true" in any case, e.g. "TRUE" gives true and "1" gives false.
            val listItemSelected: Boolean = listItem.selected?.toBoolean() ?: false
            // Arguments are passed in the order tab id, text, value, selected, so the item records
            // which list it belongs to along with its own text and value.
            val dsListItem = DSTabListItem(
                listTabId, listItemText, listItemValue, listItemSelected
            )
            dsListItems.add(dsListItem)
        }
        return dsListItems
    }

    /**
     * Maps the [Tabs] from API to FirstName Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getFirstNameTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // First-name tabs are mapped like full-name tabs: ids, type, label, name, page and value,
        // with no optional or locked flag.
        val dsFirstNameTabs = mutableListOf<DSTab>()
        val firstNameTabs = envelopeRecipientTabs.firstNameTabs
        firstNameTabs ?: return dsFirstNameTabs
        for (firstNameTab in firstNameTabs) {
            val firstNameBuilder = DSTab.Builder()
                .documentId(firstNameTab.documentId)
                .recipientId(firstNameTab.recipientId)
                .type(DSTabType.FIRST_NAME)
                .tabLabel(firstNameTab.tabLabel ?: "")
                .name(firstNameTab.name ?: "")
                .pageNumber(
                    when (firstNameTab.pageNumber) {
                        // A missing page number defaults to page 1.
                        null -> 1
                        else -> firstNameTab.pageNumber.toInt()
                    }
                )
                .value(firstNameTab.value ?: "")

            // Placement fields are set only when the API sent them.
            if (firstNameTab.xPosition != null) {
                firstNameBuilder.xPosition(firstNameTab.xPosition.toInt())
            }
            if (firstNameTab.yPosition != null) {
                firstNameBuilder.yPosition(firstNameTab.yPosition.toInt())
            }
            if (firstNameTab.height != null) {
                firstNameBuilder.height(firstNameTab.height.toInt())
            }
            if (firstNameTab.width != null) {
                firstNameBuilder.width(firstNameTab.width.toInt())
            }
            // Anchor settings follow the signature-tab rules.
            if (firstNameTab.anchorString != null) {
                firstNameBuilder.anchorString(firstNameTab.anchorString)
            }
            if (firstNameTab.anchorUnits != null) {
                firstNameBuilder.anchorUnits(firstNameTab.anchorUnits)
            }
            if (firstNameTab.anchorXOffset != null) {
                firstNameBuilder.anchorXOffset(firstNameTab.anchorXOffset.toInt())
            }
            if (firstNameTab.anchorYOffset != null) {
                firstNameBuilder.anchorYOffset(firstNameTab.anchorYOffset.toInt())
            }
            if (firstNameTab.anchorIgnoreIfNotPresent != null) {
                firstNameBuilder.anchorIgnoreIfNotPresent(firstNameTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (firstNameTab.anchorCaseSensitive != null) {
                firstNameBuilder.anchorCaseSensitive(firstNameTab.anchorCaseSensitive.toBoolean())
            }
            if (firstNameTab.tabGroupLabels != null && firstNameTab.tabGroupLabels.isNotEmpty()) {
                firstNameBuilder.tabGroupLabel(firstNameTab.tabGroupLabels[0])
            }
            if (firstNameTab.tabLabel != null) {
                firstNameBuilder.tabLabel(firstNameTab.tabLabel)
            }
            if (firstNameTab.tooltip != null) {
                firstNameBuilder.tooltip(firstNameTab.tooltip)
            }

            // After building, only the id and the error text are set.
            val dsFirstNameTab: DSTab = firstNameBuilder.build()
            dsFirstNameTab.tabId = firstNameTab.tabId
            dsFirstNameTab.errorDetails = getErrorString(firstNameTab.errorDetails)
            dsFirstNameTabs.add(dsFirstNameTab)
        }
        return dsFirstNameTabs
    }

    /**
     * Maps the [Tabs] from API to LastName Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getLastNameTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Last-name tabs follow the full-name mapping with type LAST_NAME; value and name fall
        // back to empty strings.
        val dsLastNameTabs = mutableListOf<DSTab>()
        val lastNameTabs = envelopeRecipientTabs.lastNameTabs
        lastNameTabs ?: return dsLastNameTabs

        for (lastNameTab in lastNameTabs) {
            val lastNameBuilder = DSTab.Builder()
                .documentId(lastNameTab.documentId)
                .recipientId(lastNameTab.recipientId)
                .type(DSTabType.LAST_NAME)
                .tabLabel(lastNameTab.tabLabel ?: "")
                .name(lastNameTab.name ?: "")
                .pageNumber(
                    when (lastNameTab.pageNumber) {
                        // Page 1 is the fallback when the page number is missing.
                        null -> 1
                        else -> lastNameTab.pageNumber.toInt()
                    }
                )
                .value(lastNameTab.value ?: "")

            // Coordinates and size are copied only when present.
            if (lastNameTab.xPosition != null) {
                lastNameBuilder.xPosition(lastNameTab.xPosition.toInt())
            }
            if (lastNameTab.yPosition != null) {
                lastNameBuilder.yPosition(lastNameTab.yPosition.toInt())
            }
            if (lastNameTab.height != null) {
                lastNameBuilder.height(lastNameTab.height.toInt())
            }
            if (lastNameTab.width != null) {
                lastNameBuilder.width(lastNameTab.width.toInt())
            }
            if (lastNameTab.anchorString != null) {
                lastNameBuilder.anchorString(lastNameTab.anchorString)
            }
            if (lastNameTab.anchorUnits != null) {
                lastNameBuilder.anchorUnits(lastNameTab.anchorUnits)
            }
            if (lastNameTab.anchorXOffset != null) {
                lastNameBuilder.anchorXOffset(lastNameTab.anchorXOffset.toInt())
            }
            if (lastNameTab.anchorYOffset != null) {
                lastNameBuilder.anchorYOffset(lastNameTab.anchorYOffset.toInt())
            }
            if (lastNameTab.anchorIgnoreIfNotPresent != null) {
                lastNameBuilder.anchorIgnoreIfNotPresent(lastNameTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (lastNameTab.anchorCaseSensitive != null) {
                lastNameBuilder.anchorCaseSensitive(lastNameTab.anchorCaseSensitive.toBoolean())
            }
            if (lastNameTab.tabGroupLabels != null && lastNameTab.tabGroupLabels.isNotEmpty()) {
                lastNameBuilder.tabGroupLabel(lastNameTab.tabGroupLabels[0])
            }
            if (lastNameTab.tabLabel != null) {
                lastNameBuilder.tabLabel(lastNameTab.tabLabel)
            }
            if (lastNameTab.tooltip != null) {
                lastNameBuilder.tooltip(lastNameTab.tooltip)
            }

            // The built tab receives the API id and error text, then is appended in API order.
            val dsLastNameTab: DSTab = lastNameBuilder.build()
            dsLastNameTab.tabId = lastNameTab.tabId
            dsLastNameTab.errorDetails = getErrorString(lastNameTab.errorDetails)
            dsLastNameTabs.add(dsLastNameTab)
        }
        return dsLastNameTabs
    }

    /**
     * Maps the [Tabs] from API to EmailAddress Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getEmailAddressTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Email-address tabs follow the full-name mapping with type EMAIL_ADDRESS. These are
        // distinct from the email tabs mapped by getEmailTabs, which have their own type and are
        // dropped for completed signers.
        val dsEmailAddressTabs = mutableListOf<DSTab>()
        val emailAddressTabs = envelopeRecipientTabs.emailAddressTabs
        emailAddressTabs ?: return dsEmailAddressTabs

        for (emailAddressTab in emailAddressTabs) {
            val emailAddressBuilder = DSTab.Builder()
                .documentId(emailAddressTab.documentId)
                .recipientId(emailAddressTab.recipientId)
                .type(DSTabType.EMAIL_ADDRESS)
                .tabLabel(emailAddressTab.tabLabel ?: "")
                .name(emailAddressTab.name ?: "")
                .pageNumber(
                    when (emailAddressTab.pageNumber) {
                        // The page number falls back to 1 when it is absent.
                        null -> 1
                        else -> emailAddressTab.pageNumber.toInt()
                    }
                )
                .value(emailAddressTab.value ?: "")

            // Placement values are optional and are applied only when present.
            if (emailAddressTab.xPosition != null) {
                emailAddressBuilder.xPosition(emailAddressTab.xPosition.toInt())
            }
            if (emailAddressTab.yPosition != null) {
                emailAddressBuilder.yPosition(emailAddressTab.yPosition.toInt())
            }
            if (emailAddressTab.height != null) {
                emailAddressBuilder.height(emailAddressTab.height.toInt())
            }
            if (emailAddressTab.width != null) {
                emailAddressBuilder.width(emailAddressTab.width.toInt())
            }
            if (emailAddressTab.anchorString != null) {
                emailAddressBuilder.anchorString(emailAddressTab.anchorString)
            }
            if (emailAddressTab.anchorUnits != null) {
                emailAddressBuilder.anchorUnits(emailAddressTab.anchorUnits)
            }
            if (emailAddressTab.anchorXOffset != null) {
                emailAddressBuilder.anchorXOffset(emailAddressTab.anchorXOffset.toInt())
            }
            if (emailAddressTab.anchorYOffset != null) {
                emailAddressBuilder.anchorYOffset(emailAddressTab.anchorYOffset.toInt())
            }
            if (emailAddressTab.anchorIgnoreIfNotPresent != null) {
                emailAddressBuilder.anchorIgnoreIfNotPresent(emailAddressTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (emailAddressTab.anchorCaseSensitive != null) {
                emailAddressBuilder.anchorCaseSensitive(emailAddressTab.anchorCaseSensitive.toBoolean())
            }
            if (emailAddressTab.tabGroupLabels != null && emailAddressTab.tabGroupLabels.isNotEmpty()) {
                emailAddressBuilder.tabGroupLabel(emailAddressTab.tabGroupLabels[0])
            }
            if (emailAddressTab.tabLabel != null) {
                emailAddressBuilder.tabLabel(emailAddressTab.tabLabel)
            }
            if (emailAddressTab.tooltip != null) {
                emailAddressBuilder.tooltip(emailAddressTab.tooltip)
            }

            // The API id and error text are written after building.
            val dsEmailAddressTab: DSTab = emailAddressBuilder.build()
            dsEmailAddressTab.tabId = emailAddressTab.tabId
            dsEmailAddressTab.errorDetails = getErrorString(emailAddressTab.errorDetails)
            dsEmailAddressTabs.add(dsEmailAddressTab)
        }
        return dsEmailAddressTabs
    }

    /**
     * Maps the [Tabs] from API to Radio Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getRadioTabs(envelopeRecipientTabs: Tabs): List<DSTab> {
        // Radio buttons arrive nested in groups, and this method flattens them into one DSTab per
        // radio.
        val dsRadioTabs = mutableListOf<DSTab>()
        val radioGroupTabs = envelopeRecipientTabs.radioGroupTabs
        radioGroupTabs ?: return dsRadioTabs

        // Groups are walked in API order and radios within each group in their order. Example:
        // group A with 2 radios and group B with 3 give five tabs, the first two carrying group
        // name A and the last three B.
        for (radioGroupTab in radioGroupTabs) {
            val radios = radioGroupTab.radios
            // A group with no radios list is skipped and adds nothing; later groups are still
            // processed.
            radios ?: continue
            for (radioTab in radios) {
                // Document id, recipient id, group name and tooltip come from the enclosing group,
                // while page, position, locked, selection and anchors come from the individual
                // radio, so radios of one group can sit on different pages. Height and width are
                // fixed at 0 rather than read from the API.
                val radioBuilder = DSTab.Builder()
                    .documentId(radioGroupTab.documentId)
                    .recipientId(radioGroupTab.recipientId)
                    .type(DSTabType.RADIO)
                    .height(0)
                    .width(0)
                    .name(radioTab.value ?: "")
                    .pageNumber(
                        when (radioTab.pageNumber) {
                            // The page comes from the radio, not the group, and defaults to 1.
                            null -> 1
                            else -> radioTab.pageNumber.toInt()
                        }
                    )
                    .locked(
                        when (radioTab.locked) {
                            // Locked is read per radio with the toBoolean rule. The chain also
                            // stores the radio's value as the tab name and its selected text as
                            // the tab value, defaulting to "false", so the option's identity
                            // travels in name and its selection state in value.
                            null -> false
                            else -> radioTab.locked.toBoolean()
                        }
                    )
                    .groupName(radioGroupTab.groupName ?: "")
                    .value(radioTab.selected ?: "false")
                    .optional(
                        if (radioTab.required == null) false else {
                            // Radios apply the required inversion inline: an absent required gives
                            // false, "false" gives true, and "true" gives false.
                            radioTab.required.let {
                                if (it == null) false
                                else !it.toBoolean()
                            }
                        }
                    )

                // Only position is copied from the radio. Height and width were fixed at 0 in the
                // chain, and no tabLabel or tabGroupLabel is set for radios.
                if (radioTab.xPosition != null) {
                    radioBuilder.xPosition(radioTab.xPosition.toInt())
                }
                if (radioTab.yPosition != null) {
                    radioBuilder.yPosition(radioTab.yPosition.toInt())
                }
                // The anchor fields are read from each radio, not from the group.
                if (radioTab.anchorString != null) {
                    radioBuilder.anchorString(radioTab.anchorString)
                }
                if (radioTab.anchorUnits != null) {
                    radioBuilder.anchorUnits(radioTab.anchorUnits)
                }
                if (radioTab.anchorXOffset != null) {
                    radioBuilder.anchorXOffset(radioTab.anchorXOffset.toInt())
                }
                if (radioTab.anchorYOffset != null) {
                    radioBuilder.anchorYOffset(radioTab.anchorYOffset.toInt())
                }
                if (radioTab.anchorIgnoreIfNotPresent != null) {
                    radioBuilder.anchorIgnoreIfNotPresent(radioTab.anchorIgnoreIfNotPresent.toBoolean())
                }
                if (radioTab.anchorCaseSensitive != null) {
                    radioBuilder.anchorCaseSensitive(radioTab.anchorCaseSensitive.toBoolean())
                }
                // The tooltip is taken from the group, so every radio in a group shows the same
                // tooltip.
                if (radioGroupTab.tooltip != null) {
                    radioBuilder.tooltip(radioGroupTab.tooltip)
                }
                val dsRadioTab: DSTab = radioBuilder.build()
                // tabId is the radio's own id, not the group's, so each flattened tab keeps a
                // distinct API id.
                dsRadioTab.tabId = radioTab.tabId

                // Error details are read per radio, not per group.
                dsRadioTab.errorDetails = getErrorString(radioTab.errorDetails)
                dsRadioTabs.add(dsRadioTab)
            }
        }
        return dsRadioTabs
    }

    /**
     * Maps the [Tabs] from API to Email Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    private fun getEmailTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        val dsEmailTabs = mutableListOf<DSTab>()
        // The completed-status check runs before the list is read, so a signer whose status equals
        // RecipientStatus.COMPLETED.recipientStatus gets no email tabs at all. The comparison is
        // exact String equality, so a status that differs only in case is not treated as
        // completed, and a null status lets the tabs through.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsEmailTabs
        }
        val emailTabs = envelopeRecipientTabs.emailTabs
        emailTabs ?: return dsEmailTabs
        for (emailTab in emailTabs) {

            // Email tabs set name and value with empty-string fallbacks but no optional or locked
            // flag.
            val emailBuilder = DSTab.Builder()
                .documentId(emailTab.documentId)
                .recipientId(emailTab.recipientId)
                .type(DSTabType.EMAIL)
                .name(emailTab.name ?: "")
                .tabLabel(emailTab.tabLabel ?: "")
                .pageNumber(
                    when (emailTab.pageNumber) {
                        // Page 1 is the default when the page number is absent.
                        null -> 1
                        else -> emailTab.pageNumber.toInt()
                    }
                )
                .value(emailTab.value ?: "")

            // Position and size are copied only when present.
            if (emailTab.xPosition != null) {
                emailBuilder.xPosition(emailTab.xPosition.toInt())
            }
            if (emailTab.yPosition != null) {
                emailBuilder.yPosition(emailTab.yPosition.toInt())
            }
            if (emailTab.height != null) {
                emailBuilder.height(emailTab.height.toInt())
            }
            if (emailTab.width != null) {
                emailBuilder.width(emailTab.width.toInt())
            }
            // Anchor fields follow the rules used for signatures.
            if (emailTab.anchorString != null) {
                emailBuilder.anchorString(emailTab.anchorString)
            }
            if (emailTab.anchorUnits != null) {
                emailBuilder.anchorUnits(emailTab.anchorUnits)
            }
            if (emailTab.anchorXOffset != null) {
                emailBuilder.anchorXOffset(emailTab.anchorXOffset.toInt())
            }
            if (emailTab.anchorYOffset != null) {
                emailBuilder.anchorYOffset(emailTab.anchorYOffset.toInt())
            }
            if (emailTab.anchorIgnoreIfNotPresent != null) {
                emailBuilder.anchorIgnoreIfNotPresent(emailTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (emailTab.anchorCaseSensitive != null) {
                emailBuilder.anchorCaseSensitive(emailTab.anchorCaseSensitive.toBoolean())
            }
            if (emailTab.tabGroupLabels != null && emailTab.tabGroupLabels.isNotEmpty()) {
                emailBuilder.tabGroupLabel(emailTab.tabGroupLabels[0])
            }
            if (emailTab.tabLabel != null) {
                emailBuilder.tabLabel(emailTab.tabLabel)
            }
            if (emailTab.tooltip != null) {
                emailBuilder.tooltip(emailTab.tooltip)
            }

            // After building, the id and the error text are attached.
            val dsEmailTab: DSTab = emailBuilder.build()
            dsEmailTab.tabId = emailTab.tabId

            dsEmailTab.errorDetails = getErrorString(emailTab.errorDetails)
            dsEmailTabs.add(dsEmailTab)
        }
        return dsEmailTabs
    }

    /**
     * Maps the [Tabs] from API to APPROVE Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    private fun getApproveTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        // Approve tabs set only ids, type, label and page in the chain; no name, value, optional
        // or locked flag is set.
        val dsApproveTabs = mutableListOf<DSTab>()
        // A completed signer gets an empty list here, so no approve tabs reach the result for that
        // status.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsApproveTabs
        }
        val approveTabs = envelopeRecipientTabs.approveTabs
        approveTabs ?: return dsApproveTabs
        for (approveTab in approveTabs) {
            val approveBuilder = DSTab.Builder()
                .documentId(approveTab.documentId)
                .recipientId(approveTab.recipientId)
                .type(DSTabType.APPROVE)
                .tabLabel(approveTab.tabLabel ?: "")
                .pageNumber(
                    when (approveTab.pageNumber) {
                        // A missing page number becomes page 1.
                        null -> 1
                        else -> approveTab.pageNumber.toInt()
                    }
                )

            // Coordinates and size are applied only when supplied.
            if (approveTab.xPosition != null) {
                approveBuilder.xPosition(approveTab.xPosition.toInt())
            }
            if (approveTab.yPosition != null) {
                approveBuilder.yPosition(approveTab.yPosition.toInt())
            }
            if (approveTab.height != null) {
                approveBuilder.height(approveTab.height.toInt())
            }
            if (approveTab.width != null) {
                approveBuilder.width(approveTab.width.toInt())
            }
            if (approveTab.anchorString != null) {
                approveBuilder.anchorString(approveTab.anchorString)
            }
            if (approveTab.anchorUnits != null) {
                approveBuilder.anchorUnits(approveTab.anchorUnits)
            }
            if (approveTab.anchorXOffset != null) {
                approveBuilder.anchorXOffset(approveTab.anchorXOffset.toInt())
            }
            if (approveTab.anchorYOffset != null) {
                approveBuilder.anchorYOffset(approveTab.anchorYOffset.toInt())
            }
            if (approveTab.anchorIgnoreIfNotPresent != null) {
                approveBuilder.anchorIgnoreIfNotPresent(approveTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (approveTab.anchorCaseSensitive != null) {
                approveBuilder.anchorCaseSensitive(approveTab.anchorCaseSensitive.toBoolean())
            }
            if (approveTab.tabGroupLabels != null && approveTab.tabGroupLabels.isNotEmpty()) {
                approveBuilder.tabGroupLabel(approveTab.tabGroupLabels[0])
            }
            if (approveTab.tabLabel != null) {
                approveBuilder.tabLabel(approveTab.tabLabel)
            }
            if (approveTab.tooltip != null) {
                approveBuilder.tooltip(approveTab.tooltip)
            }

            // The API id and error text are set on the built tab.
            val dsApproveTab: DSTab = approveBuilder.build()
            dsApproveTab.tabId = approveTab.tabId

            dsApproveTab.errorDetails = getErrorString(approveTab.errorDetails)
            dsApproveTabs.add(dsApproveTab)
        }
        return dsApproveTabs
    }

    /**
     * Maps the [Tabs] from API to DECLINE Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getDeclineTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        // Decline tabs are mapped like approve tabs with type DECLINE. This mapper is public,
        // unlike getApproveTabs.
        val dsDeclineTabs = mutableListOf<DSTab>()
        // The exact completed-status match returns the empty list before the decline list is read.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsDeclineTabs
        }
        val declineTabs = envelopeRecipientTabs.declineTabs
        declineTabs ?: return dsDeclineTabs
        for (declineTab in declineTabs) {
            val declineBuilder = DSTab.Builder()
                .documentId(declineTab.documentId)
                .recipientId(declineTab.recipientId)
                .type(DSTabType.DECLINE)
                .tabLabel(declineTab.tabLabel ?: "")
                .pageNumber(
                    when (declineTab.pageNumber) {
                        // The page defaults to 1 when it is missing.
                        null -> 1
                        else -> declineTab.pageNumber.toInt()
                    }
                )

            // Placement values are copied only when present.
            if (declineTab.xPosition != null) {
                declineBuilder.xPosition(declineTab.xPosition.toInt())
            }
            if (declineTab.yPosition != null) {
                declineBuilder.yPosition(declineTab.yPosition.toInt())
            }
            if (declineTab.height != null) {
                declineBuilder.height(declineTab.height.toInt())
            }
            if (declineTab.width != null) {
                declineBuilder.width(declineTab.width.toInt())
            }
            if (declineTab.anchorString != null) {
                declineBuilder.anchorString(declineTab.anchorString)
            }
            if (declineTab.anchorUnits != null) {
                declineBuilder.anchorUnits(declineTab.anchorUnits)
            }
            if (declineTab.anchorXOffset != null) {
                declineBuilder.anchorXOffset(declineTab.anchorXOffset.toInt())
            }
            if (declineTab.anchorYOffset != null) {
                declineBuilder.anchorYOffset(declineTab.anchorYOffset.toInt())
            }
            if (declineTab.anchorIgnoreIfNotPresent != null) {
                declineBuilder.anchorIgnoreIfNotPresent(declineTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (declineTab.anchorCaseSensitive != null) {
                declineBuilder.anchorCaseSensitive(declineTab.anchorCaseSensitive.toBoolean())
            }
            if (declineTab.tabGroupLabels != null && declineTab.tabGroupLabels.isNotEmpty()) {
                declineBuilder.tabGroupLabel(declineTab.tabGroupLabels[0])
            }
            if (declineTab.tabLabel != null) {
                declineBuilder.tabLabel(declineTab.tabLabel)
            }
            if (declineTab.tooltip != null) {
                declineBuilder.tooltip(declineTab.tooltip)
            }

            // The built tab gets its API id and error text and is appended in API order.
            val dsDeclineTab: DSTab = declineBuilder.build()
            dsDeclineTab.tabId = declineTab.tabId

            dsDeclineTab.errorDetails = getErrorString(declineTab.errorDetails)
            dsDeclineTabs.add(dsDeclineTab)
        }
        return dsDeclineTabs
    }

    /**
     * Maps the [Tabs] from API to FORMULA Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getFormulaTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        // Formula tabs carry ids, type, label, page, placement and anchors, plus a
        // paymentsAvailable flag set after building. No formula text or value is copied.
        val dsFormulaTabs = mutableListOf<DSTab>()
        // A completed signer gets no formula tabs.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsFormulaTabs
        }
        val formulaTabs = envelopeRecipientTabs.formulaTabs
        formulaTabs ?: return dsFormulaTabs
        for (formulaTab in formulaTabs) {
            val formulaBuilder = DSTab.Builder()
                .documentId(formulaTab.documentId)
                .recipientId(formulaTab.recipientId)
                .type(DSTabType.FORMULA_TAB)
                .tabLabel(formulaTab.tabLabel ?: "")
                .pageNumber(
                    when (formulaTab.pageNumber) {
                        // A missing page number falls back to page 1.
                        null -> 1
                        else -> formulaTab.pageNumber.toInt()
                    }
                )
            // Position and size are set only when the API supplied them.
            if (formulaTab.xPosition != null) {
                formulaBuilder.xPosition(formulaTab.xPosition.toInt())
            }
            if (formulaTab.yPosition != null) {
                formulaBuilder.yPosition(formulaTab.yPosition.toInt())
            }
            if (formulaTab.height != null) {
                formulaBuilder.height(formulaTab.height.toInt())
            }
            if (formulaTab.width != null) {
                formulaBuilder.width(formulaTab.width.toInt())
            }
            if (formulaTab.anchorString != null) {
                formulaBuilder.anchorString(formulaTab.anchorString)
            }
            if (formulaTab.anchorUnits != null) {
                formulaBuilder.anchorUnits(formulaTab.anchorUnits)
            }
            if (formulaTab.anchorXOffset != null) {
                formulaBuilder.anchorXOffset(formulaTab.anchorXOffset.toInt())
            }
            if (formulaTab.anchorYOffset != null) {
                formulaBuilder.anchorYOffset(formulaTab.anchorYOffset.toInt())
            }
            if (formulaTab.anchorIgnoreIfNotPresent != null) {
                formulaBuilder.anchorIgnoreIfNotPresent(formulaTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (formulaTab.anchorCaseSensitive != null) {
                formulaBuilder.anchorCaseSensitive(formulaTab.anchorCaseSensitive.toBoolean())
            }
            if (formulaTab.tabGroupLabels != null && formulaTab.tabGroupLabels.isNotEmpty()) {
                formulaBuilder.tabGroupLabel(formulaTab.tabGroupLabels[0])
            }
            if (formulaTab.tabLabel != null) {
                formulaBuilder.tabLabel(formulaTab.tabLabel)
            }
            if (formulaTab.tooltip != null) {
                formulaBuilder.tooltip(formulaTab.tooltip)
            }

            // The flag and the error text below are written on the built tab, not through the
            // builder.
            val dsFormulaTab: DSTab = formulaBuilder.build()
            dsFormulaTab.tabId = formulaTab.tabId
            // paymentsAvailable records only whether the API attached payment details. Their
            // contents are not read, so any non-null details object gives true.
            dsFormulaTab.paymentsAvailable = formulaTab.paymentDetails != null
            dsFormulaTab.errorDetails = getErrorString(formulaTab.errorDetails)
            dsFormulaTabs.add(dsFormulaTab)
        }
        return dsFormulaTabs
    }

    /**
     * Maps the [Tabs] from API to ENVELOPE_ID Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    private fun getEnvelopeIdTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        // Envelope-id tabs set ids, type, label and page, with placement and anchors copied when
        // present.
        val dsEnvelopeIdTabs = mutableListOf<DSTab>()
        // This list is skipped for completed signers.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsEnvelopeIdTabs
        }
        val envelopeIdTabs = envelopeRecipientTabs.envelopeIdTabs
        envelopeIdTabs ?: return dsEnvelopeIdTabs
        for (envelopeIdTab in envelopeIdTabs) {
            val envelopeIdBuilder = DSTab.Builder()
                .documentId(envelopeIdTab.documentId)
                .recipientId(envelopeIdTab.recipientId)
                .type(DSTabType.ENVELOPE_ID)
                .tabLabel(envelopeIdTab.tabLabel ?: "")
                .pageNumber(
                    when (envelopeIdTab.pageNumber) {
                        // Page 1 is used when the page number is absent.
                        null -> 1
                        else -> envelopeIdTab.pageNumber.toInt()
                    }
                )

            // Coordinates and size are applied only when present.
            if (envelopeIdTab.xPosition != null) {
                envelopeIdBuilder.xPosition(envelopeIdTab.xPosition.toInt())
            }
            if (envelopeIdTab.yPosition != null) {
                envelopeIdBuilder.yPosition(envelopeIdTab.yPosition.toInt())
            }
            if (envelopeIdTab.height != null) {
                envelopeIdBuilder.height(envelopeIdTab.height.toInt())
            }
            if (envelopeIdTab.width != null) {
                envelopeIdBuilder.width(envelopeIdTab.width.toInt())
            }
            if (envelopeIdTab.anchorString != null) {
                envelopeIdBuilder.anchorString(envelopeIdTab.anchorString)
            }
            if (envelopeIdTab.anchorUnits != null) {
                envelopeIdBuilder.anchorUnits(envelopeIdTab.anchorUnits)
            }
            if (envelopeIdTab.anchorXOffset != null) {
                envelopeIdBuilder.anchorXOffset(envelopeIdTab.anchorXOffset.toInt())
            }
            if (envelopeIdTab.anchorYOffset != null) {
                envelopeIdBuilder.anchorYOffset(envelopeIdTab.anchorYOffset.toInt())
            }
            if (envelopeIdTab.anchorIgnoreIfNotPresent != null) {
                envelopeIdBuilder.anchorIgnoreIfNotPresent(envelopeIdTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (envelopeIdTab.anchorCaseSensitive != null) {
                envelopeIdBuilder.anchorCaseSensitive(envelopeIdTab.anchorCaseSensitive.toBoolean())
            }
            if (envelopeIdTab.tabGroupLabels != null && envelopeIdTab.tabGroupLabels.isNotEmpty()) {
                envelopeIdBuilder.tabGroupLabel(envelopeIdTab.tabGroupLabels[0])
            }
            if (envelopeIdTab.tabLabel != null) {
                envelopeIdBuilder.tabLabel(envelopeIdTab.tabLabel)
            }
            if (envelopeIdTab.tooltip != null) {
                envelopeIdBuilder.tooltip(envelopeIdTab.tooltip)
            }

            // The API id and error text are attached after building.
            val dsEnvelopeIdTab: DSTab = envelopeIdBuilder.build()
            dsEnvelopeIdTab.tabId = envelopeIdTab.tabId

            dsEnvelopeIdTab.errorDetails = getErrorString(envelopeIdTab.errorDetails)
            dsEnvelopeIdTabs.add(dsEnvelopeIdTab)
        }
        return dsEnvelopeIdTabs
    }

    /**
     * Maps the [Tabs] from API to NOTE Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    private fun getNoteTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        // Note tabs are mapped with ids, type, label and page only; no name or value is copied.
        val dsNoteTabs = mutableListOf<DSTab>()
        // For a completed signer the note list is not read.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsNoteTabs
        }
        val noteTabs = envelopeRecipientTabs.noteTabs
        noteTabs ?: return dsNoteTabs
        for (noteTab in noteTabs) {
            val noteBuilder = DSTab.Builder()
                .documentId(noteTab.documentId)
                .recipientId(noteTab.recipientId)
                .type(DSTabType.NOTE)
                .tabLabel(noteTab.tabLabel ?: "")
                .pageNumber(
                    when (noteTab.pageNumber) {
                        // A missing page number defaults to 1.
                        null -> 1
                        else -> noteTab.pageNumber.toInt()
                    }
                )

            // Placement is copied only when supplied.
            if (noteTab.xPosition != null) {
                noteBuilder.xPosition(noteTab.xPosition.toInt())
            }
            if (noteTab.yPosition != null) {
                noteBuilder.yPosition(noteTab.yPosition.toInt())
            }
            if (noteTab.height != null) {
                noteBuilder.height(noteTab.height.toInt())
            }
            if (noteTab.width != null) {
                noteBuilder.width(noteTab.width.toInt())
            }
            if (noteTab.anchorString != null) {
                noteBuilder.anchorString(noteTab.anchorString)
            }
            if (noteTab.anchorUnits != null) {
                noteBuilder.anchorUnits(noteTab.anchorUnits)
            }
            if (noteTab.anchorXOffset != null) {
                noteBuilder.anchorXOffset(noteTab.anchorXOffset.toInt())
            }
            if (noteTab.anchorYOffset != null) {
                noteBuilder.anchorYOffset(noteTab.anchorYOffset.toInt())
            }
            if (noteTab.anchorIgnoreIfNotPresent != null) {
                noteBuilder.anchorIgnoreIfNotPresent(noteTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (noteTab.anchorCaseSensitive != null) {
                noteBuilder.anchorCaseSensitive(noteTab.anchorCaseSensitive.toBoolean())
            }
            if (noteTab.tabGroupLabels != null && noteTab.tabGroupLabels.isNotEmpty()) {
                noteBuilder.tabGroupLabel(noteTab.tabGroupLabels[0])
            }
            if (noteTab.tabLabel != null) {
                noteBuilder.tabLabel(noteTab.tabLabel)
            }
            if (noteTab.tooltip != null) {
                noteBuilder.tooltip(noteTab.tooltip)
            }

            // The built note tab gets its id and error text.
            val dsNoteTab: DSTab = noteBuilder.build()
            dsNoteTab.tabId = noteTab.tabId

            dsNoteTab.errorDetails = getErrorString(noteTab.errorDetails)
            dsNoteTabs.add(dsNoteTab)
        }
        return dsNoteTabs
    }

    /**
     * Maps the [Tabs] from API to NUMBER Tabs
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    private fun getNumberTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        // Number tabs keep the name with an empty-string fallback, but unlike text tabs no value,
        // optional, locked or max length is copied.
        val dsNumberTabs = mutableListOf<DSTab>()
        // A completed signer receives no number tabs.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsNumberTabs
        }
        val numberTabs = envelopeRecipientTabs.numberTabs
        numberTabs ?: return dsNumberTabs
        for (numberTab in numberTabs) {
            val numberBuilder = DSTab.Builder()
                .documentId(numberTab.documentId)
                .recipientId(numberTab.recipientId)
                .type(DSTabType.NUMBER)
                .name(numberTab.name ?: "")
                .tabLabel(numberTab.tabLabel ?: "")
                .pageNumber(
                    when (numberTab.pageNumber) {
                        // The page defaults to 1.
                        null -> 1
                        else -> numberTab.pageNumber.toInt()
                    }
                )

            // Coordinates and size are set only when present.
            if (numberTab.xPosition != null) {
                numberBuilder.xPosition(numberTab.xPosition.toInt())
            }
            if (numberTab.yPosition != null) {
                numberBuilder.yPosition(numberTab.yPosition.toInt())
            }
            if (numberTab.height != null) {
                numberBuilder.height(numberTab.height.toInt())
            }
            if (numberTab.width != null) {
                numberBuilder.width(numberTab.width.toInt())
            }
            if (numberTab.anchorString != null) {
                numberBuilder.anchorString(numberTab.anchorString)
            }
            if (numberTab.anchorUnits != null) {
                numberBuilder.anchorUnits(numberTab.anchorUnits)
            }
            if (numberTab.anchorXOffset != null) {
                numberBuilder.anchorXOffset(numberTab.anchorXOffset.toInt())
            }
            if (numberTab.anchorYOffset != null) {
                numberBuilder.anchorYOffset(numberTab.anchorYOffset.toInt())
            }
            if (numberTab.anchorIgnoreIfNotPresent != null) {
                numberBuilder.anchorIgnoreIfNotPresent(numberTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (numberTab.anchorCaseSensitive != null) {
                numberBuilder.anchorCaseSensitive(numberTab.anchorCaseSensitive.toBoolean())
            }
            if (numberTab.tabGroupLabels != null && numberTab.tabGroupLabels.isNotEmpty()) {
                numberBuilder.tabGroupLabel(numberTab.tabGroupLabels[0])
            }
            if (numberTab.tabLabel != null) {
                numberBuilder.tabLabel(numberTab.tabLabel)
            }
            if (numberTab.tooltip != null) {
                numberBuilder.tooltip(numberTab.tooltip)
            }

            // The API id and error text are written onto the built tab.
            val dsNumberTab: DSTab = numberBuilder.build()
            dsNumberTab.tabId = numberTab.tabId

            dsNumberTab.errorDetails = getErrorString(numberTab.errorDetails)
            dsNumberTabs.add(dsNumberTab)
        }
        return dsNumberTabs
    }

    /**
     * Maps signer-attachment tabs with ids, type, label, name and page, copying placement and
     * anchors when present. Like the other status-aware mappers, it returns an empty list when
     * signerStatus exactly equals the completed recipient status, and it returns an empty list,
     * never null, when the API has no signer-attachment tabs.
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getSignerAttachmentTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        // A new list is created per call, so callers may change it without touching other results.
        val dsSignerAttachmentTabs = mutableListOf<DSTab>()
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsSignerAttachmentTabs
        }
        val signerAttachmentTabs = envelopeRecipientTabs.signerAttachmentTabs
        signerAttachmentTabs ?: return dsSignerAttachmentTabs
        for (signerAttachmentTab in signerAttachmentTabs) {
            val signerAttachmentBuilder = DSTab.Builder()
                .documentId(signerAttachmentTab.documentId)
                .recipientId(signerAttachmentTab.recipientId)
                .type(DSTabType.SIGNER_ATTACHMENT)
                .tabLabel(signerAttachmentTab.tabLabel ?: "")
                .name(signerAttachmentTab.name ?: "")
                .pageNumber(
                    when (signerAttachmentTab.pageNumber) {
                        // A missing page number becomes page 1.
                        null -> 1
                        else -> signerAttachmentTab.pageNumber.toInt()
                    }
                )

            // Placement values are applied only when present.
            if (signerAttachmentTab.xPosition != null) {
                signerAttachmentBuilder.xPosition(signerAttachmentTab.xPosition.toInt())
            }
            if (signerAttachmentTab.yPosition != null) {
                signerAttachmentBuilder.yPosition(signerAttachmentTab.yPosition.toInt())
            }
            if (signerAttachmentTab.height != null) {
                signerAttachmentBuilder.height(signerAttachmentTab.height.toInt())
            }
            if (signerAttachmentTab.width != null) {
                signerAttachmentBuilder.width(signerAttachmentTab.width.toInt())
            }
            if (signerAttachmentTab.anchorString != null) {
                signerAttachmentBuilder.anchorString(signerAttachmentTab.anchorString)
            }
            if (signerAttachmentTab.anchorUnits != null) {
                signerAttachmentBuilder.anchorUnits(signerAttachmentTab.anchorUnits)
            }
            if (signerAttachmentTab.anchorXOffset != null) {
                signerAttachmentBuilder.anchorXOffset(signerAttachmentTab.anchorXOffset.toInt())
            }
            if (signerAttachmentTab.anchorYOffset != null) {
                signerAttachmentBuilder.anchorYOffset(signerAttachmentTab.anchorYOffset.toInt())
            }
            if (signerAttachmentTab.anchorIgnoreIfNotPresent != null) {
                signerAttachmentBuilder.anchorIgnoreIfNotPresent(signerAttachmentTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (signerAttachmentTab.anchorCaseSensitive != null) {
                signerAttachmentBuilder.anchorCaseSensitive(signerAttachmentTab.anchorCaseSensitive.toBoolean())
            }
            // The first group label, if any, links the tab to a group, under the same rule as the
            // other kinds.
            if (signerAttachmentTab.tabGroupLabels != null && signerAttachmentTab.tabGroupLabels.isNotEmpty()) {
                signerAttachmentBuilder.tabGroupLabel(signerAttachmentTab.tabGroupLabels[0])
            }
            if (signerAttachmentTab.tabLabel != null) {
                signerAttachmentBuilder.tabLabel(signerAttachmentTab.tabLabel)
            }
            if (signerAttachmentTab.tooltip != null) {
                signerAttachmentBuilder.tooltip(signerAttachmentTab.tooltip)
            }

            // The tab id and the error text are attached after building.
            val dsSignerAttachmentTab: DSTab = signerAttachmentBuilder.build()
            dsSignerAttachmentTab.tabId = signerAttachmentTab.tabId

            dsSignerAttachmentTab.errorDetails = getErrorString(signerAttachmentTab.errorDetails)
            dsSignerAttachmentTabs.add(dsSignerAttachmentTab)
        }
        return dsSignerAttachmentTabs
    }

    /**
     * Maps SSN tabs with ids, type, label and page, copying placement and anchors when present; no
     * name or value is set. It returns an empty list for a completed signer or when the API has no
     * SSN tabs.
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getSSNTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        val dsSsnTabs = mutableListOf<DSTab>()
        // Only an exact match with the completed status skips the mapping; a null or different
        // status proceeds.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsSsnTabs
        }
        val ssnTabs = envelopeRecipientTabs.ssnTabs
        ssnTabs ?: return dsSsnTabs
        for (ssnTab in ssnTabs) {
            val ssnBuilder = DSTab.Builder()
                .documentId(ssnTab.documentId)
                .recipientId(ssnTab.recipientId)
                .type(DSTabType.SSN)
                .tabLabel(ssnTab.tabLabel ?: "")
                .pageNumber(
                    when (ssnTab.pageNumber) {
                        // Page 1 is the fallback for a missing page number.
                        null -> 1
                        else -> ssnTab.pageNumber.toInt()
                    }
                )

            // Coordinates and size are copied only when supplied.
            if (ssnTab.xPosition != null) {
                ssnBuilder.xPosition(ssnTab.xPosition.toInt())
            }
            if (ssnTab.yPosition != null) {
                ssnBuilder.yPosition(ssnTab.yPosition.toInt())
            }
            if (ssnTab.height != null) {
                ssnBuilder.height(ssnTab.height.toInt())
            }
            if (ssnTab.width != null) {
                ssnBuilder.width(ssnTab.width.toInt())
            }
            if (ssnTab.anchorString != null) {
                ssnBuilder.anchorString(ssnTab.anchorString)
            }
            if (ssnTab.anchorUnits != null) {
                ssnBuilder.anchorUnits(ssnTab.anchorUnits)
            }
            if (ssnTab.anchorXOffset != null) {
                ssnBuilder.anchorXOffset(ssnTab.anchorXOffset.toInt())
            }
            if (ssnTab.anchorYOffset != null) {
                ssnBuilder.anchorYOffset(ssnTab.anchorYOffset.toInt())
            }
            if (ssnTab.anchorIgnoreIfNotPresent != null) {
                ssnBuilder.anchorIgnoreIfNotPresent(ssnTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (ssnTab.anchorCaseSensitive != null) {
                ssnBuilder.anchorCaseSensitive(ssnTab.anchorCaseSensitive.toBoolean())
            }
            if (ssnTab.tabGroupLabels != null && ssnTab.tabGroupLabels.isNotEmpty()) {
                ssnBuilder.tabGroupLabel(ssnTab.tabGroupLabels[0])
            }
            if (ssnTab.tabLabel != null) {
                ssnBuilder.tabLabel(ssnTab.tabLabel)
            }
            if (ssnTab.tooltip != null) {
                ssnBuilder.tooltip(ssnTab.tooltip)
            }

            // The built SSN tab receives the API id and error text.
            val dsSsnTab: DSTab = ssnBuilder.build()
            dsSsnTab.tabId = ssnTab.tabId

            dsSsnTab.errorDetails = getErrorString(ssnTab.errorDetails)
            dsSsnTabs.add(dsSsnTab)
        }
        return dsSsnTabs
    }

    /**
     * Maps zip tabs with ids, type, label and page, copying placement and anchors when present; no
     * name or value is set. It returns an empty list for a completed signer or when the API has no
     * zip tabs. Within buildTabsFromApi this is the last status-aware mapper before the tab
     * groups.
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getZipTabs(
        envelopeRecipientTabs: Tabs,
        signerStatus: String?
    ): List<DSTab> {
        val dsZipTabs = mutableListOf<DSTab>()
        // The completed-status check runs before the zip list is read.
        if (signerStatus != null && signerStatus == RecipientStatus.COMPLETED.recipientStatus) {
            return dsZipTabs
        }
        val zipTabs = envelopeRecipientTabs.zipTabs
        zipTabs ?: return dsZipTabs
        for (zipTab in zipTabs) {
            val zipBuilder = DSTab.Builder()
                .documentId(zipTab.documentId)
                .recipientId(zipTab.recipientId)
                .type(DSTabType.ZIP)
                .tabLabel(zipTab.tabLabel ?: "")
                .pageNumber(
                    when (zipTab.pageNumber) {
                        // A missing page number defaults to 1.
                        null -> 1
                        else -> zipTab.pageNumber.toInt()
                    }
                )

            // Position and size are applied only when present.
            if (zipTab.xPosition != null) {
                zipBuilder.xPosition(zipTab.xPosition.toInt())
            }
            if (zipTab.yPosition != null) {
                zipBuilder.yPosition(zipTab.yPosition.toInt())
            }
            if (zipTab.height != null) {
                zipBuilder.height(zipTab.height.toInt())
            }
            if (zipTab.width != null) {
                zipBuilder.width(zipTab.width.toInt())
            }
            if (zipTab.anchorString != null) {
                zipBuilder.anchorString(zipTab.anchorString)
            }
            if (zipTab.anchorUnits != null) {
                zipBuilder.anchorUnits(zipTab.anchorUnits)
            }
            if (zipTab.anchorXOffset != null) {
                zipBuilder.anchorXOffset(zipTab.anchorXOffset.toInt())
            }
            if (zipTab.anchorYOffset != null) {
                zipBuilder.anchorYOffset(zipTab.anchorYOffset.toInt())
            }
            if (zipTab.anchorIgnoreIfNotPresent != null) {
                zipBuilder.anchorIgnoreIfNotPresent(zipTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (zipTab.anchorCaseSensitive != null) {
                zipBuilder.anchorCaseSensitive(zipTab.anchorCaseSensitive.toBoolean())
            }
            if (zipTab.tabGroupLabels != null && zipTab.tabGroupLabels.isNotEmpty()) {
                zipBuilder.tabGroupLabel(zipTab.tabGroupLabels[0])
            }
            if (zipTab.tabLabel != null) {
                zipBuilder.tabLabel(zipTab.tabLabel)
            }
            if (zipTab.tooltip != null) {
                zipBuilder.tooltip(zipTab.tooltip)
            }

            // After building, the id and the error text are set and the tab is appended in API
            // order.
            val dsZipTab: DSTab = zipBuilder.build()
            dsZipTab.tabId = zipTab.tabId
            dsZipTab.errorDetails = getErrorString(zipTab.errorDetails)
            dsZipTabs.add(dsZipTab)
        }
        return dsZipTabs
    }

    /**
     * Maps API tab groups into DSTabs of type TAB_GROUP, copying placement, anchors and group
     * rules when present. It takes no signer status, so groups are produced for every signer, and
     * it returns an empty list when the API has none.
     */
    @Throws(DSMEnvelopeException::class, DSEnvelopeException::class)
    fun getTabGroupTabs(
        envelopeRecipientTabs: Tabs
    ): List<DSTab> {
        val dsTabGroupTabs = mutableListOf<DSTab>()
        val tabGroups = envelopeRecipientTabs.tabGroups
        tabGroups ?: return dsTabGroupTabs
        for (tabGroupTab in tabGroups) {

            // Tab groups get no tabLabel, name or value; only ids, type and page are set in the
            // chain.
            val tabGroupBuilder = DSTab.Builder()
                .documentId(tabGroupTab.documentId)
                .recipientId(tabGroupTab.recipientId)
                .type(DSTabType.TAB_GROUP)
                .pageNumber(
                    when (tabGroupTab.pageNumber) {
                        // A missing page number becomes page 1.
                        null -> 1
                        else -> tabGroupTab.pageNumber.toInt()
                    }
                )

            // Coordinates and size are set only when the API supplied them.
            if (tabGroupTab.xPosition != null) {
                tabGroupBuilder.xPosition(tabGroupTab.xPosition.toInt())
            }
            if (tabGroupTab.yPosition != null) {
                tabGroupBuilder.yPosition(tabGroupTab.yPosition.toInt())
            }
            if (tabGroupTab.height != null) {
                tabGroupBuilder.height(tabGroupTab.height.toInt())
            }
            if (tabGroupTab.width != null) {
                tabGroupBuilder.width(tabGroupTab.width.toInt())
            }
            // Anchor fields are copied under the same rules as the other kinds.
            if (tabGroupTab.anchorString != null) {
                tabGroupBuilder.anchorString(tabGroupTab.anchorString)
            }
            if (tabGroupTab.anchorUnits != null) {
                tabGroupBuilder.anchorUnits(tabGroupTab.anchorUnits)
            }
            if (tabGroupTab.anchorXOffset != null) {
                tabGroupBuilder.anchorXOffset(tabGroupTab.anchorXOffset.toInt())
            }
            if (tabGroupTab.anchorYOffset != null) {
                tabGroupBuilder.anchorYOffset(tabGroupTab.anchorYOffset.toInt())
            }
            if (tabGroupTab.anchorIgnoreIfNotPresent != null) {
                tabGroupBuilder.anchorIgnoreIfNotPresent(tabGroupTab.anchorIgnoreIfNotPresent.toBoolean())
            }
            if (tabGroupTab.anchorCaseSensitive != null) {
                tabGroupBuilder.anchorCaseSensitive(tabGroupTab.anchorCaseSensitive.toBoolean())
            }
            if (tabGroupTab.tabGroupLabels != null && tabGroupTab.tabGroupLabels.isNotEmpty()) {
                tabGroupBuilder.tabGroupLabel(tabGroupTab.tabGroupLabels[0])
            }
            // groupLabel is the group's own label and is set separately from the tabGroupLabels
            // entry handled just above.
            if (tabGroupTab.groupLabel != null) {
                tabGroupBuilder.groupLabel(tabGroupTab.groupLabel)
            }
            // groupRule passes through as given. minimumRequired and maximumAllowed are converted
            // with toInt and each is set only when present, so a group can have a lower bound
            // without an upper one, e.g. minimum 1 with no maximum.
            if (tabGroupTab.groupRule != null) {
                tabGroupBuilder.groupRule(tabGroupTab.groupRule)
            }
            if (tabGroupTab.minimumRequired != null) {
                tabGroupBuilder.minimumRequired(tabGroupTab.minimumRequired.toInt())
            }
            if (tabGroupTab.maximumAllowed != null) {
                tabGroupBuilder.maximumAllowed(tabGroupTab.maximumAllowed.toInt())
            }
            if (tabGroupTab.tooltip != null) {
                tabGroupBuilder.tooltip(tabGroupTab.tooltip)
            }
            // The validation message is copied only when present, with no fallback text.
            if (tabGroupTab.validationMessage != null) {
                tabGroupBuilder.validationMessage(tabGroupTab.validationMessage)
            }

            // The id and error text are written after building, and groups keep their API order in
            // the result.
            val dsTabGroupTab: DSTab = tabGroupBuilder.build()
            dsTabGroupTab.tabId = tabGroupTab.tabId
            dsTabGroupTab.errorDetails = getErrorString(tabGroupTab.errorDetails)
            dsTabGroupTabs.add(dsTabGroupTab)
        }
        return dsTabGroupTabs
    }
}
