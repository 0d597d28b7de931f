// Stand-in for the gallery library's grid screen, written from its callers: a toolbar with the
// title and a grid of thumbnails; a tap opens the full view at that image.
package com.mzelzoghbi.zgallery.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilelin.apps.SimpleDoodle.R;
import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;

public class ZGridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zgallery_grid);
        final Intent intent = getIntent();
        final ArrayList<String> images = intent.getStringArrayListExtra("images");
        final int columns = intent.getIntExtra("count", 3);
        final int placeholder = getResources().getColor(intent.getIntExtra("placeholder", 0));
        Toolbar toolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
        toolbar.setTitle(intent.getStringExtra("title"));
        toolbar.setTitleTextColor(((ZColor) intent.getSerializableExtra("toolbarTitleColor")).color);
        toolbar.setBackgroundColor(getResources().getColor(intent.getIntExtra("toolbarColorId", 0)));
        GridView grid = (GridView) findViewById(R.id.gallery_grid);
        grid.setNumColumns(columns);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView thumb = new ImageView(getContext());
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / columns));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(getItem(position), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = Math.max(1, options.outWidth / 256);
                Bitmap bitmap = BitmapFactory.decodeFile(getItem(position), options);
                if (bitmap != null) {
                    thumb.setImageBitmap(bitmap);
                } else {
                    thumb.setBackgroundColor(placeholder);
                }
                return thumb;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent full = new Intent(ZGridActivity.this, ZGalleryActivity.class);
                full.putExtra("images", images);
                full.putExtra("position", position);
                full.putExtra("toolbarColorId", intent.getIntExtra("toolbarColorId", 0));
                startActivity(full);
            }
        });
    }
}
