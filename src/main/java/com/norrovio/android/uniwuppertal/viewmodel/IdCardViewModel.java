/*
 * Holds one campus card's Gson-exposed data and turns it into what a screen shows: a title, a hint
 * text, an image address, a validity string, a validity check and a barcode picture. Every
 * per-card answer comes from a switch on mCardType, which subclass constructors set, and unknown
 * types get empty results. The barcode bitmap is built once on a worker thread from mBarcode and
 * mBarcodeFormat with ZXing, cached in mBarcodeBitmap, and handed to the caller through a callback
 * on the main thread.
 */
package com.norrovio.android.uniwuppertal.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.model.Student;
import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.uniwuppertal.campusapp.R;

import java.util.Date;

public class IdCardViewModel {

    /**
     * Sizes are dp turned into pixels with the system display metrics and then truncated, e.g.
     * 250dp and 100dp give 500 x 200 px at density 2.0.
     */
    private static final int BARCODE_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, Resources.getSystem().getDisplayMetrics());
    private static final int BARCODE_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().getDisplayMetrics());
    // Höhe des verwendeten Bitmaps, welches zusätzliche Platz. für den Text zwischen Zeilenende und Bildende beinhaltet
    private static final int BITMAP_HEIGHT = BARCODE_HEIGHT + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, Resources.getSystem().getDisplayMetrics());
    /**
     * One paint is shared by all instances and set up once in the static block below.
     */
    private static TextPaint sTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    /**
     * Type codes are stored in mCardType and drive every switch in this class.
     */
    static final int CARD_TYPE_STUDY = 0;
    static final int CARD_TYPE_LIBRARY = 1;
    static final int CARD_TYPE_SPORT = 2;
    static final int CARD_TYPE_FITNESS = 3;

    /**
     * Only fields marked with Expose take part when Gson is built to honour the mark, so the
     * cached bitmap is never stored and is rebuilt on demand.
     */
    @com.google.gson.annotations.Expose
    public Student mStudent;
    @com.google.gson.annotations.Expose
    public String mBarcode;
    @com.google.gson.annotations.Expose
    String mBarcodeFormat;
    @com.google.gson.annotations.Expose
    int mCardType;
    @com.google.gson.annotations.Expose
    public long mValidityStart;
    @com.google.gson.annotations.Expose
    public long mValidityEnd;

    private Bitmap mBarcodeBitmap;

    public int getCardType() {
        return mCardType;
    }

    static {
        // Centre alignment makes the x given to drawText the middle of the text, not its left
        // edge.
        sTextPaint.setTextAlign(Paint.Align.CENTER);
        sTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Unknown types keep -1 and yield an empty string instead of a resource lookup.
     */
    public String getTitle(Context context) {
        int title = -1;

        switch (mCardType) {
            case CARD_TYPE_FITNESS:
                title = R.string.id_cards_fitness_title;
                break;
            case CARD_TYPE_LIBRARY:
                title = R.string.id_cards_library_title;
                break;
            case CARD_TYPE_SPORT:
                title = R.string.id_cards_sport_title;
                break;
            case CARD_TYPE_STUDY:
                title = R.string.id_cards_study_title;
                break;
            default:
                break;
        }

        return (title != -1 ? context.getString(title) : "");
    }

    /**
     * Never returns null; only the study hint gets styling, and unknown types get an empty
     * builder.
     */
    public SpannableStringBuilder getHint(Context context) {
        SpannableStringBuilder input = null;

        switch (mCardType) {
            case CARD_TYPE_FITNESS:
                input = new SpannableStringBuilder(context.getString(R.string.id_cards_fitness_hint));
                break;
            case CARD_TYPE_LIBRARY:
                input = new SpannableStringBuilder(context.getString(R.string.id_cards_library_hint));
                break;
            case CARD_TYPE_SPORT:
                input = new SpannableStringBuilder(context.getString(R.string.id_cards_sport_hint));
                break;
            case CARD_TYPE_STUDY:
                String inputString = context.getString(R.string.id_cards_study_hint);
                input = new SpannableStringBuilder(inputString);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                String boldInput = context.getString(R.string.id_cards_study_hint_bold);
                // Only the first occurrence is bolded, e.g. hint "Show card here" and bold part
                // "card" give the span 5 to 9.
                int boldStart = inputString.indexOf(boldInput);
                if (boldStart != -1) {
                    int boldEnd = boldStart + boldInput.length();
                    // Inclusive on both ends, so text inserted at either edge of the bold part is
                    // bold too.
                    input.setSpan(boldSpan, boldStart, boldEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                break;
            default:
                input = new SpannableStringBuilder("");
                break;
        }

        return input;
    }

    /**
     * Each type passes its own config key together with an address for that card picture to
     * UrlConfigUtil.
     */
    public String getImageUrl(Context context) {

        String url = "";

        switch (mCardType) {
            case CARD_TYPE_FITNESS:
                url = UrlConfigUtil.getInstance(context).getUrl("dsa_card_img_fitness", "https://campus-cards.example/ausweise/fitnesscard.png");
                break;
            case CARD_TYPE_LIBRARY:
                url = UrlConfigUtil.getInstance(context).getUrl("dsa_card_img_library", "https://campus-cards.example/ausweise/bib.png");
                break;
            case CARD_TYPE_SPORT:
                url = UrlConfigUtil.getInstance(context).getUrl("dsa_card_img_sport", "https://campus-cards.example/ausweise/sportscard.png");
                break;
            case CARD_TYPE_STUDY:
                url = UrlConfigUtil.getInstance(context).getUrl("dsa_card_img_student", "https://campus-cards.example/ausweise/studiausweis.png");
                break;
            default:
                url = UrlConfigUtil.getInstance(context).getUrl("", "");
                break;
        }

        return url;
    }

    /**
     * Work is done only when no bitmap is cached and both barcode text and format are non-empty;
     * otherwise the callback runs at once on the calling thread.
     */
    public void getBarcodeAsync(final BarcodeCallback callback) {
        if (mBarcodeBitmap == null && !TextUtils.isEmpty(mBarcode) && !TextUtils.isEmpty(mBarcodeFormat)) {
            Thread thread = new Thread(() -> {
                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    // Format names that are not ZXing enum names fall back to EAN_13 through
                    // getBarcodeFormat.
                    BitMatrix bitMatrix = writer.encode(mBarcode, getBarcodeFormat(mBarcodeFormat), BARCODE_WIDTH, BARCODE_HEIGHT);
                    // The bitmap is 13dp taller than the barcode. The extra rows stay transparent
                    // and hold the caption, e.g. 226 px against 200 px at density 2.0.
                    // It is drawn in full before it is kept, so a caller never gets a half-drawn one.
                    Bitmap bitmap = Bitmap.createBitmap(BARCODE_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);

                    // Only the top BARCODE_HEIGHT rows are copied from the matrix, one setPixel
                    // per module, black where it is set.
                    for (int x = 0; x < BARCODE_WIDTH; x++) {
                        for (int y = 0; y < BARCODE_HEIGHT; y++) {
                            bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT);
                        }
                    }
                    Canvas canvas = new Canvas(bitmap);
                    // The baseline is the bitmap's bottom edge, so the caption sits in the extra
                    // band below the bars, centred at half the width.
                    canvas.drawText(mBarcode, bitmap.getWidth() / 2, bitmap.getHeight(), sTextPaint);
                    // Stored on the worker thread and read by the posted runnable below.
                    mBarcodeBitmap = bitmap;

                } catch (WriterException | IllegalArgumentException e) {
                    // nothing; IllegalArgumentException means the text does not fit the format,
                    // e.g. letters for EAN_13
                }

                // Posted on every run, even after an exception, so the caller always gets an
                // answer, with null when nothing was stored.
                new Handler(Looper.getMainLooper()).post(() -> callback.onBarcodeCreated(mBarcode, mBarcodeBitmap));

            });
            thread.start();
        } else {
            // Both branches pass the cached bitmap, which is null when text or format is empty.
            if (mBarcodeBitmap != null)
                callback.onBarcodeCreated(mBarcode, mBarcodeBitmap);
            else
                callback.onBarcodeCreated(mBarcode, null);
        }

    }

    /**
     * Each type maps to its own preference key; unknown types get an empty key.
     */
    public String getPrefLastModified() {
        String pref = "";

        switch (mCardType) {
            case CARD_TYPE_FITNESS:
                pref = "prefLastModifiedCardFitness";
                break;
            case CARD_TYPE_LIBRARY:
                pref = "prefLastModifiedCardLib";
                break;
            case CARD_TYPE_SPORT:
                pref = "prefLastModifiedCardSport";
                break;
            case CARD_TYPE_STUDY:
                pref = "prefLastModifiedCardStudy";
                break;
            default:
                break;
        }

        return pref;
    }

    /**
     * Library cards never expire; the other three known types depend on the end time, and unknown
     * types are invalid.
     */
    public boolean isValid() {
        boolean valid = false;

        switch (getCardType()) {
            case CARD_TYPE_FITNESS:
            case CARD_TYPE_SPORT:
            case CARD_TYPE_STUDY:
                valid = semesterPeriodNotExceeded();
                break;
            case CARD_TYPE_LIBRARY:
                valid = true;
                break;
        }

        return valid;
    }

    /**
     * Both millisecond fields are formatted as short dates; unset fields of 0 show the epoch.
     */
    public String getValidityString(Context context) {
        return context.getString(R.string.id_cards_study_validity_input, DateUtil.getShortDateFormat(context, new Date(mValidityStart)), DateUtil.getShortDateFormat(context, new Date(mValidityEnd)));
    }

    /**
     * valueOf needs the exact, case-sensitive constant name, e.g. "QR_CODE" works but "qr_code"
     * becomes EAN_13.
     */
    private BarcodeFormat getBarcodeFormat(String format) {
        BarcodeFormat barcodeFormat;

        try {
            barcodeFormat = BarcodeFormat.valueOf(format);
        } catch (IllegalArgumentException e) {
            barcodeFormat = BarcodeFormat.EAN_13;
        }

        return barcodeFormat;

    }

    /**
     * Inclusive: an end time equal to the current millisecond still counts as valid.
     */
    private boolean semesterPeriodNotExceeded() {
        return mValidityEnd >= System.currentTimeMillis();
    }

    /**
     * Gets the source text and the bitmap, which is null when encoding failed or was not possible.
     */
    public interface BarcodeCallback {
        void onBarcodeCreated(String orig, Bitmap barcode);
    }
}
