package portal.aqua.profile.beneficiaries;

import androidx.fragment.app.Fragment;

public class BeneficiariesEditableFragment extends Fragment {
}
