package com.norrovio.android.uniwuppertal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.norrovio.android.uniwuppertal.util.BitmapShareUtil;

import de.uniwuppertal.campusapp.R;

/**
 * Shows the bitmap the caller left in {@link BitmapShareUtil} full screen. The bitmap stays in
 * BitmapShareUtil, so a recreated activity shows it again.
 */
public class PhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap bitmap = BitmapShareUtil.getBitmap();
        // Nothing to show, e.g. after the process was restarted on this screen.
        if (bitmap == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_photo_view);
        ((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(bitmap);
    }
}
