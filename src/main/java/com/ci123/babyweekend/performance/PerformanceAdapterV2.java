/*
 * Turns a list of JSON objects into four kinds of ListView rows: performance items, a fixed "none
 * nearby" row, a gift-card row and a medal progress row. getItemViewType picks the kind from the
 * "nearby" and "data_type" fields. getView inflates or reuses the matching layout, caches its
 * holder in a view tag keyed by the layout id, and then binds the fields. Performance rows show a
 * distance worked out from the current longitude and latitude, which the constructor reads once.
 * Several widths are fixed in runnables posted to run after layout, and clicks open DetailActivity
 * with an act_id or MyBoxActivity with a url.
 */
package com.ci123.babyweekend.performance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineViewV2;
import com.dl7.tag.TagLayout;
import com.lihang.ShadowLayout;
import com.sxu.shadowdrawable.ShadowDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceAdapterV2 extends BaseAdapter {

    private Activity activity;
    private List<JSONObject> dataList;
    private LayoutInflater inflater;
    /**
     * Position of the last row before the date header reappears: the row at endAt+1 shows time,
     * calendar and top divider even when not pinned. Defaults to 0 until setEndAt is called, so
     * position 1 shows the header.
     */
    private int endAt;
    /**
     * Format for the sold count, filled with use_num in getView through String.format with the
     * default locale.
     */
    private static final String PATTERN="已售%d";
    private static  final String KM="km";
    private static final String M="m";

    private double x;//当前经度
    private double y;//当前纬度
    /**
     * latLngProtection runs before the stored coordinates are read. A missing key falls back to
     * "0", which gives 0.0, but a non-numeric stored string makes Double.parseDouble throw
     * NumberFormatException.
     */
    PerformanceAdapterV2(Activity activity, List<JSONObject> dataList){
        this.activity = activity;
        this.dataList = dataList;
        inflater = LayoutInflater.from(activity);
        StringHelper.latLngProtection(activity);
        x = Double.parseDouble(SPUtils.getString(activity,"cur_lng","0"));
        y = Double.parseDouble(SPUtils.getString(activity,"cur_lat","0"));
    }

    /**
     * Only stores the index; rows already on screen keep their header state until getView binds
     * them again.
     */
    void setEndAt(int endAt){
        this.endAt = endAt;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }
    @Override
    public int getItemViewType(int position) {
        final JSONObject object = dataList.get(position);
        if (object.optInt("nearby") == 2){//添加本地儿童剧
            return 1;
        } else if (object.optInt("data_type")==1){//添加礼品卡
            return 2;
        }else if (object.optInt("data_type")==2){//添加华贝卡
            return 3;
        }else {//添加正常儿童剧类型
            return 0;
        }
    }
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, or ListView
        // recycling breaks.
        return 4;
    }
    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when dataList changes.
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        EmptyHolder emptyHolder = null;
        CashHolder cashHolder = null;
        MedalHolder medalHolder = null;
        int type = getItemViewType(i);

        if (view == null) {
            // Type 0 is a performance row; every child view is looked up once here and cached in
            // the holder.
            if (type ==0){
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.performance_item_v2, null);
                viewHolder.dividerTop = view.findViewById(R.id.divider_top);
                viewHolder.tvDistance = view.findViewById(R.id.text_distance);//距离
                viewHolder.itemBox = view.findViewById(R.id.item_box);//儿童剧整体布局
                viewHolder.clAddress = view.findViewById(R.id.cl_address);//地址布局
                viewHolder.guidelineV = view.findViewById(R.id.guideline_v);//纵向引导线
                viewHolder.tagLayout = view.findViewById(R.id.performance_tag_box);//标签框
                viewHolder.llSalesInfo = view.findViewById(R.id.ll_sales_info);//销售信息
                viewHolder.rcFrame = view.findViewById(R.id.rc_frame);
                viewHolder.img = view.findViewById(R.id.img_performance_item);
                viewHolder.imgCalendar = view.findViewById(R.id.img_performance_calendar);
                viewHolder.iconHot = view.findViewById(R.id.img_hot);//热度图标
                viewHolder.tvTime = view.findViewById(R.id.text_performance_time);
                viewHolder.tvTitle = view.findViewById(R.id.text_performance_title);
                viewHolder.tvAddress = view.findViewById(R.id.text_performance_address);
                viewHolder.tvPrice = view.findViewById(R.id.text_performance_price);
                viewHolder.bottomLine = view.findViewById(R.id.performance_bottom_line);
                viewHolder.tvSalesInfo = view.findViewById(R.id.text_performance_sales_info);//已售
                viewHolder.line = view.findViewById(R.id.performance_dash_view);
                view.setTag(R.layout.performance_item_v2, viewHolder);
            }else if(type == 2){//添加礼品卡布局
                cashHolder = new CashHolder();
                view = inflater.inflate(R.layout.performance_item_v2_cash, null);
                cashHolder.cash_ll = view.findViewById(R.id.cash_ll);
                cashHolder.cash_title = view.findViewById(R.id.cash_title);
                cashHolder.no_info_text1 = view.findViewById(R.id.no_info_text1);
                cashHolder.no_info_text2 = view.findViewById(R.id.no_info_text2);
                cashHolder.no_info_text3 = view.findViewById(R.id.no_info_text3);
                cashHolder.no_info_text4 = view.findViewById(R.id.no_info_text4);
                view.setTag(R.layout.performance_item_v2_cash, cashHolder);
            }
            else if(type == 3){//添加华贝卡布局
                medalHolder = new MedalHolder();
                view = inflater.inflate(R.layout.performance_item_v2_medal, null);
                medalHolder.item = view.findViewById(R.id.medal_ll);
                medalHolder.placeholder = view.findViewById(R.id.placeholder);//勋章占位视图
                medalHolder.alreadyreceived = view.findViewById(R.id.alreadyreceived);//勋章占位视图
                medalHolder.progressBar = view.findViewById(R.id.pb);//进度条
                medalHolder.withTitle = view.findViewById(R.id.with_title);//标题
                medalHolder.receivedText = view.findViewById(R.id.received_text);//已下数量
                medalHolder.withText1 = view.findViewById(R.id.with_text1);//中间
                medalHolder.withText2 = view.findViewById(R.id.with_text2);//中间
                medalHolder.withText3 = view.findViewById(R.id.with_text3);//结尾
                medalHolder.withText4 = view.findViewById(R.id.with_text4);//结尾
                medalHolder.centerIcon = view.findViewById(R.id.center_icon);
                medalHolder.withText1ll = view.findViewById(R.id.with_text1_ll);//勋章包裹布局
                medalHolder.center_icon_get = view.findViewById(R.id.center_icon_get);//勋章点亮
                medalHolder.center_icon_no = view.findViewById(R.id.center_icon_no);//勋章未点亮
                medalHolder.end_icon_get = view.findViewById(R.id.end_icon_get);
                medalHolder.end_icon_no = view.findViewById(R.id.end_icon_no);
                medalHolder.received_ll = view.findViewById(R.id.received_ll);//浮动标题包裹布局
                medalHolder.top_ll = view.findViewById(R.id.top_ll);//上部分布局
                view.setTag(R.layout.performance_item_v2_medal, medalHolder);
            } else {//添加本地儿童剧
                emptyHolder = new EmptyHolder();
                view = inflater.inflate(R.layout.performance_item_v2_none, null);
                view.setTag(R.layout.performance_item_v2_none, emptyHolder);
            }
        } else {
            if (type==0){
                viewHolder = (ViewHolder) view.getTag(R.layout.performance_item_v2);
            }else if (type == 2){
                cashHolder = (CashHolder) view.getTag(R.layout.performance_item_v2_cash);
            }else if (type == 3){
                medalHolder = (MedalHolder) view.getTag(R.layout.performance_item_v2_medal);
            } else{
                emptyHolder = (EmptyHolder) view.getTag(R.layout.performance_item_v2_none);
            }
        }
        // The binding below must set every state-dependent property in both branches, because a
        // recycled view keeps whatever the previous row left on it.
        final JSONObject data = dataList.get(i);
        if(type==0){//儿童剧数据
            LogUtils.d("儿童剧地址",data.toString());

            ///适配宽高等长缩放，差值溢出
            //通过Glider加载传入图片并获取加载完成之后的回调,数据赋值给viewHolder
            final ViewHolder finalViewHolder = viewHolder;
            // Loads "pic" with a default head placeholder. The listener resizes the image view
            // once the real drawable is known.
            Glide.with(activity)
                    .load(data.optString("pic"))
                    .placeholder(R.drawable.head_default)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // Returning false lets Glide show its normal failure handling; nothing
                            // is resized.
                            return false;
                        }
                        //加载完成的回调,在这里数据完成获取,获取带有宽高对象的数据赋值给viewHolder
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                            //1.设置目标显示大小
                            int windoWidth  = DensityUtils.dp2px(activity,89);
                            // Target box is 89 x 120 dp, a width/height ratio of about 0.742.
                            // Inside this callback the local x shadows the longitude field x.
                            int windHeight = DensityUtils.dp2px(activity,120);
                            //2.加载的图片的大小
                            int IntrinsicWidth = drawable.getIntrinsicWidth();
                            int IntrinsicHeight = drawable.getIntrinsicHeight();
                            //3.对比宽高图片的比例和系统的比例

                            float linecount = (float) windoWidth / windHeight;

                            // Example: a 300x600 image has ratio 0.5, below the box ratio, so the
                            // height becomes box width * 600 / 300, twice the box width. A 400x300
                            // image (1.333) takes the second branch, and its width becomes box
                            // height * 400 / 300. Equal ratios change neither side.
                            float linecount2 = (float) IntrinsicWidth / IntrinsicHeight;

                            double x = 0 ;
                            if ( linecount > linecount2){//系统比例大，宽度太大，需要调整高度
                                x = windoWidth * IntrinsicHeight;
                                x = x/IntrinsicWidth;
                                finalViewHolder.img.getLayoutParams().height = (int) x;
                            }
                            if (linecount < linecount2){//加载的图片比例大，宽度调小
                                x = IntrinsicWidth * windHeight;
                                x = x / IntrinsicHeight;
                                finalViewHolder.img.getLayoutParams().width = (int) x;
                            }
                            // Returning false means Glide still puts the drawable into
                            // viewHolder.img itself.
                            return false;
                        }
                    })
                    .into(viewHolder.img);

            //设置RCFrame 阴影
            ShadowDrawable.setShadowDrawable(viewHolder.rcFrame,
                    Color.WHITE,
                    DensityUtils.dp2px(activity,4),
                    Color.parseColor("#4D000000"),
                    DensityUtils.dp2px(activity,3),
                    0,
                    0
                    );

            //设置标签布局属性
            viewHolder.tagLayout.setTagTextSize(DensityUtils.sp2px(activity,9));//设置文字大小
            // Tag styling is applied on every bind rather than only at inflation.
            viewHolder.tagLayout.setTagBorderColor(Color.WHITE);//设置外层颜色
            viewHolder.tagLayout.setTagBgColor(Color.parseColor("#ECF5FF"));//设置内层颜色
            viewHolder.tagLayout.setTagBorderWidth(0);//设置外层宽度
            viewHolder.tagLayout.setTagTextColor(Color.parseColor("#00A5FF"));//设置文字颜色
            viewHolder.tagLayout.setTagVerticalPadding(DensityUtils.dp2px(activity,3));//设置上下填充
            viewHolder.tagLayout.setTagHorizontalPadding(DensityUtils.dp2px(activity,4));//设置左右填充
            viewHolder.tagLayout.setVerticalInterval(DensityUtils.dp2px(activity,2));//设置纵向间隔
            viewHolder.tagLayout.setHorizontalInterval(DensityUtils.dp2px(activity,5));//设置横向间隔

            //设置标签
            List<String> tags = new ArrayList<>();
            // A missing or empty "tag" array leaves the list empty and hides the box.
            JSONArray jsonArray = data.optJSONArray("tag");
            if (jsonArray != null && jsonArray.length()>0) {

                for (int j = 0; j < jsonArray.length(); j++) {
                    tags.add(jsonArray.optString(j));
                }
                //标签显示
                viewHolder.tagLayout.setVisibility(View.VISIBLE);

            }else{

                viewHolder.tagLayout.setVisibility(View.GONE);

            }
            // Called in both cases, so a recycled row's old tags are replaced even when the new
            // row has none.
            viewHolder.tagLayout.setTags(tags);


            //如果已售人数为0隐藏
            int useNum = data.optInt("use_num");
            // A missing use_num reads as 0 and also hides the sold label. Otherwise, for example,
            // 12 shows as "已售12".
            if(useNum == 0) viewHolder.tvSalesInfo.setVisibility(View.GONE);
            else {
                viewHolder.tvSalesInfo.setVisibility(View.VISIBLE);
                viewHolder.tvSalesInfo.setText(String.format(Locale.getDefault(),PATTERN,useNum));
            }

            // is_over == 1 greys the calendar tint, time, title, price and dash line with
            // COLOR_SECONDARY. The else branch resets the same five properties to their normal
            // colours so recycled rows don't stay grey.
            if(data.optInt("is_over")==1){
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_calendar);
                // The drawable is wrapped before tinting so DrawableCompat.setTint works on older
                // API levels.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, ConstantsUtils.COLOR_SECONDARY);
                viewHolder.imgCalendar.setImageDrawable(drawable);
                viewHolder.tvTime.setTextColor(ConstantsUtils.COLOR_SECONDARY);
                viewHolder.tvTitle.setTextColor(ConstantsUtils.COLOR_SECONDARY);
                viewHolder.tvPrice.setTextColor(ConstantsUtils.COLOR_SECONDARY);
                viewHolder.line.setLineColor(ConstantsUtils.COLOR_SECONDARY);
            }else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_calendar);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, 0xFF57B586);
                viewHolder.imgCalendar.setImageDrawable(drawable);
                viewHolder.tvTime.setTextColor(0xFF57B586);
                viewHolder.tvTitle.setTextColor(0xFF2C2D2E);
                viewHolder.tvPrice.setTextColor(0xFFff8800);
                viewHolder.line.setLineColor(0xFF57B586);
            }
            viewHolder.tvTime.setText(data.optString("date_str"));
            viewHolder.tvTitle.setText(data.optString("name"));
            // An empty "road" clears the text as well as hiding it. The posted runnable below
            // measures tvAddress's text and treats empty text as width 0.
            String address_ = data.optString("road");
            //地址为空时设置空文字不影响布局
            if (!TextUtils.isEmpty(address_)) {//地点不为空
                viewHolder.tvAddress.setText(address_);
                viewHolder.tvAddress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAddress.setText("");
                viewHolder.tvAddress.setVisibility(View.GONE);
            }

            //在布局获取到宽度,即完成子View绘制让这个布局中执行一段代码
            final ViewHolder finalViewHolder1 = viewHolder;
            // Runs after layout, when clAddress has a width. It also runs after getView returns,
            // so the distance text it measures is the one set further down in this bind, not the
            // recycled value.
            viewHolder.clAddress.post(new Runnable() {
                @Override
                public void run() {
                    int pw = finalViewHolder1.clAddress.getWidth();//获取引导线父布局宽度
                    String txt_address = finalViewHolder1.tvAddress.getText().toString();
                    String txt_distance = finalViewHolder1.tvDistance.getText().toString();
                    float address = 0;
                    if (!TextUtils.isEmpty(txt_address)) {
                        address = finalViewHolder1.tvAddress.getPaint().measureText(txt_address);//地址文本宽度
                    }
                    float distance = finalViewHolder1.tvDistance.getPaint().measureText(txt_distance);//距离文本宽度

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) finalViewHolder1.tvDistance.getLayoutParams();
                    //地点为空布局中边距设置布局
                    if (address == 0) {
                        layoutParams.leftMargin = 0;
                    } else {
                        // A 6 dp gap separates distance from address only when there is an
                        // address.
                        layoutParams.leftMargin = DensityUtils.dp2px(activity, 6);
                    }
                    finalViewHolder1.tvDistance.setLayoutParams(layoutParams);

                    // Example with pw 300, distance 60 and margin 18: an address of 200 fits (278
                    // <= 300), so the percent is (200 + 18/3) / 300, about 0.687. An address of
                    // 280 does not fit (358 > 300), so the percent is 1 - 78/300 = 0.74 and the
                    // address gives way to the distance.
                    if (pw < (address + distance + layoutParams.leftMargin)) {//布局宽度不足以承载文本
                        //自适应宽度让引导线拖后(距离文字对于引导线在父布局的比例)
                        finalViewHolder1.guidelineV.setGuidelinePercent(1 - (distance + layoutParams.leftMargin) * 1.0f / pw);
                    } else {//让引导线保持为适当的位置(距离右侧的边缘后面多放置一个引导线尾部)
                        finalViewHolder1.guidelineV.setGuidelinePercent((address + layoutParams.leftMargin / 3.0f) / pw);
                    }
                }
            });

            // Both coordinates must be present. Non-numeric strings make parseDouble throw.
            String lat = data.optString("lat");
            String lon = data.optString("lon");
            if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {//显示距离
                viewHolder.clAddress.setVisibility(View.VISIBLE);
                viewHolder.tvDistance.setVisibility(View.VISIBLE);
                double lonD = Double.parseDouble(lon);
                double latD = Double.parseDouble(lat);
                // A zero longitude or latitude counts as unknown: the distance view stays visible
                // but is emptied.
                if (lonD != 0 && latD != 0) {
                    // Arguments go current longitude, current latitude, item longitude, item
                    // latitude. The result is divided by 1000 so the thresholds below match the km
                    // suffix.
                    double distance = Utils.GetDistance(x, y, lonD, latD) / 1000.0;
                    String txtDis = "";
                    // Examples: 150.6 gives "151km"; exactly 100 is not above 100 and gives
                    // "100km"; 12.34 gives "12.3km"; 3.0 gives "3km" because "#.#" drops a
                    // trailing zero; 0.4567 is shown in metres as "456.7m".
                    if (distance > 100) {//显示整形数
                        int disInteger = (int) Math.round(distance);
                        txtDis += disInteger + KM;
                    } else {
                        if (distance < 1) {//一公里以内按米显示
                            txtDis = new DecimalFormat("#.#").format(distance * 1000) + M;
                        } else {
                            txtDis = new DecimalFormat("#.#").format(distance) + KM;
                        }
                    }
                    viewHolder.tvDistance.setText(txtDis);
                } else {
                    //经纬度有可能是0，这种情况下清空距离
                    viewHolder.tvDistance.setText("");
                }
            } else {
                //没有经纬度时隐藏距离
                viewHolder.tvDistance.setVisibility(View.GONE);

                // 地址
                if(viewHolder.tvAddress.getVisibility() == View.GONE)
                    viewHolder.clAddress.setVisibility(View.GONE);
                else viewHolder.clAddress.setVisibility(View.VISIBLE);
            }
            // A missing real_price leaves just "￥". The span covers only index 0, so the currency
            // sign alone is drawn at 70% size.
            SpannableString spannableString = new SpannableString("￥" + data.optString("real_price"));//富文本
            //RelativeSizeSpan 以倍数为单位-----AbsoluteSizeSpan 字体大小单位px
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);//按比例设置字体大小
            spannableString.setSpan(relativeSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvPrice.setText(spannableString);

            // The date header shows for pinned rows and for the first row after endAt. All three
            // views are set in every branch so recycling can't leave a header on the wrong row.
            if(data.optInt("is_top") == 1){//置顶数据
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.imgCalendar.setVisibility(View.VISIBLE);
                viewHolder.dividerTop.setVisibility(View.VISIBLE);
            }else{
                if(i==endAt+1){
                    viewHolder.tvTime.setVisibility(View.VISIBLE);
                    viewHolder.imgCalendar.setVisibility(View.VISIBLE);
                    viewHolder.dividerTop.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.tvTime.setVisibility(View.GONE);
                    viewHolder.imgCalendar.setVisibility(View.GONE);
                    viewHolder.dividerTop.setVisibility(View.GONE);
                }
            }

            // Copies only the width and height of the dash line's current params into fresh
            // LinearLayout params, then sets the margins explicitly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewHolder.line.getLayoutParams());

            // A 10 dp bottom margin separates the last row of a group, or the first ended show,
            // from what follows.
            if(data.optInt("is_bottom")==1||data.optInt("over_first")==1){//底部布局
                layoutParams.setMargins(0,0,0,DensityUtils.dp2px(activity,10));//底部和占位符之间的虚线边距
            }else{
                layoutParams.setMargins(0,0,0,0);
            }
            viewHolder.line.setLayoutParams(layoutParams);
            // act_id travels on the view tag and is read back by the shared listener. A missing id
            // becomes "" through optString.
            viewHolder.itemBox.setTag(data.optString("act_id"));
            viewHolder.itemBox.setOnClickListener(listener);

            // The separator shows only when this is not the last row and the next row's group
            // changes (is_next_nearby == 1).
            if(i == dataList.size()-1 || data.optInt("is_next_nearby")!=1){//附近与非附近数据分割线显示
                viewHolder.bottomLine.setVisibility(View.GONE);
            }else{
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }

            if(data.optInt("is_hot")==1){//hot图标显示
                viewHolder.iconHot.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iconHot.setVisibility(View.GONE);
            }

        }else if (type==2){
            //礼品卡节点，展示礼品卡信息
            JSONObject prize1 = data.optJSONObject("prize1");
            JSONObject prize2 = data.optJSONObject("prize2");
            cashHolder.cash_title.setText(data.optString("title"));
            // Example: prize1 {num "3", money "50"} shows as "3单奖" and "50元". The second prize
            // text starts with a comma so the four views read as one sentence.
            cashHolder.no_info_text1.setText(prize1.optString("num")+"单奖");
            cashHolder.no_info_text2.setText(prize1.optString("money")+"元");
            cashHolder.no_info_text3.setText("，"+prize2.optString("num")+"单奖");
            cashHolder.no_info_text4.setText(prize2.optString("money")+"元");
            // data is final and captured, so the click opens MyBoxActivity with this row's url
            // even after the view is recycled and rebound, since rebinding sets a new listener.
            cashHolder.cash_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url",data.optString("url"));
                    activity.startActivity(intent);
                }
            });

        } else if(type==3){
            //华贝卡
            JSONObject prize1 = data.optJSONObject("prize1");
            JSONObject prize2 = data.optJSONObject("prize2");
            medalHolder.withTitle.setText(data.optString("title"));
            medalHolder.receivedText.setText("已下"+data.optString("medal_num")+"单");
            medalHolder.withText1.setText(prize1.optString("num")+"枚得");
            medalHolder.withText2.setText(prize1.optString("money"));
            medalHolder.withText3.setText(prize2.optString("num")+"枚得");
            medalHolder.withText4.setText(prize2.optString("money"));
            // Each milestone shows exactly one of its lit or unlit icons. It is lit once medal_num
            // reaches that prize's num.
            if (data.optInt("medal_num") >= prize1.optInt("num")){
                medalHolder.center_icon_get.setVisibility(View.VISIBLE);
                medalHolder.center_icon_no.setVisibility(View.GONE);
            }else {
                medalHolder.center_icon_get.setVisibility(View.GONE);
                medalHolder.center_icon_no.setVisibility(View.VISIBLE);
            }
            if (data.optInt("medal_num") >= prize2.optInt("num")){
                medalHolder.end_icon_get.setVisibility(View.VISIBLE);
                medalHolder.end_icon_no.setVisibility(View.GONE);
            }else {
                medalHolder.end_icon_get.setVisibility(View.GONE);
                medalHolder.end_icon_no.setVisibility(View.VISIBLE);
            }

            float pw = MyUtils.getWidth(activity);//屏幕宽度
            DensityUtils.dp2px(activity, 60);
            // Example: prize1 num 5 and prize2 num 10 give center_location 0.5. medal_num 3 gives
            // process_location 30.0.
            double center_location = prize1.optDouble("num") / prize2.optDouble("num");//中间奖励在进度条上的比例
            double process_location = (data.optDouble("medal_num") / prize2.optDouble("num"))*100;
            // The percent is truncated, not rounded, by cutting the decimal string at the dot:
            // 33.333... becomes 33, and "30.0" becomes 30.
            String process_location_str=process_location+"";
            int process_location_int;
            // At or past the goal, progress is pinned at 100 instead of going over it.
            if (data.optInt("medal_num") >= prize2.optDouble("num")){//动态设置进度条占比
                process_location_int=100;
            }else {
                process_location_int = Integer.parseInt(process_location_str.contains(".") ? process_location_str.substring(0, process_location_str.indexOf(".")) : process_location_str);
            }

            medalHolder.progressBar.setProgress(process_location_int);

            final MedalHolder finalMedalHolder = medalHolder;
            final int p = process_location_int;
            final double leftWidth;

            // Posted so received_ll has been measured. It places the floating count label over the
            // current progress point by splitting weights between the placeholder and
            // alreadyreceived.
            medalHolder.received_ll.post(new Runnable() {
                @Override
                public void run() {
                    int medal_ll_width = finalMedalHolder.received_ll.getMeasuredWidth();//浮动标题包裹布局宽度
                    // The bar length is the screen width minus 80 dp of side margins.
                    float progresss = pw - DensityUtils.dp2px(activity, 80);//屏幕宽度减去左右边距后的进度条长度
                    float progressRawY = (p * progresss/ 100);//进度条长度
                    // Example: a 1080 px screen at 3x density gives a bar of 840. p = 30 gives
                    // 252, and a 120 px label gives 252 - 60 = 192. The left weight is then
                    // 192/840, about 0.229, and the right weight about 0.771, which centres the
                    // label over the progress point.
                    float received_ll_marginLeftDouble_raw = progressRawY - medal_ll_width/2;//减去标题带进度条逻辑
                    double received_ll_marginLeftDouble = received_ll_marginLeftDouble_raw / progresss;
                    double received_ll_marginRightDouble = 1-received_ll_marginLeftDouble;

                    LinearLayout.LayoutParams placeholder_layoutParams;
                    LinearLayout.LayoutParams alreadyreceived_layoutParams;

                        // Once the goal is reached, the placeholder takes all spare width with
                        // weight 1. The label wraps its content and sits at the end with a 6 dp
                        // right margin.
                        if (data.optInt("medal_num") >= prize2.optDouble("num")){//进度超过结尾时设置占位符充满进度条
                            placeholder_layoutParams = new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            alreadyreceived_layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                            alreadyreceived_layoutParams.setMargins(0,0,DensityUtils.dp2px(activity, 6),0);
                        }else {//未到达结尾时,占位逻辑通用 修改权重即可
                            placeholder_layoutParams = new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, (float) received_ll_marginLeftDouble);
                            alreadyreceived_layoutParams = new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, (float) received_ll_marginRightDouble);
                        }
                    finalMedalHolder.placeholder.setLayoutParams(placeholder_layoutParams);
                    finalMedalHolder.alreadyreceived.setLayoutParams(alreadyreceived_layoutParams);
                }
            });

            RelativeLayout.LayoutParams top_ll_layoutParams = (RelativeLayout.LayoutParams) medalHolder.top_ll.getLayoutParams();

            // Completed cards use 7 dp side margins for the top block, and unfinished cards use 30
            // dp.
            if (data.optInt("medal_num") >= prize2.optDouble("num")){//完成结尾设置内边距
                top_ll_layoutParams.setMargins(DensityUtils.dp2px(activity, 7), 0, DensityUtils.dp2px(activity, 7), DensityUtils.dp2px(activity, 5));
            }else{
                top_ll_layoutParams.setMargins(DensityUtils.dp2px(activity, 30), 0, DensityUtils.dp2px(activity, 30), DensityUtils.dp2px(activity, 5));
            }

            float ratio_width = pw - DensityUtils.dp2px(activity, 80);//丝带宽度
            RelativeLayout.LayoutParams centerIcon_layoutParams = (RelativeLayout.LayoutParams) medalHolder.centerIcon.getLayoutParams();
            RelativeLayout.LayoutParams withText1ll_layoutParams = (RelativeLayout.LayoutParams) medalHolder.withText1ll.getLayoutParams();

            // The middle icon sits at the same fraction of the ribbon as prize1/prize2, offset by
            // the 30 dp margin. Example: 840 * 0.5 + 90 = 510 px at 3x, and the icon's left margin
            // is 510 - 27 = 483, shifting it 9 dp left.
            leftWidth = ratio_width * center_location + DensityUtils.dp2px(activity, 30);
            centerIcon_layoutParams.setMargins((int) leftWidth - DensityUtils.dp2px(activity, 9), 0, 0, 0);//设置中间图标位置

            medalHolder.centerIcon.setLayoutParams(centerIcon_layoutParams);

            final MedalHolder finalMedalHolder1 = medalHolder;
            // Waits for measurement so the milestone text block can be centred on leftWidth by
            // subtracting half its measured width.
            medalHolder.withText1ll.post(new Runnable() {
                @Override
                public void run() {
                    withText1ll_layoutParams.setMargins((int) leftWidth - finalMedalHolder1.withText1ll.getMeasuredWidth() / 2,0,0,0);
                    finalMedalHolder1.withText1ll.setLayoutParams(withText1ll_layoutParams);
                }
            });


            // Same destination as the gift-card row: MyBoxActivity with this row's url.
            medalHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url",data.optString("url"));
                    activity.startActivity(intent);
                }
            });
        }

        return view;
    }
    /**
     * One listener instance is shared by every performance row. It identifies the show only
     * through the act_id tag set in getView, so that tag must be set before the listener is
     * attached.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String act_id = v.getTag().toString();
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("act_id", act_id);
            // origin 18 and order_from are passed along with act_id. The slide transition is
            // applied after startActivity so it affects this launch.
            intent.putExtra("origin", 18);
            intent.putExtra("order_from", "儿童剧");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    };

    /**
     * Cached child views of a performance row, filled once at inflation and reused on every
     * rebind.
     */
    private class ViewHolder{
        View  dividerTop;//置顶背景
        LinearLayout itemBox;//儿童剧整体布局
        LinearLayout llSalesInfo;//包裹剩余布局
        ConstraintLayout clAddress;//引导线父布局高度自适应
        Guideline guidelineV;//距离和地点之间的引导线
        TagLayout tagLayout;//标签框
        FrameLayout rcFrame;//RC图片框
        RCImageView img;//RC图片
        TextView tvDistance;//距离
        TextView tvTime;//时间
        ImageView imgCalendar;//日历图片
        ImageView iconHot;//热度图标
        TextView tvTitle;//标题
        TextView tvAddress;//地址
        TextView tvPrice;//价格
        TextView tvSalesInfo;//已售
        LineViewV2 line;//分割虚线
        View bottomLine;//附近和非附近分割线
    }
    /**
     * Cached views of a gift-card row; the four texts together form the prize sentence.
     */
    private class CashHolder{
        ShadowLayout cash_ll;//礼品卡总布局
        TextView cash_title;//礼品卡标题
        TextView no_info_text1;//礼品卡信息
        TextView no_info_text2;//礼品卡信息
        TextView no_info_text3;//礼品卡信息
        TextView no_info_text4;//礼品卡信息
    }
    /**
     * Tag for type-1 rows; getView binds nothing for them, so that layout shows only its fixed
     * content.
     */
    private class EmptyHolder{
        View divider;
    }

    /**
     * Cached views of a medal row. Each get/no icon pair is toggled together so that exactly one
     * icon of the pair is visible.
     */
    private class MedalHolder{
        ShadowLayout item;//华贝卡总布局
        LinearLayout placeholder;//华贝卡占位视图
        LinearLayout alreadyreceived;//华贝卡占位视图
        ProgressBar progressBar;//华贝卡进度条
        TextView withTitle;
        TextView receivedText;
        TextView withText1;
        TextView withText2;
        TextView withText3;
        TextView withText4;
        LinearLayout centerIcon;
        LinearLayout withText1ll;

        ImageView center_icon_get;
        ImageView center_icon_no;
        ImageView end_icon_get;
        ImageView end_icon_no;
        LinearLayout received_ll;//浮动标题包裹布局
        LinearLayout top_ll;//上面的内容包裹布局
    }


}
