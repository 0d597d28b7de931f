// Stand-in for the mobile ads initialiser (shrunk name): an ad service is not rebuilt here, so
// initialising does nothing.
package b.e.b.a.g;

import android.content.Context;

public class uy {

    private static final uy INSTANCE = new uy();

    public static uy a() {
        return INSTANCE;
    }

    public void a(Context context, String appId) {
    }
}
