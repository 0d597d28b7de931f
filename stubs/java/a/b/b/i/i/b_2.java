// Stand-in for the colour-picker library's helpers (shrunk name), called statically.
package a.b.b.i.i;

public class b_2 {

    /** The renderer of a wheel type; FLOWER is the only type here. */
    public static b.d.a.k.c_2 a(b.d.a.c_2.c_3 wheelType) {
        return new b.d.a.k.c_2();
    }

    /** The colour as #RRGGBB, or #AARRGGBB with alpha. */
    public static String a(int color, boolean withAlpha) {
        return withAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
