package portal.aqua.enrollment.forms;

import android.content.Context;
import android.view.View;

import java.io.IOException;

/**
 * One step of the enrollment, shown by EnrollmentFragment. The host runs syncLoadData off the main
 * thread, then displayData (or displayDataOnNextLoadFail when the load threw) on the main thread.
 */
public abstract class Form {

    /**
     * What a form uses to move the host to another form.
     */
    public interface FormCallback {
        void formGoToForm(Form form);
    }

    /**
     * Set by the host before the form is loaded; null while no host shows the form.
     */
    protected FormCallback pCallback = null;

    public void setCallback(FormCallback callback) {
        pCallback = callback;
    }

    public abstract String getTitle();

    public abstract View getView();

    /**
     * True when the form offers a way forward of its own.
     */
    public abstract boolean showNext();

    /**
     * The form that comes before this one, or null for none.
     */
    public abstract Form previous();

    /**
     * Blocking network work; never called on the main thread.
     */
    public abstract void syncLoadData() throws IOException;

    public abstract void displayData(Context context);

    /**
     * Called instead of displayData when syncLoadData failed. True when the form shows something
     * in its place.
     */
    public abstract boolean displayDataOnNextLoadFail(Context context);
}
