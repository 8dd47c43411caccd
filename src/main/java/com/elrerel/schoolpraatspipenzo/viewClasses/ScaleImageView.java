/*
 * Shows a drawable that zooms by resizing its own layout params and pans by moving its own edges
 * inside the parent given to setLayout. Touches go first to a gesture detector, which routes long
 * presses to the stored listener and makes double taps toggle between maximum and minimum zoom.
 * Otherwise two fingers pinch through AddzoomTo into zoomTo, and one finger drags through
 * verplaats into the edge clamp. setFrame derives the fitting scale and the minimum scale on
 * layout, then calls cutting to spread out the edges saved by the last pinch step. setLayout must
 * come before an image is set for initialize to fit it to that parent.
 */
package com.elrerel.schoolpraatspipenzo.viewClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

@SuppressLint("Instantiatable")
public class ScaleImageView extends ImageView implements View.OnTouchListener {

    /**
     * The context is stored before initialize because initialize builds the gesture detector from
     * mContext.
     */
    public ScaleImageView(Context context) {
        super(context);
        this.mContext = context;
        initialize();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialize();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes the event to ImageView's own handling, not to the zoom and pan override below.
        return super.onTouchEvent(event);
    }

    /**
     * Runs after each layout, but only once per pinch step: it halves the added scale and pushes
     * each saved edge outward by that share of the intrinsic size. For example, zoomedScale 0.2
     * becomes 0.1, and with an intrinsic width of 400 the left edge moves 40 left and the right
     * edge 40 right. The scaled setter then pulls the edges back against the layout's borders.
     */
    public void cutting() {
        if (zoomed) {
            zoomedScale /= 2;
            setLeft((int) (left - Math.floor(mIntrinsicWidth * zoomedScale)));
            setTop((int) (top - Math.floor(mIntrinsicHeight * zoomedScale)));
            setRight((int) (right + Math.floor(mIntrinsicWidth * zoomedScale)));
            setBottom((int) (bottom + Math.floor(mIntrinsicHeight * zoomedScale)));
            setLeftTopRightBottomScaled(
                    (int) (left - Math.floor(mIntrinsicWidth * zoomedScale)),
                    (int) (top - Math.floor(mIntrinsicHeight * zoomedScale)),
                    (int) (right + Math.floor(mIntrinsicWidth * zoomedScale)),
                    (int) (bottom + Math.floor(mIntrinsicHeight * zoomedScale)));
            zoomed = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With ignorePrev false, verplaats keeps the drag anchor at the touch-down point. Event
        // coordinates are relative to this view, and the view itself moves under the finger.
        return onTouchEvent(event, false);
    }

    public boolean onTouchEvent(MotionEvent event, boolean ignorePrev) {
        // A consumed gesture, such as a double tap, skips the pinch and pan handling.
        if (mDetector.onTouchEvent(event)) {
            return true;
        }
        int touchCount = event.getPointerCount();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // The second-pointer actions carry pointer index 1 in the action's index bits. Only
            // the case where the second finger goes down or up is matched here.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // Two fingers start a pinch from their current spread; one finger sets the anchor
                // for panning.
                if (touchCount >= 2) {
                    mPrevDistance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                    isScaling = true;
                } else {
                    mPrevMoveX = (int) event.getX();
                    mPrevMoveY = (int) event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                // The finger going up is still counted, so at most one finger stays down; panning
                // goes on from the finger that stays.
                if (event.getPointerCount() <= 2) {
                    isScaling = false;
                    mPrevMoveX = (int) event.getX(0);
                    mPrevMoveY = (int) event.getY(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The spread change is divided by the view's diagonal, scaled by the current zoom,
                // shifted by 1 and squared. With a diagonal of 1000, a 50 px spread and scale 1,
                // that gives 1.05 squared, or 1.1025, so the scale grows by 0.1025. mPrevDistance
                // is updated so each move adds only its own increment.
                if (touchCount >= 2 && isScaling) {
                    float distance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                    float newZoom = (distance - mPrevDistance) / dispDistance() * mScale;
                    mPrevDistance = distance;
                    newZoom += 1;
                    AddzoomTo(newZoom * newZoom);
                    return true;
                } else if (!isScaling) {
                    int dx = mPrevMoveX - (int) event.getX();
                    int dy = mPrevMoveY - (int) event.getY();
                    mPrevMoveX = (int) event.getX();
                    mPrevMoveY = (int) event.getY();
                    // Handled when there is no layout or the horizontal move was unclamped; left
                    // unhandled when an edge was hit or the image is no wider than the layout.
                    return !verplaats(dx, dy, ignorePrev);
                }
                break;
        }
        return false;
    }

    /**
     * Fits the whole image by taking the smaller ratio: a layout of 800x600 with a 400x400 image
     * gives ratios of 2 and 1.5, so zoomTo(1.5).
     */
    public void resetZoom() {
        if (mMinScale == 0) {
            mMinScale = 1.0f;
        }

        if (layout != null) {
            float widthX = layout.getWidth() / (float)mIntrinsicWidth;
            float heightX = layout.getHeight() / (float)mIntrinsicHeight;
            zoomTo(widthX > heightX ? heightX : widthX);
        } else zoomTo(mMinScale);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Layout params take the bitmap's pixel size before initialize reads the drawable's
        // intrinsic size.
        super.setImageBitmap(bm);
        if (bm != null) {
            ViewGroup.LayoutParams l = getLayoutParams();
            if (l != null) {
                l.width = bm.getWidth();
                l.height = bm.getHeight();
            }
        }
        initialize();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initialize();
    }

    public void setLayout(ViewGroup l) {
        layout = l;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // Kept here rather than given to View, so long clicks come only from the gesture
        // detector's onLongPress.
        longClickListener = l;
    }

    /**
     * A value out of range only stores the bound in mScale and returns without resizing. In range,
     * the view gets the intrinsic size times the scale, for example 400x300 at 1.5 gives 600x450,
     * and FIT_XY stretches the drawable to fill it.
     */
    public void zoomTo(float scale) {
        if (scale < mMinScale) {
            mScale = mMinScale;
            return;
        } else if (scale >= 1.0f && scale > MAX_SCALE) {
            mScale = MAX_SCALE;
            return;
        }

        if (isInEditMode()) {
            return;
        }

        mScale = scale;

        ViewGroup.LayoutParams localLayoutParams = getLayoutParams();
        if (localLayoutParams != null) {
            localLayoutParams.width = (int) (mIntrinsicWidth * mScale);
            localLayoutParams.height = (int) (mIntrinsicHeight * mScale);
            setLayoutParams(localLayoutParams);
        }
    }

    protected float getScale() {
        return mScale;
    }

    /**
     * Reuses the shared nine-value buffer, so the returned value comes from the most recent call.
     */
    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /**
     * Clearing zoomed keeps cutting from spreading the edges after this jump.
     */
    protected void maxZoomTo() {
        zoomed = false;
        if (MAX_SCALE != getScale()) {
            zoomTo(MAX_SCALE);
        } else zoomTo(mMinScale);
    }

    /**
     * Runs on every layout. On the first layout the scale fits the width; on every layout it is
     * then capped to fit the height. A 1000x500 frame with a 500x500 image gives 2, which is
     * capped to 1. The minimum scale is fixed once from this value, and becomes 1 if the division
     * by a zero intrinsic size yields infinity.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        mWidth = (r - l);
        mHeight = (b - t);

        if (mScale == 0) {
            mScale = (float)mWidth / mIntrinsicWidth;
        }
        if (mScale * mIntrinsicHeight > mHeight) {
            mScale = (float)mHeight / mIntrinsicHeight;
        }
        if (mMinScale == 0) {
            mMinScale = mScale;
            if (Float.isInfinite(mMinScale)) mMinScale = 1;
        }
        zoomTo(mScale);

        boolean isLayed = super.setFrame(l, t, r, b);

        cutting();
        return isLayed;
    }

    /**
     * Buffer for getValue; pinch state and the edges saved before each pinch step follow.
     */
    private final float[] mMatrixValues = new float[9];
    private ViewGroup layout;
    private Context mContext;
    private boolean zoomed, isScaling;
    private int mPrevMoveX, mPrevMoveY, left, top, right, bottom;
    private float mPrevDistance, mScale, mMinScale, zoomedScale, MAX_SCALE = 4;
    private int mIntrinsicWidth, mIntrinsicHeight, mWidth, mHeight;
    private View.OnLongClickListener longClickListener;
    private GestureDetector mDetector;


    /**
     * Saves the current edges for cutting and adds scale minus 1 to the current zoom.
     */
    private void AddzoomTo(float scale) {
        zoomed = true;
        left = getLeft();
        top = getTop();
        right = getRight();
        bottom = getBottom();
        zoomedScale = scale - 1;
        zoomTo(getScale() + zoomedScale);
    }

    private float dispDistance() {
        // The frame's diagonal in pixels, used to turn a finger spread into a relative zoom.
        return (float) Math.sqrt(mWidth * mWidth + mHeight * mHeight);
    }

    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    private void initialize() {
        // FIT_XY lets the drawable fill whatever size zoomTo sets; the touch listener is attached
        // only once there is a drawable to measure.
        setScaleType(ScaleType.FIT_XY);
        Drawable d = getDrawable();
        if (d != null) {
            mIntrinsicWidth = d.getIntrinsicWidth();
            mIntrinsicHeight = d.getIntrinsicHeight();
            setOnTouchListener(this);
        }

        GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(ScaleImageView.this);
                }
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                maxZoomTo();
                return super.onDoubleTap(e);
            }
        };
        mDetector = new GestureDetector(mContext, tapListener);

        if (layout != null) {
            float widthX = layout.getWidth() / (float)mIntrinsicWidth;
            float heightX = layout.getHeight() / (float)mIntrinsicHeight;
            zoomTo(widthX > heightX ? heightX : widthX);
        }
    }

