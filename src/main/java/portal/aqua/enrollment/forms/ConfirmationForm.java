/*
 * Runs the last enrollment step, where the member signs a document remotely. The first display
 * asks EnrollmentManager for a signing envelope on a background thread, then shows a sign button
 * that hands the envelope's URL and id to SigningUtil. When data is reloaded after signing,
 * syncLoadData reports completion and, on success, refreshes the menu and jumps to FinishedForm.
 * The flags firstTime, needNewEnvelope and isSigning, together with envelope, decide whether
 * displayData shows the start, processing or sign view.
 */
package portal.aqua.enrollment.forms;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import aqua.portal.grouphealth.ca.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.enrollment.EnrollmentManager;
import portal.aqua.portal.App;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;
import portal.aqua.utils.signing.SigningEnvelope;
import portal.aqua.utils.signing.SigningUtil;

import retrofit2.HttpException;

public class ConfirmationForm extends Form {

    /**
     * Return address passed to signingStart; String.replace swaps every /api/ segment of the base
     * address for /re-entry.
     */
    public static final String REDIRECT_URL = "https://portal-api.benefits-portal.example/api/".replace("/api/", "/re-entry");

    /**
     * Envelope from signingStart; null until one arrives, and set back to null once syncLoadData
     * reports it finished.
     */
    SigningEnvelope envelope = null;
    View view = null;
    boolean firstTime = true;
    boolean needNewEnvelope = true;
    boolean isSigning = false;
    TextView message = null;
    Button button = null;

    public ConfirmationForm() {
        LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.form_generic, null);
        message = view.findViewById(R.id.message);
        button = view.findViewById(R.id.button);
    }

    @Override
    public String getTitle() {
        return Loc.get("confirmation");
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean showNext() {
        return false;
    }

    @Override
    public Form previous() {
        return EnrollmentManager.getInstance().prevFormForConfirmation();
    }

    @Override
    public void syncLoadData() throws IOException {
        if (isSigning && envelope != null) {
            String envelopeId = envelope.getEnvelopeId();
            needNewEnvelope = true;
            envelope = null;
            boolean isSuccess = EnrollmentManager.getInstance().signingFinish(envelopeId);
            if (isSuccess) {
                // Reloads the menu for the signed-in user before moving on.
                new ContentManager().getMenu(PersistenceHelper.userInfo.getEeClId());
                if (pCallback != null) {
                    pCallback.formGoToForm(new FinishedForm());
                }
            }
        }
    }

    @Override
    public void displayData(Context context) {
        if (firstTime) {
            getEnvelope(context);
        } else {
            if (needNewEnvelope) {
                displayStartEnvelope(context);
            }
            if (envelope != null) {
                displaySign(context);
            }
        }
    }

    @Override
    public boolean displayDataOnNextLoadFail(Context context) {
        displayStartEnvelope(context);
        return true;
    }

    private void displayProcessing() {
        message.setText(Loc.get("signingDocumentProcessing"));
        button.setVisibility(View.GONE);
    }

    private void displayStartEnvelope(Context context) {
        message.setText(Loc.get("signingStartMessage"));
        button.setVisibility(View.VISIBLE);
        button.setText(Loc.get("signingStartButton"));
        button.setOnClickListener(view -> getEnvelope(context));
    }

    private void displaySign(Context context) {
        message.setText(Loc.get("signingDocumentReady"));
        button.setVisibility(View.VISIBLE);
        button.setText(Loc.get("sign"));
        button.setOnClickListener(view -> sign(context));
    }

    private void getEnvelope(Context context) {
        // A new single-thread executor for each request; shutdown() after execute lets the queued
        // task finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        displayProcessing();

        handler.post(() -> Utils.addLoadingScreen((Activity) context,true));
        executor.execute(() -> {
            try {
                // The network call runs off the main thread, and every view change is posted back
                // to the main looper through handler.
                envelope = EnrollmentManager.getInstance().signingStart(REDIRECT_URL);
                needNewEnvelope = false;
                handler.post(() -> {
                    displaySign(context);
                });
            } catch (HttpException e) {
                e.printStackTrace();
                handler.post(() -> {
                    displayStartEnvelope(context);
                    AlertUtil.showServerError(e.response(), context);
                });
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(() -> {
                    displayStartEnvelope(context);
                    AlertUtil.showGenericSaveError(context);
                });
            } finally {
                handler.post(() -> Utils.addLoadingScreen((Activity) context,false));
            }
        });
        executor.shutdown();
    }

    private void sign(Context context) {
        // Does nothing until an envelope exists and a callback is attached. Clearing firstTime
        // means later displayData calls show the sign or start view instead of requesting another
        // envelope.
        if (envelope != null && pCallback != null) {
            needNewEnvelope = true;
            isSigning = true;
            firstTime = false;
            SigningUtil.sign(context, envelope.getSigningUrl(), envelope.getEnvelopeId());
        }
    }
}
