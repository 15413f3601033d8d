/*
 * Gives OkHttp a cookie store built from an in-memory cache and a preferences-backed copy. The
 * constructor loads the saved cookies into the cache. Each response's cookies go to both stores.
 * Each request reads from the cache and prunes expired cookies from both.
 */
package portal.aqua.persistentcookiejar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import portal.aqua.persistentcookiejar.cache.SetCookieCache;
import portal.aqua.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

/**
 * A cookie jar whose persistent cookies survive the process; expired cookies are dropped.
 */
public class PersistentCookieJar implements CookieJar {
    private final SetCookieCache mCache;
    private final SharedPrefsCookiePersistor mPersistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        mCache = cache;
        mPersistor = persistor;
        mCache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Every cookie enters the cache; the persistor stores only the persistent ones.
        mCache.addAll(cookies);
        mPersistor.saveAll(cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> valid = new ArrayList<>();
        // The cache's iterator walks a copy, so removing from the cache inside this loop is
        // allowed.
        for (Iterator<Cookie> it = mCache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expiry is checked on every request, in milliseconds, against the device clock.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                mCache.remove(cookie);
                mPersistor.remove(cookie);
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        return valid;
    }
}
