/*
 * Opens MainActivity and checks what it sets up on start: three services started in a fixed order,
 * a heartbeat alarm, and the Task tab's fragment shown first. Tab clicks hide and show fragments
 * kept by tag rather than replacing them. A "from" or "main_fragment_name" extra selects the
 * Message tab. The back key exits only on a second press within two seconds, and tearDown shuts
 * down whatever Host started.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.service.FabHeartbeatService;
import org.mirizo.phone.service.MessageDotService;
import org.mirizo.phone.service.NotificationService;
import org.mirizo.phone.service.RegisterService;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.fragment.MessageFragment;
import org.mirizo.phones.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's tabs, its services and heartbeat alarm, and back twice to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        Host.shutDown(null);
    }

    private static MainActivity open(Intent intent) {
        return Host.start(MainActivity.class, intent);
    }

    @Test
    public void tabsSwitchTheirFragmentsAndTheServicesAndAlarmStart() {
        MainActivity main = open(new Intent(Host.app(), MainActivity.class));
        // The services are compared as a list, so both which ones MainActivity starts and their
        // order matter.
        assertEquals(List.of(NotificationService.class.getName(), MessageDotService.class.getName(),
                RegisterService.class.getName()), Host.runStartedServices());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent is unwrapped to the intent it saved, whose
        // component must be the heartbeat service.
        assertEquals(FabHeartbeatService.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        Fragment task = main.getSupportFragmentManager().findFragmentByTag("task");
        assertTrue(task.isVisible());
        main.findViewById(R.id.id_main_message_rb).performClick();
        main.findViewById(R.id.id_main_mine_rb).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
        // The Task fragment is hidden, not removed, when another tab is chosen.
        assertTrue(task.isHidden());
        assertNotEquals("the checked tab's text stands out",
                ((RadioButton) main.findViewById(R.id.id_main_task_rb)).getCurrentTextColor(),
                ((RadioButton) main.findViewById(R.id.id_main_mine_rb)).getCurrentTextColor());
        main.findViewById(R.id.id_main_task_rb).performClick();
        // The same instance comes back under "task", so the tab reuses its fragment instead of
        // creating a new one.
        assertSame(task, main.getSupportFragmentManager().findFragmentByTag("task"));
        assertTrue(task.isVisible());
    }

    @Test
    public void extrasOpenTheMessageTab() {
        Intent intent = new Intent(Host.app(), MainActivity.class);
        intent.putExtra("from", "notification");
        // The activity is built directly here rather than through Host.start, so the application
        // is initialized first.
        Host.app().initialize();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        assertTrue(((RadioButton) main.findViewById(R.id.id_main_message_rb)).isChecked());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("message"));

        main.findViewById(R.id.id_main_task_rb).performClick();
        // newIntent delivers the extra to the running activity, which must switch to Message from
        // the Task tab picked just before.
        controller.newIntent(new Intent().putExtra("main_fragment_name", MessageFragment.class.getName()));
        assertTrue(((RadioButton) main.findViewById(R.id.id_main_message_rb)).isChecked());
        // This activity was not opened through Host, so the test takes it through its own
        // teardown.
        controller.pause().stop().destroy();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = open(new Intent(Host.app(), MainActivity.class));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Real time passes here because the two-second window is measured against the clock; 2100
        // ms is just past it.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("after 2 s a press counts as a first one again", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
