/*
 * Walks the Mine tab's rows and the screens they open, then checks BrowseFragment and
 * AboutFragment hosted directly by FragmentManagerActivity. Each row click is read back as the
 * next started activity intent. browse builds an intent naming the fragment, its title and an
 * optional URL. Without a URL the browse screen picks its page from the title, adding the saved
 * token for the member page.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.fragment.AboutFragment;
import org.mirizo.phone.ui.fragment.BrowseFragment;
import org.mirizo.phone.ui.fragment.LoginFragment;
import org.mirizo.phone.ui.fragment.SettingFragment;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;

/**
 * Each Mine row opens its screen; the browse screen loads the page for its title, with
 * back and the popup; About shows the version.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @After
    public void tearDown() {
        Host.shutDown(null);
    }

    private static FragmentManagerActivity open(Intent intent) {
        return Host.start(FragmentManagerActivity.class, intent);
    }

    @Test
    public void eachMineRowOpensItsScreen() {
        MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.id_main_mine_rb).performClick();
        // The header text is filled after the tab shows, so the test waits for it before reading.
        Host.waitFor(() -> ((TextView) main.findViewById(R.id.id_my_header_usename)).getText().length() > 0);
        // With no one signed in, the header reads the login string.
        assertEquals(main.getString(R.string.login), ((TextView) main.findViewById(R.id.id_my_header_usename)).getText().toString());
        // Takes off whatever opening the main screen started, so each loop step reads only the
        // activity its own click started.
        Host.nextStartedActivity();

        // The three arrays run in parallel: the row, the fragment it opens, and the title extra,
        // which is null where the screen gets no title.
        int[] rows = {R.id.id_my_header, R.id.id_mine_member_layout, R.id.id_mine_website_layout, R.id.id_mine_froum_layout,
                R.id.id_mine_setting_layout, R.id.id_mine_about_layout, R.id.id_mine_privacy_policy_layout};
        String[] screens = {LoginFragment.class.getName(), BrowseFragment.class.getName(), BrowseFragment.class.getName(),
                BrowseFragment.class.getName(), SettingFragment.class.getName(), AboutFragment.class.getName(),
                BrowseFragment.class.getName()};
        String[] titles = {null, main.getString(R.string.mine_member), main.getString(R.string.mine_website),
                main.getString(R.string.mine_forum), null, null, main.getString(R.string.privacy_policy)};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent opened = Host.nextStartedActivity();
            assertEquals(screens[i], opened.getStringExtra("fragment_name"));
            assertEquals(titles[i], opened.getStringExtra("ext.title"));
        }
    }

    private static Intent browse(String title, String url) {
        Intent intent = new Intent(Host.app(), FragmentManagerActivity.class);
        intent.putExtra("fragment_name", BrowseFragment.class.getName());
        intent.putExtra("ext.title", title);
        intent.putExtra("to_web", url);
        return intent;
    }

    @Test
    public void theBrowseScreenLoadsThePageForItsTitle() {
        // With no "to_web" URL, the forum title alone picks the forum address, and the title bar
        // shows that title.
        FragmentManagerActivity forum = open(browse(Host.app().getString(R.string.mine_forum), null));
        assertEquals("https://forum.example/", shadowOf((WebView) forum.findViewById(R.id.id_browse_web)).getLastLoadedUrl());
        assertEquals(Host.app().getString(R.string.mine_forum), ((TextView) forum.findViewById(R.id.id_tv_title)).getText().toString());

        // A saved token is appended to the member page as the __remote_token__ query parameter, as
        // "t-9" shows in the expected URL.
        PreferenceUtil.saveString(Host.app(), "user.token", "t-9");
        FragmentManagerActivity member = open(browse(Host.app().getString(R.string.mine_member), null));
        assertEquals("https://mobile.example?__remote_token__=t-9",
                shadowOf((WebView) member.findViewById(R.id.id_browse_web)).getLastLoadedUrl());
    }

    @Test
    public void thePopupRefreshesOrOpensTheBrowserAndBackCloses() {
        FragmentManagerActivity page = open(browse("News", "https://news.example/m01.html"));
        WebView web = page.findViewById(R.id.id_browse_web);
        assertEquals("https://news.example/m01.html", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.id_right_image_btn).performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.id_refresh_tv).performClick();
        // Refresh reloads the WebView once rather than loading a new URL.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The popup is opened again, and its browser item hands the current URL to an ACTION_VIEW
        // intent.
        page.findViewById(R.id.id_right_image_btn).performClick();
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.id_to_browse_tv).performClick();
        Intent browser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/m01.html", browser.getDataString());

        // The back image finishes the screen.
        page.findViewById(R.id.id_browse_back_image).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        Intent intent = new Intent(Host.app(), FragmentManagerActivity.class);
        intent.putExtra("fragment_name", AboutFragment.class.getName());
        FragmentManagerActivity about = open(intent);
        assertEquals("Version: 1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
