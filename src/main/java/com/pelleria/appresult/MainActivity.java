/*
 * Hosts the web app in one WebView and ties it to Android. onCreate sets up the WebView settings,
 * cookies, a JavaScript bridge, the clients, pull-to-refresh, retry and back handling. It then
 * restores saved WebView state, or loads the configured URL when isOnline reports validated
 * internet, and otherwise shows the offline view. onStart registers a connectivity callback whose
 * handle onStop unregisters. Payments go out through launchUpiIntent, which records pendingTxnRef
 * and starts a UPI app through upiLauncher. Deep-link results arriving in onCreate or onNewIntent
 * pass through handleUpiCallback, which turns them into a JavaScript call on the page and uses
 * pendingTxnRef when the link has no reference.
 */
package com.pelleria.appresult;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.pelleria.appresult.bridge.AndroidUpiBridge;
import com.pelleria.appresult.webview.AdvancedWebView;

import unnamed.ActivityMainBinding;
import unnamed.ActivityResultHandler;
import unnamed.ClickHandler;
import unnamed.DownloadHandler;
import unnamed.MainActivityCallback;
import unnamed.NetworkAvailabilityHandler;
import unnamed.NetworkStateCallback;
import unnamed.NoOpChromeCallback;
import unnamed.ProgressWebChromeClient;
import unnamed.UpiIntentFactory;
import unnamed.UpiWebViewClient;
import unnamed.BackNavigationCallback;

