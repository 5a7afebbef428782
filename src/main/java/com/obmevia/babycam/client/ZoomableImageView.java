/*
 * Shows the drawable through a single image matrix that first fits it whole and centered in the
 * view, then lets the user pinch-zoom from 1x to 5x of that fit and drag the enlarged image. State
 * is shared through matrix, currentZoom (a multiplier over the fit scale),
 * scaledWidth/scaledHeight (the fitted size) and viewWidth/viewHeight, which onMeasure and
 * onSizeChanged fill in. fitToView does nothing until both a drawable and a non-zero view size are
 * known. Touch events go to the ScaleGestureDetector first and then to a drag state machine that
 * tells the parent when it may take over scrolling. With zoom disabled the view falls back to
 * FIT_XY and default measuring.
 */
package com.obmevia.babycam.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {

    /**
     * Values for mode: no gesture, one-finger pan, multi-finger zoom.
     */
    public static final int   MODE_NONE = 0;
    public static final int   MODE_DRAG = 1;
    public static final int   MODE_ZOOM = 2;

    /**
     * Gestures, resizes and fits change this matrix in place; it only reaches the screen when
     * setImageMatrix is called with it.
     */
    private Matrix matrix = new Matrix();
    private int mode = MODE_NONE;

    private PointF lastTouch = new PointF();
    private PointF startTouch = new PointF();

    private ScaleGestureDetector scaleDetector;
    /**
     * Bounds for currentZoom as enforced in onScale; 1.0 is the fitted size, so zooming out below
     * the fit is not possible.
     */
    private float minZoom = 1.0f;
    private float maxZoom = 5.0f;

    /**
     * Height cap used by onMeasure when the height spec is not EXACTLY; the default imposes no
     * cap.
     */
    private int maxAvailableHeight = Integer.MAX_VALUE;

    /**
     * Several paths compare this exactly with 1.0f to choose between refitting and keeping the
     * user's zoom and pan.
     */
    private float currentZoom = 1.0f;
    /**
     * Drawable size at the fit scale; multiplied by currentZoom it gives the size currently on
     * screen, on the assumption that the matrix scale equals fit scale times currentZoom.
     */
    private float scaledWidth;
    private float scaledHeight;
    private float[] matrixValues;

    /**
     * Zero until the first measure or size change, which keeps fitToView a no-op until then.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * -1 means no bitmap is recorded, so the next non-null bitmap counts as a size change and is
     * fitted.
     */
    private int lastBitmapWidth = -1;
    private int lastBitmapHeight = -1;

    private boolean zoomEnabled = true;

    public ZoomableImageView(Context context) {
        super(context);
        initView(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Clickable, so the tap detected in onTouchEvent can go through performClick.
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Reused buffer for Matrix.getValues, avoiding an allocation per touch event.
        matrixValues = new float[9];

        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    public void resetZoom() {
        if (!zoomEnabled) {
            return;
        }

        currentZoom = 1.0f;
        fitToView();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            // Clear state when bitmap is null.
            super.setImageBitmap(null);
            lastBitmapWidth = -1;
            lastBitmapHeight = -1;
            return;
        }

        int newWidth = bm.getWidth();
        int newHeight = bm.getHeight();

        super.setImageBitmap(bm);

        // Only an unzoomed view is refitted, so a stream of same-sized frames keeps the matrix
        // untouched. While zoomed, the new size is not recorded either, so a change is picked up
        // by a later bitmap once zoom is back at 1.0.
        if (zoomEnabled && currentZoom == 1.0f) {
            // If the bitmap dimensions change, refit; otherwise leave state untouched.
            if (newWidth != lastBitmapWidth || newHeight != lastBitmapHeight) {
                lastBitmapWidth = newWidth;
                lastBitmapHeight = newHeight;
                fitToView();
            }
        }
    }

    /**
     * Enabling restores matrix mode with the kept matrix and refits if there is an image;
     * disabling stretches the image with FIT_XY and lets the view bounds follow its aspect.
     */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (enabled) {
            setAdjustViewBounds(false);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
            if (getDrawable() != null) {
                fitToView();
            }
        }
        else {
            setAdjustViewBounds(true);
            setScaleType(ScaleType.FIT_XY);
        }
    }

    /**
     * Uses the smaller of the two ratios so the whole image fits, then centers it. Example: view
     * 1080x600, image 640x480 gives 1.6875 and 1.25, so scale 1.25, size 800x600, dx 140, dy 0.
     */
    private void fitToView() {
        if (!zoomEnabled) {
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0
            || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        float scaleX = (float)viewWidth / intrinsicWidth;
        float scaleY = (float)viewHeight / intrinsicHeight;
        float scale = Math.min(scaleX, scaleY);

        matrix.setScale(scale, scale);

        float dx = (viewWidth - intrinsicWidth * scale) / 2.0f;
        float dy = (viewHeight - intrinsicHeight * scale) / 2.0f;
        matrix.postTranslate(dx, dy);

        scaledWidth = intrinsicWidth * scale;
        scaledHeight = intrinsicHeight * scale;
        currentZoom = 1.0f;

        setImageMatrix(matrix);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!zoomEnabled || w == 0 || h == 0) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }

        // Zoom and the old center must be captured before anything changes the matrix.
        float savedZoom = currentZoom;

        // The old view center is mapped back into drawable coordinates; if the matrix cannot be
        // inverted the point stays in view coordinates.
        float[] imageCenter = new float[] { oldw / 2f, oldh / 2f };

        Matrix inverseMatrix = new Matrix();
        if (matrix.invert(inverseMatrix)) {
            inverseMatrix.mapPoints(imageCenter);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        if (savedZoom == 1.0f) {
            // At base zoom, simply refit the image to the new view size.
            fitToView();
        }
        else {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
                return;
            }
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            float scaleX = (float)viewWidth / intrinsicWidth;
            float scaleY = (float)viewHeight / intrinsicHeight;
            float scale = Math.min(scaleX, scaleY);
            scaledWidth = intrinsicWidth * scale;
            scaledHeight = intrinsicHeight * scale;

            // Rebuilds the scale as the new fit scale times the saved zoom, e.g. fit 1.25 and zoom
            // 2 give 2.5, then translates so the drawable point that sat at the old center lands
            // at the new center.
            matrix.setScale(scale * savedZoom, scale * savedZoom);

            float[] mappedCenter = new float[] { imageCenter[0], imageCenter[1] };
            matrix.mapPoints(mappedCenter);
            float deltaX = viewWidth / 2f - mappedCenter[0];
            float deltaY = viewHeight / 2f - mappedCenter[1];
            matrix.postTranslate(deltaX, deltaY);

            currentZoom = savedZoom;

            // Recentering on the old point can leave gaps at the edges, so the result is clamped
            // before being shown.
            constrainTranslation();

            setImageMatrix(matrix);
        }
    }

    /**
     * Works on the translation alone, one axis at a time. It does not call setImageMatrix, so
     * callers must push the matrix afterwards.
     */
    public void constrainTranslation() {
        matrix.getValues(matrixValues);
        float matrixX = matrixValues[Matrix.MTRANS_X];
        float matrixY = matrixValues[Matrix.MTRANS_Y];

        float deltaX = computeTranslation(matrixX, viewWidth, scaledWidth * currentZoom);
        float deltaY = computeTranslation(matrixY, viewHeight, scaledHeight * currentZoom);

        if (deltaX != 0 || deltaY != 0) {
            matrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Returns the correction to add to the translation. Content that fits is centered; larger
     * content is kept within viewDimension - scaledDimension to 0. Example: view 600, content 1000
     * allows -400 to 0, so 50 yields -50 and -450 yields 50.
     */
    public float computeTranslation(float matrixValue, float viewDimension, float scaledDimension) {
        if (scaledDimension <= viewDimension) {
            float centeredTranslate = (viewDimension - scaledDimension) / 2f;
            return centeredTranslate - matrixValue;
        }
        else {
            float minTranslate = viewDimension - scaledDimension;
            float maxTranslate = 0;
            if (matrixValue < minTranslate) {
                return minTranslate - matrixValue;
            }
            else if (matrixValue > maxTranslate) {
                return maxTranslate - matrixValue;
            }
            else {
                return 0;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, so its onScale runs before the drag handling of the
        // same event.
        scaleDetector.onTouchEvent(event);

        // getX/getY without an index read the first pointer, which drives panning in both drag and
        // zoom mode.
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(curr);
                startTouch.set(lastTouch);
                mode = MODE_DRAG;
                // Unzoomed, the parent may still intercept, so scrolls over a fitted image go to
                // the parent.
                if (currentZoom > 1f) {
                    requestParentDisallowIntercept(true);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MODE_ZOOM;
                requestParentDisallowIntercept(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // Pans only while zooming or when dragging an enlarged image; otherwise lastTouch
                // keeps its old value.
                if (mode == MODE_ZOOM || (mode == MODE_DRAG && currentZoom > 1f)) {
                    float dx = curr.x - lastTouch.x;
                    float dy = curr.y - lastTouch.y;

                    if (mode == MODE_DRAG) {
                        matrix.getValues(matrixValues);
                        float tY = matrixValues[Matrix.MTRANS_Y];
                        float currentHeight = scaledHeight * currentZoom;

                        // The 0.5 px tolerance absorbs float error. Control goes back to the
                        // parent when the drag pushes past an edge already reached, or when the
                        // image fits vertically, so an outer scroll can continue.
                        boolean atTop = (tY >= -0.5f);
                        boolean atBottom = (tY <= viewHeight - currentHeight + 0.5f);

                        if ((atTop && dy > 0) || (atBottom && dy < 0) || (currentHeight <= viewHeight)) {
                            requestParentDisallowIntercept(false);
                        }
                        else {
                            requestParentDisallowIntercept(true);
                        }
                    }
                    else {
                        requestParentDisallowIntercept(true);
                    }

                    // Movement on an axis where the content fits is zeroed, and
                    // constrainTranslation then keeps that axis centered.
                    dx = clampDelta(dx, viewWidth, scaledWidth * currentZoom);
                    dy = clampDelta(dy, viewHeight, scaledHeight * currentZoom);

                    matrix.postTranslate(dx, dy);
                    constrainTranslation();

                    lastTouch.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                mode = MODE_NONE;
                // A release less than 3 px from the down point on both axes counts as a tap.
                int xDiff = (int)Math.abs(curr.x - startTouch.x);
                int yDiff = (int)Math.abs(curr.y - startTouch.y);
                if (xDiff < 3 && yDiff < 3) {
                    performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // After one finger lifts, the remaining finger does not pan until a new
                // ACTION_DOWN starts a drag.
                mode = MODE_NONE;
                break;

            default:
                break;
        }

        // The matrix is pushed and redrawn on every event, and returning true keeps the whole
        // gesture in this view.
        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Returns 0 on an axis where the content fits, leaving that axis to constrainTranslation.
     */
    public float clampDelta(float delta, float viewDimension, float scaledDimension) {
        if (scaledDimension <= viewDimension) {
            return 0;
        }
        else {
            return delta;
        }
    }

    /**
     * Scales the matrix by each gesture step and keeps currentZoom in step with it.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = MODE_ZOOM;
            requestParentDisallowIntercept(true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();

            float previousZoom = currentZoom;
            currentZoom *= scaleFactor;

            // Clamping also recomputes the factor so the matrix lands exactly on the bound.
            // Example: zoom 4 with factor 1.5 would reach 6, so zoom becomes 5 and the factor
            // 1.25.
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / previousZoom;
            }
            else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / previousZoom;
            }

            // While either axis still fits, scaling pivots on the view center so the image stays
            // centered; once both axes overflow it pivots on the fingers' focus point.
            if (scaledWidth * currentZoom <= viewWidth || scaledHeight * currentZoom <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2f, viewHeight / 2f);
            }
            else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            constrainTranslation();

            return true;
        }
    }

    public void setMaxAvailableHeight(int height) {
        if (this.maxAvailableHeight != height) {
            this.maxAvailableHeight = height;
            requestLayout();  // This will trigger a remeasure
        }
    }

    /**
     * When the height is not EXACTLY, it is set from the image aspect at the measured width, then
     * capped by maxAvailableHeight and, for AT_MOST, by the spec size. Example: width 1080 and a
     * 640x480 image give 810; a cap of 700 gives 700.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On this path viewWidth and viewHeight keep their previous values.
        if (!zoomEnabled || getVisibility() == View.GONE) {
            // Default measuring when zoom is disabled or the view is gone
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        Drawable drawable = getDrawable();

        if (drawable != null && drawable.getIntrinsicWidth() > 0 && heightMode != MeasureSpec.EXACTLY) {
            int imageHeight = (int)((float)drawable.getIntrinsicHeight() * measuredWidth / drawable.getIntrinsicWidth());

            if (imageHeight > maxAvailableHeight) {
                imageHeight = maxAvailableHeight;
            }

            if (heightMode == MeasureSpec.AT_MOST) {
                int availableHeightFromSpec = MeasureSpec.getSize(heightMeasureSpec);
                if (imageHeight > availableHeightFromSpec && availableHeightFromSpec > 0) {
                    imageHeight = availableHeightFromSpec;
                }
            }

            if (measuredHeight != imageHeight) {
                setMeasuredDimension(measuredWidth, imageHeight);
                measuredHeight = imageHeight;
            }
        }

        // Recording the size here lets fitToView work before onSizeChanged has run.
        viewWidth = measuredWidth;
        viewHeight = measuredHeight;
    }

}
