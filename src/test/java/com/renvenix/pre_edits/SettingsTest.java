/*
 * Checks that Settings, obtained through getInstance, returns defaults until preferences hold
 * values, reads stored values when a fresh instance is made, and writes its fields back with
 * saveSettings. Each test writes preferences directly through SharedPrefsHelper, then calls
 * fresh() to get an instance that must reflect those stored values. The reload checks therefore
 * depend on freshApp making getInstance build a new Settings rather than return the earlier one.
 */
package com.renvenix.pre_edits;

import android.app.Application;
import android.net.Uri;

import com.renvenix.pre_edits.Helpers.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPrefsHelper prefs;

    @Before
    public void setUp() {
        app = freshApp();
        // The helper writes under the same keys Settings reads, such as JSSolidBackgroundTopKey
        // for the top bar opacity, so tests can plant stored values without going through
        // Settings.
        prefs = new SharedPrefsHelper(app);
    }

    /**
     * Calls freshApp again before getInstance, which is what lets the reload assertions see
     * preference values written after the first instance was made; the app field from setUp is
     * still the one passed in.
     */
    private Settings fresh() {
        AppTestSupport.freshApp();
        return Settings.getInstance(app);
    }

    @Test
    public void gettersFallBackToDefaultsAndLoadStoredValuesLazily() {
        // No preferences exist yet after freshApp, so every getter and field here shows its
        // default, such as 255 for the opacities and 10 for the banner percentage.
        Settings settings = Settings.getInstance(app);
        assertEquals("www.photo-banner.example", settings.getTopBarText());
        assertEquals(Settings.TextAlignment.CENTER, settings.getTopBarAlignment());
        assertEquals(255, settings.getBottomBarOpacity());
        assertEquals(255, settings.getLogoOpacity());
        assertTrue(settings.showTwoShutterButtons);
        assertFalse(settings.saveOriginal);
        assertEquals(10, settings.bannerHeightAsPercentageOfFrameHeight, 0);
        assertEquals("http://localhost:8765/remote-config.json", settings.configURL);

        prefs.setPrefStringForKey("Stored", "JSABottomRowTextKey");
        prefs.setPrefIntForKey(Settings.TextAlignment.NOT_SET.ordinal(), "JSBottomBannerAlignmentKey");
        prefs.setPrefIntForKey(Settings.TextAlignment.LEFT.ordinal(), "JSTopBannerAlignmentKey");
        prefs.setPrefIntForKey(77, "JSSolidBackgroundTopKey");
        Settings reloaded = fresh();
        assertEquals("Stored", reloaded.getBottomBarText());
        // a stored NOT_SET still reads as CENTER
        assertEquals(Settings.TextAlignment.CENTER, reloaded.getBottomBarAlignment());
        assertEquals(Settings.TextAlignment.LEFT, reloaded.getTopBarAlignment());
        assertEquals(77, reloaded.getTopBarOpacity());
        // setting the marker makes the next read load the stored value again
        reloaded.setTopBarOpacity(300);
        // With the marker in place the getter ignores its cached 77 and reads the 12 just written,
        // so the 300 passed to the setter is never returned.
        prefs.setPrefIntForKey(12, "JSSolidBackgroundTopKey");
        assertEquals(12, reloaded.getTopBarOpacity());
    }

    @Test
    public void saveSettingsWritesTheFieldsAndSetLogoUriNullClearsIt() {
        Settings settings = Settings.getInstance(app);
        settings.setTopBarText("Top");
        settings.setBottomBarText("");
        settings.setTopBarAlignment(Settings.TextAlignment.RIGHT);
        settings.setBottomBarAlignment(Settings.TextAlignment.LEFT);
        settings.setTopBarOpacity(10);
        settings.setBottomBarOpacity(20);
        settings.setLogoOpacity(30);
        settings.showTwoShutterButtons = false;
        settings.saveOriginal = true;
        settings.setLogoImageUri(Uri.parse("file:///logo.png"));
        settings.saveSettings();

        Settings reloaded = fresh();
        assertEquals("Top", reloaded.getTopBarText());
        assertEquals("", reloaded.getBottomBarText());
        assertEquals(Settings.TextAlignment.RIGHT, reloaded.getTopBarAlignment());
        assertEquals(Settings.TextAlignment.LEFT, reloaded.getBottomBarAlignment());
        assertEquals(10, reloaded.getTopBarOpacity());
        assertEquals(20, reloaded.getBottomBarOpacity());
        assertEquals(30, reloaded.getLogoOpacity());
        assertFalse(reloaded.showTwoShutterButtons);
        assertTrue(reloaded.saveOriginal);
        assertEquals(Uri.parse("file:///logo.png"), reloaded.getLogoImageUri());

        // Setting the URI to null takes effect in storage without a saveSettings call, because the
        // next fresh instance already reads null.
        reloaded.setLogoImageUri(null);
        assertNull(fresh().getLogoImageUri());
    }

    @Test
    public void saveSettingsKeepsTheStoredValuesOfFieldsNeverRead() {
        prefs.setPrefIntForKey(77, "JSSolidBackgroundTopKey");
        prefs.setPrefIntForKey(Settings.TextAlignment.LEFT.ordinal(), "JSTopBannerAlignmentKey");
        // This instance touches only the bottom bar text before saving, so saveSettings must leave
        // the planted 77 and LEFT in place and must not write defaults over them; the logo
        // opacity, never stored, still reads as 255.
        Settings settings = fresh();
        settings.setBottomBarText("Only this");
        settings.saveSettings();

        Settings reloaded = fresh();
        assertEquals(77, reloaded.getTopBarOpacity());
        assertEquals(255, reloaded.getLogoOpacity());
        assertEquals(Settings.TextAlignment.LEFT, reloaded.getTopBarAlignment());
    }
}
