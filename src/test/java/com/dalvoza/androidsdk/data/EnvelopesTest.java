package com.dalvoza.androidsdk.data;

import static com.dalvoza.androidsdk.data.DataTestSupport.context;
import static com.dalvoza.androidsdk.data.DataTestSupport.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.dalvoza.androidsdk.core.exceptions.DSMRestException;
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository;
import com.dalvoza.androidsdk.domain.db.repository.TemplateRepository;
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto;
import com.dalvoza.androidsdk.domain.models.Envelope;
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils;
import com.dalvoza.androidsdk.dsmodels.DSDocument;
import com.dalvoza.androidsdk.dsmodels.DSEnvelope;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient;
import com.dalvoza.androidsdk.dsmodels.DSRecipientType;
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition;
import com.dalvoza.androidsdk.util.SyncStatus;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvelopesTest {

    private final EnvelopeRepository envelopes = new EnvelopeRepository();

    private DSEnvelope cached(String id) {
        return envelopes.getCachedEnvelopeSingle(id, false, true).blockingGet();
    }

    private static String pdfText(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path.replace("file://", "")).toPath()), "ISO-8859-1");
    }

    @Test
    public void localEnvelopeIsCachedReadUpdatedReplacedAndDeleted() throws Exception {
        DataTestSupport.signedIn();
        File pdf = new File(context().getFilesDir(), "local.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 local".getBytes());
        DSEnvelopeRecipient signer = new DSEnvelopeRecipient.Builder().recipientId("1").type(DSRecipientType.SIGNER)
                .signerName("Alex Member").signerEmail("alex.member@example.com").build();
        DSEnvelope envelope = new DSEnvelope.Builder().envelopeName("Claim").recipients(Collections.singletonList(signer))
                .documents(Collections.singletonList(new DSDocument.Builder().documentId("1").name("claim").uri(pdf.getPath()).build(true)))
                .build();
        envelope.setEnvelopeId("local-1");
        assertEquals("local-1", envelopes.getCacheEnvelopeSingle(envelope).blockingGet());
        assertEquals("Alex Member", cached("local-1").getRecipients().get(0).getSignerName());

        envelope.setEmailSubject("Please sign the claim");
        envelopes.updateDSEnvelopeSingle(envelope).blockingGet();
        assertEquals("Please sign the claim", cached("local-1").getEmailSubject());

        envelopes.replaceDSEnvelopeSingle(cached("local-1"), "local-2").blockingGet();
        assertThrows(RuntimeException.class, () -> cached("local-1"));
        DSEnvelope replaced = cached("local-2");
        assertEquals("Please sign the claim", replaced.getEmailSubject());
        assertEquals(1, replaced.getRecipients().size());

        envelopes.deleteCachedEnvelopeSingle(replaced).blockingGet();
        assertThrows(RuntimeException.class, () -> cached("local-2"));
    }

    /** What the app's sync does: each pending envelope is sent; a created one takes the server's id, a refused one is kept as failed. */
    private void syncPending() {
        for (String id : envelopes.getEnvelopeIdsBySyncStatus(Collections.singletonList(SyncStatus.PENDING)).blockingGet()) {
            DSEnvelope envelope = cached(id);
            try {
                String serverId = envelopes.syncEnvelopeSingle(envelope).blockingGet().getEnvelopeId();
                envelope.setEnvelopeId(id);
                envelope.setHasServerAssignedId(true);
                envelope.setSyncStatus(SyncStatus.DEFAULT);
                envelopes.replaceDSEnvelopeSingle(envelope, serverId).blockingGet();
            } catch (RuntimeException refused) {
                envelope.setEnvelopeId(id);
                envelope.setSyncStatus(SyncStatus.FAILED);
                envelopes.updateDSEnvelopeSingle(envelope).blockingGet();
                throw refused;
            }
        }
    }

    @Test
    public void offlineEnvelopeFromTheTemplateSyncsAndARefusedOneKeepsItsError() throws Exception {
        DataTestSupport.signedIn();
        new TemplateRepository().cacheTemplate(template("2026-12-01T10:00:00.000Z")).blockingGet();
        DSTemplateDefinition cachedTemplate = new TemplateRepository().getCachedTemplateSingle("t-4001", true).blockingGet();
        String localId = envelopes.getCacheTemplateSingle(cachedTemplate, null, null).blockingGet();
        // Offline signing ends by queueing the envelope for sync; the recipient has no email yet.
        EnvelopeUtils.INSTANCE.updateEnvelopeToSync(null, cached(localId), "test");

        DSMRestException refused = assertThrows(DSMRestException.class, this::syncPending);
        assertEquals("INVALID_EMAIL_ADDRESS_FOR_RECIPIENT", refused.getErrorCode());
        assertEquals(SyncStatus.FAILED, cached(localId).getSyncStatus());

        DSEnvelopeRecipient member = cached(localId).getRecipients().get(0);
        member.setSignerName("Alex Member");
        member.setEmail("alex.member@example.com");
        envelopes.updateEnvelopeRecipientSingle(member, localId).blockingGet();
        EnvelopeUtils.INSTANCE.updateEnvelopeToSync(null, cached(localId), "test");
        syncPending();

        assertTrue(envelopes.getEnvelopeIdsBySyncStatus(Collections.singletonList(SyncStatus.PENDING)).blockingGet().isEmpty());
        List<DSEnvelope> local = envelopes.getEnvelopeListSingle(null, Collections.emptyList()).blockingGet();
        DSEnvelope synced = local.stream().filter(e -> Boolean.TRUE.equals(e.getHasServerAssignedId())).findFirst().get();
        com.dalvoza.esign.model.Envelope onServer = envelopes.fetchEnvelopeSingle(synced.getEnvelopeId(), null).blockingGet();
        assertEquals("alex.member@example.com", onServer.getRecipients().getSigners().get(0).getEmail());
        assertEquals(2, onServer.getRecipients().getSigners().get(0).getTabs().getSignHereTabs().size()
                + onServer.getRecipients().getSigners().get(0).getTabs().getTextTabs().size());
        assertEquals(1, onServer.getEnvelopeDocuments().size());
    }

    @Test
    public void serverEnvelopesAreDownloadedForOfflineSigningCreatedFromTheTemplateAndCombined() throws Exception {
        DataTestSupport.signedIn();
        EnvelopeDto dto = new EnvelopeDto();
        Envelope envelope = dto.buildEnvelopeFomApi(envelopes.fetchEnvelopeSingle("env-5001", null).blockingGet());
        assertTrue(dto.isEnvelopeEligibleForOfflineSigning(envelope).getFirst());
        envelopes.cacheEnvelopeForOfflineSigning(envelope).blockingGet();
        DSEnvelope offline = cached("env-5001");
        assertTrue(pdfText(offline.getDocuments().get(0).getUri()).contains("Enrollment confirmation"));

        DSEnvelopeRecipient member = new DSEnvelopeRecipient.Builder().recipientId("1").type(DSRecipientType.SIGNER)
                .roleName("Member").signerName("Alex Member").signerEmail("alex.member@example.com").build();
        DSEnvelope fromTemplate = new DSEnvelope("");
        fromTemplate.setRecipients(Collections.singletonList(member));
        String created = envelopes.createEnvelopeFromTemplateSingle("t-4001", fromTemplate).blockingGet().getEnvelopeId();
        com.dalvoza.esign.model.Envelope onServer = envelopes.fetchEnvelopeSingle(created, null).blockingGet();
        assertEquals("Alex Member", onServer.getRecipients().getSigners().get(0).getName());
        assertEquals("sent", onServer.getStatus());

        String combined = envelopes.getCompletedEnvelopeCombinedDocumentSingle("env-5002", false).blockingGet();
        assertTrue(pdfText(combined).contains("Beneficiary designation Plan terms"));
        assertFalse(envelopes.getCompletedEnvelopeCombinedDocumentSingle("env-5001", false)
                .timeout(1, java.util.concurrent.TimeUnit.SECONDS).onErrorReturnItem("none").blockingGet().endsWith(".pdf"));
    }
}
