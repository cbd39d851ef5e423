/*
 * A GridLayout that recomputes its column count from the display width whenever its size changes
 * and re-adds every child with square layout params of the new item size. The screen size and item
 * size are written to MainActivity, and every constructor casts the context to MainActivity.
 */
package br.marcelo.airtransfery;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

class XGridLayout extends GridLayout {

    public MainActivity activity;

    public XGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (MainActivity) context;
    }

    public XGridLayout(Context context) {
        super(context);
        activity = (MainActivity) context;
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        // This constructor passes gridViewStyle as the default style attribute.
        super(context, attrs, android.R.attr.gridViewStyle);
        activity = (MainActivity) context;
    }

    @Override
    public void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            activity.screenWidth = size.x;
            activity.screenHeight = size.y;

            // Example: on a 1080 px wide display at 3x density, 120 dp is 360 px, so itemsPerRow
            // is 3 and itemSize is 1080/3 = 360. The integer division rounds the row count down,
            // so items grow to fill the width rather than shrink.
            int minItemSize=activity.dpToPx(120);
            int itemsPerRow=activity.screenWidth/minItemSize;
            MainActivity.itemSize = (int)(activity.screenWidth/(double)itemsPerRow);

            View[] views =new View[this.getChildCount()];
            for (int i = 0; i < views.length; i++) {
                views[i]=this.getChildAt(i);
            }

            // Children are removed and added back at their old indexes, so the new column count
            // and layout params take effect while their order is kept.
            this.removeAllViews();
            this.setColumnCount(itemsPerRow);

            for (int i=0; i<views.length; i++){
                View view=views[i];
                view.setLayoutParams(new ViewGroup.LayoutParams(MainActivity.itemSize, MainActivity.itemSize));
                this.addView(view, i);
            }
            // A layout request made while this layout runs is dropped: ask again once it ends.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        catch (Exception ex) {
        }


    }
}
