/*
 * Makes the ImageView's height follow its measured width, for grids of uniform picture cells.
 */
package kuma.LingoCards.SpecialViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its measured width: height = width * aspectRatio (1.0, square,
 * unless set).
 */
public class SquareImageView extends ImageView {

    public double aspectRatio = 1.0;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Asks for a new layout, so the new ratio applies on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so the width obeys the layout's constraints; the height it
        // chose is then replaced, ignoring heightMeasureSpec. E.g. width 300 with ratio 0.75 gives
        // height 225.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width * aspectRatio));
    }
}
