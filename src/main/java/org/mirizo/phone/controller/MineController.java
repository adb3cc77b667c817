/*
 * Backs the profile screen: it shows the login state in the header and turns taps on the header
 * and six menu rows into screens opened through FragmentManagerActivity. initView finds the views
 * and routes all seven clicks to onClick. enableToast refreshes the header each time it is called,
 * so it depends on initView having run first. Each screen is chosen by the fragment_name extra,
 * with ext.title and to_web added where a BrowseFragment is opened.
 */
package org.mirizo.phone.controller;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.fragment.AboutFragment;
import org.mirizo.phone.ui.fragment.BrowseFragment;
import org.mirizo.phone.ui.fragment.LoginFragment;
import org.mirizo.phone.ui.fragment.SettingFragment;
import org.mirizo.phone.ui.view.CircleImageView;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;

public class MineController extends BaseController implements View.OnClickListener {
    private RelativeLayout headerLayout;
    private TextView usernameView;
    private CircleImageView portraitView;
    private RelativeLayout memberLayout;
    private RelativeLayout websiteLayout;
    private RelativeLayout forumLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout privacyLayout;


    public MineController(FragmentActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void enableToast() {
        super.enableToast();

        // When logged in, the header shows the email saved under "user.email" and is made
        // unclickable so it no longer opens the login screen. This must follow initView, because
        // setOnClickListener makes the view clickable again.
        if (MiriZoApp.getInstance().isLogin()) {
            usernameView.setText(PreferenceUtil.getString(activity, "user.email", null));
            headerLayout.setClickable(false);
            portraitView.setImageResource(R.drawable.login);
        } else {
            // When logged out, the header shows the login label and is clickable, opening
            // LoginFragment from onClick.
            usernameView.setText(R.string.login);
            headerLayout.setClickable(true);
            portraitView.setImageResource(R.drawable.not_login);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void initView(View rootView) {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.id_my_header);
        usernameView = (TextView) rootView.findViewById(R.id.id_my_header_usename);
        portraitView = (CircleImageView) rootView.findViewById(R.id.id_my_header_portrait);
        memberLayout = (RelativeLayout) rootView.findViewById(R.id.id_mine_member_layout);
        websiteLayout = (RelativeLayout) rootView.findViewById(R.id.id_mine_website_layout);
        forumLayout = (RelativeLayout) rootView.findViewById(R.id.id_mine_froum_layout);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.id_mine_setting_layout);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.id_mine_about_layout);
        privacyLayout = (RelativeLayout) rootView.findViewById(R.id.id_mine_privacy_policy_layout);
        headerLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        forumLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every branch targets FragmentManagerActivity, which receives the class name of the
        // fragment to show in the fragment_name extra.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.id_my_header:
                intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", LoginFragment.class.getName());
                activity.startActivity(intent);
                break;
            // The member, website and forum rows pass only a title to BrowseFragment and no to_web
            // extra.
            case R.id.id_mine_member_layout:
                intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", BrowseFragment.class.getName());
                intent.putExtra("ext.title", activity.getString(R.string.mine_member));
                activity.startActivity(intent);
                break;
            case R.id.id_mine_website_layout:
                intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", BrowseFragment.class.getName());
                intent.putExtra("ext.title", activity.getString(R.string.mine_website));
                activity.startActivity(intent);
                break;
            case R.id.id_mine_froum_layout:
                intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", BrowseFragment.class.getName());
                intent.putExtra("ext.title", activity.getString(R.string.mine_forum));
                activity.startActivity(intent);
                break;
            case R.id.id_mine_setting_layout:
                intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", SettingFragment.class.getName());
                activity.startActivity(intent);
                break;
            case R.id.id_mine_about_layout:
                intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", AboutFragment.class.getName());
                activity.startActivity(intent);

                break;
            // Only the privacy row supplies a fixed page address as to_web, alongside its title.
            case R.id.id_mine_privacy_policy_layout:
                intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", BrowseFragment.class.getName());
                intent.putExtra("ext.title", activity.getString(R.string.privacy_policy));
                intent.putExtra("to_web", "https://www.vendor.example//remote-privacy-policy.htm");

                activity.startActivity(intent);
                break;
        }

    }

    @Override
    public void onDestroy() {

    }

}
