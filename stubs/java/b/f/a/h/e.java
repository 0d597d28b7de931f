// Stand-in for the gallery library's photo tap listener (shrunk name): TapGestureListener reaches
// the full view through a.b and toggles its bars on a tap on the image.
package b.f.a.h;

public class e {

    public final f a;

    public e(f pager) {
        a = pager;
    }

    /** A tap outside the image leaves the bars as they are. */
    public void a() {
    }
}
