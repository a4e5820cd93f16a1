/*
 * Robolectric tests of the main activity; each one starts it with a simulated network state. They
 * check which of the offline view and the web view is shown and what the web view loaded. They
 * also cover reloads from retry, network return and pull to refresh, back stepping through history
 * and then exiting, insets turning into padding and margins, and history surviving re-creation.
 * The static helpers are shared with the UPI tests.
 */
package com.pelleria.appresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Start, offline screen, retry, network return, pull to refresh, back, insets and re-creation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * assertShowsWebApp compares the last loaded URL with this value, so it has to equal the app's
     * web_app_url string.
     */
    static final String WEB_APP_URL = "https://app.marketplace.example/";

    /**
     * Online gives the active network both the internet and validated capabilities, and offline
     * gives it neither. The tests rely on the activity treating a network without them as offline.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent for this package, so the activity starts as it would from the home
        // screen.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static ActivityController<MainActivity> controller(boolean online) {
        setOnline(online);
        // The network state is set before setup, which takes the activity through creation to a
        // resumed, visible state, so the connectivity check during start sees it.
        return Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
    }

    public static MainActivity start(boolean online) {
        return controller(online).get();
    }

    static void assertShowsWebApp(MainActivity activity) {
        // Shown online means the swipe layout is visible, the offline view is gone and the start
        // page was loaded.
        assertFalse(activity.isOffline);
        assertEquals(View.VISIBLE, activity.binding.swipeRefreshLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.offlineView.getVisibility());
        assertEquals(WEB_APP_URL, shadowOf(activity.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void startsOnlineAndLoadsTheWebApp() {
        MainActivity activity = start(true);
        assertShowsWebApp(activity);
        // The app's token is appended to the web view's default user agent, so the string ends
        // with it.
        assertTrue(activity.binding.webView.getSettings().getUserAgentString().endsWith(" GaliBazarApp/1.0.0"));
        ShadowWebView webView = shadowOf(activity.binding.webView);
        assertNotNull(webView.getJavascriptInterface("AndroidUPI"));
        // The bridge is registered under both names as one object, so both page globals reach the
        // same state.
        assertSame(webView.getJavascriptInterface("AndroidUPI"), webView.getJavascriptInterface("Android"));
    }

    @Test
    public void startsOfflineWithoutLoading() {
        MainActivity activity = start(false);
        assertTrue(activity.isOffline);
        assertEquals(View.VISIBLE, activity.binding.offlineView.getVisibility());
        assertEquals(View.GONE, activity.binding.swipeRefreshLayout.getVisibility());
        // A null last URL shows that nothing at all was loaded while offline.
        assertNull(shadowOf(activity.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void retryStaysOfflineUntilTheNetworkIsBack() {
        MainActivity activity = start(false);
        activity.binding.retryButton.performClick();
        assertEquals("Still offline. Check your connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.binding.offlineView.getVisibility());

        // The same button that only showed a toast while offline loads the start page once the
        // network reports as usable.
        setOnline(true);
        activity.binding.retryButton.performClick();
        assertShowsWebApp(activity);
    }

    @Test
    public void networkReturnShowsTheWebApp() {
        ActivityController<MainActivity> controller = controller(false);
        ConnectivityManager cm = controller.get().getSystemService(ConnectivityManager.class);
        // Calls every registered network callback directly, as if a network had just returned. The
        // handler posts to the UI thread, so the main looper is idled before the check.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsWebApp(controller.get());

        // No callback remains after pause and stop, which shows that the activity unregisters by
        // the time it is stopped.
        controller.pause().stop();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    /**
     * A downward drag: down at y 10, moves to 200 and then 600, up at 600, giving 590 pixels of
     * pull.
     */
    static void pull(SwipeRefreshLayout swipe) {
        long time = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void pullToRefreshReloadsOnlyFromTheTop() throws ReflectiveOperationException {
        MainActivity activity = start(true);
        SwipeRefreshLayout swipe = activity.binding.swipeRefreshLayout;
        // With scrollY at 200, AdvancedWebView reports that the child can scroll up, so the layout
        // leaves the drag to the page and does not start refreshing.
        activity.binding.webView.scrollTo(0, 200);
        pull(swipe);
        assertFalse(swipe.isRefreshing());

        activity.binding.webView.scrollTo(0, 0);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner never tells the layout to refresh: call its listener
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh listener reloads the web view exactly once.
        assertEquals(1, shadowOf(activity.binding.webView).getReloadInvocations());

        shadowOf(activity.binding.webView).getWebViewClient().onPageFinished(activity.binding.webView, WEB_APP_URL);
        // Finishing the page load stops the spinner.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void backGoesBackThenClosesOnASecondPress() {
        MainActivity activity = start(true);
        ShadowWebView webView = shadowOf(activity.binding.webView);
        // While history exists, back steps the web view back. Without history the first back only
        // shows a toast, and a second back within two seconds finishes the activity.
        webView.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        webView.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void insetsPadForStatusBarAndKeyboardOrNavigationBar() {
        MainActivity activity = start(true);
        WindowInsetsCompat.Builder builder = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48));
        // A status bar inset of 24 and a navigation bar inset of 48 become top padding 24 and
        // bottom padding 48 on the root, plus a top margin of 24 on the content.
        ViewCompat.dispatchApplyWindowInsets(activity.binding.contentRoot, builder.build());
        assertEquals(24, activity.binding.rootLayout.getPaddingTop());
        assertEquals(48, activity.binding.rootLayout.getPaddingBottom());
        assertEquals(24, ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)
                activity.binding.contentLayout.getLayoutParams()).topMargin);

        // A keyboard inset of 300 then replaces the navigation bar's 48 as the bottom padding.
        builder.setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300));
        ViewCompat.dispatchApplyWindowInsets(activity.binding.contentRoot, builder.build());
        assertEquals(300, activity.binding.rootLayout.getPaddingBottom());
    }

    @Test
    public void recreationRestoresTheWebViewState() {
        ActivityController<MainActivity> controller = controller(true);
        // The pushed entry makes the current URL differ from the start page. The check holds only
        // if the web view's state was saved and restored, rather than the start page being loaded
        // again.
        shadowOf(controller.get().binding.webView).pushEntryToHistory(WEB_APP_URL + "orders");
        controller.recreate();
        assertEquals(WEB_APP_URL + "orders", controller.get().binding.webView.getUrl());
    }
}
