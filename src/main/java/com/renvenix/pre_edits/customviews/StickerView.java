/*
 * Base for a sticker that the user drags and resizes on top of another layout. Each sticker is a
 * FrameLayout stacking a subclass-supplied content view, a white border and a bottom-right scale
 * handle. One touch listener serves both the frame and the handle and tells them apart by the tags
 * set in init. It first refreshes the parent size from the grandparent RelativeLayout, then sends
 * frame touches to dragEvent, and on handle drags it resizes both sides by the pointer's larger
 * axis delta. scaleUp and scaleDown resize by a fixed factor and record a flag in shared
 * preferences, and onScaling is the hook subclasses get after every size change.
 */
package com.renvenix.pre_edits.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvenix.pre_edits.R;

public abstract class StickerView extends FrameLayout {

    public static final String TAG = "com.knef.stickerView";
    /**
     * Starting side length. Half of it is also the size below which a handle drag stops shrinking
     * the sticker.
     */
    private static final int SELF_SIZE_DP = 100;
    private static final int BUTTON_SIZE_DP = 30;
    private BorderView iv_border;
    private ImageView iv_scale;
    SharedPreferences prefs;

    private float this_orgX = -1;
    private float this_orgY = -1;

    private float scale_orgX = -1;
    private float scale_orgY = -1;

    private double scale_orgWidth = -1;
    private double scale_orgHeight = -1;

    /**
     * Last raw pointer position of a frame drag; subclasses read and update it to move the
     * sticker.
     */
    public float move_orgX = -1;
    public float move_orgY = -1;
    private double centerX;
    private double centerY;
    /**
     * Fixed factor used by scaleUp and scaleDown.
     */
    private double mOffset = 0.9;

    public StickerView(Context context) {
        super(context);
        init(context);
        // Set after init, so prefs is still null while init and getMainView run.
        prefs = context.getSharedPreferences(
                "com.renvenix.pre_edits.activities", Context.MODE_PRIVATE);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        prefs = context.getSharedPreferences(
                "com.renvenix.pre_edits.activities", Context.MODE_PRIVATE);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
        prefs = context.getSharedPreferences(
                "com.renvenix.pre_edits.activities", Context.MODE_PRIVATE);
    }

