package portal.aqua.enrollment;

import androidx.fragment.app.Fragment;

public class EnrollmentFragment extends Fragment {
}
