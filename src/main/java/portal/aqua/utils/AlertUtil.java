/*
 * Static helpers that show dialogs with text looked up through Loc: a plain alert with one OK
 * button, save-error alerts built on it, a photo preview and a yes/no confirmation.
 * showServerError prefers the message ErrorMessage extracts from the response and falls back to a
 * generic blurb when that is null or empty. showImageAsset shows a loading overlay, has Picasso
 * load the image into the dialog's view and shows the dialog only once loading succeeds.
 */
package portal.aqua.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import aqua.portal.grouphealth.ca.R;

import com.squareup.picasso.Callback;

import portal.aqua.entities.ErrorMessage;
import portal.aqua.portal.App;
import portal.aqua.utils.dictionary.Loc;

import retrofit2.Response;

public class AlertUtil {

    public static void show(final String title, final String message, final Context context) {
        // With no context nothing is shown, and the caller is not told.
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(Loc.get("ok"), null);
        builder.show();
    }

    public static void showGenericSaveError(final Context context) {
        show(Loc.get("cannotSave"), Loc.get("generalValidationBlurb"), context);
    }

    public static void showServerError(final Response response, final Context context) {
        String serverMsg = null;
        if (response != null) {
            ErrorMessage errorMessage = new ErrorMessage(response);
            serverMsg = errorMessage.getMessage();
        }
        if (serverMsg == null || serverMsg.isEmpty()) serverMsg = Loc.get("internalServerErrorBlurb");
        show(Loc.get("cannotSave"), serverMsg, context);
    }


    public static void showImageAsset(String localImageUrl, final Activity activity) {
        final Dialog nagDialog = new Dialog(activity);
        nagDialog.setCancelable(true);
        nagDialog.setContentView(R.layout.photo_claim_dialog);

        ImageView imageview = nagDialog.findViewById(R.id.iv_preview_image);

        Utils.addLoadingScreen(activity, true);

        // Width 800 with height 0 lets Picasso scale the height to keep the aspect ratio. Both
        // callbacks clear the loading overlay, so a failed load does not leave it up.
        MyPicasso.getPicasso().load(localImageUrl).resize(800, 0).into(imageview, new Callback() {
            @Override
            public void onSuccess() {
                // Showing can throw if the activity is gone by the time the image arrives; that
                // exception is ignored.
                try {
                    Utils.addLoadingScreen(activity, false);
                    nagDialog.show();
                } catch (Exception e) {
                }

            }
            @Override
            public void onError() {
                Utils.addLoadingScreen(activity, false);
                Toast.makeText(App.getContext(), Loc.get("tryAgain"), Toast.LENGTH_LONG).show();
                try {
                    nagDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    public static void showConfirmation(Activity activity, String msg, final ConfirmationCallbackInterface ci) {
        showConfirmation(activity, msg, null, Loc.get("yes"), Loc.get("no"), ci);
    }

    public static void showConfirmation(Activity activity, String msg, String title, String yes, String no,
                                        final ConfirmationCallbackInterface ci) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Each button dismisses the dialog and calls ci once, with true for yes and false for no;
        // cancelling the dialog any other way does not call ci.
        builder.setPositiveButton(yes, (dialog, which) -> {
            dialog.dismiss();
            ci.resolved(true);
        });
        builder.setNegativeButton(no, (dialog, which) -> {
            dialog.dismiss();
            ci.resolved(false);

        });

        builder.show();
    }

    public interface ConfirmationCallbackInterface {
        void resolved(boolean isAffirmative);

    }
}
