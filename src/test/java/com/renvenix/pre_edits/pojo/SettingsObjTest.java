/*
 * Checks that SettingsObj comes back unchanged after being written to a Parcel and read through
 * its CREATOR, including text, flags, opacities, enum alignments, a null alignment and a Uri.
 */
package com.renvenix.pre_edits.pojo;

import android.net.Uri;
import android.os.Parcel;

import com.renvenix.pre_edits.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsObjTest {

    /**
     * Writes, rewinds and reads back; the Parcel is recycled once the copy exists.
     */
    private static SettingsObj roundTrip(SettingsObj settings) {
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Without rewinding, reading would start at the end of the written data.
        parcel.setDataPosition(0);
        SettingsObj copy = SettingsObj.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void settingsTravelThroughAParcelUnchanged() {
        SettingsObj settings = new SettingsObj();
        settings.setTopBannerText("Top");
        settings.setBottomBannerText("Bottom");
        settings.setNoPreEdts(true);
        settings.setLogoOpacity(0.25f);
        settings.setBannerOpacity(0.75f);
        settings.setTopBannerAlignment(Settings.TextAlignment.RIGHT);
        // A null alignment must come back as null, not as some default value.
        settings.setBottomBannerAlignment(null);
        // A content Uri checks that Uri values also survive the trip.
        settings.setImageUri(Uri.parse("content://media/logo/1"));

        SettingsObj copy = roundTrip(settings);
        assertEquals("Top", copy.getTopBannerText());
        assertEquals("Bottom", copy.getBottomBannerText());
        assertTrue(copy.isNoPreEdts());
        assertEquals(0.25f, copy.getLogoOpacity(), 0);
        assertEquals(0.75f, copy.getBannerOpacity(), 0);
        assertEquals(Settings.TextAlignment.RIGHT, copy.getTopBannerAlignment());
        assertNull(copy.getBottomBannerAlignment());
        assertEquals(Uri.parse("content://media/logo/1"), copy.getImageUri());
    }
}
