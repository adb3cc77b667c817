package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.fragment.SettingFragment;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CloudServer;

/**
 * The push switch is saved and sent to the cloud with the push token; logout clears the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WorkQueue.class)
public class SettingTest {

    private CloudServer cloud;
    private FragmentManagerActivity screen;

    @Before
    public void setUp() throws Exception {
        cloud = Host.cloudServer();
        PreferenceUtil.saveString(Host.app(), "user.email", "user@example.com");
        PreferenceUtil.saveString(Host.app(), "user.token", "t-1");
        Host.app().setLoggedIn(true);
        Intent intent = new Intent(Host.app(), FragmentManagerActivity.class);
        intent.putExtra("fragment_name", SettingFragment.class.getName());
        screen = Host.start(FragmentManagerActivity.class, intent);
    }

    @After
    public void tearDown() {
        Host.shutDown(null);
        cloud.stop();
    }

    @Test
    public void turningPushOffIsSavedAndSentWithTheToken() throws Exception {
        Switch push = screen.findViewById(R.id.id_setting_switch);
        push.setChecked(false);
        assertEquals(1, PreferenceUtil.getInt(screen, "push.message", 0));
        Host.runEnqueuedWork();
        JsonObject sent = cloud.devices.values().iterator().next();
        assertEquals("1", sent.get("push_switch").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("device_token").getAsString());

        push.setChecked(true);
        Host.runEnqueuedWork();
        assertEquals("0", cloud.devices.values().iterator().next().get("push_switch").getAsString());
    }

    @Test
    public void logoutClearsTheAccount() {
        View logout = screen.findViewById(R.id.id_exit_login_bu);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        Host.waitFor(() -> screen.isFinishing());
        assertFalse(Host.app().isLogin());
        assertNull(PreferenceUtil.getString(screen, "user.token", null));
        assertNull(PreferenceUtil.getString(screen, "user.email", null));
    }
}
