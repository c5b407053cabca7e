/*
 * Builds and launches Android intents for dialing, browsing, mailing, sharing, creating calendar
 * events and opening a room detail screen, plus a batched insert of a person into the device
 * contacts. The methods are static and hold no state. The short overloads pass empty strings, null
 * or extracted values on to one full-argument version. For example, the iCalendar variant of
 * startCalendarIntent reads the component's properties and hands them to the overload taking plain
 * values, which builds the intent.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;

import de.uniwuppertal.campusapp.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.property.DtStart;

public class IntentUtil {
    /**
     * Log tag for calendar date parse errors and contact batch failures.
     */
    private static final String TAG = IntentUtil.class.getSimpleName();

    /**
     * Start a phone call intent for the number
     */
    public static void startPhoneIntent(Context context, String number) {
        // A null or empty number is ignored and no activity starts.
        if (!TextUtils.isEmpty(number)) {
            // Every non-digit, including an existing plus sign, spaces and dashes, is stripped and
            // one plus is prepended, so "+1 555 0100" becomes "tel:+15550100". ACTION_VIEW with a
            // tel URI opens the dialer rather than placing the call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+" + number.replaceAll("\\D", "")));
            context.startActivity(intent);
        }
    }

    /**
     * Start new WebIntent with url
     */
    public static void startWebIntent(Context context, String url) {
        // The url must be non-null, since getWebIntent calls startsWith on it.
        context.startActivity(getWebIntent(url));
    }

    /**
     * Return new WebIntent. Will prepend https if the url has no http or https scheme
     */
    public static Intent getWebIntent(String url) {
        String saveUrl = url;
        if(!(url.startsWith("https") || url.startsWith("http"))) {
            saveUrl = "https://" + url;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(saveUrl));
    }

    public static void startMailIntent(Context context, String email) {
        // The full overload drops the empty subject and text, so the mail starts with only the
        // recipient.
        startMailIntent(context, email, "", "");
    }

    public static void startMailIntent(Context context, String email, String subject) {
        startMailIntent(context, email, subject, "");
    }

    public static void startMailIntent(Context context, String email, String subject, String text) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle mail. The
        // recipient travels in EXTRA_EMAIL, which takes a String array.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // Extras are added only when non-empty, so overloads passing "" leave subject and body
        // unset.
        if(!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if(!TextUtils.isEmpty(text)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            // If no app handles the mailto intent, fall back to a plain text send intent
            context.startActivity(Intent.createChooser(emailIntent, context.getText(R.string.chooser_mail)));
        } catch (android.content.ActivityNotFoundException ex) {
            // The fallback ACTION_SEND with type text/plain can be handled by any app that accepts
            // plain text, not only mail apps. It carries the same recipient, subject and text.
            Intent emailIntent2 = new Intent(Intent.ACTION_SEND);
            emailIntent2.setType("text/plain");
            emailIntent2.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            if(!TextUtils.isEmpty(subject)) {
                emailIntent2.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if(!TextUtils.isEmpty(text)) {
                emailIntent2.putExtra(Intent.EXTRA_TEXT, text);
            }
            // This second startActivity is not inside a try, so an ActivityNotFoundException here
            // reaches the caller.
            context.startActivity(Intent.createChooser(emailIntent2, context.getText(R.string.chooser_mail)));
        }
    }

    /**
     * Add an event to calendar identified by passed data
     */
    public static void startCalendarIntent(Context context, Component eventComponent) {
        Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
        calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
        long eventStart = 0;
        long eventEnd = 0;
        // A missing DTSTART or DTEND, or a value that fails to parse, leaves the time at 0. The
        // full overload treats 0 as unset and omits it.
        if(eventComponent.getProperty(Property.DTSTART) != null) {
            try {
                // The raw property string is parsed into a DtStart to get a Date. getTime gives
                // the epoch milliseconds that the calendar extras take.
                DtStart dtStart = new DtStart(eventComponent.getProperty(Property.DTSTART).getValue());
                eventStart = dtStart.getDate().getTime();
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if(eventComponent.getProperty(Property.DTEND) != null) {
            try {
                // The DTEND value goes through a DtStart as well, reusing its date parsing for the
                // end time.
                DtStart dtStart = new DtStart(eventComponent.getProperty(Property.DTEND).getValue());
                eventEnd = dtStart.getDate().getTime();
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // Absent text properties stay empty strings rather than null, and the full overload's
        // isEmpty checks skip them.
        String eventCategory = "";
        if(eventComponent.getProperty(Property.CATEGORIES) != null) {
            eventCategory = eventComponent.getProperty(Property.CATEGORIES).getValue();
        }
        String eventSummary = "";
        if(eventComponent.getProperty(Property.SUMMARY) != null) {
            eventSummary = eventComponent.getProperty(Property.SUMMARY).getValue();
        }
        String eventDescription = "";
        if(eventComponent.getProperty(Property.DESCRIPTION) != null) {
            eventDescription = eventComponent.getProperty(Property.DESCRIPTION).getValue();
        }
        String eventLocation = "";
        if(eventComponent.getProperty(Property.LOCATION) != null) {
            eventLocation = eventComponent.getProperty(Property.LOCATION).getValue();
        }
        String eventOrganizer = "";
        if(eventComponent.getProperty(Property.ORGANIZER) != null) {
            eventOrganizer = eventComponent.getProperty(Property.ORGANIZER).getValue();
        }
        startCalendarIntent(context, eventStart, eventEnd, eventCategory, eventSummary,
                eventDescription, eventLocation, eventOrganizer);
    }

    public static void startCalendarIntent(Context context, long eventStart, long eventEnd,
                                           String eventCategory, String eventSummary,
                                           String eventDescription, String eventLocation,
                                           String eventOrganizer) {
        Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
        calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
        // Times of 0 or less are left out, so the begin and end are not preset in the calendar
        // app.
        if(eventStart > 0) {
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart);
        }
        if(eventEnd > 0) {
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd);
        }
        // The title joins category and summary. "Lecture" and "Math" give "Lecture: Math", a
        // summary alone gives "Math", and a category alone stays "Lecture". The title extra is set
        // even when both are empty.
        if(!TextUtils.isEmpty(eventSummary)) {
            if(!TextUtils.isEmpty(eventCategory)) {
                eventCategory += ": ";
            }
            eventCategory += eventSummary;
        }
        calendarIntent.putExtra(CalendarContract.Events.TITLE, eventCategory);
        if(!TextUtils.isEmpty(eventDescription)) {
            calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, eventDescription);
        }
        if(!TextUtils.isEmpty(eventLocation)) {
            calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        }
        if(!TextUtils.isEmpty(eventOrganizer)) {
            calendarIntent.putExtra(CalendarContract.Events.ORGANIZER, eventOrganizer);
        }
        // ACTION_INSERT on the events URI opens the calendar app's editor prefilled with these
        // extras, and the user confirms the event there.
        context.startActivity(calendarIntent);
    }

    /**
     * Add an contact to the local Android contact storage. If the the person has been added to the
     * contacts it returns true otherwise false.
     */
    public static boolean addContact(Context context, PersonsResponse.Person person) {
        // The result starts true, and only the batch failure below turns it false. Exceptions
        // thrown while building the operations are not caught here.
        boolean addSuccess = true;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This raw contact insert must stay first, because every data row below back-references
        // index 0 to get the raw contact id this insert generates. A null account type and name
        // give a contact that belongs to no account.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The name row carries the given and family name. The title, when present, goes into the
        // name prefix field.
        ContentProviderOperation.Builder contactNameBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, person.getFirstName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, person.getLastName());
        if (!TextUtils.isEmpty(person.getTitle())) {
            contactNameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, person.getTitle());
        }

        ops.add(contactNameBuilder.build());
        // The organization row uses the company string resource, the same for every person added.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, context.getString(R.string.company))
                .build());

        // Each contact entry of the person adds one data row per phone, mobile, mail, web address
        // and fax, each typed as a work entry. Empty lists add no rows.
        for(PersonsResponse.Person.Contact contact : person.getContacts()) {
            for(String phone : contact.getPhones()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        .build());
            }
            for(String phone : contact.getMobiles()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                        .build());
            }
            for(String mail : contact.getMails()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, mail)
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .build());
            }
            for(String uri : contact.getUri()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.DATA, uri)
                        .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK)
                        .build());
            }
            // Fax numbers use the phone MIME type and differ from other numbers only by the work
            // fax type.
            for(String fax : contact.getFax()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                        .build());
            }
        }
        try {
            // applyBatch runs all operations in one call under the contacts authority. A
            // RemoteException or OperationApplicationException is logged and reported as false.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Error while adding contact", e);
            addSuccess = false;
        }
        return addSuccess;
    }

    /**
     * Start the {@link SingleDetailActivity} with the roomQrCode as passed extra information to the
     * activity.
     * @param roomQrCode The room identification code
     */
    public static void startRoomIntent(Context context, String roomQrCode) {
        // The extra keys "roomId" and "singleActivityType" are plain strings here, so they must
        // match the keys the receiving activity looks up.
        Intent roomIntent = new Intent(context, SingleDetailActivity.class);
        roomIntent.putExtra("roomId", roomQrCode);
        roomIntent.putExtra("singleActivityType", ExtraConstants.TYPE_LECTURE_HALL);
        context.startActivity(roomIntent);
    }

    /**
     *
     * Use an {@link FileProvider} to share the data to other
     * applications.
     *
     * @param subject The desired subject if any app will show this information. For instance as
     *                subject in a e-mail app.
     * @param text The desired extra text on the receiving application.
     * @param file The file which must be shared.
     */
    public static void startShareIntent(Context context, String subject, String text, File file) {
        //create the send intent
        Intent shareIntent =
                new Intent(Intent.ACTION_SEND);

        //set the action
        shareIntent.setAction(Intent.ACTION_SEND);

        //add text and subject
        shareIntent.putExtra(Intent.EXTRA_TEXT,text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // If a file is passed for sharing put the URI reference as a extra to the intent.
        if (file != null) {
            // Uri from provider
            Uri uriToFile =
                    FileProvider.getUriForFile(context,"de.uniwuppertal.campusapp.fileprovider",file);
            // getUriForFile above needs the authority declared for the FileProvider in the
            // manifest and a file inside one of its configured paths, else it throws
            // IllegalArgumentException.
            if (uriToFile != null) {
                // Receivers get a content URI rather than a file path, and EXTRA_STREAM lets them
                // open it through the provider.
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToFile);
            }
        }

        //set the type
        shareIntent.setType("text/plain");
        // The type stays text/plain even when a file stream is attached, so the chooser lists apps
        // that accept plain text.
        context.startActivity(
                Intent.createChooser(shareIntent,context.getText(R.string.share_title_intent_chooser)));
    }

    /**
     * Share the printText via and intent. A subsequent {@link IntentUtil#startShareIntent(Context, String, String, File)}
     * without @{@link File} parameter.
     *
     * @param printText The user visible text which is accessible by e-mail, SMS, WhatsApp and so on.
     */
    public static void startShareIntent(Context context, String subject, String printText) {
        // Passing null skips the FileProvider step, so only subject and text are shared.
        startShareIntent(context,subject,printText,null);
    }
}
