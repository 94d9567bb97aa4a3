/*
 * Rotates a pair of views about their vertical centre axis as a flip. In the first half the start
 * view turns edge-on, at the halfway point it is hidden and the end view is shown, and in the
 * second half the new view turns back to face forward. The camera also moves the view away and
 * back along a sine curve for depth. reverse() swaps which view is shown first and flips the spin
 * direction.
 */
package com.evlanix.mobile.android.sdk.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    
    
    private Camera camera;

    private View startView;
    private View endView;

    private boolean swapped;
    private boolean forward = true;

    private final float centerX;
    private final float centerY;

    public FlipAnimation(View startView, View endView) {
        
        this.startView = startView;
        this.endView = endView;

        View visibleView = (startView.getVisibility() == View.VISIBLE) 
                ? startView : endView;

        // The pivot is fixed here from the visible view's current size, so the views must already
        // be laid out, or the size is 0 and the flip pivots on the corner. Integer division drops
        // the half pixel, e.g. width 301 gives 150.
        centerX = visibleView.getWidth() / 2;
        centerY = visibleView.getHeight() / 2;

        setDuration(500);
        // Fill-after keeps the final transformation once the animation ends.
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());

    }

    public void reverse() {
        
        forward = false;

        View temp = this.endView;

        this.endView = startView;
        this.startView = temp;

        
    }

    @Override
    public void initialize(int w, int h, int parentw, int parenth) {
        
        super.initialize(w, h, parentw, parenth);
        camera = new Camera();
        
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // r is the angle in radians, 0 to pi over the run; rotation converts it back to degrees, 0
        // to 180.
        double r = Math.PI * interpolatedTime;
        float rotation = (float) (180.0 * r / Math.PI);

        if (interpolatedTime >= 0.5f) {
            
            // From halfway on, the angle is shifted by -180, so the newly shown view runs from -90
            // to 0 degrees and ends facing forward instead of mirrored; e.g. at time 0.75, 135
            // becomes -45.
            rotation -= 180.0f;

            // The swapped flag makes the visibility change happen only once, on the first frame at
            // or past halfway.
            if (!swapped) {
                
                startView.setVisibility(View.GONE);
                endView.setVisibility(View.VISIBLE);
                swapped = true;
                
            }

        }

        // Negating the angle makes forward flips spin the opposite way to reversed ones.
        if (forward) {
            
            rotation = -rotation;
        
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        // Depth follows sin(r): 0 at both ends and 150 at the halfway point, so the view recedes
        // most while edge-on.
        camera.translate(0.0f, 0.0f, (float) (150.0 * Math.sin(r)));
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        // save/restore stops camera transforms from building up between frames.
        camera.restore();

        // Moving the centre to the origin before the rotation and back after makes the turn happen
        // around the view's centre rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        
    }
}
