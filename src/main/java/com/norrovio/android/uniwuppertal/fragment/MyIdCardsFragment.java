/*
 * Shows the user's stored ID cards in a list that can be reordered by dragging and emptied by
 * swiping, optionally locked behind a PIN, and adds cards of four types. onViewCreated picks
 * between continuing a pending study or library add (after a login in settings), opening the list,
 * or showing the PIN form; setupRecyclerView builds the list once and marks the PIN as confirmed.
 * Adding runs from the bottom sheet through onCardTypeClicked and tryToAddCard: sport and fitness
 * cards come from a barcode scan (with a camera permission request in between), study and library
 * cards from a backend lookup that may first need a login through checkLogin. Every path ends in
 * addCard. setViewState switches the visible view and keeps the previous state in mState. The card
 * list is saved through IdCardUtil in onStop and whenever a drag or swipe gesture ends.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.barcodescanner.zxing.client.android.CaptureActivity;
import com.norrovio.android.encryption.EncryptionUtil;
import com.norrovio.android.uniwuppertal.activity.BaseActivity;
import com.norrovio.android.uniwuppertal.activity.MyIdCardsDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.MyIdCardsAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.dialog.IdCardsRemoveDialog;
import com.norrovio.android.uniwuppertal.fragment.bottomsheet.CardTypeBottomSheet;
import com.norrovio.android.uniwuppertal.interfaces.StudyCardBlockedListener;
import com.norrovio.android.uniwuppertal.itemdecoration.CardItemDecoration;
import com.norrovio.android.uniwuppertal.model.LibraryCardResponse;
import com.norrovio.android.uniwuppertal.model.LoginResponse;
import com.norrovio.android.uniwuppertal.model.Student;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerConstants;
import com.norrovio.android.uniwuppertal.util.CommonUtil;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;
import com.norrovio.android.uniwuppertal.viewmodel.FitnessCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.LibraryCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.SportCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.StudyCardViewModel;
import com.google.android.material.snackbar.Snackbar;

import de.uniwuppertal.campusapp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

/**
 * Displays a RecyclerView which allows arranging cards, shows details to each card and enables adding new cards
 */
