// Stand-in for the gallery library's full view (shrunk name), written from its callers: one image
// at a time under a top bar f and over a bottom bar g that moves between the images; e is true
// while the bars show.
package b.f.a.h;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilelin.apps.SimpleDoodle.R;

public class g extends Activity {

    public boolean e = true;
    public View f;
    public View g;
    public f pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zgallery_full);
        f = findViewById(R.id.gallery_top_bar);
        g = findViewById(R.id.gallery_bottom_bar);
        int barColor = getResources().getColor(getIntent().getIntExtra("toolbarColorId", 0));
        f.setBackgroundColor(barColor);
        g.setBackgroundColor(barColor);
        pager = new f(this, getIntent().getStringArrayListExtra("images"),
                (FrameLayout) findViewById(R.id.gallery_frame), (TextView) f);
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
