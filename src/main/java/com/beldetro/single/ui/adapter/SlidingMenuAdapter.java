/*
 * Binds SlidingMenuDate rows to the side menu list: getId supplies the icon's drawable resource id
 * and getName the label. Recycled rows are reused, but their views are looked up again on each
 * bind.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.ui.kyclass.SlidingMenuDate;

import java.util.List;

/**
 * Rows of the side menu, each an icon and a name.
 */
public class SlidingMenuAdapter extends BaseAdapter {

    /**
     * Held by reference; the caller owns it and must call notifyDataSetChanged after changing it.
     */
    private List<SlidingMenuDate> list;
    private Context context;

    public SlidingMenuAdapter(List<SlidingMenuDate> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SlidingMenuDate getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sliding_menu, parent, false);
        }
        SlidingMenuDate item = list.get(position);
        ((ImageView) convertView.findViewById(R.id.sliding_item_img)).setImageResource(item.getId());
        ((TextView) convertView.findViewById(R.id.sliding_item_name)).setText(item.getName());
        return convertView;
    }
}
