package portal.aqua.profile.bank;

import androidx.fragment.app.Fragment;

public class BankingInfoEditFragment extends Fragment {
}
