// Stand-in for the pickimage library's dialog (com.vansuita.pickimage is not served): offers camera and gallery, hands back the picked bitmap.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.InputStream;

/**
 * The dialog stays open while the camera or gallery app runs, so that their answer reaches it; a
 * cancelled pick leaves it open for another try.
 */
public class PickImageDialog extends DialogFragment {
    public static final String TAG = "PickImageDialog";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private PickSetup mSetup = new PickSetup();
    private IPickResult mOnPickResult;
    private IPickCancel mOnPickCancel;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.mSetup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        mOnPickResult = listener;
        return this;
    }

    public PickImageDialog setOnPickCancel(IPickCancel listener) {
        mOnPickCancel = listener;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        Button camera = new Button(context);
        camera.setText(mSetup.getCameraButtonText());
        camera.setOnClickListener(v -> pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
        Button gallery = new Button(context);
        gallery.setText(mSetup.getGalleryButtonText());
        gallery.setOnClickListener(v -> pick(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY));
        buttons.addView(camera);
        buttons.addView(gallery);
        return new AlertDialog.Builder(context)
                .setTitle(mSetup.getTitle())
                .setView(buttons)
                .setNegativeButton(mSetup.getCancelText(), (d, which) -> {
                    if (mOnPickCancel != null) mOnPickCancel.onCancelClick();
                })
                .create();
    }

    private void pick(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            deliver(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) return;
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // The camera intent carries no EXTRA_OUTPUT, so this extra holds only a small
            // thumbnail, while the library saves the full photo to a file through its
            // FileProvider.
            bitmap = data.getExtras().getParcelable("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            bitmap = decode(data.getData());
        }
        deliver(bitmap);
    }

    private void deliver(Bitmap bitmap) {
        dismissAllowingStateLoss();
        if (mOnPickResult != null) mOnPickResult.onPickResult(new PickResult(bitmap));
    }

    /** Decodes the picked image, halving it until its longer side fits the setup's max size. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            int longer = Math.max(options.outWidth, options.outHeight);
            while (mSetup.getMaxSize() > 0 && longer / sample > mSetup.getMaxSize()) sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
