/*
 * Hosts the settings screen through SettingController, which is created in onCreate. The title bar
 * is set to the settings string, and the controller's views are wired once the host activity
 * exists. Toasts follow resume and pause, stop and destroy are forwarded to the controller's
 * matching methods, and back finishes the activity.
 */
package org.mirizo.phone.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.controller.SettingController;
import org.mirizo.phones.R;

public class SettingFragment extends BaseFragment {
    private View rootView;
    private SettingController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other screens, no initData call follows the construction.
        presenter = new SettingController(getActivity(), new Handler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        initTitleBar(rootView);
        // titleText is assigned by initTitleBar on the line above.
        titleText.setText(R.string.mine_setting);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // This runs after onCreateView, so rootView holds the inflated settings layout.
            presenter.initView(rootView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.disableToast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.enableToast();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            // onStop is forwarded, and the controller's onDestroy waits for the fragment's
            // onDestroy.
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void handleBack() {
        getActivity().finish();
    }
}
