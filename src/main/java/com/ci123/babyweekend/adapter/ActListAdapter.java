/*
 * Binds activity JSON objects to rows with a half-screen-high picture, title, price, sign-up
 * count, distance from the user and up to two tag labels floating over the picture. The
 * constructor fixes the image size from the screen width, and the user's Point decides whether
 * distances are shown. Label offsets are random but kept in a map keyed by act_id, so a row keeps
 * its layout across scrolling for as long as this adapter lives. Every visibility is set again on
 * each bind because holders are reused across rows.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActListAdapter extends BaseAdapter {

    private List<JSONObject> list;
    private LayoutInflater inflater;
    private Activity activity;
    private DisplayImageOptions option;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * point.x is passed to the distance call alongside an item's lon, and point.y alongside its
     * lat.
     */
    private Point point;
    //每个 act_id 对应生成一组随机坐标，防止列表滚动时时随时发生变化
    private Map<String, int[]> map = new HashMap<>();

    public ActListAdapter(
            Activity activity,
            List<JSONObject> list,
            Point point
    ) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
        // The width is the full screen width and the height half of it, so a 1080 px screen gives
        // a 540 px high image. Both values also scale the label margins below.
        imageWidth = DeviceUtils.getScreenWidth(activity);
        imageHeight = DeviceUtils.getScreenWidth(activity)
                / 2;
        option = ImageUtils.getImageLoaderOptions(R.drawable.default_list);
        this.point = point;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_list_item, null);
            holder.iv_image = (ImageView) convertView
                    .findViewById(R.id.iv_image);
            holder.ivTab3 = (ImageView) convertView
                    .findViewById(R.id.iv_tab3);
            holder.ivFull = (ImageView) convertView
                    .findViewById(R.id.iv_full);
            holder.tv_join_num = (TextView) convertView
                    .findViewById(R.id.tv_join_num);
            holder.tv_item_title = (TextView) convertView
                    .findViewById(R.id.tv_item_title);
            holder.tv_payment = (TextView) convertView
                    .findViewById(R.id.tv_payment);
            holder.tv_distance = (TextView) convertView
                    .findViewById(R.id.tv_distance);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.flLabelLeft = (FrameLayout) convertView.findViewById(R.id.fl_label_left);
            holder.flLabelRight = (FrameLayout) convertView.findViewById(R.id.fl_label_right);
            holder.tvLabelLeft = (TextView) convertView.findViewById(R.id.tv_label_left);
            holder.tvLabelRight = (TextView) convertView.findViewById(R.id.tv_label_right);
            holder.ivLabel = (TextView) convertView.findViewById(R.id.iv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row has no divider above it. The divider is set on every bind because the view
        // may have shown another position before.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        JSONObject jo = list.get(position);
        holder.iv_image.getLayoutParams().height = imageHeight;
        ImageLoader.getInstance().displayImage(jo.optString("pic"),
                holder.iv_image, option);

        // A count of "0" hides the text but keeps its space. A missing use_num reads as an empty
        // string, which is not "0", so it is still shown.
        if (!"0".equals(jo.optString("use_num"))) {
            StringBuilder sb = new StringBuilder();
            sb.append("已报名：").append(jo.optString("use_num")).append("人");
            holder.tv_join_num.setText(sb);
            holder.tv_join_num.setVisibility(View.VISIBLE);
        } else {
            holder.tv_join_num.setVisibility(View.INVISIBLE);
        }



        if (jo.optInt("is_full") == 1) {
            holder.ivFull.setVisibility(View.VISIBLE);
        } else {
            holder.ivFull.setVisibility(View.GONE);
        }

        holder.tv_item_title.setText(jo.optString("name"));
        holder.tv_payment.setText(jo.optString("real_price"));

        // A point at exactly 0,0 counts as no known location and the distance is hidden. Otherwise
        // lon and lat must parse as numbers, because parseDouble throws on an empty or non-numeric
        // value.
        if (point != null
                && (point.x != 0.0 || point.y != 0.0)) {
            double xx = Double.parseDouble(jo.optString("lon"));
            double yy = Double.parseDouble(jo.optString("lat"));
            double meter = Utils
                    .GetDistance(point.x,
                            point.y, xx, yy);
            double km = meter / 1000.0;
            DecimalFormat df = null;
            String tmp = "";

            // From 100 km up the distance is rounded to whole km, so 150.6 gives "151km". Below
            // that at most one decimal is kept, so 12.34 gives "12.3km" and 5.0 gives "5km".
            if (km >= 100) {
                df = null;
                tmp = tmp + (int) Math.round(km);
            } else {
                df = new DecimalFormat("#.#");
                tmp = df.format(km);
            }

            holder.tv_distance.setVisibility(View.VISIBLE);
            holder.tv_distance.setText(tmp + "km");
        } else {
            holder.tv_distance.setVisibility(View.GONE);
        }

        // Both labels start hidden so a recycled row never keeps labels from the item it showed
        // before.
        holder.flLabelLeft.setVisibility(View.GONE);
        holder.flLabelRight.setVisibility(View.GONE);

        String actId = jo.optString("act_id");
        // Reuses this act's stored offsets if it was bound before; otherwise new random ones are
        // drawn. With integer division and imageHeight 540, imageHeight/5*3 is 324, so the left
        // offset falls in 22 to 345 and the right one in 27 to 350.
        int margins[] = map.get(actId);
        int marginTop1; //渲染左侧，第一个模块
        int marginTop2;
        if (margins != null) {
            marginTop1 = margins[0];
            marginTop2 = margins[1];
        } else {
            marginTop1 = (int) (Math.random() * (imageHeight/5*3) + imageHeight/24);
            marginTop2 = (int) (Math.random() * (imageHeight/5*3) + imageHeight/20);
        }

        JSONArray jsonArray = jo.optJSONArray("tag");
        if (jsonArray != null && jsonArray.length()>=2) {
            // 都显示
            // 设置左侧显示
            FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) holder.flLabelLeft.getLayoutParams();
            // The left label sits one twenty-fourth of the image width in from the left edge,
            // which is 45 px on a 1080 px screen. requestLayout makes the new margins take effect.
            leftLayoutParams.setMargins(imageWidth/24, marginTop1, 0, 0);
            holder.flLabelLeft.requestLayout();
            holder.tvLabelLeft.setText(jsonArray.optString(0));
            holder.flLabelLeft.setVisibility(View.VISIBLE);

            // 设置右侧显示
            FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) holder.flLabelRight.getLayoutParams();
            rightLayoutParams.setMargins(0, marginTop2, imageWidth/24, 0);
            holder.flLabelRight.requestLayout();
            holder.tvLabelRight.setText(jsonArray.optString(1));
            holder.flLabelRight.setVisibility(View.VISIBLE);
        } else {
            //最多右一个标签，区分左右，左=1，右=2
            if (jsonArray != null && jsonArray.length() == 1) {
                int place = 0;
                // A single tag goes left whenever the left offset is nonzero. It goes right only
                // if the left offset is 0 and the right one is not, and to a random side if both
                // are 0.
                if (marginTop1 != 0) place = 1;
                else if(marginTop2 != 0) place = 2;
                else place = (int) (Math.random()*2+1);

                if (place == 1) {
                    // 设置左侧显示
                    FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) holder.flLabelLeft.getLayoutParams();
                    leftLayoutParams.setMargins(imageWidth/24, marginTop1, 0, 0);
                    holder.flLabelLeft.requestLayout();
                    holder.tvLabelLeft.setText(jsonArray.optString(0));
                    holder.flLabelLeft.setVisibility(View.VISIBLE);
                } else {
                    // 设置右侧显示
                    FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) holder.flLabelRight.getLayoutParams();
                    rightLayoutParams.setMargins(0, marginTop2, imageWidth/24, 0);
                    holder.flLabelRight.requestLayout();
                    holder.tvLabelRight.setText(jsonArray.optString(0));
                    holder.flLabelRight.setVisibility(View.VISIBLE);
                }
            }
        }

        //存入map
        int marginsMap[] = {marginTop1, marginTop2};
        // Stored after every bind, also for items without tags, so the offsets stay fixed for this
        // act_id from then on. Items sharing an act_id share one pair of offsets.
        map.put(actId, marginsMap);

        // Reset on each bind because of view reuse; only money_back 1 shows this badge.
        holder.ivTab3.setVisibility(View.GONE); //默认不显示
        jo.optInt("show_pay");
        jo.optInt("recommend");

        int money_back = jo.optInt("money_back");  // money_back=1,显示不满意退款
        if (money_back == 1) {
            //显示不满意退款
            holder.ivTab3.setVisibility(View.VISIBLE);
        }

        holder.ivLabel.setVisibility(View.GONE);
        // is_first 1 takes precedence over show_discount. With neither flag set, the label stays
        // hidden after the reset above.
        int is_first = jo.optInt("is_first"); //默认1时为首单优惠
        int show_discount = jo.optInt("show_discount");
        if (is_first == 1) {
            //首单优惠，忽略is_full
            holder.ivLabel.setText("首单优惠");
            holder.ivLabel.setBackgroundResource(R.drawable.home_list_item_first_bg);
            holder.ivLabel.setVisibility(View.VISIBLE);
        } else if (show_discount == 1) {
            // 显示优惠
            holder.ivLabel.setText(jo.optString("discount"));
            holder.ivLabel.setBackgroundResource(R.drawable.home_list_item_discount_bg);
            holder.ivLabel.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches every view a row binds, so findViewById runs only on inflation.
     */
    class ViewHolder {
        ImageView iv_image;
        ImageView ivFull;
        TextView tv_join_num;
        TextView tv_item_title;
        TextView tv_payment;
        TextView tv_distance;
        ImageView ivTab3;
        FrameLayout flLabelLeft;
        FrameLayout flLabelRight;
        TextView tvLabelLeft;
        TextView tvLabelRight;
        TextView ivLabel;
        View divider;
    }

}
