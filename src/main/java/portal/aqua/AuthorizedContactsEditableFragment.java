package portal.aqua.profile.authcontacts;

import androidx.fragment.app.Fragment;

public class AuthorizedContactsEditableFragment extends Fragment {
}
