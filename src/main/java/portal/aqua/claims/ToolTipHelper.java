package portal.aqua.claims;

import android.app.Activity;
import android.view.View;

import portal.aqua.utils.AlertUtil;

/**
 * Shows its text when the view it listens to is clicked.
 */
public class ToolTipHelper implements View.OnClickListener {
    private final String mText;
    private final Activity mActivity;

    public ToolTipHelper(String text, Activity activity) {
        mText = text;
        mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        AlertUtil.show(null, mText, mActivity);
    }
}
