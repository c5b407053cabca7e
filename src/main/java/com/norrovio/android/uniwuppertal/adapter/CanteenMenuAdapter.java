/*
 * Feeds a RecyclerView with one canteen's day: a header image at position 0, one row per menu,
 * then footer rows, and a link row always last. The constructor fixes the counts and flags from
 * its inputs, and getItemViewType turns a position into a view type using them. onCreateViewHolder
 * inflates the layout for that type, and onBindViewHolder fills it by checking which holder class
 * it got. Two expansion flags kept on the adapter decide whether the additives and allergens
 * footers are open, and a click on either toggles its flag and rebinds that row.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.model.MenuResponse;
import com.norrovio.android.uniwuppertal.model.OpeningHours;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.ViewCreatorFactory;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This adapter handles multiple {@link MenuResponse.Canteen.Day.Menu}s and a header image if necessary.
 */
public class CanteenMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; the no-menu
     * and description types share one layout and one holder class.
     */
    private static final int TYPE_IMAGE_HEADER = 0;
    private static final int TYPE_LIST_ITEM = 1;
    private static final int TYPE_NO_MENUS_FOOTER = 2;
    private static final int TYPE_ADDITIVES_FOOTER = 3;
    private static final int TYPE_OPENING_HOURS_FOOTER = 4;
    private static final int TYPE_DESCRIPTION_FOOTER = 5;
    private static final int TYPE_FOOTER_LINK = 6;
    private static final int TYPE_FOOTER_ALLERGENS = 7;

    /**
     * Fixed in the constructor and copied rather than read from the lists, so adding or removing
     * menus or services afterwards leaves getItemCount and getItemViewType on the old layout.
     */
    private final boolean HAS_MENU;
    private final boolean HAS_DESCRIPTION;

    private final int ITEM_COUNT;
    /**
     * Exactly one header row, the image at position 0, which is why menu rows start at position 1.
     */
    private final int HEADER_COUNT;
    private final int FOOTER_COUNT;

    /**
     * Category text colours, picked by getCategoryColor from a character sum modulo this array's
     * length.
     */
    private static final int[] COLOR_IDS = {R.color.menu1, R.color.menu2, R.color.menu3, R.color.menu4};
    private Context mContext;

    private ArrayList<MenuResponse.Canteen.Day.Menu> mMenuList;
    private String mHeaderImageUrl;
    private ArrayList<MenuResponse.Canteen.Services> mServices;
    private String mDescription;

    /**
     * Kept on the adapter instead of the holders so the open or closed state survives view
     * recycling and rebinding.
     */
    private boolean mIsExpandedAdditives = false;
    private boolean mIsExpandedAllergens = false;

    public CanteenMenuAdapter(Context context, ArrayList<MenuResponse.Canteen.Day.Menu> menuList,
                              String headerImageUrl, ArrayList<MenuResponse.Canteen.Services> services,
                              String description) {
        mContext = context;
        mMenuList = menuList;
        mHeaderImageUrl = headerImageUrl;
        mServices = services;
        mDescription = description;

        // A null or empty services list means there is no opening-hours footer.
        boolean hasOpeningHoursFooter = services != null && !services.isEmpty();
        // menuList must not be null; an empty list switches the footers to the no-menu
        // arrangement.
        HAS_MENU = !mMenuList.isEmpty();
        HAS_DESCRIPTION = !TextUtils.isEmpty(mDescription);

        ITEM_COUNT = mMenuList.size();
        HEADER_COUNT = 1;

        // With menus there are additives, allergens and link footers (3), without them only the
        // link (1); one more is added for opening hours when there are services, and one more for
        // the description or, with no menus, the no-menu text. Example: 2 menus, services and a
        // description give 3+1+1=5 footers and 1+2+5=8 rows.
        int footerCount = HAS_MENU ? 3 : 1;
        footerCount += hasOpeningHoursFooter ? 1 : 0;
        FOOTER_COUNT = HAS_DESCRIPTION || !HAS_MENU ? footerCount + 1 : footerCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case TYPE_IMAGE_HEADER:
                view = inflater.inflate(R.layout.list_header_image, parent, false);
                // the header is at least as high as the name view of the surrounding layout
                View childView = view.findViewById(R.id.flMensaHeaderContainer);
                // parent.getParent() must be a ViewGroup holding a view with id tvName, otherwise
                // this line throws; the height read is whatever that view had measured when this
                // holder was created.
                childView.setMinimumHeight(((ViewGroup) parent.getParent()).findViewById(R.id.tvName).getMeasuredHeight());
                viewHolder = new CanteenMenuImageHeaderViewHolder(view);
                break;
            case TYPE_ADDITIVES_FOOTER:
                view = inflater.inflate(R.layout.list_footer_canteen_menu, parent, false);
                viewHolder = new CanteenMenuFooterViewHolder(view);
                break;
            case TYPE_FOOTER_ALLERGENS:
                view = inflater.inflate(R.layout.list_footer_canteen_allergens, parent, false);
                viewHolder = new CanteenMenuFooterViewHolder(view);
                break;
            case TYPE_OPENING_HOURS_FOOTER:
                view = inflater.inflate(R.layout.list_header_opening_hours, parent, false);
                viewHolder = new CanteenMenuOpeningHoursHeaderViewHolder(view);
                break;
            case TYPE_DESCRIPTION_FOOTER:
            case TYPE_NO_MENUS_FOOTER:
                view = inflater.inflate(R.layout.list_header_description, parent, false);
                viewHolder = new CanteenMenuDescriptionHeaderViewHolder(view);
                break;
            case TYPE_FOOTER_LINK:
                view = inflater.inflate(R.layout.list_footer_menu_link, parent, false);
                // The link holder gets the adapter's context, not the parent's, for starting the
                // web intent.
                viewHolder = new CanteenMenuFooterLinkViewHolder(mContext, view);
                break;
            case TYPE_LIST_ITEM:
            // Any unknown type falls back to the menu row layout.
            default:
                view = inflater.inflate(R.layout.list_item_canteen_menu, parent, false);
                viewHolder = new CanteenMenuListViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class rather than by view type; each branch sets both the
        // shown and the hidden state because a recycled holder keeps whatever an earlier bind
        // left.
        if (holder instanceof CanteenMenuListViewHolder) {
            CanteenMenuListViewHolder viewHolder = (CanteenMenuListViewHolder) holder;

            // Menu rows occupy positions 1 to ITEM_COUNT, so subtracting the header gives the list
            // index: position 1 is menu 0.
            MenuResponse.Canteen.Day.Menu menu = mMenuList.get(position - HEADER_COUNT);

            if (!TextUtils.isEmpty(menu.getCategory())) {
                viewHolder.mTvCategory.setVisibility(View.VISIBLE);
                viewHolder.mTvCategory.setText(menu.getCategory().toUpperCase(Locale.getDefault()));
                viewHolder.mTvCategory.setTextColor(getCategoryColor(menu.getCategory()));
            } else {
                viewHolder.mTvCategory.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(menu.getName())) {
                viewHolder.mTvName.setVisibility(View.VISIBLE);

                // the additives are moved to a superscript
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.mTvName.setText(Html.fromHtml(formatBracketsToSub(menu.getName().trim(), true), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    viewHolder.mTvName.setText(Html.fromHtml(formatBracketsToSub(menu.getName().trim(), true)));
                }
            } else {
                viewHolder.mTvName.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(menu.getSide())) {
                viewHolder.mTvSide.setVisibility(View.VISIBLE);

                // the additives are moved to a superscript
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.mTvSide.setText(Html.fromHtml(formatBracketsToSub(menu.getSide().trim(), false), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    viewHolder.mTvSide.setText(Html.fromHtml(formatBracketsToSub(menu.getSide().trim(), false)));
                }
            } else {
                viewHolder.mTvSide.setVisibility(View.GONE);
            }

            // A missing price object hides the whole price row; a present one fills all three
            // price fields from it.
            if (menu.getPrice() != null) {
                viewHolder.mLlPrice.setVisibility(View.VISIBLE);
                viewHolder.mTvPriceStudent.setText(menu.getPrice().getStudentPrice());
                viewHolder.mTvPriceStaff.setText(menu.getPrice().getStaffPrice());
                viewHolder.mTvPriceGuest.setText(menu.getPrice().getGuestPrice());
            } else {
                viewHolder.mLlPrice.setVisibility(View.GONE);
            }

        } else if (holder instanceof CanteenMenuImageHeaderViewHolder) {
            // Loads mHeaderImageUrl into the NetworkImageView through ServiceInterface on each
            // bind.
            ServiceInterface.getInstance(mContext).setImage(
                    ((CanteenMenuImageHeaderViewHolder) holder).mIvMensaHeader, mHeaderImageUrl);

        } else if (holder instanceof CanteenMenuOpeningHoursHeaderViewHolder) {
            buildOpeningHoursTable(((CanteenMenuOpeningHoursHeaderViewHolder) holder).mCanteenOpeningHours);

        } else if (holder instanceof CanteenMenuDescriptionHeaderViewHolder) {
            String description = mDescription;
            // The same holder serves the no-menu footer: with an empty description it shows the
            // canteen_menu_no_menu string, which is the only text that row gets.
            description = TextUtils.isEmpty(description) ? mContext.getString(R.string.canteen_menu_no_menu) : description;
            ((CanteenMenuDescriptionHeaderViewHolder) holder).mTvDescription.setText(description);

        } else if (holder instanceof CanteenMenuFooterViewHolder) {

            // Both expandable footers share this holder class, so the view type of this position
            // decides which flag is read and toggled.
            boolean isAdditives = getItemViewType(position) == TYPE_ADDITIVES_FOOTER;
            boolean isExpanded = isAdditives ? mIsExpandedAdditives : mIsExpandedAllergens;
            CanteenMenuFooterViewHolder footerViewHolder = (CanteenMenuFooterViewHolder) holder;

            // expandedContent is itself the view with id expandedContent, and View.findViewById
            // returns the view itself when its own id matches, so this shows or hides that view;
            // the arrow turns 180 degrees when open.
            footerViewHolder.expandedContent.findViewById(R.id.expandedContent).setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            footerViewHolder.ivArrow.setRotation(isExpanded ? 180f : 0f);

            // The listener is replaced on each bind and captures this bind's position and footer
            // kind; notifyItemChanged makes RecyclerView rebind the row, which applies the new
            // flag.
            holder.itemView.setOnClickListener(view -> {
                if (isAdditives) {
                    mIsExpandedAdditives = !mIsExpandedAdditives;
                } else {
                    mIsExpandedAllergens = !mIsExpandedAllergens;
                }
                notifyItemChanged(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Header, plus menu rows, plus the footers counted in the constructor.
        return HEADER_COUNT + ITEM_COUNT + FOOTER_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_IMAGE_HEADER;
        } else if (position == this.getItemCount() - 1) {
            return TYPE_FOOTER_LINK;
        } else if (position <= ITEM_COUNT) {
            return TYPE_LIST_ITEM;
        } else {
            // Index among the footers, counted from 0 right after the last menu. Example with 2
            // menus, services and a description (8 rows): position 3 gives 0 (additives), 4 gives
            // 1 (allergens), 5 gives 2 and is not getItemCount()-2, so opening hours; 6 is the
            // description and 7 the link.
            int footerPosition = position - HEADER_COUNT - ITEM_COUNT;

            if (HAS_MENU && footerPosition == 0) {
                return TYPE_ADDITIVES_FOOTER;
            } else if (HAS_MENU && footerPosition == 1) {
                return TYPE_FOOTER_ALLERGENS;
            } else if (HAS_DESCRIPTION || HAS_MENU || footerPosition != 0) {
                return HAS_DESCRIPTION && position == getItemCount() - 2 ? TYPE_DESCRIPTION_FOOTER : TYPE_OPENING_HOURS_FOOTER;
            } else {
                return TYPE_NO_MENUS_FOOTER;
            }
        }
    }

    /**
     * Sums the char codes and takes the remainder by the colour count, so equal category strings
     * always get the same colour. Example: "ab" sums to 97+98=195, and 195 % 4 = 3 picks
     * R.color.menu4.
     */
    private int getCategoryColor(String category) {
        int sumChars = 0;
        for (int i = 0; i < category.length(); i++) {
            sumChars += category.charAt(i);
        }
        return ContextCompat.getColor(mContext, COLOR_IDS[sumChars % COLOR_IDS.length]);
    }

    /**
     * Formats the additives displayed within brackets to sub/superscripts
     * using <sup></sup> <small></small> html tags
     */
    private String formatBracketsToSub(String text, boolean bold) {
        String stringToFormat = text;
        String replacePart1 = "<sup><small><small>(";
        String replacePart2 = ")</small></small></sup>";

        // With bold, the text is opened with a bold tag, bold is closed before each bracketed part
        // and reopened after it, and the closing tag appended at the end ends the last opened
        // bold.
        if (bold) {
            replacePart1 = "</b>" + "<sup><small><small>(";
            replacePart2 = ")</small></small></sup>" + "<b>";
            stringToFormat = "<b>" + stringToFormat;
        }

        // Example with bold: "Soup (1,2)" becomes
        // "<b>Soup</b><sup><small><small>(1,2)</small></small></sup><b></b>"; the space before the
        // bracket is consumed by the replace.
        stringToFormat = stringToFormat.replace(" (", replacePart1);
        stringToFormat = stringToFormat.replace(")", replacePart2);

        return stringToFormat += bold ? "</b>" : "";
    }

    /**
     * Dynamically builds a table with the opening hours given via the services
     * array.
     */
    private void buildOpeningHoursTable(@NonNull LinearLayout canteenOpeningHours) {
        // Clears rows left by an earlier bind of a recycled holder before new ones are added; with
        // no services the layout stays empty.
        canteenOpeningHours.removeAllViews();

        if (mServices == null || mServices.isEmpty()) {
            return;
        }

        Context context = canteenOpeningHours.getContext();

        // Each service adds a heading with its name, built with 0 instead of 16 as the third
        // argument for the first service, followed by one row per OpeningHours entry whose text is
        // that entry's toString().
        for (int j = 0; j < mServices.size(); j++) {
            ArrayList<OpeningHours> openingHours = mServices.get(j).getOpeningHours();

            TextView tvOpeningHead = ViewCreatorFactory.createTextView(context, 14,
                    j == 0 ? 0 : 16, true, false);
            tvOpeningHead.setText(mServices.get(j).getName());
            canteenOpeningHours.addView(tvOpeningHead);

            for (OpeningHours openingHour : openingHours) {
                TextView tvOpeningHours = ViewCreatorFactory.createTextView(context, 14,
                        0, false, false);
                tvOpeningHours.setText(openingHour.toString());
                canteenOpeningHours.addView(tvOpeningHours);
            }
        }
    }

    /**
     * Holder for both the additives and allergens footers; onBindViewHolder sets expandedContent
     * and ivArrow from the adapter's expansion flags.
     */
    private class CanteenMenuFooterViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup expandedContent;
        private ImageView ivArrow;

        CanteenMenuFooterViewHolder(View itemView) {
            super(itemView);
            expandedContent = itemView.findViewById(R.id.expandedContent);
            ivArrow = itemView.findViewById(R.id.ivArrow);
        }
    }

    /**
     * Shared by the description and no-menu footers, which use the same layout.
     */
    private class CanteenMenuDescriptionHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvDescription;

        CanteenMenuDescriptionHeaderViewHolder(View itemView) {
            super(itemView);

            mTvDescription = itemView.findViewById(R.id.tvDescription);
        }
    }

    /**
     * Holds the LinearLayout that buildOpeningHoursTable refills on each bind.
     */
    private class CanteenMenuOpeningHoursHeaderViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mCanteenOpeningHours;

        CanteenMenuOpeningHoursHeaderViewHolder(View itemView) {
            super(itemView);

            mCanteenOpeningHours = itemView.findViewById(R.id.llCanteenOpeningHours);
        }
    }

    private class CanteenMenuImageHeaderViewHolder extends RecyclerView.ViewHolder {

        private NetworkImageView mIvMensaHeader;

        CanteenMenuImageHeaderViewHolder(View itemView) {
            super(itemView);
            mIvMensaHeader = itemView.findViewById(R.id.ivHMensaHeader);
        }
    }

    /**
     * Views of one menu row; each text and the price row are shown or hidden on every bind.
     */
    private class CanteenMenuListViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLlPrice;
        private TextView mTvCategory;
        private TextView mTvName;
        private TextView mTvSide;

        private TextView mTvPriceStudent;
        private TextView mTvPriceStaff;
        private TextView mTvPriceGuest;

        CanteenMenuListViewHolder(View itemView) {
            super(itemView);
            mLlPrice = itemView.findViewById(R.id.llPrice);
            mTvCategory = itemView.findViewById(R.id.tvCategory);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvSide = itemView.findViewById(R.id.tvSide);
            mTvPriceStudent = itemView.findViewById(R.id.tvPriceStudent);
            mTvPriceStaff = itemView.findViewById(R.id.tvPriceStaff);
            mTvPriceGuest = itemView.findViewById(R.id.tvPriceGuest);
        }
    }

    /**
     * Static, so it keeps the context passed in instead of reaching the adapter; only the tvLink
     * view is clickable, not the whole row.
     */
    private static class CanteenMenuFooterLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context mContext;

        CanteenMenuFooterLinkViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            itemView.findViewById(R.id.tvLink).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the URL that UrlConfigUtil returns for the key dsa_social_department, with the
            // canteen_menu_link string passed as the second argument.
            IntentUtil.startWebIntent(mContext, UrlConfigUtil.getInstance(mContext).getUrl(
                    "dsa_social_department", mContext.getString(R.string.canteen_menu_link)));
        }
    }
}
