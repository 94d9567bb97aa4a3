/*
 * Draws the image clipped to the largest circle centred in the view, then strokes a ring over its
 * edge. The ring starts fully transparent (colour 0), so nothing shows until
 * setBorderColorResource sets a colour and forces a redraw.
 */
package com.zalmevik.consabor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image cut to a circle, with a coloured ring around it.
 */
public class ImageCircle extends AppCompatImageView {

    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();

    public ImageCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorder.setStyle(Paint.Style.STROKE);
        // A 3 dp ring converted to pixels: at density 2 the stroke is 6 px wide.
        mBorder.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mBorder.setColor(0);
    }

    public void setBorderColorResource(@ColorRes int color) {
        mBorder.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side sets the size: a 100x80 view gets radius 40 centred at (50, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring limits the clip to the image, so the ring drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        // A stroke is centred on its path, so the radius is cut by half the width to keep the ring
        // inside the circle: radius 40 with a 6 px stroke is drawn at 37 and covers 34 to 40.
        canvas.drawCircle(cx, cy, radius - mBorder.getStrokeWidth() / 2, mBorder);
    }
}
