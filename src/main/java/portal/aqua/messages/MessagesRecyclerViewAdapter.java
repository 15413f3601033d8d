/*
 * Binds a list of Message objects to message list rows and sends a tap on a row to a detail
 * screen. onCreateViewHolder inflates a row, and ViewHolder caches its views. onBindViewHolder
 * takes the message at that position and sets the subject, type icon, received date, critical and
 * reply markers and read styling, then attaches a click listener. The listener chooses
 * ThreadFragment, ThreadMessageDetailFragment or MessageDetailFragment from the message's row type
 * and reply flag, and swaps it into content_frame on the back stack. iconForTypeId maps type ids
 * to glyph strings from resources.
 */
package portal.aqua.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import aqua.portal.grouphealth.ca.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import portal.aqua.entities.Message;
import portal.aqua.messages.threads.ThreadFragment;
import portal.aqua.messages.threads.ThreadMessageDetailFragment;
import portal.aqua.portal.App;
import portal.aqua.utils.Constants;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.dictionary.Loc;

public class MessagesRecyclerViewAdapter extends RecyclerView.Adapter<MessagesRecyclerViewAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty default with the caller's list reference, so rows
     * reflect whatever that list holds when they bind. A null list makes getItemCount throw.
     */
    private List<Message> mData = Collections.emptyList();
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public MessagesRecyclerViewAdapter(Context context, List<Message> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.messages_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= mData.size()) return; // guard against positions outside the current list

        Message msg = mData.get(position);

        // message subject
        if (msg.thread != null) {
            // The thread count is appended to the subject: a subject "Claim update" with 3 thread
            // messages shows "Claim update (3)". A null or empty thread shows the subject alone.
            int threadSize = msg.thread.size();
            if (threadSize > 0) {
                holder.subjectTx.setText(msg.getSubject() + " (" + threadSize + ")");
            } else {
                holder.subjectTx.setText(msg.getSubject());
            }
        } else {
            holder.subjectTx.setText(msg.getSubject());
        }

        // no message graphic
        if (msg.getMessageTypeId().equals("EMPTY")) {
            holder.iconTx.setVisibility(View.GONE);
            holder.criticalIconTx.setVisibility(View.GONE);
            holder.replyIconTx.setVisibility(View.GONE);
            holder.dateTx.setVisibility(View.GONE);
            holder.messageItemLayout.setOnClickListener(null);
            return;
        }

        // message icon
        FontManager.setAwesomeIcons(holder.iconTx, App.getContext(), "fonts/portal_icons.ttf");
        // The glyph comes from iconForTypeId and draws through the portal icon font set just
        // above. An unknown type yields an empty string and so a blank icon.
        String icon = iconForTypeId(msg.getMessageTypeId());
        holder.iconTx.setText(icon);
        holder.iconTx.setVisibility(View.VISIBLE);

        // message date
        String dateStr = Loc.get("received").replace("[placeholder]", msg.receivedDate);
        holder.dateTx.setText(dateStr);
        holder.dateTx.setVisibility(View.VISIBLE);

        Context ctx = App.getContext();
        // message is critical
        if (msg.getCritical()) {
            // Both branches set visibility and both colours because holders are recycled. Without
            // the else branch, a row reused after a critical message would keep the red
            // background.
            FontManager.setAwesomeIcons(holder.criticalIconTx, App.getContext(), "fonts/fontawesome.ttf");
            holder.criticalIconTx.setVisibility(View.VISIBLE);
            holder.iconTx.setBackgroundColor(ctx.getResources().getColor(R.color.red));
            holder.iconTx.setTextColor(ctx.getResources().getColor(R.color.white));
        } else {
            holder.criticalIconTx.setVisibility(View.GONE);
            holder.iconTx.setBackgroundColor(Color.TRANSPARENT);
            holder.iconTx.setTextColor(ctx.getResources().getColor(R.color.black));
        }

        // message is replyable
        if (msg.getCanReply()) {
            FontManager.setAwesomeIcons(holder.replyIconTx, App.getContext(), "fonts/fontawesome.ttf");
            if (msg.getCritical()) {
                // The reply icon follows the critical colouring, red for critical and black
                // otherwise, using the theme-aware getColor overload.
                holder.replyIconTx.setTextColor(ctx.getResources().getColor(R.color.red, ctx.getTheme()));
            } else {
                holder.replyIconTx.setTextColor(ctx.getResources().getColor(R.color.black, ctx.getTheme()));
            }
            holder.replyIconTx.setVisibility(View.VISIBLE);
        } else {
            holder.replyIconTx.setVisibility(View.GONE);
        }


        // message is read
        if (msg.getRead()) {
            // Unread messages show a bold subject and date. Normal weight is set explicitly for
            // read ones so a recycled bold row is reset.
            holder.subjectTx.setTypeface(null, Typeface.NORMAL);
            holder.dateTx.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.subjectTx.setTypeface(null, Typeface.BOLD);
            holder.dateTx.setTypeface(null, Typeface.BOLD);
        }


        // The listener is set on every bind (and cleared for the EMPTY row) so a recycled row
        // opens the message it now shows, not an earlier one.
        addClickToDetailScreenTo(holder.messageItemLayout, msg);
    }

    //
    // This keeps a reference to the message so that when the user clicks on the item, we can
    // access the message id.
    //
    public void addClickToDetailScreenTo(View view, Message msg) {
        // The destination is chosen when the tap happens, from the captured msg. Every branch
        // replaces content_frame and adds to the back stack, so Back returns to the list. The cast
        // requires the row's context to be a FragmentActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Group header rows open ThreadFragment with the whole message. A null row type
                // skips this branch and falls to the reply check.
                if (msg.getRowTypeId() != null && msg.getRowTypeId().equals("HEADER-MULTI-DETAIL")) {

                    //Fetch the thread message and display grouped messages for it
                    Fragment fragment = new ThreadFragment(msg);
                    FragmentManager fragmentManager = ((FragmentActivity)v.getContext()).getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(Constants.THREAD_FRAGMENT_NAME);
                    transaction.commit();
                }
                else if (msg.getCanReply()) {

                    // Fragment that displays the message and any forms necessary to satisfy the message.
                    ArrayList<String> messageIdList = new ArrayList<String>();
                    // A replyable single message goes to the thread detail screen as a one-element
                    // id list, opened at index 0.
                    messageIdList.add(msg.getId());
                    // No form version is passed from the list, so the detail fragment receives
                    // null here.
                    String formVersionId = null;

                    Fragment fragment = new ThreadMessageDetailFragment(messageIdList, 0, formVersionId);
                    FragmentManager fragmentManager = ((FragmentActivity)v.getContext()).getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(Constants.MESSAGE_FRAGMENT_NAME);
                    transaction.commit();

                } else {

                    // Fragment that simply displays the message.
                    Fragment fragment = new MessageDetailFragment();
                    // Messages that can't be replied to pass only their id, under the "messageId"
                    // bundle key.
                    Bundle args = new Bundle();
                    args.putString("messageId", msg.getId());
                    fragment.setArguments(args);
                    FragmentManager fragmentManager = ((FragmentActivity)v.getContext()).getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(Constants.MESSAGE_FRAGMENT_NAME);
                    transaction.commit();

                }
            }
        });
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView iconTx;
        public TextView criticalIconTx;
        public TextView replyIconTx;
        public TextView subjectTx;
        public TextView dateTx;
        public LinearLayout messageItemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each view is looked up once per holder here, and onBindViewHolder reuses it on every
            // bind.
            iconTx = itemView.findViewById(R.id.iconTx);
            criticalIconTx = itemView.findViewById(R.id.criticalIconTx);
            replyIconTx = itemView.findViewById(R.id.replyIconTx);
            subjectTx = itemView.findViewById(R.id.subjectTx);
            dateTx = itemView.findViewById(R.id.dateTx);
            messageItemLayout = itemView.findViewById(R.id.messageItemLayout);
        }
    }

    /**
     * Exact, case-sensitive matches map to string resources; for example "CLAIMS" gives
     * R.string.msg_claim. Any id that starts with MARKETING gives "X", and anything else gives an
     * empty string. A null id throws NullPointerException.
     */
    public static String iconForTypeId(String typeId) {
        Context ctx = App.getContext();
        if (typeId.equals("CLAIMS")) return ctx.getResources().getString(R.string.msg_claim);
        if (typeId.equals("PENSION")) return ctx.getResources().getString(R.string.msg_pension);
        if (typeId.equals("PROFILE")) return ctx.getResources().getString(R.string.msg_profile);
        if (typeId.equals("GENERAL")) return ctx.getResources().getString(R.string.msg_info);
        if (typeId.equals("PAYMENT")) return ctx.getResources().getString(R.string.msg_payment);
        if (typeId.equals("COVERAGE")) return ctx.getResources().getString(R.string.msg_coverage);
        // startsWith lets any id with the MARKETING prefix match, whatever follows it.
        if (typeId.startsWith("MARKETING")) return "X";
        return "";
    }
}
