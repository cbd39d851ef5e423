/*
 * A LinearLayout that records where the latest ACTION_DOWN landed, in view-local coordinates. It
 * returns true for every event, so it receives the rest of each gesture.
 */
package br.marcelo.airtransfery;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class TouchLayout extends LinearLayout {
  public TouchLayout(Context context) {
    super(context);
  }
  public float touchX = 0.0f;
  public float touchY = 0.0f;
  public String tag   = null;
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    if ( event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
      touchX = event.getX();
      touchY = event.getY();
    }
    return true;
  }
}
