/*
 * Wraps the API 33 back-invoked dispatcher calls in one shared instance, so a Runnable becomes a
 * platform callback that is registered with a priority and later unregistered.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** API 33 helpers: create, register and unregister an {@link OnBackInvokedCallback}. */
public final class Api33Impl {
    public static final Api33Impl INSTANCE = new Api33Impl();

    public final OnBackInvokedCallback createOnBackInvokedCallback(Runnable onBackInvoked) {
        // Each invocation runs the given Runnable. Keep the returned object, because unregistering
        // needs that same instance.
        return onBackInvoked::run;
    }

    public final void registerOnBackInvokedCallback(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback);
    }

    public final void unregisterOnBackInvokedCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.unregisterOnBackInvokedCallback(callback);
    }
}
