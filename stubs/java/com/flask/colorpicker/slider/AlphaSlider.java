// Stand-in for the colour-picker library's alpha slider: the lightness slider's
// behaviour over the range from transparent to opaque.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;

public class AlphaSlider extends LightnessSlider {

    public AlphaSlider(Context context) {
        super(context);
    }

    @Override
    protected float valueOf(int color) {
        return Color.alpha(color) / 255f;
    }

    @Override
    protected int colorAt(float value) {
        return (Math.round(value * 255) << 24) | (color & 0xFFFFFF);
    }

    @Override
    protected void apply(float value) {
        picker.setAlphaValue(value);
    }
}
