/*
 * Handles a retry click on the offline view. It checks connectivity, then either shows a toast and
 * stays offline, or switches to the web view and reloads.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.pelleria.appresult.MainActivity;
import com.pelleria.appresult.R;

/** Mode 2: the offline view's retry button. */
public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ClickHandler(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // While isOnline reports false, the offline view stays as it is and only the toast
        // appears.
        if (!activity.isOnline()) {
            Toast.makeText(activity, "Still offline. Check your connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showWebViewState();
        String url = activity.binding.webView.getUrl();
        // Reloads the current page, or the configured start URL when getUrl returns null because
        // nothing has loaded yet.
        activity.binding.webView.loadUrl(url != null ? url : activity.getString(R.string.web_app_url));
    }
}
