/*
 * Shows one library's details. getNewInstance packs the library item and two info strings into the
 * fragment arguments, and onCreateView reads them back. It then fills or hides each text field,
 * lists the services with their opening hours and starts loading the header image. mIvHeaderImage
 * is shared between onCreateView and onClick. Both it and the zoom frame's click listener are set
 * only when an item was passed. A tap on the zoom frame hands the loaded bitmap to
 * PhotoViewActivity through BitmapShareUtil.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.activity.PhotoViewActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.interfaces.ScalingImageListener;
import com.norrovio.android.uniwuppertal.model.LibraryResponse;
import com.norrovio.android.uniwuppertal.model.OpeningHours;
import com.norrovio.android.uniwuppertal.util.BitmapShareUtil;
import com.norrovio.android.uniwuppertal.util.ViewCreatorFactory;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class LibraryDetailFragment extends Fragment implements View.OnClickListener {

    private NetworkImageView mIvHeaderImage;

    /**
     * Keeps the input in the arguments bundle rather than in fields, so the values survive the
     * system recreating the fragment. The keys must match those read in onCreateView. The strings
     * are stored with putSerializable and read back with getString, which works because a String
     * is stored either way.
     */
    public static Fragment getNewInstance(LibraryResponse.LibraryItem libraryItem, String libraryInfo, String libraryAdditionalInfo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("libraryItem", libraryItem);
        arguments.putSerializable("libraryInfo", libraryInfo);
        arguments.putSerializable("libraryAdditionalInfo", libraryAdditionalInfo);
        LibraryDetailFragment fragment = new LibraryDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        String libraryInfo = null;
        String libraryAdditionalInfo = null;
        LibraryResponse.LibraryItem libraryItem = null;

        // Arguments are absent when the fragment is built without getNewInstance. Then all three
        // values stay null and the bare layout is returned with nothing filled in.
        Bundle arguments = getArguments();
        if (arguments != null) {
            libraryItem = (LibraryResponse.LibraryItem) arguments.getSerializable("libraryItem");
            libraryInfo = arguments.getString("libraryInfo");
            libraryAdditionalInfo = arguments.getString("libraryAdditionalInfo");
        }
        View rootView = inflater.inflate(R.layout.fragment_library_detail, container, false);
        // Each field below follows one rule: a non-empty value is shown, and a null or empty one
        // sets its view to GONE, so it takes no space in the layout.
        if (libraryItem != null) {
            if (!TextUtils.isEmpty(libraryItem.getName())) {
                ((TextView) rootView.findViewById(R.id.tvLibraryName)).setText(libraryItem.getName());
            } else {
                rootView.findViewById(R.id.tvLibraryName).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(libraryItem.getCampus())) {
                ((TextView) rootView.findViewById(R.id.tvLibraryCampus)).setText(libraryItem.getCampus());
            } else {
                rootView.findViewById(R.id.tvLibraryCampus).setVisibility(View.GONE);
            }

            // The address is rendered from its toString and parsed as HTML, so markup in it
            // appears as formatting rather than as raw tags.
            if (!TextUtils.isEmpty(libraryItem.getAddress().toString())) {
                // From API 24 the overload with flags is used. Older versions only offer the
                // one-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((TextView) rootView.findViewById(R.id.tvLibraryAddress)).setText(Html.fromHtml(libraryItem.getAddress().toString(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ((TextView) rootView.findViewById(R.id.tvLibraryAddress)).setText(Html.fromHtml(libraryItem.getAddress().toString()));
                }
            } else {
                rootView.findViewById(R.id.tvLibraryAddress).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(libraryItem.getAddress().getPhone())) {
                ((TextView) rootView.findViewById(R.id.tvLibraryPhoneNumber)).setText(libraryItem.getAddress().getPhone());
            } else {
                rootView.findViewById(R.id.tvLibraryPhoneNumber).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(libraryInfo)) {
                ((TextView) rootView.findViewById(R.id.tvInfo)).setText(libraryInfo);
            } else {
                rootView.findViewById(R.id.tvInfo).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(libraryAdditionalInfo)) {
                ((TextView) rootView.findViewById(R.id.tvAdditionalInfo)).setText(libraryAdditionalInfo);
            } else {
                rootView.findViewById(R.id.tvAdditionalInfo).setVisibility(View.GONE);
            }

            // The services section is built at runtime as plain TextViews appended to this
            // LinearLayout.
            buildOpeningHoursTable(rootView.findViewById(R.id.llLibraryServices), libraryItem.getServices());

            View flZoom = rootView.findViewById(R.id.flZoom);
            flZoom.setOnClickListener(this);

            mIvHeaderImage = rootView.findViewById(R.id.ivHeaderImageLibrary);
            // ScalingImageListener gets the zoom frame and the activity. It is attached before
            // setImage, so it is in place when loading begins.
            mIvHeaderImage.setLoadingListener(new ScalingImageListener(flZoom, activity));

            ServiceInterface serviceInterface = ServiceInterface.getInstance(activity);
            serviceInterface.setImage(mIvHeaderImage, libraryItem.getImageDetails(), false);
        }
        return rootView;
    }

    /**
     * For each service it appends, in order, a name line, an optional period line and one line per
     * opening-hours entry. Nothing is added when the layout or the list is null or empty.
     */
    private void buildOpeningHoursTable(LinearLayout llLibraryServices, ArrayList<LibraryResponse.LibraryItem.Service> services) {
        if (llLibraryServices != null && services != null && !services.isEmpty()) {
            Context context = llLibraryServices.getContext();

            // The value passed as topMargin is 0 for the first service name and 16 for every later
            // one, so space appears only between services. For example, three services get 0, 16
            // and 16.
            int topMargin = 0;

            for (LibraryResponse.LibraryItem.Service service : services) {
                TextView textViewOpeningHoursServiceName = ViewCreatorFactory.createTextView(context, 14, topMargin, true, false);
                textViewOpeningHoursServiceName.setText(service.getName());
                llLibraryServices.addView(textViewOpeningHoursServiceName);

                if (!TextUtils.isEmpty(service.getPeriod())) {
                    TextView textViewPeriod = ViewCreatorFactory.createTextView(context, 14, 0, false, true);
                    // The period is formatted into the lib_period string resource rather than
                    // shown bare.
                    textViewPeriod.setText(getString(R.string.lib_period, service.getPeriod()));
                    llLibraryServices.addView(textViewPeriod);
                }

                // Each OpeningHours entry becomes one line of text through its toString.
                for (OpeningHours openingHours : service.getOpeningHours()) {
                    TextView textViewOpeningHours = ViewCreatorFactory.createTextView(context, 14, 0, false, false);
                    textViewOpeningHours.setText(openingHours.toString());
                    llLibraryServices.addView(textViewOpeningHours);
                }

                topMargin = 16;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.flZoom) {
            if (mIvHeaderImage != null) {
                // The drawable is cast to BitmapDrawable. The bitmap is handed over through
                // BitmapShareUtil before the activity starts, instead of being put in the intent
                // extras.
                Bitmap bitmap = ((BitmapDrawable) mIvHeaderImage.getDrawable()).getBitmap();
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                BitmapShareUtil.setBitmap(bitmap);
                startActivity(intent);
            }
        }
    }
}
