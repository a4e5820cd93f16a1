/*
 * Drives the WebViewClient, WebChromeClient and download listener that MainActivity installs on
 * its WebView. It calls their callbacks directly through Robolectric shadows and checks how the
 * activity responds: script injection and the progress bar, the offline view on errors, which URLs
 * leave the app as ACTION_VIEW intents, how intent: links resolve, file chooser results, and
 * queued downloads. Each test starts a fresh activity with start(true) and reads the clients back
 * from the shadow WebView, so it exercises whatever clients the activity actually registered.
 */
package com.pelleria.appresult;

import static com.pelleria.appresult.MainActivityTest.WEB_APP_URL;
import static com.pelleria.appresult.MainActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Page loading, links for other apps, file upload and downloads through the clients that MainActivity sets. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    /**
     * Builds a minimal request where only the URL and the main-frame flag vary, so tests can tell
     * a failed page from a failed subresource; the other members return fixed values.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * A fixed host-lookup failure; the tests only care whether it arrives for the main frame, not
     * about its code or text.
     */
    static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    @Test
    public void pageLoadingInjectsTheBridgeAndFollowsProgress() {
        MainActivity activity = start(true);
        WebView webView = activity.binding.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The last evaluated script is checked right after onPageStarted, so page start alone must
        // inject the bridge.
        client.onPageStarted(webView, WEB_APP_URL, null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.Capacitor.Plugins.Upi"));
        assertEquals(View.VISIBLE, activity.binding.progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, activity.binding.progressBar.getProgress());

        // Runs an unrelated script first, so the next assertion passes only if onPageFinished
        // injects the bridge again rather than the check seeing the script left over from
        // onPageStarted.
        webView.evaluateJavascript("other()", null);
        client.onPageFinished(webView, WEB_APP_URL);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.Capacitor.Plugins.Upi"));
        assertEquals(View.GONE, activity.binding.progressBar.getVisibility());
        // A load that finishes with no error in between must leave the activity online.
        assertFalse(activity.isOffline);
    }

    @Test
    public void mainFrameAndSslErrorsShowTheOfflineView() {
        MainActivity activity = start(true);
        WebView webView = activity.binding.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A failed image request is not for the main frame, so it must not switch the activity
        // offline; only the main-frame failure on the next call does.
        client.onReceivedError(webView, request(WEB_APP_URL + "logo.png", false), error());
        assertFalse(activity.isOffline);
        client.onReceivedError(webView, request(WEB_APP_URL, true), error());
        assertEquals(View.VISIBLE, activity.binding.offlineView.getVisibility());

        // Returns to the WebView state, so the offline view seen afterwards comes from
        // onReceivedSslError and is not left over from the earlier error.
        activity.showWebViewState();
        // One-element array so the anonymous handler can record its call; the client must cancel
        // an untrusted certificate rather than proceed, and the certificate itself is null because
        // only the error type and URL are passed.
        boolean[] cancelled = {false};
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, WEB_APP_URL));
        assertTrue(cancelled[0]);
        assertEquals(View.VISIBLE, activity.binding.offlineView.getVisibility());
    }

    @Test
    public void linksForOtherAppsOpenOutside() {
        MainActivity activity = start(true);
        WebView webView = activity.binding.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A custom scheme, https links to other hosts, and sms, tel, mailto and geo links; each
        // must be consumed (true) and turned into one ACTION_VIEW intent carrying the same URL.
        String[] outside = {"whatsapp://send?text=hi", "https://wa.me/919999999999", "https://api.whatsapp.com/send?phone=1",
                "sms:12345", "tel:12345", "mailto:help@marketplace.example", "geo:0,0?q=shop", "https://example.org/page"};
        for (String url : outside) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            // getNextStartedActivity removes the intent from the queue, so each iteration checks
            // only the intent its own URL started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(url, Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // App pages, another subdomain of the same site and one listed host elsewhere must stay
        // inside; returning false lets the WebView load them itself.
        for (String url : new String[] {WEB_APP_URL + "cart", "https://shop.marketplace.example/", "https://api.razorpay.com/pay"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        // None of the stay-inside URLs may have queued an intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void intentLinksOpenTheAppOrLoadTheFallback() {
        MainActivity activity = start(true);
        WebView webView = activity.binding.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String fallback = "https://app.marketplace.example/fallback";
        // An intent: link for a package the package manager does not know yet, carrying an encoded
        // browser_fallback_url extra; with nothing to handle it, the client starts nothing and
        // loads the fallback in the WebView.
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url="
                + Uri.encode(fallback) + ";end";
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(fallback, shadowOf(webView).getLastLoadedUrl());
        // A fallback on another host follows the link rules and opens outside
        assertTrue(client.shouldOverrideUrlLoading(webView, link.replace(Uri.encode(fallback), Uri.encode("https://example.org/app"))));
        assertEquals("https://example.org/app", shadowOf(activity).getNextStartedActivity().getDataString());
        // The last loaded URL is still the first fallback, which shows the off-site fallback was
        // not loaded inside.
        assertEquals(fallback, shadowOf(webView).getLastLoadedUrl());

        // Registers an activity with a VIEW, DEFAULT and BROWSABLE filter for the link's scheme,
        // so the same link now resolves; the client then starts it with data rebuilt from the host
        // and path plus the fragment's scheme, and with the package set.
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.ScanActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertEquals("com.example.scanner", started.getPackage());
    }

    /**
     * Opens the chooser, answers the started activity with the given result, and returns what the
     * page's callback received. Because received starts holding a value, a null return shows that
     * the callback ran with null.
     */
    static Uri[] chooseFiles(MainActivity activity, int resultCode, Intent data) {
        Uri[][] received = {{Uri.EMPTY}};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebView webView = activity.binding.webView;
        // Returning true means the client has taken the callback and must answer it later.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> received[0] = value, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        // The activity must clear its stored callback once it has delivered the result, so a later
        // chooser does not reuse a callback already answered.
        assertNull(activity.filePathCallback);
        return received[0];
    }

    @Test
    public void fileUploadHandsThePickedFilesToThePage() {
        MainActivity activity = start(true);
        Uri one = Uri.parse("content://media/1");
        Uri two = Uri.parse("content://media/2");
        // A single pick arrives as the intent's data URI.
        assertArrayEquals(new Uri[] {one}, chooseFiles(activity, Activity.RESULT_OK, new Intent().setData(one)));

        // Several picks arrive as ClipData, and both items must reach the page in order.
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("files", one);
        clip.addItem(new ClipData.Item(two));
        several.setClipData(clip);
        assertArrayEquals(new Uri[] {one, two}, chooseFiles(activity, Activity.RESULT_OK, several));

        // A cancelled chooser hands null to the callback, which tells the WebView that nothing was
        // picked.
        assertNull(chooseFiles(activity, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void downloadsGoToTheDownloadManager() {
        MainActivity activity = start(true);
        String url = WEB_APP_URL + "files/report.pdf";
        // Gives the download URL a session cookie so the queued request can be checked for it.
        CookieManager.getInstance().setCookie(url, "session=abc");
        // Calls the listener the way the WebView would, with user agent, content disposition, MIME
        // type and length.
        shadowOf(activity.binding.webView).getDownloadListener()
                .onDownloadStart(url, "TestAgent", "attachment; filename=\"report.pdf\"", "application/pdf", 1024);

        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        assertEquals("report.pdf", request.getTitle());
        assertEquals("report.pdf", request.getDestination().getLastPathSegment());
        // DownloadManager does not share the WebView's cookies or user agent, so the request must
        // carry both as headers.
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "TestAgent")));
        assertEquals("Downloading report.pdf", ShadowToast.getTextOfLatestToast());
    }
}
