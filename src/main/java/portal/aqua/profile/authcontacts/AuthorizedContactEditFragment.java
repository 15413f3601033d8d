/*
 * Form for adding or editing one authorized contact: first name, last name, a four-character PIN
 * and an expiry date chosen from a bounded calendar. The factories decide the mode, since
 * instanceForNew sets only "isNew" and instanceToEdit passes only the contact. onCreateView reads
 * those arguments to prefill the fields and to hide Delete for new contacts. Text watchers recolor
 * labels as the user types, and submit validates every field, builds or updates the contact with
 * an English-formatted date and hands it to SubmitLongOperation. Both background tasks call
 * ContentManager off the main thread, show a loading screen meanwhile, and go back on success or
 * show a server error.
 */
package portal.aqua.profile.authcontacts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import portal.aqua.claims.ToolTipHelper;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.AuthorizedContact;
import portal.aqua.portal.App;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.UserInteractionEditText;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

public class AuthorizedContactEditFragment extends Fragment
{
    private TextView
        mTitleTx,
        mFirstNameText, mLastNameText, mPinText, mDateText,
                        mPinTooltipIcon, mDateTooltipIcon, mCalenderText,
        mFooterText;
    private UserInteractionEditText mFirstNameEdit, mLastNameEdit, mPinEdit;
    private EditText mDateEdit;

    Button mDeleteButton, mCancelButton, mSubmitButton;
    LinearLayout mDeleteButtonLayout;

    ToolTipHelper mPinTooltipHelper, mDateTooltipHelper;

    /**
     * Two-digit day, abbreviated month name, four-digit year; used both to parse a stored
     * contact's expiry and to format dates.
     */
    static final String DATE_FORMAT_PATTERN = "dd MMM yyyy";

    private boolean isNew = false;
    private AuthorizedContact mContact = null;

    /**
     * Date the form will submit; it is filled from the contact, from a picker choice, or defaulted
     * by showDatePicker, and submit reads it.
     */
    private Date mExpiryDate = null;

