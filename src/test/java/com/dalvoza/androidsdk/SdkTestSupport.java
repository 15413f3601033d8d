package com.dalvoza.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.dalvoza.androidsdk.core.security.SecureStoreMarshmallowAndAbove;
import com.dalvoza.androidsdk.domain.db.DocuSignSdkDb;
import com.dalvoza.androidsdk.domain.models.AuthSession;
import com.dalvoza.androidsdk.domain.models.AuthUser;
import com.dalvoza.androidsdk.domain.rest.service.LegacyAuthenticationService;
import com.dalvoza.androidsdk.domain.util.AuthUtils;
import com.dalvoza.androidsdk.dsmodels.DSUser;
import com.dalvoza.androidsdk.util.DSMode;
import com.dalvoza.esign.model.LoginAccount;
import com.dalvoza.esign.model.LoginInformation;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import stubs.esign.EsignServer;
import stubs.host.FakeAndroidKeyStore;

/** The host's part for all tests: keystore stand-in, e-sign stand-in, a fresh SDK per test, and waiting. */
public final class SdkTestSupport {
    private SdkTestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the SDK's singletons and the user left by an earlier test, then initialises it as an app does. */
    public static DocuSign start(String clientId, String secret, String redirectUri) throws Exception {
        FakeAndroidKeyStore.install();
        EsignServer.start();
        System.setProperty("dsm.server", EsignServer.baseUrl());
        reset();
        DocuSign sdk = DocuSign.init(context(), clientId, secret, redirectUri, DSMode.PRODUCTION);
        AuthUtils.INSTANCE.clearCachedUserData();
        return sdk;
    }

    /** The SDK as the app starts it (no client secret or redirect URI). */
    public static DocuSign start() throws Exception {
        return start("", null, null);
    }

    /** A fresh SDK whose user signed in to the stand-in with email and password, kept as the auth delegate keeps it. */
    public static DocuSign signedIn() throws Exception {
        DocuSign sdk = start();
        LoginInformation login = new LegacyAuthenticationService()
                .login("jordan.signer@example.com", "S1gn-me!", EsignServer.baseUrl()).blockingGet();
        LoginAccount account = login.getLoginAccounts().get(0);
        DSUser user = new DSUser(account.getUserId(), account.getUserName(), account.getEmail(), account.getAccountId(), null);
        AuthUtils.INSTANCE.setAuthUser(new AuthUser(user, new AuthSession(null, null, null, login.getApiPassword()),
                account.getBaseUrl()), false);
        return sdk;
    }

    static void reset() throws Exception {
        DocuSignSdkDb.setInstance(null);
        clear(SecureStoreMarshmallowAndAbove.class, "instance");
        clear(DocuSign.class, "instance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (work on other threads answers meanwhile); fails when it never does. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the condition at "
                + StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()).get());
    }
}
