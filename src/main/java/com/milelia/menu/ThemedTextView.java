package com.milelia.menu;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView whose default text color is 0xFF303030. The color is set in the constructor, so a
 * later setTextColor overrides it.
 */
public final class ThemedTextView extends TextView
{
  public ThemedTextView(Context context)
  {
    super(context); 
    setTextColor( 0xFF303030 );
  }
  
}
