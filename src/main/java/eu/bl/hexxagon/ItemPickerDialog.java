package eu.bl.hexxagon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSheet;

import unnamed.ThemedDialog;

/**
 * Pomocnicza klasa okna dialogowego do wybierania elementów z listy.
 */
public class ItemPickerDialog
    extends ThemedDialog
{

    /**
     * Adapter listy.
     */
    protected ListAdapter adapter;

    /**
     * Zbiór ikon do wyboru.
     */
    public TileSheet tiles;

    /**
     * Tworzy nowe okno dialogowe.
     *
     * @param context interfejs kontekstu właściciela
     */
    public ItemPickerDialog(
        TileSheet tiles,
        int titleId,
        Context context,
        int theme
    )
    {
        super( context, 0, theme );

        this.setContentView( R.layout.listdialog );

        // nadawanie wymiarów okna:
        View dialogView = ( (ViewGroup)getWindow().getDecorView() ).getChildAt( 0 );
        // The decor view may have no child yet, and then no size is assigned here.
        if ( dialogView != null )
        {
            ViewGroup.LayoutParams viewParams = dialogView.getLayoutParams();
            // Sizes derive from screenSize: 1000 gives 800 by 900.
            viewParams.width = (int)( RenderCache.screenSize * 0.8f );
            viewParams.height = (int)( RenderCache.screenSize * 0.9f );
        }

        // widok tytułowy okna:
        ItemView title = (ItemView)this.findViewById( R.id.titleLine );

        title.setMainText0( context.getResources().getString( titleId ) );

        ListView list = (ListView)findViewById( android.R.id.list );
        this.tiles = tiles;
        // Without a list view, no adapter or click listener is set and no choice can be reported,
        // though the tiles are still stored.
        if ( list != null )
        {
            this.adapter = new BoardAdapter( tiles, list, context );
            list.setAdapter( adapter );
            list.setOnItemClickListener( new PickerItemClickListener( this ) );
        }
    }
}
