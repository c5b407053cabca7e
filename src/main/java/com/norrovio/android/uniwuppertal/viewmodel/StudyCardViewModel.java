/*
 * Sets only the study type, so barcode requests return null unless barcode fields are filled
 * later.
 */
package com.norrovio.android.uniwuppertal.viewmodel;

public class StudyCardViewModel extends IdCardViewModel {

    public StudyCardViewModel() {
        mCardType = CARD_TYPE_STUDY;
    }
}
