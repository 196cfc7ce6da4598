/*
 * Supplies an animation progress curve: 1 minus a cosine whose swing shrinks exponentially as time
 * grows.
 */
package com.alnotia.encryptit;

import android.view.animation.Interpolator;

/**
 * A bounce for the button animation: starts at 0, swings around 1 and settles there; a smaller
 * amplitude settles sooner, a higher frequency swings more often.
 */
public class MyBounceInterpolator implements Interpolator {

    private double amplitude;
    private double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this is 1 - 1·1 = 0. With amplitude 0.2 and frequency 20, at time 1 it is
        // about 1 - 0.0067·0.408 ≈ 0.997.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
