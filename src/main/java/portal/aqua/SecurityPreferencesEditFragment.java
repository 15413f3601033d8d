package portal.aqua.security;

import androidx.fragment.app.Fragment;

public class SecurityPreferencesEditFragment extends Fragment {
}
