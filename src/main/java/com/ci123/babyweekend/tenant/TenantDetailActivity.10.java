package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.CustomRecyclerView;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.dl7.tag.TagLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class TenantDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private int _11dp;
    private int _12dp;
    private AppCompatActivity activity;
    private String albumId1;
    private String albumId2;
    private String storeID = "0";
    /**
     * While this is false, GroupBuyAdapter shows at most five rows, whatever the list size.
     */
    private Boolean isFirstLoad = false;

    private LinearLayout llShowcase, llKnow, ll_business_qualification, llBusinessService;
    private RelativeLayout rlServiceTime;
    private TextView tvServiceTime;
    private ConstraintLayout clBusinessServices;
    private Guideline guidelineH1, guidelineH2;
    private CustomRecyclerView knowRecycler;
    private LinearLayout llCommentAll;
    private LinearLayout llTuan;
    private LinearLayout llTuan16;
    private TextView tuanNum;
    private LinearLayout llCourse;
    private TextView courseNum;
    LinearLayout llFloatCustomerService;
    private ImageView arrowComment;
    private TextView tvBrandSubInfo;
    private ImageView imgBrandSubInfoArrow;
    private Drawable normal;
    private Drawable gray;
    private TagLayout tagLayout;
    private TextView tvAddress;
    private TextView tvInfo;
    private TextView tvTitle;
    private List<BusinessServiceView> businessServiceViews = new ArrayList<>();


    private void initOtherViewsV250() {
        llShowcase = (LinearLayout) findViewById(R.id.ll_showcase);
        llKnow = (LinearLayout) findViewById(R.id.scientific_knowledge);
        ll_business_qualification = (LinearLayout) findViewById(R.id.ll_business_qualification);
        knowRecycler = (CustomRecyclerView) findViewById(R.id.know_recycler);
        llCommentAll = (LinearLayout) findViewById(R.id.ll_comment_all);
        llTuan = (LinearLayout) findViewById(R.id.ll_tuan);
        llTuan16 = (LinearLayout) findViewById(R.id.ll_tuan_16);
        tuanNum = (TextView) findViewById(R.id.tuan_num);
        courseNum = (TextView) findViewById(R.id.course_num);
        llCourse = (LinearLayout) findViewById(R.id.ll_course);
        llFloatCustomerService = (LinearLayout) findViewById(R.id.ll_tenant_float_customer_service);
        // storeID is read when the view is clicked, not when the listener is set, so the link uses
        // the id current at that moment.
        llFloatCustomerService.setOnClickListener(v -> {
            String url = "http://www.service-host.example/ios/weekend/view/service_v2.php?store_id=" +
                    storeID + "&" + AppUtils.getCommonParams(activity);
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        });
        arrowComment = (ImageView) findViewById(R.id.img_arrow_comment);
        tvBrandSubInfo = (TextView) findViewById(R.id.text_business_sub_info);
        imgBrandSubInfoArrow = (ImageView) findViewById(R.id.more);
        _11dp = DensityUtils.dp2px(this, 11);
        _12dp = DensityUtils.dp2px(this, 12);
        normal = getResources().getDrawable(R.drawable.detail_purchase_btn_enable_bg_v291);
        gray = getResources().getDrawable(R.drawable.tenant_appoint_291);
    }

    /**
     * Each service is paired with the view at the same index in businessServiceViews, so services
     * must not hold more entries than that list, and each entry must be an object.
     */
    private void resolveServicesV250(JSONArray services) {
        if (services != null && services.length() > 0) {
            int count = services.length();
            clBusinessServices.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                JSONObject service = services.optJSONObject(i);
                BusinessServiceView serviceView = businessServiceViews.get(i);
                serviceView.setVisibility(View.VISIBLE);

                String iconUrl = service.optString("pic");
                String title = service.optString("name");
                serviceView.setData(iconUrl, title);
            }

            // Views left over from a longer previous list are hidden so that stale entries don't
            // stay on screen.
            for (int i = count; i < businessServiceViews.size(); i++) {
                BusinessServiceView serviceView = businessServiceViews.get(i);
                serviceView.setVisibility(View.GONE);
            }

            // The guidelines split the grid into rows. Up to 3 services use one row (both at
            // 100%), 4 to 6 use two rows (the first at 50%), and 7 or more use thirds. For
            // example, 5 services put H1 at 0.5 and H2 at 1.
            if (count <= 3) {
                guidelineH1.setGuidelinePercent(1);
                guidelineH2.setGuidelinePercent(1);
            } else if (count <= 6) {
                guidelineH1.setGuidelinePercent(0.5f);
                guidelineH2.setGuidelinePercent(1);
            } else {
                guidelineH1.setGuidelinePercent(0.33f);
                guidelineH2.setGuidelinePercent(0.66f);
            }
        } else {
            clBusinessServices.setVisibility(View.GONE);
        }

        // The whole section is hidden only when both the service grid and the service-time row are
        // gone. This reads rlServiceTime as it stands, so its visibility should be settled before
        // this runs.
        if (clBusinessServices.getVisibility() == View.GONE && rlServiceTime.getVisibility() == View.GONE) {
            llBusinessService.setVisibility(View.GONE);
        } else {
            llBusinessService.setVisibility(View.VISIBLE);
        }
    }

    private void resolveOtherDataV250(JSONObject store) {
        if (store != null){
            JSONObject storeInfo = store.optJSONObject("store_info");
            if (storeInfo != null) {
                JSONArray intro = storeInfo.optJSONArray("intros");
                if (intro != null && intro.length() > 0) {
                    List<String> intros = new ArrayList<>();
                    for (int i = 0; i < intro.length(); i++) {
                        intros.add(intro.optString(i));
                    }
                    // A missing prefix yields null and a bare prefix yields "", and both are
                    // treated as absent.
                    String serviceTime = extract(intros, "营业时间：");
                    if (!TextUtils.isEmpty(serviceTime)) {
                        rlServiceTime.setVisibility(View.VISIBLE);
                        tvServiceTime.setVisibility(View.VISIBLE);
                        tvServiceTime.setText(serviceTime);
                    } else {
                        tvServiceTime.setVisibility(View.GONE);
                        rlServiceTime.setVisibility(View.GONE);
                    }

                    String open = extract(intros, "创办时间：");
                    String branch = extract(intros, "分店数量：");
                    // Each part and its suffix appear only when that part is non-empty, and the
                    // comma appears only when both are. For example, open "A" with branch "B"
                    // gives "A创立，B分店", and branch "B" alone gives "B分店".
                    String text = (!TextUtils.isEmpty(open) ? open : "") +
                            (!TextUtils.isEmpty(open) ? "创立" : "") +
                            (!TextUtils.isEmpty(open) && !TextUtils.isEmpty(branch) ? "，" : "") +
                            (!TextUtils.isEmpty(branch) ? branch : "") + (!TextUtils.isEmpty(branch) ? "分店" : "");
                    if (!TextUtils.isEmpty(text)) {
                        tvBrandSubInfo.setVisibility(View.VISIBLE);
                        tvBrandSubInfo.setText(text);
                        imgBrandSubInfoArrow.setVisibility(View.VISIBLE);
                    } else {
                        tvBrandSubInfo.setVisibility(View.GONE);
                        imgBrandSubInfoArrow.setVisibility(View.GONE);
                    }
                } else {
                    tvBrandSubInfo.setVisibility(View.GONE);
                    imgBrandSubInfoArrow.setVisibility(View.GONE);
                }
            } else {
                tvBrandSubInfo.setVisibility(View.GONE);
                imgBrandSubInfoArrow.setVisibility(View.GONE);
            }
        } else {
            tvBrandSubInfo.setVisibility(View.GONE);
            imgBrandSubInfoArrow.setVisibility(View.GONE);
        }
    }

    private void goToGallery(int pos, int galleryShowPos) {
        Intent intent = new Intent(this, TenantGalleryActivity.class);
        intent.putExtra("key_tenant_gallery_media_type", pos);
        intent.putExtra("key_tenant_gallery_tab_pos", galleryShowPos);
        // The album ids must be empty or numeric, because any other value makes Integer.parseInt
        // throw. An empty id is passed on as -1.
        intent.putExtra("key_tenant_album_id_pic",
                TextUtils.isEmpty(albumId1) ? -1 : Integer.parseInt(albumId1));
        intent.putExtra("key_tenant_album_id_video",
                TextUtils.isEmpty(albumId2) ? -1 : Integer.parseInt(albumId2));
        intent.putExtra("store_id", storeID);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    // Returns the text after the prefix in the last entry that contains it, or null.
    private String extract(List<String> raw, String target) {
        String result = null;
        if (raw != null && !TextUtils.isEmpty(target)) {
            String value = null;
            for (int i = 0; i < raw.size(); i++) {
                String record = raw.get(i);
                if (record.contains(target)) {
                    value = record;
                }
            }
            // An entry equal to target gives an empty result, not null.
            if (value != null && value.length() != 0) {
                result = value.substring(target.length());
            }
        }
        return result;
    }

    /**
     * A null activity counts as destroyed. isDestroyed() only exists from API 17, so older devices
     * fall back to the isFinishing() check alone.
     */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    private class BusinessServiceView {
        LinearLayout container;
        ImageView imgServiceIcon;
        TextView tvServiceName;

        BusinessServiceView(LinearLayout container, ImageView imgServiceIcon, TextView tvServiceName) {
            this.container = container;
            this.imgServiceIcon = imgServiceIcon;
            this.tvServiceName = tvServiceName;
        }

        void setData(String picUrl, String serviceName) {
            // The application context ties the load to the application's lifetime rather than to
            // this activity's.
            Glide.with(MyApplication.context).load(picUrl).into(imgServiceIcon);
            tvServiceName.setText(serviceName);
        }

        /**
         * Any value other than VISIBLE or INVISIBLE collapses the container to GONE.
         */
        void setVisibility(int visibility) {
            if (visibility == View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            } else if (visibility == View.INVISIBLE) {
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    class CourseHolder {
        LinearLayout llTop;
        RadiusCardView tenanItem;
        ImageView ivPic;
        TagLayout tagLayout;
        TextView tvTitle, tvTag1, tvTag2, tvTag3, tvPrice, tvCourseInfo, hot;
        View tagDivider1, tagDivider2;
        View divider;
    }

    class CourseListAdapter extends BaseAdapter {

        private List<JSONObject> dataList;
        private LayoutInflater inflater;
        private ListView parent;
        private DisplayImageOptions options;

        private CourseListAdapter(List<JSONObject> dataList, ListView parent) {
            this.dataList = dataList;
            this.inflater = LayoutInflater.from(activity);
            this.parent = parent;
            this.options = ImageUtils.getOptions(R.drawable.head_default);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Sets the list's height to the sum of its items' heights.
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            int totalHeight = 0;
            int count = getCount();
            for (int j = 0; j < count; j++) {
                View listItem = getView(j, null, parent);
                if (listItem != null) {
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            parent.setLayoutParams(params);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CourseHolder holder;
            if (convertView == null) {
                holder = new CourseHolder();
                convertView = inflater.inflate(R.layout.tenant_course_list_item, null);
                holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_course_pic);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
                holder.tvTag1 = (TextView) convertView.findViewById(R.id.tv_course_tag1);
                holder.tvTag2 = (TextView) convertView.findViewById(R.id.tv_course_tag2);
                holder.tvTag3 = (TextView) convertView.findViewById(R.id.tv_course_tag3);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_course_price);
                holder.tagDivider1 = convertView.findViewById(R.id.tag_divider1);
                holder.tagDivider2 = convertView.findViewById(R.id.tag_divider2);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.hot = convertView.findViewById(R.id.text_hot);
                holder.tagLayout = convertView.findViewById(R.id.tagLayout);
                holder.tvCourseInfo = convertView.findViewById(R.id.text_course_info);
                holder.llTop = convertView.findViewById(R.id.top_ll);
                holder.tenanItem = convertView.findViewById(R.id.tenant_item);
                convertView.setTag(holder);
            } else {
                holder = (CourseHolder) convertView.getTag();
            }

            // The first row has no top padding, and the other rows get 13dp top and bottom.
            if (position == 0) {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), 0,
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13));
            } else {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13),
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13));
            }

            // The divider is hidden only under the last row.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.tenanItem.setRadiu(activity,3,3,3,3);
            JSONObject data = dataList.get(position);
            if (data != null) {
                ImageInjector.with(getApplicationContext())
                        .tag("课程活动头图" + "@" + this.getClass().getCanonicalName())
                        .load(data.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(holder.ivPic);
                holder.tvTitle.setText(data.optString("title"));
                holder.tvPrice.setText(data.optString("real_price"));
                // Tags 1 and 2 and both tag dividers are always hidden, and tag 3 is cleared.
                // These views are recycled, so they are reset on every bind.
                holder.tagDivider1.setVisibility(View.GONE);
                holder.tagDivider2.setVisibility(View.GONE);
                holder.tvTag1.setVisibility(View.GONE);
                holder.tvTag2.setVisibility(View.GONE);
                holder.tvTag3.setText("");
                // Any non-zero is_hot shows the badge.
                holder.hot.setVisibility(data.optInt("is_hot") == 0 ? View.GONE : View.VISIBLE);
                data.optJSONArray("tag");
                holder.tvCourseInfo.setText(data.optString("info"));

            }

            return convertView;
        }
    }

    class ViewHolder {

        LinearLayout llTop;
        RCImageView ivPic;
        TextView tvTitle;
        TextView tvDistance;
        TextView tvPrice;
        TextView tvAddress;

        TextView tvInfo;
        TextView tvEnroll;
        View divider;

    }

    class GroupBuyAdapter extends BaseAdapter {

        private List<JSONObject> dataList;
        private LayoutInflater inflater;
        private ListView parent;
        private DisplayImageOptions options;
        private Point point;
        private static final String SOLD_PATTERN = "已报名%d";

        GroupBuyAdapter(List<JSONObject> list, ListView parent) {
            this.dataList = list;
            this.inflater = LayoutInflater.from(activity);
            this.parent = parent;
            this.options = ImageUtils.getOptions(R.drawable.head_default);
            point = new Point();
            StringHelper.latLngProtection(activity);
            // Longitude goes into x and latitude into y. The stored values must parse as numbers,
            // and a missing key gives 0.
            point.x =  Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
            point.y =  Double.valueOf(SPUtils.getString(activity,"cur_lat", "0"));
        }

        // Shows at most five items until isFirstLoad is set.
        @Override
        public int getCount() {
            LogUtils.d("GroupBuyAdapter", "dataList.size()-->" + dataList.size());
            LogUtils.d("GroupBuyAdapter", "isFirst-->" + String.valueOf(isFirstLoad));
            // For example, 8 items give 5 rows until isFirstLoad is true, while 3 items always
            // give 3.
            if (dataList.size() > 5 && !isFirstLoad) {
                return 5;
            }
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Sets the list's height to the sum of its items' heights.
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            int totalHeight = 0;
            int count = getCount();
            for (int i = 0; i < count; i++) {
                View listItem = getView(i, null, parent);
                if (listItem != null) {
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            parent.setLayoutParams(params1);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.tenant_detail_group_buy_item, null);
                holder.ivPic = (RCImageView) view.findViewById(R.id.iv_tenant_pic);
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_tenant_title);
                holder.tvEnroll = view.findViewById(R.id.text_enroll);
                holder.tvAddress = (TextView) view.findViewById(R.id.tv_tenant_address);
                holder.tvDistance = (TextView) view.findViewById(R.id.tv_tenant_distance);
                holder.tvPrice = (TextView) view.findViewById(R.id.tv_tenant_price);
                holder.divider = view.findViewById(R.id.divider);
                holder.tvInfo = view.findViewById(R.id.text_info);
                holder.llTop = view.findViewById(R.id.top_ll);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The first row has no top padding. All rows get 15dp sides and 7dp bottom, and every
            // row after the first also gets 13dp top.
            if (position == 0) {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), 0,
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 7));
            } else {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13),
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 7));
            }

            // The last divider is hidden only when there are fewer than 5 items. With 5 or more,
            // every shown row keeps its divider, including the fifth row when the list is capped.
            if (dataList.size() < 5 && position == dataList.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            JSONObject data = (JSONObject) dataList.get(position);
            if (data != null) {
                holder.ivPic.setBorderRadius(DensityUtils.dp2px(activity, 3));
                ImageInjector.with(getApplicationContext())
                        .tag("团购活动头图" + "@" + getClass().getCanonicalName())
                        .load(data.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(holder.ivPic);
                holder.tvTitle.setText(data.optString("name"));
                int useNum = data.optInt("use_num");
                // The enrolled count is shown only when it is positive. A missing use_num reads as
                // 0, which hides it.
                if (useNum > 0) {
                    holder.tvInfo.setVisibility(View.VISIBLE);
                    // The locale is passed so that %d follows the device's number formatting.
                    holder.tvInfo.setText(String.format(Locale.getDefault(), SOLD_PATTERN, useNum));
                } else {
                    holder.tvInfo.setVisibility(View.GONE);
                }
                holder.tvPrice.setText(data.optString("real_price"));
                // A position of exactly (0, 0) is treated as unknown. INVISIBLE rather than GONE
                // keeps the distance slot's space so the row layout does not shift.
                if (point != null && (point.x != 0 || point.y != 0)) {
                    String x = data.optString("lon");
                    String y = data.optString("lat");

                    if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                        // lon and lat must be numeric when present, because parseDouble throws on
                        // any other text.
                        double lon = Double.parseDouble(x);
                        double lat = Double.parseDouble(y);
                        // The result of GetDistance is divided by 1000 and labelled km.
                        double temp = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;
                        String d;
                        // At 100 or more the value is rounded to a whole number, so 150.4 gives
                        // "150". Below that it keeps at most one decimal with trailing zeros
                        // dropped, so 1.234 gives "1.2", 5.0 gives "5" and 0.04 gives "0".
                        if (temp >= 100) {
                            d = "" + (int) Math.round(temp);
                        } else {
                            DecimalFormat formatter = new DecimalFormat("#.#");
                            d = formatter.format(temp);
                        }
                        holder.tvDistance.setVisibility(View.VISIBLE);
                        holder.tvDistance.setText(StringHelper.format("%skm", d));
                    } else {
                        holder.tvDistance.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.tvDistance.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
    }
}
