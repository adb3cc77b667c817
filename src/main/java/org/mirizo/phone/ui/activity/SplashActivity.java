/*
 * Launch screen. It shows the splash image, passes false to Logger.setEnabled, reads the
 * first-start flag, runs app initialization on a new thread and starts NewSsdpService. After 4000
 * ms a message to a handler that holds the activity weakly calls navigateNext. That opens the
 * guide on a first start, or else the scan fragment in FragmentManagerActivity, and then finishes
 * the splash.
 */
package org.mirizo.phone.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.ui.fragment.ScanFragment;
import org.mirizo.phone.util.BitmapUtils;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.mirizo.pnone.newssdp.NewSsdpService;

public class SplashActivity extends Activity {

    /**
     * The handler is a static nested class holding the activity through a WeakReference, so a
     * queued message does not keep a destroyed splash in memory.
     */
    private final SplashHandler handler = new SplashHandler(this);

    private TextView splashText;

    private boolean firstStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashText = (TextView) findViewById(R.id.id_splash_tv);
        setLoggingEnabled(false);
        ImageView ivSplash = (ImageView) findViewById(R.id.id_splash_iv);
        // If decoding the image runs out of memory, the image view is left without a bitmap and
        // start-up goes on.
        try {
            Bitmap bitmap = BitmapUtils.decodeBitmap(this,
                    R.drawable.splash_start, 0);
            ivSplash.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
        }
        // Read here, not on the start-up thread, so navigateNext sees it however long
        // initialization takes. Defaults to true when the preference has never been written;
        // MainActivity writes false.
        firstStart = PreferenceUtil.getBoolean(this, "first_start_app", true);
        // Initialization runs at the same time as the countdown; navigateNext does not wait for it
        // to finish.
        initAppInBackground();
        // The delay comes from message 1, the only message SplashHandler acts on; onDestroy
        // removes it.
        handler.sendEmptyMessageDelayed(1, 4000);
        Intent newSsdpService = new Intent(this, NewSsdpService.class);
        startService(newSsdpService);
    }

    private void setLoggingEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    private void initAppInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MiriZoApp.getInstance().initialize();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the delay closes the splash; nothing opens after the user has left.
        handler.removeMessages(1);
    }

    public void navigateNext() {
        // A fresh install has never written the key, so it reads true and opens GuideActivity.
        // Once MainActivity has stored false, the scan screen opens directly.
        if (firstStart) {
            openGuide();
        } else {
            Intent intent = new Intent(this, FragmentManagerActivity.class);
            intent.putExtra("fragment_name", ScanFragment.class.getName());
            intent.putExtra("forscanfragmenttype",
                    "type_guide");
            // A notification's tap with the process gone brings the "app_dead" bundle; it goes on
            // to MainActivity, which opens the task list.
            Bundle appDead = getIntent().getBundleExtra("app_dead");
            if (appDead != null) {
                intent.putExtra("app_dead", appDead);
            }
            startActivity(intent);
        }
        // The fade-in applies to whichever activity was just started. finish takes the splash off
        // the stack, so back never returns to it.
        overridePendingTransition(R.anim.activity_alpha_anim_in, 0);
        finish();
    }

    private void openGuide() {
        Intent i = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(i);
    }

    private static class SplashHandler extends Handler {

        private final WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped and nothing
            // opens.
            final SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 1) { // after delay msg time
                activity.navigateNext();
            }
        }

    }

}
