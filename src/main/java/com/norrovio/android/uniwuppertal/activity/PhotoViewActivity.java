package com.norrovio.android.uniwuppertal.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen view of the bitmap left in BitmapShareUtil. SKELETON.
 */
public class PhotoViewActivity extends AppCompatActivity {
}
