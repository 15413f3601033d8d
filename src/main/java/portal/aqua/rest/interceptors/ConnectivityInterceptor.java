package portal.aqua.rest.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import portal.aqua.utils.Utils;

/**
 * Fails a call at once when the device has no network.
 */
public class ConnectivityInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!Utils.isNetworkAvailable()) {
            throw new IOException("No network connection");
        }
        return chain.proceed(chain.request());
    }
}
