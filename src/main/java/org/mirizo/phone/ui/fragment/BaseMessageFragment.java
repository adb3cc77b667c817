package org.mirizo.phone.ui.fragment;

/**
 * Base of MainActivity's tabs, which have no title bar; back on a tab closes the activity.
 */
public abstract class BaseMessageFragment extends BaseFragment {

    @Override
    public void handleBack() {
        getActivity().finish();
    }
}
