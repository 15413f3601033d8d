/*
 * Checks the two encrypted stores after a fresh start: values in the secure store and files
 * written through DSMSecureFile. Each test writes known bytes, shows they cannot be found in what
 * is kept, and reads them back unchanged.
 */
package com.dalvoza.androidsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.dalvoza.androidsdk.core.DSMCore;
import com.dalvoza.androidsdk.core.security.DSMSecureFile;
import com.dalvoza.androidsdk.core.security.DSMSecureStore;
import com.dalvoza.androidsdk.core.util.DSISharedPreferences;
import com.dalvoza.androidsdk.util.PdfUtils;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureStorageTest {
    /**
     * These bytes start like a PDF header, so isPDFValid on the written file shows the header did
     * not reach disk as is.
     */
    private static final byte[] PLAIN = "%PDF-1.4 signed initials".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void secureStoreKeepsValuesEncryptedAndReadsThemBack() throws Exception {
        SdkTestSupport.start();
        DSMSecureStore store = DSMCore.getInstance().getSecureStore();
        assertTrue(store.setData("UserInitials", PLAIN));
        assertArrayEquals(PLAIN, store.getData("UserInitials"));
        String kept = store.getSharedPreferences().getString("UserInitials", "");
        assertFalse(kept.contains("signed"));
        // ISO-8859-1 maps each decoded byte to one character, so no byte sequence is lost before
        // the search.
        assertFalse(new String(android.util.Base64.decode(kept, 0), StandardCharsets.ISO_8859_1).contains("signed"));
    }

    @Test
    public void secureFileWritesOtherBytesThanThePlainOnesAndReadsThemBack() throws Exception {
        SdkTestSupport.start();
        // File encryption must be on, or the comparison with the plain bytes below proves nothing.
        assertTrue(new DSISharedPreferences(SdkTestSupport.context()).isFileEncryptionEnabled());
        File file = new File(SdkTestSupport.context().getFilesDir(), "doc.pdf");
        // try-with-resources closes the stream so all bytes are written before the file is read.
        // Reading through a second Builder shows that a new object can decrypt the file.
        try (OutputStream out = new DSMSecureFile.Builder(SdkTestSupport.context(), file).build().getFileOutputStream()) {
            out.write(PLAIN);
        }
        byte[] onDisk = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(PLAIN, onDisk));
        assertFalse(PdfUtils.INSTANCE.isPDFValid(file));
        try (InputStream in = new DSMSecureFile.Builder(SdkTestSupport.context(), file).build().getFileInputStream()) {
            assertArrayEquals(PLAIN, in.readAllBytes());
        }
    }
}
