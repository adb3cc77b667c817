/*
 * Base for the app's fragments. initTitleBar finds the shared title-bar views in an inflated
 * layout and stores them in protected fields, where subclasses set text, icons and listeners. The
 * left button calls goBack, which finishes the host activity, and each subclass supplies its own
 * handleBack.
 */
package org.mirizo.phone.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mirizo.phones.R;

public abstract class BaseFragment extends Fragment {
    protected LinearLayout titleLayout;

    protected ImageButton leftButton;

    protected TextView titleText;

    protected TextView titleNameText;

    protected ImageButton rightButton;


    /**
     * The fields stay null until this is called with a layout that contains these ids.
     */
    public void initTitleBar(View rootView) {
        titleLayout = (LinearLayout) rootView.findViewById(R.id.id_title_layout);

        leftButton = (ImageButton) rootView.findViewById(R.id.id_left_imgbtn);
        // leftClickListener is a field initialiser, so it is already set when this runs even
        // though it is declared further down.
        leftButton.setOnClickListener(leftClickListener);

        titleText = (TextView) rootView.findViewById(R.id.id_tv_title);
        titleNameText = (TextView) rootView.findViewById(R.id.id_tv_title_name);

        // The right button is only looked up, and its icon, visibility and listener are left to
        // subclasses.
        rightButton = (ImageButton) rootView.findViewById(R.id.id_right_image_btn);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void goBack() {
        getActivity().finish();
    }

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    /**
     * Each subclass decides whether back finishes the activity or goes to its controller.
     */
    public abstract void handleBack();

}