public final class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * View binding for the layout; the WebView, refresh layout, offline view, progress bar and
     * retry button are all reached through it.
     */
    public ActivityMainBinding binding;
    /**
     * Set in onStart only when registration succeeded and null otherwise, so onStop only tries to
     * unregister a callback that was actually registered.
     */
    public NetworkStateCallback networkCallback;
    public long lastBackPressTime;

    public ValueCallback<Uri[]> filePathCallback;
    public ActivityResultLauncher<Intent> resultLauncher;
    public ActivityResultLauncher<Intent> upiLauncher;

    /**
     * Set by showOfflineState and cleared by showWebViewState, mirroring which of the two views is
     * visible.
     */
    public boolean isOffline = false;
    /**
     * Overwritten by every launchUpiIntent call, even with null, and read by handleUpiCallback
     * when the deep link carries no reference of its own.
     */
    public String pendingTxnRef = null;  // current transaction reference
    /**
     * Holds only the latest such script; a second early result replaces the first.
     */
    public String pendingUpiResultScript = null;  // deep-link result waiting for the first page

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate so the splash screen is in place
        // before the activity's views are created.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Clearing FLAG_ALT_FOCUSABLE_IM leaves the window's input-method behaviour at its
        // default, so text fields in the page can bring up the keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Once content draws behind the system bars, insets reach the listener set on contentRoot
        // on the next line instead of being applied by the window.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentRoot, new ActivityResultHandler(this, 0));

        // Register launchers for activity results
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 2));

        // Register Launcher for UPI App intent
        upiLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 3));

        // Setup WebView features
        AdvancedWebView webView = binding.webView;
        webView.attachSwipeRefreshLayout(binding.swipeRefreshLayout);
        // Focus is requested up front so key events and keyboard input reach the page without it
        // first being tapped.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);
        
        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay enabled for the bridge objects added below and for the
        // evaluateJavascript result calls to run at all.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Together with automatic window opening, this lets page scripts call window.open; with
        // multiple windows supported, new windows are requested through the chrome client.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // file URLs are refused while content URLs stay readable, and MIXED_CONTENT_NEVER_ALLOW
        // blocks http subresources on https pages.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        String baseUserAgent = webSettings.getUserAgentString();
        // The suffix is appended to the default agent string rather than replacing it, so requests
        // from this app can be told apart while keeping normal browser identification.
        webSettings.setUserAgentString(baseUserAgent + " GaliBazarApp/1.0.0");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView; the global accept flag above does not cover
        // them.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Expose UPI bridge
        AndroidUpiBridge upiBridge = new AndroidUpiBridge(this, new MainActivityCallback(this, 3));
        // The same bridge object is registered under two names, so page scripts reach identical
        // methods as window.AndroidUPI or window.Android.
        webView.addJavascriptInterface(upiBridge, "AndroidUPI");
        webView.addJavascriptInterface(upiBridge, "Android");

        // Setup WebView Client
        webView.setWebViewClient(new UpiWebViewClient(
            this, 
            binding.swipeRefreshLayout,
            new MainActivityCallback(this, 0, false),
            new MainActivityCallback(this, 1)
        ));

        // Setup WebChrome Client
        webView.setWebChromeClient(new ProgressWebChromeClient(
            binding.progressBar,
            new MainActivityCallback(this, 2, false),
            NoOpChromeCallback.INSTANCE
        ));

        // Setup Downloads
        webView.setDownloadListener(new DownloadHandler(this));

        // Setup Pull to Refresh, Retry, and Back navigation
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.header_green, R.color.primary_green);
        // Pulling down reloads the current page rather than the start URL.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            binding.webView.reload();
        });

        binding.retryButton.setOnClickListener(new ClickHandler(2, this));

        getOnBackPressedDispatcher().addCallback(this, new BackNavigationCallback(this));

        // Check initial deep link intent
        handleUpiCallback(getIntent());

        // Restore state or load URL
        if (savedInstanceState != null) {
            // After recreation the WebView restores its own history and current page, so the start
            // URL is not loaded again and the online check is skipped.
            binding.webView.restoreState(savedInstanceState);
        } else {
            // Only a fresh start with validated internet loads the start URL; the return keeps the
            // offline view from being shown afterwards.
            if (isOnline()) {
                showWebViewState();
                binding.webView.loadUrl(getString(R.string.web_app_url));
                return;
            }
            // With no validated network the offline view replaces the web content and nothing is
            // loaded.
            showOfflineState();
        }
    }

    // Whether the active network has validated internet access
    public final boolean isOnline() {
        // Returns true only when the active network has both INTERNET and VALIDATED; a network
        // that has INTERNET but is not yet validated counts as offline, and a missing manager,
        // network or capability set also gives false.
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                return capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Real-time Connectivity Listener
        NetworkAvailabilityHandler networkHandler = new NetworkAvailabilityHandler(this, 0);

        // Stays null unless registration succeeds, so a thrown registration leaves networkCallback
        // null and onStop skips unregistering.
        NetworkStateCallback registeredCallback = null;
        ConnectivityManager connMgr = getSystemService(ConnectivityManager.class);
        if (connMgr != null) {
            // Only INTERNET is requested, so this callback can fire for networks before they are
            // validated, unlike isOnline, which also needs VALIDATED.
            NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

            NetworkStateCallback callback = new NetworkStateCallback(networkHandler);
            try {
                connMgr.registerNetworkCallback(request, callback);
                registeredCallback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        networkCallback = registeredCallback;
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (networkCallback != null) {
            ConnectivityManager connMgr = getSystemService(ConnectivityManager.class);
            if (connMgr != null) {
                // Exceptions from unregistering are only printed, so stopping the activity does
                // not fail on them.
                try {
                    connMgr.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this deep link instead of the intent that
        // first launched the activity.
        setIntent(intent); // Update current intent
        handleUpiCallback(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state saved here is what restoreState in onCreate reads back after the activity is
        // recreated.
        binding.webView.saveState(outState);
    }

    @Override
    public final void onDestroy() {
        // Loading is stopped before the WebView is destroyed, and the activity's own teardown runs
        // only after both.
        binding.webView.stopLoading();
        binding.webView.destroy();
        super.onDestroy();
    }

    /**
     * Sets isOffline and swaps visibility so that exactly one of the refresh layout and the
     * offline view is shown; showWebViewState does the reverse.
     */
    public final void showOfflineState() {
        isOffline = true;
        binding.swipeRefreshLayout.setVisibility(View.GONE);
        binding.offlineView.setVisibility(View.VISIBLE);
    }

    public final void showWebViewState() {
        isOffline = false;
        binding.offlineView.setVisibility(View.GONE);
        binding.swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    // 💳 UPI Intent Launching
    public final void launchUpiIntent(String upiUri, String txnRef, String appPackage) {
        if (txnRef == null) {
            try {
                Uri parsedUri = Uri.parse(upiUri);
                String tr = parsedUri.getQueryParameter("tr");
                txnRef = tr == null ? parsedUri.getQueryParameter("txnRef") : tr;
            } catch (Exception e) {
                txnRef = null;
            }
        }

        // Stored before launching so that a deep-link result without its own reference can still
        // be tied to this payment; a failed launch still replaces the previous value.
        pendingTxnRef = txnRef;

        try {
            Intent upiIntent = UpiIntentFactory.build(upiUri, appPackage);

            // A named app is launched directly only if the package manager knows it; a blank or
            // uninstalled package falls through to the chooser.
            if (appPackage != null && !isBlank(appPackage)) {
                boolean installed = false;
                try {
                    // getPackageInfo throws for an unknown package, and the empty catch turns that
                    // into installed staying false.
                    getPackageManager().getPackageInfo(appPackage, 0);
                    installed = true;
                } catch (Exception ignored) {}

                if (installed) {
                    upiLauncher.launch(upiIntent);
                    return;
                }
            }

            // Otherwise show the UPI app chooser
            Intent finalLaunchIntent = Intent.createChooser(upiIntent, "Pay via UPI App");
            // The chooser lets the user pick among apps that handle the UPI intent; both launch
            // paths report back through upiLauncher.
            upiLauncher.launch(finalLaunchIntent);

        } catch (ActivityNotFoundException e) {
            // When no activity can handle the intent, the user gets a toast and the page gets a
            // FAILURE result with responseCode NO_UPI_APP through the same hook that deep-link
            // results use.
            Toast.makeText(this, getString(R.string.upi_error), Toast.LENGTH_LONG).show();
            // Fire notification back to JS
            binding.webView.evaluateJavascript(
                "window.__onNativeUpiResult({status:'FAILURE',responseCode:'NO_UPI_APP'});", null
            );
        } catch (Exception e) {
            // Any other failure, such as one from building the intent, is only logged and toasted;
            // the page receives no result in this case.
            Log.e(TAG, "Failed to launch UPI Intent", e);
            Toast.makeText(this, "Unable to launch UPI app: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Forwards a UPI deep-link result to the web page
    public final void handleUpiCallback(Intent intent) {
        // Only intents that carry a data URI can be deep-link results, so plain launcher intents
        // are ignored.
        if (intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();

        if ((!"pelleria".equals(uri.getScheme()) && !"galibazaar".equals(uri.getScheme())) || !"upi-callback".equals(uri.getHost())) return;

        // Each field is read under its capitalised name first, then a lower-case variant, then
        // defaulted: status to PENDING, txnRef to pendingTxnRef, and txnId and approvalRefNo to
        // empty strings.
        String status = uri.getQueryParameter("Status");
        if (status == null) status = uri.getQueryParameter("status");
        if (status == null) status = "PENDING";

        String txnRef = uri.getQueryParameter("txnRef");
        if (txnRef == null) txnRef = uri.getQueryParameter("txnref");
        // pendingTxnRef can itself be null, and jsString then renders it as the text null.
        if (txnRef == null) txnRef = pendingTxnRef;

        String txnId = uri.getQueryParameter("txnId");
        if (txnId == null) txnId = uri.getQueryParameter("txnid");
        if (txnId == null) txnId = "";

        String approvalRefNo = uri.getQueryParameter("ApprovalRefNo");
        if (approvalRefNo == null) approvalRefNo = uri.getQueryParameter("approvalrefno");
        if (approvalRefNo == null) approvalRefNo = "";

        // Each value passes through jsString before it is placed between single quotes, and
        // responseCode is 00 only when status equals SUCCESS ignoring case. For
        // Status=success&txnRef=R1 the page receives {status:'success', txnRef:'R1', txnId:'',
        // approvalRefNo:'', responseCode:'00'}. trimIndent then strips the shared 16-space indent
        // and the blank first and last lines, and the guard on the hook leaves pages without it
        // untouched.
        String jsCallback = trimIndent(
            "\n" +
            "                if (window.__onNativeUpiResult) {\n" +
            "                    window.__onNativeUpiResult({\n" +
            "                        status: '" + jsString(status) + "',\n" +
            "                        txnRef: '" + jsString(txnRef) + "',\n" +
            "                        txnId: '" + jsString(txnId) + "',\n" +
            "                        approvalRefNo: '" + jsString(approvalRefNo) + "',\n" +
            "                        responseCode: '" + ("SUCCESS".equalsIgnoreCase(status) ? "00" : "") + "'\n" +
            "                    });\n" +
            "                }\n" +
            "            ");

        // getUrl is null before anything has loaded, as when the deep link arrives in onCreate
        // before loadUrl or restoreState has run.
        if (binding.webView.getUrl() == null) {
            pendingUpiResultScript = jsCallback; // No page yet: sent when it has loaded
            return;
        }
        binding.webView.evaluateJavascript(jsCallback, null);
    }

    // Escapes a value for use inside a single-quoted JavaScript string; null becomes "null"
    private static String jsString(String value) {
        // String.valueOf turns null into the text null. Each character is examined once, so a
        // backslash added to escape another character is never escaped again; for example a'b
        // becomes a\'b, while other control characters pass through unchanged.
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                // U+2028 and U+2029 count as line terminators in JavaScript source, so they are
                // escaped like \n and \r.
                case '\u2028':
                    builder.append("\\u2028");
                    break;
                case '\u2029':
                    builder.append("\\u2029");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }

    // Removes the common indent of non-blank lines and a blank first and last line
    private static String trimIndent(String text) {
        // Splitting with limit -1 keeps trailing empty strings, so a text that ends in a newline
        // still has a blank last line to drop.
        String[] lines = text.split("\r\n|\n|\r", -1);
        int minIndent = Integer.MAX_VALUE;
        for (String line : lines) {
            if (isBlank(line)) continue;
            int indent = 0;
            // Indent is the count of leading whitespace characters, with a tab counting as one;
            // blank lines are skipped so they cannot pull the minimum down to zero.
            while (indent < line.length() && isWhitespace(line.charAt(indent))) {
                indent++;
            }
            minIndent = Math.min(minIndent, indent);
        }
        // With no non-blank line at all, nothing is stripped.
        if (minIndent == Integer.MAX_VALUE) minIndent = 0;

        int lastIndex = lines.length - 1;
        StringBuilder builder = new StringBuilder(text.length());
        boolean firstAppended = true;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Only a blank first or last line is dropped; blank lines in the middle are kept, cut
            // by at most minIndent characters.
            if ((i == 0 || i == lastIndex) && isBlank(line)) continue;
            // Lines are rejoined with \n whatever separators the input used.
            if (!firstAppended) builder.append('\n');
            builder.append(line.substring(Math.min(minIndent, line.length())));
            firstAppended = false;
        }
        return builder.toString();
    }

    /**
     * An empty string counts as blank.
     */
    private static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Also accepts space characters such as the no-break space, which Character.isWhitespace
     * rejects.
     */
    private static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
