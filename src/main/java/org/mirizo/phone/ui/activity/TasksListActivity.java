/*
 * Screen for the task list, driven by a TasksListController that gets this activity and a Handler
 * created on the main thread. onCreate builds the controller, then calls initData before
 * fetchTaskInfo; the later lifecycle callbacks are passed on to it. Toasts are enabled while the
 * screen is resumed and disabled on pause. Its class name gives it the white_1 status bar in
 * BaseActivity.
 */
package org.mirizo.phone.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import org.mirizo.phone.controller.TasksListController;
import org.mirizo.phones.R;

public class TasksListActivity extends BaseActivity {

    private TasksListController presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle(TasksListActivity.class.getName());
        setContentView(R.layout.fragment_tasks_list);
        // A Handler created here, on the thread running onCreate, is bound to the main looper, so
        // work the controller posts to it runs on the UI thread.
        presenter = new TasksListController(this, new Handler());
        presenter.initData();
        presenter.fetchTaskInfo();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) presenter.enableToast();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) presenter.disableToast();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly, without the default back handling of the
        // superclass.
        finish();
    }

}
