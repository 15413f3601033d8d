/*
 * Lists the member's authorized contacts from the server and lets each one be opened for editing
 * or a new one be added. onCreateView builds the empty form and starts LoadContacts. Its
 * background step fetches the list for the signed-in member, and onPostExecute fills the form on
 * the main thread, putting the add button after the rows.
 */
package portal.aqua.profile.authcontacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.AuthorizedContact;
import portal.aqua.entities.Pair;
import portal.aqua.portal.MainActivity;
import portal.aqua.profile.ProfileForm;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Constants;
import portal.aqua.utils.dictionary.Loc;

/**
 * The authorized contacts (toolbar code 104): a row per contact opens it for editing or deleting,
 * the add button opens an empty form (AuthorizedContactEditFragment).
 */
public class AuthorizedContactsEditableFragment extends Fragment {

    /**
     * Set in onCreateView before the load starts, so onPostExecute has it.
     */
    private LinearLayout mForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ProfileForm.inflate(inflater, container, Loc.get("authorizedContacts"));
        mForm = ProfileForm.form(v);
        MainActivity.setEditButtonImage(false, Constants.FRAGMENT_AUTHORIZED_CONTACTS);
        new LoadContacts().execute();
        return v;
    }

    class LoadContacts extends AsyncTask<Void, Void, ArrayList<AuthorizedContact>> {
        @Override
        protected ArrayList<AuthorizedContact> doInBackground(Void... voids) {
            try {
                return new ContentManager().getAuthorizedContacts(PersistenceHelper.userInfo.getEeClId());
            } catch (Exception e) {
                // Any failure becomes null, which is shown as the server error row with no add
                // button.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AuthorizedContact> contacts) {
            // The load can end after the user has left the screen, and a detached fragment's form
            // is left alone.
            if (!isAdded()) return;
            if (contacts == null) {
                ProfileForm.addRow(mForm, new Pair(Loc.get("internalServerErrorBlurb"), ""));
                return;
            }
            for (AuthorizedContact contact : contacts) {
                // An expired contact shows the expired label before its date, any other contact
                // the expiry date label, each followed by ": " and the date.
                String expiry = Loc.get(contact.isExpired() ? "expired" : "expiryDate") + ": " + contact.getExpiryDate();
                View row = ProfileForm.addRow(mForm, new Pair(contact.getFullName(), expiry));
                // Each listener captures its own contact, so a row opens the editor for that
                // contact.
                row.setOnClickListener(r -> ProfileForm.open(AuthorizedContactsEditableFragment.this,
                        AuthorizedContactEditFragment.instanceToEdit(contact)));
            }
            ProfileForm.addButton(mForm, Loc.get("add"), b -> ProfileForm.open(AuthorizedContactsEditableFragment.this,
                    AuthorizedContactEditFragment.instanceForNew()));
        }
    }
}
