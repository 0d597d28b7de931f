// Stand-in for the gallery library's photo tap listener: TapGestureListener reaches the full view
// through its pager and toggles its bars on a tap on the image.
package com.mzelzoghbi.zgallery;

public class PhotoTapListener {

    public final GalleryPager pager;

    public PhotoTapListener(GalleryPager pager) {
        this.pager = pager;
    }

    /** A tap outside the image leaves the bars as they are. */
    public void onOutsidePhotoTap() {
    }
}
