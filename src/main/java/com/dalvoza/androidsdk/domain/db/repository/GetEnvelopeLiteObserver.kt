/*
 * Binds RepositorySingleObserver to the esign model Envelope with code "32" and a status error
 * message.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.esign.model.Envelope
import io.reactivex.SingleEmitter

class GetEnvelopeLiteObserver(emitter: SingleEmitter<Envelope>, repository: EnvelopeRepository) :
    RepositorySingleObserver<Envelope>(emitter, repository, "32", "Error while getting the envelope status")
