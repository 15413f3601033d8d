package portal.aqua.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.TimerTask;

import okhttp3.ResponseBody;

import portal.aqua.entities.ExtendSessionBody;
import portal.aqua.login.response.LoginResponseNew;
import portal.aqua.portal.MainActivity;
import portal.aqua.rest.ApiClient;
import portal.aqua.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in session: its idle timer and its end.
 */
public class SessionService {
    /**
     * The idle countdown; null while no session is watched.
     */
    public static TimerTask timerTask;

    public static void sessionWatcher(boolean watch) {
        if (watch) {
            IdleTimerActivity.startTimer();
        } else {
            IdleTimerActivity.stopTimer();
        }
    }

    /**
     * The member logs out: the session ends on the server and the login screen opens.
     */
    public static void logout() {
        endSession();
        MainActivity.setLogOut(false);
    }

    /**
     * The idle timer ran out: as logout, but the login screen says the session expired.
     */
    static void sessionExpired() {
        new Handler(Looper.getMainLooper()).post(() -> {
            endSession();
            MainActivity.setLogOut(true);
        });
    }

    private static void endSession() {
        final LoginResponseNew session = AuthHelper.getInstance().getLoginResponseNew();
        AuthHelper.getInstance().setLoginResponseNew(null);
        if (session == null) return;
        // Queued behind the calls made before it (ApiClient's dispatcher), such as the refusal of
        // the terms.
        new ApiClient().getAuthApiClient().create(ApiInterface.class)
                .setLogout("Bearer " + session.getIdToken(), new ExtendSessionBody(session.getRefreshToken()))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("SessionService", t.toString());
                    }
                });
    }
}
