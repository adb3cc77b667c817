/*
 * Shows a centred warning dialog with a single text line, a fixed width taken from a dimension
 * resource, and outside-touch dismissal; callers build it with an activity and pass each message
 * to showWarning.
 */
package org.mirizo.phone.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.mirizo.phones.R;

public class WarnDialog extends Dialog {

    private TextView warnText;
    private Activity activity;

    public WarnDialog(Activity context) {
        super(context, R.style.taskslist_dialog_style);
        getWindow().setGravity(Gravity.CENTER);

        this.activity = context;

        // The content view must be set before findViewById, or warnText would be null.
        setContentView(R.layout.layout_task_warn_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        warnText = findViewById(R.id.id_warn_tv);
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        lp.width = (int) this.activity.getResources().getDimension(R.dimen.fragment_tasks_list_width_px975);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public void showWarning(String tip) {
        warnText.setText(tip);
        // The text is updated regardless, but show is skipped when the host activity is gone or
        // finishing.
        if (this.activity == null || this.activity.isFinishing()) return;
        show();
    }
}
