/*
 * Writes persistent cookies to a private preferences file and reads them back as OkHttp cookies.
 * Each stored value is a URL built from the cookie's secure flag, domain and path, then a newline,
 * then the cookie's Set-Cookie text. loadAll splits the value and parses the cookie against that
 * URL.
 */
package portal.aqua.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the persistent (expiring) cookies in shared preferences, one entry per cookie, stored as
 * its Set-Cookie form.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences mPrefs;

    public SharedPrefsCookiePersistor(Context context) {
        mPrefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : mPrefs.getAll().values()) {
            // Splits at the first newline only: part 0 is the URL and part 1 the cookie text.
            String[] stored = ((String) value).split("\n", 2);
            Cookie cookie = Cookie.parse(HttpUrl.get(stored[0]), stored[1]);
            // Cookie.parse returns null for text it rejects; such entries are skipped but remain
            // stored.
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                String url = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path();
                editor.putString(key(cookie), url + "\n" + cookie.toString());
            }
        }
        editor.apply();
    }

    public void remove(Cookie cookie) {
        mPrefs.edit().remove(key(cookie)).apply();
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }
}
