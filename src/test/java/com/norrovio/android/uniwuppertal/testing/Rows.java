package com.norrovio.android.uniwuppertal.testing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the rows of lists as a user scrolls to them and the page a pager shows, and reads what
 * their views show.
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

    /** The view of the page the pager shows. */
    public static View page(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).requireView();
    }

    /** The texts of the group's TextView children, each followed by "|". */
    public static String texts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.append(((TextView) group.getChildAt(i)).getText()).append('|');
        }
        return texts.toString();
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
