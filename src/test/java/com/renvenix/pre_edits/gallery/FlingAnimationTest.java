/*
 * Tests FlingAnimation's decay. Each update moves by the velocity times the elapsed milliseconds
 * over 1000, then scales the velocity by 0.95. The fling stops once the velocity reaches the
 * threshold, and onComplete fires exactly once.
 */
package com.renvenix.pre_edits.gallery;

import com.renvenix.pre_edits.gallery.helpercomponent.FlingAnimation;
import com.renvenix.pre_edits.gallery.helpercomponent.FlingAnimationListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FlingAnimationTest {

    private float movedX;
    private int completions;

    @Test
    public void flingSlowsEachStepAndEndsWhenBothVelocitiesFallToTheThreshold() {
        FlingAnimation fling = new FlingAnimation();
        fling.setVelocityX(1000);
        fling.setVelocityY(0);
        fling.setListener(new FlingAnimationListener() {
            public void onMove(float dx, float dy) { movedX += dx; }
            public void onComplete() { completions++; }
        });

        assertTrue(fling.update(null, 100));
        // 1000 * 100 / 1000 = 100.
        assertEquals(100, movedX, 0.001);
        assertTrue(fling.update(null, 100));
        // The velocity has dropped to 950, adding 95 for a total of 195.
        assertEquals(195, movedX, 0.001);
        int steps = 2;
        // Counts the remaining steps that return true.
        while (fling.update(null, 100)) {
            steps++;
        }
        // a purely horizontal fling runs until 1000 * 0.95^90, the first x velocity at or below 10
        assertEquals(89, steps);
        assertEquals(1, completions);
        // A finished fling keeps returning false.
        assertFalse(fling.update(null, 100));
    }
}
