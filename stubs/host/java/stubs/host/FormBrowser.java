// Stand-in for the device's browser engine (a host that can't run under Robolectric, whose WebView loads nothing): shows a WebView's page, posts its form as the user fills it, and hands redirects to the WebViewClient.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used by the tests and the start. No script runs: the page's first form is filled with what the
 * user types and submitted.
 */
public final class FormBrowser {
    private static final Pattern FORM = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern INPUT = Pattern.compile("<input[^>]*>", Pattern.CASE_INSENSITIVE);

    private FormBrowser() {}

    /**
     * Loads the page the WebView was last told to load, types the given field values into its form
     * and submits it. Returns the HTML finally shown, or null when the WebViewClient took a redirect.
     */
    public static String submit(WebView view, Map<String, String> typed) throws IOException {
        String[] page = open(view, shadowOf(view).getLastLoadedUrl(), null);
        if (page == null) return null;
        Matcher form = FORM.matcher(page[1]);
        if (!form.find()) throw new IOException("no form on " + page[0]);
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = INPUT.matcher(form.group(2));
        while (input.find()) {
            String name = attr(input.group(), "name");
            if (name != null) fields.put(name, attr(input.group(), "value") == null ? "" : attr(input.group(), "value"));
        }
        fields.putAll(typed);
        StringJoiner body = new StringJoiner("&");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            body.add(URLEncoder.encode(f.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8));
        }
        String action = attr(form.group(1), "action");
        String[] next = open(view, URI.create(page[0]).resolve(action == null ? "" : action).toString(), body.toString());
        return next == null ? null : next[1];
    }

    /** GETs (or POSTs) url, offering each redirect to the client first. Returns {url, html}, or null. */
    private static String[] open(WebView view, String url, String post) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (int i = 0; i < 10; i++) {
            if (i > 0 && client != null && client.shouldOverrideUrlLoading(view, redirect(url))) return null;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            if (post != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(post.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            if (code / 100 == 3) {
                url = URI.create(url).resolve(c.getHeaderField("Location")).toString();
                post = null;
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

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&") : null;
    }

    private static WebResourceRequest redirect(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
