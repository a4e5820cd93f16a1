/*
 * Binds the main layout's views into final fields once, so callers reach them as binding.webView
 * and so on instead of repeated lookups. inflate builds the layout and hands it to bind, which
 * needs the root to be a FrameLayout. The constructor then looks up each child by its id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelleria.appresult.R;
import com.pelleria.appresult.webview.AdvancedWebView;

/** View binding for {@code res/layout/activity_main.xml}. */
public final class ActivityMainBinding {
    private final FrameLayout rootView;
    public final ConstraintLayout contentRoot;
    public final FrameLayout contentLayout;
    public final LinearLayout offlineView;
    public final ProgressBar progressBar;
    public final Button retryButton;
    /**
     * Both rootView and rootLayout hold the same root view; the tests read its padding through
     * rootLayout.
     */
    public final FrameLayout rootLayout;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final AdvancedWebView webView;

    private ActivityMainBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.contentRoot = rootView.findViewById(R.id.contentRoot);
        this.contentLayout = rootView.findViewById(R.id.contentLayout);
        this.offlineView = rootView.findViewById(R.id.offlineView);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.retryButton = rootView.findViewById(R.id.retryButton);
        this.rootLayout = rootView;
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        this.webView = rootView.findViewById(R.id.webView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false gives a detached tree, so the caller has to set
        // the root as the activity's content itself.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    public static ActivityMainBinding bind(View rootView) {
        // The cast throws ClassCastException when the given root is not a FrameLayout.
        return new ActivityMainBinding((FrameLayout) rootView);
    }
}
