/*
 * Declares the Room database of thirteen envelope, template and disclosure entity tables, exposes
 * thirteen DAO accessors, and keeps one shared instance in the companion object. getInstance
 * builds that instance lazily from the application context and registers every migration, so Room
 * upgrades an older database file step by step to version 30 when it opens it. clearAllData is
 * built on the DAOs: it deletes the document files whose URIs the document tables record, then
 * empties every table, all off the main thread.
 */
package com.dalvoza.androidsdk.domain.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalvoza.androidsdk.core.db.DocuSignBaseDb
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.db.dao.ConsumerDisclosureDao
import com.dalvoza.androidsdk.domain.db.dao.EnvelopeCustomFieldsDao
import com.dalvoza.androidsdk.domain.db.dao.EnvelopeDao
import com.dalvoza.androidsdk.domain.db.dao.EnvelopeDocumentDao
import com.dalvoza.androidsdk.domain.db.dao.EnvelopeRecipientDao
import com.dalvoza.androidsdk.domain.db.dao.EnvelopeTabDao
import com.dalvoza.androidsdk.domain.db.dao.EnvelopeTabListItemDao
import com.dalvoza.androidsdk.domain.db.dao.TemplateCustomFieldsDao
import com.dalvoza.androidsdk.domain.db.dao.TemplateDao
import com.dalvoza.androidsdk.domain.db.dao.TemplateDocumentDao
import com.dalvoza.androidsdk.domain.db.dao.TemplateRecipientDao
import com.dalvoza.androidsdk.domain.db.dao.TemplateTabDao
import com.dalvoza.androidsdk.domain.db.dao.TemplateTabListItemDao
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_17_18
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_18_19
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_19_20
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_20_21
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_21_22
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_22_23
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_23_24
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_24_25
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_25_26
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_26_27
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_27_28
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_28_29
import com.dalvoza.androidsdk.domain.db.migration.MigrationHelper_29_30
import com.dalvoza.androidsdk.domain.db.models.*
import com.dalvoza.androidsdk.exceptions.DSException
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver

/**
 * The version must equal the highest migration target below (30), and raising it needs a matching
 * Migration added to migrations. exportSchema asks Room to write each version's schema as JSON.
 */
@Database(version = 30, exportSchema = true, entities = [
    Envelope::class,
    EnvelopeDocument::class,
    EnvelopeRecipient::class,
    EnvelopeTab::class,
    EnvelopeTabListItem::class,
    EnvelopeCustomFields::class,
    Template::class,
    TemplateCustomFields::class,
    TemplateDocument::class,
    TemplateRecipient::class,
    TemplateTab::class,
    TemplateTabListItem::class,
    ConsumerDisclosureInfo::class
])
/**
 * Applies the converters in Converters to all entities and DAOs of this database, which is how
 * dates, bitmaps, lists, maps and enums are stored.
 */
@TypeConverters(Converters::class)
abstract class DocuSignSdkDb : DocuSignBaseDb() {
    /**
     * Room generates the body of each abstract DAO accessor below.
     */
    abstract fun envelopeDao(): EnvelopeDao

    abstract fun envelopeDocumentDao(): EnvelopeDocumentDao

    abstract fun envelopeRecipientDao(): EnvelopeRecipientDao

    abstract fun envelopeTabDao(): EnvelopeTabDao

    abstract fun envelopeTabListItemDao(): EnvelopeTabListItemDao

    abstract fun envelopeCustomFieldsDao(): EnvelopeCustomFieldsDao

    abstract fun templateDao(): TemplateDao

    abstract fun templateCustomFieldsDao(): TemplateCustomFieldsDao

    abstract fun templateDocumentDao(): TemplateDocumentDao

    abstract fun templateRecipientDao(): TemplateRecipientDao

    abstract fun templateTabDao(): TemplateTabDao

    abstract fun templateTabListItemDao(): TemplateTabListItemDao

    abstract fun consumerDisclosureDao(): ConsumerDisclosureDao

    /**
     * Fire-and-forget: it returns nothing, keeps no Disposable and only logs the outcome, so
     * callers cannot wait for completion. Files are deleted before the rows are cleared because
     * their URIs are read from the document tables. If any step fails, flatMap ends the chain and
     * the later steps, including the table wipe, do not run.
     */
    fun clearAllData() {
        templateDocumentDao().getTemplateDocumentFileURIs()
            .flatMap {
                it.forEach { uriString ->
                    DSMUtils.deleteDocumentFileByUri(uriString)
                    DSMLog.d(TAG, "Template document $uriString deleted")
                }
                envelopeDocumentDao().getEnvelopeDocumentFileURIs()
            }
            .flatMap {
                it.forEach { uriString ->
                    DSMUtils.deleteDocumentFileByUri(uriString)
                    DSMLog.d(TAG, "Envelope document $uriString deleted")
                }
                // Room's clearAllTables refuses to run on the main thread, which the io scheduler
                // set by subscribeOn avoids.
                Single.fromCallable { clearAllTables() }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Unit>() {
                // Both callbacks run on the main thread because of observeOn, and both only log.
                override fun onSuccess(result: Unit) {
                    DSMLog.d(TAG, "All data cleared")
                }

                override fun onError(exception: Throwable) {
                    DSMLog.d(TAG, "Failed to clear data: ${exception.message}")
                }
            })
    }

