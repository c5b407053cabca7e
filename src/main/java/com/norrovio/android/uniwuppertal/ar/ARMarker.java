/*
 * Draws an AR label for a room. Every draw paints a translucent header strip across the top of the
 * canvas with the room name. In pedestrian mode the header also shows the distance, and a box is
 * drawn at the room's position on screen. The constructor builds paints and text layouts once, and
 * draw reuses them each frame. The header text is sized on the first draw only, because that needs
 * the canvas width. Accessibility rooms show a wrapped description in the box; other rooms show
 * building and level lines. The room name sits above the box as a black outline with the colored
 * fill drawn one pixel up and left of it.
 */
package com.norrovio.android.uniwuppertal.ar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.norrovio.android.ar.ego.Orientation;
import com.norrovio.android.ar.objects.DrawableObject;
import com.norrovio.android.uniwuppertal.model.AccessibilityRoom;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.util.MeasurementUtils;

import de.uniwuppertal.campusapp.R;

import java.text.DecimalFormat;

public class ARMarker extends DrawableObject {
    private final float px4;
    private final float px16;
    private final float textSize;
    private final float headerTextSize;
    private final Paint mBuildingTextPaint;
    private final String mRoomName;
    private final String mLevel;
    private final String mBuilding;
    private final float px6;
    private final float px8;
    private Paint mPaint;
    private Paint mHeadlinePaint;
    /**
     * Same name text as the fill layout, but stroked in black so it reads as an outline behind the
     * fill.
     */
    private StaticLayout mStaticLayoutRoomNameOutline;
    private StaticLayout mStaticLayoutRoomName;
    /**
     * Bottom of the name's last line, i.e. the height of the wrapped name block. It lifts the name
     * so it ends just above the box.
     */
    private int mRoomNameBottom;
    /**
     * Width of the widest box text. It is 500 for a description and stays 0 when building and
     * level are both empty, leaving a box only 16dp wide.
     */
    private float textWidth;
    private boolean mIsHeadlineMeasured = false;
    private DecimalFormat df;
    private TextPaint mLevelTextPaint;
    private StaticLayout mStaticLayoutDescription;

