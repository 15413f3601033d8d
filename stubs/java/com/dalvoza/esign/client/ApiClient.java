// Stand-in for the e-sign REST client library's API client (not served by any registry): Retrofit over OkHttp.
package com.dalvoza.esign.client;

import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Makes the library's API interfaces: each call goes to the base path with the default headers. */
public class ApiClient {
    private String basePath;
    private final Map<String, String> defaultHeaders = new LinkedHashMap<>();
    private final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();

    public ApiClient(String basePath) {
        this.basePath = basePath;
        okBuilder.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            synchronized (defaultHeaders) {
                for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(request.build());
        });
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void addDefaultHeader(String name, String value) {
        synchronized (defaultHeaders) {
            defaultHeaders.put(name, value);
        }
    }

    public OkHttpClient.Builder getOkBuilder() {
        return okBuilder;
    }

    public <S> S createService(Class<S> serviceClass) {
        String url = basePath.endsWith("/") ? basePath : basePath + "/";
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(okBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
