package unnamed;

/** The callback of a {@link Dismissible} popup. */
public interface PopupCallback {
}
