/*
 * Fills a RecyclerView list of characters from the parallel static lists on merge_Activity (sex,
 * name, grade, id_2), all read by the same row position, and keeps a per-row selected flag in the
 * static isClicks list. The constructor sizes isClicks to the name list as it is at that moment.
 * onCreateViewHolder captures the parent's Context, which the ViewHolder then uses to resolve view
 * ids, and onBindViewHolder sets the portrait, texts and background from those lists. Taps and
 * long presses go to the registered OnItemClickListener with the row's current layout position.
 */
package com.plugin.fitfun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.plugin.fitfun.activity.merge_Activity;

import java.util.ArrayList;
import java.util.List;

public class mergeInterfaceAdapter extends RecyclerView.Adapter<mergeInterfaceAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    /**
     * One flag per row, read by onBindViewHolder to pick the background; being public and static,
     * it outlives the adapter instance and can be changed from other classes.
     */
    public static List<Boolean> isClicks;

    /**
     * merge_Activity.name must be non-null here. Every row starts unselected, and flags exist only
     * for rows present now, so a row added later has no flag for onBindViewHolder to read.
     */
    public mergeInterfaceAdapter() {
        isClicks = new ArrayList<>();
        for(int i=0;i<merge_Activity.name.size();i++) {
            isClicks.add(false);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int layoutPosition);

        void onItemLongClick(View view, int layoutPosition);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored before the ViewHolder is built because its constructor resolves ids through
        // mContext.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "merge_interface_item"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // sex, name, grade and id_2 must each have an entry at every position below name's size. A
        // sex entry equal to the literal picks the man portrait; any other value picks the woman
        // portrait.
        if (merge_Activity.sex.get(position).equals("男")) {
            holder.image.setImageResource(ResourceUtil.getDrawableId(mContext,"merge_role_man"));
        } else {
            holder.image.setImageResource(ResourceUtil.getDrawableId(mContext,"merge_role_woman"));
        }
        holder.name.setText(merge_Activity.name.get(position));
        holder.grade.setText("LV:" + merge_Activity.grade.get(position));
        holder.id.setText("ID:" + merge_Activity.id_2.get(position));
        Logcat.showInfo("绑定RecyclerView数据");
        // Selected rows get the tinted background and all others white; both branches set it
        // because a recycled holder keeps the previous row's color.
        if(isClicks.get(position)){
            holder.linearLayout.setBackgroundColor(Color.parseColor("#FFE0B2"));
        }else {
            holder.linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Read at click time instead of using the bound position, so a row that moved
                    // after binding reports where it is now.
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemClickListener != null) {
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, layoutPosition);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null name list gives an empty list instead of a crash.
        return merge_Activity.name == null ? 0 : merge_Activity.name.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView grade;
        TextView id;
        ImageView image;
        LinearLayout linearLayout;
        public ViewHolder(View view) {
            super(view);
            linearLayout=view.findViewById(ResourceUtil.getId(mContext,"LinearLayout"));
            image=view.findViewById(ResourceUtil.getId(mContext,"image"));
            name=view.findViewById(ResourceUtil.getId(mContext,"name"));
            grade=view.findViewById(ResourceUtil.getId(mContext,"grade"));
            id=view.findViewById(ResourceUtil.getId(mContext,"id"));
            Logcat.showInfo("初始化RecyclerView界面");
        }
    }

}
