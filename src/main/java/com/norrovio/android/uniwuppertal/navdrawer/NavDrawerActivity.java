/*
 * Hosts the app's main screen: a toolbar, a drawer list of navigation items and one content frame
 * whose fragment is replaced when an item is picked, a share link is opened, a new intent arrives
 * or back is pressed. getFragment takes fixed positions from NavDrawerConstants, while
 * mCurrentSelectedPosition keeps the drawer row from NavDrawerUtil.mapFixedIndexToDynamic, so the
 * two numberings must not be mixed. onCreate shows the first fragment and builds the drawer, and
 * onStart reloads the URL and menu config into the adapter. A selection below zero means the home
 * fragment with the sharp background; any other selection uses the blurred one.
 */
package com.norrovio.android.uniwuppertal.navdrawer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.activity.BaseActivity;
import com.norrovio.android.uniwuppertal.backend.NavDrawerUtil;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.dialog.ChangelogDialog;
import com.norrovio.android.uniwuppertal.fragment.ActionListFragment;
import com.norrovio.android.uniwuppertal.fragment.CourseFragment;
import com.norrovio.android.uniwuppertal.fragment.EventListFragment;
import com.norrovio.android.uniwuppertal.fragment.HomeFragment;
import com.norrovio.android.uniwuppertal.fragment.ImprintFragment;
import com.norrovio.android.uniwuppertal.fragment.InfoFragment;
import com.norrovio.android.uniwuppertal.fragment.LectureHallsFragment;
import com.norrovio.android.uniwuppertal.fragment.LibraryListFragment;
import com.norrovio.android.uniwuppertal.fragment.MenuItemFragment;
import com.norrovio.android.uniwuppertal.fragment.MenuOverviewFragment;
import com.norrovio.android.uniwuppertal.fragment.MyIdCardsFragment;
import com.norrovio.android.uniwuppertal.fragment.MyStudyFragment;
import com.norrovio.android.uniwuppertal.fragment.NewsListFragment;
import com.norrovio.android.uniwuppertal.fragment.PersonsFragment;
import com.norrovio.android.uniwuppertal.fragment.SettingsFragment;
import com.norrovio.android.uniwuppertal.fragment.TimetableFragment;
import com.norrovio.android.uniwuppertal.model.NavDrawerConfigResponse;
import com.norrovio.android.uniwuppertal.model.NavDrawerItem;
import com.norrovio.android.uniwuppertal.util.CommonUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.ShareUtil;

import de.uniwuppertal.campusapp.R;

import java.util.List;

/**
 * This class represents the activity with the custom navigation drawer.
 */
