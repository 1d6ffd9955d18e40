/*
 * Checks how ModeManager reads the stored mode int, and that a mode change is stored only by
 * saveModeDetails.
 */
package com.renvenix.pre_edits.Helpers;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModeManagerTest {

    @Test
    public void storedIntsMapToModesAndSettersLastOnlyOnceSaved() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsHelper prefs = new SharedPrefsHelper(app);
        // With nothing stored the mode reads as STILL_NORMAL; 1 and 2 read as STILL_SQUARE and
        // VIDEO.
        assertEquals(ModeManager.CaptureMode.STILL_NORMAL, new ModeManager(app).getCurrentCaptureMode());
        prefs.setPrefIntForKey(1, "mode");
        assertEquals(ModeManager.CaptureMode.STILL_SQUARE, new ModeManager(app).getCurrentCaptureMode());
        prefs.setPrefIntForKey(2, "mode");
        assertEquals(ModeManager.CaptureMode.VIDEO, new ModeManager(app).getCurrentCaptureMode());
        // An out-of-range 7 also reads as VIDEO.
        prefs.setPrefIntForKey(7, "mode");
        assertEquals(ModeManager.CaptureMode.VIDEO, new ModeManager(app).getCurrentCaptureMode());

        ModeManager manager = new ModeManager(app);
        manager.setModeStillSquare();
        // The setter alone changes only this manager; a new manager still reads the stored 7 as
        // VIDEO until saveModeDetails writes the new mode.
        assertEquals(ModeManager.CaptureMode.VIDEO, new ModeManager(app).getCurrentCaptureMode());
        manager.saveModeDetails();
        assertEquals(ModeManager.CaptureMode.STILL_SQUARE, new ModeManager(app).getCurrentCaptureMode());
    }
}
