// Stand-in for Google Pay's save-to-wallet screen (Play services' UI, not served): the save needs a Google account on the device.
package com.google.android.gms.pay;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

/**
 * Started for the caller's result, as the wallet API starts its resolution. With no Google
 * account signed in the member can only leave the screen, so the save is cancelled.
 */
public class SavePassesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(AccountManager.get(this).getAccountsByType("com.google").length == 0 ? RESULT_CANCELED : RESULT_OK);
        finish();
    }
}
