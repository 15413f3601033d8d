package portal.aqua.profile.preferences;

import androidx.fragment.app.Fragment;

public class ProfilePreferencesEditFragment extends Fragment {
}
