/*
 * Ties a BackNavigationCallback to a lifecycle, so back presses reach the callback only while the
 * lifecycle is started. The constructor subscribes to the lifecycle. ON_START adds the callback to
 * the dispatcher's list and ON_STOP removes it. ON_DESTROY unsubscribes and drops this
 * registration from the callback's cancellables.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** Adds a back callback to the dispatcher while its lifecycle is started; forgets it when destroyed. */
public final class LifecycleOnBackPressedCancellable implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final Lifecycle lifecycle;
    public final BackNavigationCallback callback;

    public LifecycleOnBackPressedCancellable(OnBackPressedDispatcher dispatcher, Lifecycle lifecycle, BackNavigationCallback callback) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.callback = callback;
        // Subscribing here means that building the object is enough to register; the lifecycle may
        // replay the states it has already reached to the new observer.
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            dispatcher.onBackPressedCallbacks.add(callback);
        } else if (event == Lifecycle.Event.ON_STOP) {
            dispatcher.onBackPressedCallbacks.remove(callback);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            lifecycle.removeObserver(this);
            callback.cancellables.remove(this);
        }
        // Runs after every event, including those not handled above, so the dispatcher's enabled
        // state always follows the list.
        dispatcher.updateEnabledCallbacks();
    }
}
