/*
 * Builds a library card whose format is always CODE_128, stored as its enum name so
 * getBarcodeFormat parses it back.
 */
package com.norrovio.android.uniwuppertal.viewmodel;

import com.google.zxing.BarcodeFormat;

public class LibraryCardViewModel extends IdCardViewModel {

    public LibraryCardViewModel(String barcode) {
        mCardType = CARD_TYPE_LIBRARY;
        mBarcodeFormat = BarcodeFormat.CODE_128.toString();
        mBarcode = barcode;
    }
}
