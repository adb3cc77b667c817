/*
 * Hosts the message list through MessageController, with no title bar of its own. The controller
 * is built and initialised in onCreate, wired to the views inside onCreateView, and asked for its
 * first load once the activity exists. Toasts follow resume and pause, onStop is forwarded, and
 * the controller's events are unregistered in onDestroy.
 */
package org.mirizo.phone.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.controller.MessageController;
import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;

/**
 * message页面
 */
public class MessageFragment extends BaseMessageFragment {
    private View rootView;
    private MessageController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MessageController(getActivity(), new Handler());
        presenter.initData();

        Logger.info("MessageFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        if (presenter != null) {
            // The views are wired during inflation, so they exist before loadMessages runs in
            // onActivityCreated.
            presenter.initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // The first load is deferred until the host activity is created.
            presenter.loadMessages(0);
        }

        Logger.info("MessageFragment onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("MessageFragment onResume");

        if (presenter != null) {
            presenter.enableToast();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("MessageFragment onPause");

        if (presenter != null) {
            presenter.disableToast();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("MessageFragment onStop");

        if (presenter != null) {
            // Stopping only forwards to the controller, and event unregistering is left to
            // onDestroy.
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MessageFragment onDestroy");

        if (presenter != null) {
            // Paired with the controller created in onCreate, so events stay registered for the
            // fragment's whole life, including while it is stopped.
            presenter.unregisterEvents();
        }
    }
}
