/*
 * Tears a popup down after its fade-out has ended. It removes root from the parent that popup is
 * attached to, strips every ListItemView in rowLayout and contentLayout of its children and
 * references, empties the popup, unregisters its dismissTask and finally runs onDismiss.
 */
package com.milelia.menu;

import android.view.ViewGroup;

final class PopupDismissTask implements Runnable {
      
  final ModalPopup popup;
  final ModalPopup root;

  PopupDismissTask( ModalPopup popup, ModalPopup root )
  {
    this.popup = popup;
    this.root  = root;
  }  
  
  @Override
  public final void run() 
  {      
    // popup must still be attached here; a null parent would throw.
    ViewGroup parent = (ViewGroup) popup.getParent();
    parent.removeView( root );
    ListItemView itemView = null;
    int         childs    = 0;
    childs = popup.rowLayout.getChildCount();
    for ( int i = 0; i < childs; i++ )
    {
      // Every child of rowLayout must be a ListItemView, or this cast throws.
      itemView = (ListItemView) popup.rowLayout.getChildAt( i );
      itemView.removeAllViews();
      if ( itemView.clickAction  != null )
        itemView.clickAction.view = null;
      itemView.clickAction     = null;
      itemView.primaryAction   = null;
      itemView.secondaryAction = null;
      itemView.checkBox        = null;
      itemView.iconView        = null;
      itemView.labelView       = null;
      itemView.customView      = null;    
    }
    // rowLayout is removed first so that the next loop sees only rows added through addRow.
    popup.contentLayout.removeView( popup.rowLayout );
    childs = popup.contentLayout.getChildCount();
    for ( int i = 0; i < childs; i++ )
    {
      itemView = (ListItemView) popup.contentLayout.getChildAt( i );
      itemView.removeAllViews();
      if ( itemView.clickAction  != null )
        itemView.clickAction.view = null;
      itemView.clickAction     = null;
      itemView.primaryAction   = null;
      itemView.secondaryAction = null;
      itemView.checkBox        = null;
      itemView.iconView        = null;
      itemView.labelView       = null;
      itemView.customView      = null;
    }
    popup.contentLayout.removeAllViews();
    popup.removeAllViews();      
    // Unregistering keeps the shared list from holding this popup after it closes.
    UiMetrics.dismissListeners.remove( popup.dismissTask );
    popup.dismissTask = null;
    // Runs last, once the view is already detached.
    if ( popup.onDismiss != null )
      popup.onDismiss.run();      
  }
}
