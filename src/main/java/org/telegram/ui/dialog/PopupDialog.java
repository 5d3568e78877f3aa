/*
 * PopupWindow whose content is a plain ListView. The constructor fixes the size, background and
 * touch behaviour. init then fills the list from PopupItem values, and setOnItemClickListener
 * attaches the click handler to that same list. Until init is called the list has no adapter and
 * shows nothing.
 */
package org.telegram.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉菜单：列出若干项（图标和文字），点击交给 setOnItemClickListener 设置的监听。
 */
public class PopupDialog extends PopupWindow {

    private Context mContext;
    private ListView mListView;

    public static class PopupItem {
        // 图标资源，-1 表示没有图标
        private int icon;
        private String text;

        public PopupItem(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }

    public PopupDialog(Context context) {
        super(context);
        mContext = context;
        mListView = new ListView(context);
        setContentView(mListView);
        // 160 dp converted to pixels. For example, a density of 2.0 gives 320 px.
        setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background combined with setOutsideTouchable lets a touch outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable lets the popup take key events, so the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void init(List<PopupItem> items) {
        mListView.setAdapter(new ArrayAdapter<PopupItem>(mContext, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView and supplies simple_list_item_1's TextView,
                // whose default text is then replaced.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                PopupItem item = getItem(position);
                textView.setText(item.text);
                // Example: an icon of -1 or 0 becomes 0, which clears the left drawable, and any
                // positive resource id is drawn left of the text. Clearing also matters for
                // recycled rows.
                textView.setCompoundDrawablesWithIntrinsicBounds(item.icon > 0 ? item.icon : 0, 0, 0, 0);
                return textView;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }
}
