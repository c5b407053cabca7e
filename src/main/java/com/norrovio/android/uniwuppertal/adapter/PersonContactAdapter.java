package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Adapter for detail view of person contact data. Represents data in RecyclerView.
 */
public class PersonContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for contact rows. Position 0 is always the dummy header, so a row at position p
     * shows mContactList at index p - HEADER_COUNT.
     */
    private static final int TYPE_LIST_ITEM = 0;
    private static final int TYPE_DUMMY_HEADER = 1;
    /**
     * Count of leading non-data rows. getItemCount adds it and onBindViewHolder subtracts it: 3
     * contacts give 4 items, and position 2 shows contact index 1.
     */
    private int HEADER_COUNT = 1;
    private Context mContext;

    // holds list of available contacts of a person per organisation unit
    private ArrayList<PersonsResponse.Person.Contact> mContactList;

    /**
     * Each row holder receives this when it is created. If it is null then, that row hides its
     * share icon instead of wiring it.
     */
    private OnSharePersonContactClickedListener mShareListener;

    /**
     * Decides whether a room entry gets a click listener and the highlight colour.
     */
    private RoomsUtil mRoomsUtil;

    public PersonContactAdapter(Context context,
                                ArrayList<PersonsResponse.Person.Contact> contactList) {

        mContext = context;
        mContactList = contactList;
        mRoomsUtil = RoomsUtil.getInstance(context);
    }

    /**
     * Holders read the listener only in their constructor, so set it before the list creates rows.
     * Holders created earlier keep whatever they received.
     */
    public void setShareClickListener(OnSharePersonContactClickedListener listener) {
        mShareListener = listener;
    }

    // enum to handle different list items
    private enum ROW_TYPES {PHONE, EMAIL, ROOM, WEB, FAX}

    /**
     * Creates the dummy header for position 0 and a contact row for every other view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder rowViewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View personContactListItemView;
        switch (viewType) {

            case TYPE_DUMMY_HEADER:
                // inflate dummy header layout
                personContactListItemView = inflater.inflate(
                        R.layout.list_header_dummy, parent, false);

                View headerContainer = personContactListItemView.findViewById(
                        R.id.flDummyHeaderContainer);

                // get header container layout of the parent screen and set same height to dummy header
                View headerContainerTablet =
                        ((ViewGroup) parent.getParent()).findViewById(R.id.containerName);

                // The header's minimum height copies the parent screen's containerName view so the
                // rows start below it. This requires the RecyclerView's parent to contain that id.
                // Its measured height is read at creation time, so it is 0 if that view has not
                // been measured yet.
                headerContainer.setMinimumHeight(headerContainerTablet.getMeasuredHeight());
                rowViewHolder = new DummyHeaderViewHolder(personContactListItemView);
                break;

            case TYPE_LIST_ITEM:
            // Unknown view types also get a contact row.
            default:
                // inflate row layout for phone list
                personContactListItemView = inflater.inflate(
                        R.layout.list_item_person_contact, parent, false);
                // create view holder for phone list items
                rowViewHolder = new PersonContactListViewHolder(personContactListItemView,
                        mShareListener);
                break;
        }
        return rowViewHolder;
    }

    /**
     * Create list of clickable items in given category. Depending on category each item will be
     * set to a different actions, e.g. phone calls.
     *
     * @param type     indicates owner list view of PersonContactListViewHolder
     * @param itemList holds list of items which will be created
     * @param viewHolder holder identifying the row
     */
    private void createRows(ROW_TYPES type, ArrayList<String> itemList,
                            PersonContactListViewHolder viewHolder) {

        LinearLayout listToAddRows = null;

        // get colors from resources
        int listTextColor = ContextCompat.getColor(mContext, R.color.text);

        // get margin for rows from resources
        final int listItemsMarginhorizontal =
                mContext.getResources().getDimensionPixelOffset(R.dimen.margin_medium);

        final int listItemsMarginVertical =
                mContext.getResources().getDimensionPixelOffset(R.dimen.margin_small);

        // get list divider height for top margin of list items to distinguish
        // each list item
        final int listItemMarginTop =
                mContext.getResources().getDimensionPixelOffset(R.dimen.divider_height);

        // One LayoutParams instance is shared by every row created in this call. The divider
        // height serves as top margin so adjacent rows stay visually separated.
        LinearLayout.LayoutParams listItemLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        listItemLayoutParams.topMargin = listItemMarginTop;

        // create row(s) for given data depending on type
        switch (type) {
            case PHONE:
                listToAddRows = viewHolder.llPhoneList;
                break;
            case EMAIL:
                listToAddRows = viewHolder.llMailList;
                break;
            case ROOM:
                listToAddRows = viewHolder.llRoomList;
                break;
            case FAX:
                listToAddRows = viewHolder.llFaxList;
                break;
            case WEB:
                listToAddRows = viewHolder.llWebList;
                break;
            default:
                // in case of undefined type no list is selected

        }

        listToAddRows.removeAllViews(); // a rebound holder starts from an empty list
        // add row to list layout for each item
        for (String item : itemList) {
            // create and format list item (phone number, e-mail address etc)
            TextView listItem = new TextView(mContext);
            // Size in sp so the text follows the user's font scale.
            listItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            listItem.setTextColor(listTextColor);
            listItem.setLayoutParams(listItemLayoutParams);

            // set minimum list item height to maintain touch target compliant user interface
            listItem.setMinimumHeight(
                    mContext.getResources().getDimensionPixelSize(R.dimen.list_item_min_height));

            // add padding for text element
            listItem.setPadding(listItemsMarginhorizontal, listItemsMarginVertical,
                    listItemsMarginhorizontal, listItemsMarginVertical);

            // set selector background for click feedback
            listItem.setBackgroundResource(R.drawable.list_selector);

            // set real text value to the Views
            listItem.setText(item);
            listItem.setGravity(Gravity.CENTER_VERTICAL);
            // onClick switches on this ROW_TYPES tag. A view without a tag is ignored there.
            listItem.setTag(type); // set type to identify which action will be handled on click

            // handle rooms different, because rooms are loaded separately
            if (type == ROW_TYPES.ROOM) {
                // highlight room entries because they can be clicked
                if (mRoomsUtil.findRoom(item) != null) {
                    // Only rooms that RoomsUtil can resolve become clickable and get keycolor.
                    // Other rooms stay plain text without a listener.
                    listItem.setOnClickListener(viewHolder);
                    listItem.setTextColor(
                            ContextCompat.getColor(mContext, R.color.keycolor));
                } else {
                    listItem.setTextColor(ContextCompat.getColor(mContext, R.color.text));
                }
            } else if (type != ROW_TYPES.FAX) { // register click listener for all targets but skip fax numbers
                // Fax rows get no listener, and onClick ignores FAX as well.
                listItem.setOnClickListener(viewHolder);
            }

            listToAddRows.addView(listItem);
        }
    }

    /**
     * The header holder binds nothing. For a contact row, each category with entries gets rows and
     * a visible container, and each empty category has its container hidden.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // if a dummy header item is requested, ignore it
        if (holder instanceof PersonContactListViewHolder) {

            PersonContactListViewHolder viewHolder = (PersonContactListViewHolder) holder;

            // get current selected person contact to display in UI
            PersonsResponse.Person.Contact currentPersonContact = mContactList.get(
                    (position - HEADER_COUNT));

            // this view holds detailed contact information for every person
            // available in contactList
            viewHolder.mTvOrganisationUnit.setText(currentPersonContact.getName());

            // only show phone container if phone or mobile numbers are available
            if (currentPersonContact.getMobiles().isEmpty()
                    && currentPersonContact.getPhones().isEmpty()) {
                viewHolder.rlPhoneListContainer.setVisibility(View.GONE);
            } else {
                // create phone list
                ArrayList<String> phoneNumbers = new ArrayList<>();
                // Phones come first, then mobiles, in one combined list under the phone container.
                phoneNumbers.addAll(currentPersonContact.getPhones());
                phoneNumbers.addAll(currentPersonContact.getMobiles());
                createRows(ROW_TYPES.PHONE, phoneNumbers, viewHolder);
                viewHolder.rlPhoneListContainer.setVisibility(View.VISIBLE);
            }

            // only show mail container if mail addresses are available
            if (!currentPersonContact.getMails().isEmpty()) {
                // create mail list
                createRows(ROW_TYPES.EMAIL, currentPersonContact.getMails(), viewHolder);
                viewHolder.rlMailListContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlMailListContainer.setVisibility(View.GONE);
            }

            // only show web container if urls are available
            if (!currentPersonContact.getUri().isEmpty()) {
                // create web url list
                createRows(ROW_TYPES.WEB, currentPersonContact.getUri(), viewHolder);
                viewHolder.rlWebListContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlWebListContainer.setVisibility(View.GONE);
            }

            // only show room container if rooms are available
            if (!currentPersonContact.getRooms().isEmpty()) {
                // create room list
                createRows(ROW_TYPES.ROOM, currentPersonContact.getRooms(), viewHolder);
                viewHolder.rlRoomListContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlRoomListContainer.setVisibility(View.GONE);
            }

            // only show fax container if fax numbers are available
            if (!currentPersonContact.getFax().isEmpty()) {
                // create fax number list
                createRows(ROW_TYPES.FAX, currentPersonContact.getFax(), viewHolder);
                viewHolder.rlFaxListContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlFaxListContainer.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // One extra item for the dummy header.
        return mContactList.size() + HEADER_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the header. All other positions are contacts.
        return position == 0 ? TYPE_DUMMY_HEADER : TYPE_LIST_ITEM;
    }

    /**
     * Interface for RecyclerView.ViewHolder to share information about selected item.
     */
    public interface OnSharePersonContactClickedListener {
        void onSharePersonContact(PersonsResponse.Person.Contact item);
    }

    /**
     * Holds the container and list layout of each category for one contact. It also handles clicks
     * on the share icon and on every generated row.
     */
    private class PersonContactListViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener {

        // this view holds detailed contact information for every person
        // available in contactList
        private TextView mTvOrganisationUnit;

        // container views that will be hidden if data is not available
        private LinearLayout rlPhoneListContainer, llPhoneList;
        private LinearLayout rlMailListContainer, llMailList;
        private LinearLayout rlWebListContainer, llWebList;
        private LinearLayout rlRoomListContainer, llRoomList;
        private LinearLayout rlFaxListContainer, llFaxList;

        private OnSharePersonContactClickedListener mShareListener;

        // item holds contact information about a person
        PersonContactListViewHolder(View view, OnSharePersonContactClickedListener shareListener) {
            super(view);

            mTvOrganisationUnit = view.findViewById(R.id.tvOrganisationUnit);

            rlPhoneListContainer = view.findViewById(R.id.rlPhoneListContainer);
            llPhoneList = view.findViewById(R.id.llPhoneList);

            rlMailListContainer = view.findViewById(R.id.rlMailListContainer);
            llMailList = view.findViewById(R.id.llMailList);

            rlWebListContainer = view.findViewById(R.id.rlWebListContainer);
            llWebList = view.findViewById(R.id.llWebList);

            rlRoomListContainer = view.findViewById(R.id.rlRoomListContainer);
            llRoomList = view.findViewById(R.id.llRoomList);

            rlFaxListContainer = view.findViewById(R.id.rlFaxListContainer);
            llFaxList = view.findViewById(R.id.llFaxList);

            // Without a share listener the icon is hidden, so onClick never sees ivShare in that
            // case.
            if (shareListener != null) {
                mShareListener = shareListener;
                view.findViewById(R.id.ivShare).setOnClickListener(this);
            } else {
                view.findViewById(R.id.ivShare).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.ivShare && mShareListener != null) {

                // getAdapterPosition returns NO_POSITION (-1) while an update is pending. After
                // the header offset this becomes -2, which the range check rejects, as it does the
                // header itself (0 becomes -1).
                int position = getAdapterPosition();
                position -= HEADER_COUNT; // list has a header
                if (position >= 0 && position < mContactList.size()) {
                    mShareListener.onSharePersonContact(mContactList.get((position)));
                }
            } else {

                // handle all other click actions dependant on selected ROW_TYPE
                if (mContext == null || view.getTag() == null) {
                    // listener could not be handled
                    return;
                }

                // start action depending on row type of the clicked TextView
                switch ((ROW_TYPES) view.getTag()) {
                    // The row's displayed text is passed as-is to the matching intent helper.
                    case PHONE:
                        IntentUtil.startPhoneIntent(mContext, ((TextView) view).getText().toString ());
                        break;
                    case EMAIL:
                        IntentUtil.startMailIntent(mContext, ((TextView) view).getText ().toString());
                        break;
                    case ROOM:
                        IntentUtil.startRoomIntent(mContext, ((TextView) view).getText ().toString());
                        break;
                    case WEB:
                        IntentUtil.startWebIntent(mContext, ((TextView) view).getText ().toString());
                        break;
                    case FAX:
                        // don't start any action if fax numbers is selected
                        break;
                    default:
                        // in case of undefined type, don't start any action
                        break;
                }
            }
        }
    }

    /**
     * Dummy header to align body with details container of the parent layout
     */
    private class DummyHeaderViewHolder extends RecyclerView.ViewHolder {

        // dummy header item
        DummyHeaderViewHolder(View view) {
            super(view);
        }
    }
}
