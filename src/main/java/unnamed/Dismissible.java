/*
 * Contract for something that is shown and dismissed, reports whether it is active and gives its
 * PopupCallback.
 */
package unnamed;

public interface Dismissible {
    void dismiss();

    boolean isActive();

    PopupCallback getCallback();

    void show();
}
