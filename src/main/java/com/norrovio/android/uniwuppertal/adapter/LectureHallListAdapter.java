package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.adapter.viewholder.ChildItemViewHolder;
import com.norrovio.android.uniwuppertal.adapter.viewholder.GroupViewHolder;
import com.norrovio.android.uniwuppertal.fragment.LectureHallFinderListFragment;
import com.norrovio.android.uniwuppertal.model.BuildingResponse;
import com.norrovio.android.uniwuppertal.model.Room;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Adapter to display {@link Room}s.
 * Provides the functionality of an indexed list.
 */
public class LectureHallListAdapter extends AbstractLectureHallListAdapter {

    /**
     * Section headers in display order; each entry is a key of mRoomMap. In building mode these
     * are building names, otherwise uppercase first letters.
     */
    private ArrayList<String> mLetterList;
    /**
     * Maps each section header to its rooms. initIndex clears and rebuilds it on every update.
     */
    private LinkedHashMap<String, ArrayList<Room>> mRoomMap;
    private ArrayList<Room> mFullRoomList;
    private LectureHallFinderListFragment.RoomSortMethod mSortMethod;
    private ArrayList<BuildingResponse.Building> mBuildingList;

    /**
     * Constructor with all required parameters.
     *
     * @param context      the current context
     * @param roomList     the {@link Room}s to display
     * @param sortMethod   the {@link LectureHallFinderListFragment.RoomSortMethod}
     * @param buildingList the {@link ArrayList} of {@link BuildingResponse.Building}s
     */
    public LectureHallListAdapter(Context context, ArrayList<Room> roomList, LectureHallFinderListFragment.RoomSortMethod sortMethod,
                                  ArrayList<BuildingResponse.Building> buildingList) {
        mContext = context;
        mFullRoomList = roomList;
        mSortMethod = sortMethod;
        mBuildingList = buildingList;
        // Sections are built right away so the group and child getters work before the first
        // update.
        initIndex();
    }

    /**
     * @return the size (number of entries) of the letter list
     */
    @Override
    public int getGroupCount() {
        if (mLetterList != null) {
            return mLetterList.size();
        } else {
            return 0;
        }
    }

    /**
     * @param groupPosition the letter group we want the children count from
     *
     * @return the size (number of entries) of the {@link Room}s list for a certain letter from the letter list
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int retValue = 0;

        // An out-of-range position gives a null letter and so zero children.
        String letter = getGroup(groupPosition);
        if (letter != null) {
            ArrayList<Room> roomList = mRoomMap.get(letter);
            if (roomList != null) {
                retValue = roomList.size();
            }
        }

        return retValue;
    }

    /**
     * @param groupPosition the letter group we want (so we can get it by it's position in the letter list)
     * @return the letter the user wants to know about
     */
    @Override
    public String getGroup(int groupPosition) {
        String retValue = null;

        if (mLetterList != null && mLetterList.size() > groupPosition) {
            retValue = mLetterList.get(groupPosition);
        }

        return retValue;
    }

    /**
     * @param groupPosition the letter group the wanted room is located in
     * @param childPosition the index of the {@link Room} inside of the generated room list
     * @return the {@link Room} at the given position, or null if there is none
     */
    @Override
    public Room getChild(int groupPosition, int childPosition) {
        Room retValue = null;

        String letter = getGroup(groupPosition);
        // A null letter is also looked up as a key; with no such entry the result is null.
        ArrayList<Room> roomList = mRoomMap.get(letter);
        if (roomList != null && roomList.size() > childPosition) {
            retValue = roomList.get(childPosition);
        }

        return retValue;
    }

    @Override
    protected void fillGroupView(int groupPosition, GroupViewHolder holder) {
        String letter = getGroup(groupPosition);

        //Set text for the letter
        holder.tvSection.setText(letter != null ? letter : "");
    }

