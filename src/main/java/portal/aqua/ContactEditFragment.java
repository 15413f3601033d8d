package portal.aqua.profile.contact;

import androidx.fragment.app.Fragment;

public class ContactEditFragment extends Fragment {
    public boolean showFullForm;
}
