/*
 * Drives sign-in. The screen checks that both fields are filled, sends the credentials on a
 * background task, and on success stores the session tokens in AuthHelper and hands over to
 * MultiClientActivity. A login challenge instead opens a dialog, whose answer runs the same task
 * with a different call, so both paths end in the same result handling. Errors left in preferences
 * by an earlier screen, or the session-expired extra, are shown once at creation and then removed.
 * Only the first creation in the process starts a background update check.
 */
package portal.aqua.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.Gson;

import java.util.Locale;

import okhttp3.ResponseBody;

import portal.aqua.contactus.OfflineContactActivity;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.ErrorMessage;
import portal.aqua.entities.ErrorResponse;
import portal.aqua.entities.NewPasswordBody;
import portal.aqua.entities.UserBody;
import portal.aqua.login.response.LoginResponseBody;
import portal.aqua.rest.ApiClient;
import portal.aqua.rest.ApiInterface;
import portal.aqua.updater.UpdaterManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The launcher: the member signs in here, then MultiClientActivity picks the client. Errors left
 * by MultiClientActivity (pref "apiError"/"apiErrors") and the session-expired extra are shown.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Tag for the Log output of this screen and its tasks.
     */
    public static final String LOG = "LoginActivity";
    /**
     * True until the first sign-in of this process, and again after a logout.
     */
    public static boolean FIRST_TIME = true;

    private EditText mUsernameEd;
    private EditText mPasswordEd;
    private TextView mErrorTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any label below is looked up, so the labels follow the device language.
        Loc.setLanguage(Locale.getDefault().getLanguage());
        Utils.setActionBarColor(this, false);
        setContentView(R.layout.activity_login);

        mUsernameEd = findViewById(R.id.usernameEd);
        mPasswordEd = findViewById(R.id.passwordEd);
        mErrorTx = findViewById(R.id.errorTx);
        Button loginButton = findViewById(R.id.loginButton);
        mUsernameEd.setHint(Loc.getTextOffline("username"));
        mPasswordEd.setHint(Loc.getTextOffline("password"));
        loginButton.setText(Loc.getTextOffline("login"));
        loginButton.setOnClickListener(v -> login());

        showPendingErrors();
        // FIRST_TIME is cleared right after, so a rotation or a return to this screen does not
        // check again until something sets it back to true.
        if (FIRST_TIME) new UpdateCheckOperation().execute();
        FIRST_TIME = false;
    }

    /**
     * The Contact Us link of the sign-in screen opens the offline Contact Us.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The R.id.contactUsLink id is what onOptionsItemSelected matches. SHOW_AS_ACTION_ALWAYS
        // keeps the link in the action bar rather than the overflow menu.
        menu.add(Menu.NONE, R.id.contactUsLink, Menu.NONE, Loc.getTextOffline("contactUs"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.contactUsLink) {
            startActivity(new Intent(this, OfflineContactActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one message, in priority order: the session-expired extra, then the single label code
     * in apiError, then the per-language list in apiErrors.
     */
    private void showPendingErrors() {
        String apiError = Utils.getPreference("apiError");
        String apiErrors = Utils.getPreference("apiErrors");
        if ("sessionExpired".equals(getIntent().getStringExtra("sessionExpired"))) {
            showError(Loc.getTextOffline("sessionExpired"));
        } else if (apiError != null) {
            showError(Loc.getTextOffline(apiError));
        } else if (apiErrors != null) {
            // The member's language, else English, as UpdaterManager picks its messages.
            String text = null, english = null;
            for (ErrorResponse error : new Gson().fromJson(apiErrors, ErrorResponse[].class)) {
                // Takes the first entry whose language is a prefix of the member's language, so an
                // entry with lang "fr" matches "fr". English is kept separately as the fallback,
                // and the last "en" entry wins.
                if (text == null && Loc.getLanguage().startsWith(error.getLang())) text = error.getMessage();
                if ("en".equals(error.getLang())) english = error.getMessage();
            }
            // When neither language matches, null reaches showError, which hides the error line.
            showError(text != null ? text : english);
        }
        // Both preferences are removed even when the extra took priority, so a stale error cannot
        // appear on a later launch.
        PersistenceHelper.prefs().edit().remove("apiError").remove("apiErrors").apply();
    }

    void showError(String text) {
        mErrorTx.setText(text);
        // A null text hides the view; login() relies on this to clear an earlier error before a
        // new attempt.
        mErrorTx.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void login() {
        // Only the username is trimmed; spaces in the password are kept as typed.
        String username = mUsernameEd.getText().toString().trim();
        String password = mPasswordEd.getText().toString();
        // Stops before any network call when a field is empty after trimming, e.g. a username of
        // only spaces.
        if (username.isEmpty() || password.isEmpty()) {
            showError(Loc.getTextOffline("emptyFields"));
            return;
        }
        showError(null);
        ApiInterface api = new ApiClient().getAuthApiClient().create(ApiInterface.class);
        // The call is built here but executed on the task's worker thread. The username goes with
        // the task so that a challenge can reuse it.
        new LoginOperation(username).execute(api.getLogin(new UserBody(username, password), null));
    }

    private void askNewPassword(String username, String session) {
        EditText newPasswordEd = new EditText(this);
        // Masks the new password as it is typed.
        newPasswordEd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Not cancelable by back or an outside tap, so the dialog closes only through its buttons.
        // Cancel just dismisses it and leaves the member on the sign-in screen.
        new AlertDialog.Builder(this)
                .setTitle(Loc.getTextOffline("newPasswordRequired"))
                .setView(newPasswordEd)
                .setCancelable(false)
                .setNegativeButton(Loc.getTextOffline("cancel"), null)
                .setPositiveButton(Loc.getTextOffline("ok"), (dialog, which) -> {
                    ApiInterface api = new ApiClient().getAuthApiClient().create(ApiInterface.class);
                    // Pairs the new password with the session the challenge returned, which ties
                    // the answer to that login attempt.
                    NewPasswordBody body = new NewPasswordBody(username, newPasswordEd.getText().toString(), session);
                    // Uses the same LoginOperation as the first sign-in, so a session, another
                    // challenge or a refusal are handled the same way.
                    new LoginOperation(username).execute(api.getRespondToNewPasswordChallenge(body, null));
                })
                .show();
    }

    /**
     * Asks whether the store has a newer build; if so the server's message is shown, and OK opens
     * the store.
     */
    class UpdateCheckOperation extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; true means a newer build exists, because onPostExecute
            // shows the message only then.
            return UpdaterManager.isUpdated();
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            // Skips the dialog when the activity is finishing, because a dialog cannot be shown on
            // a closing window.
            if (!updated || isFinishing()) return;
            new AlertDialog.Builder(LoginActivity.this)
                    .setMessage(UpdaterManager.sLocalizedMessage)
                    .setPositiveButton(Loc.getTextOffline("ok"), (dialog, which) -> UpdaterManager.storePusher())
                    .setNegativeButton(Loc.getTextOffline("cancel"), null)
                    .show();
        }
    }

    /**
     * Runs a sign-in call: a session signs in, a challenge asks for a new password, a refusal or
     * a failure is shown.
     */
    class LoginOperation extends AsyncTask<Call<ResponseBody>, Void, LoginResponseBody> {
        private final String mUsername;
        /**
         * A label code for Loc. It is written in doInBackground and read in onPostExecute, which
         * AsyncTask runs afterwards on the main thread.
         */
        private String mError;
        /**
         * Server-provided text that, when non-empty, replaces the label code in the shown error.
         */
        private String mMessage;

        LoginOperation(String username) {
            mUsername = username;
        }

        @Override
        protected LoginResponseBody doInBackground(Call<ResponseBody>... calls) {
            try {
                // A blocking execute, allowed here because this runs on the task's worker thread.
                Response<ResponseBody> response = calls[0].execute();
                if (response.isSuccessful() && response.body() != null) {
                    // The body holds either a session or a challenge; onPostExecute decides which.
                    return new Gson().fromJson(response.body().string(), LoginResponseBody.class);
                }
                // For example, 401 maps to incorrectPassword and 500 maps to apiError.
                mError = response.code() == 400 || response.code() == 401 || response.code() == 403
                        ? "incorrectPassword" : "apiError";
                // A refused new password says why.
                if (response.code() == 400) mMessage = new ErrorMessage(response).getMessage();
            } catch (Exception e) {
                Log.e(LOG, e.toString());
                // Network failures and parse errors end up here alike and show the generic error.
                mError = "apiError";
            }
            // Null tells onPostExecute that no usable body arrived.
            return null;
        }

        @Override
        protected void onPostExecute(LoginResponseBody body) {
            // A session takes priority over a challenge if a reply carries both.
            if (body != null && body.getLoginResponseNew() != null) {
                AuthHelper.getInstance().setLoginResponseNew(body.getLoginResponseNew());
                startActivity(new Intent(LoginActivity.this, MultiClientActivity.class));
                // finish removes the sign-in screen, so pressing back on the next screen does not
                // return here.
                finish();
            } else if (body != null && body.getChallenge() != null) {
                askNewPassword(mUsername, body.getChallengeSession());
            } else {
                // Non-empty server text wins. Otherwise the label code is shown, and a successful
                // reply holding neither a session nor a challenge leaves mError null, which falls
                // back to apiError.
                showError(mMessage != null && !mMessage.isEmpty() ? mMessage
                        : Loc.getTextOffline(mError != null ? mError : "apiError"));
            }
        }
    }
}
