package com.norrovio.android.uniwuppertal.viewmodel;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IdCardViewModelTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J51/J52/J53: a library card is drawn as CODE_128; a card whose format name the drawing does
     * not know, as EAN_13.
     */
    @Test
    public void barcodeIsDrawnInTheCardsFormat() throws Exception {
        assertEquals("CODE_128", drawn(new LibraryCardViewModel("UB0123456789")).getBarcodeFormat().name());
        Result unknown = drawn(new FitnessCardViewModel("4006381333931", "unknown"));
        assertEquals("EAN_13", unknown.getBarcodeFormat().name());
        assertEquals("4006381333931", unknown.getText());
    }

    /** A number the card's format cannot hold is reported without a picture. */
    @Test
    public void aNumberItsFormatCannotHoldIsReportedWithoutAPicture() {
        boolean[] reported = {false};
        new FitnessCardViewModel("FIT-0815", "unknown").getBarcodeAsync((barcode, bitmap) -> reported[0] = bitmap == null);
        assertTrue(MainLooper.idleUntil(() -> reported[0], 5000));
    }

    /** Draws the card's barcode and reads it back, its transparent background taken as white. */
    private static Result drawn(IdCardViewModel card) throws Exception {
        Bitmap[] drawn = new Bitmap[1];
        card.getBarcodeAsync((barcode, bitmap) -> drawn[0] = bitmap);
        MainLooper.idleUntil(() -> drawn[0] != null, 5000);
        int width = drawn[0].getWidth();
        int height = drawn[0].getHeight();
        int[] pixels = new int[width * height];
        drawn[0].getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] >>> 24 == 0 ? 0xFFFFFFFF : pixels[i];
        }
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
    }
}
