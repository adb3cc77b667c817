/*
 * Hosts the scan screen through ScanController. onCreate reads the "forscanfragmenttype" extra as
 * the source type and builds the controller. On Android 7.0 and later it also registers
 * NetBroadcastReceiver on the host activity, because apps targeting that level no longer get
 * CONNECTIVITY_ACTION through manifest-declared receivers. Network changes then reach the app as
 * the receiver's posted events. Back cancels the scan, and onDestroy unregisters both the
 * controller's events and the receiver.
 */
package org.mirizo.phone.ui.fragment;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.controller.ScanController;
import org.mirizo.phone.ui.broadcast.NetBroadcastReceiver;
import org.mirizo.phones.R;

public class ScanFragment extends BaseFragment {
    private View rootView;
    private ScanController presenter;
    private NetBroadcastReceiver netReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sourceType = getActivity().getIntent().getStringExtra(
                "forscanfragmenttype");
        presenter = new ScanController(getActivity(), new Handler());
        presenter.initData();
        // The source type is set after initData and may be null when the extra is absent.
        presenter.setSourceType(sourceType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {      // android 7.0适配
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netReceiver = new NetBroadcastReceiver();
            // The same version check guards unregistering in onDestroy, so registration and
            // removal always match.
            getActivity().registerReceiver(netReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        if (presenter != null) {
            // The views are wired during inflation, before the controller's onStart.
            presenter.initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // The controller's onStart is called once from here, not from the fragment's own
            // onStart.
            presenter.onStart();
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
            // The controller's onDestroy runs on every stop, while event and receiver cleanup
            // waits for onDestroy.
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // android 7.0适配
            // netReceiver is set only where registration happened, and the null check also covers
            // older versions.
            if (netReceiver != null)
                getActivity().unregisterReceiver(netReceiver);
        }
    }

    @Override
    public void handleBack() {
        if (presenter != null) {
            // Back only cancels the scan and does not finish the activity here.
            presenter.cancelScan();
        }
    }
}
