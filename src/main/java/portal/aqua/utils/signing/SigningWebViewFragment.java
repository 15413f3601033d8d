package portal.aqua.utils.signing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import aqua.portal.grouphealth.ca.R;

public class SigningWebViewFragment extends Fragment {

    public static SigningWebViewFragment instanceFor (String url, String redirectUrl) {
        // Kept in the arguments, so a fragment the system recreates (e.g. after rotation) has them.
        SigningWebViewFragment fragment = new SigningWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("redirectUrl", redirectUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private String mUrl = "";
    private String mRedirectUrl = "";
    private WebView mWebView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        mUrl = requireArguments().getString("url");
        mRedirectUrl = requireArguments().getString("redirectUrl");
        mWebView = v.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL beginning with the redirect prefix closes the fragment. Returning true
                // stops the WebView from loading it, and any other URL loads in place.
                if (url.startsWith(mRedirectUrl)) {
                    done(url);
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(mUrl);
        return v;
    }

    private void done (String url) {
        // Needs the fragment to be attached, since getActivity() is null otherwise. It pops the
        // top back-stack entry.
        // The opener hears the URL reached under the redirect URL as its request key.
        Bundle result = new Bundle();
        result.putString("url", url);
        getParentFragmentManager().setFragmentResult(mRedirectUrl, result);
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
