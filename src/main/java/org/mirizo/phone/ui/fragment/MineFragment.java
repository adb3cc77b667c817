/*
 * Hosts the fragment_mine layout and leaves its logic to MineController. The controller is built
 * and initialised in onCreate, and the plain inflated view gets no title bar. The controller's
 * views are wired once the host activity exists. Toasts follow resume and pause, and stop and
 * destroy are forwarded to the controller's matching methods.
 */
package org.mirizo.phone.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.controller.MineController;
import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;

public class MineFragment extends BaseMessageFragment {

    private View rootView;
    private MineController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MineController(getActivity(), new Handler());
        presenter.initData();
        Logger.info("MineFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is wired here, and the controller's views wait for onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // This runs after onCreateView, so rootView is set and the activity is attached.
            presenter.initView(rootView);
        }
        Logger.info("MineFragment onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("MineFragment onResume");

        if (presenter != null) {
            presenter.enableToast();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("MineFragment onPause");

        if (presenter != null) {
            presenter.disableToast();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("MineFragment onStop");

        if (presenter != null) {
            // onStop is forwarded, and full teardown waits for onDestroy.
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MineFragment onDestroy");

        if (presenter != null) {
            // The controller's onDestroy runs only here, once per fragment, unlike screens that
            // call it from onStop.
            presenter.onDestroy();
        }
    }
}
