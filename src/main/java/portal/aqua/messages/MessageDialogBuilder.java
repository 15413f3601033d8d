/*
 * Builds a dialog from a message: the title is the subject and the body is rendered from HTML.
 * When either action URL is present, a vertical list of up to two tappable links becomes the
 * dialog's custom view. Each link first reports its index through MainActivity.postActionHistory,
 * then opens its URL with ACTION_VIEW.
 */
package portal.aqua.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import portal.aqua.entities.MessageDetail;
import portal.aqua.portal.MainActivity;

/**
 * The intercepted-message pop-up: the message's subject and body, and a link for each action URL
 * it has. Following a link records the action (index 0 or 1) on the server through
 * MainActivity.postActionHistory. The caller adds the buttons.
 */
public class MessageDialogBuilder extends AlertDialog.Builder {
    private final MessageDetail mMessage;
    private final Activity mActivity;

    public MessageDialogBuilder(MessageDetail message, Activity activity, int containerId) {
        super(activity);
        mMessage = message;
        mActivity = activity;
        setTitle(message.getSubject());
        setMessage(Html.fromHtml(message.getBody(), Html.FROM_HTML_MODE_COMPACT));

        if (message.hasAction() || message.hasSecondAction()) {
            LinearLayout links = new LinearLayout(activity);
            links.setOrientation(LinearLayout.VERTICAL);
            // Padding values are raw pixels, not dp.
            links.setPadding(60, 0, 60, 0);
            if (message.hasAction()) {
                links.addView(actionLink(0, message.getActionUrlLabel(), message.getActionUrl()));
            }
            if (message.hasSecondAction()) {
                links.addView(actionLink(1, message.getSecondActionUrlLabel(), message.getSecondActionUrl()));
            }
            setView(links);
        }
    }

    private TextView actionLink(int index, String label, String url) {
        TextView link = new TextView(mActivity);
        // An empty label shows the raw URL instead.
        link.setText(label.isEmpty() ? url : label);
        link.setPadding(0, 20, 0, 20);
        link.setOnClickListener(clicked -> {
            ((MainActivity) mActivity).postActionHistory(mMessage.getId(), index);
            String address = url;
            if (!address.startsWith("http://") && !address.startsWith("https://")) {
                address = "http://" + address;
            }
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        });
        return link;
    }
}
