package portal.aqua.enrollment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import portal.aqua.enrollment.forms.ConfirmationForm;
import portal.aqua.enrollment.forms.Form;
import portal.aqua.utils.AlertUtil;
import portal.aqua.utils.Utils;

import retrofit2.HttpException;

/**
 * Shows the enrollment's forms one at a time, starting at the confirmation. The shown form is
 * loaded again on every resume, so coming back from the signing screen finishes the envelope.
 */
public class EnrollmentFragment extends Fragment implements Form.FormCallback {

    private FrameLayout frame = null;
    private Form current = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame = new FrameLayout(inflater.getContext());
        if (current == null) {
            current = new ConfirmationForm();
            current.setCallback(this);
        }
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        showForm(current);
    }

    /**
     * Forms call this from syncLoadData, off the main thread; the load then shows the new form.
     */
    @Override
    public void formGoToForm(Form form) {
        form.setCallback(this);
        current = form;
    }

    private void showForm(Form form) {
        Activity activity = getActivity();
        View view = form.getView();
        if (view.getParent() != frame) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.removeAllViews();
            frame.addView(view);
        }
        activity.setTitle(form.getTitle());
        new LoadForm(form).execute();
    }

    class LoadForm extends AsyncTask<Void, Void, Exception> {
        private final Form form;
        private final Activity activity = getActivity();

        LoadForm(Form form) {
            this.form = form;
        }

        @Override
        protected void onPreExecute() {
            Utils.addLoadingScreen(activity, true);
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                form.syncLoadData();
                return null;
            } catch (IOException | HttpException e) {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            Utils.addLoadingScreen(activity, false);
            if (error instanceof HttpException) {
                form.displayDataOnNextLoadFail(activity);
                AlertUtil.showServerError(((HttpException) error).response(), activity);
            } else if (error != null) {
                form.displayDataOnNextLoadFail(activity);
                AlertUtil.showGenericSaveError(activity);
            } else if (form == current) {
                form.displayData(activity);
            } else if (isResumed()) {
                // A form that moved on to another one during its load is not displayed; that one is.
                showForm(current);
            }
        }
    }
}
