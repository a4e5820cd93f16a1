/*
 * Routes a back press to the most recently added enabled BackNavigationCallback, or runs a
 * fallback Runnable when none is enabled. addCallback attaches a LifecycleOnBackPressedCancellable
 * for the owner's lifecycle to the callback and sets an EnabledStateUpdater as its
 * enabledChangedCallback. updateEnabledCallbacks recomputes hasEnabledCallbacks and, on API 33 and
 * later, registers or unregisters the platform OnBackInvokedCallback only when that flag changes.
 * The platform callback built in the constructor forwards to handler objects that hold this
 * dispatcher. When inProgressCallback is set, onBackPressed uses it instead of searching, and each
 * back press or cancellation clears it.
 */
package unnamed;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

import androidx.lifecycle.Lifecycle;

import kotlin.collections.ArrayDeque;

public final class OnBackPressedDispatcher {
    // Runs when no enabled callback handles the back press
    public final Runnable fallbackOnBackPressed;
    // Registered callbacks; searched from the end
    public final ArrayDeque<BackNavigationCallback> onBackPressedCallbacks;
    // Callback to use instead of searching the list, cleared after use
    public BackNavigationCallback inProgressCallback;
    // Platform back callback, created on API 33+
    public OnBackInvokedCallback onBackInvokedCallback;
    /**
     * While this is null, updateBackInvokedCallbackState returns without registering anything; the
     * constructor never sets it.
     */
    public OnBackInvokedDispatcher invokedDispatcher;
    // Whether the platform back callback is registered
    public boolean backInvokedCallbackRegistered;
    // Whether any registered callback is enabled
    public boolean hasEnabledCallbacks;

    public OnBackPressedDispatcher(Runnable fallback) {
        fallbackOnBackPressed = fallback;
        onBackPressedCallbacks = new ArrayDeque<>();
        int sdk = Build.VERSION.SDK_INT;
        // API 34 and later get a callback built from four handlers, API 33 gets one built from a
        // single handler, and older versions get none, leaving onBackInvokedCallback null.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    ? Api34Impl.INSTANCE.createOnBackAnimationCallback(new BackEventHandler(this, 0), new BackEventHandler(this, 1), new BackInvokedHandler(this, 0), new BackInvokedHandler(this, 1))
                    : Api33Impl.INSTANCE.createOnBackInvokedCallback(new BackInvokedHandler(this, 2));
        }
    }

    public final void updateBackInvokedCallbackState(boolean shouldBeRegistered) {
        OnBackInvokedCallback callback;
        OnBackInvokedDispatcher dispatcher = this.invokedDispatcher;
        if (dispatcher == null || (callback = this.onBackInvokedCallback) == null) {
            return;
        }
        // Registration happens only on a change from unregistered to registered and unregistration
        // only on the reverse, so repeated calls with the same value do nothing.
        if (shouldBeRegistered && !this.backInvokedCallbackRegistered) {
            Api33Impl.INSTANCE.registerOnBackInvokedCallback(dispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
            this.backInvokedCallbackRegistered = true;
        } else {
            if (shouldBeRegistered || !this.backInvokedCallbackRegistered) {
                return;
            }
            Api33Impl.INSTANCE.unregisterOnBackInvokedCallback(dispatcher, callback);
            this.backInvokedCallbackRegistered = false;
        }
    }

    public final void addCallback(LifecycleProvider lifecycleProvider, BackNavigationCallback onBackPressedCallback) {
        final Lifecycle lifecycle = lifecycleProvider.getLifecycle();
        // A callback added for an already destroyed lifecycle is ignored, and no cancellable is
        // attached to it.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        onBackPressedCallback.cancellables.add(new LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback));
        updateEnabledCallbacks();
        onBackPressedCallback.enabledChangedCallback = new EnabledStateUpdater(0, this);
    }
    
    public final void onBackCancelled() {
        if (this.inProgressCallback == null) {
            BackNavigationCallback enabledCallback = null;
            ListIterator<BackNavigationCallback> listIterator = this.onBackPressedCallbacks.listIterator(this.onBackPressedCallbacks.size());
            while (listIterator.hasPrevious()) {
                BackNavigationCallback next = listIterator.previous();
                if (next.isEnabled()) {
                    enabledCallback = next;
                    break;
                }
            }
        }
        // A cancelled gesture only forgets the in-progress callback; no callback's handler is
        // invoked.
        this.inProgressCallback = null;
    }
    
    public final void onBackPressed() {
        BackNavigationCallback next;
        // A set inProgressCallback is used without checking whether it is enabled. Otherwise the
        // deque is walked from its end, so the newest enabled callback wins: with [A enabled, B
        // disabled], A is chosen.
        BackNavigationCallback onBackPressedCallback = this.inProgressCallback;
        if (onBackPressedCallback == null) {
            ListIterator<BackNavigationCallback> listIterator = this.onBackPressedCallbacks.listIterator(this.onBackPressedCallbacks.size());
            do {
                if (!listIterator.hasPrevious()) {
                    next = null;
                    break;
                }
                next = listIterator.previous();
            } while (!next.isEnabled());
            onBackPressedCallback = next;
        }
        // Cleared before the handler runs, so a back press triggered from inside the handler
        // starts a fresh search.
        this.inProgressCallback = null;
        if (onBackPressedCallback != null) {
            onBackPressedCallback.handleOnBackPressed();
            return;
        }
        // The fallback runs only when no callback applies, and a null fallback makes the press do
        // nothing.
        Runnable runnable = this.fallbackOnBackPressed;
        if (runnable != null) {
            runnable.run();
        }
    }
    
    public final void updateEnabledCallbacks() {
        // hasEnabledCallbacks becomes true as soon as one callback in the deque is enabled; an
        // empty deque gives false.
        boolean hadEnabledCallbacks = this.hasEnabledCallbacks;
        ArrayDeque<BackNavigationCallback> callbacks = this.onBackPressedCallbacks;
        boolean enabled = false;
        if ((callbacks instanceof Collection) && callbacks.isEmpty()) {
            enabled = false;
        } else {
            Iterator<BackNavigationCallback> it = callbacks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (it.next().isEnabled()) {
                    enabled = true;
                    break;
                }
            }
        }
        this.hasEnabledCallbacks = enabled;
        // The platform callback is touched only when the flag actually changes, and only on API 33
        // and later, where it exists.
        if (enabled != hadEnabledCallbacks && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            updateBackInvokedCallbackState(enabled);
        }
    }

}
