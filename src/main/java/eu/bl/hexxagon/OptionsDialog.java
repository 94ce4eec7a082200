/*
 * Sets up the in-game options dialog. It hides the title, sizes the first decor child to 90% of
 * the screen width, and gives resume, exit and options one dismissing listener. Each time the
 * dialog gains focus, it asks the owner GameActivity to check for game over. It then enables or
 * greys the resume item by whether the game can continue and shows the game's title on the undo
 * item.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

import unnamed.DismissClickListener;
import unnamed.GameStateManager;
import unnamed.ThemedDialog;

public class OptionsDialog extends ThemedDialog
{
    public OptionsDialog(Context a, int style, int theme)
    {
        super(a, style, theme);

        setContentView(R.layout.dialog_root2);
        View tr = findViewById(android.R.id.title);
        if (tr != null) tr.setVisibility(View.GONE);

        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        View body = root.getChildAt(0);
        if (body != null) body.getLayoutParams().width = (int) (RenderCache.screenWidth * 0.9f);

        DismissClickListener onClick = new DismissClickListener(this);
        ((ItemView) findViewById(R.id.menu_resume)).setOnClickListener(onClick);
        ((ItemView) findViewById(R.id.menu_exit)).setOnClickListener(onClick);
        ((ItemView) findViewById(R.id.menu_options)).setOnClickListener(onClick);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            ((GameActivity) getOwnerActivity()).checkGameOver();
            // style serves as the mode id here, and the mode found must be a Game for the cast to
            // succeed.
            Game h = (Game) GameStateManager.instance.findMode(style);
            boolean canContinue = h.canContinue();
            ItemView v = ((ItemView) findViewById(R.id.menu_resume));
            v.setEnabled(canContinue);
            v.setHighlight(!canContinue);
            v.setMainImage(RenderCache.getBitmap(R.drawable.play));
            if (!canContinue) v.applyColorFilter(RenderCache.getDisabledFilter());
            ((ItemView) findViewById(R.id.menu_undo)).setMainText1(h.getTitle());
        }
    }
}
