/*
 * Checks that DSMNetworkUtils reports availability and connection type from the active network's
 * transport. Each step rewrites, through Robolectric shadows, the capabilities the
 * ConnectivityManager returns and then asks the utility again.
 */
package com.dalvoza.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import com.dalvoza.androidsdk.core.models.Network;
import com.dalvoza.androidsdk.core.util.DSMNetworkUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkRulesTest {

    /**
     * A null transport sets the active network's capabilities to null, which the test treats as
     * having no connection.
     */
    private static Network networkWith(Integer transport) {
        ConnectivityManager cm = (ConnectivityManager) SdkTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;
        if (transport != null) {
            capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
        }
        // Only the active network's capabilities are replaced, since that is the network the
        // results are expected to follow.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        return DSMNetworkUtils.getInstance().getNetworkAndAvailability();
    }

    @Test
    public void availabilityFollowsTheActiveNetworksTransport() throws Exception {
        SdkTestSupport.start();
        Network wifi = networkWith(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(wifi.getAvailable());
        assertEquals("Wifi", wifi.getType());
        Network cellular = networkWith(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(cellular.getAvailable());
        assertEquals("Cellular", cellular.getType());
        Network none = networkWith(null);
        assertFalse(none.getAvailable());
        // A network reported unavailable is expected to give a signal level of -1 rather than a
        // measured one.
        assertEquals(-1, DSMNetworkUtils.getInstance().getSignalLevel(SdkTestSupport.context(), none));
    }
}
