package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** API 33 helpers: create, register and unregister an {@link OnBackInvokedCallback}. */
public final class jc {
    public static final jc a = new jc();

    public final OnBackInvokedCallback a(Runnable onBackInvoked) {
        return onBackInvoked::run;
    }

    public final void b(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback);
    }

    public final void c(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.unregisterOnBackInvokedCallback(callback);
    }
}
