/*
 * Main tabbed screen. Three radio tabs switch between fragments that are created once, tagged, and
 * afterwards only hidden or shown. onCreate records that the app has been started and starts the
 * notification, message-dot and register services. It also schedules a one-shot
 * FabHeartbeatService alarm, subscribes to app events and, on N and up, registers a connectivity
 * receiver. Events drive the unread dot, a restart of the dot service and a new request for
 * storage permission. The back key needs two presses within 2000 ms to exit; a confirmed exit,
 * like onDestroy, cancels the alarm and stops HttpServerService.
 */
package org.mirizo.phone.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.service.FabHeartbeatService;
import org.mirizo.phone.service.HttpServerService;
import org.mirizo.phone.service.MessageDotService;
import org.mirizo.phone.service.NotificationService;
import org.mirizo.phone.service.RegisterService;
import org.mirizo.phone.ui.broadcast.NetBroadcastReceiver;
import org.mirizo.phone.ui.fragment.MessageFragment;
import org.mirizo.phone.ui.fragment.MineFragment;
import org.mirizo.phone.ui.fragment.TaskFragment;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.EventListener;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;

/**
 * @ClassName MainActivity
 */
public class MainActivity extends BaseFragmentActivity implements
        RadioGroup.OnCheckedChangeListener, EventListener {

    private RadioGroup tabGroup;
    private RadioButton taskTab;
    private RadioButton messageTab;
    private RadioButton mineTab;
    private View unreadDot;

    /**
     * The alarm manager and the pending intent are kept so that onDestroy and the exit path cancel
     * exactly the alarm scheduled in onCreate.
     */
    private AlarmManager alarmManager = null;

    private PendingIntent alarmIntent = null;

    private final Handler handler = new Handler();

    /**
     * True for 2000 ms after the first back press; a second press within that window exits the
     * app. The Timer thread resets it and then ends.
     */
    private volatile Boolean exitPressed = false;

    /**
     * A new Timer is made on each first back press; its task cancels it, or a second press cancels
     * it before the reset runs.
     */
    private Timer exitTimer = null;

    /**
     * 网络状态广播接收器
     */
    private NetBroadcastReceiver netReceiver;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle(MainActivity.class.getName());
        setContentView(R.layout.activity_main);

        MiriZoApp.getInstance().onMainActivityCreated();
        initTabs();
        // Writing false here is what makes SplashActivity skip the guide on later launches,
        // because it reads this key with a default of true.
        PreferenceUtil.saveBoolean(getApplicationContext(),
                "first_start_app", false);
        Intent intent = getIntent();
        Bundle appDead = intent.getBundleExtra("app_dead");
        Bundle extras = intent.getExtras();
        // An "app_dead" bundle in the launch intent opens TasksListActivity on top of this screen.
        if (null != appDead) {
            Intent tasksListIntent = new Intent(MainActivity.this,
                    TasksListActivity.class);
            startActivity(tasksListIntent);
        }
        // Any extra at all, including the app_dead bundle, selects the message tab; performClick
        // checks the button, which runs onCheckedChanged. A launch with no extras stays on the
        // task tab.
        if (null != extras) {
            messageTab.performClick();
        }
        alarmManager = (AlarmManager) this
                .getSystemService(Context.ALARM_SERVICE);
        // Start NotificationService
        startNotificationService();
        startMessageDotService();
        startRegisterService();

        Intent i = new Intent(getApplicationContext(),
                FabHeartbeatService.class);

        // The heartbeat service is wrapped with request code 1 and no flags. The alarm fires once,
        // 10000 ms after now, and RTC_WAKEUP wakes the device if it is asleep.
        alarmIntent = PendingIntent.getService(getApplicationContext(), 1,
                i, 0);
        long triggerAtMillis = System.currentTimeMillis();
        triggerAtMillis += 10000;
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        // The listener is removed again in onDestroy; until then onEvent receives app events.
        MiriZoApp.getInstance().addEventListener(this);
        // From N on, apps no longer receive CONNECTIVITY_ACTION through receivers declared in the
        // manifest, so one is registered at runtime. It is unregistered in onDestroy under the
        // same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netReceiver = new NetBroadcastReceiver();
            registerReceiver(netReceiver, filter);
        }
        Logger.info("MainActivity onCreate ");
    }

    /*
     * Start notification service
     */
    private void startNotificationService() {
        Intent notificationService = new Intent(MainActivity.this,
                NotificationService.class);
        startService(notificationService);
    }

    private void startMessageDotService() {
        Intent messageDotService = new Intent(MainActivity.this,
                MessageDotService.class);
        startService(messageDotService);
    }


    private void startRegisterService() {
        Intent registerIntent = new Intent(MainActivity.this,
                RegisterService.class);
        startService(registerIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only MessageFragment's class name is handled; checking the message button goes through
        // onCheckedChanged, and any other value is ignored.
        String targetFragment = intent.getStringExtra("main_fragment_name");
        if (!TextUtils.isEmpty(targetFragment)) {
            if (targetFragment.equals(MessageFragment.class.getName())) {
                messageTab.setChecked(true);
            }
        }
    }

    private void initTabs() {
        tabGroup = (RadioGroup) findViewById(R.id.rd_group);
        taskTab = (RadioButton) findViewById(R.id.id_main_task_rb);
        messageTab = (RadioButton) findViewById(R.id.id_main_message_rb);
        mineTab = (RadioButton) findViewById(R.id.id_main_mine_rb);
        unreadDot = findViewById(R.id.id_message_unread_count_dot);
        // The listener is attached before the task button is checked, so that first check goes
        // through onCheckedChanged and builds the task fragment.
        tabGroup.setOnCheckedChangeListener(this);
        taskTab.setChecked(true);

        /**
         * request permission for read & write storage
         */
        requestStoragePermission();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The three fragments are never removed, so each tab keeps its state across switches, and
        // the tags prevent duplicates when the activity is recreated. For example, the first
        // switch from task to message hides task and adds message; going back to task hides both
        // and shows task. executePendingTransactions runs the change at once, so the next lookup
        // by tag sees it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment taskFragment = fm.findFragmentByTag("task");
        Fragment messageFragment = fm.findFragmentByTag("message");
        Fragment mineFragment = fm.findFragmentByTag("mine");

        // 隐藏所有的Fragment
        if (taskFragment != null) {
            transaction.hide(taskFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }

        switch (checkedId) {
            case R.id.id_main_task_rb:
                if (taskFragment == null) {
                    taskFragment = Fragment.instantiate(this,
                            TaskFragment.class.getName());
                    transaction.add(R.id.main_content, taskFragment, "task");
                } else {
                    transaction.show(taskFragment);
                }
                break;
            case R.id.id_main_message_rb:
                if (messageFragment == null) {
                    messageFragment = Fragment.instantiate(this,
                            MessageFragment.class.getName());
                    transaction.add(R.id.main_content, messageFragment,
                            "message");
                } else {
                    transaction.show(messageFragment);
                }
                break;
            case R.id.id_main_mine_rb:
                if (mineFragment == null) {
                    mineFragment = Fragment.instantiate(this,
                            MineFragment.class.getName());
                    transaction.add(R.id.main_content, mineFragment, "mine");
                } else {
                    transaction.show(mineFragment);
                }
                break;
            // An unknown id only hides the existing fragments, which leaves no tab content
            // visible.
            default:
                break;
        }
        transaction.commit();
        fm.executePendingTransactions();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false and super is never called, so back never finishes this activity
        // directly. Each down event of back, key repeats included, counts as a press toward the
        // two-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExitPress();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The teardown mirrors onCreate: it cancels the heartbeat alarm, stops HttpServerService,
        // drops the event listener and, on N and up, unregisters the connectivity receiver.
        if (alarmManager != null && alarmIntent != null)
            alarmManager.cancel(alarmIntent);
        Intent i = new Intent(getApplicationContext(), HttpServerService.class);
        getApplicationContext().stopService(i);
        MiriZoApp.getInstance().removeEventListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (netReceiver != null) {
                unregisterReceiver(netReceiver);
            }
        }
        Logger.info("MainActivity onDestroy ");
    }

    private void handleExitPress() {
        // Worked example: a press at t=0 sets the flag, shows the toast and schedules a reset at
        // t=2000. A second press at t=1500 still sees true and exits; a press at t=2500 finds the
        // flag cleared and starts over.
        if (!exitPressed) {
            exitPressed = true;
            Toast.makeText(this, getResources().getString(R.string.exit),
                    Toast.LENGTH_SHORT).show();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPressed = false;
                    // Cancelling its own Timer lets the timer thread end once the reset has been
                    // done.
                    exitTimer.cancel();
                }
            }, 2000);
        } else {
            // The pending reset is cancelled first, so the flag cannot change while the exit runs.
            // Then the alarm and HttpServerService are stopped, queued handler work is cleared,
            // and exitApp is called on the app singleton.
            if (exitTimer != null) {
                exitTimer.cancel();
            }
            if (alarmManager != null && alarmIntent != null)
                alarmManager.cancel(alarmIntent);

            Intent i = new Intent(getApplicationContext(),
                    HttpServerService.class);
            getApplicationContext().stopService(i);
            handler.removeCallbacksAndMessages(null);
            MiriZoApp.getInstance().exitApp();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result with request code 0 is noticed, and it is just logged.
        if (requestCode == 0
                && resultCode == Activity.RESULT_CANCELED) {
            Logger.info("MainActivity  onActivityResult scan");

        }
    }

    @Override
    public void onEvent(Event event) {
        String eventName = event.getName();
        Logger.info("MainActivity handlerMessage id " + eventName);
        if ("refresh.dot.state".equals(eventName)) {// 刷新未读消息角标
            // The data must be an Integer: another type throws ClassCastException, and null fails
            // when unboxed. A count of 3 shows the dot; 0 or less hides it.
            int unreadCount = (Integer) event.getData();
            Logger.info("MainActivity handlerMessage unread_count:"
                    + unreadCount);
            if (unreadCount > 0) {
                unreadDot.setVisibility(View.VISIBLE);
            } else {
                unreadDot.setVisibility(View.GONE);
            }
        } else if ("refresh.message.state".equals(eventName)) {
            // Calling startService on a running service delivers another start request to it,
            // which restarts its unread count work.
            startMessageDotService();
            Logger.info("MainActivity handlerMessage Updatemessageservice success");
        } else if ("refresh.permission".equals(eventName)) {
            // Uses the same two permissions and request code 1 as requestStoragePermission, but
            // asks without first checking what is already granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * request permission for read & write storage
     */
    public void requestStoragePermission() {
        // Only the write permission is checked; when it is missing, read and write are both
        // requested under code 1, and when it is granted nothing is asked.
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
        }
    }
}
