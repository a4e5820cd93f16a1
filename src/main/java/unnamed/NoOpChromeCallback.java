package unnamed;

/** The chrome client's callback that does nothing. */
public final class NoOpChromeCallback {
    public static final NoOpChromeCallback INSTANCE = new NoOpChromeCallback();

    private NoOpChromeCallback() {
    }
}
