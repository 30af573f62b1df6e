/*
 * Shows the same two-mode address list for a row layout with a status icon and caption plus
 * clickable default, edit and delete areas. In "user_select" or "web_select" mode the delete area
 * is hidden, the edit area is pushed right, and the icon marks the address whose id equals
 * selectId. In any other mode the icon and caption show the preferred address and the edit area is
 * pushed left. Clicks go to the AddressListListener with the record id and row position.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.interfaces.AddressListListener;

import java.util.List;

import org.json.JSONObject;

public class AddressListAdapterV2 extends BaseAdapter {

    private List<JSONObject> list;
    private LayoutInflater inflater;
    /**
     * Must be non-null, since getView calls equals on it for every row.
     */
    private String from;
    private AddressListListener listener;
    private int selectId = 0;
    private Activity activity;

    public AddressListAdapterV2(Activity activity, List<JSONObject> list, String from,
                                AddressListListener listener) {
        this.activity = activity;
        this.list = list;
        this.inflater = LayoutInflater.from(activity);
        this.from = from;
        this.listener = listener;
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.address_list_item_v2, null);
            holder.name = (TextView) view.findViewById(R.id.text_user_nick_name);
            holder.mobile = (TextView) view.findViewById(R.id.text_user_phone_number);
            holder.address = (TextView) view.findViewById(R.id.text_address);
            holder.imgStatus = view.findViewById(R.id.img_status);
            holder.tvDefault = view.findViewById(R.id.text_default);
            holder.llDefaultAddress = view.findViewById(R.id.ll_default_address);
            holder.llEdit = view.findViewById(R.id.ll_edit);
            holder.llDelete = view.findViewById(R.id.ll_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JSONObject obj = list.get(position);
        holder.name.setText(obj.optString("recvname"));
        holder.mobile.setText(obj.optString("mobile"));

        // Unlike the space-separated list, the region parts and street are joined with no
        // separator.
        StringBuilder sb = new StringBuilder();
        sb.append(obj.optString("p_name"));
        sb.append(obj.optString("c_name"));
        sb.append(obj.optString("a_name"));
        sb.append(obj.optString("s_name"));
        sb.append(obj.optString("street"));

        final int id = obj.optInt("id");

        // The edit area's params are changed in place and written back after the branch, so its
        // position follows the mode.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.llEdit.getLayoutParams();
        if (from.equals("user_select") || from.equals("web_select")) {
            holder.llDelete.setVisibility(View.GONE);
            // A bias of 1 moves the edit area to the end of its constraints, into the space left
            // by the hidden delete area; the other branch uses 0 for the start.
            layoutParams.horizontalBias = 1;
            if (obj.optInt("preferred") == 1) {
                //默认地址
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString span = new SpannableString("[默认]");
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a00")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(span);
                builder.append(" " + sb.toString());
                holder.address.setText(builder);
            } else {
                holder.address.setText(sb.toString());
            }
            // Both cases read "选择"; only the icon tells the chosen address apart.
            if (selectId == id) {
                holder.tvDefault.setText("选择");
                holder.imgStatus.setImageResource(R.drawable.icon_selected_292);
            } else {
                holder.tvDefault.setText("选择");
                holder.imgStatus.setImageResource(R.drawable.icon_unselected_292);
            }
        } else {
            layoutParams.horizontalBias = 0;
            holder.address.setText(sb.toString());
            // In manage mode the caption and icon reflect the record's preferred flag instead of
            // selectId.
            if (obj.optInt("preferred") == 1) {
                holder.tvDefault.setText("默认地址");
                holder.imgStatus.setImageResource(R.drawable.icon_selected_292);
            } else {
                holder.tvDefault.setText("设为默认");
                holder.imgStatus.setImageResource(R.drawable.icon_unselected_292);
            }
        }

        // Writes the changed params back so the new bias applies on the next layout.
        holder.llEdit.setLayoutParams(layoutParams);

        // The lambdas are recreated on each bind and capture this row's id and position.
        holder.llDefaultAddress.setOnClickListener(v -> listener.onSelectClick(id, position));
        holder.llEdit.setOnClickListener(v -> listener.onEditClick(id, position));
        holder.llDelete.setOnClickListener(v -> listener.onDelClick(id, position));

        return view;
    }

    /**
     * Only stores the id; rows reflect it the next time getView runs.
     */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    /**
     * Caches the row's views so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView name;
        TextView mobile;
        TextView address;
        ImageView imgStatus;
        TextView tvDefault;
        LinearLayout llDefaultAddress;
        LinearLayout llEdit;
        LinearLayout llDelete;
    }
}
