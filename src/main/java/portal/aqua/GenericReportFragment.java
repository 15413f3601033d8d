package portal.aqua.benefits.reports;

import androidx.fragment.app.Fragment;

public class GenericReportFragment extends Fragment {
}
