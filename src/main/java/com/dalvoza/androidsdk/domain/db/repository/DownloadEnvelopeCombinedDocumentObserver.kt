/*
 * Binds RepositorySingleObserver to a String result with code "31" and a download error message.
 */
package com.dalvoza.androidsdk.domain.db.repository

import io.reactivex.SingleEmitter

class DownloadEnvelopeCombinedDocumentObserver(emitter: SingleEmitter<String>, repository: EnvelopeRepository) :
    RepositorySingleObserver<String>(emitter, repository, "31", "Error while downloading envelope combined document")
