package com.milelia.menu;

/**
 * An ActionRunnable whose run ignores any inner action, which makes it the inert default click
 * action.
 */
final class NoOpAction extends ActionRunnable
{
  
  @Override
  public final void run()
  {
    
  }
}
