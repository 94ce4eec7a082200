/*
 * Runnable that holds a StateView through a WeakReference and calls its scheduleFrame when run,
 * doing nothing once the view has been collected.
 */
package eu.bl.hexxagon;

import java.lang.ref.WeakReference;

/**
 * Zadanie wywoływane na widoku stanu przez słabą referencję.
 */
class WeakViewRedrawTask
    implements Runnable
{

    protected WeakReference viewRef;

    public WeakViewRedrawTask( StateView view )
    {
        viewRef = new WeakReference( view );
    }

    @Override
    public void run()
    {
        StateView view = (StateView)viewRef.get();
        if ( view != null ) view.scheduleFrame();
    }

}
