/*
 * Adapts a List of rows for an Android list view. A row view is inflated from the single item
 * layout only when the list has none to reuse, and a subclass fills it in convert. The LViewHolder
 * is stored as the view's tag, so a recycled row brings back its cached child views.
 */
package org.telegram.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List of rows that all use one item layout; subclasses bind a row in convert.
 */
public abstract class LBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> list;
    protected int itemLayoutRsId;

    public LBaseAdapter(Context mContext, List<T> list, int itemLayoutRsId) {
        this.mContext = mContext;
        this.list = list;
        this.itemLayoutRsId = itemLayoutRsId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(itemLayoutRsId, parent, false);
            holder = new LViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return convertView;
    }

    public abstract void convert(LViewHolder holder, T t, int position);
}
