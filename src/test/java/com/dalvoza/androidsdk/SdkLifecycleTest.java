/*
 * Checks the SDK singletons after setup, the error thrown before setup, the environment and
 * network settings, performance timing and persisted settings. Each SdkTestSupport.start call
 * clears the singletons and initialises again, while the test application's files and preferences
 * remain. A second start within a test therefore shows what the SDK keeps across restarts.
 */
package com.dalvoza.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;
import com.dalvoza.androidsdk.core.DSMCore;
import com.dalvoza.androidsdk.core.performance.DSMMonitoringAgent;
import com.dalvoza.androidsdk.delegates.TelemetryDelegate;
import com.dalvoza.androidsdk.domain.DSMDomain;
import com.dalvoza.androidsdk.exceptions.DSException;
import com.dalvoza.androidsdk.exceptions.DocuSignNotInitializedException;
import com.dalvoza.androidsdk.ui.activities.LoginActivity;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.esign.EsignServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkLifecycleTest {

    @Test
    public void initFromJavaBuildsTheSdkAndItsParts() throws Exception {
        DocuSign sdk = SdkTestSupport.start();
        assertEquals(sdk, DocuSign.getInstance());
        assertNotNull(sdk.getSigningDelegate());
        assertTrue(DSMCore.getInstance().getTelemetryDelegate() instanceof TelemetryDelegate);
        assertNotNull(DSMDomain.getInstance().getDocusignDb());
    }

    @Test
    public void beforeInitTheSdkRefusesWithAnUncheckedErrorApartFromDSException() throws Exception {
        // Only clears the singletons, without initialising, so getInstance has nothing to return.
        SdkTestSupport.reset();
        assertThrows(DocuSignNotInitializedException.class, DocuSign::getInstance);
        // DSException is unchecked but is not a supertype of the not-initialised error, so code
        // catching DSException does not catch it.
        assertTrue(RuntimeException.class.isAssignableFrom(DSException.class));
        assertFalse(DSException.class.isAssignableFrom(DocuSignNotInitializedException.class));
    }

    @Test
    public void environmentAndInfo() throws Exception {
        DocuSign sdk = SdkTestSupport.start();
        sdk.setEnvironment(DSEnvironment.PRODUCTION_ENVIRONMENT);
        assertEquals(DSEnvironment.PRODUCTION_ENVIRONMENT, sdk.getEnvironment());
        // Both addresses are expected to match the server address that start() puts in the
        // dsm.server system property.
        assertEquals(EsignServer.baseUrl(), DSMCore.getInstance().getNetworkConfig().getAccountServerBaseUrl());
        assertEquals(EsignServer.baseUrl() + "/restapi/", DSMCore.getInstance().getNetworkConfig().getRestBaseUrl());
        assertFalse(sdk.getSDKVersion().isEmpty());
        String id = sdk.getAppInstanceId();
        // The instance id is expected to survive both clearing the secure store and a new start.
        DSMCore.getInstance().getSecureStore().clearData();
        assertEquals(id, SdkTestSupport.start().getAppInstanceId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachTimedCallIsReportedOnceNestedOnesIncluded() throws Exception {
        SdkTestSupport.start();
        // commit writes synchronously, so monitoring is on before the agent is used.
        SdkTestSupport.context().getSharedPreferences("dsi_shared_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("enablePerformanceMonitoring", true).commit();
        DSMMonitoringAgent agent = DSMCore.getInstance().getMonitoringAgent();
        agent.preProcess("Job", "warm-up"); // loads what timing needs: the next two start in one millisecond
        // Inner is posted twice, outer once and the warm-up never. Exactly two performance events
        // means a repeated post counts once and the nested call is reported alongside the outer
        // one.
        Long outer = agent.preProcess("Job", "run");
        Long inner = agent.preProcess("Job", "run");
        agent.postProcess(inner);
        agent.postProcess(inner);
        agent.postProcess(outer);
        // events is private, so it is read by reflection.
        Field events = TelemetryDelegate.class.getDeclaredField("events");
        events.setAccessible(true);
        List<Map<String, Object>> cached = (List<Map<String, Object>>) events.get(DSMCore.getInstance().getTelemetryDelegate());
        assertEquals(2, cached.stream().filter(e -> "performance".equals(e.get("category"))).count());
    }

    @Test
    public void telemetrySwitchAndScreenCapturePolicyPersist() throws Exception {
        DocuSign sdk = SdkTestSupport.start();
        assertTrue(sdk.isTelemetryEnabled());
        assertTrue(sdk.isScreenCaptureAllowed());
        sdk.enableTelemetry(false);
        sdk.allowScreenCapture(false);
        // A new start reads back both switches as turned off.
        DocuSign again = SdkTestSupport.start();
        assertFalse(again.isTelemetryEnabled());
        assertFalse(again.isScreenCaptureAllowed());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With capture disallowed, SDK screens such as LoginActivity are expected to open with
        // FLAG_SECURE set.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