public class MyIdCardsFragment extends BaseFragment implements
        CardTypeBottomSheet.CardTypeBottomSheetCallback, MyIdCardsAdapter.MyIdCardOnItemClickListener,
        Response.Listener <LoginResponse>, Response.ErrorListener, StudyCardBlockedListener {

    /**
     * Vertical drags reorder cards and horizontal swipes in either direction delete them. The same
     * pair of flags goes to the SimpleCallback constructor and to getMovementFlags.
     */
    private static final int DRAG_DIRS = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    private static final int SWIPE_DIRS = ItemTouchHelper.START | ItemTouchHelper.END;
    /**
     * The permission code comes back in onRequestPermissionsResult. The two scan codes are passed
     * to startActivityForResult, and because they differ, onActivityResult can tell whether a
     * fitness or a sports card was scanned.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 10;
    private static final int REQUEST_SCAN_FITNESS_CARD = 100;
    private static final int REQUEST_SCAN_SPORTS_CARD = 101;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated after the fragment
     * is recreated.
     */
    private static final String SAVED_INSTANCE_PIN_DIALOG = "pinRegisterDialog";
    private static final String SAVED_INSTANCE_PASSWORD_CONFIRMED = "passwordConfirmed";

    // view states
    private static final int STATE_PIN_PROTECTION = 0; // group pin dialog visible, list invisible
    private static final int STATE_LOADING = 1; // loading progress visible, list invisible
    private static final int STATE_LIST = 2; // list visible, other invisible
    /**
     * Shows the go-to-settings text. It is entered when no stored password allows a silent login,
     * or when a login fails in onErrorResponse.
     */
    private static final int STATE_LOGIN_REQUIRED = 3;
    /**
     * Lint limits the setViewState argument to these four constants. Source retention means the
     * annotation has no runtime cost.
     */
    @IntDef({STATE_PIN_PROTECTION, STATE_LOADING, STATE_LIST, STATE_LOGIN_REQUIRED})
    @Retention(RetentionPolicy.SOURCE)
    private @interface ViewState {}

    /**
     * Static, so the unlocked state is shared by every instance of this fragment in the process
     * and outlives a recreated view. setupRecyclerView sets it to true, and onViewCreated and
     * onResume read it to decide whether the PIN form is needed.
     */
    public static boolean mPasswordConfirmed;
    /**
     * The state last passed to setViewState. STATE_LIST and STATE_LOGIN_REQUIRED use it to decide
     * which view to hide.
     */
    private int mState;


    private ViewGroup mCoordinatorLayout;
    private RecyclerView mRecyclerView;
    private MyIdCardsAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayoutManager mLayoutManager;
    private View mPbLoading;
    /**
     * The PIN views are looked up only on the paths that show the PIN form, so they stay null
     * while the list is unlocked from the start.
     */
    private Group mPinProtectionGroup;
    private EditText mEtPin;
    private TextView mTvPinError;
    private TextView mTvGoToSettings;


    /**
     * Set by checkLogin or read from the "cardType" argument. onResponse uses it to choose the
     * lookup to run after a login, and the go-to-settings click passes it on so the add can resume
     * later. addCard resets it to CARD_TYPE_NONE.
     */
    private int mSelectedCardType = CommonConstants.CARD_TYPE_NONE; // used, if additional steps are necessary to add a card
    /**
     * A permission result carries only the request code, so the clicked view id is kept here to
     * choose between the fitness and sports scan afterwards.
     */
    private int mLastCardButtonClicked = 0; // if permissions are checked, it should be saved, which button was clicked

    /**
     * Non-null only while the PIN registration dialog is open. Its two buttons and onDestroyView
     * clear it, and onSaveInstanceState stores whether it is set.
     */
    private AlertDialog mPinRegistrationDialog = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_my_id_cards, container, false);
        mCoordinatorLayout = rootView.findViewById(R.id.root);
        mRecyclerView = rootView.findViewById(R.id.rvCards);
        mLayoutManager = new LinearLayoutManager(getContext());

        // "cardType" is removed after it is read, so a later view creation from the same arguments
        // does not restart the add. The static PIN flag is overwritten here and becomes false when
        // arguments exist without "pinActivated".
        final Bundle arguments = getArguments();
        if (arguments != null) { // read pending card type and whether the pin was just activated
            mSelectedCardType = arguments.getInt("cardType", CommonConstants.CARD_TYPE_NONE);
            arguments.remove("cardType");
            mPasswordConfirmed = arguments.getBoolean("pinActivated", false);
        }

        // Colours only the placeholder inside the full sentence. For example, with the placeholder
        // found at index 10 and 8 characters long, the span covers characters 10 to 18, with the
        // start inclusive and the end exclusive.
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.keycolor, null));
        final String goToSettings = getString(R.string.my_study_go_to_settings_placeholder);
        final String goToSettingsFull = getString(R.string.id_card_go_to_settings, goToSettings);
        final int index = goToSettingsFull.indexOf(goToSettings);
        final int length = goToSettings.length() + index;
        Spannable spannable = new SpannableString(goToSettingsFull);
        spannable.setSpan(colorSpan, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvGoToSettings = rootView.findViewById(R.id.tvGoToSettings);
        mTvGoToSettings.setText(spannable);

        // Outside a NavDrawerActivity the click does nothing. Inside one, the authentication is
        // reset to the stored matriculation number with no second value, and settings opens with
        // the pending card type and loginRequested=true.
        mTvGoToSettings.setOnClickListener(v -> {
            if (getActivity() instanceof NavDrawerActivity) {
                final SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                // reset the authentication, so the selected card can be added after login
                ServiceInterface.setAuthentication(getContext(), prefs.getString(
                        "prefMatriculationNumber", null), null);
                final Bundle args = new Bundle();
                args.putInt("cardType", mSelectedCardType);
                args.putBoolean("loginRequested", true);
                ((NavDrawerActivity) getActivity()).selectItem(NavDrawerConstants.POSITION_SETTINGS, args);
            }
        });

        mPbLoading = rootView.findViewById(R.id.pbLoading);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The OR keeps a confirmation that already came from the arguments or from another
        // instance through the static field.
        boolean showPinDialog = false;
        if (savedInstanceState != null) {
            showPinDialog = savedInstanceState.getBoolean(SAVED_INSTANCE_PIN_DIALOG);
            mPasswordConfirmed = mPasswordConfirmed || savedInstanceState.getBoolean(SAVED_INSTANCE_PASSWORD_CONFIRMED, false);
        }

        final Context context = getContext();
        if (context != null) {
            // The hint that a PIN is active is shown only when a PIN has been stored.
            final boolean hasIdCardsPassword = IdCardUtil.hasIdCardsPassword(context);
            final TextView tvPinActivated = view.findViewById(R.id.tvPinActivated);
            tvPinActivated.setVisibility(hasIdCardsPassword ? View.VISIBLE : View.GONE);

            // A pending study or library type means the user is returning from the login in
            // settings. The PIN form is skipped and the lookup continues at once, and
            // setupRecyclerView marks the PIN as confirmed.
            if (mSelectedCardType == CommonConstants.CARD_TYPE_STUDY) {
                setupRecyclerView();
                checkRegisteredMatriculationNumber();
            } else if (mSelectedCardType == CommonConstants.CARD_TYPE_LIBRARY) {
                setupRecyclerView();
                checkRegisteredInLibrary();
            } else if (mPasswordConfirmed || !hasIdCardsPassword) {
                mPasswordConfirmed = true;
                setupRecyclerView();
            } else {

                // initialize pin dialog
                mPinProtectionGroup = view.findViewById(R.id.groupPinProtection);
                mEtPin = view.findViewById(R.id.etPw);
                mTvPinError = view.findViewById(R.id.tvError);
                // Both the keyboard's Done action and the verify button run checkPin. Other editor
                // actions return false, so the default handling still applies to them.
                mEtPin.setOnEditorActionListener((view1, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        checkPin();
                        return true;
                    }
                    return false;
                });
                view.findViewById(R.id.btnVerify).setOnClickListener((view1) -> checkPin());
                view.findViewById(R.id.btnPasswordReset).setOnClickListener((view1) -> resetPin());
                setViewState(STATE_PIN_PROTECTION);

            }
        }

        // After recreation the dialog is shown again only when it was open before and no new one
        // exists yet, which prevents a second dialog.
        if (showPinDialog && mPinRegistrationDialog == null) {
            askForPinRegistration();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        final Context context = getContext();
        final View view = getView();
        if (context != null && view != null) {
            final boolean hasIdCardsPassword = IdCardUtil.hasIdCardsPassword(context);
            // Checked on every resume, so a stored PIN combined with a false flag brings the PIN
            // form back and removes the options menu, even after the view was built unlocked.
            if (!mPasswordConfirmed && hasIdCardsPassword) {
                setViewState(STATE_PIN_PROTECTION);
                setHasOptionsMenu(false);

                // initialize pin dialog
                mPinProtectionGroup = view.findViewById(R.id.groupPinProtection);
                mEtPin = view.findViewById(R.id.etPw);
                mTvPinError = view.findViewById(R.id.tvError);
                mEtPin.setOnEditorActionListener((view1, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        checkPin();
                        return true;
                    }
                    return false;
                });
                view.findViewById(R.id.btnVerify).setOnClickListener((view1) -> checkPin());
                view.findViewById(R.id.btnPasswordReset).setOnClickListener((view1) -> resetPin());
                setViewState(STATE_PIN_PROTECTION);
            }
        }
        // The adapter gets a chance to react to list changes made while the fragment was in the
        // background. What it checks is decided inside the adapter.
        if (mAdapter != null) {
            mAdapter.checkListUpdated();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu depends on edit mode. onOptionsItemSelected calls invalidateOptionsMenu after
        // toggling, and this method then runs again to swap the edit and done items.
        if (mAdapter != null && mAdapter.isEditModeEnabled()) {
            inflater.inflate(R.menu.add_id_card_menu_edit, menu);
        } else {
            inflater.inflate(R.menu.add_id_card_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Activity activity = getActivity();
        switch (item.getItemId()) {
            case R.id.menu_edit_cards:
            case R.id.menu_edit_cards_done:
                if (mAdapter != null) {
                    // Item animations are on only in edit mode. Outside it the animator stays
                    // null, as setupRecyclerView first sets it.
                    mAdapter.toggleEditMode();
                    if (mAdapter.isEditModeEnabled()) {
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        mRecyclerView.setItemAnimator(null);
                    }

                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            final FragmentActivity activity = getActivity();
            // The current permission state is queried directly rather than read from grantResults.
            // A denial, or a missing activity, ends in the no-permission toast when an activity
            // exists.
            if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Zero means tryToAddCard never recorded which scan option started the request.
                if (mLastCardButtonClicked == 0) {
                    // should not happen
                    Toast.makeText(activity, R.string.id_card_toast_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Any recorded id other than the fitness option leads to the sports card scan.
                    final int requestCodeScan = mLastCardButtonClicked == R.id.tvCardFitness ? REQUEST_SCAN_FITNESS_CARD : REQUEST_SCAN_SPORTS_CARD;
                    ((BaseActivity) activity).onStartBarcodeActivity();
                    final Intent intent = new Intent(activity, CaptureActivity.class);
                    // The scanner keeps no history, accepts only EAN-13 and Code 128, and shows a
                    // prompt naming the card type being scanned.
                    intent.setAction("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SAVE_HISTORY", false);
                    intent.putExtra("SCAN_FORMATS", "EAN_13,CODE_128");
                    intent.putExtra("PROMPT_MESSAGE", getString(R.string.id_cards_scan_message,
                            getString(requestCodeScan == REQUEST_SCAN_FITNESS_CARD ? R.string.id_cards_fitness_title : R.string.id_cards_sport_title)));
                    startActivityForResult(intent, requestCodeScan);
                }
            } else {
                if (activity != null) {
                    Toast.makeText(activity, R.string.id_card_toast_no_permission, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final Context context = getContext();
        if (requestCode == REQUEST_SCAN_FITNESS_CARD || requestCode == REQUEST_SCAN_SPORTS_CARD) {
            final FragmentActivity activity = getActivity();
            // The barcode phase is ended before the result is inspected, so it also ends when no
            // card is added.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).onStopBarcodeActivity();
            }
            // Without data or extras nothing is added. resultCode is not consulted, and the
            // scanned content and format go straight into the new card model.
            if (context != null && data != null && data.getExtras() != null) {
                final String format = data.getExtras().getString("SCAN_RESULT_FORMAT");
                final String content = data.getExtras().getString("SCAN_RESULT");
                if (requestCode == REQUEST_SCAN_FITNESS_CARD) {
                    addCard(new FitnessCardViewModel(content, format));
                } else {
                    addCard(new SportCardViewModel(content, format));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        final Context context = getContext();
        // Writes the adapter's current items, in their current order, to storage whenever the
        // fragment stops.
        if (mAdapter != null && context != null) {
            IdCardUtil.saveIdCards(context, mAdapter.getItems());
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the old activity. onSaveInstanceState has recorded it, and
        // onViewCreated shows a new one.
        if (mPinRegistrationDialog != null) {
            mPinRegistrationDialog.dismiss();
            mPinRegistrationDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only whether the dialog was open is stored. onViewCreated then builds a fresh dialog
        // through askForPinRegistration.
        outState.putBoolean(SAVED_INSTANCE_PIN_DIALOG, mPinRegistrationDialog != null);
        outState.putBoolean(SAVED_INSTANCE_PASSWORD_CONFIRMED, mPasswordConfirmed);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_id_cards);
    }

    @Override
    public void onCardTypeClicked(final int viewId) {
        final Context context = getContext();
        final FragmentActivity activity = getActivity();
        if (context == null || activity == null) {
            return;
        }

        final int cardType; // values are also used as card ids
        switch (viewId) {
            case R.id.tvCardStudy:
                cardType = CommonConstants.CARD_TYPE_STUDY;
                break;
            case R.id.tvCardLibrary:
                cardType = CommonConstants.CARD_TYPE_LIBRARY;
                break;
            case R.id.tvCardSportscard:
                cardType = CommonConstants.CARD_TYPE_SPORT;
                break;
            case R.id.tvCardFitness:
                cardType = CommonConstants.CARD_TYPE_FITNESS;
                break;
            default:
                cardType = CommonConstants.CARD_TYPE_NONE; // should not happen
                break;
        }

        if (cardType == CommonConstants.CARD_TYPE_NONE) { // should not happen
            return;
        }

        // Each card type can exist only once. When one already exists, the user is asked whether
        // to replace it before the add starts.
        if (!IdCardUtil.idCardExists(context, cardType)) {
            tryToAddCard(viewId);
        } else {
            // Study is also the default branch. The male and female string variants are chosen per
            // card name, and the card name fills both format arguments.
            String alertMessage = null;
            switch (cardType) {
                case CommonConstants.CARD_TYPE_STUDY:
                default:
                    final String studyName = getString(R.string.id_cards_study_title);
                    alertMessage = getString(R.string.id_card_alert_exists_male, studyName, studyName);
                    break;
                case CommonConstants.CARD_TYPE_LIBRARY:
                    final String libraryName = getString(R.string.id_cards_library_name);
                    alertMessage = getString(R.string.id_card_alert_exists_male, libraryName, libraryName);
                    break;
                case CommonConstants.CARD_TYPE_SPORT:
                    final String sportName = getString(R.string.id_cards_sport_title);
                    alertMessage = getString(R.string.id_card_alert_exists_female, sportName, sportName);
                    break;
                case CommonConstants.CARD_TYPE_FITNESS:
                    final String fitnessName = getString(R.string.id_cards_fitness_title);
                    alertMessage = getString(R.string.id_card_alert_exists_female, fitnessName, fitnessName);
                    break;
            }

            new AlertDialog.Builder(context).setMessage(alertMessage)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // The card is removed from storage first. The adapter is updated and the
                        // add restarted only when storage returns the removed model.
                        final IdCardViewModel model = IdCardUtil.removeIdCard(context, cardType);
                        if (model != null) {
                            mAdapter.removeItem(model);
                            tryToAddCard(viewId);
                        }
                    }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
        }
    }

    @Override
    public void onAddNewIdCard() {
        // The sheet reports the picked option back through onCardTypeClicked, because this
        // fragment is registered as its callback.
        final CardTypeBottomSheet cardTypeBottomSheet = new CardTypeBottomSheet();
        cardTypeBottomSheet.setOnClickCallback(this);
        cardTypeBottomSheet.show(getChildFragmentManager(), null);
    }

    @Override
    public void onCardClicked(final IdCardViewModel model) {
        if (model != null) {
            final Intent intent = new Intent(getActivity(), MyIdCardsDetailActivity.class);
            // Only the card type is passed to the detail screen. It is enough to identify the card
            // because each type is stored at most once.
            intent.putExtra("argCard", model.getCardType());
            startActivity(intent);
        }
    }

    @Override
    public void onRemoveCardClicked(final IdCardViewModel model, final boolean typeIsInvalid) {
        if (getContext() != null) {
            // A card whose type is invalid is removed only after confirmation. Any other card is
            // removed at once, from storage and then from the adapter.
            if (typeIsInvalid) {
                new AlertDialog.Builder(getContext()).setTitle(R.string.id_card_invalid_title).
                        setMessage(R.string.id_card_invalid_message).setPositiveButton(R.string.yes, (dialog, which) -> {
                    final IdCardViewModel removedModel = IdCardUtil.removeIdCard(getContext(), model.getCardType());
                    if (mAdapter != null && removedModel != null) {
                        mAdapter.removeItem(removedModel);
                    }
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
            } else {
                if (mAdapter != null) {
                    final IdCardViewModel removedModel = IdCardUtil.removeIdCard(getContext(), model.getCardType());
                    mAdapter.removeItem(removedModel);
                }
            }
        }
    }

    @Override
    public void onStartDrag(final RecyclerView.ViewHolder holder) {
        // mItemTouchHelper exists only after setupRecyclerView. The adapter's drag handle starts
        // drags through here, because long-press drag is turned off in edit mode.
        mItemTouchHelper.startDrag(holder);
    }

    @Override
    public void studyCardIsBlocked() {
        if (getContext() == null) {
            return;
        }
        // Leaves the loading view before the dialog appears. The matriculation number goes into
        // the mail body, or an empty string when no student is loaded.
        setViewState(STATE_LIST);
        final Student student = ServiceInterface.getStudent();
        final String matriculationNumber = student != null ? student.matriculationNumber : "";
        new AlertDialog.Builder(getContext()).setMessage(R.string.id_card_study_blocked)
                .setPositiveButton(R.string.id_card_study_blocked_contact, (dialog, which) -> {
                    IntentUtil.startMailIntent(getContext(), getString(R.string.id_card_study_blocked_email_recipient),
                            getString(R.string.id_card_study_blocked_email_subject),
                            getString(R.string.id_card_study_blocked_email_body, matriculationNumber));
                    dialog.dismiss();
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).setCancelable(false).create().show();
    }

    @Override
    public void studyCardIsValid() {
        if (getContext() == null) {
            return;
        }
        // The lookup confirmed the study card, so it is built from the logged-in student and
        // added.
        setViewState(STATE_LIST);
        addStudyCard();
    }

    @Override
    public void studyCardNetworkError() {
        if (getContext() == null) {
            return;
        }
        setViewState(STATE_LIST);
        new AlertDialog.Builder(getContext()).setMessage(R.string.error_no_connection)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).setCancelable(true).create().show();
    }

    @Override
    public void studyCardError(final int statusCode, final VolleyError error) {
        if (getContext() == null) {
            return;
        }
        setViewState(STATE_LIST);
        // An HTTP 500 status shows the server error text. Any other status shows the generic
        // unknown error.
        new AlertDialog.Builder(getContext())
                .setMessage(statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR ? R.string.error_server_error : R.string.error_unknown)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).setCancelable(true)
                .create().show();
    }

    private void setupRecyclerView() {
        final Context context = getContext();
        // Set before the context check, so calling this method always counts as unlocking, even
        // without a context.
        mPasswordConfirmed = true;
        if (context != null) {
            setViewState(STATE_LIST);
            // The one-time setup depends on whether an adapter is attached. Repeated calls from
            // checkPin, resetPin or the pending-add paths therefore neither add a second
            // decoration nor reload the stored cards.
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setItemAnimator(null);
                mRecyclerView.addItemDecoration(new CardItemDecoration(context, LinearLayoutManager.VERTICAL));

                mItemTouchHelper = new ItemTouchHelper(getItemTouchHelper());
                mItemTouchHelper.attachToRecyclerView(mRecyclerView);

                // The adapter receives the cards read from storage and this fragment as its
                // listener for clicks, removals, drags and the add entry.
                final ArrayList<IdCardViewModel> items = IdCardUtil.readIdCards(context);
                mAdapter = new MyIdCardsAdapter(context, items, MyIdCardsFragment.this);
                // Stable ids let the RecyclerView keep track of items while they are moved and
                // removed.
                mAdapter.setHasStableIds(true);
                mRecyclerView.setAdapter(mAdapter);
            }
            // The menu is enabled only once the list is visible, and onResume disables it again
            // when it locks.
            setHasOptionsMenu(true);
        }
    }

    private void tryToAddCard(final int itemId) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        switch (itemId) {
            case R.id.tvCardStudy:
                // A study card needs both an authenticated session and a loaded student. A library
                // card needs only the session. Without these, checkLogin runs for the respective
                // type.
                if (ServiceInterface.isAuthenticated(context) && ServiceInterface.getStudent() != null) {
                    checkRegisteredMatriculationNumber();
                } else {
                    checkLogin(CommonConstants.CARD_TYPE_STUDY);
                }
                break;
            case R.id.tvCardLibrary:
                if (ServiceInterface.isAuthenticated(context)) {
                    checkRegisteredInLibrary();
                } else {
                    checkLogin(CommonConstants.CARD_TYPE_LIBRARY);
                }
                break;
            case R.id.tvCardSportscard:
            case R.id.tvCardFitness:
                if (getActivity() != null) {
                    // With camera permission the scan starts at once. Otherwise the clicked id is
                    // stored and onRequestPermissionsResult starts the scan once permission is
                    // granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        ((BaseActivity) getActivity()).onStartBarcodeActivity();
                        final int requestCode = itemId == R.id.tvCardFitness ? REQUEST_SCAN_FITNESS_CARD : REQUEST_SCAN_SPORTS_CARD;
                        final Intent intent = new Intent(context, CaptureActivity.class);
                        intent.setAction("com.google.zxing.client.android.SCAN");
                        intent.putExtra("SAVE_HISTORY", false);
                        intent.putExtra("SCAN_FORMATS", "EAN_13,CODE_128");
                        intent.putExtra("PROMPT_MESSAGE", getString(R.string.id_cards_scan_message,
                                getString(requestCode == REQUEST_SCAN_FITNESS_CARD ? R.string.id_cards_fitness_title : R.string.id_cards_sport_title)));
                        startActivityForResult(intent, requestCode);
                    } else {
                        mLastCardButtonClicked = itemId;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void checkLogin(final int cardType) {
        if (getContext() == null) {
            return;
        }
        final Context appContext = getContext().getApplicationContext();
        // When the key store holds a password, the login runs silently and its result arrives in
        // onResponse or onErrorResponse. Otherwise the login-required view asks the user to log in
        // through settings. Both paths remember the card type for later.
        if (CommonConstants.KEY_STORE_SUPPORTED && KeyStoreHelper.hasPassword(appContext)) {
            mSelectedCardType = cardType;
            setViewState(STATE_LOADING);

            // The password is read asynchronously. The login then uses the stored matriculation
            // number, and this fragment is both success and error listener.
            KeyStoreHelper.getPasswordAsync(appContext, password -> ServiceInterface.getInstance(appContext).doLogin(appContext,
                    ServiceInterface.getMatriculationNumber(appContext), password, MyIdCardsFragment.this, MyIdCardsFragment.this));
        } else {
            mSelectedCardType = cardType;
            setViewState(STATE_LOGIN_REQUIRED);
        }
    }

    private void addStudyCard() {
        if (getContext() == null) {
            return;
        }
        final StudyCardViewModel model = new StudyCardViewModel();
        // The card wraps the student currently held by ServiceInterface, which tryToAddCard
        // checked to be non-null before the lookup.
        model.mStudent = ServiceInterface.getStudent();
        addCard(model);
    }

    private void checkRegisteredInLibrary() {
        if (getContext() != null) {
            setViewState(STATE_LOADING);
        }
        // The listener holds the fragment only weakly. Its callbacks lead to addLibraryCard,
        // showMessage or loginExpired.
        final LibraryCardResponseListener libraryCardResponseListener = new LibraryCardResponseListener(MyIdCardsFragment.this);
        ServiceInterface.getInstance(getContext()).getLibraryCardNumber(libraryCardResponseListener, libraryCardResponseListener);
    }

    private void checkRegisteredMatriculationNumber() {
        if (getContext() != null) {
            setViewState(STATE_LOADING);
        }
        // The answer arrives through the StudyCardBlockedListener methods above, and each of them
        // first leaves the loading view.
        ServiceInterface.getInstance(getContext()).checkMatriculationNumber(this);
    }


    /**
     * show a toast with an error message
     *
     * @param resId string resource with the error (mostly network errors)
     */
    private void showMessage(@StringRes final int resId) {
        if (getContext() != null) {
            // Switching back to the list also hides the loading indicator when the request started
            // from STATE_LOADING.
            setViewState(STATE_LIST);
            Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
        }
    }

    private void loginExpired() {
        if (getContext() == null) {
            return;
        }
        // An expired login during the library lookup starts checkLogin again for the library card.
        // A silent login then repeats the lookup through onResponse, and without a stored password
        // the login-required view appears.
        checkLogin(CommonConstants.CARD_TYPE_LIBRARY);
    }

    private void addLibraryCard(final String cardNumber) {
        if (getContext() == null) {
            return;
        }
        setViewState(STATE_LIST);
        // The card is added before the hint dialog opens, so it is already stored if the dialog is
        // cancelled.
        addCard(new LibraryCardViewModel(cardNumber));

        new AlertDialog.Builder(getContext()).setMessage(R.string.id_card_library_hint)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .setNeutralButton(R.string.id_card_library_hint_further, (dialog, which) -> {
                    // The neutral button opens a page whose address comes from UrlConfigUtil under
                    // a fixed key, with a built-in default.
                    final String url = UrlConfigUtil.getInstance(getContext())
                            .getUrl("dsa_card_library_hint_details", "https://library.example/rfid.html");
                    IntentUtil.startWebIntent(getContext(), url);
                    dialog.dismiss();
                }).setCancelable(true).create().show();
    }


    private ItemTouchHelper.SimpleCallback getItemTouchHelper() {

        // SRC_IN with the text colour tints the delete icon with that single colour while keeping
        // its shape.
        final Paint p = new Paint();
        p.setColorFilter(new PorterDuffColorFilter(ResourcesCompat.getColor(getResources(),
                R.color.text, null), PorterDuff.Mode.SRC_IN));
        final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_discard);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Density-independent sizes are converted to pixels. At a density of 3, the margin of 8 dp
        // becomes 24 px and the swipe range of 164 dp becomes 492 px. On a screen 1080 px wide,
        // screenCenter is 540.
        final int iconMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        final int screenCenter = dm.widthPixels / 2;
        final int xMaxSwipe = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, dm);

        return new ItemTouchHelper.SimpleCallback(DRAG_DIRS, SWIPE_DIRS) {

            @Override
            public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
                // Moves are allowed only between holders of the same view type, so no card can
                // trade places with the add entry.
                if (viewHolder.getItemViewType() != target.getItemViewType()) {
                    return false;
                }
                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                if (mAdapter != null) {
                    // The adapter reorders items while the drag is still running. Storage is
                    // written once, in clearView, when the gesture ends.
                    mAdapter.moveItem(fromPosition, toPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
                if (mAdapter != null) {
                    // The position is read before the item is removed, so undo puts the card back
                    // at the same index.
                    final int position = viewHolder.getAdapterPosition();
                    if (mCoordinatorLayout != null) {
                        Snackbar.make(mCoordinatorLayout, R.string.id_card_deleted, Snackbar.LENGTH_LONG)
                                .setAction(R.string.id_card_btn_undo, v -> {
                                    if (mAdapter != null) {
                                        mAdapter.undoRemoval(position);
                                    }
                                }).show();
                    }

                    // The snackbar is shown first and the item removed after it. Storage follows
                    // in clearView when the swipe ends.
                    mAdapter.removeItem(position);
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press drag and swipe work only outside edit mode. Before an adapter exists,
                // both are allowed.
                return mAdapter != null ? !mAdapter.isEditModeEnabled() : true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return mAdapter != null ? !mAdapter.isEditModeEnabled() : true;
            }

            @Override
            public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                if (viewHolder.getItemViewType() == MyIdCardsAdapter.VIEW_TYPE_ADD) { // entry without a card can't be moved
                    return makeMovementFlags(0, 0);
                }
                return makeMovementFlags(DRAG_DIRS, SWIPE_DIRS);
            }

            @Override
            public void onChildDraw(@NonNull final Canvas c, @NonNull final RecyclerView recyclerView,
                                    @NonNull final RecyclerView.ViewHolder viewHolder, final float dX, final float dY,
                                    final int actionState, final boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    final View itemView = viewHolder.itemView;
                    // Centres the icon vertically on the item using integer division. For example,
                    // with top 100, height 200 and an icon 48 high: 100 + (200 - 48) / 2 = 176.
                    final float iconTop = itemView.getTop() + (itemView.getHeight() - icon.getHeight()) / 2;
                    final float iconX;
                    if (dX > 0) { // swipe to the right
                        // The icon is placed relative to the screen centre, not to the item. With
                        // the numbers above and an icon 48 wide, a right swipe draws it at 540 -
                        // 492 + 24 = 72, and a left swipe at 540 + 492 - 48 - 24 = 960.
                        iconX = screenCenter - xMaxSwipe + iconMargin;
                    } else { // swipe to the left
                        iconX = screenCenter + xMaxSwipe - icon.getWidth() - iconMargin;
                    }
                    c.drawBitmap(icon, iconX, iconTop, p);
                }
                // The icon is drawn before super, so the moving item is painted over it and
                // reveals it only as it slides aside.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                // Runs after every drag or swipe ends and saves the adapter's current items, in
                // their current order.
                super.clearView(recyclerView, viewHolder);
                final Context context = getContext();
                if (mAdapter != null && context != null) {
                    IdCardUtil.saveIdCards(context, mAdapter.getItems());
                }
            }
        };
    }

    private void checkPin() {
        // Returns without checking when the context or the root layout is missing, so the error
        // text is not touched in that case.
        if (getContext() == null || mCoordinatorLayout == null) {
            return;
        }

        CommonUtil.hideKeyboard(getContext(), mCoordinatorLayout);
        mTvPinError.setVisibility(View.GONE);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The salt and the PIN hash are stored in default preferences as Base64 text, and both are
        // decoded before EncryptionUtil compares them with the entered PIN.
        final String saltString = sharedPreferences.getString("prefPBKDF2Salt", "");
        final byte[] salt = Base64.decode(saltString, Base64.DEFAULT);
        final String passWordInPrefString = sharedPreferences.getString("prefPasswordIdCards", "");
        final byte[] passwordHash = Base64.decode(passWordInPrefString, Base64.DEFAULT);

        try {
            // On a match the field is cleared and setupRecyclerView unlocks the list. A mismatch
            // or a crypto exception shows the same error text.
            if (EncryptionUtil.authenticate(mEtPin.getText().toString(), passwordHash, salt)) {
                mEtPin.setText("");
                setupRecyclerView();
            } else {
                mTvPinError.setVisibility(View.VISIBLE);
            }
        } catch (final NoSuchAlgorithmException | InvalidKeySpecException e) {
            mTvPinError.setVisibility(View.VISIBLE);
        }
    }

    private void resetPin() {
        if (getContext() == null) {
            return;
        }
        if (mCoordinatorLayout != null) {
            CommonUtil.hideKeyboard(getContext(), mCoordinatorLayout);
        }
        // When the dialog reports through its listener, the PIN hint is hidden and the list opens
        // without asking for a PIN.
        final IdCardsRemoveDialog dialog = new IdCardsRemoveDialog();
        dialog.setListener(() -> {
            if (mCoordinatorLayout != null) {
                final View tvPinActivated = mCoordinatorLayout.findViewById(R.id.tvPinActivated);
                if (tvPinActivated != null) {
                    tvPinActivated.setVisibility(View.GONE);
                }
                setupRecyclerView();
            }
        });
        dialog.show(getChildFragmentManager(), "TAG_DIALOG_PIN_FORGOTTEN");
    }

    private void addCard(final IdCardViewModel model) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The card is stored first and then shown. Without an adapter it is only stored. The
        // scroll target is the last adapter position.
        IdCardUtil.addIdCard(context, model);
        if (mAdapter != null) {
            mAdapter.addItem(model);
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);

            // The PIN offer is shown only once, after a card is added, while no PIN exists. Both
            // buttons of the dialog set "prefAskedForCardPin".
            final boolean askedForPin = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("prefAskedForCardPin", false);
            if (!askedForPin && !IdCardUtil.hasIdCardsPassword(context)) { // ask for pin registration
                askForPinRegistration();
            }
        }
        // The pending type is reset even when no adapter exists, so a later login will not add the
        // card a second time.
        mSelectedCardType = CommonConstants.CARD_TYPE_NONE; // reset pending type
    }

    private void askForPinRegistration() {
        if (getActivity() == null) {
            return;
        }
        if (mPinRegistrationDialog == null) {
            // The guard prevents a second dialog when addCard and the restore in onViewCreated
            // both call this method.
            mPinRegistrationDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.id_cards_alert_pin_title)
                    .setMessage(R.string.id_card_alert_pin_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .edit().putBoolean("prefAskedForCardPin", true).apply();
                        // Yes opens settings with pinActivated=true, but only inside a
                        // NavDrawerActivity. The preference is recorded either way.
                        if (getActivity() instanceof NavDrawerActivity) { // go to settings
                            final Bundle args = new Bundle();
                            args.putBoolean("pinActivated", true);
                            ((NavDrawerActivity) getActivity()).selectItem(NavDrawerConstants.POSITION_SETTINGS, args);
                        }
                        dialog.dismiss();
                        // Clearing the field means onSaveInstanceState records the dialog as
                        // closed after either button is pressed.
                        mPinRegistrationDialog = null;
                    }).setNegativeButton(R.string.id_card_alert_btn_negative, (dialog, which) -> {
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .edit().putBoolean("prefAskedForCardPin", true).apply();
                        dialog.dismiss();
                        mPinRegistrationDialog = null;
                    }).create();
            mPinRegistrationDialog.show();
        }
    }

    private void setViewState(@ViewState final int state) {
        // Each switch shows one view and hides at most one. For example, going from STATE_LOADING
        // to STATE_LIST hides mPbLoading, and going from STATE_PIN_PROTECTION to STATE_LIST hides
        // the PIN group.
        View visible = null, invisible = null;
        switch (state) {
            case STATE_PIN_PROTECTION: // show dialog to enter pin
                visible = mPinProtectionGroup;
                invisible = mRecyclerView;
                break;
            case STATE_LOADING: // show loading
                visible = mPbLoading;
                invisible = mRecyclerView;
                break;
            case STATE_LIST:
                visible = mRecyclerView;
                if (mState == STATE_PIN_PROTECTION) {
                    invisible = mPinProtectionGroup;
                } else if (mState == STATE_LOADING) {
                    invisible = mPbLoading;
                }
                break;
            case STATE_LOGIN_REQUIRED:
                visible = mTvGoToSettings;
                if (mState == STATE_LIST) {
                    invisible = mRecyclerView;
                } else if (mState == STATE_LOADING) {
                    invisible = mPbLoading;
                }
                break;
        }

        // mState is updated even when the view to show is null, in which case the visibilities are
        // left unchanged.
        mState = state;
        if (visible != null) {
            // The visibility change is animated as a transition on the root layout.
            TransitionManager.beginDelayedTransition(mCoordinatorLayout);
            visible.setVisibility(View.VISIBLE);
            if (invisible != null) {
                invisible.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResponse(final LoginResponse response, final int statusCode) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // A response without a token is handled like a failed login, which shows the
        // login-required view.
        if (response == null || TextUtils.isEmpty(response.getToken())) {
            onErrorResponse(null);
            return;
        }

        // Continues the lookup that was waiting for the login. With no pending type, nothing
        // further happens.
        if (mSelectedCardType == CommonConstants.CARD_TYPE_STUDY) {
            checkRegisteredMatriculationNumber();
        } else if (mSelectedCardType == CommonConstants.CARD_TYPE_LIBRARY) {
            checkRegisteredInLibrary();
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        if (getContext() == null) {
            return;
        }
        // Every login failure is reported the same way, by asking the user to log in through
        // settings.
        setViewState(STATE_LOGIN_REQUIRED);
    }


    /**
     * Handles Login / Network errors, as well as the library-card response.
     * Uses a weak reference of the calling fragment, so that it can be recycled by garbage collection
     */
    private static class LibraryCardResponseListener
            implements Response.Listener<LibraryCardResponse>, Response.ErrorListener {

        /**
         * Every callback reads the reference and does nothing when the fragment has already been
         * collected.
         */
        private WeakReference<MyIdCardsFragment> fragmentWeakReference;

        LibraryCardResponseListener(final MyIdCardsFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            final int message;

            // A missing networkResponse is tested first, so the status-code checks below never
            // read a null response. For example, a 404 shows the not-registered message, a 401
            // marks a login error, and a TimeoutError that still carries a response with another
            // status shows the server error text.
            if (error == null || error.networkResponse == null
                    || error instanceof NetworkError || error instanceof RedirectError) {
                message = R.string.error_no_connection;
            } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                message = R.string.id_cards_library_card_error;
            } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                message = -1; // mark as login error
            } else if (error instanceof ServerError || error instanceof ParseError || error instanceof TimeoutError) {
                message = R.string.error_server_error;
            } else {
                message = R.string.error_unknown;
            }

            // -1 is never a valid string resource here, so it routes the 401 case to loginExpired
            // instead of showMessage.
            if (message == -1) { // Login error
                if (fragmentWeakReference.get() != null) {
                    fragmentWeakReference.get().loginExpired();
                }
            } else {
                if (fragmentWeakReference.get() != null) {
                    fragmentWeakReference.get().showMessage(message);
                }
            }
        }

        @Override
        public void onResponse(final LibraryCardResponse response, final int statusCode) {
            // A card number that is null or empty counts as a failure and shows the unknown-error
            // toast, just like a null response.
            if (response != null && !TextUtils.isEmpty(response.cardNumber)) {
                if (fragmentWeakReference.get() != null) {
                    fragmentWeakReference.get().addLibraryCard(response.cardNumber);
                }
            } else {
                if (fragmentWeakReference.get() != null) {
                    fragmentWeakReference.get().showMessage(R.string.error_unknown);
                }
            }
        }
    }
}