    public ARMarker(Context context, Room room) {
        Resources res = context.getResources();

        // Up to two decimals with no trailing zeros, e.g. 1.5 prints "1.5" and 1.5347 prints
        // "1.53".
        df = new DecimalFormat("0.##");

        float px2 = MeasurementUtils.pxFromDip(2, res);
        px4 = MeasurementUtils.pxFromDip(4, res);
        // px6 is the top inset of the text inside the box.
        px6 = MeasurementUtils.pxFromDip(6, res);
        px8 = MeasurementUtils.pxFromDip(8, res);
        px16 = MeasurementUtils.pxFromDip(16, res);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, res.getDisplayMetrics());
        headerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, res.getDisplayMetrics());
        float roomNameTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, res.getDisplayMetrics());

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mHeadlinePaint = new Paint();
        mHeadlinePaint.setColor(ContextCompat.getColor(context, R.color.text));
        mHeadlinePaint.setStrokeWidth(px2);
        mHeadlinePaint.setTextSize(headerTextSize);
        mHeadlinePaint.setAntiAlias(true);

        mBuildingTextPaint = new Paint();
        mBuildingTextPaint.setColor(ContextCompat.getColor(context, R.color.text));
        mBuildingTextPaint.setStrokeWidth(px2);
        mBuildingTextPaint.setTextSize(textSize);
        mBuildingTextPaint.setFakeBoldText(true);
        mBuildingTextPaint.setAntiAlias(true);

        mLevelTextPaint = new TextPaint();
        mLevelTextPaint.setColor(ContextCompat.getColor(context, R.color.text));
        mLevelTextPaint.setStrokeWidth(px2);
        mLevelTextPaint.setTextSize(textSize);
        mLevelTextPaint.setAntiAlias(true);

        // Black stroke paint at the name size, used only for the outline layout.
        TextPaint textBorderPaint = new TextPaint();
        textBorderPaint.setARGB(255, 0, 0, 0);
        textBorderPaint.setTextSize(roomNameTextSize);
        textBorderPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textBorderPaint.setStyle(Paint.Style.STROKE);
        textBorderPaint.setStrokeWidth(3f);
        textBorderPaint.setAntiAlias(true);

        TextPaint textFillPaint = new TextPaint();
        textFillPaint.setColor(ContextCompat.getColor(context, R.color.keycolor));
        textFillPaint.setTextSize(roomNameTextSize);
        textFillPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textFillPaint.setAntiAlias(true);

        mRoomName = room.getRoomName();
        // An accessibility room has no building or level, so both stay null and the box shows the
        // description instead.
        if (room instanceof AccessibilityRoom) {
            mBuilding = null;
            mLevel = null;
            mStaticLayoutDescription =
                    new StaticLayout(((AccessibilityRoom) room).getDescription(), mLevelTextPaint, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            // Matches the 500 px wrap width of the description layout.
            textWidth = 500;
        } else {
            mBuilding = room.getBuilding();
            mLevel = room.getLevel();
        }
        // For accessibility rooms both values are null, so none of these branches runs and the
        // width stays 500.
        if (!TextUtils.isEmpty(mBuilding) && !TextUtils.isEmpty(mLevel))
            textWidth = Math.max(mBuildingTextPaint.measureText(mBuilding), mLevelTextPaint.measureText(mLevel));
        else if (!TextUtils.isEmpty(mBuilding))
            textWidth = mBuildingTextPaint.measureText(mBuilding);
        else if (!TextUtils.isEmpty(mLevel))
            textWidth = mLevelTextPaint.measureText(mLevel);

        // Both name layouts wrap at 500 px with identical settings, so their lines match when
        // overlaid.
        mStaticLayoutRoomNameOutline = new StaticLayout(mRoomName, textBorderPaint, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        mStaticLayoutRoomName = new StaticLayout(mRoomName, textFillPaint, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        mRoomNameBottom = mStaticLayoutRoomNameOutline.getLineBottom(mStaticLayoutRoomNameOutline.getLineCount() - 1);
    }

    /**
     * Shrinks the header text size in steps of 2 until the room name plus a sample distance suffix
     * fits the given width. This keeps the size steady as the real distance text changes. Runs
     * once, guarded by mIsHeadlineMeasured.
     */
    private void setHeadlinePaintTextSize(int width) {
        while (mHeadlinePaint.measureText(mRoomName + ", 888,88 km") > width){
            mHeadlinePaint.setTextSize(mHeadlinePaint.getTextSize()-2);
        }
        mIsHeadlineMeasured = true;
    }

    @Override
    public void draw(Canvas canvas, Location curLocation, Orientation orientation, float maxDistance, boolean pedestrianMode) {
        // Style and color are reset here because the previous frame left mPaint as a black stroke.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(153, 255, 255, 255));
        // The strip height is the header text size plus 16dp.
        canvas.drawRect(0, 0, canvas.getWidth(), headerTextSize + px16, mPaint);

        // Sized against the first canvas width only; later width changes keep that size.
        if (!mIsHeadlineMeasured)
            setHeadlinePaintTextSize((int) (canvas.getWidth() - 2 * px16));
        if(!pedestrianMode)
            canvas.drawText(mRoomName, px16, px16 + headerTextSize / 2, mHeadlinePaint);
        else {
            float distance = curLocation.distanceTo(getLocation());
            String distText = mRoomName + ", ";
            // Above 1000 m the distance shows in km with up to two decimals, e.g. 1534.7 m becomes
            // "1.53 km". Otherwise meters are truncated, e.g. 999.9 m becomes "999 m".
            if (distance > 1000)
                distText += df.format(distance / 1000) + " km";
            else
                distText += (int) distance + " m";

            canvas.drawText(distText, px16, px16 + headerTextSize / 2, mHeadlinePaint);
        }


        // Outside pedestrian mode only the header is drawn.
        if(!pedestrianMode)
            return;

        // posOnScreen is [x, y] and marks the bottom center of the box.
        float[] posOnScreen = getGeoRelatedPositionOnCanvas(canvas, curLocation, orientation);

        // The box adds 8dp on each side of the text width. Its height is two text lines plus 8dp
        // top and bottom, unless a description sets the height.
        float mBoxWidth = textWidth + px16;
        float mBoxHeight = 2 * px8 + 2 * textSize;

        if(mStaticLayoutDescription != null)
            mBoxHeight = 2 * px8 + mStaticLayoutDescription.getHeight();

        // Both rectangles are the same box: first filled with the translucent white still set on
        // mPaint, then outlined with a 1 px black stroke.
        RectF boarderRect = new RectF(posOnScreen[0] - mBoxWidth / 2, posOnScreen[1] - mBoxHeight, posOnScreen[0] + mBoxWidth / 2, posOnScreen[1]);
        RectF boarderRectAfterShaddow = new RectF(posOnScreen[0] - mBoxWidth / 2, posOnScreen[1] - mBoxHeight, posOnScreen[0] + mBoxWidth / 2, posOnScreen[1]);
        canvas.drawRect(boarderRect, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(0xFF000000);
        mPaint.setShadowLayer(0, 0, 0, 0);
        canvas.drawRect(boarderRectAfterShaddow, mPaint);

        if(mStaticLayoutDescription != null){
            canvas.save();
            // The description starts 8dp in from the box's left edge and 6dp down from its top.
            canvas.translate(posOnScreen[0] - mBoxWidth / 2 + px8,
                    posOnScreen[1] - mBoxHeight + px6);
            mStaticLayoutDescription.draw(canvas);
            canvas.restore();
        } else {
            if (!TextUtils.isEmpty(mBuilding))
                canvas.drawText(mBuilding, posOnScreen[0] - mBoxWidth / 2 + px8, posOnScreen[1] - mBoxHeight + px6 + textSize, mBuildingTextPaint);
            if (!TextUtils.isEmpty(mLevel))
                canvas.drawText(mLevel, posOnScreen[0] - mBoxWidth / 2 + px8, posOnScreen[1] - mBoxHeight + px6 + 2*textSize, mLevelTextPaint);
        }
        canvas.save();
        // The outline is offset by one pixel right and down. The name block is raised by its
        // height plus 4dp so its bottom rests just above the box.
        canvas.translate(posOnScreen[0] - mBoxWidth / 2 + 1, posOnScreen[1] - mBoxHeight + 1 - px4 - mRoomNameBottom);
        mStaticLayoutRoomNameOutline.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(posOnScreen[0] - mBoxWidth / 2, posOnScreen[1] - mBoxHeight - px4 - mRoomNameBottom);
        mStaticLayoutRoomName.draw(canvas);
        canvas.restore();
    }
}
