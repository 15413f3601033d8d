package portal.aqua.claims.photo;

import androidx.fragment.app.Fragment;

import portal.aqua.claims.Step;

public class PhotoClaimFragment extends Fragment {
    public static Fragment sPhotoClaimFragment;
    public static Step sCurrentStep;
}
