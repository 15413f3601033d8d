/*
 * Binds RepositorySingleObserver to the esign model Envelope, not the database alias, with code
 * "30" and a fetch error message.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.esign.model.Envelope
import io.reactivex.SingleEmitter

class FetchEnvelopeObserver(emitter: SingleEmitter<Envelope>, repository: EnvelopeRepository) :
    RepositorySingleObserver<Envelope>(emitter, repository, "30", "Error while fetching the envelope")
