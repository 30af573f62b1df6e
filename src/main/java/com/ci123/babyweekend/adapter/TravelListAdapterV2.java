/*
 * Binds JSON traveler records to card rows of travel_list_item_v2. The adult or child label and
 * the sex are joined into one line, and the ID number is shown only when present. In selection
 * mode, set by setOkArray, each bind seeds a per-row chosen flag from the people_id list. Tapping
 * the card flips that flag and its icon on the spot and reports a Traveler, built from the record
 * and the new flag, to onSelectTraveler. Edit and delete taps go to the listener with the
 * position, and delete also passes the people_id.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.interfaces.TravelListListener;
import com.ci123.babyweekend.model.Traveler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TravelListAdapterV2 extends BaseAdapter {

    private List<JSONObject> list;
    private LayoutInflater inflater;
    private TravelListListener listener;
    private boolean isOkShow = false;
    private boolean showIdCard = false;
    private List<String> okList = new ArrayList<String>();
    private String from;
    private ArrayList<Traveler> selectedList;

    public TravelListAdapterV2(Activity act, List<JSONObject> list, boolean showIdCard, String from) {
        this.list = list;
        this.showIdCard = showIdCard;
        this.inflater = LayoutInflater.from(act);
        this.from = from;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.travel_list_item_v2, null);
            holder.content = (CardView) convertView.findViewById(R.id.content);
            holder.tvName = (TextView) convertView.findViewById(R.id.text_user_nick_name);
            holder.tvUserInfo = (TextView) convertView.findViewById(R.id.text_user_info);
            holder.tvBirthText = (TextView) convertView.findViewById(R.id.text_birthday_t);
            holder.tvBirth = (TextView) convertView.findViewById(R.id.text_birthday);
            holder.tvIdText = (TextView) convertView.findViewById(R.id.text_id_t);
            holder.tvId = (TextView) convertView.findViewById(R.id.text_id);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_select_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jobj = list.get(position);
        final String pid = jobj.optString("people_id");
        holder.tvName.setText(jobj.optString("name"));
        // For example, is_baby "0" and sex "1" give the adult label, three spaces, then the male
        // label; a missing key counts as not "0".
        String userInfo = ("0".equals(jobj.optString("is_baby")) ? "成人" : "儿童") + "   " + ("0".equals(jobj.optString("sex")) ? "女" : "男");
        holder.tvUserInfo.setText(userInfo);
        holder.tvBirth.setText(jobj.optString("birthday"));
        String idCard = jobj.optString("id_card");
        // The divider's params are fetched once, retargeted by the ID branch below and reapplied
        // afterwards.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.divider.getLayoutParams();


        if (isOkShow) {
            // In selection mode, chosen is seeded on each bind by matching people_id against
            // okList, and the icon tag mirrors it as "on" or "off".
            if (okList.contains(pid)) {
                holder.chosen = true;
            } else {
                holder.chosen = false;
            }
            holder.imgStatus.setImageResource(holder.chosen ? R.drawable.icon_selected : R.drawable.ticket_list_off);
            holder.imgStatus.setTag(holder.chosen ? "on" : "off");
        }

        // The status icon is shown only in selection mode.
        holder.imgStatus.setVisibility(isOkShow ? View.VISIBLE : View.GONE);

        // holder is reassigned above, so the lambda cannot capture it; this effectively final copy
        // refers to the same holder.
        ViewHolder finalHolder = holder;
        // The tap flips chosen and the icon at once without touching okList. For example, chosen
        // false becomes true with icon_selected, and the listener receives a Traveler with true.
        // If the caller leaves okList unchanged, the next bind in selection mode restores the old
        // state.
        holder.content.setOnClickListener(view -> {
            if (!finalHolder.chosen) {
                finalHolder.imgStatus.setImageResource(R.drawable.icon_selected);
                finalHolder.chosen = true;
            } else {
                finalHolder.imgStatus.setImageResource(R.drawable.ticket_list_off);
                finalHolder.chosen = false;
            }
            if (listener != null) {
                // The record is read at tap time through the captured position, so it is whatever
                // sits at that index when the card is tapped.
                Traveler traveler = new Traveler(list.get(position), finalHolder.chosen);
                listener.onSelectTraveler(finalHolder.imgStatus, traveler, position);
            }
        });

        // With an ID, the divider is anchored below the ID label. Without one, both ID views are
        // gone and the divider anchors below the birthday label, which closes the gap.
        if (!TextUtils.isEmpty(idCard)) {
            holder.tvIdText.setVisibility(View.VISIBLE);
            holder.tvId.setVisibility(View.VISIBLE);
            holder.tvId.setText(jobj.optString("id_card"));
            params.topToBottom = holder.tvIdText.getId();
        } else {
            holder.tvIdText.setVisibility(View.GONE);
            holder.tvId.setVisibility(View.GONE);
            params.topToBottom = holder.tvBirthText.getId();
        }
        // Reassigning the params is what makes the changed constraint take effect.
        holder.divider.setLayoutParams(params);

        // 编辑按钮点击事件
        holder.llEdit.setOnClickListener(view -> listener.onEditClick(position));

        // 删除按钮监听事件
        holder.llDelete.setOnClickListener(view -> listener.onDelClick(view, pid, position));

        return convertView;
    }

    class ViewHolder {
        CardView content;
        LinearLayout llDelete, llEdit;
        ImageView imgStatus;
        TextView tvName, tvUserInfo, tvBirthText, tvBirth, tvIdText, tvId;
        View divider;
        /**
         * Selection state of the bound row. It lives on the holder, so it moves with recycled
         * views and is reset only by the seeding step in getView.
         */
        boolean chosen;
    }

    public void setTravelListListener(TravelListListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the flag and the list as given; rows redraw only when the caller refreshes the
     * adapter.
     */
    public void setOkArray(boolean flag, List<String> selectedList) {
        this.isOkShow = flag;
        this.okList = selectedList;
    }
}
