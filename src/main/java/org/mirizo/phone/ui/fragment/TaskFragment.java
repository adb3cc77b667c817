/*
 * Hosts the task screen through TaskPresenter. The presenter is built and registered in onCreate,
 * then gets its views and loads servers once the activity exists. Toasts follow resume and pause,
 * onStop is forwarded, and unregister in onDestroy ends the registration made in onCreate.
 */
package org.mirizo.phone.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.controller.TaskPresenter;
import org.mirizo.phones.R;

/**
 * 任务页面
 */
public class TaskFragment extends BaseMessageFragment {
    private View rootView;
    private TaskPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TaskPresenter(getActivity(), new Handler());
        // Registration starts at creation and lasts until onDestroy, covering the time the
        // fragment is stopped as well.
        presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        // Only inflation happens here, with no title bar and no presenter call.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be wired before loadServers fills them. There is no null check, since
        // onCreate always sets presenter.
        presenter.initViews(rootView);
        presenter.loadServers();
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
    public void onStop() {
        super.onStop();
        if (presenter!= null) {
            // Stopping only forwards to the presenter and leaves registration in place.
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // This is the counterpart of register in onCreate.
            presenter.unregister();
        }
    }
}
