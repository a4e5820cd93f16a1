package unnamed;

import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.pelleria.appresult.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity's back callback: goes back in the web history, or on the first page closes the app
 * when back is pressed twice within two seconds.
 */
public final class BackNavigationCallback extends OnBackPressedCallback {
    // Registrations that tie this callback to a lifecycle
    public final CopyOnWriteArrayList<LifecycleOnBackPressedCancellable> cancellables = new CopyOnWriteArrayList<>();
    // Runs when the enabled state changes
    public Runnable enabledChangedCallback;
    public final MainActivity activity;

    public BackNavigationCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.binding.webView.canGoBack()) {
            activity.binding.webView.goBack();
            return;
        }
        long now = System.currentTimeMillis();
        if (now - activity.lastBackPressTime < 2000) {
            activity.finish();
            return;
        }
        activity.lastBackPressTime = now;
        Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
    }
}
