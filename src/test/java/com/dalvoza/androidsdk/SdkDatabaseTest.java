/*
 * Opens the SDK's Room database in three cases: fresh, after files written the way versions 13 and
 * 17 left them, and after a file whose rows the current schema rejects. writeOld builds each old
 * file with plain SQLiteDatabase at the path Room uses before db() opens it, so Room finds the old
 * version number and migrates on first access. Every Room call runs through off() on one
 * background thread and is awaited, and tearDown closes the database and stops that thread after
 * each test.
 */
package com.dalvoza.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.dalvoza.androidsdk.domain.db.DocuSignSdkDb;
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeDocument;
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeTab;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDatabaseTest {
    /**
     * One thread runs the submitted calls one at a time, in the order given.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private DocuSignSdkDb db;

    @After
    public void tearDown() {
        // db stays null when a test fails before opening it.
        if (db != null) db.close();
        io.shutdownNow();
    }

    /** Room refuses the main thread, as on a device. */
    private <T> T off(Callable<T> call) throws Exception {
        // get() waits for the result and rethrows any failure wrapped in ExecutionException, which
        // the refused-migration test expects.
        return io.submit(call).get();
    }

    /**
     * start() clears the singleton database first, so getInstance opens the file now on disk,
     * including one writeOld just wrote; the field keeps it for tearDown.
     */
    private DocuSignSdkDb db() throws Exception {
        SdkTestSupport.start();
        db = DocuSignSdkDb.Companion.getInstance(SdkTestSupport.context());
        return db;
    }

    @Test
    public void freshInstallOpensAtVersion30WithEveryTable() throws Exception {
        DocuSignSdkDb db = db();
        assertEquals(30, (int) off(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
        long tables = off(() -> {
            // The filter leaves out SQLite's own tables, android_metadata and room_master_table,
            // so only the SDK's tables are counted; count(*) always returns one row, which
            // moveToFirst reaches.
            try (Cursor c = db.getOpenHelper().getReadableDatabase().query(
                    "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name NOT IN ('android_metadata', 'room_master_table')")) {
                c.moveToFirst();
                return c.getLong(0);
            }
        });
        assertEquals(13, tables);
    }

    @Test
    public void version17FileMigratesKeepingItsRowsAndClearAllDataEmptiesIt() throws Exception {
        // A real file behind the document's uri lets the test see clearAllData delete it.
        File pdf = new File(SdkTestSupport.context().getFilesDir(), "a.pdf");
        Files.write(pdf.toPath(), new byte[] {1, 2, 3});
        writeOld(SdkTestSupport.context().getDatabasePath("docusignsdk.db"), 17, pdf.getPath(), 1, null);
        DocuSignSdkDb db = db();
        assertEquals(30, (int) off(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
        List<DbEnvelopeDocument> docs = off(() -> db.envelopeDocumentDao().getEnvelopeDocuments("env-1").blockingGet());
        assertEquals(1, docs.size());
        assertEquals("1", docs.get(0).getDocumentId());
        assertEquals(pdf.getPath(), docs.get(0).getUri());
        // The old row had no order, and the migration keeps it null.
        assertNull(docs.get(0).getOrder());
        List<DbEnvelopeTab> tabs = off(() -> db.envelopeTabDao().getRecipientTabs("1", "env-1").blockingGet());
        assertEquals(Integer.valueOf(10), tabs.get(0).getXPosition());
        assertEquals("uuid-1", tabs.get(0).getTabIdUuid());

        db.clearAllData();
        // clearAllData finishes later, so the test polls until the documents are gone. The query
        // runs on the io scheduler because Room refuses the main thread that idleUntil runs on.
        SdkTestSupport.idleUntil(() -> db.envelopeDocumentDao().getEnvelopeDocuments("env-1").subscribeOn(Schedulers.io()).blockingGet().isEmpty());
        assertFalse(pdf.exists());
    }

    @Test
    public void version13FileWithMoreRowsThanACursorWindowMigratesEveryRowAsItWas() throws Exception {
        // Eight rows of 400 KB each fill more than one 2 MB cursor window.
        writeOld(SdkTestSupport.context().getDatabasePath("docusignsdk.db"), 13, "a.pdf", 8, "x".repeat(400_000));
        DocuSignSdkDb db = db();
        assertEquals(8, (int) off(() -> db.envelopeDocumentDao().getEnvelopeDocuments("env-1").blockingGet().size()));
        List<DbEnvelopeTab> tabs = off(() -> db.envelopeTabDao().getRecipientTabs("1", "env-1").blockingGet());
        assertEquals(8, tabs.size());
        // The old rows carried no height, so the last of the eight migrated tabs still has none.
        assertNull(tabs.get(7).getHeight());
    }

    @Test
    public void rowTheNewSchemaRefusesFailsTheMigrationAndLeavesTheFileAsItWas() throws Exception {
        File path = SdkTestSupport.context().getDatabasePath("docusignsdk.db");
        // No uri here: this is the row the migration is expected to refuse.
        writeOld(path, 17, null, 1, null);
        DocuSignSdkDb db = db();
        assertThrows(ExecutionException.class, () -> off(() -> db.getOpenHelper().getWritableDatabase()));
        // Closing Room first lets the raw read below open the file on its own.
        db.close();
        // Opened read-only so the check cannot change the file; version 17 and the single document
        // show the failed migration left it untouched.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(17, old.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(old, "envelopeDocument"));
        old.close();
    }

    /** A database as version 13 or 17 of the SDK left it: an envelope with {@code rows} documents and tabs. */
    private static void writeOld(File path, int version, String uri, int rows, String filler) {
        // The databases directory may not exist yet on a fresh install.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Only the version 13 file gets the recipient table.
        if (version == 13) old.execSQL("CREATE TABLE envelopeRecipient (recipientId TEXT NOT NULL, envelopeId TEXT NOT NULL, "
                + "routingOrder INTEGER NOT NULL, type INTEGER NOT NULL, PRIMARY KEY(envelopeId, recipientId))");
        old.execSQL("CREATE TABLE envelope (envelopeId TEXT NOT NULL PRIMARY KEY, status INTEGER NOT NULL, "
                + "hasServerAssignedId INTEGER NOT NULL, syncStatus INTEGER, emailSubject TEXT)");
        // order is quoted because it is an SQL keyword.
        old.execSQL("CREATE TABLE envelopeDocument (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, envelopeId TEXT NOT NULL, "
                + "documentId INTEGER NOT NULL, authoritativeCopy TEXT, docMimeType TEXT, name TEXT, `order` INTEGER, "
                + "pages INTEGER, signerMustAcknowledge TEXT, size INTEGER NOT NULL, uri TEXT)");
        old.execSQL("CREATE TABLE envelopeTab (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, documentId INTEGER NOT NULL, "
                + "recipientId INTEGER NOT NULL, envelopeId TEXT NOT NULL, xPosition INTEGER NOT NULL, yPosition INTEGER NOT NULL, "
                + "height REAL, width REAL, type INTEGER NOT NULL, tabIdUuid TEXT NOT NULL, tabLabel TEXT, pageNumber INTEGER, "
                + "name TEXT, optional INTEGER, groupName TEXT, value TEXT, locked INTEGER, validationPattern TEXT, "
                + "validationMessage TEXT, stampType INTEGER, maxLength INTEGER, scaleValue REAL)");
        ContentValues envelope = new ContentValues();
        envelope.put("envelopeId", "env-1");
        envelope.put("status", 1);
        envelope.put("hasServerAssignedId", 1);
        envelope.put("syncStatus", 1);
        old.insert("envelope", null, envelope);
        // The same values are inserted for every row, so rows differ only in their generated ids;
        // a null filler or uri leaves that column null.
        ContentValues document = new ContentValues();
        document.put("envelopeId", "env-1");
        document.put("documentId", 1);
        document.put("name", "a.pdf");
        document.put("size", 3);
        document.put("uri", uri);
        document.put("authoritativeCopy", filler);
        ContentValues tab = new ContentValues();
        tab.put("documentId", 1);
        tab.put("recipientId", 1);
        tab.put("envelopeId", "env-1");
        tab.put("xPosition", 10);
        tab.put("yPosition", 20);
        tab.put("type", 0);
        tab.put("tabIdUuid", "uuid-1");
        tab.put("value", filler);
        for (int i = 0; i < rows; i++) {
            old.insert("envelopeDocument", null, document);
            old.insert("envelopeTab", null, tab);
        }
        // Room compares this version number with 30 to choose the migrations to run.
        old.setVersion(version);
        old.close();
    }
}
