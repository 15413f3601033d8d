/*
 * Tests offline use of templates. A template is cached, listed and read back, then turned into a
 * local envelope in three ways: through the recipients screen, through envelope defaults that skip
 * that screen, or directly through the repository. A cached template is also refreshed from the
 * server only when the server's copy is newer. Both listeners write into one shared outcome
 * reference, so each wait polls it and later steps clear it with getAndSet(null) before waiting
 * again. Screens are started from a plain host activity and taken from the intent recorded on its
 * shadow.
 */
package com.dalvoza.androidsdk.data;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static com.dalvoza.androidsdk.data.DataTestSupport.io;
import static com.dalvoza.androidsdk.data.DataTestSupport.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.delegates.DSCustomSettings;
import com.dalvoza.androidsdk.delegates.DSTemplateDelegate;
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository;
import com.dalvoza.androidsdk.domain.db.repository.TemplateRepository;
import com.dalvoza.androidsdk.dsmodels.DSEnvelope;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeDefaults;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeDefaultsUniqueRecipientSelectorType;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipientDefault;
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition;
import com.dalvoza.androidsdk.exceptions.DSTemplateException;
import com.dalvoza.androidsdk.listeners.DSOfflineUseTemplateListener;
import com.dalvoza.androidsdk.listeners.DSUpdateCachedTemplateListener;
import com.dalvoza.androidsdk.offline.ui.activities.OfflineSigningActivity;
import com.dalvoza.androidsdk.ui.R;
import com.dalvoza.androidsdk.ui.activities.UseOfflineEnvelopeActivity;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplatesOfflineTest {

    /**
     * Holds the last listener outcome: an envelope id or a template on success, or the
     * DSTemplateException on error; it is null until a listener answers.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private final DSOfflineUseTemplateListener useListener = new DSOfflineUseTemplateListener() {
        @Override public void onComplete(String envelopeId) { outcome.set(envelopeId); }
        @Override public void onError(DSTemplateException exception) { outcome.set(exception); }
    };

    private final DSUpdateCachedTemplateListener updateListener = new DSUpdateCachedTemplateListener() {
        @Override public void onComplete(DSTemplateDefinition template) { outcome.set(template); }
        @Override public void onError(DSTemplateException exception) { outcome.set(exception); }
    };

    /** The texts the offline signing module's screen shows, once it shows them. */
    private static List<String> shown(OfflineSigningActivity screen) throws InterruptedException {
        // Takes the first child of the content view and waits until it has children. Every child
        // is read as a TextView, so a child of any other type would fail the cast.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> layout.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void templateIsCachedListedReadAndUsedOfflineThroughTheRecipientsScreen() throws Exception {
        DocuSign sdk = SdkTestSupport.signedIn();
        TemplateRepository templates = new TemplateRepository();
        // Caching hands back the stored template. The cached copy keeps both tabs of the one role,
        // and pdfText reads its document file.
        assertEquals("t-4001", io(() -> templates.cacheTemplate(template("2026-12-01T10:00:00.000Z"))).getTemplateId());
        assertEquals("Beneficiary form", io(() -> templates.getDownloadedTemplatesSingle()).get(0).getName());
        DSTemplateDefinition cached = io(() -> templates.getCachedTemplateSingle("t-4001", true));
        assertEquals(2, cached.getRecipients().get(0).getTabs().size());
        assertTrue(DataTestSupport.pdfText(cached.getDocuments().get(0).getUri()).contains("Beneficiary designation"));

        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // With no defaults, useTemplateOffline starts UseOfflineEnvelopeActivity and passes the
        // new local envelope id in the EnvelopeId extra.
        sdk.getTemplateDelegate().useTemplateOffline(app, "t-4001", null, null, null, useListener);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UseOfflineEnvelopeActivity.class.getName(), started.getComponent().getClassName());
        String envelopeId = started.getStringExtra("EnvelopeId");

        UseOfflineEnvelopeActivity screen = Robolectric.buildActivity(UseOfflineEnvelopeActivity.class, started).setup().get();
        LinearLayout rows = screen.findViewById(R.id.ds_offline_recipients);
        // The recipients layout is awaited until it has three children; those at indexes 1 and 2
        // are filled as the name and email fields of the single role.
        idleUntil(() -> rows.getChildCount() == 3);
        ((EditText) rows.getChildAt(1)).setText("Alex Member");
        ((EditText) rows.getChildAt(2)).setText("alex.member@example.com");
        // Pressing start signing makes the listener receive the same envelope id, and the host
        // activity then starts the offline signing screen for it.
        screen.findViewById(R.id.ds_offline_start_signing).performClick();
        idleUntil(() -> outcome.get() != null);
        assertEquals(envelopeId, outcome.get());
        Intent signing = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineSigningActivity.class.getName(), signing.getComponent().getClassName());
        assertEquals(envelopeId, signing.getStringExtra("EnvelopeId"));
        OfflineSigningActivity module = Robolectric.buildActivity(OfflineSigningActivity.class, signing).setup().get();
        // The signing screen lists the document name, the signer name entered above and the Finish
        // entry, in that order.
        assertEquals(Arrays.asList("beneficiary.pdf", "Alex Member", "Finish"), shown(module));
        DSEnvelope envelope = io(() -> new EnvelopeRepository().getCachedEnvelopeSingle(envelopeId, false, true));
        assertEquals("alex.member@example.com", envelope.getRecipients().get(0).getEmail());
        assertEquals(1, envelope.getDocuments().size());
    }

    @Test
    public void withEnvelopeDefaultsTheCustomSettingSkipsTheRecipientsScreen() throws Exception {
        DocuSign sdk = SdkTestSupport.signedIn();
        io(() -> new TemplateRepository().cacheTemplate(template("2026-12-01T10:00:00.000Z")));
        // The custom setting is set with false, and the defaults match the Member role by role
        // name. With both in place, useTemplateOffline answers the listener and starts the signing
        // screen directly.
        sdk.getCustomSettingsDelegate().setCustomSettings(new DSCustomSettings(false));
        DSEnvelopeRecipientDefault member = new DSEnvelopeRecipientDefault(DSEnvelopeDefaultsUniqueRecipientSelectorType.ROLE_NAME,
                "Member", null, "Alex Member", "alex.member@example.com", null, null, null);
        DSEnvelopeDefaults defaults = new DSEnvelopeDefaults("Beneficiary form for Alex", null, null, null, null,
                Collections.singletonList(member));
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.getTemplateDelegate().useTemplateOffline(app, "t-4001", defaults, null, null, useListener);
        idleUntil(() -> outcome.get() != null);
        // The outcome itself is the assertion message, so an exception that came back is shown in
        // the failure.
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof String);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineSigningActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(outcome.get(), started.getStringExtra("EnvelopeId"));
        DSEnvelope envelope = io(() -> new EnvelopeRepository().getCachedEnvelopeSingle((String) outcome.get(), false, true));
        assertEquals("Beneficiary form for Alex", envelope.getEnvelopeName());
        assertEquals("alex.member@example.com", envelope.getRecipients().get(0).getEmail());
    }

    @Test
    public void templateUsedTwiceWithDefaultsKeepsItsRecipientsAndAPdfAddedWithoutAPositionIsKept() throws Exception {
        SdkTestSupport.signedIn();
        io(() -> new TemplateRepository().cacheTemplate(template("2026-12-01T10:00:00.000Z")));
        DSTemplateDefinition cached = io(() -> new TemplateRepository().getCachedTemplateSingle("t-4001", true));
        File pdf = new File(DataTestSupport.context().getFilesDir(), "added.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 added".getBytes());
        DSEnvelopeDefaults defaults = new DSEnvelopeDefaults(null, null, null, null, null, Collections.singletonList(
                new DSEnvelopeRecipientDefault(DSEnvelopeDefaultsUniqueRecipientSelectorType.ROLE_NAME,
                        "Member", null, "Alex Member", "alex.member@example.com", null, null, null)));
        EnvelopeRepository envelopes = new EnvelopeRepository();
        // The same cached template is used twice with the same defaults. The second envelope also
        // gets the added PDF with no position, so it holds the template's document plus the added
        // one.
        io(() -> envelopes.getCacheEnvelopeSingle(cached, defaults, null, null));
        String second = io(() -> envelopes.getCacheEnvelopeSingle(cached, defaults, new URI(pdf.getPath()), null));
        DSEnvelope envelope = io(() -> envelopes.getCachedEnvelopeSingle(second, false, true));
        assertEquals("alex.member@example.com", envelope.getRecipients().get(0).getEmail());
        assertEquals(2, envelope.getDocuments().size());
    }

    @Test
    public void cachedTemplateIsUpdatedOnlyWhenTheServersCopyIsNewer() throws Exception {
        DocuSign sdk = SdkTestSupport.signedIn();
        TemplateRepository templates = new TemplateRepository();
        DSTemplateDelegate delegate = sdk.getTemplateDelegate();
        // The stand-in's copy was last modified on 2026-12-05.
        io(() -> templates.cacheTemplate(template("2026-12-10T10:00:00.000Z")));
        // The cached copy is newer than the server's, so the update returns the cached copy with
        // its own last-modified time.
        delegate.updateCachedTemplate("t-4001", updateListener);
        idleUntil(() -> outcome.get() != null);
        assertEquals("2026-12-10T10:00:00.000Z", ((DSTemplateDefinition) outcome.getAndSet(null)).getLastModified());

        // After an older copy is cached in its place, the update replaces it with the server's
        // copy. That copy is returned with one document and is also what the cache now holds.
        io(() -> templates.removeCachedTemplateSingle("t-4001"));
        io(() -> templates.cacheTemplate(template("2026-12-01T10:00:00.000Z")));
        delegate.updateCachedTemplate("t-4001", updateListener);
        idleUntil(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof DSTemplateDefinition);
        DSTemplateDefinition updated = (DSTemplateDefinition) outcome.getAndSet(null);
        assertEquals("2026-12-05T08:00:00.000Z", updated.getLastModified());
        assertEquals(1, updated.getDocuments().size());
        assertEquals("2026-12-05T08:00:00.000Z", io(() -> templates.getCachedTemplateSingle("t-4001", true)).getLastModified());

        io(() -> templates.removeCachedTemplateSingle("t-4001"));
        assertTrue(io(() -> templates.getDownloadedTemplatesSingle()).isEmpty());

        // A document file that can't be written (a folder stands at its path) fails the cache.
        File document = new File(DataTestSupport.context().getFilesDir(), "1001/t-4001/1/beneficiary.pdf.pdf");
        // The delete must succeed, so the file exists at this path from the earlier caching. A
        // directory created in its place makes the next cache fail with DSTemplateException, and
        // afterwards no template is listed.
        assertTrue(document.delete() && new File(document, "in-the-way").mkdirs());
        assertThrows(DSTemplateException.class, () -> io(() -> templates.cacheTemplate(template("2026-12-01T10:00:00.000Z"))));
        assertTrue(io(() -> templates.getDownloadedTemplatesSingle()).isEmpty());
    }
}
