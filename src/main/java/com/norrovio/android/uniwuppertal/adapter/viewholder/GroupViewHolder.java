/*
 * Plain holder for a group row's section title and expander icon.
 */
package com.norrovio.android.uniwuppertal.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class GroupViewHolder {
        public TextView tvSection;
        public ImageView ivExpander;
}
