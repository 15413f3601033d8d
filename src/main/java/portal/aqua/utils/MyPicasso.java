package portal.aqua.utils;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import portal.aqua.portal.App;
import portal.aqua.rest.interceptors.HeaderInterceptor;

/**
 * Picasso that loads the portal's images with the signed-in session's token.
 */
public class MyPicasso {
    private static Picasso sPicasso;

    public static synchronized Picasso getPicasso() {
        if (sPicasso == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
            sPicasso = new Picasso.Builder(App.getContext()).downloader(new OkHttp3Downloader(client)).build();
        }
        return sPicasso;
    }
}
