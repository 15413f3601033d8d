package portal.aqua.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import portal.aqua.login.IdleTimerActivity;

/**
 * If user information has been entered into a text window this will reset the app timeout clock.
 */
public class UserInteractionEditText extends EditText {
    /**
     * The two-argument constructor is the one used when the view is inflated from an XML layout.
     */
    public UserInteractionEditText(Context context) {
        super(context);
    }

    public UserInteractionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInteractionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on every text change, including changes made with setText, so changes made by code also
     * reset the idle timer.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        IdleTimerActivity.resetTimer();
    }
}
