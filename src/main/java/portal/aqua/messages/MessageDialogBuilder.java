package portal.aqua.messages;

import android.app.Activity;
import android.app.AlertDialog;

import portal.aqua.entities.MessageDetail;

public class MessageDialogBuilder extends AlertDialog.Builder {
    public MessageDialogBuilder(MessageDetail message, Activity activity, int containerId) {
        super(activity);
    }
}
