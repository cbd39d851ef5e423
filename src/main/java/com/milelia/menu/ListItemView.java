/*
 * Builds one menu row, in one of two shapes. The first wraps a caller-supplied ViewGroup in a
 * vertical layout. The second builds a horizontal row with an optional icon glyph and a label, and
 * makes the whole row clickable. A click always goes through clickAction, which PopupDismissTask
 * later clears along with the other child references when a popup closes.
 */
package com.milelia.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.marcelo.airtransfery.R;

public final class ListItemView extends LinearLayout
{
  
  /**
   * Only sets customView; iconView, labelView and checkBox stay null. The label, font and check
   * methods therefore need the icon/text constructor.
   */
  public ListItemView( ViewGroup view, Context context )
  {
    super( context );
    customView = view; 
    setOrientation( LinearLayout.VERTICAL );
    setLayoutParams( 
      new LayoutParams( 
        ViewGroup.LayoutParams.MATCH_PARENT, 
        ViewGroup.LayoutParams.WRAP_CONTENT ) );
    addView( view );       
  }

  ThemedTextView iconView;

  CheckBox       checkBox;

  ThemedTextView labelView;
  
  ViewGroup      customView;

  public ActionRunnable    clickAction;
  
  public ActionRunnable    primaryAction;

  public ActionRunnable    secondaryAction;
  
  public boolean getCheck()
  {             
    return checkBox.isChecked();
  }
  
  public void setCheck( boolean check )
  {             
    checkBox.setChecked( check );
  }

  public float getFontSize()
  {
    return labelView.getTextSize();
  }

  /**
   * TextView.setTextSize takes sp, but getTextSize returns pixels. Passing getFontSize back into
   * setFontSize therefore scales the text by the display density.
   */
  public void setFontSize( float value )
  {
    iconView.setTextSize( value );
    labelView.setTextSize( value );
  }

  public ListItemView( int icon, String text, Context context )
  {
    super( context );
    setOrientation( LinearLayout.HORIZONTAL );
    setLayoutParams( 
      new LayoutParams( 
        ViewGroup.LayoutParams.MATCH_PARENT, 
        ViewGroup.LayoutParams.WRAP_CONTENT ) );
    setGravity( Gravity.CENTER_VERTICAL );
    iconView = new ThemedTextView( getContext() );
    // An icon of 0 means no icon. iconView is still created so setFontSize can use it, but it is
    // never added to the row.
    if ( icon != 0 )
    {
      iconView.setTypeface( UiMetrics.iconFont );
      // The int is cast to a single char, which is drawn with the icon font loaded by
      // UiMetrics.init.
      iconView.setText( "" + ((char) icon) );  
      addView( iconView );
      applyMargins( iconView );
    }
    labelView = new ThemedTextView( getContext() );
    labelView.setText( text );          
    addView( labelView );
    applyMargins( labelView );
    labelView.setTextColor( 0xFFF44336 );  
    // This relies on UiMetrics.init having run first; otherwise spacing is 0 and iconFont is null.
    int spacing = UiMetrics.spacingLarge;
    setPadding( spacing, spacing, spacing, spacing );
    // The default no-op action means the click listener below never hits a null action while the
    // row is live.
    clickAction = new NoOpAction();
    setClickable( true );
    setBackgroundResource( R.drawable.pressed_effect );
    // clickAction is read at click time, so assigning a new clickAction after construction changes
    // what a click does.
    setOnClickListener( new NoOpClickListener(){
      @Override
      public final void onClick( View view ) {
        clickAction.run();
      }
    });
  }


  public void setText( String text )
  {
    labelView.setText( text );
  }

  public void setTextColor( int color )
  {
    labelView.setTextColor( color );
  }

  /**
   * The right margin of spacingMedium keeps the icon, label and arrow apart.
   */
  private static void applyMargins( TextView v ) 
  {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 
      ViewGroup.LayoutParams.WRAP_CONTENT, 
      ViewGroup.LayoutParams.WRAP_CONTENT );
    params.setMargins( 0, 0, UiMetrics.spacingMedium, 0 );
    v.setLayoutParams( params );
  }

  private ThemedTextView arrowView;

  /**
   * Fixes the label width in pixels so the arrow glyph lines up across rows. Each call adds
   * another arrow view, so call it at most once per row.
   */
  public void setHasMore( int width )
  {
    labelView.setWidth( width );
    arrowView = new ThemedTextView( getContext() );
    arrowView.setTypeface( UiMetrics.iconFont );
    arrowView.setText( "\uE315" );
    arrowView.setTextSize( 20 );
    addView( arrowView );
  } 
  
}
