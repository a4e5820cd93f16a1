package unnamed;

import java.io.Serializable;

/**
 * Receives a result made of a code and a serializable value.
 */
public interface ResultListener {
    void onValue(int requestCode, Serializable serializable);
}
