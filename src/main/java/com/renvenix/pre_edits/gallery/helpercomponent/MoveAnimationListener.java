/*
 * Callback that receives one movement step as dx and dy offsets.
 */
package com.renvenix.pre_edits.gallery.helpercomponent;

public interface MoveAnimationListener {

    void onMove(float dx, float dy);
}
