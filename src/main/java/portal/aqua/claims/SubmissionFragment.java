package portal.aqua.claims;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class SubmissionFragment extends Fragment {
    public static Fragment sSubmissionFragment;
    public static Activity sActivity;
    public static boolean sBeginningOfFlow;
    public static boolean sBackFromEditEnd;
}
