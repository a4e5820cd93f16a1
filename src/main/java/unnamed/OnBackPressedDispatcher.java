package unnamed;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

import androidx.lifecycle.Lifecycle;

import kotlin.collections.ArrayDeque;

public final class OnBackPressedDispatcher {
    // Runs when no enabled callback handles the back press
    public final Runnable a;
    // Registered callbacks; searched from the end
    public final ArrayDeque<c8> b;
    // Callback to use instead of searching the list, cleared after use
    public c8 c;
    // Platform back callback, created on API 33+
    public OnBackInvokedCallback d;
    public OnBackInvokedDispatcher e;
    // Whether the platform back callback is registered
    public boolean f;
    // Whether any registered callback is enabled
    public boolean g;

    public OnBackPressedDispatcher(Runnable fallback) {
        a = fallback;
        b = new ArrayDeque<>();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            d = sdk >= 34 ? lc.a.a(new hc(this, 0), new hc(this, 1), new ic(this, 0), new ic(this, 1))
                    : jc.a.a(new ic(this, 2));
        }
    }

    public final void d(boolean z) {
        OnBackInvokedCallback onBackInvokedCallback;
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.e;
        if (onBackInvokedDispatcher == null || (onBackInvokedCallback = this.d) == null) {
            return;
        }
        jc backInvokedCompat = jc.a;
        if (z && !this.f) {
            backInvokedCompat.b(onBackInvokedDispatcher, 0, onBackInvokedCallback);
            this.f = true;
        } else {
            if (z || !this.f) {
                return;
            }
            backInvokedCompat.c(onBackInvokedDispatcher, onBackInvokedCallback);
            this.f = false;
        }
    }

    public final void a(LifecycleProvider lifecycleProvider, c8 onBackPressedCallback) {
        final Lifecycle lifecycle = lifecycleProvider.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        onBackPressedCallback.b.add(new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback));
        e();
        onBackPressedCallback.c = new nc(0, this);
    }
    
    public final void b() {
        if (this.c == null) {
            c8 enabledCallback = null;
            ListIterator listIterator = this.b.listIterator(this.b.size());
            while (listIterator.hasPrevious()) {
                c8 next = (c8) listIterator.previous();
                if (next.a) {
                    enabledCallback = next;
                    break;
                }
            }
        }
        this.c = null;
    }
    
    public final void c() {
        Object next;
        c8 onBackPressedCallback = this.c;
        if (onBackPressedCallback == null) {
            ListIterator listIterator = this.b.listIterator(this.b.size());
            do {
                if (!listIterator.hasPrevious()) {
                    next = null;
                    break;
                }
                next = listIterator.previous();
            } while (!((c8) next).a);
            onBackPressedCallback = (c8) next;
        }
        this.c = null;
        if (onBackPressedCallback != null) {
            onBackPressedCallback.a();
            return;
        }
        Runnable runnable = this.a;
        if (runnable != null) {
            runnable.run();
        }
    }
    
    public final void e() {
        boolean hasEnabledCallbacks = this.g;
        ArrayDeque<c8> callbacks = this.b;
        boolean z = false;
        if ((callbacks instanceof Collection) && callbacks.isEmpty()) {
            z = false;
        } else {
            Iterator it = callbacks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (((c8) it.next()).a) {
                    z = true;
                    break;
                }
            }
        }
        this.g = z;
        if (z != hasEnabledCallbacks && Build.VERSION.SDK_INT >= 33) {
            d(z);
        }
    }

}
