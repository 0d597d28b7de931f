// Stand-in for the gallery library's full view, written from its callers: one image at a time
// under a top bar and over a bottom bar that moves between the images; barsShown is true while the
// bars show.
package com.mzelzoghbi.zgallery.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilelin.apps.SimpleDoodle.R;
import com.mzelzoghbi.zgallery.GalleryPager;

public class ZGalleryActivity extends Activity {

    public boolean barsShown = true;
    public View topBar;
    public View bottomBar;
    public GalleryPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zgallery_full);
        topBar = findViewById(R.id.gallery_top_bar);
        bottomBar = findViewById(R.id.gallery_bottom_bar);
        int barColor = getResources().getColor(getIntent().getIntExtra("toolbarColorId", 0));
        topBar.setBackgroundColor(barColor);
        bottomBar.setBackgroundColor(barColor);
        pager = new GalleryPager(this, getIntent().getStringArrayListExtra("images"),
                (FrameLayout) findViewById(R.id.gallery_frame), (TextView) topBar);
        findViewById(R.id.gallery_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.show(pager.position - 1);
            }
        });
        findViewById(R.id.gallery_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.show(pager.position + 1);
            }
        });
        pager.show(getIntent().getIntExtra("position", 0));
    }
}
