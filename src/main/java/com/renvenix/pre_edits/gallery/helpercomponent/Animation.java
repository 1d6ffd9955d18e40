/*
 * Declares a per-frame update step on a GestureImageView, returning a continue flag.
 */
package com.renvenix.pre_edits.gallery.helpercomponent;

public interface Animation {

    boolean update(GestureImageView view, long elapsedTime);
}
