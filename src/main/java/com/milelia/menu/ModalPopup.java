/*
 * A full-screen overlay that shows a scrollable card of ListItemView rows. Build it, add rows with
 * addRow, then call attachTo; attachTo inserts rowLayout at the top, registers dismissTask in
 * UiMetrics.dismissListeners and plays the fade-in. dismiss fades the overlay out and then posts
 * PopupDismissTask, which detaches the popup, clears its rows and finally runs onDismiss.
 */
package com.milelia.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import br.marcelo.airtransfery.MainActivity;
import br.marcelo.airtransfery.R;

public final class ModalPopup extends RelativeLayout {

  /**
   * The card defaults to 200x200 dp and is centered. rowLayout is created here but only enters the
   * card when show inserts it.
   */
  public ModalPopup(Context context) {
    super(context);
    setFocusable(true);
    setElevation(UiMetrics.dpToPx(20));
    setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
    setGravity( Gravity.CENTER ); 
    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams( UiMetrics.dpToPx(200), UiMetrics.dpToPx(200) );
    scrollView = new ScrollView(context);
    scrollView.setElevation(UiMetrics.dpToPx(5));
    scrollView.setLayoutParams(p);
    scrollView.setBackgroundResource( R.drawable.rectangle_menu );
    addView( scrollView );
    contentLayout = new LinearLayout(context);
    contentLayout.setOrientation( LinearLayout.VERTICAL );
    scrollView.addView( contentLayout );
    rowLayout = new LinearLayout(context);
    rowLayout.setOrientation( LinearLayout.HORIZONTAL );
    // Tapping the backdrop around the card closes the popup.
    setOnClickListener( new View.OnClickListener(){
      @Override
      public final void onClick(View popup) {
        dismiss();
      }
    });
    // This Runnable is the handle stored in UiMetrics.dismissListeners, so other code can close
    // the popup without holding a reference to it.
    dismissTask = new Runnable() {
        @Override
        public final void run() {
          dismiss();
        }
    };
    // Field initializers run before this body, so animDuration is 150 here. Changing it later does
    // not alter these two animations.
    showAnimation = new AlphaAnimation( 0.1f, 1.0f );
    showAnimation.setDuration( animDuration );
    showAnimation.setStartOffset( 0 );
    hideAnimation = new AlphaAnimation( 1.0f, 0.0f );
    hideAnimation.setDuration( animDuration );
    hideAnimation.setStartOffset( 0 );
    hideAnimation.setAnimationListener( new Animation.AnimationListener() {

        @Override
        public final void onAnimationStart( Animation a ) {
        }

        @Override
        public final void onAnimationEnd( Animation a ) {
          // The context must be an Activity, or this cast fails. Teardown is posted to the UI
          // thread only after the fade-out has ended.
          Activity activity = (Activity) getContext();
          activity.runOnUiThread( new PopupDismissTask( ModalPopup.this, ModalPopup.this ) ); 
        }

        @Override
        public final void onAnimationRepeat( Animation a ) {
        }
    });
  }

  private boolean dismissing = false;

  /**
   * The card starts at 30% scale and is handed to PopupAnimation along with a callback. If the
   * card measures taller than the container, the callback switches it to MATCH_PARENT so the
   * content scrolls inside the container.
   */
  private void show( View view )
  {
    scrollView.setScaleX(0.3f);
    scrollView.setScaleY(0.3f);      
    // Adding rowLayout a second time throws, because it already has a parent, so show may run only
    // once per popup.
    contentLayout.addView( rowLayout, 0 );
    UiMetrics.dismissListeners.add( dismissTask );
    startAnimation( showAnimation );
    PopupAnimation.animate( scrollView, animDuration, new Runnable(){
        @Override
        public final void run()
        {
          int height = view.getMeasuredHeight();
          if ( scrollView.getMeasuredHeight() > height ) 
          {
            setPopupHeight( ViewGroup.LayoutParams.MATCH_PARENT );
            scrollView.requestLayout();
          }
        }
    });    
    requestFocus();
  }

  /**
   * Only the first call starts the fade-out. dismissing is never reset, so a dismissed popup
   * cannot be shown again.
   */
  public final void dismiss()
  {
    if ( dismissing )
      return;
    dismissing = true;
    startAnimation( hideAnimation );      
  }

  AlphaAnimation showAnimation = null;
  AlphaAnimation hideAnimation = null; 
  /**
   * Duration in milliseconds.
   */
  int animDuration = 150;

  // Pontos para mostrar as caixas.
  // Posiciona a caixa no ponto dado, mantendo-a dentro do container.