public class NavDrawerActivity extends BaseActivity implements NavDrawerRecyclerAdapter.OnItemClickListener,
		DialogInterface.OnDismissListener {

	private DrawerLayout mDrawerLayout;
	private RecyclerView mDrawerList;
	private View mDrawerListContainer;
	private ActionBarDrawerToggle mDrawerToggle;
	private ImageView mIvBackground;
	/**
	 * Cleared while the drawer opens so the options menu can hide its items, and set again once
	 * the drawer is nearly shut.
	 */
	private boolean mShowActionItems = true;
	/**
	 * Read from preferences when the changelog dialog is dismissed; while true, the next
	 * near-close of the drawer records that the first start is done.
	 */
	private boolean mIsFirstStart = false;
	/**
	 * Toolbar title from before the drawer opened, restored when it closes; emptied on each
	 * fragment switch so an old title is not put back over the new screen.
	 */
	private CharSequence mActionBarBackupTitle;
	/**
	 * Drawer row of the shown item, or -1 for home; saved across recreation and compared in
	 * selectItem so picking the shown row again only closes the drawer.
	 */
	private int mCurrentSelectedPosition = -1;
	/**
	 * 0 or 1 when back should reopen MyStudyFragment with that "startActivity" value instead of
	 * going home; -1 otherwise.
	 */
	private int mGoBackToStudyPosition = -1;
	/**
	 * Picked once per creation from the application; the sharp image is for home and the blurred
	 * one for every other screen.
	 */
	private int mBackgroundResource;
	private int mBlurredBackgroundResource;
	private NavDrawerRecyclerAdapter mAdapter;
	/**
	 * Built lazily from NavDrawerUtil's items, so initNavigationDrawer and the menu-config
	 * callback in onStart work on one shared instance.
	 */
	private NavDrawerRecyclerAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new NavDrawerRecyclerAdapter(NavDrawerUtil.getInstance(this).getNavDrawerItems(), this);
		}
		return mAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav_drawer);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mIvBackground = findViewById(R.id.ivBackground);

		// restore status if configuration was changed
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle extras = getIntent().getExtras();
		// The "showFragment" extra holds a fixed position; an extras bundle without that key gives
		// 0.
		if (extras != null) {
			mCurrentSelectedPosition = extras.getInt("showFragment", 0);
		}
		// Only a fresh start adds a fragment. For example, with no extras the position stays -1
		// and getFragment falls through to HomeFragment.
		if (savedInstanceState == null) {
			// show fragment set in extras
			ft.replace(R.id.content_frame, getFragment(mCurrentSelectedPosition));
			// The selection holds the drawer row of that position, as selectItem() keeps it.
			mCurrentSelectedPosition = NavDrawerUtil.getInstance(this).mapFixedIndexToDynamic(mCurrentSelectedPosition);
		} else {
			// After recreation the saved row replaces any extra. Fragments are already restored by
			// the manager, so every one except the last in its list is hidden, leaving the last
			// one visible in the frame.
			mCurrentSelectedPosition = savedInstanceState.getInt("CurrentSelectedPosition", -1);
			List<Fragment> fragments = fm.getFragments();
			if (fragments != null) {
				for (int i = 0; i < fragments.size() - 1; i++) {
					Fragment f = fragments.get(i);
					if (f != null) {
						ft.hide(f);
					}
				}
			}
		}
		// commitAllowingStateLoss lets the transaction run even if the state has already been
		// saved.
		ft.commitAllowingStateLoss();

		// The views must be found before the toggle and adapter are attached, and
		// initNavigationDrawer reads the mCurrentSelectedPosition set above.
		initViews();
		initNavigationDrawer(toolbar);
		initActionBar();

		mBackgroundResource = ((UniApplication) getApplication()).getRandomBackgroundResource();
		mBlurredBackgroundResource = ((UniApplication) getApplication()).getRandomBlurredBackgroundResource();
		if (mCurrentSelectedPosition < 0) {
			mIvBackground.setImageResource(mBackgroundResource);
		} else {
			mIvBackground.setImageResource(mBlurredBackgroundResource);
		}

		// check intent
		Intent intent = getIntent();
		// A matching share link is handled after the first fragment, so it replaces that fragment
		// and opens its detail screen on top.
		if (isShareIntent(intent)) {
			handleShareIntent(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so both configs are requested each time the activity becomes
		// visible.
		ServiceInterface service = ServiceInterface.getInstance(this);
		// load urls from service, or from cache if available
		service.getUrlConfig(this);
		// load menu items from Service, or from cache if available
		service.getMenuConfig(this, list -> {
			getAdapter().submitData(list);
			// The selection follows its row, which the server's items may have moved.
			Integer selected = getAdapter().getSelectedIndex();
			// Falls back to -1 when the adapter reports no selected row.
			mCurrentSelectedPosition = selected != null ? selected : -1;
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isShareIntent(intent)) {
			handleShareIntent(intent);
		} else {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// The same extras are passed on as the new fragment's arguments; a missing
				// "showFragment" key selects fixed position 0.
				selectItem(extras.getInt("showFragment", 0), extras);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this row back on recreation.
		outState.putInt("CurrentSelectedPosition", mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);

		// Remove saved last modification dates
		SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// All these dates are removed before recreate(), so the rebuilt screens find none of them
		// stored.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("prefLastModifiedNews");
		editor.remove("prefLastModifiedEvents");
		editor.remove("prefLastModifiedLibraries");
		editor.remove("prefLastModifiedMenus");
		editor.remove("prefLastModifiedActions");
		editor.remove("prefLastModifiedRooms");
		editor.remove("prefLastModifiedRoomOccupancies");
		editor.remove("prefLastModifiedLecturesCanceled");
		editor.remove("prefLastModifiedLecturesCurrent");
		editor.remove("prefLastModifiedBuildings");
		editor.remove("prefLastModifiedAccessibility");
		editor.commit();
		// PicassoHelper keeps the card image dates in the default file
		editor = android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.remove("prefLastModifiedCardStudy");
		editor.remove("prefLastModifiedCardLib");
		editor.remove("prefLastModifiedCardSport");
		editor.remove("prefLastModifiedCardFitness");
		editor.commit();

		// Rebuilds the activity, so onCreate runs again with the saved row and the restored
		// fragments.
		recreate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// pass action bar item selections to drawer toggle first
		mDrawerToggle.onOptionsItemSelected(item);

		// The toggle's result is ignored, and the superclass always handles the item as well.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back works in three steps: first to My Study with the remembered tab, then from any
		// selection to home, then the normal exit. For example, with value 1 the bundle holds
		// startActivity=1 and the value is reset to -1, so the next back goes home.
		if (mGoBackToStudyPosition != -1) {
			// return to single study fragment
			Bundle startStudyLibBundle = new Bundle();
			switch (mGoBackToStudyPosition) {
			case 0:
				startStudyLibBundle.putInt("startActivity", 0);
				break;
			case 1:
				startStudyLibBundle.putInt("startActivity", 1);
				break;
			}
			selectItem(NavDrawerConstants.POSITION_MY_STUDY, startStudyLibBundle);
			mGoBackToStudyPosition = -1;
		} else if (mCurrentSelectedPosition >= 0) {
			// The title is set here because selectItem only clears the saved title and does not
			// reset the shown one.
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getString(R.string.app_name_uni));
			}
			// getFragment(-1) gives HomeFragment and the sharp background.
			selectItem(-1, null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Initializes basic views for navigation drawer.
	 */
	private void initViews() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerListContainer = findViewById(R.id.left_drawer_container);
		mDrawerList = findViewById(R.id.recyclerDrawer);
	}

	/**
	 * Initializes action bar. Sets back button.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Initializes navigation drawer.
	 * 
	 * @param toolbar
	 *            the {@link Toolbar} to be set
	 */
	private void initNavigationDrawer(final Toolbar toolbar) {
		initActionBarDrawerToggle(toolbar);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setScrimColor(getResources().getColor(R.color.black_75));

		mDrawerList.setAdapter(getAdapter());
		// Marks the restored or initial row before the server menu config arrives.
		getAdapter().setSelectedIndex(mCurrentSelectedPosition);

		// show changelog if app has been updated
		if (((UniApplication) getApplication()).appUpdateInstalled()) {
			// The dialog is built with this activity, which implements OnDismissListener;
			// onDismiss then decides whether to open the drawer on first start.
			new ChangelogDialog(this).show(getSupportFragmentManager(), "Changelog");
		}
	}

	/**
	 * Initializes the drawer toggle for the navigation drawer.
	 * 
	 * @param toolbar
	 *            the {@link Toolbar} to be set
	 */
	private void initActionBarDrawerToggle(Toolbar toolbar) {
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			// Starting at Integer.MAX_VALUE means the first slide event can never count as
			// opening.
			private float mPreviousOffset = Integer.MAX_VALUE;

			/**
			 * Called when a drawer's position changes.
			 */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				// hide keyboard on drawer slide
				CommonUtil.hideKeyboard(NavDrawerActivity.this, drawerView);

				// A growing offset counts as opening. For example, 0.0 then 0.2 hides the menu
				// items once and swaps the title for the app name, and the cleared
				// mShowActionItems stops later events from repeating this.
				if (slideOffset > mPreviousOffset && mShowActionItems) {
					mShowActionItems = false;
					supportInvalidateOptionsMenu();

					ActionBar actionBar = getSupportActionBar();
					if (actionBar != null) {
						mActionBarBackupTitle = actionBar.getTitle();
						actionBar.setTitle(R.string.app_name_uni);
					}
				} else if (mPreviousOffset > slideOffset && slideOffset < 0.1f && !mShowActionItems) {
					mShowActionItems = true;
					supportInvalidateOptionsMenu();

					ActionBar actionBar = getSupportActionBar();
					if (!TextUtils.isEmpty(mActionBarBackupTitle) && actionBar != null) {
						actionBar.setTitle(mActionBarBackupTitle);
					}
					mActionBarBackupTitle = "";

					// The first start counts as done only after that first close of the drawer.
					if (mIsFirstStart) {
						mIsFirstStart = false;
						SharedPreferences prefs = getSharedPreferences(
								"com.norrovio.android.uniwuppertal.navdrawer.preferences", Context.MODE_PRIVATE);
						applyEditor(prefs);
					}
				}
				// The last offset is kept so the next event can tell the slide direction.
				mPreviousOffset = slideOffset;

			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
	}

	private void applyEditor(SharedPreferences prefs) {
		// Writing firstStart=false stops onDismiss from opening the drawer on later starts;
		// apply() saves in the background.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firstStart", false);
		editor.apply();
	}

	/**
	 * Check if this {@link Intent} is a share intent.
	 *
	 * @param intent
	 *            the intent to check
	 * @return <code>true</code> if this is a share intent
	 */
	private boolean isShareIntent(Intent intent) {
		Uri data = intent.getData();
		// Requires the VIEW action, a data URI with the https scheme, and a host containing
		// ShareUtil.SHARE_HOST.
		return Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
				&& "https".equals(data.getScheme()) && data.getHost().contains(ShareUtil.SHARE_HOST);
	}

	/**
	 * Handles a share intent for all different pages.
	 *
	 * @param intent
	 *            intent to handle
	 */
	private void handleShareIntent(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			String link = data.toString();
			if (link.contains("?")) {
				String listId;
				// Only an "&" after the "?" ends the path part.
				if (link.indexOf("&", link.indexOf("?")) >= 0) {
					listId = link.substring(link.indexOf("?"), link.indexOf("&", link.indexOf("?")));
				} else {
					listId = link.substring(link.indexOf("?"));
				}
				// The leading "?" is removed only when something follows it; a lone "?" is kept as
				// it is.
				if (listId.length() > 1) {
					listId = listId.substring(1);
				}
				String[] pathSegments = listId.split("/");
				if (pathSegments.length > 0) {
					listId = pathSegments[0];
				}
				if (!TextUtils.isEmpty(listId)) {
					// The screen first switches to the drawer position for the id, then the detail
					// activity receives all the path segments.
					selectItem(ShareUtil.getNavDrawerPosition(listId), null);
					ShareUtil.startDetailActivity(this, listId, pathSegments);
				}
			}
		}
	}

	/**
	 * Select item in drawer.
	 *
	 * @param position
	 *            position of the item in the {@link NavDrawerRecyclerAdapter}
	 * @param arguments
	 *            bundle with arguments for the new fragment or null
	 */
	public void selectItem(int position, Bundle arguments) {
		// position is a fixed constant, while the comparison uses its mapped drawer row, the same
		// numbering that mCurrentSelectedPosition keeps.
		int pos = NavDrawerUtil.getInstance(this).mapFixedIndexToDynamic(position);
		if (pos != mCurrentSelectedPosition) {
			// The shop entry opens its configured URL, falling back to a default, in a browser,
			// and the drawer marker returns to the current row.
			if (position == NavDrawerConstants.POSITION_UNI_SHOP) {
				// Open unishop site instead of showing fragment.
				String url = UrlConfigUtil.getInstance(this).getUrl("dsa_unishop", "https://www.unishop.example/");
				IntentUtil.startWebIntent(this, url);
				// reset nav drawer selection to previously selected fragment
				getAdapter().setSelectedIndex(mCurrentSelectedPosition);
			} else {
				// Update image background
				if (position >= 0) {
					mIvBackground.setImageResource(mBlurredBackgroundResource);
				} else {
					mIvBackground.setImageResource(mBackgroundResource);
				}
				mActionBarBackupTitle = "";

				// update the main content by replacing fragments
				Fragment fragment = getFragment(position);

				// Carries values such as "startActivity" from onBackPressed or intent extras into
				// the new fragment.
				if (arguments != null) {
					fragment.setArguments(arguments);
				}

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment);
				// This uses a plain commit, unlike the commit in onCreate that allows state loss.
				ft.commit();

				// The mapped row is stored, not the fixed position, to match the adapter's
				// indexing.
				mCurrentSelectedPosition = pos;
				getAdapter().setSelectedIndex(pos);
			}
		}

		// close the drawer
		mDrawerLayout.closeDrawer(mDrawerListContainer);
	}

	/**
	 * Set go back to study or library.
	 *
	 * @param position
	 *            the position of the navigation drawer
	 */
	public void setGoBackToStudy(int position) {
		// Any other value is ignored and leaves the earlier setting in place.
		if (position == 0 || position == 1) {
			mGoBackToStudyPosition = position;
		}
	}

	/**
	 * Returns the fragment corresponding to the given position in the nav
	 * drawer.
	 * 
	 * @param position
	 *            position of the navigation drawer
	 * @return new fragment
	 */
	private Fragment getFragment(int position) {
		Fragment fragment;
		// Each call creates a new instance. Any unmatched position, including -1, gives
		// HomeFragment.
		switch (position) {
		case NavDrawerConstants.POSITION_LIBRARY:
			fragment = new LibraryListFragment();
			break;
		case NavDrawerConstants.POSITION_MY_STUDY:
			fragment = new MyStudyFragment();
			break;
		case NavDrawerConstants.POSITION_MY_ID_CARDS:
			fragment = new MyIdCardsFragment();
			break;
		case NavDrawerConstants.POSITION_NEWS:
			fragment = new NewsListFragment();
			break;
		case NavDrawerConstants.POSITION_TIPS_AND_TRICKS:
			fragment = new ActionListFragment();
			break;
		case NavDrawerConstants.POSITION_COURSE:
			fragment = new CourseFragment();
			break;
		case NavDrawerConstants.POSITION_MENU:
			fragment = new MenuOverviewFragment();
			break;
		case NavDrawerConstants.POSITION_TIMETABLE:
			fragment = new TimetableFragment();
			break;
		case NavDrawerConstants.POSITION_CAMPUS_NAVI:
			fragment = new LectureHallsFragment();
			break;
		case NavDrawerConstants.POSITION_EVENT:
			fragment = new EventListFragment();
			break;
		case NavDrawerConstants.POSITION_PEOPLE:
			fragment = new PersonsFragment();
			break;
		case NavDrawerConstants.POSITION_INFO:
			fragment = new InfoFragment();
			break;
		case NavDrawerConstants.POSITION_IMPRINT:
			fragment = new ImprintFragment();
			break;
		case NavDrawerConstants.POSITION_SETTINGS:
			fragment = new SettingsFragment();
			break;
		default:
			fragment = new HomeFragment();
			break;
		}
		return fragment;
	}

	@Override
	public void onItemClick(NavDrawerItem item, int position) {
		mGoBackToStudyPosition = -1; // Reset return position for MyStudy / MyLibrary fragment
		// FIXED items go through selectItem with their fixed position; one without a position does
		// nothing, and the drawer stays open. DYNAMIC items use the adapter row directly.
		switch (item.getType()) {
			case FIXED:
				if (item.getPosition() != null) {
					selectItem(item.getPosition(), null);
				}
				break;
			case DYNAMIC:
				// Update image background
				if (position >= 0) {
					mIvBackground.setImageResource(mBlurredBackgroundResource);
				} else {
					mIvBackground.setImageResource(mBackgroundResource);
				}

				// Show menu fragment
				NavDrawerConfigResponse.MenuItems menuItem = item.getNavItem();
				// With no menu item the current fragment stays, but the selection and drawer state
				// below still change.
				if (menuItem != null) {
					MenuItemFragment fragment = new MenuItemFragment(menuItem);
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment);
					ft.commit();
				}

				mActionBarBackupTitle = "";

				// The raw adapter row is stored with no mapping, since it is already a drawer row.
				mCurrentSelectedPosition = position;
				getAdapter().setSelectedIndex(position);
				// close the drawer
				mDrawerLayout.closeDrawer(mDrawerListContainer);
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// open navigation drawer on first app start
		SharedPreferences prefs = this.getSharedPreferences(
				"com.norrovio.android.uniwuppertal.navdrawer.preferences", Context.MODE_PRIVATE);
		// Defaults to true until applyEditor stores false after the drawer is first closed.
		mIsFirstStart = prefs.getBoolean("firstStart", true);
		if (mIsFirstStart) {
			// Hiding the menu and saving the title copies what the slide listener does on opening,
			// so the close branch can restore both.
			mShowActionItems = false;
			mDrawerLayout.openDrawer(mDrawerListContainer);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				mActionBarBackupTitle = actionBar.getTitle();
			}
			// runOnUiThread runs the block at once when it is called on the main thread.
			runOnUiThread(() -> {
				getSupportActionBar().setTitle(R.string.app_name_uni);
				supportInvalidateOptionsMenu();
			});
		}
	}
}
