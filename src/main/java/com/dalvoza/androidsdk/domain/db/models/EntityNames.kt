/*
 * Aliases add no types: Envelope and DbEnvelope are the same class, and likewise for each pair.
 * This Envelope differs from com.dalvoza.esign.model.Envelope used by the repository observers, so
 * a file needing both must qualify one.
 */
package com.dalvoza.androidsdk.domain.db.models

/** Names the database's entity list gives the entities. */
typealias Envelope = DbEnvelope
typealias EnvelopeDocument = DbEnvelopeDocument
typealias EnvelopeRecipient = DbEnvelopeRecipient
typealias EnvelopeTab = DbEnvelopeTab
typealias EnvelopeTabListItem = DbEnvelopeTabListItem
typealias EnvelopeCustomFields = DbEnvelopeCustomFields
typealias Template = DbTemplate
typealias TemplateCustomFields = DbTemplateCustomFields
typealias TemplateDocument = DbTemplateDocument
typealias TemplateRecipient = DbTemplateRecipient
typealias TemplateTab = DbTemplateTab
typealias TemplateTabListItem = DbTemplateTabListItem
typealias ConsumerDisclosureInfo = DbConsumerDisclosure
