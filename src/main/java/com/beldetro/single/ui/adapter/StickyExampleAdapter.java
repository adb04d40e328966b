/*
 * The constructor sorts the given list in place, so the caller's list is reordered too.
 * onBindViewHolder then compares each model with the one before it to decide whether the year
 * header shows. Taps on a row's content area go to the listener set through setmItemClickListener,
 * which is read at tap time, so it can be set after binding.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.net.entity.StickyModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Monthly bills, newest first, grouped by year. The first row of each year shows the year header.
 * Every row carries its year as content description and, as tag, whether it opens the list (1),
 * opens a new year (2) or continues one (3): the screen reads both to drive its sticky header.
 */
public class StickyExampleAdapter extends RecyclerView.Adapter<StickyExampleAdapter.ViewHolder> {

    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    private Context context;
    private List<StickyModel> models;
    private OnItemClickListener mItemClickListener;

    public StickyExampleAdapter(Context context, List<StickyModel> models) {
        this.context = context;
        this.models = models;
        // The models come out of hash maps in no order; a year's months must be adjacent.
        Collections.sort(this.models, new Comparator<StickyModel>() {
            @Override
            public int compare(StickyModel o1, StickyModel o2) {
                // Subtraction is enough here, because years and months are small and their
                // difference cannot overflow.
                int year = Integer.valueOf(o2.getYearSticky()) - Integer.valueOf(o1.getYearSticky());
                return year != 0 ? year : Integer.valueOf(o2.getMonth()) - Integer.valueOf(o1.getMonth());
            }
        });
    }

    public void setmItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticky_month, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StickyModel model = models.get(position);
        String year = model.getYearSticky() + "年";
        holder.header.setText(year);
        // Each branch sets both visibility and tag because holders are recycled; a branch that
        // skipped either would leave the previous row's header or tag in place.
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.itemView.setTag(FIRST_STICKY_VIEW);
        } else if (!model.getYearSticky().equals(models.get(position - 1).getYearSticky())) {
            holder.header.setVisibility(View.VISIBLE);
            holder.itemView.setTag(HAS_STICKY_VIEW);
        } else {
            holder.header.setVisibility(View.GONE);
            holder.itemView.setTag(NONE_STICKY_VIEW);
        }
        holder.itemView.setContentDescription(year);
        holder.month.setText(model.getMonth() + "月账单");
        holder.time.setText(model.getTime());
        holder.amount.setText(String.format("%.2f", model.getAmount()));
        // A new listener on each bind captures this row's model; mItemClickListener is read at tap
        // time, so with no listener set a tap does nothing.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        View content;
        TextView month;
        TextView time;
        TextView amount;

        ViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.tv_sticky_header);
            content = itemView.findViewById(R.id.sticky_item_content);
            month = (TextView) itemView.findViewById(R.id.sticky_item_month);
            time = (TextView) itemView.findViewById(R.id.sticky_item_time);
            amount = (TextView) itemView.findViewById(R.id.sticky_item_amount);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(StickyModel model);
    }
}
