package portal.aqua.rest.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import portal.aqua.login.AuthHelper;

/**
 * Sends the signed-in session's id token with every call.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        if (AuthHelper.getInstance().getLoginResponseNew() != null) {
            request.header("Authorization", "Bearer " + AuthHelper.getInstance().getLoginResponseNew().getIdToken());
        }
        return chain.proceed(request.build());
    }
}
