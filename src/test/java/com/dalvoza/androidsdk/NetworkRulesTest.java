package com.dalvoza.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import com.dalvoza.androidsdk.core.exceptions.DSMRestException;
import com.dalvoza.androidsdk.core.models.Network;
import com.dalvoza.androidsdk.core.util.DSMNetworkUtils;
import com.dalvoza.androidsdk.domain.rest.service.LegacyAuthenticationService;
import com.dalvoza.esign.model.LoginInformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import stubs.esign.EsignServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkRulesTest {

    private static Network networkWith(Integer transport) {
        ConnectivityManager cm = (ConnectivityManager) SdkTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;
        if (transport != null) {
            capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        return DSMNetworkUtils.getInstance().getNetworkAndAvailability();
    }

    @Test
    public void availabilityFollowsTheActiveNetworksTransport() throws Exception {
        SdkTestSupport.init();
        Network wifi = networkWith(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(wifi.getAvailable());
        assertEquals("Wifi", wifi.getType());
        Network cellular = networkWith(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(cellular.getAvailable());
        assertEquals("Cellular", cellular.getType());
        Network none = networkWith(null);
        assertFalse(none.getAvailable());
        assertEquals(-1, DSMNetworkUtils.getInstance().getSignalLevel(SdkTestSupport.context(), none));
    }

    @Test
    public void legacySignInAcceptsTheSeededUserAndMapsTheServicesRefusal() throws Exception {
        SdkTestSupport.init();
        LoginInformation info = new LegacyAuthenticationService()
                .login("jordan.signer@example.com", "S1gn-me!", EsignServer.baseUrl()).blockingGet();
        assertEquals("u-2001", info.getLoginAccounts().get(0).getUserId());
        try {
            new LegacyAuthenticationService().login("jordan.signer@example.com", "wrong", EsignServer.baseUrl()).blockingGet();
            fail("a wrong password must be refused");
        } catch (DSMRestException e) {
            assertEquals(401, e.getHttpCode());
            assertEquals("USER_AUTHENTICATION_FAILED", e.getErrorCode());
            assertEquals("One or both of Username and Password are invalid.", e.getMessage());
        }
    }
}
