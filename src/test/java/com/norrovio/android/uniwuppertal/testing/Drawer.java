package com.norrovio.android.uniwuppertal.testing;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;

import de.uniwuppertal.campusapp.R;

/**
 * Uses the navigation drawer as a user does: opens it and taps the row with the given title.
 */
public final class Drawer {

    private Drawer() {
    }

    /** Opens the drawer and taps the row showing the title; fails if no row shows it. */
    public static void tap(NavDrawerActivity activity, String title) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView list = activity.findViewById(R.id.recyclerDrawer);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            MainLooper.idleUntil(() -> true, 0);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            TextView label = holder == null ? null : holder.itemView.findViewById(R.id.tvNavDrawerListItem);
            if (label != null && title.contentEquals(label.getText())) {
                holder.itemView.performClick();
                MainLooper.idleUntil(() -> true, 0);
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Taps the row of a fixed section, titled as in R.array.nav_drawer_titles. */
    public static void tap(NavDrawerActivity activity, int fixedPosition) {
        tap(activity, activity.getResources().getStringArray(R.array.nav_drawer_titles)[fixedPosition]);
    }

    /** Whether the drawer is open. */
    public static boolean isOpen(NavDrawerActivity activity) {
        View drawer = activity.findViewById(R.id.drawer_layout);
        return ((DrawerLayout) drawer).isDrawerOpen(GravityCompat.START);
    }
}
