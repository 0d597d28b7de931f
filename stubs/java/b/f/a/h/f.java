// Stand-in for the gallery library's pager of the full view b (shrunk name): it shows one image,
// with the app's DoodleView for zoom and pan, and the tap listener e that leads back to b.
package b.f.a.h;

import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.doodle.gesture.DoodleView;

import java.util.List;

public class f {

    public final g b;
    public final List<String> images;
    public final FrameLayout frame;
    public final TextView counter;
    public int position;
    public DoodleView doodleView;

    public f(g gallery, List<String> images, FrameLayout frame, TextView counter) {
        b = gallery;
        this.images = images;
        this.frame = frame;
        this.counter = counter;
    }

    /** Shows the image at index, when there is one. */
    public void show(int index) {
        if (index < 0 || index >= images.size()) {
            return;
        }
        position = index;
        ImageView image = new ImageView(b);
        image.setImageBitmap(BitmapFactory.decodeFile(images.get(index)));
        frame.removeAllViews();
        frame.addView(image);
        doodleView = new DoodleView(image);
        doodleView.tapListener = new e(this);
        counter.setText((index + 1) + " / " + images.size());
    }
}
