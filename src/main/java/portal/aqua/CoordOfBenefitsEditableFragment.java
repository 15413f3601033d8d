package portal.aqua.benefits.cob;

import androidx.fragment.app.Fragment;

public class CoordOfBenefitsEditableFragment extends Fragment {
}