    // Returns false only when the horizontal move stayed within bounds on the right side without a left clamp
    private boolean clampLeftTopRightBottom(int left, int top, int right, int bottom) {
        // Acts only on an axis where the view exceeds the layout. With a layout 800 wide, a view
        // from -100 to 900 and dx = -150, the left edge would reach 50, so it is pinned to 0 while
        // the right edge stays at 900.
        boolean retval = true;
        int width = 0, height = 0;
        if (layout != null) {
            width = layout.getWidth();
            height = layout.getHeight();
        }
        if (getWidth() > width) {
            boolean clampedLeft = false;
            if (left > 0) {
                left = 0;
                right = getRight();
                clampedLeft = true;
            }
            if (right < width) {
                right = width;
                left = getLeft();
            } else {
                retval = clampedLeft;
            }
            setLeft(left);
            setRight(right);
        }
        if (getHeight() > height) {
            if (top > 0) {
                top = 0;
                bottom = getBottom();
            }
            if (bottom < height) {
                bottom = height;
                top = getTop();
            }
            setTop(top);
            setBottom(bottom);
        }
        return retval;
    }

    private void setLeftTopRightBottomScaled(int left, int top, int right, int bottom) {
        int width = 0, height = 0;
        if (layout != null) {
            width = layout.getWidth();
            height = layout.getHeight();
        }
        // Unlike the drag clamp, this shifts both edges. If the left edge is 30, the right edge
        // moves 30 left and the left edge becomes 0; a right edge short of the width is pulled out
        // to it and the left edge follows by the same amount.
        if (getWidth() > width) {
            if (left > 0) {
                right = getRight() - left;
                left = 0;
            }
            if (right < width) {
                left = getLeft() + width - right;
                right = width;
            }
            setLeft(left);
            setRight(right);
        }
        if (getHeight() > height) {
            if (top > 0) {
                bottom = getBottom() - top;
                top = 0;
            }
            if (bottom < height) {
                top = getTop() + height - bottom;
                bottom = height;
            }
            setTop(top);
            setBottom(bottom);
        }
    }

    private boolean verplaats(int dx, int dy, boolean ignorePrev) {

        // Restores the anchor that onTouchEvent replaced. Without a layout the view does not move.
        if (!ignorePrev)  {
            mPrevMoveX += dx;
            mPrevMoveY += dy;
        }

        if (layout != null) {
            return clampLeftTopRightBottom(
                    getLeft() - dx,
                    getTop() - dy,
                    getRight() - dx,
                    getBottom() - dy);
        }
        return false;
    }
}
