/*
 * Tests the SDK's envelope repository inside a Robolectric app. Envelopes are cached locally, read
 * back, updated, moved to a new id and deleted; they are also built from a cached template, signed
 * offline, synced, created for online signing and combined into one document. Each test signs in
 * first through SdkTestSupport. Repository calls run on an io thread through DataTestSupport.io,
 * and results delivered on the main thread are read through DataTestSupport.main. The cached and
 * withAnySyncStatus helpers read through the one repository field, so each check sees what the
 * earlier steps of the same test wrote. Offline signing goes through the offline signing screen
 * and syncing through the envelope delegate, and both wait on their listener with idleUntil.
 */
package com.dalvoza.androidsdk.data;

import static com.dalvoza.androidsdk.data.DataTestSupport.context;
import static com.dalvoza.androidsdk.data.DataTestSupport.io;
import static com.dalvoza.androidsdk.data.DataTestSupport.pdfText;
import static com.dalvoza.androidsdk.data.DataTestSupport.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener;
import com.dalvoza.androidsdk.ui.activities.OnlineSigningActivity;
import com.dalvoza.androidsdk.domain.db.DocuSignSdkDb;
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository;
import com.dalvoza.androidsdk.domain.db.repository.TemplateRepository;
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto;
import com.dalvoza.androidsdk.domain.models.Envelope;
import com.dalvoza.androidsdk.domain.util.AuthUtils;
import com.dalvoza.androidsdk.domain.util.RecipientUtils;
import com.dalvoza.androidsdk.dsmodels.DSDocument;
import com.dalvoza.androidsdk.dsmodels.DSEnvelope;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient;
import com.dalvoza.androidsdk.dsmodels.DSOfflineAttributes;
import com.dalvoza.androidsdk.dsmodels.DSRecipientType;
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition;
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException;
import com.dalvoza.androidsdk.exceptions.DSSigningException;
import com.dalvoza.androidsdk.exceptions.DSSyncException;
import com.dalvoza.androidsdk.listeners.DSOfflineSigningListener;
import com.dalvoza.androidsdk.listeners.DSSyncEnvelopeListener;
import com.dalvoza.androidsdk.offline.ui.activities.OfflineSigningActivity;
import com.dalvoza.androidsdk.util.DSListFilter;
import com.dalvoza.androidsdk.util.RecipientStatus;
import com.dalvoza.androidsdk.util.SyncStatus;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvelopesTest {

    /**
     * One repository serves every step of a test; JUnit builds a new test instance for each test
     * method, so no repository object is carried between tests.
     */
    private final EnvelopeRepository envelopes = new EnvelopeRepository();

    /**
     * Reads one envelope from the cache by id on an io thread, with the two flags set the same way
     * for every caller here. When no envelope loads for the id, the Single fails and blockingGet
     * rethrows, which the tests check with assertThrows to prove an id is gone.
     */
    private DSEnvelope cached(String id) {
        return io(() -> envelopes.getCachedEnvelopeSingle(id, false, true));
    }

    /** The ids of the cached envelopes that the status query returns for every sync status. */
    private List<String> withAnySyncStatus() throws InterruptedException {
        // An empty filter and every SyncStatus value are passed so that no cached envelope is
        // excluded by its status; main is used because this Single's result arrives on the main
        // thread.
        return DataTestSupport.main(envelopes.getEnvelopeListSingle(new DSListFilter(), Arrays.asList(SyncStatus.values())))
                .stream().map(DSEnvelope::getEnvelopeId).collect(Collectors.toList());
    }

    @Test
    public void localEnvelopeIsCachedReadUpdatedReplacedAndDeleted() throws Exception {
        SdkTestSupport.signedIn();
        // The document is a small file whose bytes begin with a PDF header, and its path becomes
        // the document uri.
        File pdf = new File(context().getFilesDir(), "local.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 local".getBytes());
        DSEnvelopeRecipient signer = new DSEnvelopeRecipient.Builder().recipientId("1").type(DSRecipientType.SIGNER)
                .signerName("Alex Member").signerEmail("alex.member@example.com").build();
        DSEnvelope envelope = new DSEnvelope.Builder().envelopeName("Claim").recipients(Collections.singletonList(signer))
                .documents(Collections.singletonList(new DSDocument.Builder().documentId("1").name("claim").uri(pdf.getPath()).build(true)))
                .build();
        // The id is chosen by the caller before caching, and the cache call hands that same id
        // back, as the assertion below checks.
        envelope.setEnvelopeId("local-1");
        assertEquals("local-1", io(() -> envelopes.getCacheEnvelopeSingle(envelope)));
        assertEquals(List.of("local-1"), withAnySyncStatus());
        assertEquals("Alex Member", cached("local-1").getRecipients().get(0).getSignerName());

        // The subject is changed on the in-memory envelope and written with update, then read
        // fresh from the cache to show it was stored.
        envelope.setEmailSubject("Please sign the claim");
        io(() -> envelopes.updateDSEnvelopeSingle(envelope));
        assertEquals("Please sign the claim", cached("local-1").getEmailSubject());

        // Replace moves the cached envelope to the new id. Afterwards the old id no longer loads,
        // while the subject and the single recipient are found under local-2.
        io(() -> envelopes.replaceDSEnvelopeSingle(cached("local-1"), "local-2"));
        assertThrows(RuntimeException.class, () -> cached("local-1"));
        DSEnvelope replaced = cached("local-2");
        assertEquals("Please sign the claim", replaced.getEmailSubject());
        assertEquals(1, replaced.getRecipients().size());

        // An envelope that no longer loads (its recipients are gone) is left out of the list.
        DocuSignSdkDb.Companion.getInstance(context()).getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM envelopeRecipient WHERE envelopeId = ?", new Object[] {"local-2"});
        assertTrue(withAnySyncStatus().isEmpty());
        // Delete is given the envelope read before its recipient rows were removed, and afterwards
        // local-2 fails to load.
        io(() -> envelopes.deleteCachedEnvelopeSingle(replaced));
        assertThrows(RuntimeException.class, () -> cached("local-2"));
    }

    /** The app syncs the envelope signed offline; the listener's outcome is returned. */
    private Object sync(String id) throws InterruptedException {
        // Holds the server envelope id on success or the DSSyncException on error, so callers tell
        // the outcomes apart by type; null means the listener has not answered yet.
        AtomicReference<Object> outcome = new AtomicReference<>();
        DocuSign.getInstance().getEnvelopeDelegate().syncEnvelope(id, new DSSyncEnvelopeListener() {
            @Override public void onSuccess(String serverEnvelopeId) { outcome.set(serverEnvelopeId); }
            @Override public void onError(DSSyncException exception) { outcome.set(exception); }
        });
        SdkTestSupport.idleUntil(() -> outcome.get() != null);
        assertNotNull(outcome.get());
        return outcome.get();
    }

    /** The app signs the envelope offline: the signer finishes in the offline signing module's screen. */
    private void signOffline(String id) throws InterruptedException {
        // Holds the envelope id on success or the text error on failure, so a failed signing shows
        // up as a mismatch in the assertion below.
        AtomicReference<String> queued = new AtomicReference<>();
        // signOffline needs an Activity to start the signing screen from; that screen is then
        // built from the intent recorded on this activity's shadow.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        DocuSign.getInstance().getSigningDelegate().signOffline(app, id, new DSOfflineSigningListener() {
            @Override public void onSuccess(String envelopeId) { queued.set(envelopeId); }
            @Override public void onError(DSSigningException exception) { queued.set("error"); }
        });
        OfflineSigningActivity screen = Robolectric.buildActivity(OfflineSigningActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The screen's views sit under the first child of the content view. Once they appear, the
        // last one is clicked, which TemplatesOfflineTest shows is the Finish entry, and the
        // listener then gets the envelope id.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        SdkTestSupport.idleUntil(() -> layout.getChildCount() > 0);
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        SdkTestSupport.idleUntil(() -> queued.get() != null);
        assertEquals(id, queued.get());
        // A finished offline signing leaves the envelope in the cache as PENDING until it is
        // synced.
        assertEquals(SyncStatus.PENDING, cached(id).getSyncStatus());
    }

    @Test
    public void offlineEnvelopeFromTheTemplateSyncsAndARefusedOneKeepsItsError() throws Exception {
        SdkTestSupport.signedIn();
        // The template is cached and read back, so the envelope is built from the cached copy
        // rather than from the in-memory definition.
        io(() -> new TemplateRepository().cacheTemplate(template("2026-12-01T10:00:00.000Z")));
        DSTemplateDefinition cachedTemplate = io(() -> new TemplateRepository().getCachedTemplateSingle("t-4001", true));
        // Builds and caches a local envelope from the cached template with both optional arguments
        // null, and returns the new local id.
        String localId = io(() -> envelopes.getCacheTemplateSingle(cachedTemplate, null, null));
        assertEquals(List.of(localId), withAnySyncStatus());
        // The recipient has no email yet.
        signOffline(localId);
        // The first sync is refused with INVALID_USERNAME_FOR_RECIPIENT through onError, and the
        // envelope stays in the cache marked FAILED instead of being removed.
        DSSyncException refused = (DSSyncException) sync(localId);
        assertEquals("INVALID_USERNAME_FOR_RECIPIENT", refused.getErrorCode());
        assertEquals(SyncStatus.FAILED, cached(localId).getSyncStatus());

        // The recipient is changed on a fresh cached copy and written back. Signing offline again
        // sets the status back to PENDING, and the second sync succeeds with the server's envelope
        // id.
        DSEnvelopeRecipient member = cached(localId).getRecipients().get(0);
        member.setSignerName("Alex Member");
        member.setEmail("alex.member@example.com");
        io(() -> envelopes.updateEnvelopeRecipientSingle(member, localId));
        signOffline(localId);
        String serverId = (String) sync(localId);

        // After the successful sync no envelope is PENDING, the local id no longer loads, and the
        // envelope is cached again under the server id, flagged as server-assigned.
        assertTrue(DataTestSupport.main(envelopes.getEnvelopeIdsBySyncStatus(Collections.singletonList(SyncStatus.PENDING))).isEmpty());
        assertThrows(RuntimeException.class, () -> cached(localId));
        assertTrue(cached(serverId).getHasServerAssignedId());
        // The server's copy carries the recipient's email, the template's two tabs counted across
        // sign-here and text tabs, and one document.
        com.dalvoza.esign.model.Envelope onServer = io(() -> envelopes.fetchEnvelopeSingle(serverId, null));
        assertEquals("alex.member@example.com", onServer.getRecipients().getSigners().get(0).getEmail());
        assertEquals(2, onServer.getRecipients().getSigners().get(0).getTabs().getSignHereTabs().size()
                + onServer.getRecipients().getSigners().get(0).getTabs().getTextTabs().size());
        assertEquals(1, onServer.getEnvelopeDocuments().size());
    }

    @Test
    public void serverEnvelopeIsDownloadedSignedOfflineAndItsSignerSynced() throws Exception {
        SdkTestSupport.signedIn();
        EnvelopeDto dto = new EnvelopeDto();
        // env-5003 is fetched from the server and turned into the domain model, then checked for
        // offline eligibility; exactly one recipient is eligible for the signed-in user.
        Envelope envelope = dto.buildEnvelopeFomApi(io(() -> envelopes.fetchEnvelopeSingle("env-5003", null)));
        assertTrue(dto.isEnvelopeEligibleForOfflineSigning(envelope).getFirst());
        assertEquals(1, dto.areRecipientsEligibleForOfflineSigning(envelope, AuthUtils.INSTANCE.getAuthUser().getUser()).getFirst().size());
        // Caching for offline signing stores the document locally; pdfText reads it whether it was
        // written plain or through the secure file.
        io(() -> envelopes.cacheEnvelopeForOfflineSigning(envelope));
        DSEnvelope offline = cached("env-5003");
        assertTrue(pdfText(offline.getDocuments().get(0).getUri()).contains("Dependant details"));

        // What the offline signing screen records for the signer.
        DSEnvelopeRecipient me = offline.getRecipients().get(0);
        // The first tab gets a signature image as a data URI. Marking the signer SIGNED then fills
        // in the offline attributes, and the hash is read from them.
        me.getTabs().get(0).setValue("data:image/png;base64," + Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}));
        RecipientUtils.INSTANCE.updateSignerForOfflineSigning(me, RecipientStatus.SIGNED, null, null);
        String hash = me.getOfflineAttributes().getOfflineSigningHash();
        // Attributes with a different hash make the server refuse the sync with
        // OFFLINE_SIGNING_HASH_MISMATCH, and the envelope on the server stays sent.
        me.setOfflineAttributes(new DSOfflineAttributes(0.0, 0.0, "m", "n", null, "h-forged"));
        DSSyncException refused = assertThrows(DSSyncException.class, () -> io(() -> envelopes.syncRemoteEnvelopeSingle(offline)));
        assertEquals("OFFLINE_SIGNING_HASH_MISMATCH", refused.getErrorCode());
        assertEquals("sent", io(() -> envelopes.fetchEnvelopeSingle("env-5003", null)).getStatus());

        // With the hash from signing put back, the sync succeeds: the result names recipient 1 and
        // the envelope becomes completed.
        me.setOfflineAttributes(new DSOfflineAttributes(0.0, 0.0, "m", "n", null, hash));
        assertEquals("1", io(() -> envelopes.syncRemoteEnvelopeSingle(offline)).getRecipientUpdateResults().get(0).getRecipientId());
        assertEquals("completed", io(() -> envelopes.fetchEnvelopeSingle("env-5003", null)).getStatus());
    }

    @Test
    public void envelopeIsCreatedFromALocalEnvelopeForOnlineSigningAndACompletedOneIsCombined() throws Exception {
        SdkTestSupport.signedIn();
        File pdf = new File(context().getFilesDir(), "claim.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 claim".getBytes());
        DSEnvelopeRecipient signer = new DSEnvelopeRecipient.Builder().recipientId("1").type(DSRecipientType.SIGNER)
                .signerName("Alex Member").signerEmail("alex.member@example.com").build();
        DSEnvelope local = new DSEnvelope.Builder().envelopeName("Claim").recipients(Collections.singletonList(signer))
                .documents(Collections.singletonList(new DSDocument.Builder().documentId("1").name("claim").uri(pdf.getPath()).build(true)))
                .build();
        local.setEmailSubject("Please sign the claim");
        // The listener is a dynamic proxy that returns null from every method, because this test
        // checks the started activity rather than the callbacks.
        DocuSign.getInstance().getEnvelopeDelegate().createEnvelopeAndSignOnline(context(), local, null,
                (DSOnlineSigningListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DSOnlineSigningListener.class},
                        (proxy, method, args) -> null));
        // The online signing screen is started on the application context. Its EnvelopeId extra is
        // the id the server gave the new envelope, and that id is used to fetch it.
        SdkTestSupport.idleUntil(() -> shadowOf((Application) context()).peekNextStartedActivity() != null);
        Intent signing = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(OnlineSigningActivity.class.getName(), signing.getComponent().getClassName());
        String created = signing.getStringExtra("EnvelopeId");
        com.dalvoza.esign.model.Envelope onServer = io(() -> envelopes.fetchEnvelopeSingle(created, null));
        assertEquals("Alex Member", onServer.getRecipients().getSigners().get(0).getName());
        assertEquals("sent", onServer.getStatus());
        assertEquals("claim", onServer.getEnvelopeDocuments().get(0).getName());

        // env-5002 is combined into one PDF whose text holds both document names in order.
        String combined = io(() -> envelopes.getCompletedEnvelopeCombinedDocumentSingle("env-5002", false));
        assertTrue(pdfText(combined).contains("Beneficiary designation Plan terms"));
        // For env-5001 the call fails with DSEnvelopeException, and the timeout keeps the wait
        // bounded.
        assertThrows(DSEnvelopeException.class, () -> envelopes.getCompletedEnvelopeCombinedDocumentSingle("env-5001", false)
                .timeout(5, java.util.concurrent.TimeUnit.SECONDS).blockingGet());
    }
}
