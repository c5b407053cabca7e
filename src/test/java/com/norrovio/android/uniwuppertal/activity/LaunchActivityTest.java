/*
 * A Robolectric walk through the app's start as the launcher sees it. The launcher activity is
 * read from the manifest and driven through its timed splash. The intent it starts is then used to
 * build the home screen, which is expected to fill its news table from the test backend. Finally
 * the changelog dialog is closed and the drawer is expected open. screen() renders each stage and
 * writes it as a PNG file, and NATIVE graphics mode lets those images hold real pixels.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.fragment.app.DialogFragment;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.fragment.HomeFragment;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.Frames;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app as a user sees it: the launcher's activity from the manifest, the splash,
 * the home screen with the server's news and, on the first start, the drawer after the changelog.
 * Writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LaunchActivityTest {

    /**
     * The directory is relative to the working directory of the test run; screen() creates it
     * before each write.
     */
    private static final File SCREENS = new File("target/screens");

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void launcherShowsTheSplashThenHomeWithNewsThenTheDrawer() throws Exception {
        TestBackend.start();
        UniApplication app = (UniApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the launch intent tests whatever activity the manifest declares
        // for the launcher, without naming it here.
        Class<? extends Activity> launch = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);

        Activity splash = Robolectric.buildActivity(launch, launcher).setup().get();
        // The splash and the home background are both compared with the same application value, so
        // within one run that value must stay the same.
        assertEquals(app.getRandomBackgroundResource(), resourceOf(splash.findViewById(R.id.ivLaunch)));
        screen(splash, "1-splash");
        // After 2.9 s nothing has been started yet and after a further 0.1 s the splash is
        // finishing, which pins its delay between 2.9 and 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());

        NavDrawerActivity home = Robolectric.buildActivity(NavDrawerActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals(app.getRandomBackgroundResource(), resourceOf(home.findViewById(R.id.ivBackground)));
        TableLayout news = home.findViewById(R.id.tlNews);
        // News rows come from the test backend asynchronously; this waits up to 20 s for the first
        // row.
        assertTrue(MainLooper.idleUntil(() -> news.getChildCount() > 0, 20000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlNewsContainer).getVisibility());
        screen(home, "2-home");

        // The changelog is shown on the first start under the tag "Changelog"; the cast fails if
        // that fragment is not a DialogFragment.
        DialogFragment changelog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Changelog");
        changelog.requireView().findViewById(R.id.changelog_close_button).performClick();
        Frames.run(home);
        assertTrue(Drawer.isOpen(home));
        screen(home, "3-drawer");
    }

    /**
     * Reads which drawable resource the image was inflated from, so that backgrounds can be
     * compared by resource id rather than by pixels.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void screen(Activity activity, String name) throws IOException {
        Bitmap bitmap = Frames.draw(activity);
        SCREENS.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // The quality argument has no effect on lossless PNG output; an existing file of the
            // same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
