/*
 * Callback for FlingAnimation: per-frame displacement via onMove, then onComplete when motion
 * stops.
 */
package com.renvenix.pre_edits.gallery.helpercomponent;

public interface FlingAnimationListener {

    void onMove(float dx, float dy);

    void onComplete();
}
