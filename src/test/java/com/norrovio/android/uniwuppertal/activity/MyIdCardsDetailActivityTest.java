/*
 * Robolectric tests of the card detail pager. They store cards through IdCardUtil and open the
 * detail screen, either from the wallet list in the drawer or directly with a card index extra.
 * They then check each page: its image and barcode, the live clock, the student fields of the
 * study card and deleting an expired card. Pages are read through page(), and advance() moves the
 * main looper one second between steps, because both the pager and the clock update through posted
 * work.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.model.Student;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;
import com.norrovio.android.uniwuppertal.viewmodel.FitnessCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.SportCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.StudyCardViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import de.uniwuppertal.campusapp.R;

import static com.norrovio.android.uniwuppertal.testing.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyIdCardsDetailActivityTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J53: the tapped card opens in the pager with its image, barcode and a running clock; the
     * study card shows the student; an expired card says so and can be deleted.
     */
    @Test
    public void tappedCardIsShownWithImageBarcodeAndLiveClock() throws Exception {
        TestBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        StudyCardViewModel study = new StudyCardViewModel();
        // The study card shows the student given here; its birthday comes in the "19990412" string
        // form, and the assertions below expect the shown text to match getBirthdayString.
        study.mStudent = new Student("1234567", "Erika Mustermann", "19990412");
        IdCardUtil.addIdCard(context, study);
        IdCardUtil.addIdCard(context, new SportCardViewModel("4006381333931", "EAN_13"));
        FitnessCardViewModel expired = new FitnessCardViewModel("4006381333931", "EAN_13");
        // A validity end one second in the past makes this card expired, which is expected to show
        // its invalid group.
        expired.mValidityEnd = System.currentTimeMillis() - 1000; // added last semester
        // The sport card is added after the study card, which puts it at position 1 of the list
        // and the pager; the expired fitness card goes last.
        IdCardUtil.addIdCard(context, expired, 2);

        NavDrawerActivity wallet = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // The card image URL comes from the URL configuration loaded from the test backend, so
        // this waits up to 15 s for it before cards are shown.
        MainLooper.idleUntil(() -> UrlConfigUtil.getInstance(context).getUrl("dsa_card_img_sport", null) != null, 15000);
        Drawer.tap(wallet, 1);
        RecyclerView list = wallet.findViewById(R.id.rvCards);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MyIdCardsDetailActivity detail = Robolectric.buildActivity(MyIdCardsDetailActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        advance();

        RecyclerView pager = detail.findViewById(R.id.rvCards);
        // The pager opens at the tapped card, position 1, and not at the first card.
        assertEquals(1, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        View sport = page(pager, 1);
        // The barcode and the card image load asynchronously; each wait allows up to 15 s.
        assertTrue(MainLooper.idleUntil(() -> sport.findViewById(R.id.ivBarcode).getVisibility() == View.VISIBLE, 15000));
        // the card image replaced the title shown while it loads
        assertTrue(MainLooper.idleUntil(() -> sport.findViewById(R.id.tvPlaceholder).getVisibility() == View.GONE, 15000));

        // the clock shows the time of day and runs
        TextView clock = detail.findViewById(androidx.media.R.id.chronometer);
        // Robolectric's window manager never reports the window as shown, which the clock waits for
        clock.dispatchWindowVisibilityChanged(View.VISIBLE);
        // After the visibility change, one second of looper time lets the clock post its first
        // update.
        advance();
        String shown = clock.getText().toString();
        // A real second passes, so that the time of day shown must change; the text is then
        // compared with now and with now minus one second to allow for a second boundary between
        // the update and this read.
        Thread.sleep(1100);
        advance();
        long now = System.currentTimeMillis();
        assertNotEquals(shown, clock.getText().toString());
        assertTrue(clock.getText().toString().equals(DateUtil.getLongTimeFormat(detail, new Date(now)))
                || clock.getText().toString().equals(DateUtil.getLongTimeFormat(detail, new Date(now - 1000))));

        // The back item moves the pager one page back, from the sport card to the study card at
        // position 0.
        shadowOf(detail).clickMenuItem(R.id.menu_back);
        advance();
        View student = page(pager, 0);
        assertEquals("Erika Mustermann", text(student, R.id.tvName));
        assertEquals("1234567", text(student, R.id.tvMatriculation));
        assertEquals(study.mStudent.getBirthdayString(detail), text(student, R.id.tvBirthday));
        assertEquals(study.getValidityString(detail), text(student, R.id.tvValidity));
        assertEquals(View.GONE, student.findViewById(R.id.invalidGroup).getVisibility());

        shadowOf(detail).clickMenuItem(R.id.menu_forward);
        // Two forward steps from position 0 reach the expired fitness card at position 2.
        shadowOf(detail).clickMenuItem(R.id.menu_forward);
        advance();
        View fitness = page(pager, 2);
        assertEquals(View.VISIBLE, fitness.findViewById(R.id.invalidGroup).getVisibility());
        fitness.findViewById(R.id.ibDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance();
        assertFalse(IdCardUtil.idCardExists(context, 3));
        // Three cards were stored, so one fewer remains in the pager after the delete.
        assertEquals(2, pager.getAdapter().getItemCount());
    }

    /** A study card whose student data came without a birthday shows a dash for it. */
    @Test
    public void studyCardWithoutABirthdayShowsADash() {
        TestBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        StudyCardViewModel study = new StudyCardViewModel();
        study.mStudent = new Student("1234567", "Erika Mustermann", null);
        IdCardUtil.addIdCard(context, study);
        MyIdCardsDetailActivity detail = Robolectric.buildActivity(MyIdCardsDetailActivity.class,
                new Intent(context, MyIdCardsDetailActivity.class).putExtra("argCard", 0)).setup().get();
        advance();
        assertEquals("-", text(page(detail.findViewById(R.id.rvCards), 0), R.id.tvBirthday));
    }

    private static View page(RecyclerView pager, int position) {
        // Returns the view bound at that position; findViewHolderForAdapterPosition yields null
        // for a position that is not laid out, so callers advance the looper first.
        return pager.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void advance() {
        // One second of main-looper time runs posted layout work, pager scrolls and clock ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
