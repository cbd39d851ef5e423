/*
 * A Runnable that delegates to an optional inner action and can also carry a View. With the
 * no-argument or View constructor, action stays null and run does nothing.
 */
package com.milelia.menu;

import android.view.View;

public class ActionRunnable implements Runnable
{
  public View        view   = null;
  
  Runnable           action = null;   
  
  public ActionRunnable()
  {
    action = null;
  }
  
  public ActionRunnable( Runnable action )
  {
    this.action = action;
  }
  
  public ActionRunnable( View view )
  {
    this.view = view;   
  }
  
  public void run()
  {
    if ( action != null )
      action.run(); 
  }
}
