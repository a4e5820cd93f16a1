package unnamed;

import com.pelleria.appresult.MainActivity;
import com.pelleria.appresult.R;

/** Mode 0: when a network comes back while the offline view shows, shows the web view and loads the page. */
public final class NetworkAvailabilityHandler implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public NetworkAvailabilityHandler(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            if (!activity.isOffline) return;
            activity.showWebViewState();
            String url = activity.binding.webView.getUrl();
            activity.binding.webView.loadUrl(url != null ? url : activity.getString(R.string.web_app_url));
        });
    }
}