    /**
     * Formats the on-screen field in the device's default locale, so month names can be localized.
     */
    DateFormat mLocaleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    /**
     * Uses English month names for the value sent to the server, so the stored string does not
     * depend on the device language.
     */
    DateFormat mEnglishDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.ENGLISH);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_authorized_contact_edit, container, false);

        // Arguments exist only when the fragment comes from one of the factories; in edit mode the
        // absent "isNew" key yields false, and in new mode the absent contact yields null.
        isNew = getArguments().getBoolean("isNew");
        mContact = (AuthorizedContact) getArguments().getSerializable("contact");

        mTitleTx = v.findViewById(R.id.titleTx);
        mFirstNameText = v.findViewById(R.id.firstNameText);
        mFirstNameEdit = v.findViewById(R.id.firstNameEdit);
        mLastNameText = v.findViewById(R.id.lastNameText);
        mLastNameEdit = v.findViewById(R.id.lastNameEdit);
        mPinText = v.findViewById(R.id.pinText);
        mPinEdit = v.findViewById(R.id.pinEdit);
        mPinTooltipIcon = v.findViewById(R.id.pinTooltipIcon);
        mDateText = v.findViewById(R.id.dateText);
        mDateEdit = v.findViewById(R.id.dateEdit);
        mDateTooltipIcon = v.findViewById(R.id.dateTooltipIcon);
        mCalenderText = v.findViewById(R.id.calendarText);

        mDeleteButton = v.findViewById(R.id.deleteButton);

        mFooterText = v.findViewById(R.id.footerText);

        mDeleteButtonLayout = v.findViewById(R.id.deleteButtonLayout);
        mDeleteButton = v.findViewById(R.id.deleteButton);
        mCancelButton = v.findViewById(R.id.cancelButton);
        mSubmitButton = v.findViewById(R.id.submitButton);

        // The watchers are attached before the fields are prefilled below, so setting an existing
        // contact's values also runs them and grays those labels.
        addNameListener(mFirstNameText, mFirstNameEdit);
        addNameListener(mLastNameText, mLastNameEdit);
        addPinListener(mPinEdit);

        // Text dictionary
        mTitleTx.setText(  Loc.get("authorizedContacts"));
        mFirstNameText.setText(Loc.get("firstName"));
        mLastNameText.setText( Loc.get("lastName"));
        mPinText.setText(      Loc.get("pin"));
        mDateText.setText(     Loc.get("expiryDate"));
        mFooterText.setText(   Loc.get("authorizedContactsDisclosure"));
        mDeleteButton.setText( Loc.get("delete"));
        mCancelButton.setText( Loc.get("cancel"));
        mSubmitButton.setText( Loc.get("submit"));

        // Set up the tooltips
        FontManager.setAwesomeIcons(mPinTooltipIcon, App.getContext(), "fonts/fontawesome.ttf");
        mPinTooltipIcon.setText(App.getContext().getString(R.string.fa_info_circle));
        mPinTooltipHelper = new ToolTipHelper(Loc.getWithContact("pinTooltip"),   getActivity());
        mPinText.setOnClickListener(mPinTooltipHelper);          // Provide a wider click area.
        mPinTooltipIcon.setOnClickListener(mPinTooltipHelper);

        FontManager.setAwesomeIcons(mDateTooltipIcon, App.getContext(), "fonts/fontawesome.ttf");
        mDateTooltipIcon.setText(App.getContext().getString(R.string.fa_info_circle));
        mDateTooltipHelper = new ToolTipHelper(Loc.getWithContact("expiryDateTooltip"), getActivity());
        mDateText.setOnClickListener(mDateTooltipHelper);        // Provide a wider click area.
        mDateTooltipIcon.setOnClickListener(mDateTooltipHelper);

        // Calendar
        FontManager.setAwesomeIcons(mCalenderText, App.getContext(), "fonts/fontawesome.ttf");
        mCalenderText.setText(App.getContext().getString(R.string.fa_calendar));
        // Opens the picker bounded by the allowed expiry window, starting from mExpiryDate.
        mCalenderText.setOnClickListener(view -> showDatePicker(mDateEdit.getText().toString()));

        // mContact comes only from instanceToEdit's arguments, isNew only from instanceForNew's.
        if (mContact != null)
        {
            mFirstNameEdit.setText(mContact.getFirstName());
            mLastNameEdit.setText( mContact.getLastName());
            mPinEdit.setText(      mContact.getPin());
            mDateEdit.setText(     mContact.getExpiryDate());

            // The field shows the stored string as it is, while mExpiryDate is parsed from it with
            // the same pattern so submit can reformat it.
            mExpiryDate = Utils.stringToDate(mContact.getExpiryDate(), DATE_FORMAT_PATTERN);
        }

        // Buttons
        if (isNew)
        {
            mDeleteButton.setVisibility(View.GONE);
        }
        else
        {
            mDeleteButton.setOnClickListener(view -> delete());
        }

        if (isNew)
        {
            // Hiding the whole row as well as the button removes the space it would take for a new
            // contact.
            mDeleteButtonLayout.setVisibility(View.GONE);
        }
        else
        {
            mDeleteButton.setOnClickListener(view -> delete());
        }

        // Cancel discards edits by returning to the previous screen without sending any request.
        mCancelButton.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());
        mSubmitButton.setOnClickListener(view -> submit());

        return v;
    }

    public static AuthorizedContactEditFragment instanceForNew()
    {
        AuthorizedContactEditFragment f = new AuthorizedContactEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("isNew", true);
        f.setArguments(args);
        return f;
    }

    public static AuthorizedContactEditFragment instanceToEdit(AuthorizedContact contact)
    {
        AuthorizedContactEditFragment f = new AuthorizedContactEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("contact", contact);
        f.setArguments(args);
        return f;
    }

    private void submit()
    {
        // Every check runs, so each invalid label turns red at once; the message shown comes from
        // the last failing check, so a short PIN together with an empty date shows the general
        // blurb rather than the PIN message.
        String error = null;

        if (mFirstNameEdit.length() == 0)
        {
            mFirstNameText.setTextColor(Color.RED);
            error = Loc.get("generalValidationBlurb");
        }

        if (mLastNameEdit.length() == 0)
        {
            mLastNameText.setTextColor(Color.RED);
            error = Loc.get("generalValidationBlurb");
        }

        if (!isPinValid())
        {
            mPinText.setTextColor(Color.RED);
            error = Loc.get("pinValidation");
        }

        if (mDateEdit.getText().length() == 0)
        {
            mDateText.setTextColor(Color.RED);
            error = Loc.get("generalValidationBlurb");
        }

        if (error != null)    // Show the validation error instead of submitting.
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(error).setPositiveButton(Loc.get("ok"), (dialog, which) -> dialog.dismiss()).show();
            return;
        }

        // Reformatted with English month names regardless of how the field displays the date.
        String dateString = mEnglishDateFormat.format(mExpiryDate);

        AuthorizedContact finalContact;
        if (isNew)
        {
            finalContact = new AuthorizedContact( mFirstNameEdit.getText().toString(),
                                                  mLastNameEdit.getText().toString(),
                                                  mPinEdit.getText().toString(),
                    dateString);
        }
        else // edit
        {
            // Editing reuses mContact, so fields set elsewhere on it, such as its contact id, go
            // along with the update.
            finalContact = mContact;
            finalContact.setFirstName(  mFirstNameEdit.getText().toString());
            finalContact.setLastName(   mLastNameEdit.getText().toString());
            finalContact.setPin(        mPinEdit.getText().toString());
            finalContact.setExpiryDate( dateString);
        }

        // Submit.
        new SubmitLongOperation().execute(finalContact);
    }

    private void delete()
    {
        AlertUtil.showConfirmation(getActivity(), Loc.get("authorizedContactDeleteConfirmation"), response ->
        {
            if (response)
            {
                // Only reachable when editing, because the Delete listener is set only when isNew
                // is false, so mContact is the contact being edited.
                new DeleteLongOperation().execute(mContact.getContactId());
            }
        });
    }

    private boolean isPinValid()
    {
        // Only the length is checked: exactly four characters, of any kind the field allows.
        return mPinEdit.getText().length() == 4;
    }

    private void addNameListener(TextView label, UserInteractionEditText editText)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable buffer)
            {
                // Runs on every change, so a label turned red by submit goes back to gray as soon
                // as the field has text and turns red again if it is cleared.
                if (editText.getText().length() > 0)
                {
                    label.setTextColor(Color.GRAY);
                }
                else
                {
                    label.setTextColor(Color.RED);
                }
            }
        });
    }

    private void addPinListener(UserInteractionEditText editText)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable buffer)
            {
                // Mirrors isPinValid: red for any length other than four, including while the user
                // is still typing the first digits.
                if (mPinEdit.getText().length() != 4)
                {
                    mPinText.setTextColor(Color.RED);
                }
                else
                {
                    mPinText.setTextColor(Color.GRAY);
                }
            }
        });
    }

    private void showServerError()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(Loc.get("cannotSave"));
        builder.setMessage(Loc.get("internalServerErrorBlurb"));
        // A null listener makes OK simply dismiss the dialog.
        builder.setPositiveButton(Loc.get("ok"), null);
        builder.show();
    }

    private void showDatePicker(String existingDateAsString)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        long startTime = c.getTimeInMillis();
        // The end of the window is today plus the menu's maximum number of months. With a maximum
        // of 12 it runs from today to the same day next year. Calendar.add clamps the day, so the
        // 31st plus one month lands on the last day of a shorter month.
        c.add(Calendar.MONTH, PersistenceHelper.menu.getAuthorizedContactsMaxExpiry());
        long endTime = c.getTimeInMillis();

        // With no date yet, the picker opens on the latest allowed date, and mExpiryDate takes
        // that value even if the dialog is cancelled; the field stays empty, so submit still
        // rejects the form.
        if (mExpiryDate == null)
        {
            mExpiryDate = c.getTime();
        }
        else
        {
            c.setTime(mExpiryDate);
        }

        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is needed.
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) ->
        {
            // A fresh Calendar keeps the current time of day; only the year, month and day come
            // from the picker.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mExpiryDate = calendar.getTime();
            // Filling the field and graying the label mirror what the text watchers do for the
            // other fields.
            mDateEdit.setText(mLocaleDateFormat.format(mExpiryDate));
            mDateText.setTextColor(Color.GRAY);
        }, mYear, mMonth, mDay);

        // Limits selection to the window from today to the maximum expiry computed above.
        datePickerDialog.getDatePicker().setMinDate(startTime);
        datePickerDialog.getDatePicker().setMaxDate(endTime);

        datePickerDialog.show();
    }

    class SubmitLongOperation extends AsyncTask<AuthorizedContact, Void, AuthorizedContact>
    {
        @Override
        protected AuthorizedContact doInBackground(AuthorizedContact... params)
        {
            // Stays null if the call throws, which onPostExecute treats as a failure.
            AuthorizedContact contact = null;

            try
            {
                String eeClId = PersistenceHelper.userInfo.getEeClId();
                // An inner class, so it can read the fragment's isNew to choose create or update.
                contact = isNew ? new ContentManager().createAuthorizedContact(eeClId, params[0]) :
                                  new ContentManager().updateAuthorizedContact(eeClId, params[0]);
            }
            catch (Exception e) { }

            return contact;
        }

        @Override
        protected void onPreExecute() { Utils.addLoadingScreen(getActivity(), true); }

        @Override
        protected void onPostExecute(AuthorizedContact result)
        {
            Utils.addLoadingScreen(getActivity(), false);
            // If the fragment is no longer attached, no navigation or dialog follows.
            if (!isAdded()) return;
            // A non-null contact from the server means success and returns to the previous screen.
            if (result != null)
                getActivity().getSupportFragmentManager().popBackStack();
            else
                showServerError();
        }
    }

    class DeleteLongOperation extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            // Any exception becomes false, which shows the server error; otherwise the deletion
            // counts as a success.
            try
            {
                String eeClId = PersistenceHelper.userInfo.getEeClId();
                new ContentManager().deleteAuthorizedContact(eeClId, params[0]);
            }
            catch (Exception e) { return false; }

            return true;
        }

        @Override
        protected void onPreExecute() { Utils.addLoadingScreen(getActivity(), true); }

        @Override
        protected void onPostExecute(Boolean success)
        {
            Utils.addLoadingScreen(getActivity(), false);
            if (!isAdded()) return;
            if (success)
                getActivity().getSupportFragmentManager().popBackStack();
            else
                showServerError();
        }
    }
}
