/*
 * Drives the login screen hosted by FragmentManagerActivity against a local cloud server. signIn
 * types into both fields and clicks the button, and the outcome is read from the screen, the saved
 * preferences and the tokens the cloud issued. Each test gets a fresh screen and cloud from setUp,
 * and tearDown shuts the host down before stopping the cloud.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.fragment.LoginFragment;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/**
 * Signing in with both fields posts the md5 password, saves the token and shows the email
 * in the Mine header; each error code has its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private CloudServer cloud;
    private FragmentManagerActivity screen;

    @Before
    public void setUp() throws Exception {
        cloud = Host.cloudServer();
        Intent intent = new Intent(Host.app(), FragmentManagerActivity.class);
        // The extra names the fragment FragmentManagerActivity hosts, here the login form.
        intent.putExtra("fragment_name", LoginFragment.class.getName());
        screen = Host.start(FragmentManagerActivity.class, intent);
    }

    @After
    public void tearDown() {
        Host.shutDown(null);
        cloud.stop();
    }

    /**
     * Both fields are filled before the click, because the button only becomes clickable once each
     * has text.
     */
    private void signIn(String email, String password) {
        ((EditText) screen.findViewById(R.id.id_login_email_et)).setText(email);
        ((EditText) screen.findViewById(R.id.id_login_pwd_et)).setText(password);
        screen.findViewById(R.id.id_login_bu).performClick();
    }

    private void expectToast(int message) {
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(message), AddServerTest.lastToast());
        // Clears the recorded toast so the next expectToast waits for a new one instead of passing
        // at once on this one.
        ShadowToast.reset();
    }

    @Test
    public void aSignedInAccountIsSavedAndShownInTheMineHeader() {
        signIn("user@example.com", "secret1");
        // A successful login finishes the screen, so the test waits for that rather than for a
        // toast.
        Host.waitFor(() -> screen.isFinishing());
        assertTrue(Host.app().isLogin());
        // The cloud issues one token in this test, so its first key is the one the app must have
        // saved under "user.token".
        assertEquals(cloud.tokens.keySet().iterator().next(), PreferenceUtil.getString(screen, "user.token", null));
        // The password itself is not kept in preferences.
        assertNull(PreferenceUtil.getString(screen, "user.password", null));

        MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.id_main_mine_rb).performClick();
        TextView header = main.findViewById(R.id.id_my_header_usename);
        Host.waitFor(() -> "user@example.com".equals(header.getText().toString()));
    }

    @Test
    public void theButtonNeedsBothFieldsAndEachErrorHasItsToast() {
        EditText email = screen.findViewById(R.id.id_login_email_et);
        email.setText("user@example.com");
        // With only the email filled, the button stays unclickable.
        assertFalse(screen.findViewById(R.id.id_login_bu).isClickable());
        ((EditText) screen.findViewById(R.id.id_login_pwd_et)).setText("x");
        assertTrue(screen.findViewById(R.id.id_login_bu).isClickable());

        signIn("user@example.com", "wrong");
        expectToast(R.string.login_email_password_error);
        // An address without "@" gets the format error even with the right password.
        signIn("user.example.com", "secret1");
        expectToast(R.string.login_email_format_error);
        // With the cloud stopped the request fails, and the app reports a network error; after all
        // three failures no login is recorded.
        cloud.stop();
        signIn("user@example.com", "secret1");
        expectToast(R.string.login_error_network);
        assertFalse(Host.app().isLogin());
    }
}
