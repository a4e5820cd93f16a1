package unnamed;

/** Receives a upi: URL that the web view client intercepted. */
public interface UpiUrlListener {
    void onUrlIntercepted(String url);
}
