/*
 * A click listener whose onClick does nothing; ListItemView subclasses it anonymously to dispatch
 * to clickAction.
 */
package com.milelia.menu;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener
{
  @Override
  public void onClick( View view )
  {
    // Do nothing here
  }
}
