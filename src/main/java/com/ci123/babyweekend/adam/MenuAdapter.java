/*
 * Renders a list of menu names as tabs and highlights the tab whose name equals
 * currentMenuPositionName with a visible underline and blue text. The selection is tracked by
 * name, not by index, so setCurrentPosition takes a name string. A click records the name and
 * forwards the view, position and name to the listener given to setOnItemClickListener. Neither
 * the click nor setCurrentPosition rebinds any rows, so the new highlight appears only after the
 * caller triggers a rebind, for example with notifyDataSetChanged.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.LogUtils;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private List<String> list;
    private View view;
    /**
     * Compared with equals against each list entry, so if two entries share a name, both tabs are
     * highlighted.
     */
    public String currentMenuPositionName = "";


    public MenuAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }


    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(activity).inflate(R.layout.menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, final int position) {
        holder.top_title.setText(list.get(position));
        LogUtils.d("屏幕滑动改变菜单", "onBindViewHolder-->currentMenuPositionName" + currentMenuPositionName);
        // Both branches set the visibility and the color, so a recycled holder never keeps the
        // previous tab's highlight.
        if (currentMenuPositionName.equals(list.get(position))) {
            holder.top_line.setVisibility(View.VISIBLE);
            holder.top_title.setTextColor(Color.parseColor("#65B2F3"));
        } else {
            // INVISIBLE keeps the underline's space, so selected and unselected tabs lay out at
            // the same height.
            holder.top_line.setVisibility(View.INVISIBLE);
            holder.top_title.setTextColor(Color.parseColor("#222222"));
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentMenuPositionName = list.get(position);
                // setOnItemClickListener must have been called before the first click, because the
                // listener field is used without a null check.
                mOnItemClickListener.onItemClick(view, position, list.get(position));
            }
        });
    }

    /**
     * Takes a tab name, not an index. It only stores the value, and the rows change after the next
     * rebind.
     */
    public void setCurrentPosition(String position) {
        this.currentMenuPositionName = position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String name);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Ids equal positions, so an item's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item, ll_tab;
        private TextView top_title;
        private View top_line;


        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            ll_tab = itemView.findViewById(R.id.ll_tab);
            top_title = itemView.findViewById(R.id.top_title);
            top_line = itemView.findViewById(R.id.top_line);
        }
    }
}
