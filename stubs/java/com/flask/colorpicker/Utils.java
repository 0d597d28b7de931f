// Stand-in for the colour-picker library's helpers, called statically.
package com.flask.colorpicker;

import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;

public class Utils {

    /** The renderer of a wheel type; FLOWER is the only type here. */
    public static FlowerColorWheelRenderer getRenderer(ColorPickerView.WheelType wheelType) {
        return new FlowerColorWheelRenderer();
    }

    /** The colour as #RRGGBB, or #AARRGGBB with alpha. */
    public static String getHexString(int color, boolean withAlpha) {
        return withAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
