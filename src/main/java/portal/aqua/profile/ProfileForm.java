/*
 * Static helpers that build the profile screens in code. inflate sets the title and returns the
 * view, form gives its formLayout, and the add methods append rows, labelled fields, spinners,
 * buttons and labels in the order they are called, each returning the new view for the caller to
 * keep. selectedId maps a spinner position back to the list that built it, so it needs the same
 * items in the same order that addChoice got. open and close move between these screens through
 * the activity's fragment back stack.
 */
package portal.aqua.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import java.util.ArrayList;
import java.util.List;

import portal.aqua.entities.IdName;
import portal.aqua.entities.Pair;

/**
 * The plain building blocks of My Profile and its editors: label/value rows, labelled fields and
 * choices, added in code to the formLayout of fragment_profile_form.
 */
public class ProfileForm {

    public static View inflate(LayoutInflater inflater, ViewGroup container, String title) {
        // Inflated with attachToRoot false, so the fragment returns this view from onCreateView
        // and the fragment manager attaches it.
        View v = inflater.inflate(R.layout.fragment_profile_form, container, false);
        ((TextView) v.findViewById(R.id.titleTx)).setText(title);
        return v;
    }

    public static LinearLayout form(View v) {
        return v.findViewById(R.id.formLayout);
    }

    /**
     * A row whose value is "HEADER" is a section title; other rows show the label over the value.
     */
    public static View addRow(LinearLayout layout, Pair pair) {
        Context context = layout.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Twelve raw pixels above and below separate consecutive rows, since setPadding takes
        // pixels, not dp.
        row.setPadding(0, 12, 0, 12);
        TextView key = new TextView(context);
        key.setText(pair.getKey());
        row.addView(key);
        // The check is null-safe, so a null value gives an ordinary two-line row.
        if ("HEADER".equals(pair.getValue())) {
            key.setTypeface(Typeface.DEFAULT_BOLD);
            key.setTextColor(context.getColor(R.color.colorPrimary));
        } else {
            TextView value = new TextView(context);
            value.setText(pair.getValue());
            value.setTextColor(context.getColor(R.color.black));
            row.addView(value);
        }
        layout.addView(row);
        return row;
    }

    public static void addRows(LinearLayout layout, List<Pair> pairs) {
        for (Pair pair : pairs) {
            addRow(layout, pair);
        }
    }

    /**
     * The label goes in first, so it sits above the field; inputType takes InputType flags, e.g.
     * TYPE_CLASS_NUMBER for digits only.
     */
    public static EditText addField(LinearLayout layout, String label, String value, int inputType) {
        addLabel(layout, label);
        EditText editText = new EditText(layout.getContext());
        editText.setInputType(inputType);
        editText.setText(value);
        layout.addView(editText);
        return editText;
    }

    /**
     * A spinner of the names of items, the one with selectedId chosen.
     */
    public static Spinner addChoice(LinearLayout layout, String label, List<IdName> items, String selectedId) {
        List<String> names = new ArrayList<>();
        // Position 0 is kept when no id matches or selectedId is null, and the last match wins if
        // ids repeat; e.g. ids A, B, C with selectedId B give selection 1.
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            names.add(items.get(i).getName());
            // Items with a null id are never selected, so equals is never called on null.
            if (items.get(i).getId() != null && items.get(i).getId().equals(selectedId)) {
                selected = i;
            }
        }
        return addChoice(layout, label, names, selected);
    }

    public static Spinner addChoice(LinearLayout layout, String label, List<String> names, int selected) {
        addLabel(layout, label);
        Spinner spinner = new Spinner(layout.getContext(), Spinner.MODE_DROPDOWN);
        spinner.setAdapter(new ArrayAdapter<>(layout.getContext(), android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setSelection(selected);
        layout.addView(spinner);
        return spinner;
    }

    public static String selectedId(Spinner spinner, List<IdName> items) {
        // The position is -1 when nothing is selected, as with an empty list; that or any position
        // past the end of items gives null instead of an exception.
        int position = spinner.getSelectedItemPosition();
        return position < 0 || position >= items.size() ? null : items.get(position).getId();
    }

    public static Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    public static TextView addLabel(LinearLayout layout, String label) {
        TextView textView = new TextView(layout.getContext());
        textView.setText(label);
        textView.setPadding(0, 16, 0, 0);
        layout.addView(textView);
        return textView;
    }

    /**
     * Opens a screen over the current one in MainActivity's content frame; Back returns.
     */
    public static void open(Fragment from, Fragment to) {
        // replace takes the current screen out of content_frame and addToBackStack records the
        // step, so Back or close restores it; the fragment must still be attached here.
        from.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, to).addToBackStack(null).commit();
    }

    public static void close(Fragment fragment) {
        // A fragment already detached from its activity, e.g. when a task finishes late, pops
        // nothing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
