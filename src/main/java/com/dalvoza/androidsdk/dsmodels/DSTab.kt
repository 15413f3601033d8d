package com.dalvoza.androidsdk.dsmodels

import com.dalvoza.androidsdk.core.exceptions.DSMEnvelopeException
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import java.util.UUID

/**
 * Model that represents a form field DocuSign Tab
 */

class DSTab (
    var documentId: String,
    var recipientId: String,
    var type: DSTabType,
    var xPosition: Int? = null,
    var yPosition: Int? = null,
    var height: Float? = null,
    var width: Float? = null,
    var tabLabel: String?,
    var pageNumber: Int?,
    var name: String?,
    var optional: Boolean?,
    var locked: Boolean?,
    var listItems: List<DSTabListItem>?,
    var groupName: String?,
    var value: String?,
    var dsStampType: DSStampType?,
    var maxLength: Int? = null,
    var scaleValue: Float? = null,
    var paymentsAvailable: Boolean? = null,
    var disableAutoSize: Boolean? = null,
    var font: String? = null,
    var fontColor: String? = null,
    var fontSize: String? = null,
    var anchorString: String? = null,
    var anchorUnits: String? = null,
    var anchorXOffset: Int? = null,
    var anchorYOffset: Int? = null,
    var anchorIgnoreIfNotPresent: Boolean? = null,
    var anchorCaseSensitive: Boolean? = null,
    var groupLabel: String? = null,
    var minimumRequired: Int? = null,
    var maximumAllowed: Int? = null,
    var groupRule: String? = null,
    var tabGroupLabel: String? = null,
    var tooltip: String? = null,
    var validationMessage: String? = null,
    var errorDetails: String? = null
) : Cloneable {

    /***
     * The tab unique ID
     */
    var tabId = ""

    /**
     * Object.clone() copies fields shallowly, so the clone shares the same listItems list and item
     * objects with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /***
     * Builder class for creating and validating a DSTab instance
     */
    class Builder() {
        /**
         * These fields are public, so assigning them directly skips the setter checks. build()
         * still enforces the required fields and the type-specific rules.
         */
        var documentId:String? = null
        var recipientId: String? = null
        var type: DSTabType? = null
        var xPosition: Int? = null
        var yPosition: Int? = null
        var height: Float? = 0f
        var width: Float? = 0f
        /**
         * The label is drawn once per builder, so tabs get distinct labels unless tabLabel()
         * overrides it.
         */
        var tabLabel: String? = UUID.randomUUID().toString()
        var pageNumber: Int? = null
        var name: String? = null
        /**
         * Non-null false, so the built tab always has a concrete optional and locked state.
         */
        var optional = false
        var locked = false
        var listItems: List<DSTabListItem>? = null
        var groupName: String? = null
        var value: String? = null
        var stampType: DSStampType? = null
        var maxLength: Int? = null
        var scaleValue: Float? = null
        var paymentsAvailable: Boolean? = null
        var disableAutoSize: Boolean? = null
        var font: String? = null
        var fontColor: String? = null
        var fontSize: String? = null
        var anchorString: String? = null
        /**
         * Defaults to the pixels unit, so a tab placed by anchor without anchorUnits() still
         * carries a valid unit.
         */
        var anchorUnits: String = DSAnchorUnitsType.pixels.name
        /**
         * These anchor defaults are non-null, so a built tab has 0 or false here rather than null,
         * unlike the constructor's defaults.
         */
        var anchorXOffset = 0
        var anchorYOffset = 0
        var anchorIgnoreIfNotPresent: Boolean = false
        var anchorCaseSensitive: Boolean = false
        var groupLabel: String? = null
        var minimumRequired: Int? = null
        var maximumAllowed: Int? = null
        var groupRule: String? = null
        var tabGroupLabel: String? = null
        var tooltip: String? = null
        var validationMessage: String? = null
        var errorDetails: String? = null

        /***
         * Sets the tab's containing document Id
         *
         * @param documentId The document's Id value
         * @return The builder object
         */

        fun documentId(documentId: String): Builder {
            this.documentId = documentId
            return this
        }

        /***
         * Sets the tab's containing recipient Id
         *
         * @param recipientId The recipient's Id value
         * @return The builder object
         */

        fun recipientId(recipientId: String): Builder {
            this.recipientId = recipientId
            return this
        }

        /***
         * Sets the tab's type
         *
         * @param type The tab's DSTabType
         * @return The builder object
         */

        @Throws(DSEnvelopeException::class)
        fun type(type: DSTabType): Builder {
            // The type is checked before it is assigned, so on failure the builder keeps its
            // previous type.
            if (!type.isSupported()) {
                throw DSEnvelopeException(
                    "19",
                    "$type is unsupported"
                )
            }
            this.type = type
            return this
        }

        /***
         * Sets the tab's X position
         *
         * @param xPosition The tab's X position value
         * @return The builder object
         */

        @Throws(DSEnvelopeException::class)
        fun xPosition(xPosition: Int): Builder {
            // Zero is accepted and only negative values throw. The same rule applies to yPosition,
            // height and width.
            if (xPosition < 0) {
                throw DSEnvelopeException(
                    "19",
                    "xPosition must be greater than zero"
                )
            }
            this.xPosition = xPosition
            return this
        }

        /***
         * Sets the tab's y position
         *
         * @param yPosition The tab's y position value
         * @return The builder object
         */

        @Throws(DSEnvelopeException::class)
        fun yPosition(yPosition: Int): Builder {
            if (yPosition < 0) {
                throw DSEnvelopeException(
                    "19",
                    "yPosition must be greater than zero"
                )
            }
            this.yPosition = yPosition
            return this
        }

        /***
         * Sets the tab's height
         *
         * @param height The tab's height value
         * @return The builder object
         */

        @Throws(DSEnvelopeException::class)
        fun height(height: Int): Builder {
            if (height < 0) {
                throw DSEnvelopeException(
                    "19",
                    "Height must be greater than zero"
                )
            }
            // The integer size is stored as a Float, for example 40 becomes 40f, to match the
            // Float fields on DSTab.
            this.height = height * 1f
            return this
        }

        /***
         * Sets the tab's width
         *
         * @param width The tab's width value
         * @return The builder object
         */

        @Throws(DSEnvelopeException::class)
        fun width(width: Int): Builder {
            if (width < 0) {
                throw DSEnvelopeException(
                    "19",
                    "Width must be greater than zero"
                )
            }
            this.width = width * 1f
            return this
        }

        /***
         * Sets the tab's page number
         *
         * @param pageNumber The tab's page number value
         * @return The builder object
         */

        @Throws(DSEnvelopeException::class)
        fun pageNumber(pageNumber: Int): Builder {
            // Page numbers start at 1, so 0 throws.
            if (pageNumber < 1) {
                throw DSEnvelopeException(
                    "19",
                    "PageNumber must be greater than zero"
                )
            }
            this.pageNumber = pageNumber
            return this
        }

        /***
         * Sets the tab's custom label
         *
         * @param tabLabel The tab's custom label
         * @return The builder object
         */

        fun tabLabel(tabLabel: String): Builder {
            this.tabLabel = tabLabel
            return this
        }

        /***
         * Sets the tab's name
         *
         * @param name The tab's name
         * @return The builder object
         */

        fun name(name: String): Builder {
            this.name = name
            return this
        }

        /***
         * Sets the tab's optional state
         *
         * @param optional The tab's optional state
         * @return The builder object
         */

        fun optional(optional: Boolean): Builder {
            this.optional = optional
            return this
        }

        /***
         * Sets the tab's locked state
         *
         * @param locked The tab's locked state
         * @return The builder object
         */

        fun locked(locked: Boolean): Builder {
            this.locked = locked
            return this
        }

        /***
         * Sets the tab's list items
         *
         * @param listItems The tab's list items list
         * @return The builder object
         */

        fun listItems(listItems: List<DSTabListItem>): Builder {
            this.listItems = listItems
            return this
        }

        /***
         * Sets the tab's group name
         *
         * @param groupName The tab's group name
         * @return The builder object
         */

        fun groupName(groupName: String): Builder {
            this.groupName = groupName
            return this
        }

        /***
         * Sets the tab's value
         *
         * @param value The tab's value
         * @return The builder object
         */

        fun value(value: String): Builder {
            this.value = value
            return this
        }

        /***
         * Sets the tab's anchor string
         *
         * @param anchorString The tab's anchor string
         * @return The builder object
         */

        @Throws(DSMEnvelopeException::class)
        fun anchorString(anchorString: String): Builder {
            // Only the empty string is rejected, so a whitespace-only anchor is accepted. This
            // setter throws DSMEnvelopeException, not DSEnvelopeException.
            if(anchorString.isEmpty()) {
                throw DSMEnvelopeException(
                    "19",
                    "Anchor String cannot be empty"
                )
            }
            this.anchorString = anchorString
            return this
        }

        /***
         * Sets the tab's anchor units
         *
         * @param anchorUnits The tab's anchor units
         * @return The builder object
         */

        @Throws(DSMEnvelopeException::class)
        fun anchorUnits(anchorUnits: String): Builder {
            try {
                // valueOf is used only as a check and its result is discarded. It matches the
                // exact, case-sensitive enum name, and the string itself is what gets stored.
                DSAnchorUnitsType.valueOf(anchorUnits)
            } catch (e: IllegalArgumentException) {
                throw DSMEnvelopeException(
                    "19",
                    "Invalid Anchor Units specified"
                )
            }
            this.anchorUnits = anchorUnits
            return this
        }

        /***
         * Sets the tab's anchor offset along the X axis
         *
         * @param anchorXOffset The tab's anchor offset along the X axis
         * @return The builder object
         */

        fun anchorXOffset(anchorXOffset: Int): Builder {
            this.anchorXOffset = anchorXOffset
            return this
        }

        /***
         * Sets the tab's anchor offset along the Y axis
         *
         * @param anchorYOffset The tab's anchor offset along the Y axis
         * @return The builder object
         */

        fun anchorYOffset(anchorYOffset: Int): Builder {
            this.anchorYOffset = anchorYOffset
            return this
        }

        /***
         * Sets whether the tab is ignored when the anchor string is not present
         *
         * @param anchorIgnoreIfNotPresent Whether the tab is ignored when the anchor string
         * is not present
         * @return The builder object
         */

        fun anchorIgnoreIfNotPresent(anchorIgnoreIfNotPresent: Boolean): Builder {
            this.anchorIgnoreIfNotPresent = anchorIgnoreIfNotPresent
            return this
        }

        /***
         * Sets the tab's value for case sensitive anchor string
         *
         * @param anchorCaseSensitive The tab's value for case sensitive anchor string
         * @return The builder object
         */

        fun anchorCaseSensitive(anchorCaseSensitive: Boolean): Builder {
            this.anchorCaseSensitive = anchorCaseSensitive
            return this
        }

        /***
         * Sets the tab's group label
         *
         * @param groupLabel The tab's group label
         * @return The builder object
         */

        fun groupLabel(groupLabel: String): Builder {
            this.groupLabel = groupLabel
            return this
        }

        /***
         * Sets the tab's minimum required count
         *
         * @param minimumRequired The tab's minimum required count
         * @return The builder object
         */

        fun minimumRequired(minimumRequired: Int): Builder {
            this.minimumRequired = minimumRequired
            return this
        }

        /***
         * Sets the tab's maximum allowed count
         *
         * @param maximumAllowed The tab's maximum allowed count
         * @return The builder object
         */

        fun maximumAllowed(maximumAllowed: Int): Builder {
            this.maximumAllowed = maximumAllowed
            return this
        }

        /***
         * Sets the tab's group rule
         *
         * @param groupRule The tab's group rule
         * @return The builder object
         */

        fun groupRule(groupRule: String): Builder {
            this.groupRule = groupRule
            return this
        }

        /***
         * Sets the tab's tab group label
         *
         * @param tabGroupLabel The tab's tab group label
         * @return The builder object
         */

        fun tabGroupLabel(tabGroupLabel: String): Builder {
            this.tabGroupLabel = tabGroupLabel
            return this
        }

        /***
         * Sets the tab's tooltip text
         *
         * @param tooltip The optional tab's tooltip text
         * @return The builder object
         */

        fun tooltip(tooltip: String?): Builder {
            // Accepts null, so a previously set tooltip can be cleared.
            this.tooltip = tooltip
            return this
        }

        /***
         * Sets the tab's custom validation message
         *
         * @param validationMessage The optional tab's custom validation message
         * @return The builder object
         */

        fun validationMessage(validationMessage: String?): Builder {
            // Accepts null, so a previously set message can be cleared.
            this.validationMessage = validationMessage
            return this
        }

        /***
         * Creates a DSTab instance with the specified parameters, data validated
         *
         * @return A DSTab instance
         */

        @Throws(DSEnvelopeException::class)
        fun build(): DSTab {
            // Required fields are checked in this order, and only the first one missing is
            // reported.
            if (documentId == null) {
                throw DSEnvelopeException(
                    "19",
                    "DocumentId must be specified"
                )
            }
            if (recipientId == null) {
                throw DSEnvelopeException(
                    "19",
                    "RecipientId must be specified"
                )
            }
            if (type == null) {
                throw DSEnvelopeException(
                    "19",
                    "Tab type must be specified"
                )
            }
            if (pageNumber == null) {
                throw DSEnvelopeException(
                    "19",
                    "Tab pageNumber must be specified"
                )
            }
            // A height of 0 means "not set", so an explicit height(0) also gets the per-type
            // default here. For example, a SIGNATURE tab ends up 35 high, CHECKBOX, RADIO and
            // DATE_SIGNED 25, and every other type 19. A null height set directly on the field is
            // not 0f and stays null.
            if (height == 0f) {
                height = when (type) {
                    DSTabType.SIGNATURE -> 35f
                    DSTabType.INITIALS-> 38f
                    DSTabType.CHECKBOX,
                    DSTabType.RADIO, DSTabType.DATE_SIGNED -> 25f
                    else -> 19f
                }
            }
            // Same rule for width. An unsized SIGNATURE becomes 35 x 52, INITIALS 38 x 35,
            // DATE_SIGNED 25 x 260, and any unlisted type 19 x 84.
            if (width == 0f) {
                width = when (type) {
                    DSTabType.SIGNATURE -> 52f
                    DSTabType.INITIALS -> 35f
                    DSTabType.CHECKBOX,
                    DSTabType.RADIO -> 25f
                    DSTabType.DATE_SIGNED -> 260f
                    else -> 84f
                }
            }
            // Signature tabs always leave build() with a stamp type. STAMP is kept, and anything
            // else, including null, becomes SIGNATURE. Other tab types keep whatever stampType
            // holds.
            if (this.type == DSTabType.SIGNATURE) {
                stampType =
                    if (stampType == DSStampType.STAMP) {
                        DSStampType.STAMP
                    } else {
                        DSStampType.SIGNATURE
                    }
            }
            // A LIST tab must have at least one item, since a null or empty list fails the build.
            if (type == DSTabType.LIST) {
                if (listItems.isNullOrEmpty()) {
                    throw DSEnvelopeException(
                        "19",
                        "List items must be specified for List tabs"
                    )
                }
                // A null or empty default value skips the match. Otherwise it must equal some
                // item's text exactly, with case-sensitive String equality, or the build fails.
                if(!value.isNullOrEmpty()) {
                    var containsListItem = false
                    // This cannot be null, because the check above throws on a null or empty list.
                    for (item in listItems!!) {
                        if (item.text == value) {
                            containsListItem = true
                        }
                    }
                    if (!containsListItem) {
                        throw DSEnvelopeException(
                            "19",
                            "List items must contain specified default value"
                        )
                    }
                }
            }
            // A RADIO_GROUP tab needs a non-empty group name. Other types may leave it null.
            if (type == DSTabType.RADIO_GROUP) {
                if (groupName.isNullOrEmpty()) {
                    throw DSEnvelopeException(
                        "19",
                        "Group name must be specified for RadioGroup tabs"
                    )
                }
            }
            // Arguments are positional and must follow the constructor's parameter order.
            // errorDetails is not passed, so the built tab keeps the constructor's null default
            // for it.
            val tab = DSTab(
                    documentId!!, recipientId!!, type!!, xPosition, yPosition, height, width,
                    tabLabel, pageNumber, name, optional, locked, listItems, groupName,
                    value, stampType, maxLength, scaleValue, paymentsAvailable, disableAutoSize,
                    font, fontColor, fontSize, anchorString, anchorUnits, anchorXOffset,
                    anchorYOffset, anchorIgnoreIfNotPresent, anchorCaseSensitive,
                    groupLabel, minimumRequired, maximumAllowed, groupRule, tabGroupLabel,
                    tooltip, validationMessage
                )
            // A fresh tabId is drawn on every build(). Two tabs built from one builder get
            // different tabIds but share the tabLabel picked when the builder was created.
            tab.tabId = UUID.randomUUID().toString()
            return tab
        }
    }
}
