/*
 * Adapts four back handlers into one platform OnBackAnimationCallback. Gesture start and progress
 * go to the two BackEventHandler arguments, and commit and cancel go to the two BackInvokedHandler
 * arguments. The result is typed as its parent interface, so it can be registered the same way as
 * an API 33 callback.
 */
package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

/** API 34 helper: creates an {@link OnBackAnimationCallback} from the four back handlers. */
public final class Api34Impl {
    public static final Api34Impl INSTANCE = new Api34Impl();

    public final OnBackInvokedCallback createOnBackAnimationCallback(BackEventHandler onBackStarted, BackEventHandler onBackProgressed, BackInvokedHandler onBackInvoked, BackInvokedHandler onBackCancelled) {
        return new OnBackAnimationCallback() {
            @Override
            public void onBackStarted(BackEvent backEvent) {
                // Each override forwards only to its own handler; that handler's mode decides what
                // the dispatcher does.
                onBackStarted.accept(backEvent);
            }

            @Override
            public void onBackProgressed(BackEvent backEvent) {
                onBackProgressed.accept(backEvent);
            }

            @Override
            public void onBackInvoked() {
                onBackInvoked.run();
            }

            @Override
            public void onBackCancelled() {
                onBackCancelled.run();
            }
        };
    }
}
