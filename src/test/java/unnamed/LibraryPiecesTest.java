/*
 * Unit tests for helper classes in this package: a null-terminated generator sequence, an emoji
 * span sized from a flatbuffer metadata table, a pager layout manager's extra layout space, a
 * back-press dispatcher tied to a lifecycle, and an object pool. Each test builds its piece
 * directly from small hand-made inputs. Only the back-press test starts MainActivity, to give
 * BackNavigationCallback a WebView that can go back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleria.appresult.MainActivity;
import com.pelleria.appresult.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** The library pieces that the first commit carries. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void generatorStopsAtTheFirstNull() {
        // The seed yields 1 and each step adds one until 3, where the step returns null and ends
        // the sequence: 1, 2, 3.
        Iterator<Integer> values = new GeneratorSequence<Integer>(() -> 1, n -> n < 3 ? n + 1 : null).iterator();
        List<Integer> seen = new ArrayList<>();
        values.forEachRemaining(seen::add);
        assertEquals(List.of(1, 2, 3), seen);
        assertThrows(NoSuchElementException.class, values::next);
        // A null seed gives an empty sequence.
        assertFalse(new GeneratorSequence<Integer>(() -> null, n -> n).iterator().hasNext());
    }

    @Test
    public void emojiSpanScalesTheMetadataWidthToTheLineHeight() {
        // A flatbuffer: a vtable at 0 whose fields 4 (width) and 5 (height) sit at table + 4 and + 6; the table at 16
        ByteBuffer buffer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(0, (short) 16).putShort(2, (short) 8).putShort(12, (short) 4).putShort(14, (short) 6);
        // The table's first int, 16, is subtracted from its position 16 to find the vtable at 0;
        // width is 30 and height 10.
        buffer.putInt(16, 16).putShort(20, (short) 30).putShort(22, (short) 10);
        EmojiRasterizer emoji = new EmojiRasterizer(new GlyphSource(Typeface.DEFAULT, new char[] {'a', 'b'}), 0,
                new MetadataTable(buffer, 16));
        // Reports ascent -16 and descent 4, a line height of 20.
        Paint paint = new Paint() {
            @Override
            public int getFontMetricsInt(FontMetricsInt metrics) {
                metrics.ascent = -16;
                metrics.descent = 4;
                return 20;
            }
        };
        Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
        // Width 30 over height 10, scaled to the 20-pixel line, gives 30 * 20 / 10 = 60, and the
        // metrics keep the paint's ascent and descent.
        assertEquals(60, new EmojiSpan(emoji).getSize(paint, "ab", 0, 2, metrics));
        assertEquals(-16, metrics.ascent);
        assertEquals(4, metrics.descent);
        // The 16-byte vtable holds entries only for fields 0 to 5, so field 16 is absent and its
        // offset reads 0.
        assertEquals(0, new MetadataTable(buffer, 16).fieldOffset(16));
    }

    @Test
    public void pagerAsksForOnePageOfExtraSpaceEachSide() {
        PagerHost host = new PagerHost(RuntimeEnvironment.getApplication());
        // The page view is 300 wide and 500 tall, and the extra space on each side is one page
        // along the orientation.
        host.pageView.layout(0, 0, 300, 500);
        int[] extra = new int[2];
        new PagerLayoutManager(host, RecyclerView.HORIZONTAL, 0).calculateExtraLayoutSpace(new RecyclerView.State(), extra);
        assertArrayEquals(new int[] {300, 300}, extra);
        // The same array is reused, so the vertical manager must overwrite both slots with the
        // height.
        new PagerLayoutManager(host, RecyclerView.VERTICAL, 1).calculateExtraLayoutSpace(new RecyclerView.State(), extra);
        assertArrayEquals(new int[] {500, 500}, extra);
    }

    /**
     * Minimal lifecycle owner whose state the test moves by hand through its registry.
     */
    static class Owner implements LifecycleOwner, LifecycleProvider {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void dispatcherHandsAPressToTheLastEnabledCallbackOfAStartedLifecycle() {
        MainActivity activity = MainActivityTest.start(true);
        shadowOf(activity.binding.webView).setCanGoBack(true);
        int[] fallbacks = {0};
        // The fallback counts presses that no enabled, active callback handled.
        OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(() -> fallbacks[0]++);
        Owner owner = new Owner();
        BackNavigationCallback callback = new BackNavigationCallback(activity);
        dispatcher.addCallback(owner, callback);

        // A new registry is INITIALIZED, not STARTED, so the callback is inactive and the press
        // falls through.
        dispatcher.onBackPressed();
        assertEquals(1, fallbacks[0]);
        owner.registry.setCurrentState(Lifecycle.State.STARTED);
        // Once the owner is STARTED, the enabled callback takes the press and the WebView goes
        // back once.
        dispatcher.onBackPressed();
        assertEquals(1, shadowOf(activity.binding.webView).getGoBackInvocations());
        callback.setEnabled(false);
        dispatcher.onBackPressed();
        assertEquals(2, fallbacks[0]);
        callback.setEnabled(true);
        // DESTROYED removes the callback, so even re-enabled it no longer handles presses, and its
        // cancellable list is emptied.
        owner.registry.setCurrentState(Lifecycle.State.DESTROYED);
        dispatcher.onBackPressed();
        assertEquals(3, fallbacks[0]);
        assertTrue(callback.cancellables.isEmpty());
    }

    @Test
    public void poolRefusesAnInstanceAlreadyPooled() {
        ObjectPool<String> pool = new ObjectPool<>(2);
        String item = "item";
        // The first release of an instance succeeds, a second release of the same instance throws,
        // and the pool still hands it back once.
        assertTrue(pool.releaseChecked(item));
        assertThrows(IllegalStateException.class, () -> pool.releaseChecked(item));
        assertEquals(item, pool.acquire());
    }
}
