package org.mirizo.phone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.mirizo.phone.bean.Server;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;

/**
 * Marks the row whose uuid equals the selected uuid. The selection is read from the "server_uuid"
 * preference when the adapter is created.
 */
public class ServerListAdapter extends BaseListAdapter<Server> {

    private String selectedUuid = null;

    public ServerListAdapter(Context context) {
        super(context);
        this.selectedUuid = PreferenceUtil.getString(context, "server_uuid", null);
    }

    /**
     * Redraws every row so the mark moves to the new uuid. A null or empty uuid marks no row.
     */
    public void setSelectedUuid(String uuid) {
        this.selectedUuid = uuid;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder ;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_server_list, viewGroup, false);
            holder.icon = (ImageView) view.findViewById(R.id.id_server_lefticon);
            holder.name = (TextView) view.findViewById(R.id.id_server_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Server server = items.get(i);

        String uuid = server.getUuid();

        // Both branches set the icon and the color, because a recycled row keeps the previous
        // server's look.
        if (!TextUtils.isEmpty(selectedUuid) && selectedUuid.equals(uuid)) {
            holder.icon.setImageResource(R.drawable.bg_task_dot_check_select_click);
            holder.name.setTextColor(context.getResources().getColor(R.color.c_1a7eb2));
        } else {
            holder.icon.setImageResource(R.drawable.bg_task_dot_check_normal_click);
            holder.name.setTextColor(context.getResources().getColor(R.color.c_cccfd4));

        }

        String name = server.getName();
        holder.name.setText(name);
        return view;
    }

    public class ViewHolder {
        public TextView name;
        public ImageView icon;
    }
}
