/*
 * Shows exam grades as one swipeable tab per semester, or a hint that leads back to the settings.
 * onCreate checks the saved settings and the login state, then requests the grades, starts a
 * relogin with this activity as its WuselSettings callback, or shows the hint. A grades reply
 * reaches onResponse, which passes the semesters to SemesterViewPageAdapter through setData. A
 * failure reaches onErrorResponse, which picks the error text by error type. Tapping the hint
 * returns a result to the caller and closes the screen.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.fragment.ExamListFragment;
import com.norrovio.android.uniwuppertal.interfaces.LoginForWuselSettings;
import com.norrovio.android.uniwuppertal.interfaces.WuselSettings;
import com.norrovio.android.uniwuppertal.interfaces.WuselSettingsErrorListener;
import com.norrovio.android.uniwuppertal.model.GradesResponse;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;
import com.norrovio.android.uniwuppertal.util.SettingsUtil;
import com.google.android.material.tabs.TabLayout;

import de.uniwuppertal.campusapp.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

public class GradesActivity extends BaseActivity implements View.OnClickListener,
        Response.Listener<GradesResponse>, Response.ErrorListener, WuselSettings {

    /**
     * Counts calls to sendSettingsRequest and is never reset. Only the first call routes errors
     * through WuselSettingsErrorListener, so later failures come straight to onErrorResponse.
     */
    private int mRequestTries = 0;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grades);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBarUtil.initActionBar(getSupportActionBar());
        setToolbarTitle(R.string.grades_title);

        View rootLayout = findViewById(R.id.flRoot);
        if(rootLayout != null) {
            rootLayout.setBackgroundResource(((UniApplication) getApplication()).getRandomBlurredBackgroundResource());
        }

        View tvGoToSettings = findViewById(R.id.tvGoToSettings);
        if(tvGoToSettings != null) {
            tvGoToSettings.setOnClickListener(this);
        }

        mViewPager = findViewById(R.id.viewPager);
        // Settings are looked up per matriculation number. A null result is treated like grades
        // being switched off.
        SettingsResponse.Settings settings = SettingsUtil.getSavedSettings(this, ServiceInterface.getMatriculationNumber(this));
        // Grades are fetched only when the saved settings allow it. Otherwise the hint uses the
        // my_study_go_to_settings text when not authenticated, and the my_study_activate_setting
        // text when authenticated.
        if(settings != null && settings.isReadGrades()) {
            if(ServiceInterface.isAuthenticated(this)) {
                sendSettingsRequest();
            } else if (CommonConstants.KEY_STORE_SUPPORTED && KeyStoreHelper.hasPassword(this)) {
                LoginForWuselSettings loginForWuselSettings = new LoginForWuselSettings(this);
                loginForWuselSettings.relogin(this);
            } else {
                showGoToSettings(true);
            }
        } else {
            showGoToSettings(!ServiceInterface.isAuthenticated(this));
        }
    }

    /**
     * mRequestTries is incremented before the test. The first call therefore sees 1 and wraps the
     * error handling in WuselSettingsErrorListener. The second and later calls see 2, 3 and so on,
     * and use this activity as the error listener directly.
     */
    public void sendSettingsRequest() {
        if(++mRequestTries == 1) {
            ServiceInterface.getInstance(this).getGrades(this, new WuselSettingsErrorListener(this, this, this));
        } else {
            ServiceInterface.getInstance(this).getGrades(this, this);
        }
    }

    /**
     * Hides the spinner and shows the error container with only the settings hint. getString
     * inserts the placeholder into the message, and indexOf finds it again so the key colour
     * covers exactly its characters. For example, a placeholder of length 8 found at index 13 is
     * coloured over characters 13 to 20.
     */
    public void showGoToSettings(boolean goToSettings) {
        findViewById(R.id.pbLoading).setVisibility(View.GONE);

        TextView tvErrorText = findViewById(R.id.tvErrorText);
        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.keycolor, null));
        String placeholderText = getString(R.string.my_study_go_to_settings_placeholder);
        String errMessage = getString(goToSettings ? R.string.my_study_go_to_settings : R.string.my_study_activate_setting, placeholderText);
        int startIndex = errMessage.indexOf(placeholderText);
        int endIndex = startIndex + placeholderText.length();
        Spannable spanText = new SpannableString(errMessage);
        spanText.setSpan(keyColorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView tvGoToSettings = findViewById(R.id.tvGoToSettings);
        tvGoToSettings.setText(spanText);
        tvGoToSettings.setVisibility(View.VISIBLE);

        tvErrorText.setVisibility(View.GONE);
        findViewById(R.id.tvErrorText).setVisibility(View.GONE);
        findViewById(R.id.containerError).setVisibility(View.VISIBLE);
    }

    /**
     * Runs only for a 200 reply whose semester list is not null. setupWithViewPager creates one
     * tab per page, titled by getPageTitle.
     */
    private void setData(GradesResponse pResponse) {
        findViewById(R.id.container).setVisibility(View.VISIBLE);

        SemesterViewPageAdapter viewPagerAdapter = new SemesterViewPageAdapter(getSupportFragmentManager(), this, pResponse.getSemesters());
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sends RESULT_OK with the extra goToSettings=true to whichever activity started this one
        // for a result, then closes this screen.
        if(id == R.id.tvGoToSettings) {
            Intent result = new Intent();
            result.putExtra("goToSettings", true);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * The order of the checks matters. Any error without a networkResponse is shown as no
     * connection, including timeouts and server or auth errors that carry none, so the later
     * branches only see errors that have a response. An auth failure shows the settings hint
     * instead of an error text. It also clears the stored authentication by passing an empty value
     * and null.
     */
    @Override
    public void onErrorResponse(VolleyError pError) {
        findViewById(R.id.pbLoading).setVisibility(View.GONE);
        Log.d(GradesActivity.class.getName(), "on error response");
        TextView tv = findViewById(R.id.tvErrorText);
        if (pError != null) {
            if (pError instanceof NetworkError || pError.networkResponse == null || pError instanceof RedirectError) {
                tv.setText(R.string.error_no_connection);
                tv.setVisibility(View.VISIBLE);
                findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
                findViewById(R.id.containerError).setVisibility(View.VISIBLE);
            } else if (pError instanceof ServerError || pError instanceof ParseError || pError instanceof TimeoutError) {
                tv.setText(R.string.error_server_error);
                tv.setVisibility(View.VISIBLE);
                findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
                findViewById(R.id.containerError).setVisibility(View.VISIBLE);
                if(pError instanceof ParseError) {
                    Log.d(GradesActivity.class.getName(), "parse error");
                }
            } else if (pError instanceof AuthFailureError) {
                showGoToSettings(true);
                ServiceInterface.setAuthentication(this, "", null);
            } else {
                tv.setText(R.string.error_unknown);
                tv.setVisibility(View.VISIBLE);
                findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
                findViewById(R.id.containerError).setVisibility(View.VISIBLE);
            }
        } else {
            tv.setText(R.string.error_unknown);
            tv.setVisibility(View.VISIBLE);
            findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
            findViewById(R.id.containerError).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(GradesResponse pResponse, int pResponseCode) {
        findViewById(R.id.pbLoading).setVisibility(View.GONE);
        // The spinner is hidden before this check. By precedence the condition reads as (SDK at
        // least 17 and destroyed) or finishing. isDestroyed therefore runs only on API 17 and
        // above, while isFinishing is checked on every version.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed() || isFinishing())) {
            return;
        }

        switch (pResponseCode) {
            case HttpURLConnection.HTTP_OK:
                // A 200 reply without semesters leaves the screen blank, because the spinner is
                // already gone and no error is shown. Any other code gives only a short toast.
                if(pResponse != null && pResponse.getSemesters() != null) {
                    setData(pResponse);
                }
                break;
            default:
                Toast.makeText(getApplicationContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Creates one ExamListFragment page per semester. It keeps a reference to the response's list,
     * so the page count follows that list's size.
     */
    private class SemesterViewPageAdapter extends FragmentStatePagerAdapter {

        private ArrayList<GradesResponse.SemesterInfo> mSemesters;
        private Context mContext;

        SemesterViewPageAdapter(FragmentManager fragmentManager, Context pContext, ArrayList<GradesResponse.SemesterInfo> pSemesters) {
            super(fragmentManager);
            mContext = pContext;
            mSemesters = pSemesters;
        }

        @Override
        public Fragment getItem(int position) {
            // Sorts the exams in place by their natural ordering, which also changes the list
            // inside the response. A null list is passed on unsorted.
            ArrayList exams = mSemesters.get(position).getExams();
            if(exams != null) {
                Collections.sort(exams);
            }
            return ExamListFragment.newInstance(exams);
        }

        @Override
        public int getCount() {
            return mSemesters.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title keeps the first four characters of the semester id. When the rest is
            // exactly 1 or 2, the title becomes the grades_semester_key_1 or _2 text, a space, and
            // those four characters. Any other rest keeps the raw id, and a null semester gives an
            // empty title.
            String s = mSemesters.get(position) != null ? mSemesters.get(position).getSemesterId() : "";
            if(!TextUtils.isEmpty(s)) {
                String semester = "";
                String year = s.substring(0, 4);
                switch (s.substring(4)) {
                    case "1":
                        semester = mContext.getResources().getString(R.string.grades_semester_key_1);
                        break;
                    case "2":
                        semester = mContext.getResources().getString(R.string.grades_semester_key_2);
                        break;
                }

                if (!TextUtils.isEmpty(semester)) {
                    s = semester + " " + year;
                }
            }
            return s != null ? s : "";
        }

    }
}
