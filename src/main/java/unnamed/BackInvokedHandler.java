/*
 * Turns a platform back callback into a dispatcher call: mode 1 cancels the gesture and any other
 * mode performs the back press.
 */
package unnamed;

/** Platform back handlers: mode 0 and 2 invoked, 1 cancelled. */
public final class BackInvokedHandler implements Runnable {
    public final OnBackPressedDispatcher dispatcher;
    public final int mode;

    public BackInvokedHandler(OnBackPressedDispatcher dispatcher, int mode) {
        this.dispatcher = dispatcher;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            dispatcher.onBackCancelled();
        } else {
            dispatcher.onBackPressed();
        }
    }
}
