// Stand-in for the gallery library's title colour (shrunk name), written from its callers.
package b.f.a.i;

import android.graphics.Color;

public enum a_2 {
    WHITE(Color.WHITE);

    public final int color;

    a_2(int color) {
        this.color = color;
    }
}