    @Override
    protected void fillChildView(int groupPosition, int childPosition, ChildItemViewHolder holder) {
        Room room = getChild(groupPosition, childPosition);

        // color the leading part of the room name
        // with the key color
        SpannableString wholeString = new SpannableString(room.getRoomName());
        // Only the first getKeycolorLength characters are colored, so that length must not exceed
        // the name length.
        wholeString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(mContext.getResources(), R.color.keycolor, null)),
                            0, room.getKeycolorLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.tvName.setText(createSpanForText(wholeString));
    }

    /**
     * Sets the new items and search string and recalculates the index.
     *
     * @param unfilteredObjectList the object list to generate the index from
     * @param searchString         the current search string
     */
    public void updateItems(ArrayList<Room> unfilteredObjectList, String searchString) {
        mSearchString = searchString;
        mFullRoomList = unfilteredObjectList;
        // The index is rebuilt before notifying so the list reads the new sections.
        initIndex();
        notifyDataSetChanged();
    }

    /**
     * Generates the index of the visible item positions (if a filter is set the index has to be
     * recalculated).
     */
    private void initIndex() {

        // clear room map
        if (mRoomMap == null) {
            mRoomMap = new LinkedHashMap<>();
        } else {
            mRoomMap.clear();
        }

        // clear letter list
        if (mLetterList == null) {
            mLetterList = new ArrayList<>();
        } else {
            mLetterList.clear();
        }

        if (mBuildingList == null) {
            mBuildingList = new ArrayList<>();
        }

        // In building mode, sections follow the sorted building order, and rooms matching no
        // building id are left out.
        if (mSortMethod == LectureHallFinderListFragment.RoomSortMethod.SORT_BUILDINGS) {

            // sort the building list
            Collections.sort(mBuildingList);

            // This is a working copy. Rooms already placed are removed from it, so later buildings
            // scan fewer rooms and no room is added to two sections.
            ArrayList<Room> fillRoomList = new ArrayList<>(mFullRoomList);
            ArrayList<Room> roomList;

            // for each building
            for (int i = 0; i < mBuildingList.size(); i++) {
                BuildingResponse.Building building = mBuildingList.get(i);
                roomList = new ArrayList<>();

                // if the part of the room id before the first dot equals the building id,
                // the room is in the building, so add it to the list.
                for (int j = 0; j < fillRoomList.size(); j++) {
                    Room room = fillRoomList.get(j);
                    String buildingId = getSectionNameForRoom(room);
                    if (buildingId.equals(building.getId())) {
                        roomList.add(room);
                    }
                }

                // add the building name and the room list
                if (roomList.size() > 0) {
                    mLetterList.add(building.getName());
                    Collections.sort(roomList);
                    mRoomMap.put(building.getName(), roomList);

                    fillRoomList.removeAll(roomList);
                }
            }
        } else {
            // for each room in the list
            for (int i = 0; i < mFullRoomList.size(); i++) {
                Room room = mFullRoomList.get(i);

                String letter = getSectionNameForRoom(room);

                // if the letter was not used until now, add it to the letter list and the rooms to the map for the current letter
                if (!mLetterList.contains(letter)) {
                    mLetterList.add(letter);
                    mRoomMap.put(letter, new ArrayList<>(Collections.singletonList(room)));
                } else {
                    // else get the {@link Room} list which is already in the map for the current letter
                    ArrayList<Room> roomList = mRoomMap.get(letter);
                    if (roomList == null) {
                        roomList = new ArrayList<>();
                    }

                    //add the current {@link Room} to the {@link Room} list
                    roomList.add(room);
                }
            }

            //sort the letters
            Collections.sort(mLetterList);
        }
    }

    /**
     * Returns an empty string for anything that is not a Room.
     */
    private String getSectionNameForRoom(Object item) {

        String val = "";
        if ( item instanceof Room ) {
            Room room = (Room) item;

            if (mSortMethod == LectureHallFinderListFragment.RoomSortMethod.SORT_NAMES) {
                // In name mode the section is the uppercase first character, e.g. "hörsaal" gives
                // "H". The name must not be empty.
                val = room.getRoomName().substring(0, 1).toUpperCase();
            } else {
                // Otherwise the section is the id up to the first dot, e.g. "12.05" gives "12",
                // which is compared with building ids. The id must contain a dot.
                String roomId = room.getId();
                val = roomId.substring(0, roomId.indexOf("."));
            }
        }
        return val;
    }
}
