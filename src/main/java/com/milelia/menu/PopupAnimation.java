package com.milelia.menu;

import android.view.View;

/**
 * Scales a view from wherever show() left it back to full size, then runs the end action.
 */
final class PopupAnimation
{
  static void animate( View view, int duration, Runnable endAction )
  {
    // There is no start() call; the view's animator starts itself on the next frame.
    view.animate()
      .scaleX( 1.0f )
      .scaleY( 1.0f )
      .setDuration( duration )
      .withEndAction( endAction );
  }
}
