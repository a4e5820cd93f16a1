package unnamed;

/** Mode 0: updates the dispatcher's enabled state when a callback's enabled state changes. */
public final class nc implements Runnable {
    public final int mode;
    public final OnBackPressedDispatcher dispatcher;

    public nc(int mode, OnBackPressedDispatcher dispatcher) {
        this.mode = mode;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.e();
    }
}
