package com.norrovio.android.uniwuppertal.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * The pannable campus plan. SKELETON.
 */
public class ImageSurfaceView extends View {

    public interface MoveListener {
        void onMove(Point point, int width, int height);
    }

    public ImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveListener(MoveListener listener) {
    }

    public void setRoomLocation(Point point) {
    }

    public void setInputStream(AssetManager assets, String assetPath) throws IOException {
    }

    public void setViewport(Point viewport) {
    }

    public void getViewport(Point out) {
    }

    public void zoomOut() {
    }

    public void setMyLocation(Point point) {
    }
}
