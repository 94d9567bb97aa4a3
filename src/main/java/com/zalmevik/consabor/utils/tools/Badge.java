/*
 * Draws a number in a red circle at the top-right of a menu icon's ic_badge layer. setBadgeCount
 * reuses the Badge already in that layer or creates one, sets its text and puts it back into the
 * layer drawable. draw paints nothing while the text is empty, which is how a zero or negative
 * count hides it.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.zalmevik.consabor.R;

/**
 * Draws a count in a small circle over the ic_badge layer of a menu icon; zero hides it.
 */
public class Badge extends Drawable {

    private final Paint mCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    /**
     * The empty string means hidden; draw checks it before painting.
     */
    private String mCount = "";

    private Badge(Context context) {
        mCircle.setColor(ContextCompat.getColor(context, R.color.colorRed));
        mText.setColor(0xFFFFFFFF);
        mText.setTypeface(Typeface.DEFAULT_BOLD);
        mText.setTextAlign(Paint.Align.CENTER);
        // 11 sp, scaled by scaledDensity so the number follows the user's font size.
        mText.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Reusing the Badge already in the layer keeps one instance per icon across repeated count
        // updates.
        Badge badge = reuse instanceof Badge ? (Badge) reuse : new Badge(context);
        // Zero and negative counts both become an empty string, so the badge is hidden rather than
        // showing "0".
        badge.mCount = count > 0 ? String.valueOf(count) : "";
        badge.invalidateSelf();
        // mutate stops the layer change from reaching other drawables loaded from the same
        // resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mCount.isEmpty()) return;
        Rect bounds = getBounds();
        // The circle's diameter is half the smaller side, tucked into the top-right corner: 48x48
        // bounds give radius 12, centred 12 px in from the right and top.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, mCircle);
        mText.getTextBounds(mCount, 0, mCount.length(), mBounds);
        // drawText places the baseline at y, so adding half the text height centres the glyphs on
        // cy: text 10 px tall gets its baseline at cy + 5.
        canvas.drawText(mCount, cx, cy + mBounds.height() / 2f, mText);
    }

    /**
     * Alpha and colour filters are ignored; the badge always draws with its own paints.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
