/*
 * Hosts the add-server screen and leaves its logic to AddServerController. onCreate builds the
 * controller and calls initData, and onCreateView inflates the layout and sets up the title bar.
 * onActivityCreated binds the controller to the view and makes the right button a confirm control
 * that calls connect. Toasts are enabled while resumed and disabled on pause. onStop calls the
 * controller's onDestroy, and onDestroy unregisters its events.
 */
package org.mirizo.phone.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.mirizo.phone.controller.AddServerController;
import org.mirizo.phones.R;

public class AddServerFragment extends BaseFragment {
    private View rootView;
    private AddServerController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the soft keyboard to be shown when the window gains focus, so input can start
        // at once.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // new Handler() binds to the looper of the calling thread, the main thread for fragment
        // callbacks.
        presenter = new AddServerController(getActivity(), new Handler());
        presenter.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_server, container, false);
        initTitleBar(rootView);
        // The title text is cleared, so the bar shows only its buttons.
        titleText.setText("");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView must already be inflated here, since bindView works on it.
        presenter.bindView(rootView);

        rightButton.setImageResource(R.drawable.confirm_select);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.connect();
            }
        });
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
            // This runs on every stop, and the controller built in onCreate is not rebuilt if the
            // fragment later restarts.
            presenter.onDestroy();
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
            presenter.unregisterEvents();
        }
    }

    @Override
    public void handleBack() {
        getActivity().finish();
    }
}
