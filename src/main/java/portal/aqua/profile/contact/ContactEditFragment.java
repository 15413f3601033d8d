/*
 * Builds a contact form from the cached PersistenceHelper.contact and saves it back to the server.
 * onCreateView takes the email, home and mobile values from the contact points and the first
 * address. It adds the home phone only when showFullForm is true, and the address fields only when
 * it is true and an address exists. save validates with isReadyToUpdate and builds a new Contact
 * from the fields that exist. UpdateContactInformation sends it under a loading screen, and on
 * success the cached contact and address lists are cleared and the screen closes.
 */
package portal.aqua.profile.contact;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Address;
import portal.aqua.entities.Contact;
import portal.aqua.entities.ContactPoint;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Constants;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

/**
 * Edits the member's contact information (toolbar code 100): email and mobile, and with
 * showFullForm also the home phone and the address. Saved with updateContactInfo.
 */
public class ContactEditFragment extends Fragment {
    /**
     * Must be set before the view is created, since it decides which fields exist, and so whether
     * save sends the home phone and address.
     */
    public boolean showFullForm;

    /**
     * Fields that were not built stay null; text reads them as empty strings.
     */
    private EditText mEmailEd, mHomePhoneEd, mCellularPhoneEd, mLine1Ed, mLine2Ed, mCityEd, mZipEd;
    /**
     * The first server address, kept so save can reuse its type and state.
     */
    private Address mAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("contactInformation"));
        LinearLayout form = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_CONTACT_INFO);

        Contact contact = PersistenceHelper.contact;
        String email = "", home = "", cellular = "";
        if (contact != null) {
            // A point matching several kinds counts as cellular before home and home before email,
            // and when a kind repeats the last point wins.
            for (ContactPoint item : contact.getContactPoints()) {
                if (item.isCellular()) {
                    cellular = item.getValue();
                } else if (item.isHome()) {
                    home = item.getValue();
                } else if (item.isEmail()) {
                    email = item.getValue();
                }
            }
            if (contact.getAddress() != null && !contact.getAddress().isEmpty()) {
                mAddress = contact.getAddress().get(0);
            }
        }

        mEmailEd = ProfileForm.addField(form, Loc.get("personalEmail"), email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        if (showFullForm) {
            mHomePhoneEd = ProfileForm.addField(form, Loc.get("home"), home, InputType.TYPE_CLASS_PHONE);
        }
        mCellularPhoneEd = ProfileForm.addField(form, Loc.get("mobile"), cellular, InputType.TYPE_CLASS_PHONE);
        // The address is edited in place; its province stays as the server has it.
        if (showFullForm && mAddress != null) {
            // A missing line list is treated as empty, and only the first two lines can be edited.
            ArrayList<String> line = mAddress.getLine() == null ? new ArrayList<>() : mAddress.getLine();
            mLine1Ed = ProfileForm.addField(form, Loc.get("address1"), line.size() > 0 ? line.get(0) : "", InputType.TYPE_CLASS_TEXT);
            mLine2Ed = ProfileForm.addField(form, Loc.get("address2"), line.size() > 1 ? line.get(1) : "", InputType.TYPE_CLASS_TEXT);
            mCityEd = ProfileForm.addField(form, Loc.get("city"), mAddress.getCity(), InputType.TYPE_CLASS_TEXT);
            mZipEd = ProfileForm.addField(form, Loc.get("zip"), mAddress.getZip(), InputType.TYPE_CLASS_TEXT);
        }
        ProfileForm.addButton(form, Loc.get("save"), b -> save());
        return v;
    }

    /**
     * A field that was never added reads as empty, so the checks and save also work on the short
     * form.
     */
    private String text(EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * The checks of the claim flows' contact form: a valid email (or none) and phones of 0 or 10
     * characters.
     */
    boolean isReadyToUpdate() {
        String error = null;
        if (!Utils.isValidEmail(text(mEmailEd))) {
            error = Loc.get("email");
        } else if (text(mHomePhoneEd).length() != 10 && text(mHomePhoneEd).length() != 0) {
            error = Loc.get("phoneNumber");
        } else if (text(mCellularPhoneEd).length() != 10 && text(mCellularPhoneEd).length() != 0) {
            error = Loc.get("phoneNumber");
        }
        if (error != null) {
            new AlertDialog.Builder(getActivity()).setTitle(Loc.get("cannotSave"))
                    .setMessage(Loc.get("generalValidationBlurb") + ":" + '\n' + error)
                    .setPositiveButton(Loc.get("ok"), null).show();
            return false;
        }
        return true;
    }

    private void save() {
        if (!isReadyToUpdate()) return;
        ArrayList<ContactPoint> points = new ArrayList<>();
        // The email and mobile points are sent even when empty.
        points.add(ContactPoint.initAsEmail(text(mEmailEd)));
        if (mHomePhoneEd != null) {
            points.add(ContactPoint.initAsHomePhone(text(mHomePhoneEd)));
        }
        points.add(ContactPoint.initAsCellularPhone(text(mCellularPhoneEd)));
        // An empty address list is sent when the address fields were not shown.
        ArrayList<Address> addresses = new ArrayList<>();
        if (mLine1Ed != null) {
            ArrayList<String> line = new ArrayList<>();
            line.add(text(mLine1Ed));
            if (!text(mLine2Ed).isEmpty()) line.add(text(mLine2Ed));
            // Lines after the second are not sent, and an empty second line is left out.
            addresses.add(new Address(mAddress.getType(), line, text(mCityEd), mAddress.getState(), text(mZipEd)));
        }
        // The keyboard is hidden before the loading screen covers the form.
        Utils.hideSoftKeyboardFromView(mEmailEd);
        new UpdateContactInformation().execute(new Contact(points, addresses));
    }

    /**
     * updateContactInfo answers 200 whenever the call completed and leaves a null contact after a
     * refusal, so both are looked at.
     */
    class UpdateContactInformation extends AsyncTask<Contact, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(Contact... contacts) {
            int result = new ContentManager().updateContactInfo(PersistenceHelper.userInfo.getEeClId(), contacts[0]);
            return result == 200 && PersistenceHelper.contact != null;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            Utils.addLoadingScreen(getActivity(), false);
            if (saved) {
                // Cleared only after a confirmed save; a failure leaves the cached lists and the
                // form as they were.
                PersistenceHelper.contactInfo.clear();
                PersistenceHelper.addressInfo.clear();
                ProfileForm.close(ContactEditFragment.this);
            } else {
                AlertUtil.showGenericSaveError(getActivity());
            }
        }
    }
}
