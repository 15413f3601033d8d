package portal.aqua.messages;

import androidx.fragment.app.Fragment;

public class MessagesFragment extends Fragment {
}
