/*
 * Static helper that reports whether a ViewGroup clips its children to its padding.
 */
package unnamed;

import android.view.ViewGroup;

/** Utility for {@link ViewGroup#getClipToPadding()}. */
public abstract class ClipPaddingUtils {
  public static boolean isClipToPadding(ViewGroup viewGroup) {
    return viewGroup.getClipToPadding();
  }
}
