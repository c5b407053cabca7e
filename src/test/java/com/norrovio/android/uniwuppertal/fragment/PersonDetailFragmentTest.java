/*
 * Robolectric tests of the person detail screen in SingleDetailActivity. The screen is opened
 * either with a person id, which it loads from the test backend, or with a Person object carried
 * in the intent. The tests check the salutation and name header, the per-unit contact blocks of a
 * RecyclerView and the intents their rows start, the contacts insert that follows the permission
 * request and a confirmation dialog, and the share text of one block. open blocks until the name
 * container shows, so the helpers that follow can rely on loaded data.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.model.PersonsResponse.Person;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonDetailFragmentTest {

    /**
     * Set by open, or directly by the test that builds its own intent.
     */
    private SingleDetailActivity activity;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private void open(String uid) {
        // singleActivityType 0 is the value the person tests use, while a room row later sends 1.
        // The id extra makes the screen fetch the person.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleDetailActivity.class)
                .putExtra("singleActivityType", 0).putExtra("id", uid);
        activity = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        // The name container becomes visible only once the person has loaded. The wait is bounded
        // at 20 seconds.
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.containerName).getVisibility() == View.VISIBLE, 20000));
    }

    /** A person without a gender is greeted by the title alone. */
    @Test
    public void aPersonWithoutAGenderIsGreetedByTheTitle() {
        // Gson's fromJson accepts the unquoted keys and single quotes. The Person has no gender
        // field, and the salutation is read straight after setup with no wait.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleDetailActivity.class).putExtra("singleActivityType", 0)
                .putExtra("personItem", new Gson().fromJson("{uid:'p2001',first_name:'Eva',last_name:'Neumann',title:'Dr.',hasDetails:true}", Person.class));
        activity = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        assertEquals("Dr.", ((TextView) activity.findViewById(R.id.tvSalutation)).getText().toString());
    }

    private View block(int index) {
        RecyclerView list = activity.findViewById(R.id.listContacts);
        // Unit block n sits at adapter position n + 1. Scrolling there makes the RecyclerView bind
        // that holder before the lookup.
        list.scrollToPosition(index + 1);
        MainLooper.idleUntil(() -> true, 0);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw a NullPointerException here.
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private static TextView row(View block, int listId, int index) {
        // Each contact list in a block holds one TextView per phone, mail, web address or room, in
        // order.
        return (TextView) ((ViewGroup) block.findViewById(listId)).getChildAt(index);
    }

    @Test
    public void contactsShowPerUnitAndOpenDialerMailBrowserAndRoom() {
        open("p1001");
        assertEquals("Frau Prof. Dr.", ((TextView) activity.findViewById(R.id.tvSalutation)).getText().toString());
        assertEquals("ALBERS, Anna", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        View unit = block(0);
        // a room is a link once the room list is known (a list arriving later binds the block again)
        assertTrue(MainLooper.idleUntil(() -> row(unit, R.id.llRoomList, 0).hasOnClickListeners(), 20000));
        assertEquals(1, ((ViewGroup) unit.findViewById(R.id.llRoomList)).getChildCount());
        // The unit has exactly one room and one phone, so index 0 is the only row of each.
        assertEquals(1, ((ViewGroup) unit.findViewById(R.id.llPhoneList)).getChildCount());
        row(unit, R.id.llPhoneList, 0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:+492024391001", dial.getDataString());
        row(unit, R.id.llMailList, 0).performClick();
        // The mail row starts a chooser. The SENDTO intent is its EXTRA_INTENT, and the first
        // entry of the address array is the person's mail address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("albers@campus.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        row(unit, R.id.llWebList, 0).performClick();
        assertEquals("https://www.campus.example/personen/albers", shadowOf(activity).getNextStartedActivity().getDataString());
        row(unit, R.id.llRoomList, 0).performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        // The room row reopens the detail activity with type 1 and the room id.
        assertEquals(1, room.getIntExtra("singleActivityType", -1));
        assertEquals("K.11.10", room.getStringExtra("roomId"));
    }

    @Test
    public void addingToContactsAsksPermissionAndConfirmationThenWritesTheContact() {
        open("p1001");
        // The menu item only requests WRITE_CONTACTS at this point. Nothing is written yet.
        shadowOf(activity).clickMenuItem(R.id.menu_add_person);
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Granting in the shadow and then calling onRequestPermissionsResult by hand plays back
        // the system's answer, using the request code the activity itself sent.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Prof. Dr. Anna Albers zu den Kontakten hinzufügen?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button runs the insert. The looper call lets it finish before the
        // operations are read.
        MainLooper.idleUntil(() -> true, 0);

        // one raw contact, then name, company and each phone, mail, web address and fax of the person
        List<ContentProviderOperation> ops = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // The raw contact plus six data rows.
        assertEquals(7, ops.size());
        List<String> rows = new ArrayList<>();
        for (ContentProviderOperation op : ops.subList(1, ops.size())) {
            // Data rows point to the raw contact by a back reference to result 0. Resolving them
            // against one fake result whose URI ends in 7 must therefore give RAW_CONTACT_ID 7 in
            // every row.
            ContentValues row = op.resolveValueBackReferences(new ContentProviderResult[]{new ContentProviderResult(Uri.parse("content://c/7"))}, 1);
            assertEquals(7, (int) row.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID));
            // Each row becomes "mime-subtype DATA1 DATA2", plus DATA3 and DATA4 when DATA3 is
            // present, so one list comparison checks all rows in order.
            rows.add(row.getAsString(ContactsContract.Data.MIMETYPE).replace("vnd.android.cursor.item/", "") + " "
                    + row.getAsString(ContactsContract.Data.DATA1) + " " + row.getAsString(ContactsContract.Data.DATA2)
                    + (row.containsKey(ContactsContract.Data.DATA3) ? " " + row.getAsString(ContactsContract.Data.DATA3) + " " + row.getAsString(ContactsContract.Data.DATA4) : ""));
        }
        // In the name row DATA1, the display name, is null, DATA2 and DATA3 are the given and
        // family name, and DATA4 is the prefix. The other trailing numbers are ContactsContract
        // type codes: phone 3 is work, phone 4 work fax, email 2 work and website 5 work.
        assertEquals(Arrays.asList("name null Anna Albers Prof. Dr.", "organization Universität Wuppertal null",
                "phone_v2 +49 202 439-1001 3", "email_v2 albers@campus.example 2",
                "website https://www.campus.example/personen/albers 5", "phone_v2 +49 202 439-1009 4"), rows);
        assertEquals("Prof. Dr. Anna Albers wurde zu den Kontakten hinzugefügt.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAContactBlockSendsItsText() {
        open("p1009");
        RecyclerView list = activity.findViewById(R.id.listContacts);
        // Three adapter items, which means the header position 0 and unit blocks at positions 1
        // and 2.
        assertEquals(3, list.getAdapter().getItemCount());
        // block(1) reads adapter position 2, the second unit.
        block(1).findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Kontakt", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The double space after the salutation and the two trailing newlines are part of the
        // expected text.
        assertEquals("Herr  Prof. Paul Weber\n\nEinrichtung: Sprachlehrinstitut\nTelefon: +49 202 439-1010\n"
                + "E-Mail: sprachen@campus.example\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
