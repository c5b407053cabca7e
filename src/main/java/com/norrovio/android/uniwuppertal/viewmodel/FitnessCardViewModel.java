/*
 * Builds a fitness card from a barcode text and format name, with card type fitness fixed.
 */
package com.norrovio.android.uniwuppertal.viewmodel;

public class FitnessCardViewModel extends IdCardViewModel {

    public FitnessCardViewModel(String barcode, String barcodeFormat) {
        mBarcode = barcode;
        mBarcodeFormat = barcodeFormat;
        mCardType = IdCardViewModel.CARD_TYPE_FITNESS;
    }
}
