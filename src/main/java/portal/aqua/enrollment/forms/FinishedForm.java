package portal.aqua.enrollment.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.portal.App;
import portal.aqua.portal.MainActivity;
import portal.aqua.utils.dictionary.Loc;

/**
 * Last enrollment step, shown once the signed envelope is finished. Its button gives the drawer
 * back and leaves the enrollment.
 */
public class FinishedForm extends Form {

    View view = null;
    TextView message = null;
    Button button = null;

    public FinishedForm() {
        LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.form_generic, null);
        message = view.findViewById(R.id.message);
        button = view.findViewById(R.id.button);
    }

    @Override
    public String getTitle() {
        return Loc.get("enrollmentFinished");
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean showNext() {
        return false;
    }

    @Override
    public Form previous() {
        // The enrollment is signed, so there is no way back to the signing step.
        return null;
    }

    @Override
    public void syncLoadData() {
    }

    @Override
    public void displayData(Context context) {
        message.setText(Loc.get("enrollmentFinishedMessage"));
        button.setVisibility(View.VISIBLE);
        button.setText(Loc.get("ok"));
        button.setOnClickListener(v -> {
            // gotoEnroll hid the drawer and put the enrollment on the back stack.
            MainActivity.showHamburger();
            ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
        });
    }

    @Override
    public boolean displayDataOnNextLoadFail(Context context) {
        displayData(context);
        return true;
    }
}
