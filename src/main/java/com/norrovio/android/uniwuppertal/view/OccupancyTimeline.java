package com.norrovio.android.uniwuppertal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;
import com.norrovio.android.uniwuppertal.util.MeasurementUtils;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Draws a day's occupancies as a timeline: a bar from 00:00 to 24:00 across the view's width,
 * each occupancy as a block in the key colour on a faint track, and hour labels every six hours
 * below it.
 */
public class OccupancyTimeline extends View {

    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
    private static final int LABEL_STEP_HOURS = 6;

    private final Paint mTrackPaint = new Paint();
    private final Paint mBlockPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarHeight;
    private final float mLabelGap;

    private ArrayList<RoomOccupancyResponse.Occupancy> mOccupancies = new ArrayList<>();

    public OccupancyTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        int keyColor = ContextCompat.getColor(context, R.color.keycolor);
        mBlockPaint.setColor(keyColor);
        mTrackPaint.setColor(keyColor);
        mTrackPaint.setAlpha(0x40);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.subtext));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mBarHeight = MeasurementUtils.pxFromDip(16, getResources());
        mLabelGap = MeasurementUtils.pxFromDip(4, getResources());
    }

    public void setRoomOccupancies(ArrayList<RoomOccupancyResponse.Occupancy> occupancies) {
        mOccupancies = occupancies != null ? occupancies : new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(getPaddingTop() + mBarHeight + mLabelGap
                + mTextPaint.getFontSpacing() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = top + mBarHeight;

        canvas.drawRect(left, top, right, bottom, mTrackPaint);

        for (RoomOccupancyResponse.Occupancy occupancy : mOccupancies) {
            canvas.drawRect(toX(occupancy.getStartTimeInMillis() - occupancy.getDay()), top,
                    toX(occupancy.getEndTimeInMillis() - occupancy.getDay()), bottom, mBlockPaint);
        }

        // The first label starts at the left edge, the last ends at the right edge, the others are
        // centred on their hour.
        float baseline = bottom + mLabelGap - mTextPaint.ascent();
        for (int hour = 0; hour <= 24; hour += LABEL_STEP_HOURS) {
            mTextPaint.setTextAlign(hour == 0 ? Paint.Align.LEFT : hour == 24 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", hour),
                    toX(hour * DAY_IN_MILLIS / 24), baseline, mTextPaint);
        }
    }

    /**
     * Maps a time of day (milliseconds after midnight) to its x position; 12:00 lies in the middle
     * of the content width.
     */
    private float toX(long millisOfDay) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * millisOfDay / DAY_IN_MILLIS;
    }
}
