// Stand-in for the offline-signing module's signing screen (its PDF engine and signing UI are not
// served): shows the cached envelope's documents and signers; the signer's Finish queues the
// envelope for sync, as the module does after signing.
package com.dalvoza.androidsdk.offline.ui.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository;
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils;
import com.dalvoza.androidsdk.dsmodels.DSDocument;
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient;
import com.dalvoza.androidsdk.dsmodels.DSRecipientType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Started by the SDK with the extras EnvelopeId and OfflineSigningStartTime. */
public class OfflineSigningActivity extends FragmentActivity {
    private static final String TAG = "OfflineSigningActivity";
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String envelopeId = getIntent().getStringExtra("EnvelopeId");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        loading = new EnvelopeRepository().getCachedEnvelopeSingle(envelopeId, false, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(envelope -> {
                    for (DSDocument document : envelope.getDocuments()) layout.addView(text(document.getName()));
                    for (DSEnvelopeRecipient recipient : envelope.getRecipients()) {
                        if (recipient.getType() == DSRecipientType.SIGNER || recipient.getType() == DSRecipientType.IN_PERSON_SIGNER) {
                            layout.addView(text(recipient.getSignerName()));
                        }
                    }
                    Button finish = new Button(this);
                    finish.setText("Finish");
                    finish.setOnClickListener(v -> EnvelopeUtils.INSTANCE.updateEnvelope(this, envelopeId, TAG));
                    layout.addView(finish);
                }, error -> finish());
    }

    @Override
    protected void onDestroy() {
        loading.dispose();
        super.onDestroy();
    }

    private TextView text(String value) {
        TextView view = new TextView(this);
        view.setText(value);
        return view;
    }
}
