/*
 * Lets the member turn biometric login on or off and change their password. The checkbox writes
 * the choice to PersistenceHelper at once and pushes the menu to the server. changePassword checks
 * the three password fields locally and, when they pass, hands a PasswordResponse to
 * ChangePassword. ChangePassword calls change_password in the background with the session's id
 * token, then shows success and closes the screen, or shows a server error or the generic save
 * error.
 */
package portal.aqua.security;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import okhttp3.ResponseBody;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.login.AuthHelper;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.profile.preferences.response.PasswordResponse;
import portal.aqua.rest.ApiClient;
import portal.aqua.rest.ApiInterface;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Response;

/**
 * Security preferences (toolbar code Constants.FRAGMENT_SECURITY_PREFERENCES): the biometric-login
 * choice, which the menu update sends to the server, and the password change.
 */
public class SecurityPreferencesEditFragment extends Fragment {

    /**
     * Kept so that changePassword can read the fields when the button is tapped.
     */
    private EditText mCurrentEd, mNewEd, mConfirmEd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("securityPreferences"));
        LinearLayout form = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_SECURITY_PREFERENCES);

        CheckBox biometric = new CheckBox(getContext());
        biometric.setText(Loc.get("biometricLogin"));
        biometric.setChecked(PersistenceHelper.biometricLogin);
        biometric.setOnCheckedChangeListener((b, checked) -> {
            // The flag is set before updateMenu, so the menu update carries the new choice.
            PersistenceHelper.biometricLogin = checked;
            new ContentManager().updateMenu(PersistenceHelper.userInfo.getEeClId(), PersistenceHelper.menu);
        });
        form.addView(biometric);

        // Text input shown masked, used for all three fields.
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        mCurrentEd = ProfileForm.addField(form, Loc.get("currentPassword"), "", password);
        mNewEd = ProfileForm.addField(form, Loc.get("newPassword"), "", password);
        mConfirmEd = ProfileForm.addField(form, Loc.get("confirmPassword"), "", password);
        ProfileForm.addButton(form, Loc.get("changePassword"), b -> changePassword());
        return v;
    }

    private void changePassword() {
        String current = mCurrentEd.getText().toString();
        String newPassword = mNewEd.getText().toString();
        String error = null;
        // An empty current or new password gives the general validation message; an empty confirm
        // field with a new password falls to the mismatch check, e.g. new abc with an empty
        // confirm gives passwordsDoNotMatch.
        if (current.isEmpty() || newPassword.isEmpty()) {
            error = Loc.get("generalValidationBlurb");
        } else if (!newPassword.equals(mConfirmEd.getText().toString())) {
            error = Loc.get("passwordsDoNotMatch");
        }
        if (error != null) {
            new AlertDialog.Builder(getActivity()).setTitle(Loc.get("cannotSave")).setMessage(error)
                    .setPositiveButton(Loc.get("ok"), null).show();
            // No call is made while a validation error is shown.
            return;
        }
        new ChangePassword().execute(new PasswordResponse(current, newPassword));
    }

    class ChangePassword extends AsyncTask<PasswordResponse, Void, Response<ResponseBody>> {
        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Response<ResponseBody> doInBackground(PasswordResponse... body) {
            try {
                // Uses the auth client with an explicit Bearer header built from the session's id
                // token, as the logout call does.
                ApiInterface api = new ApiClient().getAuthApiClient().create(ApiInterface.class);
                // With no signed-in session this throws, is caught, and ends as the generic save
                // error.
                String token = "Bearer " + AuthHelper.getInstance().getLoginResponseNew().getIdToken();
                return api.updatePassword(token, body[0]).execute();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response<ResponseBody> response) {
            Utils.addLoadingScreen(getActivity(), false);
            // The success alert is shown before the screen closes.
            if (response != null && response.isSuccessful()) {
                AlertUtil.show(null, Loc.get("passwordChanged"), getActivity());
                ProfileForm.close(SecurityPreferencesEditFragment.this);
            } else if (response != null) {
                // The server answered with a failure status, which AlertUtil reports from the
                // response.
                AlertUtil.showServerError(response, getActivity());
            } else {
                // No response was had, e.g. the call threw before the server answered.
                AlertUtil.showGenericSaveError(getActivity());
            }
        }
    }
}
