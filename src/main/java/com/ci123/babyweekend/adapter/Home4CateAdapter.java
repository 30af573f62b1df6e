/*
 * Binds HomeCateModel entries to category cells and keeps a dot on the reward cell until
 * setSignedState(true) is called. Each bind sets the title, decides the dot from the cell's
 * category id and the signed flag, and attaches a click listener that reports the bound position.
 * setHost lets a state change refresh only the cells on screen; without a host, the change falls
 * back to notifyDataSetChanged.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.model.HomeCateModel;
import com.ci123.babyweekend.overrideview.MyGridView;

import java.util.List;

/**
 * The home page's category grid over HomeCateModel cells (HomeCateAdapter is the older version
 * over plain titles). A tap goes to the OnItemClickListener with the cell's position. The
 * "red packet" cell (category 101, the daily sign-in reward) shows a dot until the user has
 * signed in today; {@link #setSignedState(boolean)} updates it.
 * The list is kept by reference: callers refill it and call notifyDataSetChanged.
 */
public class Home4CateAdapter extends BaseAdapter {

    /** Category id of the sign-in reward cell. */
    public static final int CATE_ID_SIGN_IN = 101;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<HomeCateModel> list;
    private final LayoutInflater inflater;
    /**
     * Optional, and null until setHost is called.
     */
    private MyGridView host;
    /**
     * Starts false, so the dot shows on first display until the state is set.
     */
    private boolean signed;
    private OnItemClickListener onItemClickListener;

    public Home4CateAdapter(Activity activity, List<HomeCateModel> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(activity);
    }

    /** The grid showing this adapter; it is redrawn when the sign-in state changes. */
    public void setHost(MyGridView host) {
        this.host = host;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An unchanged value returns early and avoids a redraw. invalidateViews rebinds the cells
     * already on screen, which is enough because only the dot depends on this flag and the list
     * has not changed.
     */
    public void setSignedState(boolean signed) {
        if (this.signed == signed) {
            return;
        }
        this.signed = signed;
        if (host != null) {
            host.invalidateViews();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero cells.
        return list == null ? 0 : list.size();
    }

    @Override
    public HomeCateModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_4_cate, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text_cate_title);
            holder.signDot = convertView.findViewById(R.id.view_sign_dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeCateModel cate = getItem(position);
        holder.title.setText(cate.getTitle());
        // Example: category id 101 with signed false shows the dot; id 101 with signed true, or
        // any other id, hides it. Visibility is set on every bind because a recycled cell keeps
        // its last state.
        boolean showDot = cate.getCateId() == CATE_ID_SIGN_IN && !signed;
        holder.signDot.setVisibility(showDot ? View.VISIBLE : View.GONE);

        // A fresh listener on each bind captures this call's position, so a recycled cell never
        // reports its old index. The listener field is read at click time, so a listener set later
        // still receives clicks.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        View signDot;
    }
}
