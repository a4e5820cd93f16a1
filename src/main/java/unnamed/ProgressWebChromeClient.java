/*
 * Connects the web view's chrome events to the app. Load progress goes straight to the progress
 * bar. File chooser requests go to the activity callback, which launches the picker and keeps the
 * callback that will receive the chosen files. The third constructor argument is only stored.
 */
package unnamed;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** Shows the page's progress on the progress bar and hands file choosers to the activity. */
public final class ProgressWebChromeClient extends WebChromeClient {
    public final ProgressBar progressBar;
    public final MainActivityCallback fileChooserCallback;
    public final NoOpChromeCallback chromeCallback;

    public ProgressWebChromeClient(ProgressBar progressBar, MainActivityCallback fileChooserCallback, NoOpChromeCallback chromeCallback) {
        this.progressBar = progressBar;
        this.fileChooserCallback = fileChooserCallback;
        this.chromeCallback = chromeCallback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress from 0 to 100, so the bar needs a maximum of 100 to fill
        // completely.
        progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback returns true, so the web view waits for filePathCallback to deliver the
        // chosen files.
        return fileChooserCallback.onShowFileChooser(filePathCallback, fileChooserParams);
    }
}
