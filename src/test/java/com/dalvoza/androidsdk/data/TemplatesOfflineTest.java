package com.dalvoza.androidsdk.data;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static com.dalvoza.androidsdk.data.DataTestSupport.io;
import static com.dalvoza.androidsdk.data.DataTestSupport.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.delegates.DSCustomSettings;
import com.dalvoza.androidsdk.delegates.DSTemplateDelegate;
import com.dalvoza.androidsdk.delegates.OfflineCompleteWithDefaultsListener;
import com.dalvoza.androidsdk.delegates.UpdateCachedTemplateListener;
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository;
import com.dalvoza.androidsdk.domain.db.repository.TemplateRepository;
import com.dalvoza.androidsdk.dsmodels.DSEnvelope;
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition;
import com.dalvoza.androidsdk.exceptions.DSTemplateException;
import com.dalvoza.androidsdk.listeners.DSOfflineUseTemplateListener;
import com.dalvoza.androidsdk.listeners.DSUpdateCachedTemplateListener;
import com.dalvoza.androidsdk.ui.R;
import com.dalvoza.androidsdk.ui.activities.UseOfflineEnvelopeActivity;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplatesOfflineTest {

    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private final DSOfflineUseTemplateListener useListener = new DSOfflineUseTemplateListener() {
        @Override public void onComplete(String envelopeId) { outcome.set(envelopeId); }
        @Override public void onError(DSTemplateException exception) { outcome.set(exception); }
    };

    private final DSUpdateCachedTemplateListener updateListener = new DSUpdateCachedTemplateListener() {
        @Override public void onComplete(DSTemplateDefinition template) { outcome.set(template); }
        @Override public void onError(DSTemplateException exception) { outcome.set(exception); }
    };

    @Test
    public void templateIsCachedListedReadAndUsedOfflineThroughTheRecipientsScreen() throws Exception {
        DocuSign sdk = SdkTestSupport.signedIn();
        TemplateRepository templates = new TemplateRepository();
        assertEquals("t-4001", io(() -> templates.cacheTemplate(template("2026-12-01T10:00:00.000Z"))).getTemplateId());
        assertEquals("Beneficiary form", io(() -> templates.getDownloadedTemplatesSingle()).get(0).getName());
        DSTemplateDefinition cached = io(() -> templates.getCachedTemplateSingle("t-4001", true));
        assertEquals(2, cached.getRecipients().get(0).getTabs().size());
        assertTrue(DataTestSupport.pdfText(cached.getDocuments().get(0).getUri()).contains("Beneficiary designation"));

        String envelopeId = io(() -> new EnvelopeRepository().getCacheTemplateSingle(cached, null, null));
        DSTemplateDelegate delegate = sdk.getTemplateDelegate();
        delegate.setOfflineUseTemplateListener(useListener);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new OfflineCompleteWithDefaultsListener(app, "t-4001", null, null, delegate).onComplete(envelopeId);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UseOfflineEnvelopeActivity.class.getName(), started.getComponent().getClassName());

        UseOfflineEnvelopeActivity screen = Robolectric.buildActivity(UseOfflineEnvelopeActivity.class, started).setup().get();
        LinearLayout rows = screen.findViewById(R.id.ds_offline_recipients);
        idleUntil(() -> rows.getChildCount() == 3);
        ((EditText) rows.getChildAt(1)).setText("Alex Member");
        ((EditText) rows.getChildAt(2)).setText("alex.member@example.com");
        screen.findViewById(R.id.ds_offline_start_signing).performClick();
        idleUntil(() -> outcome.get() != null);
        // The offline signing module is not part of this build: its start is reported as failed.
        assertTrue(String.valueOf(outcome.get()), ((DSTemplateException) outcome.get()).getMessage().contains("Cannot launch Offline Signing"));
        DSEnvelope envelope = io(() -> new EnvelopeRepository().getCachedEnvelopeSingle(envelopeId, false, true));
        assertEquals("alex.member@example.com", envelope.getRecipients().get(0).getEmail());
        assertEquals(1, envelope.getDocuments().size());
    }

    @Test
    public void customSettingSkipsTheRecipientsScreen() throws Exception {
        DocuSign sdk = SdkTestSupport.signedIn();
        sdk.getCustomSettingsDelegate().setCustomSettings(new DSCustomSettings(false));
        DSTemplateDelegate delegate = sdk.getTemplateDelegate();
        delegate.setOfflineUseTemplateListener(useListener);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new OfflineCompleteWithDefaultsListener(app, "t-4001", null, null, delegate).onComplete("env-local");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(outcome.get() instanceof DSTemplateException);
    }

    @Test
    public void cachedTemplateIsUpdatedOnlyWhenTheServersCopyIsNewer() throws Exception {
        DocuSign sdk = SdkTestSupport.signedIn();
        TemplateRepository templates = new TemplateRepository();
        io(() -> templates.cacheTemplate(template("2026-12-01T10:00:00.000Z")));
        DSTemplateDelegate delegate = sdk.getTemplateDelegate();

        new UpdateCachedTemplateListener(updateListener, null, delegate, "t-4001").onComplete(template("2026-11-01T10:00:00.000Z"));
        idleUntil(() -> outcome.get() != null);
        assertEquals("2026-12-01T10:00:00.000Z", ((DSTemplateDefinition) outcome.getAndSet(null)).getLastModified());

        new UpdateCachedTemplateListener(updateListener, null, delegate, "t-4001").onComplete(template("2026-12-05T08:00:00.000Z"));
        idleUntil(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof DSTemplateDefinition);
        DSTemplateDefinition updated = (DSTemplateDefinition) outcome.getAndSet(null);
        assertEquals("2026-12-05T08:00:00.000Z", updated.getLastModified());
        assertEquals(1, updated.getDocuments().size());
        assertEquals("2026-12-05T08:00:00.000Z", io(() -> templates.getCachedTemplateSingle("t-4001", true)).getLastModified());

        new UpdateCachedTemplateListener(updateListener, null, delegate, "t-4001").onComplete(template(null));
        assertTrue(outcome.get() instanceof DSTemplateException);

        io(() -> templates.removeCachedTemplateSingle("t-4001"));
        assertTrue(io(() -> templates.getDownloadedTemplatesSingle()).isEmpty());
    }
}
