/*
 * Shared helpers for the signing tests: a listener that writes each call as one text line, direct
 * access to recipient state in EsignServer, opening the activity the SDK started, and lookups of
 * the web view, the page fragment and open dialogs. All lookups go through the activity's support
 * fragment manager, so dialog() misses dialogs held in a child fragment manager.
 */
package com.dalvoza.androidsdk.signing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.dalvoza.androidsdk.exceptions.DSSigningException;
import com.dalvoza.androidsdk.listeners.DSCaptiveSigningListener;
import com.dalvoza.androidsdk.ui.R;
import com.dalvoza.androidsdk.ui.fragments.OnlineSigningFragment;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.esign.EsignServer;

/** The app's part in signing tests: the listener, the stand-in's envelopes and the screens' parts. */
final class SigningSession {
    /**
     * No instances; every member is static.
     */
    private SigningSession() {}

    /** Records the listener's calls, one line each. */
    static final class Calls implements DSCaptiveSigningListener {
        /**
         * Each line is the event word followed by its arguments joined by single spaces; an empty
         * argument leaves a doubled or trailing space, as in "cancel env-5001 ".
         */
        final List<String> calls = new ArrayList<>();
        public void onStart(@NonNull String e) { calls.add("start " + e); }
        public void onSuccess(@NonNull String e) { calls.add("success " + e); }
        public void onError(@NonNull String e, @NonNull DSSigningException x) { calls.add("error " + e + " " + x.getMessage()); }
        /**
         * A null second argument would show up as the text "null", since string concatenation
         * writes null that way.
         */
        public void onCancel(@NonNull String e, String r) { calls.add("cancel " + e + " " + r); }
        public void onRecipientSigningSuccess(@NonNull String e, @NonNull String r) { calls.add("signed " + e + " " + r); }
        public void onRecipientSigningError(@NonNull String e, @NonNull String r, @NonNull DSSigningException x) {
            calls.add("refused " + e + " " + r + " " + x.getMessage());
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A recipient's live state on the stand-in. */
    static JsonObject recipient(String envelopeId, String kind, int index) {
        // Returns the live object, so tests can change the server's state through it; a missing
        // recipients object or kind ends in NullPointerException, and an index out of range throws
        // IndexOutOfBoundsException.
        return EsignServer.state().envelope(envelopeId).getAsJsonObject("recipients").getAsJsonArray(kind).get(index).getAsJsonObject();
    }

    /** Opens the activity the SDK started, as the system would. */
    static <T extends Activity> T open(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue and returns null when none is
        // left, which then fails on the next line with NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("started " + intent);
        // setup() takes the activity through create, start, resume and visible, as the system
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.ds_online_signing_web_view);
    }

    /** True once the signing page has sent its first message. */
    static boolean ready(FragmentActivity activity) {
        OnlineSigningFragment f = (OnlineSigningFragment) activity.getSupportFragmentManager().findFragmentByTag(OnlineSigningFragment.Companion.getTAG());
        // False as well while the signing fragment has not been added.
        return f != null && f.isSigningReady();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null unless the dialog is showing, which lets tests wait both for it to appear
        // and for it to be dismissed.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    /**
     * Works only for dialogs backed by android.app.AlertDialog; any other dialog throws
     * ClassCastException.
     */
    static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }
}
