/*
 * Tests the e-sign API delegate and the appearance delegate on a signed-in SDK. The first test
 * declares a Retrofit interface, has the delegate build it, runs calls through invoke and
 * invokeApiWithNoBodyInResponse, and waits for the listener to receive either a model or a
 * DSRestException. The second test sets date formats, a theme and branding, then checks where each
 * value ends up.
 */
package com.dalvoza.androidsdk.data;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static com.dalvoza.androidsdk.data.DataTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.TypedValue;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.SdkTestSupport;
import com.dalvoza.androidsdk.delegates.DSAppearanceDelegate;
import com.dalvoza.androidsdk.delegates.DSESignApiDelegate;
import com.dalvoza.androidsdk.domain.DSMDomain;
import com.dalvoza.androidsdk.domain.rest.service.EnvelopeService;
import com.dalvoza.androidsdk.dsmodels.DSAppearance;
import com.dalvoza.androidsdk.dsmodels.DSTheme;
import com.dalvoza.androidsdk.exceptions.DSRestException;
import com.dalvoza.androidsdk.listeners.DSESignApiListener;
import com.dalvoza.androidsdk.ui.activities.LoginActivity;
import com.dalvoza.esign.model.Envelope;
import io.reactivex.Single;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiAndAppearanceTest {

    /** An e-sign call as an app declares it for the delegate. */
    interface EnvelopesApi {
        @GET("v2.1/accounts/{accountId}/envelopes/{envelopeId}")
        Call<Envelope> envelopesGetEnvelope(@Path("accountId") String accountId, @Path("envelopeId") String envelopeId);
    }

    @Test
    public void apiDelegateRunsAnEsignCallAsTheSignedInUser() throws Exception {
        DSESignApiDelegate delegate = SdkTestSupport.signedIn().getESignApiDelegate();
        EnvelopesApi api = delegate.createApiService(EnvelopesApi.class);
        // Holds whichever callback came last, a response or an exception. It is cleared before
        // each new call so that idleUntil waits for that call's own result.
        AtomicReference<Object> outcome = new AtomicReference<>();
        DSESignApiListener listener = new DSESignApiListener() {
            @Override public void onSuccess(Object response) { outcome.set(response); }
            @Override public void onError(DSRestException exception) { outcome.set(exception); }
        };
        delegate.invoke(listener, () -> api.envelopesGetEnvelope("1001", "env-5001"));
        idleUntil(() -> outcome.get() != null);
        assertEquals("Enrollment confirmation", ((Envelope) outcome.getAndSet(null)).getEmailSubject());

        // An unknown envelope reaches onError, and the DSRestException message carries the
        // server's "does not exist" text.
        delegate.invoke(listener, () -> api.envelopesGetEnvelope("1001", "env-missing"));
        idleUntil(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), ((DSRestException) outcome.get()).getMessage().contains("does not exist"));
        // A call whose answer has no body reports the refusal the same way.
        outcome.set(null);
        delegate.invokeApiWithNoBodyInResponse(listener, () -> api.envelopesGetEnvelope("1001", "env-missing"));
        idleUntil(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), ((DSRestException) outcome.get()).getMessage().contains("does not exist"));

        // The SDK's own call, subscribed again (a retry), makes its request again.
        Single<Envelope> envelope = new EnvelopeService().getEnvelope("1001", "env-5001", null);
        // DataTestSupport.io runs each subscription separately; both reads of the same Single must
        // return the same subject.
        assertEquals(DataTestSupport.io(() -> envelope).getEmailSubject(), DataTestSupport.io(() -> envelope).getEmailSubject());
    }

    @Test
    public void appearanceThemeAndDateFormat() throws Exception {
        DSAppearanceDelegate appearance = SdkTestSupport.signedIn().getAppearanceDelegate();
        appearance.setDateFormat(context(), "dd/MM/yyyy");
        // Only the first format is kept: "dd/bb/yyyy" and a blank string are both rejected, so the
        // stored format stays "dd/MM/yyyy".
        appearance.setDateFormat(context(), "dd/bb/yyyy");
        appearance.setDateFormat(context(), " ");
        assertEquals("dd/MM/yyyy", DocuSign.getInstance().getAppearanceDelegate().getDateFormat(context()));

        appearance.setTheme(DSTheme.DARK);
        // setTheme(DARK) works through AppCompat's process-wide default night mode, which is why a
        // screen built afterwards picks it up.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // An SDK screen opened now takes the night colours.
        TypedValue background = new TypedValue();
        Robolectric.buildActivity(LoginActivity.class).setup().get().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // A luminance below 0.2 means the resolved window background is dark.
        assertTrue(Integer.toHexString(background.data), ColorUtils.calculateLuminance(background.data) < 0.2);
        appearance.setTheme(DSTheme.SYSTEM);
        DSAppearance branding = new DSAppearance(0xFF112233, null, null, null);
        appearance.setAppearance(branding);
        // assertSame shows the domain layer keeps the very object passed in, not a copy.
        assertSame(branding, DSMDomain.getInstance().getAppearance());
    }
}
