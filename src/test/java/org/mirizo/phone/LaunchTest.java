/*
 * Runs the manifest's launcher activity, the splash, and checks which screen it leads to.
 * launchThroughSplash builds the splash and waits for the app's start-up thread to set up the
 * image loader. It then moves the main looper on 4 s, checks that the splash is finishing and that
 * NewSsdpService was started, and returns the next activity. The tests cover a first start, a
 * later start with first_start_app saved false, a start-up held past the splash's delay, and a
 * back press that opens nothing.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.GuideActivity;
import org.mirizo.phone.ui.activity.SplashActivity;
import org.mirizo.phone.ui.fragment.ScanFragment;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.pnone.newssdp.NewSsdpService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher's splash initialises the app, starts SSDP browsing and after 4 s opens the
 * guide on a first start, else the scan screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static Intent launchThroughSplash() throws Exception {
        MiriZoApp app = MiriZoApp.getInstance();
        // Uses the launch intent the package manager resolves from the manifest, so the test
        // follows whichever activity is declared as launcher.
        return launchThroughSplash(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the manifest's launcher activity with the intent as Android would and runs the splash
     * through; returns the screen it opens.
     */
    static Intent launchThroughSplash(Intent launch) throws Exception {
        MiriZoApp app = MiriZoApp.getInstance();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splash = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(splash, launch).setup();
        // Polls up to 200 times at 10 ms, about 2 s, for the start-up thread to set up
        // ImageLoader. It goes on when time runs out and leaves the outcome to the assertions
        // below.
        for (int i = 0; i < 200 && !ImageLoader.getInstance().isInited(); i++) {
            Thread.sleep(10);
        }
        // idleFor moves the looper clock forward, so the splash's 4 s delayed step runs with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(true, controller.get().isFinishing());
        // NewSsdpService must be the first service started. Reading it removes it from the queue,
        // and services and activities are kept in separate queues.
        assertEquals(NewSsdpService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Returns the raw next started activity; unlike Host.nextStartedActivity, it does not skip
        // intents aimed at other packages.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensTheGuide() throws Exception {
        Intent next = launchThroughSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartOpensTheScan() throws Exception {
        // With the flag saved as false, the splash treats this as a later start.
        PreferenceUtil.saveBoolean(MiriZoApp.getInstance(), "first_start_app", false);
        Intent next = launchThroughSplash();
        assertEquals(FragmentManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ScanFragment.class.getName(), next.getStringExtra("fragment_name"));
        // The scan screen gets "type_guide" in its forscanfragmenttype extra even though the guide
        // was skipped.
        assertEquals("type_guide", next.getStringExtra("forscanfragmenttype"));
    }

    @Test
    public void aStartUpSlowerThanTheSplashStillOpensTheGuideOnAFirstStart() {
        MiriZoApp app = MiriZoApp.getInstance();
        // initialize() waits for this lock, so the splash's start-up thread outlasts its 4 s.
        synchronized (app) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // The 4 s pass while the lock is still held, so the delayed step runs before start-up
            // has finished, and the guide must still open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        // Host.nextStartedActivity skips intents outside the app's package, such as system
        // screens.
        assertEquals(GuideActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before the 4 s step is due; after that, no activity of the app may
        // start.
        splash.get().onBackPressed();
        // pause, stop and destroy follow Android's lifecycle order, so the splash's teardown
        // callbacks run before the looper moves past the delay.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(Host.nextStartedActivity());
    }
}
