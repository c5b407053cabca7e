/*
 * Plain holder for a child row's container layout and name text.
 */
package com.norrovio.android.uniwuppertal.adapter.viewholder;

import android.widget.FrameLayout;
import android.widget.TextView;

public class ChildItemViewHolder {

        public FrameLayout flContainer;
        public TextView tvName;


}
