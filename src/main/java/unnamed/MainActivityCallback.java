/*
 * Routes web view and bridge events to the activity. A page-load change toggles the progress bar,
 * switches to the offline view on error, and runs a queued UPI result script once a page finishes
 * cleanly. Both an intercepted URL and a bridge request pass through onLaunchRequest to the
 * activity on the UI thread. The file chooser keeps a single pending callback on the activity.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.pelleria.appresult.MainActivity;

/**
 * The activity's callbacks; the mode picks the job: 0 the page-load state, 1 an intercepted upi: URL,
 * 2 the file chooser, 3 the bridge's UPI launch request.
 */
public final class MainActivityCallback implements PageLoadStateCallback, UpiUrlListener {
    public final MainActivity activity;
    public final int mode;

    public MainActivityCallback(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * The boolean is ignored; this form builds the same object as the two-argument constructor.
     */
    public MainActivityCallback(MainActivity activity, int mode, boolean unused) {
        this(activity, mode);
    }

    @Override
    public void onPageLoadStateChange(Boolean loading, Boolean hasError) {
        if (Boolean.TRUE.equals(hasError)) {
            activity.showOfflineState();
        }
        activity.binding.progressBar.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);
        // The script waits until loading is FALSE with no error, so it runs in a loaded page, and
        // clearing it makes it run once. A null loading value hides the bar and does not run the
        // script.
        if (Boolean.FALSE.equals(loading) && !Boolean.TRUE.equals(hasError) && activity.pendingUpiResultScript != null) {
            activity.binding.webView.evaluateJavascript(activity.pendingUpiResultScript, null);
            activity.pendingUpiResultScript = null;
        }
    }

    @Override
    public void onUrlIntercepted(String url) {
        // A URL caught by the web view client carries no transaction reference or app package, so
        // both are passed as null.
        onLaunchRequest(url, null, null);
    }

    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // An earlier chooser still waiting is answered with null first, so the page is not left
        // hanging when a new chooser replaces it.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = callback;
        activity.resultLauncher.launch(params.createIntent());
        // Returning true tells the web view that the app will answer filePathCallback itself.
        return true;
    }

    // JavaScript interface calls arrive on another thread
    public void onLaunchRequest(String upiUri, String txnRef, String appPackage) {
        activity.runOnUiThread(() -> activity.launchUpiIntent(upiUri, txnRef, appPackage));
    }
}
