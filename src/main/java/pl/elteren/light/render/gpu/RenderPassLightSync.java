/*
 * Guards binding callbacks with an inside flag under the object's lock, so a binding that calls
 * beforeDraw again is refused rather than recursing.
 */
package pl.elteren.light.render.gpu;

/** Runs draw bindings, rejecting re-entrant calls and counting attempts and successes. */
public final class RenderPassLightSync {
    public interface DrawBinding {
        boolean bindForDraw();
    }

    private boolean inside;
    private long attempts;
    private long accepted;

    public synchronized boolean beforeDraw(DrawBinding binding) {
        // Rejected calls still count as attempts, so the gap between attempts and accepted
        // includes refusals, null bindings and bindings that returned false.
        attempts++;
        if (inside || binding == null) return false;
        inside = true;
        try {
            boolean bound = binding.bindForDraw();
            if (bound) accepted++;
            return bound;
        } finally {
            inside = false;
        }
    }

    public synchronized long attempts() { return attempts; }
    public synchronized long accepted() { return accepted; }
}
