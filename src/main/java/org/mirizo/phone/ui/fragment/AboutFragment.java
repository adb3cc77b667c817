/*
 * Shows the about screen. BaseFragment's title bar gets the about string, and once the host
 * activity exists the app's version name is read from the package manager and appended to the
 * version view. Back finishes the host activity.
 */
package org.mirizo.phone.ui.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.mirizo.phones.R;

public class AboutFragment extends BaseFragment {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // initTitleBar assigns titleText, so it must run before the next line.
        initTitleBar(rootView);
        titleText.setText(R.string.mine_about);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this point, where both getActivity and the inflated rootView are available.
        showVersion();
    }

    /**
     * 显示版本
     */
    private void showVersion() {
        TextView versionTextView = rootView.findViewById(R.id.about_version);
        PackageManager pm = getActivity().getPackageManager();
        String versionName;
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pi.versionName;
            // append adds to any text the layout already holds. With versionName "1.2", for
            // example, the view ends with "Version: 1.2", and a second call on the same view would
            // add it again.
            versionTextView.append("Version: ");
            versionTextView.append(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleBack() {
        getActivity().finish();
    }
}
