/*
 * Checks two steps of StillImageComposition on solid black bitmaps: cropping to the viewfinder's
 * aspect ratio and drawing the banner bands.
 */
package com.renvenix.pre_edits.MediaCompositing;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvenix.pre_edits.Settings;
import com.renvenix.pre_edits.pojo.SnapInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static com.renvenix.pre_edits.AppTestSupport.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StillImageCompositionTest {

    private Application app;

    @Before
    public void setUp() {
        app = freshApp();
    }

    private static Bitmap plain(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    @Test
    public void anImageNarrowerThanTheViewfinderIsNotCropped() {
        // Builds the Settings singleton for the app before the composition is made.
        Settings.getInstance(app);
        SnapInfo snap = new SnapInfo();
        snap.viewFinderWidth = 640;
        snap.viewFinderHeight = 480;
        Bitmap square = plain(240, 240);
        // A 1:1 image is narrower than the 4:3 viewfinder, so it comes back as the very same
        // object, not a copy.
        assertSame(square, new StillImageComposition(app).cropLandscapeBitMapToAspectRatio(square, snap));
    }

    @Test
    public void anEmptyBannerLeavesNoBandAndOpacityAppliesToTheOthers() {
        Settings settings = Settings.getInstance(app);
        // Empty top text is expected to leave out the top band; a bottom opacity of 128 out of 255
        // is about half.
        settings.setTopBarText("");
        settings.setBottomBarOpacity(128);

        Bitmap composite = new StillImageComposition(app).compositeBannersOverImage(plain(300, 200));
        assertEquals(300, composite.getWidth());
        // 200 / 100 * 10: a 20 px band at the bottom, half white over black; none at the top
        assertTrue(near(composite.getPixel(1, 10), Color.BLACK, 5));
        assertTrue(near(composite.getPixel(1, 190), Color.rgb(128, 128, 128), 5));
        // The middle row stays black, and a tolerance of 5 absorbs the rounding of blending at
        // 128/255.
        assertTrue(near(composite.getPixel(1, 100), Color.BLACK, 5));
    }
}
