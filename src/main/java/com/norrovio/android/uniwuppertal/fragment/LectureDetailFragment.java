/*
 * Shows the details of one lecture loaded over the network. onCreateView reads the lecture id and
 * title from the arguments, starts the request with this fragment as both success and error
 * listener, and returns the layout while loading is still shown. onResponse stores the result in
 * mLectureDetails, refreshes the options menu and calls setData, which fills the basic rows, the
 * dates, the instructors and the free-text sections, then swaps the loading indicator for the
 * details. A null response, a response without details, or a Volley error goes to showErrorView,
 * which picks a message by error type. Sharing and tapping a room both read the stored details or
 * the tags set while filling them, so they only work after a response has arrived.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.Instructor;
import com.norrovio.android.uniwuppertal.model.LectureDate;
import com.norrovio.android.uniwuppertal.model.LectureDetailResponse;
import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.norrovio.android.uniwuppertal.util.ShareUtil;
import com.norrovio.android.uniwuppertal.util.ViewCreatorFactory;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LectureDetailFragment extends BaseFragment implements
        Response.Listener<LectureDetailResponse>, Response.ErrorListener,
        View.OnClickListener {

    /**
     * Put in front of each PHONE_PATTERN match, so tapping a number opens the dialer.
     */
    private static final String PHONE_SCHEME = "tel:";
    /**
     * Linkify puts this in front of URL_PATTERN matches that start neither with it nor with one of
     * URL_OTHER_SCHEMES, so a bare host without a scheme opens over https.
     */
    private static final String URL_SCHEME = "https://";
    /**
     * Addresses written with these schemes keep them.
     */
    private static final String[] URL_OTHER_SCHEMES = {"http://"};

    /**
     * Matches a run that starts with "+" or a digit, then at least seven digits, dashes,
     * parentheses, spaces or slashes, then ends with a digit, so at least nine characters in all;
     * "+49 202 439" matches, while "12.03.2020" does not because dots are not allowed.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("([+\\d][\\d\\-() /]{7,}[\\d])");
    private static final Pattern URL_PATTERN = Pattern.compile("(https?://)?[-a-zA-Z0-9@:%._+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_+.~#?&/=]*)");

    /**
     * Null until onResponse stores a detail; hasShareMenuItem and shareContent depend on it.
     */
    private LectureDetailResponse.LectureDetail mLectureDetails;
    /**
     * Stays empty when there are no arguments, and is then still sent in the request and used for
     * the share link.
     */
    private String mLectureId = "";
    private String mTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        AppCompatActivity context = (AppCompatActivity) getActivity();
        View layout = inflater.inflate(R.layout.fragment_lecture_detail,
                container, false);

        if (getArguments() != null) {
            mLectureId = getArguments().getString("id", "");
            // The default title matters later: setData replaces the action bar title only while
            // the bar still shows this exact default string.
            mTitle = getArguments().getString("title", getString(R.string.schedule_detail_title));
        } else {
            mTitle = getString(R.string.schedule_detail_title);
        }

        ServiceInterface service = ServiceInterface.getInstance(context);
        // The request starts each time the view is created; its callbacks run later, once
        // getView() can return this layout.
        service.getLectureDetails(mLectureId, this, this);

        // this is needed so that onCreateOptionsMenu is called:
        setHasOptionsMenu(true);

        // The layout is returned before any data arrives; setData or showErrorView later hides the
        // loading indicator.
        return layout;
    }

    /**
     * Sets the data of the current $mLectureDetails view
     */
    private void setData() {
        // getView() returns null if the view was destroyed before the response arrived, and then
        // nothing is shown at all.
        View container = getView();

        if (container != null) {
            if (mLectureDetails != null) {
                setBasicInformation(container, mLectureDetails);
                setDates(container, mLectureDetails);
                setInstructors(container, mLectureDetails);
                setContent(container, mLectureDetails);

                // The loading indicator is hidden and the details shown only after all four
                // sections have been filled.
                container.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                container.findViewById(R.id.containerDetails).setVisibility(View.VISIBLE);

                if (getActivity() instanceof AppCompatActivity) {
                    ActionBar bar = (((AppCompatActivity) getActivity()).getSupportActionBar());
                    // The title is changed only if it still equals the generic default, so a title
                    // passed in the arguments is kept, and an empty lecture title never overwrites
                    // it.
                    if (bar != null && bar.getTitle() != null && getString(R.string.schedule_detail_title).equals(bar.getTitle().toString()) && !TextUtils.isEmpty(mLectureDetails.getTitle())) {
                        bar.setTitle(mLectureDetails.getTitle());
                    }
                }
                // Returning here keeps the error path below from running after a successful fill.
                return;
            }
        }

        // Reached only when the view exists but the response held no detail object.
        if (container != null) {
            // A null error selects the "no details" message in showErrorView.
            showErrorView(null);
        }
    }

    /**
     * Hide loading view and display error message
     */
    @Override
    void showErrorView(VolleyError error) {
        View container = getView();

        if (container != null) {
            TextView tvErrorText = container.findViewById(R.id.tvErrorText);

            // The order of the checks matters: any error without a networkResponse shows the
            // no-connection text before the server, parse and timeout types are tested, so a
            // timeout that got no answer counts as no connection.
            if (error == null) {
                tvErrorText.setText(R.string.error_temp_no_details);
            } else if (error instanceof NetworkError || error instanceof RedirectError
                    || error.networkResponse == null) {
                tvErrorText.setText(R.string.error_no_connection);
            } else if (error instanceof ServerError
                    || error instanceof ParseError
                    || error instanceof TimeoutError) {
                tvErrorText.setText(R.string.error_server_error);
            } else if (error instanceof AuthFailureError) {
                tvErrorText.setText(R.string.error_unauthorized);
            } else {
                tvErrorText.setText(R.string.error_unknown);
            }

            // Only the loading indicator is hidden here; the details container keeps whatever
            // visibility the layout gave it.
            if (container.findViewById(R.id.pbLoading) != null) {
                container.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            }
            tvErrorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the basic and most important details of a lecture
     *
     * @param container the outermost View needed to search for data containers
     * @param details   $LectureDetailResponse.LectureDetail - the details (plain data) of the lecture
     */
    private void setBasicInformation(View container, LectureDetailResponse.LectureDetail details) {
        // Each field either fills its value view or hides its whole row, so an empty value leaves
        // no bare label.
        if (!TextUtils.isEmpty(details.getLectureType())) {
            ((TextView) container.findViewById(R.id.tvLectureType)).setText(details.getLectureType());
        } else {
            container.findViewById(R.id.trLectureType).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(details.getNumber())) {
            ((TextView) container.findViewById(R.id.tvLectureNumber)).setText(details.getNumber());
        } else {
            container.findViewById(R.id.trLectureNumber).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(details.getSws())) {
            ((TextView) container.findViewById(R.id.tvSws)).setText(details.getSws());
        } else {
            container.findViewById(R.id.trSws).setVisibility(View.GONE);
        }

        // Occupancy has no row wrapper, so both the title view and the value view are hidden
        // separately.
        if (!TextUtils.isEmpty(details.getReqApplication())) {
            ((TextView) container.findViewById(R.id.tvOccupancy)).setText(details.getReqApplication());
        } else {
            container.findViewById(R.id.tvOccupancy).setVisibility(View.GONE);
            container.findViewById(R.id.tvOccupancyTitle).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(details.getShortComment())) {
            final TextView tvShortComment = container.findViewById(R.id.tvShortComment);

            // API 24 and later take the explicit legacy HTML mode; older versions use the
            // one-argument form. Only this short comment is trimmed before parsing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvShortComment.setText(Html.fromHtml(details.getShortComment().trim(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvShortComment.setText(Html.fromHtml(details.getShortComment().trim()));
            }

            Linkify.addLinks(tvShortComment, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(tvShortComment, PHONE_PATTERN, PHONE_SCHEME);
            LinkifyCompat.addLinks(tvShortComment, URL_PATTERN, URL_SCHEME, URL_OTHER_SCHEMES, null, null);
        } else {
            container.findViewById(R.id.tvShortCommentTitle).setVisibility(View.GONE);
            container.findViewById(R.id.tvShortComment).setVisibility(View.GONE);
        }
    }

    /**
     * Set the data of possible lecture dates
     *
     * @param container the outermost View needed to search for data containers
     * @param details   $LectureDetailResponse.LectureDetail - the details (plain data) of the lecture
     */
    private void setDates(View container, LectureDetailResponse.LectureDetail details) {
        // For a null or empty date list, the whole dates container is hidden and no rows are
        // built.
        ArrayList<LectureDate> dates = details.getLectureDates();
        LinearLayout containerDates = container.findViewById(R.id.containerDates);
        if (dates == null || dates.isEmpty()) {
            containerDates.setVisibility(View.GONE);
            return;
        }

        RoomsUtil rooms = RoomsUtil.getInstance(container.getContext());
        for (LectureDate dateEntry : dates) {

            // One vertical row per date, holding the time line, the date range and, if known, the
            // room line.
            LinearLayout dateRow = new LinearLayout(container.getContext());
            dateRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dateRow.setOrientation(LinearLayout.VERTICAL);

            TextView tvTime = ViewCreatorFactory.createTextView(container.getContext(), 14, 4, false, false);
            tvTime.setText(getTime(dateEntry));
            dateRow.addView(tvTime);
            dateRow.setBackgroundResource(R.drawable.foreground_selector);

            // Start date and end date
            TextView tvDate = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
            tvDate.setText(getStartAndEndDate(dateEntry));
            dateRow.addView(tvDate);

            String room = dateEntry.getRoom();
            String roomId = dateEntry.getRoomId();

            // getRoom picks the text; a row with neither room nor id gets no room line.
            String roomString = getRoom(room, roomId);
            if (!TextUtils.isEmpty(roomString)) {
                TextView tvRoom = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
                tvRoom.setText(roomString);
                // The row is made clickable only when RoomsUtil knows the room id. The id goes
                // into the tag, which onClick reads, and the key color marks the room as tappable.
                if (rooms.findRoom(roomId) != null) {
                    dateRow.setClickable(true);
                    dateRow.setOnClickListener(this);
                    dateRow.setTag(roomId);
                    tvRoom.setTextColor(ContextCompat.getColor(dateRow.getContext(), R.color.keycolor));
                } else {
                    dateRow.setClickable(false);
                }
                dateRow.addView(tvRoom);
            }
            containerDates.addView(dateRow);
        }
    }

    private String getTime(LectureDate dateEntry) {
        // The format string receives weekday, frequency, start time and end time, in that order.
        return getString(R.string.schedule_detail_date_time, dateEntry.getWeekDay(), dateEntry.getFrequency(), dateEntry.getStartTime(), dateEntry.getEndTime());
    }

    private String getStartAndEndDate(LectureDate dateEntry) {
        // Both dates are formatted with the short date format of the current context.
        return getString(R.string.schedule_detail_date_dates, DateUtil.getShortDateFormat(getContext(), dateEntry.getStartDateAsDate()), DateUtil.getShortDateFormat(getContext(), dateEntry.getEndDateAsDate()));
    }

    /**
     * Builds the room label from the name and the id. With name "Hall 1" and id "K.12", the result
     * is "Hall 1, K.12". If the name equals the id or is empty, only the id is returned. If there
     * is no id, the name is returned, which may be empty or null.
     */
    private String getRoom(String room, String roomId) {
        String roomString;
        if (!TextUtils.isEmpty(room) && !TextUtils.isEmpty(roomId) && !room.equals(roomId)) {
            roomString = room + ", " + roomId;
        } else if (!TextUtils.isEmpty(roomId)) {
            roomString = roomId;
        } else {
            roomString = room;
        }
        return roomString;
    }

    /**
     * Set the data of the assigned lecturers
     *
     * @param container the outermost View needed to search for data containers
     * @param details   $LectureDetailResponse.LectureDetail - the details (plain data) of the lecture
     */
    private void setInstructors(View container, LectureDetailResponse.LectureDetail details) {
        ArrayList<Instructor> instructors = details.getInstructors();

        LinearLayout containerInstructors = container.findViewById(R.id.containerInstructors);

        // For a null or empty instructor list, the container is hidden; otherwise one text line
        // per instructor name is added.
        if (instructors == null || instructors.isEmpty()) {
            containerInstructors.setVisibility(View.GONE);
            return;
        }

        for (Instructor instructorEntry : instructors) {
            TextView tvInstructor = ViewCreatorFactory.createTextView(container.getContext(), 14, 4, false, false);
            tvInstructor.setText(instructorEntry.getName());
            containerInstructors.addView(tvInstructor);
        }
    }

    /**
     * Add details of the lecture to the content container
     */
    private void setContent(View container, LectureDetailResponse.LectureDetail details) {
        // Six optional sections (comment, literature, remark, prerequisites, target group,
        // certificates) each add a heading and an HTML body, linked the same way as the short
        // comment. Unlike the short comment, these values are not trimmed.
        LinearLayout contentContainer = container.findViewById(R.id.containerContent);

        if (!TextUtils.isEmpty(details.getComment())) {

            TextView subTitle = ViewCreatorFactory.createTextView(container.getContext(), 14, 8, true, false);
            subTitle.setText(getString(R.string.schedule_detail_comment));
            contentContainer.addView(subTitle);

            TextView tvContent = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.setText(Html.fromHtml(details.getComment(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvContent.setText(Html.fromHtml(details.getComment()));
            }

            Linkify.addLinks(tvContent, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(tvContent, PHONE_PATTERN, PHONE_SCHEME);
            LinkifyCompat.addLinks(tvContent, URL_PATTERN, URL_SCHEME, URL_OTHER_SCHEMES, null, null);

            contentContainer.addView(tvContent);
        }

        if (!TextUtils.isEmpty(details.getLiterature())) {

            TextView subTitle = ViewCreatorFactory.createTextView(container.getContext(), 14, 8, true, false);
            subTitle.setText(getString(R.string.schedule_detail_literature));
            contentContainer.addView(subTitle);

            TextView tvContent = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.setText(Html.fromHtml(details.getLiterature(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvContent.setText(Html.fromHtml(details.getLiterature()));
            }

            Linkify.addLinks(tvContent, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(tvContent, PHONE_PATTERN, PHONE_SCHEME);
            LinkifyCompat.addLinks(tvContent, URL_PATTERN, URL_SCHEME, URL_OTHER_SCHEMES, null, null);

            contentContainer.addView(tvContent);
        }

        if (!TextUtils.isEmpty(details.getRemark())) {
            TextView subTitle = ViewCreatorFactory.createTextView(container.getContext(), 14, 8, true, false);
            subTitle.setText(getString(R.string.schedule_detail_remark));
            contentContainer.addView(subTitle);

            TextView tvContent = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.setText(Html.fromHtml(details.getRemark(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvContent.setText(Html.fromHtml(details.getRemark()));
            }

            Linkify.addLinks(tvContent, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(tvContent, PHONE_PATTERN, PHONE_SCHEME);
            LinkifyCompat.addLinks(tvContent, URL_PATTERN, URL_SCHEME, URL_OTHER_SCHEMES, null, null);

            contentContainer.addView(tvContent);
        }

        if (!TextUtils.isEmpty(details.getPrerequisites())) {

            TextView subTitle = ViewCreatorFactory.createTextView(container.getContext(), 14, 8, true, false);
            subTitle.setText(getString(R.string.schedule_detail_prerequisites));
            contentContainer.addView(subTitle);

            TextView tvContent = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.setText(Html.fromHtml(details.getPrerequisites(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvContent.setText(Html.fromHtml(details.getPrerequisites()));
            }

            Linkify.addLinks(tvContent, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(tvContent, PHONE_PATTERN, PHONE_SCHEME);
            LinkifyCompat.addLinks(tvContent, URL_PATTERN, URL_SCHEME, URL_OTHER_SCHEMES, null, null);

            contentContainer.addView(tvContent);
        }

        if (!TextUtils.isEmpty(details.getTargetGroup())) {

            TextView subTitle = ViewCreatorFactory.createTextView(container.getContext(), 14, 8, true, false);
            subTitle.setText(getString(R.string.schedule_detail_target_group));
            contentContainer.addView(subTitle);

            TextView tvContent = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.setText(Html.fromHtml(details.getTargetGroup(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvContent.setText(Html.fromHtml(details.getTargetGroup()));
            }

            Linkify.addLinks(tvContent, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(tvContent, PHONE_PATTERN, PHONE_SCHEME);
            LinkifyCompat.addLinks(tvContent, URL_PATTERN, URL_SCHEME, URL_OTHER_SCHEMES, null, null);

            contentContainer.addView(tvContent);
        }

        if (!TextUtils.isEmpty(details.getCertificates())) {

            TextView subTitle = ViewCreatorFactory.createTextView(container.getContext(), 14, 8, true, false);
            subTitle.setText(getString(R.string.schedule_detail_certificates));
            contentContainer.addView(subTitle);

            TextView tvContent = ViewCreatorFactory.createTextView(container.getContext(), 14, 0, false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.setText(Html.fromHtml(details.getCertificates(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvContent.setText(Html.fromHtml(details.getCertificates()));
            }

            Linkify.addLinks(tvContent, Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(tvContent, PHONE_PATTERN, PHONE_SCHEME);
            LinkifyCompat.addLinks(tvContent, URL_PATTERN, URL_SCHEME, URL_OTHER_SCHEMES, null, null);

            contentContainer.addView(tvContent);
        }

        // Each section adds exactly two views, so a count of 1 means the container holds only one
        // view of its own and no section had text; the container is then hidden.
        if (contentContainer.getChildCount() == 1) {
            contentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasShareMenuItem() {
        // Stays false until a detail is stored; onResponse invalidates the options menu so this is
        // asked again.
        return mLectureDetails != null;
    }

    @Override
    protected void shareContent() {
        // Builds the share text from the title, a dates block, an instructor list and the share
        // link. mLectureDetails is read without a null check, because the share item exists only
        // once hasShareMenuItem returns true.
        StringBuilder shareText = new StringBuilder();
        if (!TextUtils.isEmpty(mLectureDetails.getTitle())) {
            shareText.append(mLectureDetails.getTitle());
            shareText.append("\n\n");
        }
        if (mLectureDetails.getLectureDates() != null && !mLectureDetails.getLectureDates().isEmpty()) {
            shareText.append(getString(R.string.schedule_detail_dates));
            shareText.append(": \n");
            for (LectureDate dateEntry : mLectureDetails.getLectureDates()) {
                shareText.append(getTime(dateEntry));
                shareText.append("\n");
                shareText.append(getStartAndEndDate(dateEntry));
                shareText.append("\n");
                // Uses the same label as the screen, but appends it even when getRoom returns an
                // empty name.
                shareText.append(getRoom(dateEntry.getRoom(), dateEntry.getRoomId()));
                shareText.append("\n\n");
            }
        }
        if (mLectureDetails.getInstructors() != null && !mLectureDetails.getInstructors().isEmpty()) {
            shareText.append(getString(R.string.schedule_detail_assigned_lecturers));
            shareText.append(": \n");
            for (Instructor instructorEntry : mLectureDetails.getInstructors()) {
                shareText.append(instructorEntry.getName());
                shareText.append("\n");
            }
        }

        // A blank line separates the text from the link only when something came before it. With
        // just a title "X", the text is "X", two line breaks, a third one added here, then the
        // link.
        if (!TextUtils.isEmpty(shareText.toString())) {
            shareText.append("\n");
        }
        // The link is built from mLectureId, even when that id is empty.
        shareText.append(ShareUtil.getShareUrlForLecture(mLectureId));
        Context context = getContext();
        // getContext() is null once the fragment is detached, and then no share intent is started.
        if (context != null) {
            IntentUtil.startShareIntent(context, getString(R.string.share_title_lecture), shareText.toString());
        }
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The callback can arrive after the fragment has left its activity; it is then ignored,
        // because no view exists to update.
        if (getActivity() == null) {
            // not onto anything yet, response not required
            return;
        }

        showErrorView(error);
    }

    @Override
    public void onResponse(LectureDetailResponse response, int statusCode) {
        if (getActivity() == null) {
            // not onto anything yet, response not required
            return;
        }

        if (response != null) {
            mLectureDetails = response.getLectureDetail();
            // The menu is invalidated before the data is filled in, so the share item can appear
            // now that mLectureDetails is set.
            getActivity().invalidateOptionsMenu();
            setData();
        } else {
            // A null response gets the same "no details" message as a response without a detail
            // object.
            showErrorView(null);
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // Only date rows with a known room carry a String tag, so other views passed here start no
        // room intent.
        if (activity != null && v.getTag() != null && v.getTag() instanceof String) {
            IntentUtil.startRoomIntent(activity, (String) v.getTag());
        }
    }
}
