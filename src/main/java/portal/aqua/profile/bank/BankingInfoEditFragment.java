/*
 * Shows the stored banking information as three numeric fields under an optional sample cheque
 * image, with the bank's name under the institution number, and sends the edited values to the
 * server. onCreateView reads PersistenceHelper.bankingInformation, using an empty object when it
 * is null, and adds a text watcher that clears the name and starts BankNameLookup once three
 * digits are typed. save rejects blank fields, then SaveBankInformation posts the values under a
 * loading screen and closes the screen on HTTP 200 or shows a save error.
 */
package portal.aqua.profile.bank;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BankingInformation;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.MyPicasso;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * Edits the banking information (toolbar code 101): institution (the bank's name is looked up as
 * it is typed), transit and account numbers, over the sample cheque from the assets. Saved with
 * updateBankInformation.
 */
public class BankingInfoEditFragment extends Fragment {

    /**
     * Kept as fields so save can read the current text and the watcher can reset the bank name
     * label.
     */
    private EditText mInstitutionEd, mTransitEd, mAccountEd;
    private TextView mBankNameTx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("bankingInformation"));
        LinearLayout form = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_BANKING_INFO);

        // The first asset of the dictionary is the sample cheque (saved at sign-in).
        if (PersistenceHelper.chequeUrl != null) {
            ImageView cheque = new ImageView(getContext());
            cheque.setAdjustViewBounds(true);
            form.addView(cheque);
            // Picasso fetches the image in the background and sets it on the view added above.
            MyPicasso.getPicasso().load(Constants.server(PersistenceHelper.chequeUrl)).into(cheque);
        }

        BankingInformation info = PersistenceHelper.bankingInformation == null ? new BankingInformation() : PersistenceHelper.bankingInformation;
        mInstitutionEd = ProfileForm.addField(form, Loc.get("institutionNumber"), info.getInstitutionNumber(), InputType.TYPE_CLASS_NUMBER);
        // The label starts with the stored bank name and each lookup replaces it.
        mBankNameTx = ProfileForm.addLabel(form, info.getBankName());
        mTransitEd = ProfileForm.addField(form, Loc.get("transitNumber"), info.getTransitNumber(), InputType.TYPE_CLASS_NUMBER);
        mAccountEd = ProfileForm.addField(form, Loc.get("accountNumber"), info.getAccountNumber(), InputType.TYPE_CLASS_NUMBER);
        ProfileForm.addButton(form, Loc.get("save"), b -> save());

        mInstitutionEd.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable buffer) {
                // Institution numbers have three digits.
                mBankNameTx.setText("");
                // Any other length leaves the label empty; e.g. deleting the third digit clears
                // the name until three digits are typed again.
                if (buffer.length() == 3) {
                    new BankNameLookup().execute(buffer.toString());
                }
            }
        });
        return v;
    }

    private void save() {
        String institution = mInstitutionEd.getText().toString().trim();
        String transit = mTransitEd.getText().toString().trim();
        String account = mAccountEd.getText().toString().trim();
        // Values are trimmed first, so whitespace-only input counts as blank and nothing is sent.
        if (institution.isEmpty() || transit.isEmpty() || account.isEmpty()) {
            new AlertDialog.Builder(getActivity()).setTitle(Loc.get("cannotSave"))
                    .setMessage(Loc.get("generalValidationBlurb")).setPositiveButton(Loc.get("ok"), null).show();
            return;
        }
        // The constructor takes transit, institution, account, which is not the order of the
        // fields on screen.
        new SaveBankInformation().execute(new BankingInformation(transit, institution, account));
    }

    class BankNameLookup extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... ids) {
            return new ContentManager().getBankNameById(ids[0]);
        }

        @Override
        protected void onPostExecute(String name) {
            mBankNameTx.setText(name);
        }
    }

    class SaveBankInformation extends AsyncTask<BankingInformation, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // The loading screen stays up until onPostExecute removes it, whatever the result.
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Integer doInBackground(BankingInformation... info) {
            return new ContentManager().updateBankInformation(PersistenceHelper.userInfo.getEeClId(), info[0]);
        }

        @Override
        protected void onPostExecute(Integer code) {
            Utils.addLoadingScreen(getActivity(), false);
            // Any other code, e.g. 500, keeps the screen open with the typed values so the user
            // can save again.
            if (code == 200) {
                ProfileForm.close(BankingInfoEditFragment.this);
            } else {
                AlertUtil.showGenericSaveError(getActivity());
            }
        }
    }
}
