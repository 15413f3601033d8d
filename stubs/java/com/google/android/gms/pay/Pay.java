// Stand-in for Google Pay's wallet entry point (play-services-pay is not served): hands out the stand-in PayClient.
package com.google.android.gms.pay;

import android.app.Activity;

public final class Pay {

    private Pay() {
    }

    public static PayClient getClient(Activity activity) {
        return new PayClient();
    }
}
