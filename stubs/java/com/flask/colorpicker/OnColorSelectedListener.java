// Stand-in for the colour-picker library's selected-colour listener.
package com.flask.colorpicker;

/**
 * The method has an empty default body in this stub, while in the library it is abstract and every
 * listener must implement it.
 */
public interface OnColorSelectedListener {

    /** Called when the finger leaves the wheel on a colour. */
    default void onColorSelected(int selectedColor) {
    }
}
