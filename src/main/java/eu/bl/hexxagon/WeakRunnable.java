package eu.bl.hexxagon;

import java.lang.ref.WeakReference;

/**
 * Runnable that only holds a weak reference to the board view, so that
 * pending Handler messages do not keep a destroyed view alive.
 */
public final class WeakRunnable implements Runnable
{
    protected WeakReference target;

    // Keeps a weak reference to the board view
    public WeakRunnable(HexBoardView target)
    {
        this.target = new WeakReference<HexBoardView>(target);
    }

    /**
     * Does nothing once the view has been collected, so a message still queued after the view is
     * gone is dropped.
     */
    public final void run()
    {
        HexBoardView act = (HexBoardView) target.get();
        if (act != null)
        {
            // Notify the view to redraw itself
            act.startRedrawLoop();
        }
    }
}
