/*
 * Callbacks for each zoom step, with its scale and pivot, and for completion.
 */
package com.renvenix.pre_edits.gallery.helpercomponent;

public interface ZoomAnimationListener {

    void onZoom(float scale, float pivotX, float pivotY);

    void onComplete();
}
