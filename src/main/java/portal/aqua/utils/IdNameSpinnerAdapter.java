package portal.aqua.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import portal.aqua.entities.IdName;
import portal.aqua.utils.dictionary.Loc;

/**
 * Spinner adapter for IdName values. It attaches itself to the spinner. Row 0 is a "select"
 * prompt, so nothing counts as selected until the user picks a value (or selectedId names one).
 */
public class IdNameSpinnerAdapter extends BaseAdapter {
    private final ArrayList<IdName> mItems;
    private final Spinner mSpinner;
    private final LayoutInflater mInflater;

    public IdNameSpinnerAdapter(Context context, Spinner spinner, ArrayList<IdName> items, String selectedId) {
        mItems = items != null ? items : new ArrayList<>();
        mSpinner = spinner;
        mInflater = LayoutInflater.from(context);
        spinner.setAdapter(this);
        int selected = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() != null && mItems.get(i).getId().equals(selectedId)) {
                selected = i + 1;
            }
        }
        spinner.setSelection(selected);
    }

    public boolean isAnySelected() {
        return mSpinner.getSelectedItemPosition() > 0;
    }

    public String getSelectedId() {
        return isAnySelected() ? mItems.get(mSpinner.getSelectedItemPosition() - 1).getId() : null;
    }

    @Override
    public int getCount() {
        return mItems.size() + 1;
    }

    @Override
    public IdName getItem(int position) {
        return position == 0 ? null : mItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
        view.setText(position == 0 ? Loc.get("select") : getItem(position).getName());
        return view;
    }
}
