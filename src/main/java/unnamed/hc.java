package unnamed;

import android.window.BackEvent;

import java.util.ListIterator;
import java.util.function.Consumer;

/** Predictive back events: mode 0 started (keeps the callback that will handle it), 1 progressed. */
public final class hc implements Consumer<BackEvent> {
    public final OnBackPressedDispatcher dispatcher;
    public final int mode;

    public hc(OnBackPressedDispatcher dispatcher, int mode) {
        this.dispatcher = dispatcher;
        this.mode = mode;
    }

    @Override
    public void accept(BackEvent backEvent) {
        if (mode != 0) return;
        ListIterator<c8> listIterator = dispatcher.b.listIterator(dispatcher.b.size());
        while (listIterator.hasPrevious()) {
            c8 callback = listIterator.previous();
            if (callback.a) {
                dispatcher.c = callback;
                return;
            }
        }
    }
}
