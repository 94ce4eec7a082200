/*
 * Supplies a list with one image row per tile of a TileSheet: the row count is the sheet's
 * tileCount, each row's id is its position, and getView builds or reuses an ImageView and shows
 * the TileDrawable obtained for that position.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileDrawable;
import eu.talrolor.common.graphics.TileSheet;

/**
 * Adapter listy kafelków.
 */
public final class BoardAdapter
    extends BaseAdapter
{

    /**
     * Zbiór kafelków.
     */
    protected TileSheet tiles;

    /**
     * Lista, z której korzysta ten adapter.
     */
    protected ListView listView;

    /**
     * Kontekst tworzenia widoków.
     */
    protected Context context;

    /**
     * Tworzy nowy adapter.
     */
    public BoardAdapter(
        TileSheet tiles,
        ListView listView,
        Context context )
    {
        this.tiles = tiles;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public final int getCount()
    {
        return tiles.tileCount;
    }

    @Override
    public final Object getItem( int position )
    {
        // No item object is exposed, so a click handler works from the position alone.
        return null;
    }

    @Override
    public final long getItemId( int position )
    {
        return position;
    }

    @Override
    public final View getView( int position, View convertView, ViewGroup parent )
    {
        // The cast relies on every recycled view being one this adapter created, and those are all
        // ImageViews.
        ImageView view = (ImageView)convertView;

        if ( view == null )
        {
            view = new ImageView( context );
            // Width is 78% of RenderCache.screenSize, and height is the tile height plus 2.5% of
            // it, rounded: with screenSize 1000 the row is 780 wide and tiles.height + 25 high.
            view.setLayoutParams(
                new AbsListView.LayoutParams(
                    (int)( RenderCache.screenSize * .78f ),
                    tiles.height + (int)( RenderCache.screenSize * .025f + .5f ) ) );
            view.setScaleType( ImageView.ScaleType.CENTER );
        }

        // On a recycled view the current drawable is the one shown for an earlier position, and it
        // is passed to obtain together with the new position.
        TileDrawable drawable = TileDrawable.obtain(
            tiles, position, view.getDrawable() );

        // wymusza odświeżenie obrazka:
        view.setImageDrawable( null );
        view.setImageDrawable( drawable );

        return view;
    }
}
