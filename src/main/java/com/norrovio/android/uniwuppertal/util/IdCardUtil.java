package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.norrovio.android.encryption.EncryptionUtil;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

/**
 * Id cards and the password hash live in the default SharedPreferences. All cards are stored as
 * one JSON string under "prefIdCards".
 */
public class IdCardUtil {

    /**
     * @return Password has been saved to storage
     */
    public static boolean hasIdCardsPassword(Context context) {
        // Checks only that the key exists, not what it holds.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains("prefPasswordIdCards");
    }

    /**
     * @param password will be removed on empty String
     * @return true if the password is saved (or removed)
     */
    public static boolean saveIdCardsPassword(Context context, String password) {
        // A null or empty password removes the stored hash and counts as success. Otherwise
        // success requires both a salt and a derived hash.
        boolean saveSuccess = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!TextUtils.isEmpty(password)) {
            byte[] saltBytes = null;
            // The salt is created on the first save and then reused, so later saves of the same
            // password store the same bytes. If generateSalt throws, saltBytes stays null and the
            // method returns false without storing anything.
            if (TextUtils.isEmpty(preferences.getString("prefPBKDF2Salt", ""))) {
                try {
                    saltBytes = EncryptionUtil.generateSalt();
                    preferences.edit().putString("prefPBKDF2Salt", Base64.encodeToString(saltBytes, Base64.DEFAULT)).apply();
                } catch (NoSuchAlgorithmException e) {
                }
            } else {
                saltBytes = Base64.decode(preferences.getString("prefPBKDF2Salt", ""), Base64.DEFAULT);
            }
            if (saltBytes != null) {
                try {
                    byte[] pbkdf2Bytes = EncryptionUtil.getEncryptedPBKDF2(password, saltBytes);
                    // Stores the Base64 of the PBKDF2 output, not the password. A later check has
                    // to derive with the same stored salt to match this value.
                    preferences.edit().putString("prefPasswordIdCards", Base64.encodeToString(pbkdf2Bytes, Base64.DEFAULT)).apply();
                    saveSuccess = true;
                } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                }
            }
        } else {
            preferences.edit().remove("prefPasswordIdCards").apply();
            saveSuccess = true;
        }
        return saveSuccess;
    }

    /**
     * @return true when a IdCard with given card type already exists
     */
    public static boolean idCardExists(Context context, int cardType) {
        // Reads and parses the whole stored list on every call and stops at the first matching
        // type.
        for (IdCardViewModel idCardViewModel : readIdCards(context)) {
            if (idCardViewModel.getCardType() == cardType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add an IdCard at the last position to the current IdCard collection
     *
     * @param idCardViewModel new IdCard
     */
    public static void addIdCard(Context context, IdCardViewModel idCardViewModel) {
        // The validity end is always reset to the next semester end. Only card type 0 also gets a
        // start derived from that end; other types keep their own mValidityStart.
        ArrayList<IdCardViewModel> oldList = readIdCards(context);
        idCardViewModel.mValidityEnd = DateUtil.getNextSemesterEnd();
        if (idCardViewModel.getCardType() == CommonConstants.CARD_TYPE_STUDY) {
            idCardViewModel.mValidityStart = DateUtil.getSemesterStart(idCardViewModel.mValidityEnd);
        }
        oldList.add(idCardViewModel);
        saveIdCards(context, oldList);
    }

    /**
     * Add an IdCard back at specific position to the IdCard collection
     *
     * @param positionToInsert Position of the card. List length must be at least as long as this position!
     */
    public static void addIdCard(Context context, IdCardViewModel idCardViewModel, int positionToInsert) {
        ArrayList<IdCardViewModel> oldList = readIdCards(context);
        // Throws IndexOutOfBoundsException when positionToInsert is below 0 or above the list
        // size. A position equal to the size appends. Validity fields are stored as passed.
        oldList.add(positionToInsert, idCardViewModel);
        saveIdCards(context, oldList);
    }

    /**
     * Remove an Idcard and return the deleted card. The deleted card gets deleted from
     * local device storage
     *
     * @return The deleted card or <code>null</code> if no @{@link IdCardViewModel} has been deleted
     */
    public static IdCardViewModel removeIdCard(Context context, int cardType) {
        ArrayList<IdCardViewModel> oldList = readIdCards(context);
        int itemIndexToDelete = -1;
        // Only the first card with a matching type is removed, even if more than one exists.
        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).getCardType() == cardType) {
                itemIndexToDelete = i;
                break;
            }
        }
        if (itemIndexToDelete == -1) {
            return null;
        }
        IdCardViewModel deletedIdCard = oldList.remove(itemIndexToDelete);
        saveIdCards(context, oldList);
        return deletedIdCard;
    }

    /**
     * @param idCardViewModels null input will remove whole saved collection
     */
    public static void saveIdCards(Context context, ArrayList<IdCardViewModel> idCardViewModels) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // null removes the key entirely, while an empty list is stored as "[]".
        if (idCardViewModels != null) {
            Gson gson = new Gson();
            String json = gson.toJson(idCardViewModels);
            editor.putString("prefIdCards", json);
        } else {
            editor.remove("prefIdCards");
        }
        // apply() writes to disk asynchronously, but the in-memory values change at once, so an
        // immediate readIdCards already sees the new list.
        editor.apply();
    }

    /**
     * @return The IdCards read from local persistence
     */
    public static ArrayList<IdCardViewModel> readIdCards(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("prefIdCards", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<IdCardViewModel>>() {
        }.getType();
        // Gson returns null for the empty default string, which happens when no cards were ever
        // saved; that case becomes an empty list.
        ArrayList<IdCardViewModel> idCardViewModels = gson.fromJson(json, type);
        if (idCardViewModels != null) {
            return idCardViewModels;
        } else {
            return new ArrayList<>();
        }
    }
}
