package unnamed;

/** Receives a URL that the web view client intercepted. */
public interface SequenceNextFunction {
    void onUrlIntercepted(String url);
}
