// Stand-in for the gallery library's pager of the full view: it shows one image, with the app's
// DoodleView for zoom and pan, and the tap listener that leads back to the full view.
package com.mzelzoghbi.zgallery;

import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.doodle.gesture.DoodleView;

import com.mzelzoghbi.zgallery.activities.ZGalleryActivity;

import java.util.List;

public class GalleryPager {

    public final ZGalleryActivity gallery;
    public final List<String> images;
    public final FrameLayout frame;
    public final TextView counter;
    public int position;
    public DoodleView doodleView;

    public GalleryPager(ZGalleryActivity gallery, List<String> images, FrameLayout frame, TextView counter) {
        this.gallery = gallery;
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
        ImageView image = new ImageView(gallery);
        image.setImageBitmap(BitmapFactory.decodeFile(images.get(index)));
        frame.removeAllViews();
        frame.addView(image);
        doodleView = new DoodleView(image);
        doodleView.tapListener = new PhotoTapListener(this);
        counter.setText((index + 1) + " / " + images.size());
    }
}
