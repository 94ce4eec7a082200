package eu.bl.hexxagon;

import android.view.View;
import android.widget.AdapterView;

import eu.bl.common.base.BaseActivity;

class PickerItemClickListener
    implements AdapterView.OnItemClickListener
{

    /**
     * Okno, którego dotyczy ten nasłuchiwacz.
     */
    final ItemPickerDialog dialog;

    /**
     * Tworzy nasłuchiwacza.
     *
     * @param dialog właściciel nasłuchiwacza
     */
    PickerItemClickListener( ItemPickerDialog dialog )
    {
        this.dialog = dialog;
    }

    /**
     * Obsługa kliknięcia: zamyka okno i przekazuje wybraną pozycję aktywności.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // The dialog is dismissed before reporting. The owner activity must be a BaseActivity or
        // the cast throws, and the result is the row position boxed as an Integer.
        dialog.dismiss();
        ( (BaseActivity)dialog.getOwnerActivity() )
            .onDialogConfirmed( dialog, Integer.valueOf(position) );
    }

}
