package org.mirizo.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phones.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CloudServer;
import standin.MediaServer;

/**
 * Starts the app under Robolectric, its host here, as a user meets it: the media-server and cloud
 * stand-ins run on this machine with the sample data in stubs/servers, the settings point at
 * them, the launcher intent starts the app, and the walk goes splash, guide (swiped on its last
 * page), scan and main screen. A picture of each screen goes to target/screens/.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MediaServer media = Host.mediaServer();
        CloudServer cloud = Host.cloudServer();
        Host.wifi(true);
        MiriZoApp app = MiriZoApp.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Host.runStartedServices();
            settle(1500);
            save(activity, screen + "-" + activity.getClass().getSimpleName());
            if (activity.findViewById(R.id.id_viewpager) != null) {
                swipeLastPage(activity.findViewById(R.id.id_viewpager));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = Host.nextStartedActivity();
        }
        Host.shutDown(media);
        cloud.stop();
    }

    /** The user turns to the last page and swipes left across half the screen. */
    private static void swipeLastPage(ViewPager pager) {
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, pager.getWidth() / 2f, 200, 0));
    }

    /**
     * Lets background work (app start-up, SSDP, requests, image loading) finish and delivers what
     * it posted.
     */
    static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis || !ImageLoader.getInstance().isInited(); waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png"));
    }
}
