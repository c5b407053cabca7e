package com.norrovio.android.uniwuppertal.testing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the rows of lists as a user scrolls to them, and reads what their views show.
 */
public final class Rows {

    private Rows() {
    }

    /** Scrolls the list to the adapter position, lets it lay out and returns that row. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Selects the flat position of the expandable list and returns the row shown there. */
    public static View row(ExpandableListView list, int flatPosition) {
        list.setSelection(flatPosition);
        MainLooper.idleUntil(() -> true, 0);
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    /** The text of the TextView with the id inside parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The width of the bitmap the image shows, or -1 when it shows none. */
    public static int imageWidth(ImageView image) {
        Bitmap bitmap = image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
        return bitmap == null ? -1 : bitmap.getWidth();
    }
}
