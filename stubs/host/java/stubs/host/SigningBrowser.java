// Stand-in for the device's browser engine behind WebView (a host that can't run under Robolectric): fetches pages, posts a page's form as the user fills it, hands navigations to the WebViewClient, page scripts' results and messages to the app.
package stubs.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Installed by the tests and the start (@Config shadows), never by the app. Loads run on the main
 * looper as a browser's would: each navigation after the first is offered to the client's
 * shouldOverrideUrlLoading, redirects too (a form's post is not); a fetched page gets
 * onPageStarted/onPageFinished.
 * No script engine: a page names its script API in {@code <script data-global="X" data-api="url">},
 * and the engine hands the app's {@code X.method(args)} calls (and a tapped button's
 * {@code data-call} handler) to that URL as {"method","args"}, giving back its "value", passing its
 * "messages" to the sendMessage the app gave X.init (the interface whose receiveMessage it calls),
 * and going to its "location". Sub-resource requests are not reported to the client.
 */
@Implements(WebView.class)
public class SigningBrowser extends ShadowWebView {
    @RealObject private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String pageUrl;
    private String html = "";
    private String scriptGlobal;
    private String scriptApi;
    private String messageTarget;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        main.post(() -> navigate(url, false, null));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        main.post(() -> {
            String value = evaluate(script);
            if (callback != null) callback.onReceiveValue(value);
        });
    }

    /** The user taps the element with this id: a link is followed, a button runs its page handler. */
    public static void tap(WebView webView, String id) {
        SigningBrowser browser = Shadow.extract(webView);
        Matcher link = Pattern.compile("<a[^>]*\\bid=\"" + Pattern.quote(id) + "\"[^>]*\\bhref=\"([^\"]*)\"").matcher(browser.html);
        Matcher button = Pattern.compile("<[^>]*\\bid=\"" + Pattern.quote(id) + "\"[^>]*\\bdata-call=\"([^\"]*)\"").matcher(browser.html);
        if (link.find()) browser.navigate(URI.create(browser.pageUrl).resolve(unescape(link.group(1))).toString(), true, null);
        else if (button.find()) browser.call(button.group(1), "");
        else throw new AssertionError("no element " + id + " on " + browser.pageUrl);
    }

    /** The page sends the browser to url (script navigation or redirect). */
    public static void redirect(WebView webView, String url) {
        SigningBrowser browser = Shadow.extract(webView);
        browser.main.post(() -> browser.navigate(url, true, null));
    }

    /** The user types these values into the page's first form and submits it. */
    public static void submit(WebView webView, Map<String, String> typed) {
        SigningBrowser browser = Shadow.extract(webView);
        Matcher form = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL).matcher(browser.html);
        if (!form.find()) throw new AssertionError("no form on " + browser.pageUrl);
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = Pattern.compile("<input[^>]*>").matcher(form.group(2));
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
        browser.navigate(URI.create(browser.pageUrl).resolve(action == null ? "" : action).toString(), false, body.toString());
    }

    /** The HTML of the page shown. */
    public static String page(WebView webView) {
        return ((SigningBrowser) Shadow.extract(webView)).html;
    }

    /** Goes to url (POSTing post, unless null), offering the client the navigation when askClient. */
    private void navigate(String url, boolean askClient, String post) {
        WebViewClient client = getWebViewClient();
        try {
            for (int i = 0; i < 10; i++) {
                if (askClient && client != null && client.shouldOverrideUrlLoading(view, request(url, i > 0))) return;
                askClient = true;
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
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                pageUrl = url;
                messageTarget = null;
                Matcher script = Pattern.compile("<script[^>]*\\bdata-global=\"(\\w+)\"[^>]*\\bdata-api=\"([^\"]*)\"").matcher(html);
                scriptGlobal = script.find() ? script.group(1) : null;
                scriptApi = scriptGlobal == null ? null : URI.create(url).resolve(unescape(script.group(2))).toString();
                if (client != null) client.onPageFinished(view, url);
                return;
            }
        } catch (IOException e) {
            if (client != null) client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED " + e, url);
        }
    }

    private String evaluate(String script) {
        if (scriptGlobal == null) return "null";
        if (script.trim().equals("window." + scriptGlobal + " != null")) return "true";
        Matcher element = Pattern.compile("^GetE\\('([^']*)'\\) != null \\|\\|").matcher(script);
        if (element.find() && html.contains("id=\"" + element.group(1) + "\"")) return "true";
        Matcher call = Pattern.compile("\\b" + scriptGlobal + "\\.(\\w+)\\(").matcher(script);
        if (!call.find()) return "null";
        String args = balanced(script, call.end());
        if (call.group(1).equals("init")) {
            Matcher target = Pattern.compile("(\\w+)\\.receiveMessage\\(").matcher(args);
            messageTarget = target.find() ? target.group(1) : null;
        }
        return call(call.group(1), args);
    }

    /** The text up to the parenthesis that closes the one opened before start. */
    private static String balanced(String s, int start) {
        int depth = 1;
        char quote = 0;
        for (int i = start; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (quote != 0) {
                if (ch == '\\') i++;
                else if (ch == quote) quote = 0;
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            } else if (ch == '(') {
                depth++;
            } else if (ch == ')' && --depth == 0) {
                return s.substring(start, i);
            }
        }
        return s.substring(start);
    }

    /** Runs the page's handler for method; returns its value as the engine encodes it (JSON). */
    private String call(String method, String args) {
        if (scriptApi == null) return "null";
        JsonObject answer;
        try {
            JsonObject body = new JsonObject();
            body.addProperty("method", method);
            body.addProperty("args", args);
            HttpURLConnection c = (HttpURLConnection) new URL(scriptApi).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            return "null";
        }
        Object target = messageTarget == null ? null : getJavascriptInterface(messageTarget);
        if (target != null && answer.has("messages")) {
            for (JsonElement m : answer.getAsJsonArray("messages")) {
                send(target, m.getAsJsonObject().get("id").getAsString(), m.getAsJsonObject().get("data").getAsString());
            }
        }
        if (answer.has("location")) {
            String location = answer.get("location").getAsString();
            main.post(() -> navigate(location, true, null));
        }
        return answer.has("value") ? answer.get("value").toString() : "null";
    }

    private static void send(Object target, String id, String data) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals("receiveMessage") && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() == 2) {
                try {
                    m.invoke(target, id, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
    }

    private static WebResourceRequest request(String url, boolean redirect) {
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
