/*
 * Image sticker. It supplies an ImageView as the content of the draggable, resizable sticker frame
 * and loads images into it directly or through Picasso. Its drag handling builds on the base
 * class's touch-down bookkeeping by moving the sticker on each move event. The move is clamped so
 * that the visible image, not the whole frame, stays within the parent size the base class
 * measured on the same touch.
 */
package com.renvenix.pre_edits.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class StickerImageView extends StickerView {
  private ImageView iv_main;
  /**
   * Stored only for callers; nothing in this class reads it.
   */
  private String owner_id;


  public StickerImageView(Context context) {
    super(context);
  }

  public StickerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOwnerId(String owner_id) {
    this.owner_id = owner_id;
  }

  public String getOwnerId() {
    return owner_id;
  }

  @Override
  public View getMainView() {
    // The base constructor calls this before this class's fields are initialised, so the view is
    // created lazily. Because the field has no initialiser, the instance made during that call is
    // kept.
    if (iv_main == null) {
      iv_main = new ImageView(getContext());
      // CENTER_INSIDE leaves empty bands beside or above the image, and dragEvent computes these
      // bands as margins.
      iv_main.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
    return iv_main;
  }

  public void setImageBitmap(Bitmap bmp) {
    iv_main.setImageBitmap(bmp);
  }

  public boolean setImageUri(Uri uri) {
      // Picasso may finish loading later, so the result only says whether a drawable is already in
      // place when into() returns.
      Picasso.with(getContext()).load(uri).into(iv_main);
    Drawable drawable = iv_main.getDrawable();
    return drawable != null;
  }
  public void setImageResource(int res_id) {
    Picasso.with(getContext()).load(res_id).into(iv_main);
  }
  public void setImageDrawable(Drawable drawable) {
    iv_main.setImageDrawable(drawable);
  }

  /**
   * Requires a BitmapDrawable to be set: any other drawable fails the cast, and no drawable fails
   * with a null reference.
   */
  public Bitmap getImageBitmap() {
    return ((BitmapDrawable) iv_main.getDrawable()).getBitmap();
  }

  public float getImageHeight() {

    return iv_main.getDrawable().getIntrinsicHeight();
  }

  public float getImageWidth() {

    return iv_main.getDrawable().getIntrinsicWidth();
  }

  protected void dragEvent(MotionEvent event) {
    super.dragEvent(event);
    // Until the image has loaded there is no drawn image to keep inside the parent.
    if (iv_main.getDrawable() == null)
      return;

    float img_height = iv_main.getDrawable().getIntrinsicHeight();
    float img_width = iv_main.getDrawable().getIntrinsicWidth();
    float view_height = iv_main.getMeasuredHeight();
    float view_width = iv_main.getMeasuredWidth();

    float scaledDownHeight;
    float scaledDownWidth;

    float marginLeft=0,marginRight=0;
    float marginTop=0,marginBottom=0;
    // The margins treat the view as square. A 200x400 image in a 300x300 view is scaled by 400/300
    // to 150x300, leaving 75 px on each side; the landscape branch gives top and bottom bands the
    // same way.
    if (img_height > img_width) {
      float proportion = img_height / view_height;
      scaledDownWidth = img_width / proportion;
      scaledDownHeight = view_height;
      marginLeft=(scaledDownHeight-scaledDownWidth)/2;
      marginRight = (scaledDownHeight-scaledDownWidth)/2;
    } else {
      float proportion = img_width / view_width;
      scaledDownWidth = view_width;
      scaledDownHeight = img_height / proportion;
      marginTop = (scaledDownWidth-scaledDownHeight)/2;
      marginBottom = (scaledDownWidth-scaledDownHeight)/2;
    }

    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      Log.v(TAG, "sticker view action move");
      // Offsets are measured from the previous move event, because the origin is reset at the end,
      // so each event moves the sticker only by its own increment.
      float diffX = event.getRawX() - move_orgX;
      float diffY = event.getRawY() - move_orgY;

      int width = getLayoutParams().width;
      int height = getLayoutParams().height;

      float mTransformX;
      float mTransformY;

      // The parent size comes from the base class's touch listener, which reads it just before
      // this call.
      float childRight = parentWidth;

      float childBottom = parentHeight;

      // Keep the rendered image inside the parent bounds
      if ( this.getX()+width-marginLeft > childRight) {
       // Puts the image's right edge one pixel inside the parent. With width 300, margin 75, image
       // width 150 and parent 1000, any x above 775 snaps to 774.
       mTransformX = childRight-marginLeft-scaledDownWidth-1;
      } else if ((this.getX() + marginRight + diffX) < 0) {
        // Lets the empty left band go off the parent's edge, so the image itself stops at x 0.
        mTransformX = 0-marginRight;
      } else {
        mTransformX = this.getX() + diffX;
      }

      if (this.getY()+height-marginTop > childBottom) {
        // The same clamp applied vertically, using the top and bottom bands.
        mTransformY = childBottom-marginTop-scaledDownHeight-1;
      } else if (this.getY() + marginBottom + diffY < 0) {
        mTransformY = 0-marginBottom;
      } else {
        mTransformY = this.getY() + diffY;
      }

      Log.d("dragging", " W "+this.getX()+" H "+this.getY()+" X "+mTransformX+" Y "+mTransformY);

      this.setX(mTransformX);
      this.setY(mTransformY);

      move_orgX = event.getRawX();
      move_orgY = event.getRawY();
    }
  }


}
