package portal.aqua.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import aqua.portal.grouphealth.ca.R;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.ErrorResponse;
import portal.aqua.portal.App;

public class Utils {
    private static AlertDialog sLoadingDialog;

    /**
     * The app makes some calls on the main thread (see ContentManager), so network on the main
     * thread is allowed.
     */
    public static void getInternetAccess() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One loading dialog at a time, over the given activity.
     */
    public static void addLoadingScreen(Activity activity, boolean show) {
        if (sLoadingDialog != null) {
            if (sLoadingDialog.isShowing()) sLoadingDialog.dismiss();
            sLoadingDialog = null;
        }
        if (show && activity != null && !activity.isFinishing()) {
            sLoadingDialog = new AlertDialog.Builder(activity)
                    .setView(activity.getLayoutInflater().inflate(R.layout.loading_screen, null))
                    .setCancelable(false)
                    .show();
            sLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    public static void setActionBarColor(Activity activity, boolean hide) {
        int color = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        activity.getWindow().setStatusBarColor(color);
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            if (hide) ((AppCompatActivity) activity).getSupportActionBar().hide();
            else ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorPrimary)));
        } else if (activity.getActionBar() != null) {
            if (hide) activity.getActionBar().hide();
            else activity.getActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorPrimary)));
        }
    }

    /**
     * No screen of the app handles Back itself, so the activity's own Back handling runs.
     */
    public static boolean tellFragments(FragmentActivity activity) {
        return false;
    }

    public static void savePreference(String key, String value) {
        PersistenceHelper.prefs().edit().putString(key, value).apply();
    }

    public static String getPreference(String key) {
        return PersistenceHelper.prefs().getString(key, null);
    }

    public static void saveErrorsInPreferences(ErrorResponse[] errors) {
        savePreference("apiErrors", new Gson().toJson(errors));
    }

    public static void onCall(String number, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * An empty email is valid: it clears the email.
     */
    public static boolean isValidEmail(String email) {
        return email.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideSoftKeyboardFromView(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for what is missing of the camera and gallery permissions; true when all are granted.
     */
    public static boolean getCameraGalleryPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, 1);
                return false;
            }
        }
        return true;
    }

    public static String encodeImage(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    public static String fileNameFromUri(Uri uri) {
        try (Cursor cursor = App.getContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64FromUri(Uri uri) {
        try (InputStream in = App.getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date stringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
