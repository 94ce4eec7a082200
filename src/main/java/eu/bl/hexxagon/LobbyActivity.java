/*
 * Lists a game mode's levels and starts the game activity from them. onCreate builds a
 * GameViewHolder for every mode except 6, plus a LevelListAdapter, before super.onCreate.
 * onContentChanged binds the hud and wires its mark view to ShowDialogListener, which opens dialog
 * 0; onDialogConfirmed stores the chosen item back in the game. onStart refreshes the list and the
 * hud, and onResume shows the tutorial tips once per activity instance when the preference is on.
 * game must be non-null by the time onCreate reads its id.
 */
package eu.bl.hexxagon;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.BaseListActivity;
import eu.bl.common.base.Utils;
import eu.talrolor.common.graphics.RenderCache;

public class LobbyActivity extends BaseListActivity {
  protected Game game;
  protected GameViewHolder hud;
  protected boolean tutorialShown;
  protected int lastSelection;

  public void playGame(View button) {
    // The game is reset before the activity opens, so it starts from a fresh setup.
    game.resetGame();
    openGame();
  }

  public final void openGame() {
    Intent intent = new Intent();
    BaseApplication app = BaseApplication.instance;
    intent.setClass(this, app.gameActivityClass);
    // The extras carry the game id under "eu.bl.default" and the current time under "time".
    intent.putExtra("eu.bl.default", game.getId());
    intent.putExtra("time", System.currentTimeMillis());
    startActivity(intent);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // When bit 2 of flags is set, no dialog is created; otherwise every id gets the same item
    // picker.
    if ((flags & 2) != 0) {
      return null;
    } else {
      // The picker is tied to hud.markIcons. onDialogConfirmed() matches on it.
      ItemPickerDialog dialog = new ItemPickerDialog(hud.markIcons, R.string.difficulty_title, this, 0);
      dialog.setOwnerActivity(this);
      return dialog;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_game, menu);
    Resources res = getResources();
    Bitmap limitIcon = RenderCache.loadBitmap(game.iconId);
    limitIcon.setDensity(res.getDisplayMetrics().densityDpi);
    BitmapDrawable drawable = new BitmapDrawable(res, limitIcon);
    float iconSizeDp = 48.0F;
    float iconPx = iconSizeDp * res.getDisplayMetrics().density;
    // Sets the target density so the icon shows 48dp wide. Example: density 2.0, densityDpi 320,
    // bitmap 64 px wide: 320 * 96 / 64 + 0.5 gives 480, so the bitmap is scaled by 1.5 to 96 px.
    drawable.setTargetDensity((int) (res.getDisplayMetrics().densityDpi * iconPx / limitIcon.getWidth() + 0.5F));
    // The icon goes on the first item of the inflated menu.
    MenuItem timerItem = menu.getItem(0);
    timerItem.setIcon(drawable);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    // Only menu_timer opens the game; every path returns false.
    switch (item.getItemId()) {
      case R.id.menu_timer:
        openGame();
        return false;
      default:
        return false;
    }
  }

  @Override
  protected void onCreate(Bundle savedState) {
    if (!shouldAbortCreate(savedState)) {
      // Mode 6 has no hud, so every later use of hud checks for null.
      if (game.getId() != 6) {
        hud = new GameViewHolder(game);
      }

      // An adapter that is already set is kept.
      if (adapter == null) {
        adapter = new LevelListAdapter(game, this, R.style.Theme_ItemView);
      }

      super.onCreate(savedState);
    }
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    // A cache colour hint of 0 turns off the list's solid-colour scroll cache, so the background
    // stays visible while scrolling.
    listView.setCacheColorHint(0);
    if (hud != null) {
      hud.bindViews(getWindow().getDecorView());
      hud.bindClick();
      if (hud.markView != null) {
        // A tap on the mark view opens dialog 0, which onCreateDialog builds.
        hud.markView.setOnClickListener(new ShowDialogListener(this));
      }

      View container = this.findViewById(R.id.main_content);
      if (container != null) {
        Bitmap backgroundBmp = RenderCache.loadBitmap(R.drawable.shield_bg);
        BitmapDrawable backgroundDrawable = new BitmapDrawable(this.getResources(), backgroundBmp);
        // No tile mode, so the top-centre gravity shows the image once instead of tiling it.
        backgroundDrawable.setTileModeXY(null, null);
        backgroundDrawable.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        container.setBackgroundDrawable(backgroundDrawable);
      }

    }
  }

  public LobbyActivity() {
    showsMenu = true;
  }

  @Override
  public void onStart() {
    super.onStart();
    refresh();
  }

  @Override
  public void onResume() {
    super.onResume();
    // tutorialShown lives only in this instance, so a new instance shows the tips again.
    if (!tutorialShown && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("display_tutorial", false)) {
      tutorialShown = true;
      Utils.showMessage(R.string.tutorial_tip, 1);
      if (hud != null) {
        if (hud.actionView.isClickable()) {
          Utils.showMessage(R.string.tutorial_difficulty, 1);
        }

        Utils.showMessage(R.string.tutorial_pieces, 1);
      }

      int gameMode = game.getId();
      // The timer tip is skipped in mode 2, and the overlay tip is shown only in mode 6.
      if (gameMode != 2) {
        Utils.showMessage(R.string.tutorial_timer, 1);
      }

      if (gameMode == 6) {
        Utils.showMessage(R.string.tutorial_overlay, 1);
      }
    }

  }

  @Override
  public void refresh() {
    super.refresh();
    if (adapter != null) {
      LevelListAdapter adapter = (LevelListAdapter) this.adapter;
      // Reloads the list items, passing lastSelection.
      adapter.reloadItems(lastSelection);
    }

    if (hud != null) {
      hud.updateBoard();
    }

  }

  @Override
  protected void onDestroy() {
    if (!shouldSkipDestroy()) {
      View carouselView = findViewById(R.id.main_carousel);
      if (carouselView != null) {
        // Detaches the listener and releases the hud's views; hud is then nulled so later
        // callbacks skip it.
        carouselView.setOnClickListener(null);
      }

      if (hud != null) {
        hud.clearViews();
        hud = null;
      }

      super.onDestroy();
    }
  }

  @Override
  public void onBackPressed() {
    // Inside a box, the box list is brought forward with clear-top and single-top, reusing an
    // existing instance, and then the normal back handling runs.
    if (hud != null && hud.box != null) {
      Intent intent = new Intent();
      intent.setClass(this, BoardBoxListActivity.class);
      intent.putExtra("time", System.currentTimeMillis());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
      startActivity(intent);
    }

    super.onBackPressed();
  }

  @Override
  public final void onDialogConfirmed(Dialog dialog, Object value) {
    // The tiles reference identifies the picker made in onCreateDialog.
    if (dialog instanceof ItemPickerDialog && ((ItemPickerDialog) dialog).tiles == hud.markIcons) {
      // The picker returns a zero-based index and the stored value is one-based; the hud shows the
      // value read back from the game.
      int newMode = (Integer) value + 1;
      game.setStoredValue(newMode);
      hud.setMarkIndex(game.getStoredValue());
    }
  }
}
