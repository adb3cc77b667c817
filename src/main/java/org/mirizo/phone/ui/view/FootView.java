package org.mirizo.phone.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The message list's last row. Status 0 waits for the user to reach it, 1 is loading the next
 * page (the spinner shows), 3 means the last load failed.
 */
public class FootView extends LinearLayout {

    private final ProgressBar progressBar;
    private int status;

    public FootView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(padding * 2, padding * 2));
        setStatus(0);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        progressBar.setVisibility(status == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
