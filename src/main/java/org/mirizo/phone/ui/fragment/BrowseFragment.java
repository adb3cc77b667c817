/*
 * Shows a web-browse screen. onCreate reads the title ("ext.title") and URL ("to_web") from the
 * host activity's intent and builds BrowseController. The view has a close icon on the left and a
 * "more" button that opens the controller's popup. onActivityCreated passes the view, title, URL
 * and title view to presenter.open. Back goes to the controller rather than finishing the
 * activity, and onDestroy calls destroyView.
 */
package org.mirizo.phone.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mirizo.phone.controller.BrowseController;
import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;

public class BrowseFragment extends BaseFragment {
    private View rootView;
    private BrowseController presenter;

    public String title;
    private String webUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Either extra is null when the intent lacks it, and a null title leaves titleText empty.
        title = intent.getStringExtra("ext.title");
        webUrl = intent.getStringExtra("to_web");
        presenter = new BrowseController(getActivity(), new Handler());
        presenter.initData();
        Logger.info("MineFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        initTitleBar(rootView);

        // Only the icon changes here. The click still reaches BaseFragment's listener, which
        // finishes the activity.
        leftButton.setImageResource(R.drawable.browse_close);
        titleText.setText(title);

        rightButton.setImageResource(R.drawable.more);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showPopup(v);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // The title view is passed along with the initial title, so open can work with the
            // displayed title.
            presenter.open(rootView, title, webUrl, titleText);
        }
        Logger.info("MineFragment onActivityCreated");
    }

    @Override
    public void handleBack() {
        // Unlike most of the other screens, back is handled by the controller here rather than by
        // finishing the activity.
        presenter.goBack();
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
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MineFragment onDestroy");

        if (presenter != null) {
            // The controller's view teardown waits until onDestroy, not onDestroyView.
            presenter.destroyView();
        }
    }
}
