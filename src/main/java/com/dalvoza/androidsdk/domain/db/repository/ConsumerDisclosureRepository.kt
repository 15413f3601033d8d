/*
 * Stores and reads the cached consumer disclosure in the local database, and tracks Rx
 * subscriptions for it. Saving replaces any existing rows: the table is cleared, then one row is
 * built from the network model, with string flags converted to booleans. Reading returns the DAO's
 * Single, or a failing Single when no database is available. getConsumerDisclosureDb runs that
 * read on the io scheduler and delivers the result on the Android main thread to an observer that
 * wraps the caller's listener. The disposable methods all forward to one
 * CompositeDisposableHandler.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.db.dao.ConsumerDisclosureDao
import com.dalvoza.androidsdk.domain.db.models.DbConsumerDisclosure
import com.dalvoza.androidsdk.domain.listeners.GetConsumerDisclosureListener
import com.dalvoza.androidsdk.exceptions.DSConsumerDisclosureException
import com.dalvoza.esign.model.ConsumerDisclosure
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConsumerDisclosureRepository : IDisposableHandler {

    /**
     * Holds every subscription passed in through addDisposableToCompositeDisposable, so that
     * clearAllDisposables can act on them together.
     */
    private val compositeDisposableHandler = CompositeDisposableHandler()

    /**
     * Makes the DAO calls on the calling thread with no scheduler switch. If no database is
     * available, both the delete and the insert are skipped without any signal.
     */
    fun saveConsumerDisclosureToDb(consumerDisclosure: ConsumerDisclosure) {
        val consumerDisclosureDao = getConsumerDisclosureDao()

        // If any ConsumerDisclosure then delete them
        consumerDisclosureDao?.deleteConsumerDisclosure()

        // Save New ConsumerDisclosure
        val dbConsumerDisclosure = DbConsumerDisclosure(
            consumerDisclosure.accountEsignId,
            consumerDisclosure.companyName,
            consumerDisclosure.companyPhone,
            consumerDisclosure.withdrawEmail,
            consumerDisclosure.withdrawByEmail?.toBoolean(),
            consumerDisclosure.withdrawByPhone?.toBoolean(),
            consumerDisclosure.withdrawByMail?.toBoolean(),
            consumerDisclosure.withdrawAddressLine1,
            consumerDisclosure.withdrawAddressLine2,
            consumerDisclosure.withdrawCity,
            consumerDisclosure.withdrawState,
            consumerDisclosure.withdrawPostalCode,
            consumerDisclosure.withdrawConsequences,
            consumerDisclosure.withdrawOther,
            consumerDisclosure.withdrawPhone,
            consumerDisclosure.changeEmail,
            consumerDisclosure.changeEmailOther,
            consumerDisclosure.copyCostPerPage,
            consumerDisclosure.copyRequestEmail,
            consumerDisclosure.copyFeeCollectionMethod,
            consumerDisclosure.custom?.toBoolean(),
            consumerDisclosure.pdfId,
            consumerDisclosure.enableEsign?.toBoolean(),
            consumerDisclosure.languageCode,
            consumerDisclosure.esignAgreement,
            consumerDisclosure.esignText,
            consumerDisclosure.allowCDWithdraw?.toBoolean(),
            consumerDisclosure.useConsumerDisclosureWithinAccount?.toBoolean()
        )
        // Each withdraw, custom, enable and allow flag arrives as a string. Only "true", in any
        // letter case, maps to true, and absent flags are stored as null.
        consumerDisclosureDao?.insertConsumerDisclosure(dbConsumerDisclosure)
    }

    fun getConsumerDisclosure(): Single<List<DbConsumerDisclosure>> {
        val consumerDisclosureDao = getConsumerDisclosureDao()
        // A missing database surfaces as an error to the subscriber rather than a null
        // dereference.
        if (consumerDisclosureDao == null) {
            return Single.error(DSConsumerDisclosureException("Could not get consumer disclosure DAO"))
        }
        return consumerDisclosureDao.getConsumerDisclosure()
    }

    /**
     * The read runs on an io thread, and the observer receives the result on the main thread, so
     * the listener may touch UI. The observer also receives this repository.
     */
    fun getConsumerDisclosureDb(listener: GetConsumerDisclosureListener) {
        getConsumerDisclosure()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GetConsumerDisclosureDbObserver(listener, this))
    }

    /**
     * Returns null when DSMDomain holds no database instance, and each caller here treats that as
     * the database being unavailable.
     */
    fun getConsumerDisclosureDao(): ConsumerDisclosureDao? {
        val docusignDb = DSMDomain.getInstance().docusignDb
        return docusignDb?.consumerDisclosureDao()
    }

    /**
     * The three disposable methods only delegate to compositeDisposableHandler.
     */
    override fun addDisposableToCompositeDisposable(disposable: Disposable) {
        compositeDisposableHandler.addDisposableToCompositeDisposable(disposable)
    }

    override fun removeDisposableFromCompositeDisposable(disposable: Disposable): Boolean {
        return compositeDisposableHandler.removeDisposableFromCompositeDisposable(disposable)
    }

    override fun clearAllDisposables() {
        compositeDisposableHandler.clearAllDisposables()
    }
}
