/*
 * Activity that shows the digital benefit card and, where eligible, offers saving it to Google
 * Wallet. onCreate builds a travel or regular card view from the "CardType" extra and adds it to
 * the layout. Its size is applied in onWindowFocusChanged, once the window has real dimensions.
 * The wallet button starts hidden and only becomes visible through
 * fetchCanAddPassesToGoogleWallet, which runs after initWalletClient has created the Pay client. A
 * button click saves the pass on a background thread, and onActivityResult logs the outcome for
 * the matching request code.
 */
package portal.aqua.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.LinearLayout;

import aqua.portal.grouphealth.ca.R;

import com.google.android.gms.pay.Pay;
import com.google.android.gms.pay.PayClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BenefitCard;
import portal.aqua.login.IdleTimerActivity;
import portal.aqua.login.SessionService;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;
import portal.aqua.wallet.WalletHelper;

/**
 * This class controls the view for showing the Digital Card. Sets up the views and paints the drawing.
 */

public class Card extends Activity {
    /** Request code used when saving passes to Google Wallet. */
    private static final int ADD_TO_GOOGLE_WALLET_REQUEST_CODE = 999;
    /**
     * Static flag read here to keep the wallet button hidden and by BenefitCardView.drawTop to
     * show the login warning line.
     */
    public static boolean showLoginWarning = false;
    /**
     * Points at the most recently created Card, assigned in onCreate.
     */
    public static Activity mActivity;

    /** A PayClient for interacting with the Google Pay API. */
    private static PayClient walletClient;
    Button googleWalletButton;

    BenefitCardView cardView;
    LinearLayout cardLayout;

    /**
     * Raw display size in pixels; the card itself is sized from the decor view instead.
     */
    static float screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigation bar color
        Utils.setActionBarColor(this, false);

        setContentView(R.layout.activity_card);

        mActivity = this;

        // Get screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Card type, 0 = Regular, 1 = OOC
        int cardType = getIntent().getIntExtra("CardType", 0);

        cardLayout = findViewById(R.id.cardLayout);

        if(cardType == 1)
            cardView = new TravelBenefitCardView(getApplicationContext());
        else
            cardView = new RegularBenefitCardView(getApplicationContext());

        cardView.setOutlineProvider(ViewOutlineProvider.BOUNDS);

        cardLayout.addView(cardView);

        googleWalletButton = findViewById(R.id.googleWalletButton);
        // Each click creates its own single-thread executor. savePasses starts the Wallet flow,
        // and its result comes back in onActivityResult under request code 999. The loading screen
        // is removed through the main-looper handler once savePasses returns.
        googleWalletButton.setOnClickListener(view -> {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            // Add loading screen before background processing
            Utils.addLoadingScreen(this, true);

            //Background work here
            executor.execute(() -> {

                if(cardType == 1)
                    walletClient.savePasses(WalletHelper.getTravelCardJson(this), this, ADD_TO_GOOGLE_WALLET_REQUEST_CODE);

                else
                    walletClient.savePasses(WalletHelper.getPrivatePassBenefitCardJson(this), this, ADD_TO_GOOGLE_WALLET_REQUEST_CODE);

                handler.post(() -> Utils.addLoadingScreen(this, false));

            });
            // The worker ends once the save is handed over.
            executor.shutdown();

        });

