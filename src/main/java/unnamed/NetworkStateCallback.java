package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

/** Hands a network that becomes available to its handler. */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkAvailabilityHandler handler;

    public NetworkStateCallback(NetworkAvailabilityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAvailable(Network network) {
        handler.run();
    }
}
