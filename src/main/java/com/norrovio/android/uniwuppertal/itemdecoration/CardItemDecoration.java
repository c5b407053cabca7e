/*
 * Spaces cards in a RecyclerView: the first item gets 16 dp above and 8 dp below, the last gets 8
 * dp above and 16 dp below, and the others get 8 dp on each side, so neighbours sit 16 dp apart.
 * Only the offsets are overridden; the inherited onDraw still draws the divider.
 */
package com.norrovio.android.uniwuppertal.itemdecoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CardItemDecoration extends DividerItemDecoration {

    private int dp16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());
    private int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Resources.getSystem().getDisplayMetrics());

    public CardItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

        // A lone item takes this branch, getting 16 dp above and 8 dp below.
        if (holder.getAdapterPosition() == 0) {
            outRect.set(0, dp16, 0, dp8);
        } else if (holder.getAdapterPosition() == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, dp8, 0, dp16);
        } else {
            outRect.set(0, dp8, 0, dp8);
        }
    }
}
