/*
 * Binds AppTrafficInfo rows to a list view by inflating the given layout, which must contain the
 * ids icon, name and traffic. setData and setTopMode only change fields, so notifyDataSetChanged
 * is needed before the view shows the change.
 */
package com.melnovio.netmaster.app.traffic;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.netmaster.R;

import java.util.List;

/**
 * Per-app traffic rows (icon, name, traffic) in the given layout. Top mode shows only the first
 * TOP_COUNT rows.
 */
public class TrafficListAdapter extends BaseAdapter {
    private static final int TOP_COUNT = 3;
    private Context context;
    private int layoutRes;
    private List<AppTrafficInfo> list;
    private boolean topMode;

    public TrafficListAdapter(Context context, int layoutRes, List<AppTrafficInfo> list) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.list = list;
    }

    public void setData(List<AppTrafficInfo> list) {
        this.list = list;
    }

    public void setTopMode(boolean topMode) {
        this.topMode = topMode;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        // A null list counts as empty; in top mode five items give three rows and two items give
        // two.
        return topMode ? Math.min(list.size(), TOP_COUNT) : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an app across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row comes back as it was, so every field is set again below on each call.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        // formatFileSize picks the unit and the decimal separator from the context's locale.
        AppTrafficInfo app = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.traffic)).setText(Formatter.formatFileSize(context, app.getTrafficBytes()));
        return convertView;
    }
}
