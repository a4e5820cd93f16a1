package unnamed;

/** Mode 0: updates the dispatcher's enabled state when a callback's enabled state changes. */
public final class EnabledStateUpdater implements Runnable {
    public final int mode;
    public final OnBackPressedDispatcher dispatcher;

    public EnabledStateUpdater(int mode, OnBackPressedDispatcher dispatcher) {
        this.mode = mode;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.updateEnabledCallbacks();
    }
}
