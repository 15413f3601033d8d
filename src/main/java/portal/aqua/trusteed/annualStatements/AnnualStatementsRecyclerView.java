/*
 * Adapter over Pair rows whose key is the title and whose value identifies the statement file.
 * Position 0 always uses the header layout with its text hidden; each later row shows its title
 * with a localized "view" label and an external-link icon, or only the empty-list text when its
 * key contains it. Tapping the label or icon calls showPDF, which hands MainActivity a
 * PDFManagerAsyncTask that downloads the statement for the current user and saves it.
 */
package portal.aqua.trusteed.annualStatements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import aqua.portal.grouphealth.ca.R;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Pair;
import portal.aqua.portal.App;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.PDFManagerAsyncTask;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

public class AnnualStatementsRecyclerView extends RecyclerView.Adapter<AnnualStatementsRecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * The fragment's own list, never copied, so getItemCount follows its current size.
     */
    private List<Pair> mData;
    private LayoutInflater mInflater;
    public FragmentActivity activity;

    // data is passed into the constructor
    public AnnualStatementsRecyclerView(Context context, List<Pair> data, FragmentActivity activity) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.activity = activity;
    }

    // inflates the row layout from xml when needed
    @Override
    public AnnualStatementsRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header and item rows share one ViewHolder; row 0 only touches key, so header_row needs
        // only that view.
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.header_row, parent, false);
            return new AnnualStatementsRecyclerView.ViewHolder(view);

        } else if (viewType == TYPE_ITEM) {
            // inflate the item Layout
            View view = mInflater.inflate(R.layout.generic_row3, parent, false);
            return new AnnualStatementsRecyclerView.ViewHolder(view);
        }
        return null;

    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(AnnualStatementsRecyclerView.ViewHolder holder, int position) {
        // Matches isPositionHeader, so whatever pair sits at index 0 is never shown, even after a
        // successful load.
        if (position == 0) {
            holder.key.setText(mData.get(position).getKey());
            holder.key.setVisibility(View.GONE);
        } else {
            // Case-insensitive substring test, e.g. if the localized text were "Empty", a key
            // "EMPTY LIST" matches; INVISIBLE hides the label and icon but keeps the row's size.
            if (mData.get(position).getKey().toLowerCase().contains(Loc.get("emptyList").toLowerCase())) { // if list is empty show Empty List without icon
                holder.key.setText(Loc.get("emptyList"));
                holder.value.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.key.setText(mData.get(position).getKey());
                holder.value.setText(Loc.get("view"));
                // Holders are recycled, so visibility is reset here; a holder last used for the
                // empty row would otherwise keep its label and icon hidden.
                holder.value.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                FontManager.setAwesomeIcons(holder.icon, App.getContext(), "fonts/fontawesome.ttf");
                holder.icon.setText(App.getContext().getString(R.string.fa_external_link));
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getInternetAccess();
                        // The position is read at click time, not captured at bind, so the tap
                        // opens the row now shown; a key "Statement A" saves as "Statement A.pdf".
                        Pair pair = mData.get(holder.getBindingAdapterPosition());
                        showPDF(pair.getValue(), pair.getKey() + ".pdf");
                    }
                });

                holder.value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getInternetAccess();
                        Pair pair = mData.get(holder.getBindingAdapterPosition());
                        showPDF(pair.getValue(), pair.getKey() + ".pdf");
                    }
                });
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView key;
        public TextView value;
        public TextView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
            icon = itemView.findViewById(R.id.icon);


        }
    }

    /**
     * show PDF
     *
     * @param link     String id of the annual statement to download
     * @param filename String file's name
     */
    private void showPDF(String link, String filename) {
        // Static reference to the running MainActivity; when it is null the download never starts.
        MainActivity activity = (MainActivity) MainActivity.sAppCompactActivity;

        PDFManagerAsyncTask task = new PDFManagerAsyncTask(activity, new PDFManagerAsyncTask.ResponseBodyInterface() {
            @Override
            public ResponseBody responseBody() throws IOException {
                // Runs when the task asks for the body, not when showPDF is called, using the user
                // id current at that moment.
                return new ContentManager().getFileResponseBodyForAnnualStatements(PersistenceHelper.userInfo.getEeClId(), link);
            }
        });
        if (activity != null) {
            activity.savePDFToStorageIntent(filename, task);
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
