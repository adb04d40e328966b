/*
 * Shows user messages as list rows with an icon, title, body and date, using a tag-stored
 * ViewHolder so recycled rows skip the view lookups. Rows are colored by read state, and
 * notifyAdapterDataSetChanged either replaces or appends the list before repainting.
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
import com.beldetro.single.net.entity.UserMessageInfo;
import com.beldetro.single.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private List<UserMessageInfo> list = new ArrayList<>();
    private Context mContext;

    public MessageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its four views. The holder is stored
        // in the view's tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
            holder.noti_logo = (ImageView) convertView.findViewById(R.id.noti_logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.msg_date = (TextView) convertView.findViewById(R.id.msg_date);
            holder.contenttv = (TextView) convertView.findViewById(R.id.text_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserMessageInfo info = list.get(position);
        // Because equals is called on the constant, a null type falls to the else branch and gets
        // the generic message icon.
        if ("INFO".equals(info.getType())) {
            holder.noti_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.project));
        } else {
            holder.noti_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.msg_logo));
        }

        // An isread of 0 marks an unread message and gets the darker title and detail colors,
        // while any other value greys all three texts. Both branches set every color, so a
        // recycled row never keeps a stale color.
        if (info.getIsread() == 0) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
            holder.msg_date.setTextColor(mContext.getResources().getColor(R.color.msg_detail));
            holder.contenttv.setTextColor(mContext.getResources().getColor(R.color.msg_detail));
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grey_light));
            holder.msg_date.setTextColor(mContext.getResources().getColor(R.color.grey_light));
            holder.contenttv.setTextColor(mContext.getResources().getColor(R.color.grey_light));
        }
        holder.title.setText(info.getTitle());
        holder.contenttv.setText(info.getBody());
        // The creation date goes to TimeUtils.getTime with a new MM-dd formatter built for each
        // row.
        holder.msg_date.setText(TimeUtils.getTime(info.getCreateDate(), new SimpleDateFormat("MM-dd")));
        return convertView;
    }

    class ViewHolder {
        ImageView noti_logo;
        TextView title;
        TextView msg_date;
        TextView contenttv;
    }

    public void notifyAdapterDataSetChanged(boolean isClearData, List<UserMessageInfo> messageList) {
        // Pass true to replace the rows, for a first page or a refresh, and false to append a
        // further page.
        if (isClearData) {
            list.clear();
        }
        list.addAll(messageList);
        notifyDataSetChanged();
    }

}
