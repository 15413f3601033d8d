package portal.aqua.login;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import portal.aqua.utils.Constants;

/**
 * Base of the signed-in screens: the session expires after Constants.TOUCH_TIMER without a touch.
 * The timer is static, so a bare instance can be used to report a touch.
 */
public class IdleTimerActivity extends AppCompatActivity {
    private static final Timer sTimer = new Timer("idle-timer", true);

    /**
     * Restarts the countdown of a running session timer.
     */
    public static synchronized void resetTimer() {
        if (SessionService.timerTask != null) {
            startTimer();
        }
    }

    static synchronized void startTimer() {
        stopTimer();
        SessionService.timerTask = new TimerTask() {
            @Override
            public void run() {
                SessionService.sessionExpired();
            }
        };
        sTimer.schedule(SessionService.timerTask, Constants.TOUCH_TIMER);
    }

    public static synchronized void stopTimer() {
        if (SessionService.timerTask != null) {
            SessionService.timerTask.cancel();
            SessionService.timerTask = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetTimer();
    }
}
