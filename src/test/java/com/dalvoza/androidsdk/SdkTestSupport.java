package com.dalvoza.androidsdk;

import android.content.Context;
import com.dalvoza.androidsdk.core.security.SecureStoreMarshmallowAndAbove;
import com.dalvoza.androidsdk.domain.db.DocuSignSdkDb;
import com.dalvoza.androidsdk.util.DSMode;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;
import stubs.esign.EsignServer;
import stubs.host.FakeAndroidKeyStore;

/** The host's part for SDK tests: keystore stand-in, e-sign stand-in, and a fresh SDK per test. */
final class SdkTestSupport {
    private SdkTestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the SDK's singletons left by an earlier test, then initialises it as the app does. */
    static DocuSign init() throws Exception {
        FakeAndroidKeyStore.install();
        EsignServer.start();
        System.setProperty("dsm.server", EsignServer.baseUrl());
        reset();
        return DocuSign.init(context(), "", DSMode.PRODUCTION);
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
}
