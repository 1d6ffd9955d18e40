/*
 * Decays a fling velocity on each update and reports that frame's displacement to a listener. Each
 * update converts elapsed milliseconds to seconds, multiplies the current velocities into dx and
 * dy, then shrinks both velocities by factor. Callers set the velocities, and optionally factor
 * and listener, before driving update.
 */
package com.renvenix.pre_edits.gallery.helpercomponent;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    /**
     * Applied once per update regardless of elapsed time, so 1000 px/s becomes 950 after one call
     * and about 599 after ten.
     */
    private float factor = 0.95f;
    private float threshold = 10;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long elapsedTime) {
        // Displacement uses the velocity before decay: 16 ms gives 0.016 s, so a velocityX of 1000
        // yields a dx of 16.
        float elapsedSec = elapsedTime / 1000f;

        float dx = velocityX * elapsedSec;
        float dy = velocityY * elapsedSec;

        velocityX = velocityX * factor;
        velocityY = velocityY * factor;

        // This stays true while either axis exceeds the threshold, and onComplete fires on the
        // first call where neither does.
        boolean moving = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

        // With no listener the velocities still decay and the return value is still computed.
        if (listener != null) {
            listener.onMove(dx, dy);

            if (!moving) {
                listener.onComplete();
            }
        }

        return moving;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
