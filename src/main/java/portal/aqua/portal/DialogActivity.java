package portal.aqua.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Shows a push message (extras "title" and "body") as a dialog over whatever is on screen.
 */
public class DialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("title"))
                .setMessage(getIntent().getStringExtra("body"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
