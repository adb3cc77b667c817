/*
 * Runs the settings screen: a push-notification switch and a logout button. The switch state is
 * stored as the "push.message" int preference, where 0 means on and 1 means off, and each change
 * is applied through MiriZoApp.applyPushSetting. Logout clears the stored credentials and login
 * flag on a background thread, then finishes the activity on the UI thread.
 */
package org.mirizo.phone.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.util.LocalIpProvider;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;

public class SettingController extends BaseController implements View.OnClickListener {
    private Button logoutButton;
    private Switch pushSwitch;

    public SettingController(FragmentActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void initView(View rootView) {
        logoutButton = (Button) rootView.findViewById(R.id.id_exit_login_bu);
        logoutButton.setOnClickListener(this);
        boolean isLogin = MiriZoApp.getInstance().isLogin();
        // The button is made visible only when logged in; otherwise it keeps the visibility set by
        // the layout.
        if (isLogin) {
            logoutButton.setVisibility(View.VISIBLE);
        }
        pushSwitch = (Switch) rootView.findViewById(R.id.id_setting_switch);
        int pushOff = PreferenceUtil.getInt(activity, "push.message", 0);
        // A missing preference reads as 0, so push starts switched on by default.
        pushSwitch.setChecked(pushOff == 0);
        pushSwitch.setOnClickListener(this);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.info("SettingController initView onCheckedChanged" + isChecked);
                // Without a network connection the switch is flipped back and nothing is saved or
                // applied.
                if (!LocalIpProvider.isNetworkAvailable(activity)) {
                    showToast(R.string.login_error_network);
                    buttonView.setChecked(!isChecked);
                    return;
                }
                if (isChecked) {
                    PreferenceUtil.saveInt(activity, "push.message", 0);

                } else {
                    PreferenceUtil.saveInt(activity, "push.message", 1);

                }
                MiriZoApp.getInstance().applyPushSetting();


            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_exit_login_bu) {

            // Preferences are removed off the UI thread, and finish is posted back with
            // runOnUiThread because activity calls belong on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtil.remove(activity, "user.token");
                    PreferenceUtil.remove(activity, "user.password");
                    PreferenceUtil.remove(activity, "user.email");
                    MiriZoApp.getInstance().setLoggedIn(false);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }).start();
        }
    }


}
