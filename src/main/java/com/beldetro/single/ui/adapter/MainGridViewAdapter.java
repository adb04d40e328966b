/*
 * Builds the cells of the home grid from a list of MainGridViewItem. For each cell getView creates
 * a StateListDrawable from the item's two drawable ids, so the ImageView switches to the pressed
 * icon while touched without a selector resource per item.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.single.R;

import java.util.ArrayList;

/**
 * Cells of the home grid: an icon, swapped for its pressed form while touched, over a name.
 */
public class MainGridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied; changes to the caller's list show after notifyDataSetChanged.
     */
    private ArrayList<MainGridViewItem> data;

    public MainGridViewAdapter(Context context, ArrayList<MainGridViewItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MainGridViewItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_grid, parent, false);
        }
        MainGridViewItem item = data.get(position);
        // A new drawable on each bind, so a recycled cell never keeps the previous item's icons.
        StateListDrawable icon = new StateListDrawable();
        // The pressed state is added first: a StateListDrawable uses the first matching entry, and
        // the empty state set added next matches every state, so in the other order the pressed
        // icon would never show.
        icon.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, item.pressedIcon));
        icon.addState(new int[]{}, ContextCompat.getDrawable(context, item.icon));
        ImageView img = (ImageView) convertView.findViewById(R.id.main_grid_img);
        img.setImageDrawable(icon);
        ((TextView) convertView.findViewById(R.id.main_grid_name)).setText(item.name);
        return convertView;
    }

    public static class MainGridViewItem {
        private String name;
        private int icon;
        private int pressedIcon;

        public MainGridViewItem(String name, int icon, int pressedIcon) {
            this.name = name;
            this.icon = icon;
            this.pressedIcon = pressedIcon;
        }
    }
}
