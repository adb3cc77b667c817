/*
 * Hosts a single fragment, named by class in the "fragment_name" extra, inside
 * id_fragment_content. The fragment receives every activity result, and the first down of the back
 * key is handed to it when it is a BaseFragment. Its class name gives it the white_1 status bar in
 * BaseActivity.
 */
package org.mirizo.phone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import org.mirizo.phone.ui.fragment.BaseFragment;
import org.mirizo.phones.R;

public class FragmentManagerActivity extends BaseActivity {

    public static final String TAG = "FragmentManagerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Callers in these files, GuideActivity and SplashActivity, pass ScanFragment's class name
        // here.
        String fragmentName = intent.getStringExtra("fragment_name");
        applyStatusBarStyle(FragmentManagerActivity.class.getName());
        // The layout must be set first, because showFragment replaces the contents of a container
        // that lives in it.
        setContentView(R.layout.activity_fragment_manager);
        showFragment(fragmentName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the default dispatch, the result is passed again with an unchanged request code to
        // whichever fragment sits in the content container.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(R.id.id_fragment_content);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key, with repeat count 0, takes the fragment path;
        // other keys and key repeats keep the default behaviour.
        boolean firstBackDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            firstBackDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        }
        if (!firstBackDown) {
            return super.onKeyDown(keyCode, event);
        }
        // For that press super is skipped and both branches return false, so what back does is
        // left to BaseFragment.handleBack; any other fragment type gets no back handling here.
        Fragment currentFragment = getCurrentFragment();// back base fragment
        if (currentFragment != null && currentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) currentFragment;
            baseFragment.handleBack();
            return false;
        } else {
            return false;
        }
    }

    private Fragment showFragment(String fragmentName) {
        // The fragment is built by reflection through its no-argument constructor, with no
        // arguments bundle. The replace is not put on the back stack, and commit is asynchronous,
        // so getCurrentFragment may not return it until the transaction has run.
        Fragment fragmentNew = Fragment.instantiate(this, fragmentName);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.id_fragment_content, fragmentNew);
        transaction.commit();
        return fragmentNew;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
