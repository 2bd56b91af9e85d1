/*
 * Adapts the base h_2 cache to the ResourceCache interface. Typed remove and put cast the base
 * results, the base size and removal hooks are routed to sizeOfValue and notifyEvicted, and
 * trimToLevel maps Android trim levels onto b() or m().
 */
package app.cache;

import android.content.ComponentCallbacks2;

import I0.h_2;
import n0.f_2;
import p0.v_2;

public class ResourceLruCache  extends h_2 implements ResourceCache {

    /**
     * There is only one listener, and it is optional; while it is null, notifyEvicted reports
     * nothing.
     */
    private ResultListener listener;

    public ResourceLruCache(long size) {
        super(size);
    }

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }


    @Override
    public v_2 remove(f_2 key) {
        return (v_2) super.l(key);
    }

    @Override
    public v_2 put(f_2 key, v_2 item) {
        return (v_2) super.k(key, item);
    }

    @Override
    protected int i(Object item) {
        return sizeOfValue((v_2) item);
    }

    @Override
    protected void j(Object key, Object value) {
        notifyEvicted((f_2) key, (v_2) value);
    }

    @Override
    public void trimToLevel(int level) {
        // Levels 40 and up (BACKGROUND, MODERATE, COMPLETE) call b(). Levels 20 to 39, and exactly
        // 15 (RUNNING_CRITICAL), call m with half of h(), so an h() of 1000 gives m(500).
        // RUNNING_LOW (10) and RUNNING_MODERATE (5) do nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            b();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            m(h() / 2L);
        }
    }

    protected int sizeOfValue(v_2 item) {
        // A null item falls back to the base class's own answer for null rather than calling c().
        if (item == null) {
            return super.i(null);
        }

        return item.c();
    }

    protected void notifyEvicted(f_2 key, v_2 item) {
        // Reading the field once into a local means a setListener call from another thread cannot
        // change it between the null check and the call.
        ResultListener listener = this.listener;
        if (listener != null && item != null) {
            listener.onResourceRemoved(item);
        }
    }
}
