package org.mirizo.phone.ui.fragment;

/**
 * Base of MainActivity's tabs, which have no title bar; MainActivity handles back itself.
 */
public abstract class BaseMessageFragment extends BaseFragment {

    @Override
    public void handleBack() {
        getActivity().finish();
    }
}
