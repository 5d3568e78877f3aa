package org.telegram.base;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds one list row and caches the child views found in it.
 */
public class LViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public LViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
