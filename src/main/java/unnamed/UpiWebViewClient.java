/*
 * Routes WebView navigation and reports page load state for a web app that takes UPI payments.
 * Both shouldOverrideUrlLoading overloads pass the URL to handleUrl. handleUrl hands upi: URLs to
 * upiUrlListener, opens messaging, sms, tel, mailto, geo, intent and outside web links in other
 * apps through launchIntent, and lets the WebView load the app's own hosts and the payment gateway
 * hosts. The page callbacks inject a JavaScript bridge, stop the refresh spinner and send two
 * flags to pageLoadListener: the first is true only at page start, and the second carries the
 * error state.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * WebViewClient for the app's web content.
 * UPI URLs (upi:) are intercepted and passed to the native UPI layer.
 * WhatsApp, sms:, tel:, mailto:, geo: and intent: links, and http/https links to hosts
 * outside the app's own and payment gateway hosts, are opened through an Intent.
 * Page load state and errors are reported to the page load callback.
 */
public final class UpiWebViewClient extends WebViewClient {

    /** Script that sets up the Capacitor polyfill and the native UPI result dispatcher. */
    private static final String UPI_BRIDGE_SCRIPT = "(function() {\n    window.isAndroidApp = true;\n    \n    // Capacitor Polyfill for Web App compatibility\n    window.Capacitor = window.Capacitor || {};\n    window.Capacitor.isNativePlatform = function() { return true; };\n    window.Capacitor.getPlatform = function() { return 'android'; };\n    window.Capacitor.Plugins = window.Capacitor.Plugins || {};\n    \n    window.Capacitor.Plugins.Upi = {\n        launchUpiApp: function(options) {\n            return new Promise(function(resolve, reject) {\n                window.__pendingUpiResolve = resolve;\n                window.__pendingUpiReject = reject;\n                try {\n                    if (window.AndroidUPI && window.AndroidUPI.launchUpiApp) {\n                        window.AndroidUPI.launchUpiApp(JSON.stringify(options || {}));\n                    } else {\n                        reject(new Error(\"Native UPI bridge unavailable\"));\n                    }\n                } catch(e) {\n                    reject(e);\n                }\n            });\n        }\n    };\n\n    // Global Result Dispatcher called by Android Activity\n    window.__onNativeUpiResult = function(result) {\n        console.log(\"[Native UPI] Callback result received:\", result);\n        if (window.__pendingUpiResolve) {\n            window.__pendingUpiResolve(result);\n            window.__pendingUpiResolve = null;\n        }\n        try {\n            window.dispatchEvent(new CustomEvent('upiResult', { detail: result }));\n        } catch(e) {}\n        if (typeof window.onUpiResult === 'function') {\n            try {\n                window.onUpiResult(result);\n            } catch(e) {}\n        }\n    };\n})();";

    public final Context context;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final PageLoadStateCallback pageLoadListener;
    public final UpiUrlListener upiUrlListener;
    /**
     * Cleared in onPageStarted and set by each error callback, so the value reported at finish
     * covers only the current load.
     */
    public boolean hasError = false;

    public UpiWebViewClient(
            Context context,
            SwipeRefreshLayout swipeRefreshLayout,
            PageLoadStateCallback pageLoadListener,
            UpiUrlListener upiUrlListener
    ) {
        super();
        this.context = context;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.pageLoadListener = pageLoadListener;
        this.upiUrlListener = upiUrlListener;
    }

    /**
     * Older overload; a null URL returns false and is left to the WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) return false;
        return handleUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A missing request or URL returns false, which lets the WebView handle it.
        if (request == null) return false;
        String url = request.getUrl() != null ? request.getUrl().toString() : null;
        if (url == null) return false;
        return handleUrl(view, url);
    }

    /**
     * Returns true when the URL was consumed here and the WebView must not load it, and false when
     * the WebView should load it itself.
     */
    public final boolean handleUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Lowercasing lets UPI: or Tel: match as well. A URL without a scheme gives "" and falls
        // to the default case.
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : "";

        // Intercept native UPI scheme
        if (scheme.equals("upi")) {
            upiUrlListener.onUrlIntercepted(url);
            return true; // Handled natively; WebView does not load this URL
        }

