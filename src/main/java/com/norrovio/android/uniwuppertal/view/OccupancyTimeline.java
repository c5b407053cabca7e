package com.norrovio.android.uniwuppertal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;

import java.util.ArrayList;

/**
 * Draws a day's occupancies as a timeline. SKELETON.
 */
public class OccupancyTimeline extends View {
    public OccupancyTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoomOccupancies(ArrayList<RoomOccupancyResponse.Occupancy> occupancies) {
    }
}
