/*
 * Builds each navigation drawer row from a DataModel. The icon string is drawn with the Font
 * Awesome font, so it renders as a glyph beside the label.
 */
package portal.aqua.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.utils.FontManager;

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {
    /**
     * Kept because ArrayAdapter offers no getter for the layout it was given, and getView needs it
     * to inflate new rows.
     */
    private final int mLayoutResourceId;

    public DrawerItemCustomAdapter(Context context, int layoutResourceId, DataModel[] data) {
        super(context, layoutResourceId, data);
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        // The layout must contain TextViews with ids imageViewIcon and textViewName; the icon is
        // text, not an image.
        TextView icon = row.findViewById(R.id.imageViewIcon);
        TextView name = row.findViewById(R.id.textViewName);
        DataModel item = getItem(position);
        // Applied on every bind, recycled rows included, before the glyph text is set.
        FontManager.setAwesomeIcons(icon, getContext(), "fonts/fontawesome.ttf");
        icon.setText(item.icon);
        name.setText(item.name);
        return row;
    }
}
