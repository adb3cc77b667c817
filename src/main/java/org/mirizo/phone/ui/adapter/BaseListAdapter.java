/*
 * Keeps a list of items for a ListView-style adapter and leaves getView to subclasses, which read
 * the protected items, context and inflater. A null list counts as empty; setData, addData and
 * clear replace, extend or drop it, and can notify observers so the list redraws.
 */
package org.mirizo.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected ArrayList<Integer> indexes = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return this.items == null ? null : this.items.get(i);
    }

    public List<T> getData() {
        return items;
    }

    public void setData(List<T> items, boolean notify) {
        this.items = items;
        if (notify) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends into the list already held, which is the caller's own list from setData; with none
     * held it keeps the given list itself instead of copying it.
     */
    public void addData(List<T> items, boolean notify) {
        if (this.items != null) {
            this.items.addAll(items);
        } else {
            this.items = items;
        }
        if (notify) {
            this.notifyDataSetChanged();
        }
    }

    public void clear() {
        this.items = null;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
