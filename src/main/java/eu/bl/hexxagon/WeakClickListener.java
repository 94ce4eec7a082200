/*
 * Forwards a tap or long press to a GameViewHolder, advancing its mode's side and redrawing it.
 * The holder is held weakly, so clicks do nothing once it is collected.
 */
package eu.bl.hexxagon;

import android.view.View;

import java.lang.ref.WeakReference;

public class WeakClickListener implements View.OnClickListener, View.OnLongClickListener
{
    public WeakReference ownerRef;

    public WeakClickListener(GameViewHolder viewHolder)
    {
        ownerRef = new WeakReference(viewHolder);
    }

    public void onClick(View v)
    {
        GameViewHolder holder = (GameViewHolder) ownerRef.get();
        if (holder != null) holder.showSide(holder.mode.nextSide());
    }

    public boolean onLongClick(View v)
    {
        this.onClick(null);
        // Returning true consumes the long press.
        return true;
    }
}
