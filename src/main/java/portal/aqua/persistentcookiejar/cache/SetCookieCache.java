/*
 * Keeps cookies in a list guarded by the instance lock; iterators walk a snapshot, so callers can
 * remove while iterating.
 */
package portal.aqua.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * The session's cookies in memory; a new cookie replaces one with the same name, domain and path.
 */
public class SetCookieCache implements Iterable<Cookie> {
    private final List<Cookie> mCookies = new ArrayList<>();

    public synchronized void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            // Within one batch, a later cookie with the same name, domain and path replaces an
            // earlier one.
            mCookies.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                    && old.path().equals(cookie.path()));
            mCookies.add(cookie);
        }
    }

    @Override
    public synchronized Iterator<Cookie> iterator() {
        return new ArrayList<>(mCookies).iterator();
    }

    public synchronized void remove(Cookie cookie) {
        mCookies.remove(cookie);
    }
}
