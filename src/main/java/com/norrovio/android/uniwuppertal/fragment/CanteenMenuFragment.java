/*
 * Shows one canteen's menu for a chosen day in a RecyclerView, along with its image, services and
 * description. getNewInstance stores the canteen as a Serializable and the date in the fragment
 * arguments. onCreateView reads them back, picks the day through getSelectedDay, and passes
 * everything to CanteenMenuAdapter. Without arguments or a canteen, the adapter gets empty lists,
 * a null image URL and an empty hours string. A canteen with no matching day still supplies its
 * image, services and description.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.adapter.CanteenMenuAdapter;
import com.norrovio.android.uniwuppertal.itemdecoration.CanteenDividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.MenuResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class CanteenMenuFragment extends Fragment {
    public static CanteenMenuFragment getNewInstance(MenuResponse.Canteen selectedCanteen,
                                                     long selectedDate) {
        Bundle args = new Bundle();
        args.putSerializable("menuItem", selectedCanteen);
        args.putLong("selectedDate", selectedDate);
        CanteenMenuFragment fragment = new CanteenMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        long date;

        Bundle args = getArguments();
        MenuResponse.Canteen selectedCanteen = null;

        if (args != null) {
            selectedCanteen = (MenuResponse.Canteen) args.getSerializable("menuItem");
            // The date is a millisecond timestamp; if none was stored, the current time is used,
            // so the menu for now is picked.
            date = args.getLong("selectedDate", System.currentTimeMillis());
        } else {
            date = System.currentTimeMillis();
        }

        View view = inflater.inflate(R.layout.fragment_canteen_menu, container, false);
        String canteenImageUrl = null;
        ArrayList<MenuResponse.Canteen.Day.Menu> menuItems = new ArrayList<>();
        ArrayList<MenuResponse.Canteen.Services> services = new ArrayList<>();
        String hours = "";


        if (selectedCanteen != null) {
            if (!TextUtils.isEmpty(selectedCanteen.getName())) {
                TextView tvName = view.findViewById(R.id.tvName);
                tvName.setText(selectedCanteen.getName());
            } else {
                View tvName = view.findViewById(R.id.tvName);
                tvName.setVisibility(View.GONE);
            }

            MenuResponse.Canteen.Day day = selectedCanteen.getSelectedDay(date);

            if (day != null) {
                menuItems = day.getMenu();
            }

            // A null or empty services list keeps the empty default, so the adapter never receives
            // null services.
            if (selectedCanteen.getServices() != null &&
                    !selectedCanteen.getServices().isEmpty()) {
                services = selectedCanteen.getServices();
            }

            canteenImageUrl = selectedCanteen.getImage();
            hours = selectedCanteen.getDescription();
        }

        RecyclerView rv = view.findViewById(R.id.listCanteenMenu);
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new CanteenDividerItemDecoration(activity,
                LinearLayout.VERTICAL));
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setVisibility(View.VISIBLE);
        rv.setAdapter(new CanteenMenuAdapter(activity, menuItems, canteenImageUrl,services,hours));

        return view;
    }
}
