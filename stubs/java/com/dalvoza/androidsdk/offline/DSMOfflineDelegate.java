// Stand-in for the SDK's separate offline-signing module (its PDF engine is not served): the entry
// the SDK's start finds by name. There is no PDF engine to start.
package com.dalvoza.androidsdk.offline;

import android.content.Context;
import com.dalvoza.androidsdk.core.network.model.DSMNetworkConfig;
import com.dalvoza.androidsdk.core.telemetry.models.DSMTelemetryConfig;

public final class DSMOfflineDelegate {
    private DSMOfflineDelegate() {}

    public static void initPDFTron(Context context, String integratorKey, DSMTelemetryConfig telemetryConfig,
                                   DSMNetworkConfig networkConfig) {
    }
}
