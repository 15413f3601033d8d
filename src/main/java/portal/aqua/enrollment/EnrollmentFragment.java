package portal.aqua.enrollment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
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
     * Forms call this from syncLoadData, off the main thread, so the change is posted.
     */
    @Override
    public void formGoToForm(Form form) {
        form.setCallback(this);
        handler.post(() -> {
            current = form;
            if (isResumed()) {
                showForm(form);
            }
        });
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
        Utils.addLoadingScreen(activity, true);
        executor.execute(() -> {
            try {
                form.syncLoadData();
                handler.post(() -> {
                    Utils.addLoadingScreen(activity, false);
                    // A form that moved on to another one during its load is not displayed.
                    if (form == current) {
                        form.displayData(activity);
                    }
                });
            } catch (HttpException e) {
                e.printStackTrace();
                handler.post(() -> {
                    Utils.addLoadingScreen(activity, false);
                    form.displayDataOnNextLoadFail(activity);
                    AlertUtil.showServerError(e.response(), activity);
                });
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(() -> {
                    Utils.addLoadingScreen(activity, false);
                    form.displayDataOnNextLoadFail(activity);
                    AlertUtil.showGenericSaveError(activity);
                });
            }
        });
    }
}
