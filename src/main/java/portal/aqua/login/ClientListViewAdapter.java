/*
 * Adapter that shows each Client's name in the platform's single-line list row, one row per
 * client.
 */
package portal.aqua.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import portal.aqua.entities.Client;

/**
 * One row per client the member can sign in for.
 */
public class ClientListViewAdapter extends ArrayAdapter<Client> {
    public ClientListViewAdapter(Context context, ArrayList<Client> clients) {
        super(context, android.R.layout.simple_list_item_1, clients);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one and inflates a new row otherwise; the
        // text view with id text1 belongs to that platform layout.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return row;
    }
}