  public static ModalPopup createAt( ViewGroup container, int[] position, int width, int height )
  {
    // Clamps the card so its right and bottom edges stay inside the container. For example, with a
    // container 1080 wide, width 600 and x 700, maxX is 480, so left is 480. Negative positions
    // are not clamped. The container must already be measured. height is used only for clamping,
    // because the card itself wraps its content.
    ModalPopup popup = new ModalPopup( container.getContext() );
    int x    = position[0];
    int y    = position[1];
    int maxX = container.getMeasuredWidth() - width;
    int maxY = container.getMeasuredHeight() - height;
    int left = x > maxX ? maxX : x;
    int top  = y <= maxY ? y : maxY;
    popup.scrollView.getLayoutParams().width  = width;
    popup.scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    popup.setGravity( Gravity.TOP | Gravity.LEFT );
    popup.scrollView.setX( left );
    popup.scrollView.setY( top );
    return popup;
  }

  public final void setPopupHeight( int height )
  {
    // Valores negativos são MATCH_PARENT / WRAP_CONTENT e não são convertidos.
    scrollView.getLayoutParams().height = height < 0 ? height : UiMetrics.dpToPx( height );   
  }

  /**
   * Unlike setPopupHeight, this method converts every value, so only positive dp values make sense
   * here.
   */
  public final void setPopupWidth( int width )
  {
    scrollView.getLayoutParams().width = UiMetrics.dpToPx( width );
  }

  public final void setMinWidth( int width )
  {
    scrollView.setMinimumWidth( UiMetrics.dpToPx( width ) );
  }

  public final void setMinHeight( int height )
  {
    scrollView.setMinimumHeight( UiMetrics.dpToPx( height ) );
  }

  /**
   * Every row must be a ListItemView, because PopupDismissTask casts every content child to that
   * type.
   */
  public final void addRow( ListItemView row )
  {
    contentLayout.addView( row );    
  }

  public ScrollView     scrollView = null;

  public LinearLayout   contentLayout = null;

  public LinearLayout   rowLayout = null;

  Runnable       dismissTask = null;

  /**
   * The container serves both as the parent and as the height limit that show compares the card
   * against.
   */
  public final void attachTo( ViewGroup container )
  {
    container.addView( this );
    show( container );
  }

  /**
   * Runs after teardown has finished, and may be null.
   */
  Runnable onDismiss = null;

  public static int defaultSpacing()
  {
    return UiMetrics.spacingMedium;
  }

  /**
   * Builds a message box on the UI thread. It is 250 dp wide with its height wrapping the content,
   * and it has a translucent backdrop and an OK row that dismisses it. Closing it runs
   * MainActivity.instance.showInterstitial.
   */
  public static void showMessage( String message, ViewGroup parent )
  {
    Activity activity = (Activity) parent.getContext();
    activity.runOnUiThread(new Runnable(){
        public void run()
        {
          ModalPopup popup = new ModalPopup( parent.getContext() );
          popup.scrollView.setBackgroundColor( 0xFFFFFFFF );
          // Setting elevation to 0 removes the card's shadow.
          popup.scrollView.setElevation( 0 );
          // 0x50 << 24 is 0x50000000: alpha 0x50 over black.
          popup.setBackgroundColor( 0x50 << 24 );
          LinearLayout content = new LinearLayout( popup.getContext() );
          content.setOrientation( LinearLayout.HORIZONTAL );
          ThemedTextView textView = new ThemedTextView( content.getContext() );
          textView.setText( message );
          textView.setTextSize( 15 );
          textView.setTextColor( 0xFF0890DF );
          textView.setTextAlignment( ThemedTextView.TEXT_ALIGNMENT_CENTER );
          textView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
          content.addView( textView );
          int spacing = UiMetrics.spacingLarge;
          content.setPadding( spacing, spacing, spacing, spacing );
          // The text is wrapped in a ListItemView so that PopupDismissTask's cast of every content
          // child still holds.
          ListItemView contentView = new ListItemView( content, content.getContext() );
          ListItemView okRow = new ListItemView( 0xE876, "OK", popup.getContext() );
          spacing = UiMetrics.spacingMedium;
          okRow.setPadding( spacing, spacing, spacing, spacing );
          okRow.setGravity( Gravity.CENTER_HORIZONTAL );
          okRow.clickAction = new ActionRunnable(new Runnable(){
              public void run()
              {
                popup.dismiss();
              } });
          popup.addRow( contentView );
          popup.addRow( okRow );
          popup.setPopupWidth( 250 );
          popup.setPopupHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
          popup.attachTo( parent );
          popup.onDismiss = new Runnable() {                
              @Override
              public final void run() {
                MainActivity.instance.showInterstitial();
              }
          };
        }
    });
  }
}
