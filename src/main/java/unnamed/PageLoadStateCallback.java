package unnamed;

/** Told when a page starts or stops loading, and whether it failed. */
public interface PageLoadStateCallback {
    void onPageLoadStateChange(Boolean loading, Boolean hasError);
}
