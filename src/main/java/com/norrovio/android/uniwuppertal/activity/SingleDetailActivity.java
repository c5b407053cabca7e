/*
 * Hosts one detail screen chosen by the int extra singleActivityType: a person, lecture hall or
 * lecture detail fragment. That fragment receives the whole extras bundle as its arguments and
 * replaces the content of flRoot. Without extras the activity finishes at once, and an
 * unrecognised type leaves only the background and toolbar.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.fragment.LectureDetailFragment;
import com.norrovio.android.uniwuppertal.fragment.LectureHallDetailFragment;
import com.norrovio.android.uniwuppertal.fragment.PersonDetailFragment;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;

import de.uniwuppertal.campusapp.R;

public class SingleDetailActivity extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_single_detail );
        findViewById( R.id.flRoot ).setBackgroundResource( ((UniApplication) getApplication()).getRandomBlurredBackgroundResource() );

        setSupportActionBar( findViewById( R.id.toolbar ) );
        ActionBarUtil.initActionBar( getSupportActionBar() );

        Bundle bundle = getIntent().getExtras();

        if (bundle != null){
            Fragment fragment = null;


            // A missing key reads as 0, so no fragment is shown unless one of the type constants
            // is 0.
            switch( bundle.getInt( "singleActivityType" ) ) {
                case ExtraConstants.TYPE_PERSON :    // Person
                    fragment = new PersonDetailFragment();
                    break;
                case ExtraConstants.TYPE_LECTURE_HALL :    // Raum
                    fragment = new LectureHallDetailFragment();
                    break;
                case ExtraConstants.TYPE_LECTURE_DETAIL :    // Veranstaltung
                    fragment = new LectureDetailFragment();
                    break;
            }

            if (fragment != null) {
                fragment.setArguments( bundle );

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace( R.id.flRoot, fragment )
                        .commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        // Only the Up button is handled here, acting as Back; other items go to the base class.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected( item );
        }

        onBackPressed();
        return true;
    }
}
