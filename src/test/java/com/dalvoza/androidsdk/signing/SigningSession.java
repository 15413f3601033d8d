package com.dalvoza.androidsdk.signing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.dalvoza.androidsdk.DocuSign;
import com.dalvoza.androidsdk.core.security.SecureStoreMarshmallowAndAbove;
import com.dalvoza.androidsdk.domain.db.DocuSignSdkDb;
import com.dalvoza.androidsdk.domain.models.AuthSession;
import com.dalvoza.androidsdk.domain.models.AuthUser;
import com.dalvoza.androidsdk.domain.util.AuthUtils;
import com.dalvoza.androidsdk.dsmodels.DSAccount;
import com.dalvoza.androidsdk.dsmodels.DSUser;
import com.dalvoza.androidsdk.exceptions.DSSigningException;
import com.dalvoza.androidsdk.listeners.DSCaptiveSigningListener;
import com.dalvoza.androidsdk.ui.R;
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningFragment;
import com.dalvoza.androidsdk.util.DSMode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.esign.EsignServer;
import stubs.host.FakeAndroidKeyStore;

/** The host's and the app's part in signing tests: a fresh SDK, the signed-in user, the screens' parts. */
final class SigningSession {
    private SigningSession() {}

    /** Records the listener's calls, one line each. */
    static final class Calls implements DSCaptiveSigningListener {
        final List<String> calls = new ArrayList<>();
        public void onStart(@NonNull String e) { calls.add("start " + e); }
        public void onSuccess(@NonNull String e) { calls.add("success " + e); }
        public void onError(@NonNull String e, @NonNull DSSigningException x) { calls.add("error " + e + " " + x.getMessage()); }
        public void onCancel(@NonNull String e, String r) { calls.add("cancel " + e + " " + r); }
        public void onRecipientSigningSuccess(@NonNull String e, @NonNull String r) { calls.add("signed " + e + " " + r); }
        public void onRecipientSigningError(@NonNull String e, @NonNull String r, @NonNull DSSigningException x) {
            calls.add("refused " + e + " " + r + " " + x.getMessage());
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SDK initialised as the app does, against the e-sign stand-in. */
    static DocuSign init() throws Exception {
        FakeAndroidKeyStore.install();
        EsignServer.start();
        System.setProperty("dsm.server", EsignServer.baseUrl());
        DocuSignSdkDb.setInstance(null);
        clear(SecureStoreMarshmallowAndAbove.class, "instance");
        clear(DocuSign.class, "instance");
        return DocuSign.init(context(), "", DSMode.PRODUCTION);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stores the seeded user, signed in with an API password from the stand-in, as the SDK keeps it. */
    static void signIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(EsignServer.baseUrl() + "/restapi/v2.1/login_information?api_password=true").openConnection();
        c.setRequestProperty("X-DocuSign-Authentication", "<DocuSignCredentials><Username><![CDATA[jordan.signer@example.com]]></Username>"
                + "<Password><![CDATA[S1gn-me!]]></Password></DocuSignCredentials>");
        JsonObject login;
        try (InputStream in = c.getInputStream()) {
            login = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        DSUser user = new DSUser("u-2001", "Jordan Signer", "jordan.signer@example.com", "1001",
                List.of(new DSAccount("Benefits Plan Sponsor", "1001", true)));
        AuthUtils.INSTANCE.setAuthUser(new AuthUser(user, new AuthSession(null, null, null, login.get("apiPassword").getAsString()),
                EsignServer.baseUrl() + "/restapi"), false);
    }

    /** A recipient's live state on the stand-in. */
    static JsonObject recipient(String envelopeId, String kind, int index) {
        return EsignServer.state().envelope(envelopeId).getAsJsonObject("recipients").getAsJsonArray(kind).get(index).getAsJsonObject();
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Opens the activity the SDK started, as the system would. */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("started " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.ds_online_signing_web_view);
    }

    /** True once the signing page has sent its first message. */
    static boolean ready(FragmentActivity activity) {
        OnlineSigningFragment f = (OnlineSigningFragment) activity.getSupportFragmentManager().findFragmentByTag(OnlineSigningFragment.Companion.getTAG());
        return f != null && f.isSigningReady();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }
}