    companion object {
        const val TAG = "DocuSignSdkDb"

        /**
         * Volatile, so an instance written by getInstance or setInstance on one thread is seen by
         * readers on other threads.
         */
        @Volatile
        private var INSTANCE: DocuSignSdkDb? = null
        private val sLock = Any()

        /**
         * Throws DSException when the context has no application context; otherwise it returns the
         * cached database or builds it once. Holding sLock makes concurrent first callers share a
         * single build, and the inner check repeats the test under the companion's own monitor
         * before building.
         */
        @Throws(DSException::class)
        fun getInstance(context: Context): DocuSignSdkDb {
            if (context.applicationContext == null) {
                throw DSException(errorMessage = "Application context is null; can't create the DB")
            }

            synchronized(sLock) {
                INSTANCE?.let { return it }

                synchronized(this) {
                    INSTANCE?.let { return it }
                    return buildDatabase(context).also {
                        INSTANCE = it
                    }
                }
            }
        }

        /**
         * Replaces the cached database; passing null makes the next getInstance build a new one.
         * The replaced instance is not closed here.
         */
        @JvmStatic
        fun setInstance(instance: DocuSignSdkDb?) {
            INSTANCE = instance
        }
        
        /**
         * Uses the application context so the long-lived singleton holds no Activity, and names
         * the file docusignsdk.db in the app's database directory.
         */
        private fun buildDatabase(context: Context) : DocuSignSdkDb {
            // The migration set is spread into addMigrations, and Room picks a path from the
            // file's version to 30. The inline query executor runs each query on the thread that
            // triggers it instead of Room's background pool, so in clearAllData the DAO reads run
            // on the io thread.
            return Room.databaseBuilder(
                context.applicationContext,
                DocuSignSdkDb::class.java,
                "docusignsdk.db"
            )
            .addMigrations(*DocuSignSdkDb.migrations.toTypedArray())
            .setQueryExecutor { it.run() } // the repositories read each DAO Single's result as soon as they subscribe
            .build()
        }
        
        /**
         * Each Migration here only delegates to a helper for one version step. After the
         * migrations run, Room checks the resulting schema against the entities.
         */
        private val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_29_30.migrate_29_30(database)
            }
        }

        private val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_28_29.migrate_28_29(database)
            }
        }

        private val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_27_28.migrate_27_28(database)
            }
        }

        private val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_26_27.migrate_26_27(database)
            }
        }

        private val MIGRATION_25_26 = object : Migration(25, 26) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_25_26.migrate_25_26(database)
            }
        }
        
        private val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_24_25.migrate_24_25(database)
            }
        }
        
        private val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_23_24.migrate_23_24(database)
            }
        }

        private val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_22_23.migrate_22_23(database)
            }
        }

        private val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_21_22.migrate_21_22(database)
            }
        }

        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_20_21.migrate_20_21(database)
            }
        }

        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_19_20.migrate_19_20(database)
            }
        }

        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_18_19.migrate_18_19(database)
            }
        }


        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper_17_18.migrate_17_18(database)
            }
        }

        /**
         * Covers four versions in one step, so a version-13 file goes straight to 17 and then
         * takes the single steps.
         */
        private val MIGRATION_13_17 = object : Migration(13, 17) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MigrationHelper.migrate_13_17(database)
            }
        }

        /**
         * Used only by a file at exactly version 1, which is relabelled version 13 with its tables
         * left as they are and then continues through MIGRATION_13_17.
         */
        private val MIGRATION_1_13 = object : Migration(1, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Intentionally empty: no schema changes are applied
            }
        }

        /**
         * Room chains these by start and end version. A version-17 file runs the thirteen steps
         * from 17 to 30 in order, and a version-1 file runs fifteen. Files at versions 2 to 12 or
         * 14 to 16 have no path here, and the builder sets no destructive fallback, so Room fails
         * to open them.
         */
        private val migrations = setOf(
            MIGRATION_1_13,
            MIGRATION_13_17,
            MIGRATION_17_18,
            MIGRATION_18_19,
            MIGRATION_19_20,
            MIGRATION_20_21,
            MIGRATION_21_22,
            MIGRATION_22_23,
            MIGRATION_23_24,
            MIGRATION_24_25,
            MIGRATION_25_26,
            MIGRATION_26_27,
            MIGRATION_27_28,
            MIGRATION_28_29,
            MIGRATION_29_30
        )
    }
}
