/*
 * Shows one event, passed in through the fragment arguments, and offers two actions on it: adding
 * it to the device calendar and sharing it. onCreateView reads the item into mItem, fills each
 * text view from it and hides any view whose value is empty, and every later handler checks mItem
 * for null. The calendar action downloads the event's ICS text, parses it with ical4j and hands
 * the first VEVENT to a calendar intent, falling back to the item's own fields when the download
 * fails. Sharing downloads the same ICS text, caches it as a temporary file, fetches a share URL
 * and starts a share intent with a composed text, attaching the file when it exists.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.util.EventUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.norrovio.android.uniwuppertal.util.ShareUtil;

import de.uniwuppertal.campusapp.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;

public class EventDetailFragment extends BaseFragment implements View.OnClickListener,
        Response.Listener<String>,
        Response.ErrorListener {
    private static final String TAG = EventDetailFragment.class.getSimpleName();
    private EventsResponse.EventItem mItem;

    /**
     * Builds the fragment with the event stored as a Serializable under "eventItem", the key
     * onCreateView reads it back from; fragment arguments survive re-creation of the fragment.
     */
    public static EventDetailFragment getNewInstance(EventsResponse.EventItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("eventItem", item);
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Activity activity = getActivity();
        Bundle arguments = getArguments();
        // Without arguments mItem stays null, and the inflated layout is returned with none of its
        // views filled.
        mItem = arguments != null ? (EventsResponse.EventItem) arguments.getSerializable("eventItem") : null;
        // Asks the activity to rebuild its options menu, so the menu is built again after mItem is
        // set.
        if (activity != null) activity.invalidateOptionsMenu();
        RoomsUtil roomsUtil = RoomsUtil.getInstance(activity);

        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);

        // Each field below follows the same rule: a non-empty value is written into its view, and
        // an empty or null one hides the view with GONE so it takes no space.
        if (mItem != null) {
            ((TextView) view.findViewById(R.id.tvDate))
                    .setText(mItem.getReadableStartDate(getContext()) + ",");
            ((TextView) view.findViewById(R.id.tvTimeFrame))
                    .setText(getString(R.string.event_clock, mItem.getTimeFrame()));
            // An item without a category shows its title alone.
            ((TextView) view.findViewById(R.id.tvCategory))
                    .setText(mItem.getCategory() == null ? mItem.getTitle()
                            : EventUtil.getColoredCategoryString(activity, mItem.getCategory().getId(), mItem.getCategory().getTitle().toUpperCase() + ":", mItem.getTitle()));

            if (!TextUtils.isEmpty(mItem.getSubtitle())) {
                ((TextView) view.findViewById(R.id.tvSubTitle)).setText(mItem.getSubtitle());
            } else {
                view.findViewById(R.id.tvSubTitle).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mItem.getOrganizer())) {
                String orgaText = getString(R.string.event_details_organizer,
                        mItem.getOrganizer());
                ((TextView) view.findViewById(R.id.tvOrganizer)).setText(orgaText);
            } else {
                view.findViewById(R.id.tvOrganizer).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mItem.getSpeaker())) {
                ((TextView) view.findViewById(R.id.tvSpeaker)).setText(mItem.getSpeaker());
            } else {
                view.findViewById(R.id.tvSpeaker).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mItem.getLocation())) {
                String location = getString(R.string.event_details_location,
                        mItem.getLocation());
                TextView locationView = view.findViewById(R.id.tvLocation);
                locationView.setText(location);

                // The location becomes a link only when the item has a room number that RoomsUtil
                // can find: then it is drawn in the key color and gets a click listener. Otherwise
                // it keeps the normal text color and no listener, so onClick never receives it.
                if (!TextUtils.isEmpty(mItem.getRoomnumber()) && roomsUtil.findRoom(mItem.getRoomnumber()) != null) {
                    if (getContext() != null) {
                        locationView.setTextColor(ContextCompat.getColor(getContext(),
                                R.color.keycolor));
                    }
                    locationView.setOnClickListener(this);
                } else {
                    if (getContext() != null) {
                        locationView.setTextColor(ContextCompat.getColor(getContext(),
                                R.color.text));
                    }
                }
            } else {
                view.findViewById(R.id.tvLocation).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mItem.getSerial())) {
                ((TextView) view.findViewById(R.id.tvSerial)).setText(mItem.getSerial());
            } else {
                view.findViewById(R.id.tvSerial).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mItem.getDescription())) {
                TextView tvDescription = view.findViewById(R.id.tvDescription);
                // Android N and later take the flags argument, while older versions only offer the
                // one-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvDescription.setText(Html.fromHtml(mItem.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvDescription.setText(Html.fromHtml(mItem.getDescription()));
                }
                // LinkMovementMethod makes links inside the HTML description tappable.
                tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                view.findViewById(R.id.tvDescription).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty((mItem.getUrl()))) {
                // With no description above it, the URL drops its padding so it sits at the top of
                // the shared container.
                if (TextUtils.isEmpty(mItem.getDescription())) {
                    view.findViewById(R.id.tvUrl).setPadding(0, 0, 0, 0);
                }
                ((TextView) view.findViewById(R.id.tvUrl)).setText(mItem.getUrl());
                // The URL is also kept as the view's tag, but onClick reads it from mItem.
                view.findViewById(R.id.tvUrl).setTag(mItem.getUrl());
                view.findViewById(R.id.tvUrl).setOnClickListener(this);
            } else {
                view.findViewById(R.id.tvUrl).setVisibility(View.GONE);
            }

            // When both are empty, the whole description-and-URL container is hidden as well, not
            // only its two children.
            if (TextUtils.isEmpty(mItem.getDescription()) && TextUtils.isEmpty((mItem.getUrl()))) {
                view.findViewById(R.id.llDescAndUrl).setVisibility(View.GONE);
            }
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    protected boolean hasShareMenuItem() {
        // The share menu entry is offered only once an event is loaded.
        return mItem != null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_calendar) {
            // Events without an ICS link do nothing here. For one with a link, the download's
            // result comes back to this fragment's onResponse or onErrorResponse.
            if (mItem != null && !TextUtils.isEmpty(mItem.getIcs())) {
                ServiceInterface.getInstance(getActivity()).getIcsCalendarEntry(mItem.getIcs(), this, this);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_events);
    }

    /**
     * Handles only the two views this fragment registers: the location opens the room by its
     * number, and the URL opens the web page. Both cases check mItem again before starting an
     * intent.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLocation:
                if (mItem != null && !TextUtils.isEmpty(mItem.getRoomnumber())) {
                    IntentUtil.startRoomIntent(getContext(), mItem.getRoomnumber());
                }
                break;
            case R.id.tvUrl:
                if (mItem != null && !TextUtils.isEmpty(mItem.getUrl())) {
                    IntentUtil.startWebIntent(getContext(), mItem.getUrl());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed ICS download still adds the event: the calendar intent is built from the item's
        // own start, end, category title (empty when there is none), title, description, location
        // and organizer.
        if (mItem != null) {
            String category = mItem.getCategory() != null ? mItem.getCategory().getTitle() : "";
            IntentUtil.startCalendarIntent(getActivity(),
                    mItem.getStart(),
                    mItem.getEnd(),
                    category,
                    mItem.getTitle(),
                    mItem.getDescription(),
                    mItem.getLocation(),
                    mItem.getOrganizer());
        }

    }

    @Override
    public void onResponse(String resp, int statusCode) {
        // Only a non-empty download is used. A body that is empty or holds no VEVENT starts no
        // intent and, unlike a network error, gets no fallback.
        if (!TextUtils.isEmpty(resp)) {
            Component calendarEvent = getCalendarEvent(resp);
            if (calendarEvent != null) {
                IntentUtil.startCalendarIntent(getActivity(), calendarEvent);
            }
        }
    }

    /**
     * Parses ICS text with ical4j and returns its first VEVENT component. Returns null when
     * reading or parsing fails (the error is logged) or when the calendar holds no event.
     */
    private Component getCalendarEvent(String response) {
        StringReader sin = new StringReader(response);
        CalendarBuilder builder = new CalendarBuilder();
        Calendar calendar = null;

        try {
            calendar = builder.build(sin);
        } catch (IOException | ParserException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return calendar != null ? calendar.getComponent("VEVENT") : null;
    }

    /**
     * Composes the share text and starts the share. A progress dialog stays up while ShareUtil
     * fetches the share URL, and the callback hides it before building the text. Example: title
     * "Talk", a date with time frame, and a location give "Talk\n\n" + date line + "\n" + location
     * line, followed by "\n\n" and the URL when one came back.
     */
    private void shareEventDetails(@Nullable File eventIcsFile) {
        if (mItem != null && getContext() != null) {

            showProgressDialog(getString(R.string.share_event_wait));

            ShareUtil.getShareUrlForEvent(getContext(), mItem, shareUrl -> {

                hideProgressDialog();

                String textToShare = TextUtils.isEmpty(mItem.getTitle()) ? "" : mItem.getTitle() + "\n\n";

                if (!TextUtils.isEmpty(mItem.getReadableStartDate(getContext())) && !TextUtils.isEmpty(mItem.getTimeFrame())) {
                    textToShare = textToShare + getString(R.string.share_event_date, mItem.getReadableStartDate(getContext()), mItem.getTimeFrame()) + "\n";
                }

                if (!TextUtils.isEmpty(mItem.getLocation())) {
                    textToShare = textToShare + getString(R.string.share_event_location, mItem.getLocation());
                }

                if (!TextUtils.isEmpty(shareUrl)) {
                    textToShare = textToShare + "\n\n" + shareUrl;
                }

                // The ICS file is attached only when it was written and still exists; otherwise
                // the text is shared alone.
                if (eventIcsFile != null && eventIcsFile.exists()) {
                    IntentUtil.startShareIntent(getContext(), getString(R.string.share_title_event), textToShare, eventIcsFile);
                } else {
                    IntentUtil.startShareIntent(getContext(), getString(R.string.share_title_event), textToShare);
                }
            });
        }
    }

    /**
     * Writes the ICS text to a new temporary file in the app's cache directory, named with the
     * "termin" prefix and ".ics" suffix, and returns it. Returns null when there is no context,
     * when the file cannot be created, or when writing fails.
     */
    @Nullable
    private File writeIcsFile(String responseText) {

        if (getContext() == null) return null;

        File file = null;
        try {
            file = File.createTempFile("termin", ".ics", getContext().getCacheDir());
        } catch (IOException e) {
            Log.d(TAG, "writeIcsFile: could not cache file");
        }

        if (file != null) {
            try (FileWriter fr = new FileWriter(file)) {
                fr.write(responseText);
            } catch (IOException e) {
                Log.d(TAG, "writeIcsFile: could not cache file");
                return null;
            }
        }

        return file;
    }

    /**
     * Runs when the share menu item is chosen. A non-cancelable progress dialog covers the ICS
     * download, and each branch dismisses it before calling shareEventDetails, which shows its own
     * dialog while the share URL loads. If no ICS text is obtained, the event is shared without an
     * attachment.
     */
    @Override
    protected void shareContent() {

        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.share_event_loading_title));
        progressDialog.setMessage(getString(R.string.share_event_loading_message));
        progressDialog.show();

        if (mItem != null && !TextUtils.isEmpty(mItem.getIcs())) {
            ServiceInterface.getInstance(getActivity()).getIcsCalendarEntry(mItem.getIcs(), (response, statusCode) -> {
                // The callbacks run after the network request, when the fragment may already be
                // detached; with no activity they do nothing.
                if (getActivity() != null) {

                    progressDialog.dismiss();

                    if (!TextUtils.isEmpty(response)) {
                        File eventIcsFile = writeIcsFile(response);
                        shareEventDetails(eventIcsFile);
                    } else {
                        shareEventDetails(null);
                    }
                }

            }, error -> {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    shareEventDetails(null);
                }
            });
        } else {
            // no calendar entry to load, share without attachment
            progressDialog.dismiss();
            shareEventDetails(null);
        }

    }
}