        // Matches the whatsapp scheme, or https hosts that contain wa.me or api.whatsapp.com
        // anywhere in the name, so subdomains also count.
        boolean isWhatsApp = scheme.equals("whatsapp") || 
                             (scheme.equals("https") && uri.getHost() != null && (uri.getHost().contains("wa.me") || uri.getHost().contains("api.whatsapp.com")));

        if (isWhatsApp) {
            return launchIntent(new Intent(Intent.ACTION_VIEW, uri));
        }

        switch (scheme) {
            case "sms":
            case "tel":
            case "mailto":
            case "geo":
                return launchIntent(new Intent(Intent.ACTION_VIEW, uri));

            // The intent is resolved without its explicit component or selector and with the
            // browsable category. Only an activity that accepts browsable links and matches the
            // action and data can then be chosen.
            case "intent":
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = context.getPackageManager();
                    // Checking first means a missing app falls through to the fallback instead of
                    // throwing.
                    if (packageManager.resolveActivity(intent, 0) != null) {
                        context.startActivity(intent);
                        return true;
                    }
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    // The recursive handleUrl returns false only for the app's own hosts and the
                    // gateway hosts, which are then loaded here. Other web hosts are opened in an
                    // outside app within that call.
                    String fallbackScheme = fallbackUrl != null ? Uri.parse(fallbackUrl).getScheme() : null;
                    // Only a web address, under the same rules as a link
                    if (("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme))
                            && view != null && !handleUrl(view, fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // Returned even when parsing fails or nothing handles the intent, so the WebView
                // never tries to load an intent: URL.
                return true;

            case "http":
            case "https":
                // Example: shop.marketplace.example matches the suffix rule and stays in the
                // WebView, while news.example.org is handed to an outside app. Gateway names match
                // as substrings anywhere in the host.
                String host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ROOT) : "";
                // Load the app's own hosts and payment gateway hosts inside the WebView
                if (host.equals("app.marketplace.example") || 
                    host.endsWith(".marketplace.example") || 
                    host.equals("marketplace.example") || 
                    host.contains("razorpay") || 
                    host.contains("cashfree") || 
                    host.contains("paytm") || 
                    host.contains("phonepe") || 
                    host.contains("billdesk") || 
                    host.contains("ccavenue") || 
                    host.contains("juspay")) {
                    return false;
                }
                return launchIntent(new Intent(Intent.ACTION_VIEW, uri));

            // Other schemes, such as about: or data:, are left for the WebView to load.
            default:
                return false;
        }
    }

    /**
     * Returns true when the URL is consumed, including when no app can handle it, so the WebView
     * stays on the current page. Any other failure returns false, and the WebView then loads the
     * URL itself.
     */
    public final boolean launchIntent(Intent intent) {
        try {
            // Needed because context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Suppress errors when corresponding target app is not present
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        hasError = false;
        if (view != null) {
            // The script only assigns window properties and keeps existing Capacitor objects.
            // Running it here and again at finish just reassigns the same functions, and the
            // finished page has the bridge defined.
            view.evaluateJavascript(UPI_BRIDGE_SCRIPT, null);
        }
        pageLoadListener.onPageLoadStateChange(Boolean.TRUE, Boolean.FALSE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Ends any pull-to-refresh spinner for every finished load, including failed ones.
        swipeRefreshLayout.setRefreshing(false);
        if (view != null) {
            view.evaluateJavascript(UPI_BRIDGE_SCRIPT, null);
        }
        pageLoadListener.onPageLoadStateChange(Boolean.FALSE, hasError);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Reports failure at once rather than waiting for onPageFinished.
        super.onReceivedError(view, errorCode, description, failingUrl);
        hasError = true;
        pageLoadListener.onPageLoadStateChange(Boolean.FALSE, Boolean.TRUE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of subresources, such as an image or a script, are ignored; only a main-frame
        // failure marks the page as failed.
        if (request != null && request.isForMainFrame()) {
            hasError = true;
            pageLoadListener.onPageLoadStateChange(Boolean.FALSE, Boolean.TRUE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load instead of going on past the certificate error, and the page
        // is then reported as failed.
        if (handler != null) {
            handler.cancel();
        }
        hasError = true;
        pageLoadListener.onPageLoadStateChange(Boolean.FALSE, Boolean.TRUE);
    }
}
