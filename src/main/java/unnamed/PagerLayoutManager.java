/*
 * LinearLayoutManager for a paging host that lays out one extra page on each side of the visible
 * one and smooth-scrolls with a standard LinearSmoothScroller.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class PagerLayoutManager extends LinearLayoutManager {
    public final PagerHost host;
    /**
     * Chooses whether the extra space follows the page view's width (HORIZONTAL) or its height,
     * independent of the scroll orientation.
     */
    public final int extraSpaceOrientation;

    public PagerLayoutManager(final PagerHost host, final int orientation, final int extraSpaceOrientation) {
        super(host.getContext(), orientation, false);
        this.host = host;
        this.extraSpaceOrientation = extraSpaceOrientation;
    }
    
    @Override
    public final void calculateExtraLayoutSpace(final RecyclerView.State state, final int[] extraLayoutSpace) {
        // Extra layout space of one full view width (orientation 0) or height on both sides
        if (this.extraSpaceOrientation == HORIZONTAL) {
            // Index 0 is the space before the visible area and index 1 the space after it, so
            // neighbouring pages are already laid out before they scroll into view.
            extraLayoutSpace[0] = this.host.pageView.getWidth();
            extraLayoutSpace[1] = this.host.pageView.getWidth();
            return;
        }
        extraLayoutSpace[0] = this.host.pageView.getHeight();
        extraLayoutSpace[1] = this.host.pageView.getHeight();
    }
    
    @Override
    public final void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // A new scroller is made for each call, with default speed and snapping.
        final LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        this.startSmoothScroll(scroller);
    }
}
