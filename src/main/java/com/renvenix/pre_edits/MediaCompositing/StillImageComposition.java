/*
 * Draws the text banners and the logo from the camera screen onto still bitmaps, scaled from view
 * finder coordinates to image pixels. compositeBannersOverImage sizes the banners from the image
 * height and a percentage in Settings. It then builds an off-screen RelativeLayout of two
 * TextViews through createOverlays and setBannerAlignment, renders it and merges it over the
 * photo. compositeLogoOverImage renders a resized copy of the logo view and draws it at the scaled
 * position. width, height and bannerHeight are set by compositeBannersOverImage and read by
 * createOverlays, so that call order is required.
 */
package com.renvenix.pre_edits.MediaCompositing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.pre_edits.Helpers.BitmapHelper;
import com.renvenix.pre_edits.Settings;
import com.renvenix.pre_edits.pojo.SnapInfo;

public class StillImageComposition {

    int width;
    int height;
    Context context;
    double bannerHeight;
    Settings settings;


    public StillImageComposition(Context context) {
        this.context = context;
        settings = Settings.getInstance(null);
    }

    public Bitmap cropLandscapeBitMapToAspectRatio(Bitmap image, SnapInfo snapInfo) {

        double vFW = snapInfo.viewFinderWidth;
        double vFH = snapInfo.viewFinderHeight;
        double aspectRatio = vFW / vFH;
        double imageH = image.getHeight();
        // The target width keeps the full image height and takes the view finder's aspect ratio,
        // and the surplus width is split evenly between both sides. For a 1920 by 1080 view finder
        // and a 4000 by 2000 image, imageW is about 3555 and diff about 444, so the crop starts at
        // x 222.
        double imageW = imageH * aspectRatio;
        double diff = (image.getWidth() - imageW);
        double x = diff/2;
        // An image no wider than the target comes back unchanged, so only the sides are ever
        // trimmed, never the top or bottom.
        if(diff > 0) {
            image = Bitmap.createBitmap(image, (int) x, 0, (int) imageW, (int) imageH);
        }
        return image;
    }

    public Bitmap compositeBannersOverImage(Bitmap photoImage) {
        double bannerHeightPercentage = settings.bannerHeightAsPercentageOfFrameHeight;
        height = photoImage.getHeight();
        width = photoImage.getWidth();
        // height is an int, so this is integer division: a 1080 pixel image gives perc 10, and a
        // 10 percent setting then gives a 100 pixel banner.
        double perc = height/100;
        bannerHeight = perc * bannerHeightPercentage;

        RelativeLayout overlay = createOverlays();
        Bitmap overlayBM = BitmapHelper.loadBitmapFromView(overlay, width, height);

        Bitmap mergedBM = BitmapHelper.mergeBitmaps(photoImage, overlayBM);

        return mergedBM;
    }

    public Bitmap compositeLogoOverImage(Bitmap image, SnapInfo snapInfo) {
        int iW = image.getWidth();
        int iH = image.getHeight();
        // These ratios scale the logo's on-screen size and offset to image pixels: with a view
        // finder 1080 high and an image 2160 high, a logo 100 high at y 50 is drawn 200 high at y
        // 100.
        float heightMultiplier = iH /  (float)snapInfo.viewFinderHeight;
        float widthMultiplier = iW /  (float)snapInfo.viewFinderWidth;
        float heightLogo = snapInfo.logo.getLayoutParams().height;
        float widthLogo = snapInfo.logo.getLayoutParams().width;
        float xLogo = snapInfo.logo.getX();
        float yLogo = snapInfo.logo.getY();

        ImageView logoImage = new ImageView(snapInfo.context);
        logoImage.setImageBitmap(snapInfo.logo.getImageBitmap());
        logoImage.setImageAlpha(settings.getLogoOpacity());
        float multipliedLogoHeight = heightLogo * heightMultiplier;
        float multipliedLogoWidth  = widthLogo * widthMultiplier;
        logoImage.setLayoutParams(new RelativeLayout.LayoutParams((int)multipliedLogoWidth, (int)multipliedLogoHeight));
        // The new view is laid out by hand at the scaled size because loadBitmapFromView below
        // reads getWidth and getHeight, which stay zero until layout runs.
        if (logoImage.getMeasuredHeight() <= 0) {
            logoImage.measure((int) multipliedLogoWidth, (int) multipliedLogoHeight);
            logoImage.layout(0, 0, (int) multipliedLogoWidth, (int) multipliedLogoHeight);
        }

        Bitmap logoBitMap = BitmapHelper.loadBitmapFromView(logoImage, logoImage.getWidth(), logoImage.getHeight());
        Bitmap newBmp = Bitmap.createBitmap(image);
        // A Canvas can only draw into a mutable bitmap, so the pixels are copied to a mutable
        // ARGB_8888 bitmap and the input bitmap is left as it was.
        Bitmap mutableBitmap = newBmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int multipliedX = (int)(xLogo * widthMultiplier);
        int multipledY = (int)(yLogo * heightMultiplier);
        canvas.drawBitmap(logoBitMap, multipliedX, multipledY, paint);

        return mutableBitmap;
    }

    private RelativeLayout createOverlays() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        relativeLayout.setLayoutParams(layoutParams);
        // Text is sized in raw pixels at a third of the banner height, so it scales with the image
        // rather than with screen density.
        float textHeight = ((float) bannerHeight / 3);
        TextView tvTop = new TextView(context);
        String topText = settings.getTopBarText();
        tvTop.setText(topText);
        tvTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        tvTop.setBackgroundColor(Color.WHITE);
        // A banner with no text gets a fully transparent background, so no white strip is drawn
        // for it.
        if (topText.length() > 0) {
            tvTop.getBackground().setAlpha(settings.getTopBarOpacity());
        } else {
            tvTop.getBackground().setAlpha(0);
        }
        RelativeLayout.LayoutParams tvTopParams = new RelativeLayout.LayoutParams(width, (int) bannerHeight);
        tvTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvTop.setLayoutParams(tvTopParams);

        TextView tvBottom = new TextView(context);
        String bottomText = settings.getBottomBarText();
        tvBottom.setText(bottomText);
        tvBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        tvBottom.setBackgroundColor(Color.WHITE);
        if (bottomText.length() > 0) {
            tvBottom.getBackground().setAlpha(settings.getBottomBarOpacity());
        } else {
            tvBottom.getBackground().setAlpha(0);
        }

        RelativeLayout.LayoutParams tvBottomParams = new RelativeLayout.LayoutParams(width, (int) bannerHeight);
        tvBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvBottom.setLayoutParams(tvBottomParams);
        //ADJUST ALIGNMENT
        setBannerAlignment(tvTop, tvBottom);
        relativeLayout.addView(tvTop);
        relativeLayout.addView(tvBottom);
        //NEEDS TO MEASURE FIRST OR WILL NOT WORK
        if (relativeLayout.getMeasuredHeight() <= 0) {
            relativeLayout.measure(width, height);
            relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());
        }

        return relativeLayout;
    }

    private void setBannerAlignment(TextView topBanner, TextView bottomBanner) {
        Settings.TextAlignment topAlignment = settings.getTopBarAlignment();

        // LEFT and RIGHT keep the text centred vertically; any other value centres it both ways.
        switch (topAlignment) {
            case LEFT:
                topBanner.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case RIGHT:
                topBanner.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            default:
                topBanner.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
        }

        Settings.TextAlignment bottomAlignment = settings.getBottomBarAlignment();

        switch (bottomAlignment) {
            case LEFT:
                bottomBanner.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case RIGHT:
                bottomBanner.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            default:
                bottomBanner.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
        }
    }
}
