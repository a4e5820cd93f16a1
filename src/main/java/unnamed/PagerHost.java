package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/** A pager that shows its pages in a RecyclerView. */
public class PagerHost extends FrameLayout {
    public final RecyclerView pageView;

    public PagerHost(Context context) {
        super(context);
        pageView = new RecyclerView(context);
        addView(pageView);
    }
}
