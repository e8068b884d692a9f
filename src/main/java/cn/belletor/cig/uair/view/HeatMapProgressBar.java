/*
 * Draws a white, anti-aliased dot on top of the standard progress bar, placed across the width at
 * the current progress and centred vertically.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HeatMapProgressBar extends ProgressBar {

    private Paint paint;

    private float density;

    public HeatMapProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HeatMapProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeatMapProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        density = this.getResources().getDisplayMetrics().density;
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reads progress as a percentage of the width regardless of getMax(), then keeps the dot's
        // centre at least 5dp from either edge; e.g. width 300, density 2: progress 0 gives x 0,
        // raised to 10, and progress 100 gives 300, lowered to 290. The radius 8 is in raw pixels,
        // not scaled by density.
        float x = this.getProgress() * this.getWidth() / 100.0f;

        if (x <= (5f * density)) {
            x = (5f * density);
        }

        if (x >= (this.getWidth() - (5f * density))) {
            x = this.getWidth() - (5f * density);
        }

        canvas.drawCircle(x, this.getHeight() / 2, 8, paint);
    }

}
