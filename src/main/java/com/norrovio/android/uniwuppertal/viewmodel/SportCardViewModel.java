/*
 * Builds a sport card from a barcode text and a format name, with card type sport fixed.
 */
package com.norrovio.android.uniwuppertal.viewmodel;

public class SportCardViewModel extends IdCardViewModel {

    public SportCardViewModel(String barcode, String barcodeFormat) {
        mBarcode = barcode;
        mBarcodeFormat = barcodeFormat;
        mCardType = IdCardViewModel.CARD_TYPE_SPORT;
    }
}
