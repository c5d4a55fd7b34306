package eu.lanvalin.android.animator;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the container around its vertical axis: the first half turns the outgoing view away, at
 * half time the incoming view takes its place and the second half turns it in. Forward turns to
 * the left, backward to the right.
 */
public class FlipAnimaton extends Animation {

    private static final long DURATION = 600;

    private final View fromView;
    private final View toView;
    private final float centerX;
    private final float centerY;
    private final boolean forward;
    private boolean swapped = false;
    private Camera camera;

    public FlipAnimaton(View fromView, View toView, float centerX, float centerY, boolean forward) {
        this.fromView = fromView;
        this.toView = toView;
        this.centerX = centerX;
        this.centerY = centerY;
        this.forward = forward;
        setDuration(DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public boolean isForward() {
        return forward;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 0.5f && !swapped) {
            swapped = true;
            toView.setVisibility(View.VISIBLE);
            fromView.setVisibility(View.INVISIBLE);
        }
        // 0 to 90 degrees for the outgoing view, then -90 to 0 for the incoming one
        float degrees = interpolatedTime < 0.5f ? 180f * interpolatedTime : 180f * interpolatedTime - 180f;
        if (!forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
