/*
 * Receives predictive back gesture events for the dispatcher: in mode 0 it picks the callback that
 * will own the gesture, and in any other mode it ignores the event.
 */
package unnamed;

import android.window.BackEvent;

import java.util.ListIterator;
import java.util.function.Consumer;

/** Predictive back events: mode 0 started (keeps the callback that will handle it), 1 progressed. */
public final class BackEventHandler implements Consumer<BackEvent> {
    public final OnBackPressedDispatcher dispatcher;
    public final int mode;

    public BackEventHandler(OnBackPressedDispatcher dispatcher, int mode) {
        this.dispatcher = dispatcher;
        this.mode = mode;
    }

    @Override
    public void accept(BackEvent backEvent) {
        // Progress events, which use any nonzero mode, are dropped here, so only the start of a
        // gesture changes dispatcher state.
        if (mode != 0) return;
        // Walks from the last added callback back to the first, so the most recently added enabled
        // callback wins; when none is enabled, inProgressCallback keeps its old value.
        ListIterator<BackNavigationCallback> listIterator = dispatcher.onBackPressedCallbacks.listIterator(dispatcher.onBackPressedCallbacks.size());
        while (listIterator.hasPrevious()) {
            BackNavigationCallback callback = listIterator.previous();
            if (callback.isEnabled()) {
                dispatcher.inProgressCallback = callback;
                return;
            }
        }
    }
}
