/*
 * Shows dialog 1 once the 500 ms delay posted by handleTurnEnd(0) has passed.
 */
package eu.bl.hexxagon;

class ShowDialogTask implements Runnable
{
  final GameActivity activity;
  
  ShowDialogTask(GameActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    activity.showDialog(1);
  }
}
