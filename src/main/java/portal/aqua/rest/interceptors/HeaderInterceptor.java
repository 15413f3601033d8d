package portal.aqua.rest.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import portal.aqua.login.AuthHelper;
import portal.aqua.login.response.LoginResponseNew;

/**
 * Sends the signed-in session's id token with every call.
 */
public class HeaderInterceptor implements Interceptor {
    /**
     * The session the call is made in: a client is built for each call, so a call still queued
     * when the session ends keeps its token.
     */
    private final LoginResponseNew mSession = AuthHelper.getInstance().getLoginResponseNew();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        if (mSession != null) {
            request.header("Authorization", "Bearer " + mSession.getIdToken());
        }
        return chain.proceed(request.build());
    }
}
