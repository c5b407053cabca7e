package com.norrovio.android.uniwuppertal.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Mini map showing the visible section of the campus plan. SKELETON.
 */
public class MiniMapView extends View {
    public MiniMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageAsset(AssetManager assets, String assetPath) {
    }

    public void setSection(Point point, int width, int height) {
    }
}
