// Stand-in for the colour-picker library's selected-colour listener (shrunk name).
package b.d.a;

public interface e {

    /** Called when the finger leaves the wheel on a colour. */
    default void a(int selectedColor) {
    }
}
