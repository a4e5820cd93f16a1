package unnamed;

/**
 * Defines an object with a {@link androidx.lifecycle.a}.
 */
public interface LifecycleProvider {

  /** Returns the lifecycle object of the provider. */
  androidx.lifecycle.a getLifecycle();
}
