/*
 * Builds Retrofit instances for the portal's services, each on its own OkHttp client. getClient
 * and getAuthApiClient build their instance on first call, cache it per ApiClient object and share
 * one static dispatcher, so queued calls from both run one at a time. Only getClient adds the
 * persistent cookie jar, long timeouts, disabled redirects and the connectivity, header and
 * status-polling interceptors. The two unsecure getters build a fresh client on every call with
 * logging only, outside the shared dispatcher. Every client's logging interceptor comes from
 * createLoggingInterceptor.
 */
package portal.aqua.rest;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import portal.aqua.persistentcookiejar.PersistentCookieJar;
import portal.aqua.persistentcookiejar.cache.SetCookieCache;
import portal.aqua.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import portal.aqua.portal.App;
import portal.aqua.rest.interceptors.ConnectivityInterceptor;
import portal.aqua.rest.interceptors.HeaderInterceptor;
import portal.aqua.rest.interceptors.StatusUrlInterceptor;
import portal.aqua.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Cached per instance, not static: each new ApiClient builds its own Retrofit objects, though
     * they still share DISPATCHER.
     */
    Retrofit retrofit = null;
    Retrofit authRetrofit = null;

    /**
     * Applied in seconds and by getClient only, so each phase may wait up to five minutes; the
     * other clients keep OkHttp's defaults.
     */
    public static final int CONNECTION_TIMEOUT = 300;
    public static final int READ_TIMEOUT = 300;
    public static final int WRITE_TIMEOUT = 300;

    /**
     * Queued calls are sent one at a time, in the order they were made, so a logout does not
     * overtake the call made before it in the session (the refusal of the terms).
     */
    private static final Dispatcher DISPATCHER = new Dispatcher();
    static {
        DISPATCHER.setMaxRequests(1);
    }

    public Retrofit getAuthApiClient() {
        // The URL is read on every call but used only when the instance is first built, so later
        // changes to it do not reach a cached authRetrofit.
        String baseURL = Constants.getAuthURL();
        if (authRetrofit == null) {
           HttpLoggingInterceptor loggingInterceptor =  createLoggingInterceptor();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .dispatcher(DISPATCHER)
                    .addInterceptor(loggingInterceptor)
                    .build();

            authRetrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();
        }

        return authRetrofit;
    }

    public Retrofit getClient() {
       String baseURL = Constants.getURL();
        if (retrofit == null) {
            HttpLoggingInterceptor loggingInterceptor = createLoggingInterceptor();

            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getContext()));

            // Application interceptors run in the order added, so StatusUrlInterceptor sees
            // requests after ConnectivityInterceptor and HeaderInterceptor, and the requests it
            // issues itself pass only through the logging interceptor; followRedirects(false)
            // hands 3xx responses back to the caller instead of following them.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .dispatcher(DISPATCHER)
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .addInterceptor(new ConnectivityInterceptor())
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(new StatusUrlInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();
        }

        return retrofit;
    }

    public Retrofit getUnsecureClient() {
        HttpLoggingInterceptor loggingInterceptor = createLoggingInterceptor();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        // Path segments are stripped before Constants.server sees the address; "/api2" is removed
        // before "/api" because the other order would turn "host/api2/" into "host/2/".
        String baseURL = Constants.server("https://portal-api.example/api/".replace("/api2","").replace("/api","").replace("/production_api",""));

        return new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
    public Retrofit getRegularUnsecureClient() {
        HttpLoggingInterceptor loggingInterceptor = createLoggingInterceptor();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        String baseURL = Constants.server("https://portal.example/".replace("/api2","").replace("/api","").replace("/production_api",""));

        return new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    HttpLoggingInterceptor createLoggingInterceptor(){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // NONE keeps headers and bodies out of the log for all four clients; raising the level
        // here traces their traffic.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        return loggingInterceptor;
    }
}
