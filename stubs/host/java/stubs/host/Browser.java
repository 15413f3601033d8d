// Stand-in for the device's browser engine (a host that can't run under Robolectric, whose WebView loads nothing): fetches what a WebView loads and hands redirects and tapped links to its WebViewClient.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used by the tests and the start. No script runs: a page's links are followed as a user's tap.
 */
public class Browser {

    /**
     * Loads the page the WebView was last told to load, then taps the link with the given id on it.
     * Returns the HTML finally shown, or null when the WebViewClient took the navigation.
     */
    public static String tapLink(WebView view, String linkId) throws IOException {
        String url = shadowOf(view).getLastLoadedUrl();
        String[] page = navigate(view, url, false);
        if (page == null) return null;
        Matcher m = Pattern.compile("<a[^>]*\\bid=\"" + Pattern.quote(linkId) + "\"[^>]*\\bhref=\"([^\"]*)\"").matcher(page[1]);
        if (!m.find()) throw new IOException("no link " + linkId + " on " + page[0]);
        String href = m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
        String[] next = navigate(view, URI.create(page[0]).resolve(href).toString(), true);
        return next == null ? null : next[1];
    }

    /**
     * Goes to url as the engine does: asks the client first (except for the first load), follows
     * redirects the same way, and reports the page. Returns {url, html}, or null when the client
     * took it.
     */
    static String[] navigate(WebView view, String url, boolean askClient) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (int i = 0; i < 10; i++) {
            if (askClient && client != null && client.shouldOverrideUrlLoading(view, request(url, i > 0))) return null;
            askClient = true;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            if (code / 100 == 3) {
                url = URI.create(url).resolve(c.getHeaderField("Location")).toString();
                continue;
            }
            if (client != null) client.onPageStarted(view, url, null);
            String html;
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (client != null) client.onPageFinished(view, url);
            return new String[]{url, html};
        }
        throw new IOException("too many redirects: " + url);
    }

    static WebResourceRequest request(String url, boolean redirect) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return !redirect; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
