package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

/** API 34 helper: creates an {@link OnBackAnimationCallback} from the four back handlers. */
public final class lc {
    public static final lc a = new lc();

    public final OnBackInvokedCallback a(hc onBackStarted, hc onBackProgressed, ic onBackInvoked, ic onBackCancelled) {
        return new OnBackAnimationCallback() {
            @Override
            public void onBackStarted(BackEvent backEvent) {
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
