/*
 * Renders conversion-task rows, each with a name, source, time line, progress bar and status
 * label, styled by the task's workstatus code. getView inflates a row once and caches its child
 * views in a TaskHolder tag, then a switch on workstatus sets visibility, text, colors and the
 * progress drawable for that state. Waiting, running and warning rows label the time as remaining,
 * while success, failed and cancelled rows label it as duration.
 */
package org.mirizo.phone.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.mirizo.phone.bean.TaskState;
import org.mirizo.phones.R;

/**
 * Items are TaskState.Workitems read through getWorkstatus, getProgress and the workname, source
 * and time fields.
 */
public class TaskListAdapter extends BaseListAdapter<TaskState.Workitems> {

    public TaskListAdapter(Context context) {
        super(context);
    }

    /**
     *   -1：表示等待中；
     *   0：表示转换中；
     *   1：表示转换成功；
     *   2：表示转换失败；
     *   3: 表示转换告警；
     *   4: 表示取消
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Holder pattern: child views are found once at inflation and reused from the tag when the
        // list recycles a row.
        TaskHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task_layout, null);

            holder = new TaskHolder();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.id_bg_progressbar);
            holder.leftView = convertView.findViewById(R.id.id_left_view);
            holder.rate = (TextView) convertView.findViewById(R.id.id_task_rate_progress);
            holder.name = (TextView) convertView.findViewById(R.id.id_task_name);
            holder.source = (TextView) convertView.findViewById(R.id.id_task_source);
            holder.remainingTime = (TextView) convertView.findViewById(R.id
                    .id_task_remaining_time);
            holder.status = (TextView) convertView.findViewById(R.id.id_task_status);
            holder.workStates = (TextView) convertView.findViewById(R.id.id_task_workstates);
            holder.llOut = (LinearLayout) convertView.findViewById(R.id.id_task_llout);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }

        // With no items the row is returned as inflated or recycled, without binding.
        if (items != null) {
            // Each branch sets the visibility of llOut, workStates and remainingTime and all text
            // colors itself, because a recycled row still carries the previous task's state; a new
            // state added here must do the same.
            switch (items.get(position).getWorkstatus()) {
                // Waiting rows are dimmed to white_50 and hide the time with INVISIBLE, which
                // keeps its space in the layout unlike GONE, even though its text is still filled.
                case -1:
                    holder.llOut.setVisibility(View.GONE);
                    holder.workStates.setVisibility(View.VISIBLE);
                    holder.name.setText(items.get(position).workname);
                    holder.source.setText(items.get(position).source);
                    // The time line is the localized label, two spaces, then the item's time
                    // string.
                    holder.remainingTime.setText(context.getResources().getString(R.string
                            .remaining)
                            + "  " + items.get(position).time);
                    String waiting = context.getResources().getString(R.string.waiting);
                    // The waiting label goes in workStates, the view shown in place of llOut for
                    // every state but running.
                    holder.workStates.setText(waiting);

                    holder.workStates.setTextColor(context.getResources().getColor(R.color
                            .white_50));
                    holder.remainingTime.setVisibility(View.INVISIBLE);

                    holder.name.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.source.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.remainingTime.setTextColor(context.getResources().getColor(R.color
                            .white_50));

                    Drawable bgprogressbarwaiting = context.getResources().getDrawable(R
                            .drawable.item_task_progressbar_style);
                    // The progress drawable is set on every bind because failed and cancelled rows
                    // swap in other drawables, and a recycled row would otherwise keep one of
                    // them.
                    holder.progressBar.setProgressDrawable(bgprogressbarwaiting);

                    // The bar and the percent text share the item's progress, so a progress of 42
                    // sets the bar to 42 and shows "42%".
                    holder.progressBar.setProgress(items.get(position).getProgress());
                    holder.rate.setText(items.get(position).getProgress() + "%");
                    break;
                // Running is the only state that shows llOut with the process label and hides
                // workStates; its text is full white rather than dimmed.
                case 0:

                    holder.llOut.setVisibility(View.VISIBLE);
                    holder.workStates.setVisibility(View.GONE);
                    holder.workStates.setTextColor(context.getResources().getColor(R.color.white));
                    String process = context.getResources().getString(R.string.process);
                    holder.status.setText(process);
                    // remainingTime is made visible again here since a row recycled from a waiting
                    // task left it INVISIBLE.
                    holder.remainingTime.setVisibility(View.VISIBLE);

                    Drawable bgprogressbar = context.getResources().getDrawable(R.drawable
                            .item_task_progressbar_style);
                    holder.name.setText(items.get(position).workname);
                    holder.source.setText(items.get(position).source);
                    holder.remainingTime.setText(context.getResources().getString(R.string
                            .remaining) + "  " + items.get(position).time);

                    holder.name.setTextColor(context.getResources().getColor(R.color.white));
                    holder.source.setTextColor(context.getResources().getColor(R.color.white));
                    holder.remainingTime.setTextColor(context.getResources().getColor(R.color
                            .white));
                    holder.progressBar.setProgressDrawable(bgprogressbar);
                    holder.progressBar.setProgress(items.get(position).getProgress());
                    holder.rate.setText(items.get(position).getProgress() + "%");
                    break;
                // Success colors the label c_06cd1d and switches the time label to duration; the
                // bar is emptied while the text keeps the item's progress, so progress 100 shows
                // an empty bar beside "100%".
                case 1:
                    holder.llOut.setVisibility(View.GONE);
                    holder.workStates.setVisibility(View.VISIBLE);
                    String success = context.getResources().getString(R.string.success);
                    holder.workStates.setText(success);

                    holder.workStates.setTextColor(context.getResources().getColor(R.color
                            .c_06cd1d));
                    // Every state except waiting restores remainingTime to VISIBLE for the same
                    // recycling reason.
                    holder.remainingTime.setVisibility(View.VISIBLE);
                    Drawable bgprogressbarsuccess = context.getResources().getDrawable(R.drawable
                            .item_task_progressbar_style);

                    holder.name.setText(items.get(position).workname);
                    holder.source.setText(items.get(position).source);
                    holder.remainingTime.setText(context.getResources().getString(R.string
                            .duration) + "  " + items.get(position).time);

                    holder.name.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.source.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.remainingTime.setTextColor(context.getResources().getColor(R.color
                            .white_50));

                    holder.progressBar.setProgressDrawable(bgprogressbarsuccess);
                    holder.progressBar.setProgress(0);
                    holder.rate.setText(items.get(position).getProgress() + "%");
                    break;
                // Failed uses c_e4402f for the label and its own bgprogressbarfailed drawable,
                // with the bar left at the item's progress.
                case 2:

                    holder.llOut.setVisibility(View.GONE);
                    holder.workStates.setVisibility(View.VISIBLE);
                    String failed = context.getResources().getString(R.string.failed);
                    holder.workStates.setText(failed);

                    holder.workStates.setTextColor(context.getResources().getColor(R.color
                            .c_e4402f));

                    holder.remainingTime.setVisibility(View.VISIBLE);
                    holder.name.setText(items.get(position).workname);
                    holder.source.setText(items.get(position).source);
                    holder.remainingTime.setText(context.getResources().getString(R.string
                            .duration) + "  " + items.get(position).time);

                    holder.name.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.source.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.remainingTime.setTextColor(context.getResources().getColor(R.color
                            .white_50));
                    Drawable bgprogressbarfailed = context.getResources().getDrawable(R.drawable
                            .bgprogressbarfailed);

                    // Failed and cancelled are the two states that swap the progress drawable away
                    // from item_task_progressbar_style.
                    holder.progressBar.setProgressDrawable(bgprogressbarfailed);
                    holder.progressBar.setProgress(items.get(position).getProgress());
                    holder.rate.setText(items.get(position).getProgress() + "%");

                    break;
                // Warning is dimmed to white_50 like a finished row but still labels the time as
                // remaining.
                case 3:
                    holder.llOut.setVisibility(View.GONE);
                    holder.workStates.setVisibility(View.VISIBLE);
                    String warning = context.getResources().getString(R.string.warning);
                    holder.workStates.setText(warning);
                    holder.workStates.setTextColor(context.getResources().getColor(R.color
                            .white_50));
                    holder.remainingTime.setVisibility(View.VISIBLE);
                    Drawable bgprogressbarwarning = context.getResources().getDrawable(R.drawable
                            .item_task_progressbar_style);
                    holder.name.setText(items.get(position).workname);
                    holder.source.setText(items.get(position).source);
                    holder.remainingTime.setText(context.getResources().getString(R.string
                            .remaining) + "  " + items.get(position).time);

                    holder.name.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.source.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.remainingTime.setTextColor(context.getResources().getColor(R.color
                            .white_50));
                    holder.progressBar.setProgressDrawable(bgprogressbarwarning);
                    holder.progressBar.setProgress(items.get(position).getProgress());
                    holder.rate.setText(items.get(position).getProgress() + "%");

                    break;
                // Cancelled uses the duration label and the bgprogressbarcancle drawable, with the
                // bar left at the item's progress.
                case 4:
                    holder.llOut.setVisibility(View.GONE);
                    holder.workStates.setVisibility(View.VISIBLE);
                    String cancelled = context.getResources().getString(R.string.cancelled);
                    holder.workStates.setText(cancelled);

                    holder.workStates.setTextColor(context.getResources().getColor(R.color
                            .white_50));
                    holder.remainingTime.setVisibility(View.VISIBLE);
                    holder.name.setText(items.get(position).workname);
                    holder.source.setText(items.get(position).source);
                    holder.remainingTime.setText(context.getResources().getString(R.string
                            .duration) + "  " + items.get(position).time);

                    holder.name.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.source.setTextColor(context.getResources().getColor(R.color.white_50));
                    holder.remainingTime.setTextColor(context.getResources().getColor(R.color
                            .white_50));

                    Drawable bgprogressbarcancle = context.getResources().getDrawable(R.drawable
                            .bgprogressbarcancle);

                    holder.progressBar.setProgressDrawable(bgprogressbarcancle);
                    holder.progressBar.setProgress(items.get(position).getProgress());
                    holder.rate.setText(items.get(position).getProgress() + "%");
                    break;
                // Any other code, such as 5, binds nothing here; only the name and source below
                // are refreshed, and every other view keeps what the recycled row last showed.
                default:
                    break;
            }

            // Repeats what each branch already set so that rows with an unknown workstatus still
            // get their name and source.
            holder.name.setText(items.get(position).workname);
            holder.source.setText(items.get(position).source);
        }

        return convertView;
    }

    /**
     * Child views of one task row, found at inflation and kept as the row's tag so recycled rows
     * skip the lookups.
     */
    private class TaskHolder {
        public TextView name;
        public TextView source;
        public TextView status;
        public TextView remainingTime;
        public TextView rate;
        public ProgressBar progressBar;
        public View leftView;
        public TextView workStates;
        public LinearLayout llOut;
    }
}