        // Both branches keep the button hidden, but only the second starts the Pay client and the
        // eligibility check. With the login warning active, the button therefore never appears.
        if(showLoginWarning){
            googleWalletButton.setVisibility(View.GONE);
        }
        else{
            //Disable Google Wallet feature
            googleWalletButton.setVisibility(View.GONE);

            initWalletClient(this);
        }

    }

    /**
     * Runs on each focus change, resizing the card from the decor view's current height and width;
     * by then the view has a parent, so sizeView's layout params exist.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        View view = getWindow().getDecorView();

        // Set cardView size
        cardView.sizeView(view.getHeight(), view.getWidth());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Forwards the interaction to a new IdleTimerActivity only when a user is loaded and a session
     * timer task exists; otherwise it just prints a message.
     */
    @Override
    public void onUserInteraction() {
        if (PersistenceHelper.userInfo != null && SessionService.timerTask != null)
        {
            new IdleTimerActivity().onUserInteraction();
        }
        else {
            System.out.println("User not logged in");
        }
    }


    public void initWalletClient(Activity activity) {
        walletClient = Pay.getClient(activity);
        fetchCanAddPassesToGoogleWallet();
    }
    /**
     * Only a status of 0 leads to the eligibility check; any other status or a failed query is
     * logged and the button stays hidden.
     */
    private void fetchCanAddPassesToGoogleWallet() { // show the button only if the device is compatible
        walletClient
                .getPayApiAvailabilityStatus(2)
                .addOnSuccessListener(
                        status -> { // Use returned value to show or hide Save to Google Wallet button.
                            if (status == 0) { // API available
                                Log.e("GoogleWallet", "API is available");
                                runOnUiThread(
                                        () -> {
                                            //Hide or Show the button and get card type from the intent
                                            //User able Button only for eligible cards; Travel or DC
                                            int cardType = getIntent().getIntExtra("CardType", 0);

                                            //Get the current dependents in order to evaluate if the card must have the save google wallet feature enabled
                                            try {
                                                // Overwrites the shared dependentsResponse; an
                                                // IOException is logged and the check still
                                                // continues with the saved card.
                                                PersistenceHelper.dependentsResponse = new ContentManager().getDependents(PersistenceHelper.userInfo.getEeClId());
                                            } catch (IOException e) {
                                                Log.e("GoogleWallet", "Error trying to get dependents: " + e.getMessage());
                                            }

                                            //Get current benefit card
                                            BenefitCard benefitCard = (BenefitCard) new PersistenceHelper().getSavedObject("benefitCard");

                                            boolean enableSaveToGoogleWalletButton;
                                            // A travel card needs an OOC policy. A regular card
                                            // needs an RX, DENTAL or TELUS policy.
                                            enableSaveToGoogleWalletButton = (cardType == 1) ?
                                                    benefitCard.policyFor(BenefitCardView.kOOC) != null
                                                    : benefitCard.policyFor(BenefitCardView.kRX) != null || benefitCard.policyFor(BenefitCardView.kDENTAL) != null || benefitCard.policyFor(BenefitCardView.kTELUS) != null;
                                            if (enableSaveToGoogleWalletButton)
                                            {
                                                try {
                                                    googleWalletButton.setVisibility(View.VISIBLE);
                                                    Log.e("GoogleWallet", "Show wallet button ");
                                                }
                                                catch (Exception e){
                                                    googleWalletButton.setVisibility(View.GONE);
                                                    Log.e("GoogleWallet", "Error initialize google wallet web api: " + e.getMessage());
                                                }
                                            }
                                            else
                                            {
                                                googleWalletButton.setVisibility(View.GONE);
                                            }
                                        });
                            } else { // User can't save passes, such as an older device or unit tests.
                                Log.e("GoogleWallet", "The user or device is not eligible for using the Pay API");
                            }
                        })
                .addOnFailureListener(
                        e -> Log.e("GoogleWallet", "Google Play Services is too old, or API availability not verified"));
    }

    /**
     * The returned data, when present, is logged first. For request code 999, success,
     * cancellation and save errors are each logged; any other result code, or any other request
     * code, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Log.e("GoogleWallet", "data: " +data );

        }

        if (requestCode == ADD_TO_GOOGLE_WALLET_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.e("GoogleWallet", "Pass saved successfully");
                    break;
                case Activity.RESULT_CANCELED:
                    Log.e("GoogleWallet", "Save operation cancelled (user might not be logged in to google account) " + resultCode);
                    break;
                // On a save error, the API's message is read from the result intent when one is
                // returned.
                case PayClient.SavePassesResult.SAVE_ERROR:
                    Log.e("GoogleWallet", "Save error");
                    if (data != null) {
                        String apiErrorMessage = data.getStringExtra(PayClient.EXTRA_API_ERROR_MESSAGE);
                        Log.e("GoogleWallet", "Error Message: " + apiErrorMessage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
