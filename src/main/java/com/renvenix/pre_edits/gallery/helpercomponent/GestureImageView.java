/*
 * Keeps a translation and a uniform scale for the image and rebuilds the image matrix from them
 * after each change. Touches go to a scale detector and a gesture detector. Drags and pinches
 * change the state at once. A fling hands it to an Animation that the frame runnable steps on the
 * view's queue until it reports done or a new touch stops it. The optional listener hears each raw
 * touch point and every new position and scale.
 */
package com.renvenix.pre_edits.gallery.helpercomponent;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image the user drags, pinch-zooms and flings. The image is placed by its own
 * position and scale through the image matrix, so touch coordinates stay those of the view.
 */
public class GestureImageView extends ImageView {

    /**
     * About one frame at 60 frames a second.
     */
    private static final long FRAME_MS = 16;

    /**
     * Where the image's top left corner sits, in view pixels; scale multiplies image pixels before
     * that shift.
     */
    private float positionX;
    private float positionY;
    private float scale = 1f;

    private GestureImageViewListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The running fling, or null; frame stops once it finds null.
     */
    private Animation animation;
    private long lastFrameTime;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling, so the finger takes over the image.
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is skipped while a pinch is on, so two fingers only zoom. The distances
                // are the last point minus the new one, hence the minus signs, which make the
                // image follow the finger.
                if (!scaleDetector.isInProgress()) {
                    moveBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouch(event.getX(), event.getY());
        }
        // The scale detector sees the event first, so isInProgress is already current when the
        // scroll callback asks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Starts a FlingAnimation with the gesture's velocities; each step moves the image.
     */
    private void fling(float velocityX, float velocityY) {
        FlingAnimation flingAnimation = new FlingAnimation();
        flingAnimation.setVelocityX(velocityX);
        flingAnimation.setVelocityY(velocityY);
        flingAnimation.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float dx, float dy) {
                moveBy(dx, dy);
            }

            @Override
            public void onComplete() {
                animation = null;
            }
        });
        animation = flingAnimation;
        // Starts the clock from which the first frame's elapsed time is measured.
        lastFrameTime = SystemClock.uptimeMillis();
        postDelayed(frame, FRAME_MS);
    }

    /**
     * Calls the running animation's update with the time since the last frame until it returns
     * false.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            Animation running = animation;
            if (running == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // Never less than one frame: a run that comes early still counts as 16 ms, and one
            // that comes 40 ms after the last counts as 40.
            long elapsed = Math.max(now - lastFrameTime, FRAME_MS);
            lastFrameTime = now;
            if (running.update(GestureImageView.this, elapsed)) {
                postDelayed(this, FRAME_MS);
            } else {
                animation = null;
            }
        }
    };

    private void stopAnimation() {
        animation = null;
        removeCallbacks(frame);
    }

    private void moveBy(float dx, float dy) {
        positionX += dx;
        positionY += dy;
        applyMatrix();
        if (listener != null) {
            listener.onPosition(positionX, positionY);
        }
    }

    /**
     * Scales the image about the focus point, so the point under the fingers stays put.
     */
    private void scaleBy(float factor, float focusX, float focusY) {
        // Moves the corner so the image point under the focus stays put. Example: focus 100,
        // corner 40, factor 2 gives 100 - 60 * 2 = -20. The image point under x 100 was 60 / scale
        // before and is (100 + 20) / (2 * scale) = 60 / scale after.
        positionX = focusX - (focusX - positionX) * factor;
        positionY = focusY - (focusY - positionY) * factor;
        scale *= factor;
        applyMatrix();
        if (listener != null) {
            listener.onScale(scale);
        }
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix();
        // Scale first, then translate: image point p lands at p * scale + position, the mapping
        // scaleBy relies on.
        matrix.postScale(scale, scale);
        matrix.postTranslate(positionX, positionY);
        setImageMatrix(matrix);
    }
}
