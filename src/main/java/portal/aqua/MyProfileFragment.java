package portal.aqua.profile;

import androidx.fragment.app.Fragment;

public class MyProfileFragment extends Fragment {
}
