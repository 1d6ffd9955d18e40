/*
 * Declares callbacks for a touch point, a view position and a scale value.
 */
package com.renvenix.pre_edits.gallery.helpercomponent;

public interface GestureImageViewListener {

    void onTouch(float x, float y);

    void onPosition(float viewPositionX, float viewPositionY);

    void onScale(float scale);

}
