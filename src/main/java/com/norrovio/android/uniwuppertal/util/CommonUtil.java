package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.transition.TransitionManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Util class with simple code and workarounds.
 */
public class CommonUtil {

    /**
     * Hide virtual keyboard.
     *
     * @param context Application context
     * @param view    EditText to hide virtual keyboard
     */
    public static void hideKeyboard(Context context, View view) {
        // Null context or view makes this do nothing.
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The view only supplies the window token; it does not need focus.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows virtual keyboard.
     *
     * @param context Application Context
     * @param view    EditText where the virtual keyboard should be shown
     */
    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            // The input method serves only the focused view, so focus comes first.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT marks the request as not made explicitly by the user.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Reads a file from res/raw.
     *
     * @param res   Resources
     * @param resId Resource id
     * @return String value of the file
     */
    public static String readFileFromRaw(Resources res, int resId) {
        byte[] buffer = null;

        InputStream inputStream = res.openRawResource(resId);

        try {
            int size = inputStream.available();
            buffer = new byte[size];
            inputStream.read(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An IOException before the buffer is allocated yields an empty string. Bytes are decoded
        // with the platform default charset.
        if (buffer != null) {
            return new String(buffer);
        } else {
            return "";
        }

    }

    public static void setFadeVisibility(View viewToHide, ViewGroup parent, int visibility) {
        // The transition must begin before the visibility change so that change is animated within
        // parent.
        TransitionManager.beginDelayedTransition(parent);
        viewToHide.setVisibility(visibility);
    }
}
