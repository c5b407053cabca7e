/*
 * Shows one person's name and contact entries. The arguments carry either a full Person under
 * "personItem" or only an id under "id". When the person lacks details, or only the id is known,
 * the fragment asks the backend for that one person and fills the view from onResponse; otherwise
 * it fills the view at once. setData also turns on the options menu and registers with RoomsUtil
 * so the contact list redraws once the room list loads. The menu toggles favorites and adds the
 * person to the phone contacts after the WRITE_CONTACTS permission is held. onDestroyView removes
 * that listener. Sharing a contact composes plain text from the person and that contact.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.adapter.PersonContactAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.itemdecoration.PersonDividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.model.PersonsResponse.Person;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.util.FavoritesUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.norrovio.android.uniwuppertal.util.ShareUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class PersonDetailFragment extends BaseFragment implements RoomsUtil.RoomListener, Response.Listener<PersonsResponse>, Response.ErrorListener, PersonContactAdapter.OnSharePersonContactClickedListener{

    /**
     * Set from the arguments or replaced by the single person in a backend response.
     */
    private Person mPerson;
    /**
     * Whether the room list was already loaded when setData ran; if so, onRoomListLoaded skips the
     * redraw.
     */
    private boolean mRoomListLoaded;
    /**
     * Created in setData and redrawn by onRoomListLoaded.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Matched in onRequestPermissionsResult to reopen the add-contact dialog.
     */
    private static final int REQUEST_PERMISSION_CONTACT = 110;
    /**
     * Built in setData as the title plus a space, if a title exists, followed by first and last
     * name. For example, "T", "F" and "L" give "T F L"; with no title it is "F L".
     */
    private String mPersonName;

    public PersonDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_person_detail, container, false);

        mPerson = null;
        // A view recreated from the back stack has no person until setData runs again.
        setHasOptionsMenu(false);
        String personId = null;

        Bundle args = getArguments();
        if (args != null) {
            mPerson = (Person) args.getSerializable("personItem");
            // The id is consulted only when no Person object was passed.
            if(mPerson == null) {
                personId = args.getString("id");
            }
        }

        if (mPerson != null && !TextUtils.isEmpty(mPerson.getUid())) {
            if (!mPerson.hasDetails() ) { // details aren't set, first try to get more data from the backend
                // load data
                ArrayList<String> ids = new ArrayList<>();
                ids.add(mPerson.getUid());
                // The uid goes in a one-element list; onResponse accepts only a response with
                // exactly one person.
                ServiceInterface.getInstance(activity).getPersonDetails(ids, this, this);

            } else { // details are set, simply display the data
                setData(view);
            }
        } else if (!TextUtils.isEmpty(personId)){
            // only the id is known, load the person data
            ArrayList<String> ids = new ArrayList<>();
            ids.add(personId);
            ServiceInterface.getInstance(activity).getPersonDetails(ids, this, this);
        } else {
            // Neither a person with a uid nor an id was passed, so the loading indicator is
            // replaced by a fixed error text.
            final TextView tvErrorText = view.findViewById(R.id.tvErrorText);
            tvErrorText.setText(R.string.person_error_no_data_long);
            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            tvErrorText.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = view.findViewById(R.id.listContacts);
        // Set in every branch, because setData later only adds the decoration and the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        return view;
    }

    private void setData(View view) {
        final FragmentActivity activity = getActivity();
        // Does nothing when the view or activity is already gone, as when a backend response
        // arrives late.
        if (view != null && activity != null) {
            // The menu is enabled only here, after mPerson is set, because onPrepareOptionsMenu
            // reads its uid.
            setHasOptionsMenu(true);
            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            view.findViewById(R.id.containerName).setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(mPerson.getSalutation())) {
                ((TextView) view.findViewById(R.id.tvSalutation)).setText(mPerson.getSalutation());
            } else {
                view.findViewById(R.id.tvSalutation).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.tvName)).setText(mPerson.getName(activity, false, ""));

            RecyclerView recyclerView =  view.findViewById(R.id.listContacts);
            recyclerView.setVisibility(View.VISIBLE);

            recyclerView.setHasFixedSize(true);

            RecyclerView.ItemDecoration itemDecoration = new PersonDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);

            mAdapter = new PersonContactAdapter(activity, mPerson.getContacts());
            ((PersonContactAdapter) mAdapter).setShareClickListener(this);
            recyclerView.setAdapter(mAdapter);

            // Read before registering, so onRoomListLoaded can tell whether the rows were built
            // without room data.
            mRoomListLoaded = RoomsUtil.getInstance(activity).isRoomListLoaded();
            RoomsUtil.getInstance(activity).addRoomListener(this);

            mPersonName = mPerson.getTitle();
            if(!TextUtils.isEmpty(mPersonName)) {
                mPersonName = mPersonName+" ";
            } else {
                mPersonName = "";
            }
            mPersonName += mPerson.getFirstName()+ " " +mPerson.getLastName();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.person_detail_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of add and delete is visible, depending on the stored favorite state.
        boolean isFavorite = FavoritesUtil.getInstance(getActivity()).isPersonFavorite(mPerson.getUid());
        menu.findItem(R.id.menu_add_favorite).setVisible(!isFavorite);
        menu.findItem(R.id.menu_delete_favorite).setVisible(isFavorite);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        if (activity != null) {
            switch (item.getItemId()) {
                case R.id.menu_add_favorite:
                    addFavorite(activity);
                    return true;
                case R.id.menu_add_person:
                    showPersonAddDialog();
                    return true;
                case R.id.menu_delete_favorite:
                    FavoritesUtil.getInstance(activity).deletePersonFromFavorites(mPerson);
                    // Invalidating makes onPrepareOptionsMenu run again and swap the add and
                    // delete items.
                    activity.invalidateOptionsMenu();
                    Toast.makeText(activity, getString(R.string.person_favorite_deleted, mPersonName), Toast.LENGTH_SHORT).show();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is torn down so RoomsUtil stops calling back into this
        // fragment.
        RoomsUtil.getInstance(getContext()).removeRoomListener(this);
        super.onDestroyView();
    }

            @Override
    protected String getTitle() {
        return getString(R.string.drawer_people);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dialog opens only if every requested permission was granted. An empty result array
        // also passes this check, but showPersonAddDialog checks the permission again before
        // showing anything.
        int grantedCount = 0;
        for(int value : grantResults) {
            if(value == PackageManager.PERMISSION_GRANTED) {
                grantedCount++;
            }
        }

        if(grantedCount == grantResults.length) {
            if (requestCode == REQUEST_PERMISSION_CONTACT) {
                showPersonAddDialog();
            }
        }
    }

    private void addFavorite(@NonNull Activity activity) {
        FavoritesUtil.getInstance(activity).addPersonAsFavorite(mPerson);
        // Invalidating swaps the menu to show the delete item.
        activity.invalidateOptionsMenu();
        Toast.makeText(activity, getString(R.string.person_favorite_added, mPersonName), Toast.LENGTH_SHORT).show();
    }

    private void showPersonAddDialog() {
        // When the permission is missing, checkPermission returns false and starts a request, and
        // the dialog then opens from onRequestPermissionsResult.
        if(getContext() != null && checkPermission(Manifest.permission.WRITE_CONTACTS, REQUEST_PERMISSION_CONTACT)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.person_add_contact_dialog, mPersonName))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // The boolean returned by IntentUtil.addContact selects the success or
                        // error toast.
                        if (IntentUtil.addContact(getContext(), mPerson)){
                            Toast.makeText(getContext(), getString(R.string.person_add_contact_success, mPersonName), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.person_add_contact_error), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {});
            builder.create().show();
        }
    }

    /**
     * Returns true only if the permission is already held. Otherwise it starts a request and
     * returns false; without an activity it returns false and requests nothing.
     */
    private boolean checkPermission(@NonNull String permission, int requestCode) {
        final FragmentActivity activity = getActivity();
        if(activity == null) {
            return false;
        }
        boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

        if(!hasPermission) {
            requestPermissions(new String[] { permission },
                    requestCode);
        }

        return hasPermission;
    }

    @Override
    public void onRoomListLoaded(ArrayList<Room> roomList) {
        // Redraws only when the room list arrived after setData built the adapter.
        if (!mRoomListLoaded) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showErrorView(error);
    }

    @Override
    public void onResponse(PersonsResponse response, int statusCode) {
        // Zero or several persons count as failure and show the error view without an error
        // object.
        if(response != null && response.getPersons().size() ==1) {
            mPerson = response.getPersons().get(0);
            // If the view is already gone, getView returns null and setData does nothing.
            setData(getView());
        } else {
            showErrorView(null);
        }

    }

    @Override
    public void onSharePersonContact(Person.Contact contact) {
        if(getContext() != null ) {
            StringBuilder builder = new StringBuilder();
            if(!TextUtils.isEmpty(mPerson.getGender())) {
                builder.append(mPerson.getGender());
                builder.append(" ");
            }
            if(!TextUtils.isEmpty(mPersonName)) {
                builder.append(" ");
                builder.append(mPersonName);
                builder.append("\n\n");
            }

            if(contact != null) {
                if(!TextUtils.isEmpty(contact.getName())) {
                    builder.append(getString(R.string.share_person_organisation_unit, contact.getName()));
                    builder.append("\n");
                }

                if(contact.getPhones() != null && !contact.getPhones().isEmpty()) {
                    for(String phone : contact.getPhones()) {
                        builder.append(getString(R.string.share_person_phone, phone));
                        builder.append("\n");
                    }
                }

                if(contact.getMobiles() != null && !contact.getMobiles().isEmpty()) {
                    for(String mobile : contact.getMobiles()) {
                        // Mobile numbers use the same phone format string as landline numbers.
                        builder.append(getString(R.string.share_person_phone, mobile));
                        builder.append("\n");
                    }
                }

                if(contact.getFax() != null && !contact.getFax().isEmpty()) {
                    for(String fax : contact.getFax()) {
                        builder.append(getString(R.string.share_person_fax, fax));
                        builder.append("\n");
                    }
                }


                if(contact.getUri() != null && !contact.getUri().isEmpty()) {
                    for(String uri : contact.getUri()) {
                        builder.append(getString(R.string.share_person_web, uri));
                        builder.append("\n");
                    }
                }

                if(contact.getMails() != null && !contact.getMails().isEmpty()) {
                    for(String mail : contact.getMails()) {
                        builder.append(getString(R.string.share_person_mail, mail));
                        builder.append("\n");
                    }
                }

                if(contact.getRooms() != null && !contact.getRooms().isEmpty()) {
                    for(String room : contact.getRooms()) {
                        builder.append(getString(R.string.share_person_room, room));
                        builder.append("\n");
                    }
                }

                // This closing blank line, which separates the contact lines from the share URL,
                // is added only when a contact was given.
                builder.append("\n");
            }

            // The URL is appended only when it is non-empty.
            String shareUrl = ShareUtil.getShareUrlForPerson(mPerson);
            if(!TextUtils.isEmpty(shareUrl)) {
                builder.append(shareUrl);
            }

            IntentUtil.startShareIntent(getContext(),  getString(R.string.share_title_person), builder.toString());
        }
    }
}
