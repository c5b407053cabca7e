/*
 * Runs the settings screen: four collapsible sections for login, the ID-card PIN, the favourite
 * canteen and feedback. onViewCreated wires the views, reads the shared preferences and fills the
 * canteen spinner from persisted menus or a download. onResume then either logs in with a password
 * held by KeyStoreHelper or calls setData, which fetches the server settings and shows the
 * logged-in or logged-out state. A successful login (onResponse) sends the switch states to the
 * server, and ChangeWuselSettingsListener saves the result, updates push registration and calls
 * setData again. The flags mSaveLogin and mSaveSettings carry what a click meant across to the
 * asynchronous responses.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.dialog.IdCardPinConfirmationDialog;
import com.norrovio.android.uniwuppertal.dialog.IdCardsRemoveDialog;
import com.norrovio.android.uniwuppertal.firebase.ServiceInterfaceKt;
import com.norrovio.android.uniwuppertal.model.LoginResponse;
import com.norrovio.android.uniwuppertal.model.MenuResponse;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerConstants;
import com.norrovio.android.uniwuppertal.util.CommonUtil;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;
import com.norrovio.android.uniwuppertal.util.SettingsUtil;
import com.norrovio.android.uniwuppertal.view.Switch;
import com.google.firebase.messaging.FirebaseMessaging;

import de.uniwuppertal.campusapp.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The fragment implements every listener interface itself, so one instance is passed to views and
 * to network requests alike. Callbacks tell their sources apart by view ID (onClick,
 * onCheckedChanged) or, for errors, by the request URL (onErrorResponse).
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher,
        Response.Listener<LoginResponse>,
        Response.ErrorListener,
        View.OnFocusChangeListener {

    /**
     * Save-changes button. setLoggedIn shows it disabled, onCheckedChanged enables it while it is
     * visible, and afterTextChanged enables it once both login fields are filled while
     * authenticated.
     */
    private TextView mBtnChanges;
    /**
     * Serves as both login and logout button. onClick picks the action by comparing the current
     * label with the login string, so the labels set by setLoggedIn and setLoggedOut are the only
     * record of which mode it is in.
     */
    private TextView mBtnLogin;
    /**
     * Set when the save-login switch changes. The next login response, failed login or
     * save-changes click consumes it: it writes or clears the keystore password according to the
     * switch, then resets the flag. onPause also consumes it.
     */
    private boolean mSaveLogin = false;
    private View mBtnSendFeedback;
    /**
     * Package-private, unlike most view fields. It is the first PIN field, and its text must equal
     * mEtCardPin2 before the save-PIN button is enabled.
     */
    EditText mEtCardPin;
    private EditText mEtCardPin2;
    private View btnSavePin;
    /**
     * A ConstraintLayout Group, so one setVisibility call shows or hides every PIN entry control
     * it references.
     */
    private Group mCardPinControls;

    private Switch mSwSaveMatriculationNumber;
    private Switch mSwSaveLogin;
    private Switch mSwSchedule;
    private Switch mSwGrades;
    private Switch mSwPush;
    private Switch mSwCardPin;
    private SharedPreferences mPreferences;
    /**
     * Names backing the canteen spinner. Index 0 is always the "none selected" entry added before
     * the names, so spinner positions map directly to list indices in onItemSelected.
     */
    private ArrayList<String> mMensas;

    private View mHeaderLogin;
    private View mHeaderPin;

    private ImageView mIvExpandLogin;
    private ImageView mIvExpandPin;
    private ImageView mIvExpandMensa;
    private ImageView mIvExpandFeedback;
    private View mContainerLogin;
    private View mContainerPin;
    private View mContainerMensa;
    private View mContainerFeedback;

    private EditText mEtMatriculationNumber;
    private EditText mEtPassword;
    private TextView mTvHeaderLogin;

    /**
     * Created lazily by showLoadingDialog and reused for every login, logout and save. It is not
     * cancelable, so each request path has to dismiss it through showLoadingDialog(false, 0).
     */
    private ProgressDialog mProgressDialog;
    private LogoutListener mLogoutListener;
    private TextView mBtnPinForgotten;
    /**
     * True while a save-changes request is in flight. It switches showError to its save-mode
     * branch and makes ChangeWuselSettingsListener show save toasts. Error paths and the settings
     * response clear it.
     */
    private boolean mSaveSettings;
    private View mTvSwitchGrades;
    private View mTvSwitchSchedule;
    private View mTVSwitchPush;
    /**
     * Mirrors the save-matriculation switch. onPause writes it to preferences, and setLoggedOut
     * reads it to decide whether to keep the number and restore the switch states.
     */
    private boolean mSaveMatriculationNumber;
    /**
     * Card type passed in by the caller, or -1 when none is given. While it is set, each
     * setLoggedIn call forwards to the ID-card screen with this type.
     */
    private int mCardToAdd = -1;
    /**
     * Read when the PIN fade transition ends, to decide whether to focus the first PIN field and
     * open the keyboard. It is set to the new switch state just before the transition starts, so
     * switching the PIN off does not open the keyboard.
     */
    boolean mShowKeyboard = true;
    private View mBtnCreateTestData;
    /**
     * Set when the screen was opened to activate the PIN. After the PIN is saved, the fragment
     * returns to the ID-card screen with "pinActivated".
     */
    private boolean mGoBackToIdCards = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // One logout listener is created per view and reused for every logout request from
        // onClick.
        mLogoutListener = new LogoutListener();

        if (getArguments() != null){
            // A missing key yields -1, the same value as "no card to add", so setLoggedIn then
            // skips the forward.
            mCardToAdd = getArguments().getInt("cardType", -1);
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // May be null when the fragment is not attached. Each use below checks it first, except
        // where noted by the code itself.
        final Context context = getContext();
        /* get sections */
        mHeaderLogin = view.findViewById(R.id.headerLogin);
        mHeaderPin = view.findViewById(R.id.headerPin);
        ViewGroup headerMensa = view.findViewById(R.id.headerMensa);
        ViewGroup headerFeedback = view.findViewById(R.id.headerFeedback);

        // All four headers route to onClick, which opens the tapped section through expand and
        // closes whichever other section is open.
        mHeaderLogin.setOnClickListener(this);
        mHeaderPin.setOnClickListener(this);
        headerMensa.setOnClickListener(this);
        headerFeedback.setOnClickListener(this);

        /* set text */
        mTvHeaderLogin = mHeaderLogin.findViewById(R.id.tvSection);
        ((TextView) mHeaderPin.findViewById(R.id.tvSection)).setText(R.string.settings_id_cards_pin);
        ((TextView) headerMensa.findViewById(R.id.tvSection)).setText(R.string.settings_mensa_favorite);
        ((TextView) headerFeedback.findViewById(R.id.tvSection)).setText(R.string.settings_feedback_title);

        /* get containers */
        mContainerLogin = view.findViewById(R.id.groupLogin);
        mContainerPin = view.findViewById(R.id.containerPin);
        mContainerMensa = view.findViewById(R.id.containerMensa);
        mContainerFeedback = view.findViewById(R.id.containerFeedback);

        /* Login Stuff */
        /* get Icons for expand/collapse */
        mIvExpandLogin = mHeaderLogin.findViewById(R.id.ivExpander);
        mIvExpandPin = mHeaderPin.findViewById(R.id.ivExpander);
        mIvExpandMensa = headerMensa.findViewById(R.id.ivExpander);
        mIvExpandFeedback = headerFeedback.findViewById(R.id.ivExpander);

        // The number field feeds both afterTextChanged, for button enabling, and onFocusChange,
        // which fetches server settings when focus leaves it.
        mEtMatriculationNumber = view.findViewById(R.id.etMatriculationNumber);
        mEtMatriculationNumber.addTextChangedListener(this);
        mEtMatriculationNumber.setOnFocusChangeListener(this);

        mEtPassword = view.findViewById(R.id.etPassword);
        mEtPassword.addTextChangedListener(this);
        mEtPassword.setTypeface(Typeface.DEFAULT);

        mBtnLogin = view.findViewById(R.id.btnLogin);
        mBtnLogin.setOnClickListener(this);

        if (context != null) {
            // Preferences file named after the package. It holds every key this fragment uses: the
            // save-number flag, the number, the favourite canteen and the menus' last-modified
            // value.
            mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        mSaveMatriculationNumber = mPreferences.getBoolean("prefSaveMatriculationNumber", false);

        mSwSaveMatriculationNumber = view.findViewById(R.id.swSaveMatriculationNumber);
        mSwSaveMatriculationNumber.setOnCheckedChangeListener(this);
        mSwSaveMatriculationNumber.setChecked(mSaveMatriculationNumber, false);

        mSwSaveLogin = view.findViewById(R.id.swSaveLogin);
        // The save-login switch gets its initial state and listener, and its label is made
        // visible, only when keystore support is on and a context exists.
        if (CommonConstants.KEY_STORE_SUPPORTED && context != null) {
            mSwSaveLogin.setChecked(KeyStoreHelper.hasPassword(context));
            mSwSaveLogin.setOnCheckedChangeListener(this);
            View label = view.findViewById(R.id.tvSwSaveLogin);
            label.setVisibility(View.VISIBLE);
            label.setOnClickListener(this);
        }

        mSwSchedule = view.findViewById(R.id.swLoginSchedule);
        mSwSchedule.setOnCheckedChangeListener(this);

        mSwGrades = view.findViewById(R.id.swLoginGrades);
        mSwGrades.setOnCheckedChangeListener(this);

        mSwPush = view.findViewById(R.id.swLoginPush);
        mSwPush.setOnCheckedChangeListener(this);

        mBtnChanges = view.findViewById(R.id.btnSaveChanges);
        mBtnChanges.setOnClickListener(this);

        view.findViewById(R.id.tvSwMatriculation).setOnClickListener(this);
        mTvSwitchSchedule = view.findViewById(R.id.tvSWSchedule);
        mTvSwitchSchedule.setOnClickListener(this);
        mTvSwitchGrades = view.findViewById(R.id.tvSWGrades);
        mTvSwitchGrades.setOnClickListener(this);
        mTVSwitchPush = view.findViewById(R.id.tvSWPush);
        mTVSwitchPush.setOnClickListener(this);

        mBtnSendFeedback = view.findViewById(R.id.btnSendFeedback);
        mBtnSendFeedback.setOnClickListener(this);

        // ID cards
        boolean hasIdCardPassword = context != null && IdCardUtil.hasIdCardsPassword(context);
        mCardPinControls = view.findViewById(R.id.changePinControlsGroup);
        mSwCardPin = view.findViewById(R.id.swPwCards);
        mEtCardPin = view.findViewById(R.id.etCardPin);
        mEtCardPin2 = view.findViewById(R.id.etCardPin2);
        mBtnPinForgotten = view.findViewById(R.id.btnPinForgotten);
        mBtnPinForgotten.setVisibility(hasIdCardPassword ? View.VISIBLE : View.GONE);
        mBtnPinForgotten.setOnClickListener(this);

        mSwCardPin.setChecked(hasIdCardPassword);
        mCardPinControls.setVisibility(View.GONE);
        view.findViewById(R.id.tvSetPin).setEnabled(hasIdCardPassword);
        // The listener is attached only after setChecked, so restoring the initial state does not
        // open the PIN dialogs in onCheckedChanged.
        mSwCardPin.setOnCheckedChangeListener(this);
        view.findViewById(R.id.tvSwPwCards).setOnClickListener(this);
        btnSavePin = view.findViewById(R.id.btnSavePin);
        btnSavePin.setEnabled(!TextUtils.isEmpty(mEtCardPin.getText()));
        btnSavePin.setOnClickListener(this);

        // This text is set before pinWatcher is attached below, so it does not re-evaluate the
        // save button enabled above.
        if (hasIdCardPassword) {
            mEtCardPin.setText("00000");
        }

        // Shared by both PIN fields. Save is enabled only when the first field is non-empty and
        // both fields match. For example, "1234" and "1234" enables it, while "1234" and "123", or
        // two empty fields, disable it.
        TextWatcher pinWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* Unused */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /* Unused */
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean pinsMatch = TextUtils.equals(mEtCardPin.getText(), mEtCardPin2.getText());
                boolean enable = !TextUtils.isEmpty(mEtCardPin.getText()) && pinsMatch;
                btnSavePin.setEnabled(enable);
            }
        };
        mEtCardPin.addTextChangedListener(pinWatcher);
        mEtCardPin2.addTextChangedListener(pinWatcher);
        // The keyboard action on the second field acts like tapping save, but only when pinWatcher
        // has enabled the button. Returning true consumes the action either way.
        mEtCardPin2.setOnEditorActionListener((textView, actionId, event) -> {
            if (btnSavePin.isEnabled()) {
                onClick(btnSavePin);
            }
            return true;
        });

        // Must run after mPreferences is set, since the download path in onFinished reads the
        // stored last-modified value from it.
        getMensas();
    }

    /**
     * Shows the token in the given view and makes a tap copy the view's current text to the
     * clipboard, confirming with a toast.
     */
    private static void showPushToken(TextView tvView, String pushToken) {
        tvView.setVisibility(View.VISIBLE);
        tvView.setText(pushToken);
        tvView.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Uni Wuppertal Push Token", ((TextView) v).getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(v.getContext(), "Saved to clip board", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_settings);
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();

        if (context != null) {
            boolean isAuthenticated = ServiceInterface.isAuthenticated(getContext());
            // With a keystore password but no active session, logs in automatically. The number
            // and password fields are filled with the text watchers detached, so afterTextChanged
            // does not change button states. The password is then read asynchronously and passed
            // to doLogin. The outcome arrives in onResponse or onErrorResponse, both of which
            // dismiss the loading dialog.
            if (CommonConstants.KEY_STORE_SUPPORTED && KeyStoreHelper.hasPassword(context) && !isAuthenticated) {
                showLoadingDialog(true, R.string.settings_logging_in);
                mEtMatriculationNumber.removeTextChangedListener(this);
                mEtPassword.removeTextChangedListener(this);
                mEtMatriculationNumber.setText(ServiceInterface.getMatriculationNumber(context));
                mEtPassword.setText("12345");
                mEtMatriculationNumber.addTextChangedListener(this);
                mEtPassword.addTextChangedListener(this);

                KeyStoreHelper.getPasswordAsync(context, password -> {
                    // The keystore callback can run after the fragment is detached, so the context
                    // is fetched again and the login is skipped when it is gone.
                    Context c = getContext();
                    if (c != null) {

                        ServiceInterface.getInstance(c)
                                .doLogin(c,
                                        ServiceInterface.getMatriculationNumber(c),
                                        password,
                                        this,
                                        this);
                    }
                });
            } else {
                setData();
            }
        }

        // An argument that opens a section is removed once used, so a later onResume does not
        // reopen it. "loginRequested" is checked first and takes precedence over "pinActivated".
        Bundle args = getArguments();

        if (args != null) {
            boolean openLogin = args.getBoolean("loginRequested", false);
            if (openLogin && mHeaderLogin != null) {
                onClick(mHeaderLogin);
                getArguments().remove("loginRequested");
            } else {
                boolean openPin = args.getBoolean("pinActivated", false);
                if (openPin && mHeaderPin != null) {
                    mGoBackToIdCards = true;
                    onClick(mHeaderPin);
                    // Checking the switch runs the swPwCards branch of onCheckedChanged, which
                    // shows the PIN entry controls when no PIN is stored yet.
                    mSwCardPin.setChecked(true);
                    getArguments().remove("pinActivated");
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the current number text and the save-number flag each time the fragment pauses.
        // The number text is written regardless of the flag.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("prefSaveMatriculationNumber", mSaveMatriculationNumber);
        editor.putString("prefMatriculationNumber", mEtMatriculationNumber.getText().toString());
        editor.apply();

        /* If we saved the login and the Switch was off, we have to remove the credentials. */
        if (CommonConstants.KEY_STORE_SUPPORTED && mSaveLogin && !mSwSaveLogin.isChecked()) {
            mSaveLogin = false;
            if (getContext() != null) {
                KeyStoreHelper.savePasswordInBackground(getContext(), null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the fragment as listener from the fields, buttons and login switches before it
        // is destroyed.
        mEtMatriculationNumber.removeTextChangedListener(this);
        mEtMatriculationNumber.setOnFocusChangeListener(null);
        mEtPassword.removeTextChangedListener(this);
        mBtnLogin.setOnClickListener(null);
        mBtnChanges.setOnClickListener(null);
        mBtnSendFeedback.setOnClickListener(null);
        mSwSchedule.setOnCheckedChangeListener(null);
        mSwGrades.setOnCheckedChangeListener(null);
        mSwPush.setOnCheckedChangeListener(null);
        mSwSaveMatriculationNumber.setOnCheckedChangeListener(null);
        mSwSaveLogin.setOnCheckedChangeListener(null);
        // A response arriving after this finds no view and would leave the loading dialog open.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Restores the three server-setting switches from the settings saved locally for the current
     * matriculation number. If nothing is saved, the switches keep their current state.
     */
    private void setupCheckedStateForSwitches() {
        SettingsResponse.Settings settings = SettingsUtil.getSavedSettings(getContext(),
                ServiceInterface.getMatriculationNumber(getContext()));        // Get the state from the local persistence
        if (settings != null) {
            mSwSchedule.setChecked(settings.isSchedule(), false);
            mSwGrades.setChecked(settings.isReadGrades(), false);
            mSwPush.setChecked(settings.isPushGrades(), false);
        }
    }

    /**
     * Enables or disables the three server-setting switches and their labels as one unit.
     * setLoggedOut and onFocusChange disable them; the settings responses enable them again.
     */
    private void enableSwitches(boolean enabled) {
        mSwSchedule.setEnabled(enabled);
        mTvSwitchSchedule.setClickable(enabled);
        mSwGrades.setEnabled(enabled);
        mTvSwitchGrades.setClickable(enabled);
        mSwPush.setEnabled(enabled);
        mTVSwitchPush.setEnabled(enabled);
    }

    /**
     * Fills both login fields from test string resources, enables login, and fetches the server
     * settings for that number.
     */
    private void createTestData() {
        mEtMatriculationNumber.setText(R.string.test_data_username);
        mEtPassword.setText(R.string.test_data_password);
        mBtnLogin.setEnabled(true);
        setupWuselSettings();
    }

    /**
     * Shows the stored matriculation number with the watcher detached, requests server settings
     * for it, and puts the login section into logged-in or logged-out mode.
     * ChangeWuselSettingsListener also calls it after saving, to refresh the screen.
     */
    private void setData() {
        if (getContext() == null) {
            return;
        }
        boolean isAuthenticated = ServiceInterface.isAuthenticated(getContext());

        mEtMatriculationNumber.removeTextChangedListener(this);
        mEtMatriculationNumber.setText(ServiceInterface.getMatriculationNumber(getContext()));
        mEtMatriculationNumber.addTextChangedListener(this);

        setupWuselSettings();
        if (isAuthenticated) {
            setLoggedIn();
        } else {
            setLoggedOut(false);
        }
    }

    private void setLoggedIn() {
        // Turns the button into logout and locks both fields. The password field gets fixed text
        // with its watcher detached, so the save-changes check in onClick finds it non-empty and
        // does not ask for a password.
        mBtnLogin.setText(R.string.settings_logout);
        mTvHeaderLogin.setText(R.string.settings_logout_title);
        mBtnLogin.setEnabled(true);
        mEtMatriculationNumber.setEnabled(false);

        mEtPassword.removeTextChangedListener(this);
        mEtPassword.setText("12345");
        mEtPassword.setEnabled(false);
        mEtPassword.addTextChangedListener(this);

        // The button is shown but stays disabled until onCheckedChanged sees a setting change.
        mBtnChanges.setVisibility(View.VISIBLE);
        mBtnChanges.setEnabled(false);

        CommonUtil.hideKeyboard(getContext(), mEtPassword);

        // When the screen was opened to add a card, a login forwards straight to the ID-card
        // screen. It passes the card type and "loginRequested" so that screen can continue.
        if (mCardToAdd != -1 && getActivity() instanceof NavDrawerActivity) {
            Bundle args = new Bundle();
            args.putInt("cardType", mCardToAdd);
            args.putBoolean("loginRequested", true);
            ((NavDrawerActivity) getActivity()).selectItem(NavDrawerConstants.POSITION_MY_ID_CARDS, args);
        }
    }

    /**
     * isLogout is true only from LogoutListener. It additionally dismisses the loading dialog and
     * shows the logout toast. Without an activity, nothing changes.
     */
    private void setLoggedOut(boolean isLogout) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        mEtPassword.setText("");
        mEtPassword.removeTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);
        mSwSaveLogin.setChecked(false, false);

        // Without a saved number, the number is cleared and the server-setting switches are turned
        // off and disabled. With a saved number, the switches are restored from local settings and
        // enabled, and focus moves to the password field.
        if (!mSaveMatriculationNumber) {
            mEtMatriculationNumber.setText("");
            mSwPush.setChecked(false);
            mSwSchedule.setChecked(false);
            mSwGrades.setChecked(false);
            enableSwitches(false);
        } else {
            mEtPassword.requestFocus();
            setupCheckedStateForSwitches();
            enableSwitches(true);
        }

        if (isLogout) {
            showLoadingDialog(false, 0);
            Toast.makeText(activity, R.string.settings_logout_successful, Toast.LENGTH_SHORT).show();
        }
        mBtnChanges.setVisibility(View.GONE);
        mBtnLogin.setText(R.string.settings_login);
        mTvHeaderLogin.setText(R.string.settings_login_title);
        // Login stays disabled until afterTextChanged sees both fields filled.
        mBtnLogin.setEnabled(false);
        mEtMatriculationNumber.setEnabled(true);
        mEtPassword.setEnabled(true);
    }

    /**
     * Requests the server settings for the number currently in the field, and skips the request
     * when the field is empty. WuselSettingsListener saves and applies the result.
     */
    private void setupWuselSettings() {
        if (!TextUtils.isEmpty(mEtMatriculationNumber.getText())) {
            WuselSettingsListener wuselSettingsListener = new WuselSettingsListener();
            ServiceInterface.getInstance(getActivity())
                    .getWuselSettings(wuselSettingsListener, wuselSettingsListener, mEtMatriculationNumber.getText().toString());
        }
    }

    /**
     * Marks the outcome of a login on the fields. The error icon's bounds are half its intrinsic
     * size, for example a 48×48 drawable is drawn at 24×24.
     */
    private void showError(boolean error) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Drawable icon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            icon = getResources().getDrawable(R.drawable.ic_error, null);
        } else {
            //noinspection deprecation
            icon = getResources().getDrawable(R.drawable.ic_error);
        }

        if (icon != null) {
            icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth() / 2, icon.getIntrinsicHeight() / 2));
        }

        // During a save, only the password field is marked, then cleared and refocused, and save
        // mode ends. On a plain login failure, both fields are marked and the save button is
        // hidden.
        if (error) {
            mEtPassword.setCompoundDrawables(null, null, icon, null);

            Toast.makeText(activity, R.string.error_unauthorized, Toast.LENGTH_SHORT).show();

            if (mSaveSettings) {
                mEtMatriculationNumber.setCompoundDrawables(null, null, null, null);
                mSaveSettings = false;
                mEtPassword.setText("");
                mEtPassword.requestFocus();
                if (mContainerLogin.getVisibility() == View.VISIBLE) {
                    CommonUtil.showKeyboard(activity, mEtPassword);
                }
            } else {
                mEtMatriculationNumber.setCompoundDrawables(null, null, icon, null);
                mBtnChanges.setVisibility(View.GONE);
            }
        } else {
            // On success, both marks are cleared and the save button is shown. The login toast
            // appears only outside save mode, where ChangeWuselSettingsListener reports instead.
            if (!mSaveSettings) {
                Toast.makeText(activity, R.string.settings_login_successful, Toast.LENGTH_SHORT).show();
            }
            mEtMatriculationNumber.setCompoundDrawables(null, null, null, null);
            mEtPassword.setCompoundDrawables(null, null, null, null);

            mBtnChanges.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Login is disabled while the dialog shows and enabled again when it is hidden. When show is
     * false, text is never read, so callers pass 0. When show is true, text must be a valid string
     * resource.
     */
    private void showLoadingDialog(boolean show, @StringRes int text) {
        FragmentActivity activity = getActivity();
        if (mBtnLogin != null) {
            mBtnLogin.setEnabled(!show);
        }
        if (activity != null) {
            // The dialog is only created with an activity attached. Without one and with no
            // earlier dialog, the call does nothing beyond the button state.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setCancelable(false);
            }
        }
        if (mProgressDialog != null) {
            if (show) {
                mProgressDialog.setMessage(getString(text));
                mProgressDialog.show();
            } else {
                mProgressDialog.dismiss();
            }
        }
    }

    private void getMensas() {
        // The list is recreated on each call, so a repeated load does not append the names twice.
        mMensas = new ArrayList<>();
        // Read from the local persistence
        if (getContext() != null) {
            // Reads menus persisted under "menues" by MensaSuccessListener. onFinished falls back
            // to a download when nothing is stored.
            MenuResponse persistedMenues = LocalPersistence.readObject(getContext(), "menues", MenuResponse.class);
            onFinished(persistedMenues);
        }
    }

    private void setMensaSpinner() {
        View v = getView();
        if (v == null) {
            return;
        }

        // The favourite is matched by exact name. pos stays 0, the "none selected" entry, when no
        // favourite is stored or none matches. For example, ["none", "A", "B"] with favourite "B"
        // gives pos 2.
        String favoriteMensa = mPreferences.getString("prefFavoriteMensa", "");
        int pos = 0;

        if (!TextUtils.isEmpty(favoriteMensa)) {
            for (int i = 0; i < mMensas.size(); i++) {
                if (mMensas.get(i).equals(favoriteMensa)) {
                    pos = i;
                    break;
                }
            }
        }

        if (getActivity() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_spinner, mMensas);
            Spinner spinner = v.findViewById(R.id.spMensas);
            spinner.setOnItemSelectedListener(this);
            spinner.setAdapter(adapter);
            if (pos <= mMensas.size()) {
                spinner.setSelection(pos);
            }

            spinner.setVisibility(View.VISIBLE);
        }

        // The loading indicator is hidden even when the spinner could not be filled because no
        // activity was attached.
        v.findViewById(R.id.pbLoading).setVisibility(View.GONE);
    }

    /**
     * Accordion toggle: opens or closes the given container and closes the first open section
     * found among the others. Starting a delayed transition on the root before the visibility
     * changes animates them.
     */
    private void expand(final View container, final ImageView expander, final View[] others) {
        if (getView() == null) {
            return;
        }
        // get root container
        ViewGroup root = (ViewGroup) getView();
        // get current visibility
        boolean isOpen = container.getVisibility() == View.VISIBLE;
        // start animation
        TransitionManager.beginDelayedTransition(root);
        // close all other containers first
        for (View other : others) {
            if (other.getVisibility() == View.VISIBLE) {
                other.setVisibility(View.GONE);
                // reset expander icons
                switch (other.getId()) {
                    case R.id.groupLogin: {
                        mIvExpandLogin.animate().rotation(0);
                    } break;
                    case R.id.containerPin: {
                        mIvExpandPin.animate().rotation(0);
                    } break;
                    case R.id.containerMensa: {
                        mIvExpandMensa.animate().rotation(0);
                    } break;
                    case R.id.containerFeedback: {
                        mIvExpandFeedback.animate().rotation(0);
                    } break;
                }
                // Stops after the first open section. This is enough as long as at most one
                // section is open, which this method keeps true.
                break;
            }
        }
        // expand clicked container
        container.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        // rotate expander icon
        expander.animate().rotation(isOpen ? 0 : 180);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // Every click hides the keyboard first, so branches that need it, such as opening the
        // login section, reopen it afterwards.
        CommonUtil.hideKeyboard(activity, mEtPassword);
        switch (v.getId()) {
            case R.id.btnCreateTestData:
                createTestData();
                break;

            case R.id.btnLogin: {
                int info;
                // The current label decides between login and logout, so this relies on the label
                // set by setLoggedIn and setLoggedOut.
                if (mBtnLogin.getText().toString().equals(getString(R.string.settings_login))) {
                    String password = mEtPassword.getText().toString();
                    ServiceInterface.getInstance(activity)
                            .doLogin(
                                    getContext(),
                                    mEtMatriculationNumber.getText().toString(),
                                    password,
                                    this,
                                    this);
                    info = R.string.settings_logging_in;
                } else {
                    ServiceInterface.getInstance(activity)
                            .doLogout(getContext(), mLogoutListener, mLogoutListener);
                    info = R.string.settings_logging_out;
                }
                // The dialog opens after the request is queued. onResponse, onErrorResponse and
                // LogoutListener dismiss it.
                showLoadingDialog(true, info);
            }
            break;
            // Saving re-runs login, and onResponse then sends the switch states to the server. The
            // password field must be non-empty. When logged in it holds the fixed text from
            // setLoggedIn, unless onCheckedChanged cleared it because no keystore password exists.
            // mSaveSettings marks this flow for showError and ChangeWuselSettingsListener.
            case R.id.btnSaveChanges: {
                final String mtknr = mEtMatriculationNumber.getText().toString();
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(R.string.settings_needs_password_message)
                            .setTitle(R.string.settings_needs_password_title);
                    alert.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    alert.create().show();
                } else {
                    mSaveSettings = true;
                    showLoadingDialog(true, R.string.settings_validating_password);

                    // A keystore password takes precedence over the field's text, because the
                    // field may hold only the fixed text set by setLoggedIn.
                    if (CommonConstants.KEY_STORE_SUPPORTED && KeyStoreHelper.hasPassword(getContext())) {
                        KeyStoreHelper.getPasswordAsync(getContext(), password -> {
                            Context c = getContext();
                            if (c != null) {
                                ServiceInterface.getInstance(c)
                                        .doLogin(
                                                c,
                                                mtknr,
                                                password,
                                                this,
                                                this);

                                // If the save-login switch was turned off, the stored password is
                                // removed after it has been used for this login. Left on, it is
                                // kept as stored, so onResponse does not store the field's text.
                                if (mSaveLogin && mSwSaveLogin != null) {
                                    mSaveLogin = false;
                                    if (!mSwSaveLogin.isChecked()) {
                                        KeyStoreHelper.savePasswordInBackground(c, null);
                                    }
                                }
                            }
                        });
                    } else {
                        String p = mEtPassword.getText().toString();
                        ServiceInterface.getInstance(getContext())
                                .doLogin(
                                        getContext(),
                                        mtknr,
                                        p,
                                        this,
                                        this);

                        // Without a keystore password, a save-login switch turned on stores the
                        // typed password right away. Clearing mSaveLogin stops onResponse from
                        // storing it a second time.
                        if (mSaveLogin && mSwSaveLogin.isChecked()) {
                            mSaveLogin = false;
                            if (CommonConstants.KEY_STORE_SUPPORTED)  {
                                KeyStoreHelper.savePasswordInBackground(getContext(), p);
                            }
                        }
                    }
                }

            }
            break;
            case R.id.btnSavePin: {
                CommonUtil.hideKeyboard(getContext(), getView());
                // Stores the first field's text. The two fields are known to match because the
                // button is only enabled by pinWatcher when they do.
                boolean success = IdCardUtil.saveIdCardsPassword(getContext(), mEtCardPin.getText().toString());
                if (success) {
                    TransitionManager.beginDelayedTransition((ViewGroup) getView());
                    mEtCardPin.setEnabled(false);
                    mEtCardPin2.setEnabled(false);
                    mEtCardPin.setText("00000");
                    mEtCardPin2.setText("00000");
                    // v is the save-PIN button itself, so it is disabled until the fields change
                    // again.
                    v.setEnabled(false);
                    mBtnPinForgotten.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), getString(R.string.id_card_pin_set_finished), Toast.LENGTH_SHORT).show();
                    if (mGoBackToIdCards && getActivity() instanceof NavDrawerActivity) {
                        Bundle args = new Bundle();
                        args.putBoolean("pinActivated", true);
                        ((NavDrawerActivity) getActivity()).selectItem(NavDrawerConstants.POSITION_MY_ID_CARDS, args);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.id_card_pin_set_failed), Toast.LENGTH_SHORT).show();
                }
            } break;
            // Only offered when a PIN is stored. When the dialog confirms removal, the PIN UI
            // returns to the "no PIN" state. The switch is reset with its listener detached, so
            // onCheckedChanged does not open a dialog again.
            case R.id.btnPinForgotten:
                if (IdCardUtil.hasIdCardsPassword(getContext())) {
                    IdCardsRemoveDialog removeDialog = new IdCardsRemoveDialog();
                    removeDialog.setListener(() -> {
                        if (getView() != null) {
                            TransitionManager.beginDelayedTransition((ViewGroup) getView());
                            mCardPinControls.setVisibility(View.GONE);
                            mBtnPinForgotten.setVisibility(View.GONE);
                            mEtCardPin.setText("");
                            mEtCardPin2.setText("");
                            mSwCardPin.setOnCheckedChangeListener(null);
                            mSwCardPin.setChecked(false);
                            mSwCardPin.setOnCheckedChangeListener(this);
                        }
                    });
                    removeDialog.show(getChildFragmentManager(), "TAG_DIALOG_PIN_FORGOTTEN");
                }
                break;
            // Opening the login section with an empty password opens the keyboard after 250 ms,
            // once the transition has progressed. It only does so if the section is still visible
            // by then.
            case R.id.headerLogin: {
                expand(mContainerLogin, mIvExpandLogin, new View[]{mContainerPin, mContainerMensa, mContainerFeedback});
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (getContext() != null && mContainerLogin.getVisibility() == View.VISIBLE) {
                            CommonUtil.showKeyboard(getContext(), mEtPassword);
                        }
                    }, 250);
                }
            } break;
            case R.id.headerPin: {
                expand(mContainerPin, mIvExpandPin, new View[]{mContainerLogin, mContainerMensa, mContainerFeedback});
            } break;
            case R.id.headerMensa: {
                expand(mContainerMensa, mIvExpandMensa, new View[]{mContainerLogin, mContainerPin, mContainerFeedback});
            } break;
            case R.id.headerFeedback: {
                expand(mContainerFeedback, mIvExpandFeedback, new View[]{mContainerLogin, mContainerPin, mContainerMensa});
            } break;
            case R.id.btnSendFeedback:
                IntentUtil.startMailIntent(activity,
                        getString(R.string.settings_feedback_email_address),
                        getString(R.string.settings_feedback_email_subject));
                break;
            // Each label toggles its switch, which runs onCheckedChanged exactly as a direct tap
            // would.
            case R.id.tvSwMatriculation:
                mSwSaveMatriculationNumber.toggle();
                break;
            case R.id.tvSWSchedule:
                mSwSchedule.toggle();
                break;
            case R.id.tvSWGrades:
                mSwGrades.toggle();
                break;
            case R.id.tvSWPush:
                mSwPush.toggle();
                break;
            case R.id.tvSwPwCards:
                mSwCardPin.toggle();
                break;
            case R.id.tvSwSaveLogin:
                mSwSaveLogin.toggle();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swLoginSchedule:
            case R.id.swLoginGrades:
            case R.id.swLoginPush:
            case R.id.swSaveLogin: {
                // While logged in, any server-setting or save-login change enables save changes.
                // Without a keystore password, the password field is also cleared and unlocked, so
                // the user must type it before saving; onClick alerts on an empty field.
                if (mBtnChanges.getVisibility() == View.VISIBLE) {
                    mBtnChanges.setEnabled(true);
                    
                    if (!CommonConstants.KEY_STORE_SUPPORTED || !KeyStoreHelper.hasPassword(getContext())) {
                        mEtPassword.removeTextChangedListener(this);
                        mEtPassword.setText("");
                        mEtPassword.setEnabled(true);
                        mEtPassword.addTextChangedListener(this);
                        if (mContainerLogin.getVisibility() == View.VISIBLE) {
                            CommonUtil.showKeyboard(getContext(), mEtPassword);
                        }
                    }
                }

                // Turning push on shows an informational dialog. Turning it off shows nothing.
                if (buttonView.getId() == R.id.swLoginPush && isChecked) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(R.string.settings_push_hint_message)
                            .setTitle(R.string.settings_push_hint_title);
                    alert.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    alert.create().show();
                } else if (buttonView.getId() == R.id.swSaveLogin) {
                    // Saving the login requires saving the number, so checking save-login also
                    // checks save-number. That goes through its listener and updates
                    // mSaveMatriculationNumber.
                    if (isChecked && !mSwSaveMatriculationNumber.isChecked()) {
                        mSwSaveMatriculationNumber.toggle();
                    }
                    mSaveLogin = true;
                }
            } break;
            // With a stored PIN, any toggle opens the confirmation dialog, and cancelling
            // re-checks the switch with the listener detached. Without one, the PIN fields are
            // cleared and unlocked, and the entry controls fade in or out.
            case R.id.swPwCards: {
                if (getView() == null) {
                    return;
                }
                if (IdCardUtil.hasIdCardsPassword(getContext())) {
                    IdCardPinConfirmationDialog dialog = new IdCardPinConfirmationDialog();
                    dialog.setListener(new IdCardPinConfirmationDialog.OnPinDeactivatedListener() {
                        @Override
                        public void onPinDeactivated() {
                            View view = getView();
                            if (view != null) {
                                if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
                                    TransitionManager.beginDelayedTransition((ViewGroup) view);
                                }
                                mCardPinControls.setVisibility(View.GONE);
                                mBtnPinForgotten.setVisibility(View.GONE);
                            }
                            if (!mSwCardPin.isChecked()) {
                                mCardPinControls.setVisibility(View.VISIBLE);
                                mCardPinControls.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancel() {
                            mSwCardPin.setOnCheckedChangeListener(null);
                            mSwCardPin.setChecked(true);
                            mSwCardPin.setOnCheckedChangeListener(SettingsFragment.this);
                        }
                    });
                    dialog.show(getChildFragmentManager(), "TAG_DIALOG_PASSWORD");
                } else {
                    mEtCardPin.setEnabled(true);
                    mEtCardPin2.setEnabled(true);
                    mEtCardPin.setText("");
                    mEtCardPin2.setText("");

                    // We need a delay after the PIN state was changed,
                    // so the keyboard can get closed and the screen can be reset
                    long delay = isChecked ? 0 : 300;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Set up transition
                        Fade fadeTransition = new Fade(isChecked ? Fade.IN : Fade.OUT);
                        fadeTransition.addListener(new TransitionListenerAdapter() {
                            @Override
                            public void onTransitionEnd(@NonNull Transition transition) {
                                if (mShowKeyboard) {
                                    mEtCardPin.requestFocus();
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        if (getContext() != null) {
                                            CommonUtil.showKeyboard(getContext(), mEtCardPin);
                                        }
                                    }, 250);
                                }
                            }
                        });
                        mShowKeyboard = isChecked;
                        ChangeBounds changeBoundsTransition = new ChangeBounds();
                        TransitionSet set = new TransitionSet();
                        // Fade and bounds change run together, so the layout below moves while the
                        // PIN controls fade.
                        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
                        set.addTransition(fadeTransition);
                        set.addTransition(changeBoundsTransition);
                        TransitionManager.beginDelayedTransition((ViewGroup) getView(), set);
                        mCardPinControls.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }, delay);
                }
            } break;
            case R.id.swSaveMatriculationNumber:
                // Turning save-number off also unchecks save-login, so a stored login never
                // remains without a saved number.
                mSaveMatriculationNumber = isChecked;
                if (!isChecked && mSwSaveLogin != null) {
                    mSwSaveLogin.setChecked(false, false);
                }
                break;
        }
    }

    /**
     * Shared by the number and password fields. Logged out, it enables login; logged in, it
     * enables save changes. Either requires both fields to be non-empty. For example, number "123"
     * with an empty password disables the button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!ServiceInterface.isAuthenticated(getContext())) {
            mBtnLogin.setEnabled(!(TextUtils.isEmpty(mEtMatriculationNumber.getText()) || TextUtils.isEmpty(mEtPassword.getText())));
        } else {
            mBtnChanges.setEnabled(!(TextUtils.isEmpty(mEtMatriculationNumber.getText()) || TextUtils.isEmpty(mEtPassword.getText())));
        }
    }

    /**
     * Receives errors for login requests and for the menu download started in onFinished, which
     * also passes this fragment.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A failed attempt consumes the save-login request without storing anything.
        mSaveLogin = false;
        showLoadingDialog(false, 0);
        // Errors that carry an HTTP response and are neither network nor redirect errors are split
        // further. Server, parse and timeout errors show a server error. A URL containing "menues"
        // fills the canteen list with just the "none" entry. Any other error is treated as
        // rejected credentials. Errors without a response count as no connection.
        if (error != null && error.networkResponse != null && !(error instanceof NetworkError) && !(error instanceof RedirectError)) {
            if (error instanceof ServerError || error instanceof ParseError || error instanceof TimeoutError) {
                mSaveSettings = false;
                Toast.makeText(activity, R.string.error_server_error, Toast.LENGTH_LONG).show();
            } else if (error.getUrl().contains("menues")) {
                mMensas.add(getString(R.string.settings_mensa_favorite_non_selected));
                setMensaSpinner();
            } else {
                //If we had a an error, it is very likely that the password has expired or our credentials are wrong.
                showError(true);
            }
        } else {
            mSaveSettings = false;
            Toast.makeText(activity, R.string.error_no_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a successful login, from the login button, the save-changes path or the automatic
     * login in onResume. Without a view or context the response is ignored.
     */
    @Override
    public void onResponse(LoginResponse response, int statusCode) {
        View view = getView();
        Context context = getContext();
        if (view == null || context == null) {
            return;
        }
        // The switch decides whether the typed password is stored or the stored one is removed.
        // This only happens once per save-login toggle, because the flag is cleared.
        if (mSaveLogin && CommonConstants.KEY_STORE_SUPPORTED) {
            mSaveLogin = false;
            if (mSwSaveLogin.isChecked()) {
                KeyStoreHelper.savePasswordInBackground(context, mEtPassword.getText().toString());
            } else {
                KeyStoreHelper.savePasswordInBackground(context, null);
            }
        }
        showLoadingDialog(false, 0);
        showError(false);

        // Sends the current switch states for the logged-in number to the server.
        // ChangeWuselSettingsListener saves the reply and calls setData.
        ChangeWuselSettingsListener changeWuselSettingsListener = new ChangeWuselSettingsListener();
        SettingsResponse settingsResponse = new SettingsResponse(
                ServiceInterface.getMatriculationNumber(getContext()),
                mSwSchedule.isChecked(),
                mSwGrades.isChecked(),
                mSwPush.isChecked()
        );

        ServiceInterface.getInstance(getContext())
                .changeWuselSettings(changeWuselSettingsListener, changeWuselSettingsListener, settingsResponse.settings);
        setLoggedIn();
    }

    /**
     * Reverts the push switch when a push request fails: unchecked after a failed register,
     * checked after a failed unregister. Success is ignored. The weak reference means a pending
     * request does not keep the fragment alive.
     */
    private static class PushResponseListener implements Response.Listener<String>, Response.ErrorListener {
        private WeakReference<SettingsFragment> mWeakReference;
        private boolean mRegister;

        PushResponseListener(WeakReference<SettingsFragment> weakReference, boolean register) {
            mWeakReference = weakReference;
            mRegister = register;
        }

        @Override
        public void onResponse(String response, int statusCode) {}

        @Override
        public void onErrorResponse(VolleyError error) {
            SettingsFragment fragment = mWeakReference.get();
            if (fragment != null && fragment.getContext() != null) {
                Context context = fragment.getContext();
                if (mRegister) {
                    Toast.makeText(context, R.string.settings_push_register_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.settings_push_unregister_failed, Toast.LENGTH_SHORT).show();
                }
                fragment.mSwPush.setChecked(!mRegister, false);
            }
        }
    }

    /**
     * The error-only counterpart used by updatePush. It shows the register or unregister failure
     * toast and reverts the push switch the same way.
     */
    private static class PushRegisterListener implements Response.ErrorListener {
        private WeakReference<SettingsFragment> mWeakReference;
        private boolean mRegister;

        PushRegisterListener(WeakReference<SettingsFragment> weakReference, boolean register) {
            mWeakReference = weakReference;
            mRegister = register;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SettingsFragment fragment = mWeakReference.get();
            if (fragment != null && fragment.getContext() != null) {
                if (mRegister) {
                    Toast.makeText(fragment.getContext(), R.string.settings_push_register_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getContext(), R.string.settings_push_unregister_failed, Toast.LENGTH_SHORT).show();
                }
                fragment.mSwPush.setChecked(!mRegister, false);
            }
        }
    }

    /**
     * Handles a menu download: stores the last-modified value and persists the response, so the
     * next getMensas call reads it locally. It then fills the spinner.
     */
    private class MensaSuccessListener implements Response.Listener<MenuResponse> {

        MensaSuccessListener() {
        }

        @Override
        public void onResponse(MenuResponse response, int statusCode) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String lastModified = response.getLastModified();
            sharedPreferences.edit().putString("prefLastModifiedMenus", lastModified).apply();
            LocalPersistence.writeObject(activity, "menues", response);
            // The "none selected" entry goes first, keeping index 0 as the default position in
            // setMensaSpinner.
            mMensas.add(getString(R.string.settings_mensa_favorite_non_selected));
            mMensas.addAll(response.getCanteenNames());
            setMensaSpinner();
        }
    }

    private class WuselSettingsListener implements Response.Listener<SettingsResponse>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed fetch still re-enables the switches, so the user is not left with locked
            // controls.
            enableSwitches(true);
        }

        @Override
        public void onResponse(SettingsResponse response, int statusCode) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            Context appContext = context.getApplicationContext();
            // Only HTTP 200 with a settings body updates push, saves locally and sets the
            // switches. Any other status is only logged.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                if (response.settings != null) {
                    updatePush(appContext, response.settings);
                    SettingsUtil.saveSettings(getContext(), response.settings);

                    mSwSchedule.setChecked(response.settings.isSchedule(), false);
                    mSwGrades.setChecked(response.settings.isReadGrades(), false);
                    mSwPush.setChecked(response.settings.isPushGrades(), false);
                }
            } else {
                Log.d(SettingsFragment.class.getName(), "Received StatusCode: " + statusCode);
            }
            enableSwitches(true);
            // Logged in, the keyboard is hidden. Logged out with the login section open, it opens
            // on the number field if that is empty, otherwise on the password field.
            if (ServiceInterface.isAuthenticated(context)) {
                CommonUtil.hideKeyboard(context, mEtPassword);
            } else if (mContainerLogin.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(mEtMatriculationNumber.getText())) {
                    CommonUtil.showKeyboard(context, mEtMatriculationNumber);
                } else {
                    CommonUtil.showKeyboard(context, mEtPassword);
                }
            }
        }
    }

    private class ChangeWuselSettingsListener implements Response.Listener<SettingsResponse>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Cleared like in onResponse, so the next login is not treated as a save.
            mSaveSettings = false;
            if (getActivity() == null) {
                return;
            }
            if (error.networkResponse != null && !(error instanceof NetworkError) && !(error instanceof RedirectError)) {
                if (error instanceof ServerError || error instanceof ParseError || error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), R.string.error_server_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponse(SettingsResponse response, int statusCode) {
            Activity activity = getActivity();
            if (activity != null) {
                // On HTTP 200, the settings are applied to push, saved locally and reloaded into
                // the UI through setData. The success or failure toast appears only in save mode.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    updatePush(activity.getApplicationContext(), response.settings);
                    SettingsUtil.saveSettings(getContext(), response.settings);
                    if (mSaveSettings) {
                        Toast.makeText(activity, R.string.settings_changed_successful, Toast.LENGTH_SHORT).show();
                    }
                    setData();
                } else if (mSaveSettings) {
                    Toast.makeText(activity, R.string.error_modify_settings, Toast.LENGTH_SHORT).show();
                }
            }
            // Cleared on every response, including when no activity is attached.
            mSaveSettings = false;
        }
    }

    /**
     * Only acts when settings are present and the session is authenticated. If the server's push
     * flag differs from the local one, the token is marked unsynced, the messaging token is
     * fetched and sent with a PushRegisterListener. The local flag is updated straight away.
     * Example: local false and server true sends the token with register true, and a failure
     * unchecks the switch.
     */
    private void updatePush(Context context, SettingsResponse.Settings settings) {
        if (settings == null || !ServiceInterface.isAuthenticated(context)) {
            return;
        }
        boolean currentPush = ServiceInterface.getPushEnabled(context);

        if (settings.isPushGrades() != currentPush) {
            ServiceInterface.setPushTokenSynced(context, false);
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                    ServiceInterfaceKt.sendPush(
                            ServiceInterface.getInstance(context),
                            context,
                            token,
                            new PushRegisterListener(new WeakReference<>(this), settings.isPushGrades()),
                            settings
                    )
            );
        }

        ServiceInterface.setPushEnabled(context, settings.isPushGrades());
    }

    private class LogoutListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response, int statusCode) {
            // Dismissing the dialog is left to setLoggedOut(true).
            setLoggedOut(true);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            showLoadingDialog(false, 0);
            // An error with an HTTP response that is not a server, parse or timeout error still
            // counts as logged out. Otherwise the UI stays logged in and an error toast is shown.
            if (error.networkResponse != null && !(error instanceof NetworkError) && !(error instanceof RedirectError)) {
                if (error instanceof ServerError || error instanceof ParseError || error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), R.string.error_server_error, Toast.LENGTH_SHORT).show();
                } else {
                    setLoggedOut(true);
                }
            } else {
                Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* Unused */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* Unused */
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        /* Unused */
    }

    /**
     * A null result, meaning nothing persisted, starts a menu download. It sends the stored
     * last-modified value, or "0" when none is stored, and handles errors in onErrorResponse.
     * Otherwise the list is filled from the result. Without a view, nothing happens.
     */
    public void onFinished(@Nullable MenuResponse result) {
        if (getView() == null) {
            return;
        }

        if (result == null) {
            ServiceInterface.getInstance(getActivity())
                    .getMenus(
                            new MensaSuccessListener(),
                            this,
                            mPreferences.getString("prefLastModifiedMenus", "0"));
        } else {
            mMensas.add(getString(R.string.settings_mensa_favorite_non_selected));
            mMensas.addAll(result.getCanteenNames());
            setMensaSpinner();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the name at the chosen position. Position 0 stores the "none selected" entry
        // text, which setMensaSpinner then matches back to position 0.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("prefFavoriteMensa", mMensas.get(position));
        editor.apply();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the number field fetches the server settings for the typed number. Entering it
        // while logged out disables the switches until those settings arrive.
        if (!hasFocus) {
            setupWuselSettings();
        } else {
            if (!ServiceInterface.isAuthenticated(getContext())) {
                enableSwitches(false);
            }
        }
    }
}
