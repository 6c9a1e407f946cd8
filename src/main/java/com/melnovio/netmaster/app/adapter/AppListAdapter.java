/*
 * A BaseAdapter over a caller-owned list of BoostAppInfo. Each row shows the app's icon and name,
 * its delta formatted as a file size, and a checkbox view whose selected state mirrors isChecked.
 * The adapter holds the caller's list itself, so changes the caller makes show after
 * notifyDataSetChanged.
 */
package com.melnovio.netmaster.app.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.boost.BoostAppInfo;

import java.util.List;

/**
 * Boost list rows: icon, name, traffic since the last snapshot and a checkbox view that is
 * selected while the app is checked.
 */
public class AppListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list, kept without copying; it must be non-null because getCount calls
     * size().
     */
    private List<BoostAppInfo> apps;

    public AppListAdapter(Context context, List<BoostAppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every field below is reset so no data leaks from a previous
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wfsdk_app_list_item, parent, false);
        }
        BoostAppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.traffic)).setText(Formatter.formatFileSize(context, app.getDelta()));
        // The view's selected state stands in for the check mark.
        convertView.findViewById(R.id.checkbox).setSelected(app.isChecked());
        return convertView;
    }
}