    /**
     * Converts using densityDpi/160 and truncates: 100 dp at 480 dpi gives 300 px.
     */
    private static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    private void init(Context context) {
        iv_border = new BorderView(context);
        iv_scale = new ImageView(context);
        iv_scale.setImageResource(R.drawable.zoominout);
        // These tags route touches in the shared listener, so they must match the strings it
        // compares.
        setTag("DraggableViewGroup");
        iv_border.setTag("iv_border");
        iv_scale.setTag("iv_scale");

        int selfSize = convertDpToPixel(SELF_SIZE_DP, getContext());
        LayoutParams this_params = new LayoutParams(selfSize, selfSize);
        this_params.gravity = Gravity.CENTER;

        LayoutParams iv_main_params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams iv_border_params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LayoutParams iv_scale_params = new LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()),
                convertDpToPixel(BUTTON_SIZE_DP, getContext()));
        iv_scale_params.gravity = Gravity.BOTTOM|Gravity.RIGHT;

        setLayoutParams(this_params);
        // The order sets the stacking: content at the bottom, the border over it and the handle on
        // top.
        addView(getMainView(), iv_main_params);
        addView(iv_border, iv_border_params);
        addView(iv_scale, iv_scale_params);

        // The same listener instance handles both the frame and the handle.
        setOnTouchListener(mTouchListener);
        iv_scale.setOnTouchListener(mTouchListener);
    }

    public boolean isFlip(){
        // Only an exact rotation of -180 counts as flipped.
        return getMainView().getRotationY()==-180.0f;
    }

    /**
     * @return the view shown inside the sticker
     */
    protected abstract View getMainView();

    private OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            try {
              // The parent size is re-read on every touch. If the parent chain is not a
              // RelativeLayout, the error is logged and the previous size is kept.
              RelativeLayout r = (RelativeLayout) getParent().getParent();
              parentHeight = r.getMeasuredHeight();
              parentWidth = r.getMeasuredWidth();
            } catch (Exception e) {
              Log.e("parenException", e.getMessage());
            }

            if (v.getTag().equals("DraggableViewGroup")) {
                dragEvent(event);

            } else if (v.getTag().equals("iv_scale")) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.v(TAG, "iv_scale action down");
                        this_orgX = getX();
                        this_orgY = getY();

                        scale_orgX = event.getRawX();
                        scale_orgY = event.getRawY();


                        scale_orgWidth = getLayoutParams().width;
                        scale_orgHeight = getLayoutParams().height;
                        // Sticker centre in screen coordinates, to match getRawX and getRawY: its
                        // own position plus the parent's offset plus half its size.
                        centerX = getX()+ ((View) getParent()).getX()+getWidth()/2.f;
                        int statusBarHeight = 0;
                        int sbHeight = getResources().getIdentifier("status_bar_height", "dimen", "android");

                        if (sbHeight > 0) {
                            statusBarHeight = getResources().getDimensionPixelSize(sbHeight);
                        }
                        // Raw Y includes the status bar, so its height is added. If the platform
                        // dimension is not found, the lookup returns 0 and nothing is added.
                        centerY = getY()+ ((View) getParent()).getY()+(double) statusBarHeight+getHeight()/2.f;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.v(TAG, "iv_scale action move");

                        double length_new = getLength(centerX, centerY, scale_orgX, scale_orgY);
                        double length_move = getLength(centerX, centerY, event.getRawX(), event.getRawY());

                        int min_rl_dp = SELF_SIZE_DP;
                        int min_rl_pixel = convertDpToPixel(min_rl_dp, getContext());
                        // Whether the sticker grows or shrinks depends on whether the pointer
                        // moved away from or towards the centre since the last event. The amount
                        // is the larger axis delta: for example, 12 px across and 5 px down adds
                        // 12 px to both width and height.
                        if (length_move > length_new) {
                            double diffX = Math.abs(event.getRawX() - scale_orgX);
                            double diffY = Math.abs(event.getRawY() - scale_orgY);
                            double diff = diffX > diffY ? diffX : diffY;

                            diff = Math.round(diff);
                            ViewGroup.LayoutParams params;
                            params = getLayoutParams();
                            params.width += diff;
                            params = getLayoutParams();
                            params.height += diff;

                            onScaling(true);

                        } else if (length_move < length_new) {
                            // Shrinking stops once either side is at or below half of SELF_SIZE_DP
                            // in pixels.
                            if (getLayoutParams().width > min_rl_pixel/2 && getLayoutParams().height > min_rl_pixel/2) {
                                double diffX = Math.abs(event.getRawX() - scale_orgX);
                                double diffY = Math.abs(event.getRawY() - scale_orgY);
                                double diff = diffX > diffY ? diffX : diffY;

                                diff = Math.round(diff);
                                ViewGroup.LayoutParams params;
                                params = getLayoutParams();
                                params.width -= diff;
                                params = getLayoutParams();
                                params.height -= diff;

                                onScaling(false);
                            }
                        }

                        // Resetting the reference point makes each move event apply only its own
                        // increment.
                        scale_orgX = event.getRawX();
                        scale_orgY = event.getRawY();

                        postInvalidate();
                        // The layout params were changed in place, so a layout pass is needed for
                        // the new size to show.
                        requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "iv_scale action up");

                        break;
                    default:
                        break;
                }
            }


            // Consuming every event keeps the later move and up events coming to this listener.
            return true;
        }
    };

    /**
     * Filled by the touch listener and used by subclasses to keep the sticker inside the parent.
     */
    int parentWidth = 0;
    int parentHeight;

    /**
     * The base drag only records the start point and shows the controls; moving is left to
     * overrides, and StickerImageView calls this first.
     */
    protected void dragEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v(TAG, "sticker view action down");
                move_orgX = event.getRawX();
                move_orgY = event.getRawY();

                setControlItemsHidden(false);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                Log.v(TAG, "sticker view action up");
                break;
            default:
                break;
        }
    }

  public void scaleUp() {
    setControlItemsHidden(true);

    int width = getLayoutParams().width;
    int height = getLayoutParams().height;

    // Dividing by 0.9 grows the sticker by about 11%: 300 becomes 333, and scaleDown then gives
    // 299 because both steps truncate.
    width = (int) (width / mOffset);
    height = (int) (height / mOffset);

    getLayoutParams().width = width;
    getLayoutParams().height = height;

    onScaling(true);

    postInvalidate();
    requestLayout();
    // commit writes the flag synchronously before returning.
    prefs.edit().putString("should_eliminate_margin", "yes").commit();
  }

  public void scaleDown() {
    setControlItemsHidden(true);
    int width = getLayoutParams().width;
    int height = getLayoutParams().height;
    width = (int) (width * mOffset);
    height = (int) (height * mOffset);
    getLayoutParams().width = width;
    getLayoutParams().height = height;
    onScaling(false);
    postInvalidate();
    requestLayout();
    prefs.edit().putString("should_eliminate_margin", "yes").commit();
  }

  @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private double getLength(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }

    private float[] getRelativePos(float absX, float absY) {
        Log.v("ken", "getRelativePos getX:" + ((View) getParent()).getX());
        Log.v("ken", "getRelativePos getY:" + ((View) getParent()).getY());
        // Converts a position to the parent's coordinates by subtracting the parent's offset.
        float[] pos = {absX - ((View) getParent()).getX(),
                absY - ((View) getParent()).getY()};
        Log.v(TAG, "getRelativePos absY:" + absY);
        Log.v(TAG, "getRelativePos relativeY:" + pos[1]);
        return pos;
    }

    /**
     * Draws the selection outline; it covers the whole sticker because it is added with
     * MATCH_PARENT.
     */
    private class BorderView extends View {

        public BorderView(Context context) {
            super(context);

        }

        public BorderView(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        public BorderView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The cast holds because this view is added to the enclosing FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            Log.v(TAG, "params.leftMargin: " + params.leftMargin);
            Rect border = new Rect();
            // Subtracting the margins moves each edge outward by its margin; with no margins, the
            // rectangle spans the view's own left, top, right and bottom.
            border.left = getLeft() - params.leftMargin;
            border.top = getTop() - params.topMargin;
            border.right = getRight() - params.rightMargin;
            border.bottom = getBottom() - params.bottomMargin;

            Paint borderPaint = new Paint();
            borderPaint.setStrokeWidth(6);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(border, borderPaint);
        }

    }

    public void setControlItemsHidden(boolean isHidden) {
        if (isHidden) {
            // INVISIBLE keeps the controls' space in the layout, so hiding them does not shift the
            // content.
            iv_border.setVisibility(View.INVISIBLE);
            iv_scale.setVisibility(View.INVISIBLE);
        } else {
            iv_border.setVisibility(View.VISIBLE);
            iv_scale.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called after each size change with the direction of the change; empty by default.
     */
    protected void onScaling(boolean scaleUp) {
    }

    protected void onRotating() {
    }
}
