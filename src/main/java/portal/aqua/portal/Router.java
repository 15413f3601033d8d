package portal.aqua.portal;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.claims.SubmissionFragment;

/**
 * Opens the app screen for a portal web path, in place of the current screen. A path with no
 * screen in the app is ignored.
 */
public class Router {

    public static void gotoPath(Fragment from, String path) {
        Fragment to = null;
        if ("/claims/submit-claim".equals(path)) {
            to = new SubmissionFragment();
        }
        if (to == null || from.getActivity() == null) {
            return;
        }
        from.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, to).addToBackStack(null).commit();
    }
}
