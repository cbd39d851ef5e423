/*
 * Static UI settings shared by the menu views. init loads the icon font from assets, keeps the
 * display metrics, creates the list of open-popup dismiss tasks and derives three spacing sizes.
 * init must run before dpToPx or any menu view is used, because those read these fields.
 */
package com.milelia.menu;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;

public final class UiMetrics
{
  /**
   * Multiplies dp by the display density and truncates the result toward zero. For example, with a
   * density of 2.75, 10 dp gives 27.5, which becomes 27 px.
   */
  public static int dpToPx( int dp )
  {
    return (int) TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, 
      dp, 
      displayMetrics );
  }
  
  public static float density = 0;
  
  public static int spacingSmall;
  
  public static int spacingMedium;
  
  public static int spacingLarge;
  
  public static Typeface iconFont;

  public static DisplayMetrics displayMetrics;

  /**
   * Holds the dismissTask of each popup from show until PopupDismissTask removes it.
   */
  public static ArrayList< Runnable > dismissListeners;

  
  public static void init( Context context )
  {
    AssetManager assets = context.getAssets();
    iconFont        = Typeface.createFromAsset( assets, "fonts/MaterialIcons-Regular.ttf" );
    Resources res   = context.getResources();
    displayMetrics  = res.getDisplayMetrics();
    dismissListeners = new ArrayList<Runnable>();
    spacingSmall    = dpToPx( 5 );
    spacingMedium   = dpToPx( 10 );
    spacingLarge    = dpToPx( 15 );
  }
  
}
