/*
 * Hosts the login screen with LoginController. onCreate builds the controller and calls initData,
 * and onCreateView sets the title bar to the login string. The controller is bound to the view
 * once the activity exists. Toasts are on only while resumed, the controller's onDestroy runs in
 * onDestroy, and back finishes the activity.
 */
package org.mirizo.phone.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.controller.LoginController;
import org.mirizo.phones.R;

public class LoginFragment extends BaseFragment {
    private View rootView;
    private LoginController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginController(getActivity(), new Handler());
        presenter.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        initTitleBar(rootView);
        // titleText is set by initTitleBar on the line above.
        titleText.setText(R.string.login);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // This runs after onCreateView, so rootView is the inflated login layout.
            presenter.bindView(rootView);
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
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.disableToast();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Teardown waits until onDestroy here, not onStop.
            presenter.onDestroy();
        }
    }

    @Override
    public void handleBack() {
        getActivity().finish();
    }
}
