/*
 * Binds a list of PrivilegePicture to a grid: each cell shows the picture's drawable resource and
 * its title. Cells are recycled through convertView, but the two views are looked up on every bind
 * because no holder is kept.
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
import com.beldetro.single.ui.kyclass.PrivilegePicture;

import java.util.List;

/**
 * Grid cells of the VIP privileges, each a picture over its title.
 */
public class MyPrivilegeGridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference; the grid reflects later changes to this list only after
     * notifyDataSetChanged.
     */
    private List<PrivilegePicture> pictures;

    public MyPrivilegeGridViewAdapter(Context context, List<PrivilegePicture> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public PrivilegePicture getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, as items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_privilege_grid, parent, false);
        }
        PrivilegePicture picture = pictures.get(position);
        ((ImageView) convertView.findViewById(R.id.privilege_img)).setImageResource(picture.getDrawable());
        ((TextView) convertView.findViewById(R.id.privilege_title)).setText(picture.getTitle());
        return convertView;
    }
}
