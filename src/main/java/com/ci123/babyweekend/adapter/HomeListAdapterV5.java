/*
 * Binds a mixed home-feed list of JSON objects to list rows, choosing one of five row layouts per
 * item from the keys it holds (see getItemViewType). getView inflates a layout and caches its
 * views in a holder (ItemHolder, StoreHolder, CarHolder or VipHolder) stored as the row's tag,
 * then fills the holder from the item on each bind. The shared point gives the user's longitude
 * (x) and latitude (y) for distance labels, and notifyDataSetChanged reloads it from saved
 * preferences before every redraw. Coupon rows keep their claimed state in caller-supplied
 * HomeListCouponStateHolder objects, which the click handler updates after a claim request. Store
 * rows measure the name after layout and move a guideline so the name and its badge share one
 * line.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.MallDetailActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.NumberUtil;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.glide.GlideAction;
import com.ci123.babyweekend.model.HomeListCouponStateHolder;
import com.ci123.babyweekend.model.Tag;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantHomeActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.dl7.tag.TagLayout;
import com.dl7.tag.TagView;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.sxu.shadowdrawable.ShadowDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页列表页的adapter
 */
public class HomeListAdapterV5 extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Backing data, read directly by getCount, getItem and getView; the caller owns it, so after
     * changing it the caller must call notifyDataSetChanged for rows to rebind.
     */
    private List<JSONObject> list;
    private Activity activity;
    private int imageHeight;

    private int imageWidth;
    private int imageW;
    private RequestOptions roundedOptions;
    private TransitionOptions transitionOptions;
    /**
     * Shared with the caller and mutated in place: x holds longitude and y latitude, as
     * notifyDataSetChanged fills them from cur_lng and cur_lat. Distance code in getView passes x
     * then y to Utils.GetDistance before the item's lon and lat.
     */
    private Point point;
    private String from;
    /**
     * Only keeps the two references passed in; getView doesn't read them.
     */
    public void setupWithNewHomeFragment(XListView listView, FrameLayout listTab2){
        this.listView = listView;
        this.listTab2 = listTab2;
    }
    private XListView listView;
    private FrameLayout listTab2;

    private int showPerformance ;
    private int showHandwork ;
    private int showAmusement ;
    private int showEdu ;

    /**
     * The far-store check in the default branch strips exactly two trailing characters from a
     * distance label, so it relies on KM being two characters long.
     */
    private static final String KM = "km";
    private static final String M = "m";

    // 默认margin左值
    private static final int DEFAULT_MARGIN_LEFT = 20;

    public void setShowEdu(int showEdu) {
        this.showEdu = showEdu;
    }

    public void setShowAmusement(int showAmusement) {
        this.showAmusement = showAmusement;
    }

    public void setShowHandwork(int showHandwork) {
        this.showHandwork = showHandwork;
    }

    public void setShowPerformance(int showPerformance) {
        this.showPerformance = showPerformance;
    }

    private Map<String, int[]> map = new HashMap<>();
    /**
     * Indexed by level - 1 in loadStoreLevel, so level 1 shows merchant_icon_d4 and level 4 shows
     * merchant_icon_d1; only levels 1 to 4 fall inside the four entries.
     */
    private int[] storeLevelIcons = {
            R.drawable.merchant_icon_d4,
            R.drawable.merchant_icon_d3,
            R.drawable.merchant_icon_d2,
            R.drawable.merchant_icon_d1,
    };

    /**
     * Keeps the activity for inflating, image loading and starting screens, and precomputes image
     * sizes from the screen width.
     */
    public HomeListAdapterV5(Activity activity, List<JSONObject> list, Point point, String from) {
        super();
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
        imageWidth = DeviceUtils.getScreenWidth(activity);
        // Half of the screen width less 16dp. Example: a 1080 px screen at density 3 gives (1080 -
        // 48) / 2 = 516 px, and imageW below is then 516 - 93 = 423 px.
        imageHeight = (imageWidth - DensityUtils.dp2px(activity, 16)) / 2;
        imageW = imageHeight - DensityUtils.dp2px(activity, 31);
        // Glide options that round corners by 7dp and load at a fixed 300 by 300 px size; the
        // cross-fade transition below is created with them.
        roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 7)))
                .override(300,300);
        transitionOptions = DrawableTransitionOptions.withCrossFade();
        this.point = point;
        this.from = from;
        LogUtils.d("HomeListAdapter","HomeListAdapterV5");
    }

    /**
     * Supplies the per-position coupon state that findHolderByPosition scans on each coupon bind;
     * replacing the list affects only rows bound afterwards.
     */
    public void setHomeListCouponStateHolders(List<HomeListCouponStateHolder> holders) {
        this.holders = holders;
    }

    private List<HomeListCouponStateHolder> holders;


    @Override
    public int getCount() {
        // One row per JSON object; an empty list shows no rows.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the position for any non-null item and -1 for a null entry, so ids aren't stable
        // across data changes.
        JSONObject object = list.get(i);
        if (object != null) {
            if(object.optInt("recommend_type") == 3){
                return i;
            } else {
                return i;
            }

        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        //判断类型首页0  游乐场2
        if (list.get(position).has("ticket") || list.get(position).has("mall")) {
            Log.e("FROM", "首页");
            return 0;
        } else if (list.get(position).has("year_card")) {
            Log.e("FROM", "游乐场");
            return 2;
        } else if (list.get(position).has("mall_nm")) {//判断附近类型
            return 3;
        } else if (list.get(position).optInt("recommend_type") == 5) {
            return 4;
        } else {
            return 1;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView that was created for the same view type, so the
        // tag cast below always matches the holder class that branch created.
        final int viewType = getItemViewType(position);
        LogUtils.d("viewType", viewType + "");
        ItemHolder holder = null;
        StoreHolder holder2 = null;
        CarHolder holder3 = null;
        VipHolder holder0 = null;
        // On a fresh row, the layout is inflated and every view used later is looked up once into
        // a holder kept as the view's tag, so later binds skip findViewById.
        if (convertView == null) {
                // Type 1 is the activity card layout; its one holder serves normal, VIP, topic and
                // coupon cards, and the bind below toggles which sub-box is visible.
                if ( viewType == 1) {
                    holder = new ItemHolder();
                    convertView = inflater.inflate(R.layout.home_list_item_v301, null);
                    holder.itemView = convertView;
                    holder.img = (RCImageView) convertView.findViewById(R.id.img);
                    holder.numOver = (ImageView) convertView.findViewById(R.id.num_over);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.aTitle = (TextView) convertView.findViewById(R.id.a_title);
                    holder.num = (TextView) convertView.findViewById(R.id.num);
                    holder.address = (TextView) convertView.findViewById(R.id.address);
                    holder.locationIcon = (ImageView) convertView.findViewById(R.id.location_icon);
                    holder.upperBox = convertView.findViewById(R.id.upper_box);
                    holder.upperBoxTopic = (LinearLayout) convertView.findViewById(R.id.upper_box_topic);
                    holder.imgTopic = (ImageView) convertView.findViewById(R.id.img_topic);
                    holder.titleTopic = (TextView) convertView.findViewById(R.id.title_topic);
                    holder.explosiveModels = (ImageView) convertView.findViewById(R.id.explosive_models);
                    holder.explosiveModelsVip = (ImageView) convertView.findViewById(R.id.explosive_models_vip);
                    holder.subsidy100 = (ImageView) convertView.findViewById(R.id.subsidy_100);
                    holder.iconDown = (ImageView) convertView.findViewById(R.id.icon_down);
                    holder.flImageBox = (FrameLayout) convertView.findViewById(R.id.fl_img_box_topic);
                    holder.flagPic = (ImageView) convertView.findViewById(R.id.flag_pic);
                    holder.radiusCardView = (RadiusCardView) convertView.findViewById(R.id.card_view);
                    holder.radiusCardViewTopic = (RadiusCardView) convertView.findViewById(R.id.card_view_topic);
                    holder.tagNew = (TextView) convertView.findViewById(R.id.text_tag_new);
                    holder.priceNew = (TextView) convertView.findViewById(R.id.text_price_new);
                    holder.afterCoupon = (TextView) convertView.findViewById(R.id.after_coupon);
                    holder.clCoupon = convertView.findViewById(R.id.coupon);
                    holder.couponMoneyText = convertView.findViewById(R.id.coupon_money);
                    holder.couponInfoText = convertView.findViewById(R.id.coupon_info);
                    holder.couponLimitText = convertView.findViewById(R.id.coupon_limit);
                    holder.couponBuyBtnText = convertView.findViewById(R.id.coupon_buy_btn);
                    //排行榜
                    holder.leaderBoard = convertView.findViewById(R.id.leader_board);
                    holder.leaderBoardImg = convertView.findViewById(R.id.leader_board_img);
                    holder.leaderBoardName = convertView.findViewById(R.id.leader_board_name);
                    holder.subsidyText = (TextView) convertView.findViewById(R.id.subsidy_text);
                    holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
                    holder.vipLL = (LinearLayout) convertView.findViewById(R.id.vip_ll);
                    holder.btn = (TextView) convertView.findViewById(R.id.btn);
                    holder.vipBox = (LinearLayout) convertView.findViewById(R.id.vip_box);
                    holder.vipImg = (ImageView) convertView.findViewById(R.id.vip_img);
                    holder.imgParent = (RelativeLayout) convertView.findViewById(R.id.img_parent);
                    holder.imgParentNormal = (RelativeLayout) convertView.findViewById(R.id.img_parent_normal);
                    holder.vipTitle = (TextView) convertView.findViewById(R.id.vip_title);
                    holder.vipATitle = (TextView) convertView.findViewById(R.id.vip_a_title);
                    holder.vipPrice = (TextView) convertView.findViewById(R.id.vip_price);
                    holder.notVipPrice = (TextView) convertView.findViewById(R.id.not_vip_price);
                    holder.notVipPriceBox = (LinearLayout) convertView.findViewById(R.id.not_vip_price_box);
                    holder.vipBtn = (TextView) convertView.findViewById(R.id.vip_btn);
                    convertView.setTag(holder);
                } else if (viewType == 2) {
                holder2 = new StoreHolder();
                convertView = inflater.inflate(R.layout.cell_store, null);
                holder2.storeImg = (RCImageView) convertView.findViewById(R.id.img_mall);
                holder2.clNameArea = convertView.findViewById(R.id.cl_name_area);
                holder2.clNameGuideline = convertView.findViewById(R.id.cl_name_guideline);
                holder2.llLocation = (LinearLayout) convertView.findViewById(R.id.ll_location);
                holder2.location = (TextView) convertView.findViewById(R.id.text_location);
                holder2.distance = (TextView) convertView.findViewById(R.id.text_distance);
                holder2.tagLayout = (TagLayout) convertView.findViewById(R.id.tags);
                holder2.tagLayoutBusinessArea = (TagLayout) convertView.findViewById(R.id.tag_vicinity);
                holder2.llTicketBox = (LinearLayout) convertView.findViewById(R.id.ll_ticket_box);
                holder2.starView = (FlexibleRatingView) convertView.findViewById(R.id.star);
                holder2.storeName = (TextView) convertView.findViewById(R.id.text_mall_name);
                holder2.storeAdvert = (TextView) convertView.findViewById(R.id.store_advert);
                holder2.replyField = (TextView) convertView.findViewById(R.id.text_reply_num);
                holder2.promoteField = (TextView) convertView.findViewById(R.id.text_promote);
                holder2.recentVoucherInfo = convertView.findViewById(R.id.text_recent_voucher_info);
                holder2.businessAreaName = convertView.findViewById(R.id.text_business_area);
                holder2.divider1 = (LineView) convertView.findViewById(R.id.divider1);
                holder2.divider2 = (LineView) convertView.findViewById(R.id.divider2);
                convertView.setTag(holder2);
            } else if (viewType == 3) {
                holder3 = new CarHolder();
                convertView = inflater.inflate(R.layout.cell_car, null);
                holder3.storeImg = (RCImageView) convertView.findViewById(R.id.img_mall);
                holder3.textStoreName = (TextView) convertView.findViewById(R.id.text_store_name);
                holder3.distance = (TextView) convertView.findViewById(R.id.distance);
                holder3.quanImg = (ImageView) convertView.findViewById(R.id.quan_img);
                holder3.quanName = (TextView) convertView.findViewById(R.id.quan_name);
                holder3.quanGet = (TextView) convertView.findViewById(R.id.quan_get);
                holder3.divider = (LineView) convertView.findViewById(R.id.divider1);
                holder3.textLL = (LinearLayout) convertView.findViewById(R.id.text_ll);
                convertView.setTag(holder3);
            } else if (viewType == 4) {
                holder0 = new VipHolder();
                convertView = inflater.inflate(R.layout.home_list_item_vip, null);
                holder0.homeVipLayout = (LinearLayout) convertView.findViewById(R.id.home_vip_layout);
                holder0.upperBoxVip = (LinearLayout) convertView.findViewById(R.id.upper_box_vip);
                holder0.vipName = (TextView) convertView.findViewById(R.id.vip_name);
                holder0.vipAname = (TextView) convertView.findViewById(R.id.vip_aname);
                holder0.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
                convertView.setTag(holder0);
            } else {
                holder2 = new StoreHolder();
                convertView = inflater.inflate(R.layout.cell_store_v2, null);
                holder2.upperBox = (RelativeLayout) convertView.findViewById(R.id.upper_box2);
                holder2.storeImg = (RCImageView) convertView.findViewById(R.id.img_mall);
                holder2.clLocationAndTags = (ConstraintLayout) convertView.findViewById(R.id.cl_location_and_tags);
                holder2.location = (TextView) convertView.findViewById(R.id.text_location);
                holder2.text_score = (TextView) convertView.findViewById(R.id.text_score);
                holder2.distance = (TextView) convertView.findViewById(R.id.text_distance);
                holder2.tagLayout = (TagLayout) convertView.findViewById(R.id.tags);
                holder2.tagLayoutBusinessArea = (TagLayout) convertView.findViewById(R.id.tag_vicinity);
                holder2.llTicketBox = (LinearLayout) convertView.findViewById(R.id.ll_ticket_box);
                holder2.llGiftArrival = (LinearLayout) convertView.findViewById(R.id.gift_arrival_ll);
                holder2.free_listen = (LinearLayout) convertView.findViewById(R.id.free_listen);
                holder2.free_listen_top = (LinearLayout) convertView.findViewById(R.id.free_listen_top);
                holder2.free_listen_text = (TextView) convertView.findViewById(R.id.free_listen_text);
                holder2.free_listen_text_top = (TextView) convertView.findViewById(R.id.free_listen_text_top);
                holder2.starView = (FlexibleRatingView) convertView.findViewById(R.id.star);
                holder2.storeName = (TextView) convertView.findViewById(R.id.text_mall_name);
                holder2.replyField = (TextView) convertView.findViewById(R.id.text_reply_num);
                holder2.promoteField = (TextView) convertView.findViewById(R.id.text_promote);
                holder2.recentVoucherInfo = convertView.findViewById(R.id.text_recent_voucher_info);
                holder2.businessAreaName = convertView.findViewById(R.id.text_business_area);
                holder2.divider1 = (LineView) convertView.findViewById(R.id.divider1);
                holder2.divider2 = (LineView) convertView.findViewById(R.id.divider2);
                holder2.imgStoreLevel = (ImageView) convertView.findViewById(R.id.img_store_level);
                holder2.llStoreIdentifiers = convertView.findViewById(R.id.ll_store_identifier);
                holder2.tvIdentifierIcon = convertView.findViewById(R.id.identifier_icon);
                holder2.tvIdentifierPromote = convertView.findViewById(R.id.identifier_promote);
                holder2.arrivalGiftInfo = convertView.findViewById(R.id.arrival_gift_info);
                holder2.leaderBoard = convertView.findViewById(R.id.leader_board);
                holder2.leaderBoardImg = convertView.findViewById(R.id.leader_board_img);
                holder2.leaderBoardName = convertView.findViewById(R.id.leader_board_name);
                convertView.setTag(holder2);
            }
        } else {
            // Reused row: the holder comes back from the tag, and every bind must reset each view
            // it may have changed, since the view can last have shown a different item.
            if (viewType == 1) {
                holder = (ItemHolder) convertView.getTag();
            } else if (viewType == 2) {
                holder2 = (StoreHolder) convertView.getTag();
            } else if (viewType == 3) {
                holder3 = (CarHolder) convertView.getTag();
            } else if (viewType == 4) {
                holder0 = (VipHolder) convertView.getTag();
            } else {
                holder2 = (StoreHolder) convertView.getTag();
            }
        }
        LogUtils.d("HomeListAdapterV5", "viewType-->" + viewType);
        // Type 1 binding. recommend_type picks the card: 1 or 3 gives a normal or VIP card, 2 a
        // topic image card, 4 a coupon card, and any other value a plain card.
        if (viewType == 1) {
            final ItemHolder itemHolder = holder;
            final JSONObject item = list.get(position);
            LogUtils.d("HomeListAdapterV5", "item-->" + item);
            String title = item.optString("name");
            String subTitle = item.optString("a_name");
            holder.title.setText(title);
            // optString returns an empty string for a missing key, so an absent a_name hides the
            // subtitle.
            if (subTitle == null || subTitle.equals("")) {
                holder.aTitle.setVisibility(View.GONE);
            } else {
                holder.aTitle.setVisibility(View.VISIBLE);
                holder.aTitle.setText(subTitle);
            }
            //排行榜
            JSONObject leaderBoardObj = item.optJSONObject("rank_info");
            // The rank badge shows only when rank_info is a non-empty object with is_show equal to
            // 1, and it then hides the subtitle to make room. Each color field must be a valid
            // color string because Color.parseColor throws on anything else, including the empty
            // string from a missing key, and the layout must give both badge views a
            // GradientDrawable background for the casts.
            if (leaderBoardObj != null && leaderBoardObj.length() > 0) {
                LogUtils.d("首页列表排行榜",leaderBoardObj.toString());
                if (leaderBoardObj.optInt("is_show") == 1) {
                    LogUtils.d("首页列表排行榜",leaderBoardObj.toString());
                    holder.leaderBoard.setVisibility(View.VISIBLE);
                    holder.aTitle.setVisibility(View.GONE);
                    Glide.with(activity)
                            .load(leaderBoardObj.optString("icon"))
                            .placeholder(R.drawable.icon_ranking)
                            .into(holder.leaderBoardImg);
                    GradientDrawable drawable = (GradientDrawable) holder.leaderBoardImg.getBackground();
                    drawable.setColor(Color.parseColor(leaderBoardObj.optString("icon_bg")));
                    holder.leaderBoardName.setText(leaderBoardObj.optString("title"));
                    holder.leaderBoardName.setTextColor(Color.parseColor(leaderBoardObj.optString("font_color")));
                    GradientDrawable drawable1 = (GradientDrawable) holder.leaderBoardName.getBackground();
                    drawable1.setColor(Color.parseColor(leaderBoardObj.optString("font_bg")));
                } else {
                    holder.leaderBoard.setVisibility(View.GONE);
                }
            } else {
                holder.leaderBoard.setVisibility(View.GONE);
            }

            holder.num.setText(item.optString("use_num"));
            // is_full equal to 1 overlays the full marker on the image; any other value or a
            // missing key hides it.
            if (item.optInt("is_full") == 1) {
                holder.numOver.setVisibility(View.VISIBLE);
            } else {
                holder.numOver.setVisibility(View.GONE);
            }
            // Both the normal and the topic box get a white background with 6dp corners and a
            // faint 1dp shadow on every bind, whichever box ends up visible.
            ShadowDrawable.setShadowDrawable(
                    holder.upperBox,
                    Color.WHITE,
                    DensityUtils.dp2px(activity, 6),
                    Color.parseColor("#33e8e8e8"),
                    DensityUtils.dp2px(activity, 1),
                    0,
                    0
            );
            ShadowDrawable.setShadowDrawable(
                    holder.upperBoxTopic,
                    Color.WHITE,
                    DensityUtils.dp2px(activity, 6),
                    Color.parseColor("#33e8e8e8"),
                    DensityUtils.dp2px(activity, 1),
                    0,
                    0
            );
            // Hidden first so that only the VIP branch below shows it; a recycled row that last
            // showed a VIP card would otherwise keep the box.
            holder.vipBox.setVisibility(View.GONE);
            // 0 . 普通卡片
            // 1 . VIP精选活动
            // 2 . 专题卡片
            // 3. 多图
            if(item.optInt("recommend_type") == 1 || item.optInt("recommend_type") == 3 ) {
                // recommend_type 1 and 3 share this card; is_vip_act equal to 1 switches to the
                // VIP box, otherwise the normal box shows.
                LogUtils.d("recommend_type","1||2");
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                if (item.optInt("is_vip_act") == 1) {
                    holder.upperBox.setVisibility(View.GONE);
                    holder.upperBoxTopic.setVisibility(View.GONE);
                    holder.vipBox.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.vipImg.getLayoutParams();
                    LinearLayout.LayoutParams imgParent = (LinearLayout.LayoutParams) holder.imgParent.getLayoutParams();
                    // The VIP image and its parent are squared to 30% of the screen width, for
                    // example 324 px on a 1080 px screen; the normal image gets the same size
                    // further down.
                    imgParent.height = (int) (MyUtils.getWidth(activity) * 0.3F);
                    imgParent.width = (int) (MyUtils.getWidth(activity) * 0.3F);
                    imgParams.height = (int) (MyUtils.getWidth(activity) * 0.3F);
                    imgParams.width = (int) (MyUtils.getWidth(activity) * 0.3F);
                    Glide.with(activity)
                            .load(item.optString("img"))
                            .placeholder(R.drawable.head_default)
                            .into(holder.vipImg);

                    holder.vipTitle.setText(item.optString("name"));
                    holder.vipATitle.setText(item.optString("a_name"));
                    holder.vipPrice.setText(item.optString("real_price").trim());
                    // An org_price of exactly "0" hides the struck original price; a missing key
                    // gives "" and still shows the box with only the currency sign.
                    if (item.optString("org_price").equals("0")) {
                        holder.notVipPriceBox.setVisibility(View.GONE);
                    } else {
                        holder.notVipPriceBox.setVisibility(View.VISIBLE);
                        holder.notVipPrice.setText("￥" + item.optString("org_price").trim());
                    }
                    // The button keeps its previous text when btn_msg is empty, so a recycled row
                    // can show the label of an earlier item.
                    if (item.optString("btn_msg").trim() != null && !item.optString("btn_msg").trim().equals("")) {
                        holder.vipBtn.setText(item.optString("btn_msg").trim());
                    }
                } else {
                    holder.upperBox.setVisibility(View.VISIBLE);
                    holder.vipBox.setVisibility(View.GONE);
                    if (item.optString("btn_msg").trim() != null && !item.optString("btn_msg").trim().equals("")) {
                        holder.btn.setText(item.optString("btn_msg").trim());
                    }
                }
                // Topic and coupon boxes are hidden and the in-flight claim flag is cleared,
                // because this row may have been a coupon card before.
                holder.upperBoxTopic.setVisibility(View.GONE);
                holder.clCoupon.setVisibility(View.GONE);
                holder.gettingCoupon = false;
                holder.priceNew.setVisibility(View.VISIBLE);

                // optDouble gives NaN for a missing or non-numeric real_price, and NaN > 0 is
                // false, so such items show the free label at 20sp and hide the price tag; a
                // positive price shows at 24sp.
                if (item.optDouble("real_price") > 0) {
                    holder.priceNew.setText(item.optString("real_price").trim());
                    holder.priceNew.setTextSize(24);
                    holder.tagNew.setVisibility(View.VISIBLE);
                } else {
                    holder.priceNew.setText("免费");
                    holder.priceNew.setTextSize(20);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(activity, 35));
                    ll.leftMargin = DensityUtils.dp2px(activity, 8);
                    holder.tagNew.setVisibility(View.GONE);
                }
                // A non-empty subsidy_money shows the subsidy row and loads subsidy_pic into its
                // icon, with home_item_vip as placeholder.
                if (item.optString("subsidy_money") == null || item.optString("subsidy_money").equals("")) {
                    holder.vipLL.setVisibility(View.GONE);
                } else {
                    LogUtils.d("subsidyMoney", item.optString("name"));
                    holder.vipLL.setVisibility(View.VISIBLE);
                    holder.subsidyText.setText(item.optString("subsidy_money"));
                    Glide.with(activity)
                            .load(item.optString("subsidy_pic"))
                            .placeholder(R.drawable.home_item_vip)
                            .into(holder.vipIcon);
                }
                LogUtils.d("新增参数", "use_coupon" + item.optString("use_coupon"));
                LogUtils.d("新增参数", "hot" + item.optString("hot"));
                // use_coupon is shown as given, as a text line under the price, when present.
                if (item.optString("use_coupon") == null || item.optString("use_coupon").equals("")) {
                    holder.afterCoupon.setVisibility(View.GONE);
                } else {
                    holder.afterCoupon.setVisibility(View.VISIBLE);
                    holder.afterCoupon.setText(item.optString("use_coupon"));
                }

                // Only hot equal to 1 shows the bestseller badge; missing or other values hide it.
                if (item.optString("hot") != null && item.optInt("hot") == 1) {
                    holder.explosiveModels.setVisibility(View.VISIBLE);
                } else {
                    holder.explosiveModels.setVisibility(View.GONE);
                }

                FrameLayout.LayoutParams explosivemvp = (FrameLayout.LayoutParams) holder.explosiveModelsVip.getLayoutParams();
                // Centers a 74dp-wide badge inside the image that is 30% of the screen wide.
                // Example: on a 1080 px screen at density 3, (324 - 222) / 2 = 51 px left margin.
                // The subsidy badge below gets the same margin.
                explosivemvp.setMargins(((int) (MyUtils.getWidth(activity) * 0.3F) - DensityUtils.dp2px(activity,74)) / 2, 0, 0, 0);

                FrameLayout.LayoutParams subsidyslp = (FrameLayout.LayoutParams) holder.subsidy100.getLayoutParams();
                subsidyslp.setMargins(((int) (MyUtils.getWidth(activity) * 0.3F) - DensityUtils.dp2px(activity,74)) / 2, 0, 0, 0);

                // An empty bonus_pic hides the subsidy badge; otherwise it loads, but only while
                // the activity is still alive as MyUtils.isDestroy reports.
                if (item.optString("bonus_pic").equals("")) {
                    holder.subsidy100.setVisibility(View.GONE);
                } else {
                    holder.subsidy100.setVisibility(View.VISIBLE);
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(item.optString("bonus_pic"))
                                .placeholder(R.drawable.home_icon_100)
                                .into(holder.subsidy100);
                    }
                }
                // is_over equal to 1 shows the ended icon and centers it horizontally in a 125dp
                // space once it has been measured.
                if (item.optString("is_over") != null && item.optInt("is_over") == 1) {
                    holder.iconDown.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.iconDown.getLayoutParams();
                    // The icon's width is known only after layout, so the margin is set in a
                    // posted runnable: (125dp - measured width) / 2, for example (375 - 135) / 2 =
                    // 120 px at density 3.
                    holder.iconDown.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = itemHolder.iconDown.getMeasuredWidth();
                            lp.setMargins((DensityUtils.dp2px(activity, 125) - width) / 2, 0, 0, 0);
                        }
                    });
                } else {
                    holder.iconDown.setVisibility(View.GONE);
                }

                // A literal "null" string counts as no address, as do a missing key and an empty
                // value; any other text shows with the pin icon.
                if (item.optString("address") != null && item.optString("address").length() > 0 && !item.optString("address").equals("null")) {
                    holder.address.setText(item.optString("address"));
                    holder.locationIcon.setVisibility(View.VISIBLE);
                } else {
                    // With no address, a distance label needs a non-null point that isn't at 0,0
                    // and item coordinates that are both positive; otherwise the label is cleared
                    // and the pin hidden.
                    if (point != null && (point.x != 0 || point.y != 0)) {
                        double lon = item.optDouble("lon");
                        double lat = item.optDouble("lat");
                        if (lon > 0 && lat > 0) {
                            // GetDistance is divided by 1000 and labeled km, so it returns meters.
                            // Example: 2345 m gives 2.345, which the #.# format rounds to "2.3km";
                            // 150400 m gives 150.4, shown as "150km". Below 1 km this branch still
                            // uses km, so 640 m shows "0.6km".
                            double distance = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;
                            String juLi = "";
                            if (distance >= 100) {
                                juLi += ((int) (Math.round(distance)));
                                juLi += KM;
                            } else {
                                DecimalFormat df = new DecimalFormat("#.#");
                                juLi = df.format(distance);
                                juLi += KM;
                            }
                            holder.address.setText(juLi);
                            holder.locationIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.address.setText("");
                            holder.locationIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.address.setText("");
                        holder.locationIcon.setVisibility(View.GONE);
                    }
                }
                LogUtils.d("HomeListAdapterV5_vip", "is_vip_act" + item.optInt("is_vip_act"));
            } else if (item.optInt("recommend_type") == 2) {
                // Topic card: grey row background, only the topic box visible, and only the top
                // two corners of the card rounded.
                Log.d("recommend_type","3");
                holder.itemView.setBackgroundColor(Color.parseColor("#F8F8F8"));
                holder.upperBox.setVisibility(View.GONE);
                holder.priceNew.setVisibility(View.GONE);
                holder.clCoupon.setVisibility(View.GONE);
                holder.gettingCoupon = false;
                holder.upperBoxTopic.setVisibility(View.VISIBLE);
                // The topic views are looked up again from convertView on every bind; they resolve
                // to the same views the holder already holds.
                holder.imgTopic = (ImageView) convertView.findViewById(R.id.img_topic);
                holder.titleTopic = (TextView) convertView.findViewById(R.id.title_topic);
                holder.radiusCardViewTopic.setRadiu(activity, 10, 10, 0,0);
                holder.titleTopic.setText(title);
            } else if(item.optInt("recommend_type") == 4) {
                // Coupon card: only the coupon box is visible, and the name, money and desc lines
                // each hide when their value is empty.
                Log.d("recommend_type","4");
                holder.upperBox.setVisibility(View.GONE);
                holder.upperBoxTopic.setVisibility(View.GONE);
                holder.priceNew.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.clCoupon.setVisibility(View.VISIBLE);
                String couponName = item.optString("name");
                if (TextUtils.isEmpty(couponName)) {
                    holder.couponInfoText.setVisibility(View.GONE);
                } else {
                    holder.couponInfoText.setVisibility(View.VISIBLE);
                    holder.couponInfoText.setText(couponName);
                }
                // Every bind re-enables claiming and clears the in-flight flag, so a row the
                // server refused earlier can be tapped again after it scrolls back.
                holder.gettingCoupon = false;
                holder.canGetCoupon = true;
                String couponMoney = item.optString("money");
                if (TextUtils.isEmpty(couponMoney)) {
                    holder.couponMoneyText.setVisibility(View.GONE);
                } else {
                    holder.couponMoneyText.setVisibility(View.VISIBLE);
                    holder.couponMoneyText.setText(couponMoney);
                }

                String couponDesc = item.optString("desc");
                if (TextUtils.isEmpty(couponDesc)) {
                    holder.couponLimitText.setVisibility(View.GONE);
                } else {
                    holder.couponLimitText.setVisibility(View.VISIBLE);
                    holder.couponLimitText.setText(couponDesc);
                }

                // Captured for the click listener: pic_type 1 opens the coupon url in
                // MyBoxActivity, and pic_type 2 claims it with a network request.
                final int couponPicType = item.optInt("pic_type");
                final String couponUrl = item.optString("url");

                HomeListCouponStateHolder stateHolder = findHolderByPosition(position);
                // With no state holder for this position the coupon counts as available; a holder
                // whose possession status is 1 counts as already claimed, and any other status as
                // available.
                final boolean available = stateHolder == null ? true : stateHolder.getCouponPossessionStatus() == 1 ? false : true;
                    if (available) {
                        holder.couponBuyBtnText.setText("立即领取");
                    } else {
                        holder.couponBuyBtnText.setText("已领取");
                    }

                // A new listener replaces the previous one on each bind, so it always acts on the
                // current item's url and state. Taps do nothing once the coupon is claimed or
                // after an unrecognized server reply has cleared canGetCoupon.
                holder.couponBuyBtnText.setOnClickListener(v -> {
                    if (available && itemHolder.canGetCoupon) {
                        // pic_type 1 opens the url page with the slide-in animation; other
                        // pic_type values besides 1 and 2 make the tap do nothing.
                        if (couponPicType == 1) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", couponUrl);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,
                                R.anim.right_slide_none);
                        } else if (couponPicType == 2) {
                            // gettingCoupon blocks repeat taps while a claim request is running.
                            // onSuccess and onError clear it, and every bind resets it to false.
                            if (itemHolder.gettingCoupon) return;
                            else {
                                itemHolder.couponBuyBtnText.setText("领取中...");
                                itemHolder.gettingCoupon = true;
                                // The common query parameters from AppUtils are appended with &
                                // when the url already has a query and with ? otherwise, e.g.
                                // a?x=1 becomes a?x=1&params while a becomes a?params.
                                String urls = "";
                                if (!TextUtils.isEmpty(couponUrl)) {
                                    if (couponUrl.contains("?")) {
                                        urls = couponUrl + "&" + AppUtils.getCommonParams(activity);
                                    } else {
                                        urls = couponUrl + "?" + AppUtils.getCommonParams(activity);
                                    }
                                }
                                LogUtils.d("MainHandlerGlobal", urls.toString());
                                // OkGo runs the GET and calls back with the response body as text;
                                // the body is matched by substring, not parsed.
                                OkGo
                                        .get(urls)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                // Three known reply texts all end with the claimed
                                                // label. Only the success and claiming-ended replies
                                                // record status 1 in the state holder, so a later
                                                // rebind also shows the row as claimed; the
                                                // already-claimed reply changes only the label.
                                                if (s.contains("已经领取过")) {
                                                    itemHolder.couponBuyBtnText.setText("已领取");
                                                } else if (s.contains("领取成功")) {
                                                    setGetCouponState(stateHolder, 1);
                                                    itemHolder.couponBuyBtnText.setText("已领取");

                                                } else if (s.contains("优惠券领取结束")) {
                                                    setGetCouponState(stateHolder, 1);

                                                    itemHolder.couponBuyBtnText.setText("已领取");
                                                } else {
                                                    // An unrecognized reply restores the claim label but
                                                    // clears canGetCoupon, so further taps are ignored
                                                    // until the row is rebound.
                                                    itemHolder.couponBuyBtnText.setText("立即领取");
                                                    itemHolder.canGetCoupon = false ; // 修改标志位
                                                }

                                                itemHolder.gettingCoupon = false;
                                            }

                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                itemHolder.couponBuyBtnText.setText("立即领取");
                                                itemHolder.gettingCoupon = false;
                                            }
                                        });
                            }
                        }
                    }
                });
            }else{
                // Any other recommend_type shows the normal box without price or coupon.
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.upperBox.setVisibility(View.VISIBLE);
                holder.priceNew.setVisibility(View.GONE);
                holder.clCoupon.setVisibility(View.GONE);
                holder.gettingCoupon = false;
            }
            // The normal image and its parent are squared to 30% of the screen width on every type
            // 1 bind, whatever card is visible.
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
            LinearLayout.LayoutParams imgParent = (LinearLayout.LayoutParams) holder.imgParentNormal.getLayoutParams();
            imgParent.height = (int) (MyUtils.getWidth(activity) * 0.3F);
            imgParent.width = (int) (MyUtils.getWidth(activity) * 0.3F);
            imgParams.height = (int) (MyUtils.getWidth(activity) * 0.3F);
            imgParams.width = (int) (MyUtils.getWidth(activity) * 0.3F);

            Glide.with(activity)
                    .load(item.optString("img"))
                    .placeholder(R.drawable.head_default)
                    .into(holder.img);
            LogUtils.d("专题图片","pic-->"+item.optString("pic"));
            // The topic image is loaded with a listener that resizes the view to the image's shape
            // once the drawable is ready; returning false lets Glide still put the drawable into
            // the view.
            Glide.with(activity)
                    .load(item.optString("pic"))
                    .placeholder(R.drawable.activity_bg_default_275)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Target box: the screen width less 20dp at a 1125:510 aspect.
                            // Example: a 1080 px screen at density 3 gives 1020 px wide and 1020 *
                            // 510 / 1125 = 462 px high.
                            int height =  (DeviceUtils.getScreenWidth(activity)-DensityUtils.dp2px(activity,20))*510/1125;
                            int showHeight = height;
                            int width = DeviceUtils.getScreenWidth(activity)-DensityUtils.dp2px(activity,20);
                            int showWidth = width;

                            int scorceHeight = resource.getIntrinsicHeight();
                            int scorceWidth = resource.getIntrinsicWidth();

                            // Both ratios use integer division and are truncated, so a 2.2 and a
                            // 2.9 ratio both read as 2. A source with a zero intrinsic height
                            // would divide by zero here.
                            int viewScale = width/height;
                            int scorceScale = scorceWidth/scorceHeight;

                            // When the source is no wider than the box, the image fills the width
                            // and is cropped vertically. Example: a 1200 by 600 source in a 1020
                            // by 462 box gives showHeight 1020 * 600 / 1200 = 510, and a top
                            // margin of -(510 - 462) / 2 = -24 centers it.
                            if(viewScale>=scorceScale){
                                showHeight = width * scorceHeight/ scorceWidth;
                                itemHolder.imgTopic.getLayoutParams().height  = showHeight;
                                int gapHeight = (int)( (showHeight-height)/2.0);
                                LogUtils.d("gapHeight","height-->"+height);
                                LogUtils.d("gapHeight","showHeight-->"+showHeight);
                                LogUtils.d("gapHeight","gapHeight-->"+gapHeight);
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemHolder.imgTopic.getLayoutParams();
                                lp.setMargins(
                                        DensityUtils.dp2px(activity,1),
                                        -gapHeight,
                                        DensityUtils.dp2px(activity,1),
                                        0
                                );
                            }

                            // When the source is wider, the height is kept and the width grows.
                            // Example: a 1500 by 500 source gives ratio 3 > 2, so showWidth = 1500
                            // * 462 / 500 = 1386 px.
                            if(viewScale<scorceScale){
                                showWidth = scorceWidth * height / scorceHeight;
                                itemHolder.imgTopic.getLayoutParams().width  = showWidth;
                            }

                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.imgTopic);
            LogUtils.d("首页图片的地址",item.optString("pic"));
            LinearLayout.LayoutParams flImgBox = (LinearLayout.LayoutParams) holder.flImageBox.getLayoutParams();
            // The frame around the topic image is set to the same 1125:510 height as the
            // listener's box, so it clips the resized image.
            flImgBox.height = (DeviceUtils.getScreenWidth(activity)-DensityUtils.dp2px(activity,20))*510/1125;
            holder.flImageBox.setLayoutParams(flImgBox);


            String flagPicUrl = item.optString("flag_pic");
            // flag_pic loads through the application context; an empty value hides the flag so a
            // recycled row doesn't keep an old one.
            if (!TextUtils.isEmpty(flagPicUrl)) {
                holder.flagPic.setVisibility(View.VISIBLE);
                Glide.with(MyApplication.context)
                        .load(flagPicUrl)
                        .into(holder.flagPic);

            } else {
                holder.flagPic.setVisibility(View.GONE);
            }


        } else if (viewType == 2) {
            // Type 2 binding: store cell with image, name, optional badge, distance, tags, score,
            // tickets and dividers.
            holder2.divider1.setLineWidth(1);
            JSONObject item = list.get(position);
            if (item != null) {
                // Loads small_pic with the mendian placeholder; the request is tagged with this
                // adapter.
                ImageInjector
                        .with(MyApplication.context)
                        .tag(this)
                        .load(item.optString("small_pic"))
                        .optional(new GlideAction() {
                            @Override
                            public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> builder) {
                                return builder.apply(new RequestOptions().placeholder(R.drawable.mendian));
                            }
                        })
                        .into(holder2.storeImg);
                // ToDBC is applied to the name before trimming; the image top margin that follows
                // is set to minus the font leading so the image lines up with the text.
                holder2.storeName.setText(StringHelper.ToDBC(item.optString("name")).trim());
                ((RelativeLayout.LayoutParams) holder2.storeImg.getLayoutParams()).topMargin = (int) -holder2.storeName.getPaint().getFontMetrics().leading;
                // A missing or non-numeric lon or lat reads as 0. point must be non-null here.
                double lon = item.optDouble("lon", 0);
                double lat = item.optDouble("lat", 0);
                // A distance is shown only when both coordinates are non-zero; otherwise the whole
                // location row is hidden.
                if (lon != 0 && lat != 0) {
                    holder2.llLocation.setVisibility(View.VISIBLE);
                    double distance = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;
                    DecimalFormat df;
                    String juLi = "";
                    // Three formats: 100 km or more rounds to whole km, under 1 km switches to
                    // meters with one decimal, and between uses one-decimal km. Example: 640 m
                    // gives 0.64 km, so the meter branch shows "640m"; 2345 m shows "2.3km";
                    // 150400 m shows "150km".
                    if (distance >= 100) {
                        juLi += ((int) (Math.round(distance)));
                        juLi += KM;
                    } else if (distance < 1) {
                        df = new DecimalFormat("#.#");
                        distance = Utils.GetDistance(point.x, point.y, lon, lat);
                        juLi = df.format(distance);
                        juLi += M;
                    } else {
                        df = new DecimalFormat("#.#");
                        juLi = df.format(distance);
                        juLi += KM;
                    }
                    holder2.distance.setText(juLi);
                } else {
                    holder2.llLocation.setVisibility(View.GONE);
                }

                String location = item.optString("mall");
                LinearLayout.LayoutParams distanceLp = (LinearLayout.LayoutParams) holder2.distance.getLayoutParams();
                // With a mall name the distance sits 15dp after it; without one the name is hidden
                // and the distance moves flush left.
                if (!TextUtils.isEmpty(location)) {
                    holder2.location.setVisibility(View.VISIBLE);
                    distanceLp.leftMargin = DensityUtils.dp2px(activity, 15);
                } else {
                    holder2.location.setVisibility(View.GONE);
                    distanceLp.leftMargin = 0;
                }

                holder2.location.setText(location);
                Log.e("StoreAda15", item.toString());
                String store_advert = item.optString("icon");
                // type picks the style: 0 is the good-rating style and 1 the free style. The good
                // value is read but not used below.
                int good = item.optInt("type");
                int good5 = item.optInt("good");
                String replyField = item.optString("reply_num");
                /**
                 * type: 好评(0)
                 免费(1)
                 */

                if (store_advert != null && store_advert.length() != 0) {
                    holder2.storeAdvert.setVisibility(View.VISIBLE);
                    holder2.storeAdvert.setText(store_advert);
                    int res = good == 0 ? R.drawable.bg_good: R.drawable.bg_free;
                    holder2.storeAdvert.setBackgroundResource(res);
                    // The name area is the screen width less 136dp, e.g. 1080 - 408 = 672 px at
                    // density 3, and the name is capped at 70% of it.
                    nameAreaWidth = DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity,136);
                    holder2.storeName.setMaxWidth((int) (nameAreaWidth * 0.7f));
                    // The adapter fields nameAreaWidth, advertW and storeNameWidth are shared by
                    // all rows, so adjustAdvert reads whatever values the latest bind or layout
                    // wrote.
                    holder2.storeName.measure(0,0);
                    holder2.storeAdvert.measure(0, 0);
                    advertW = holder2.storeAdvert.getWidth();
                    final StoreHolder storeHolder = holder2;
                    // The name's real width is known only after layout, so a one-shot global
                    // layout listener records it, resets the image top margin to its top padding
                    // and then calls adjustAdvert. The listener removes itself first so later
                    // layout passes don't repeat the work.
                    holder2.storeName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            storeHolder.storeName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            storeNameWidth = storeHolder.storeName.getWidth();
                            ((RelativeLayout.LayoutParams) storeHolder.storeImg.getLayoutParams()).topMargin = storeHolder.storeImg.getPaddingTop();
                            adjustAdvert(storeHolder);
                        }
                    });
                } else {
                    // Without a badge the guideline moves to 100%, giving the name the whole area.
                    holder2.clNameGuideline.setGuidelinePercent(1);
                    holder2.storeAdvert.setVisibility(View.GONE);
                }

                // Tags are copied from the tag array; a missing or empty array gives an empty
                // list.
                JSONArray ary = item.optJSONArray("tag");
                final List<String> tags = new ArrayList<>();
                if (ary != null && ary.length() > 0) {
                    for (int i = 0; i < ary.length(); i++) {
                        tags.add(ary.optString(i));
                    }
                }

                // Tag styling is set on every bind: white background, grey border, 2dp vertical
                // padding and 10sp text, with no outer padding.
                holder2.tagLayout.setBgColor(Color.WHITE);
                holder2.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
                int paddingV = DensityUtils.dp2px(activity, 2);
                holder2.tagLayout.setTagVerticalPadding(paddingV);
                holder2.tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 10));
                holder2.tagLayout.setPadding(0,0,0,0);
                if (ary != null && ary.length() > 0) {
                    holder2.tagLayout.setVisibility(View.VISIBLE);
                    holder2.tagLayout.setTags(tags);
                } else {
                    holder2.tagLayout.setTags(new ArrayList<String>());
                    holder2.tagLayout.setVisibility(View.GONE);
                }


                int paramColor;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder2.replyField.getLayoutParams();
                // Free stores (type 1) show white price text on the free background and hide stars
                // and tags. Other stores use orange prices and show stars from score.
                if (good == 1) {
                    paramColor = Color.parseColor("#FFFFFF");
                    holder2.replyField.setVisibility(View.VISIBLE);
                    holder2.starView.setVisibility(View.GONE);
                    holder2.tagLayout.setVisibility(View.GONE);
                    lp.leftMargin = 0;
                } else {
                    paramColor = Color.parseColor("#ED762F");
                    holder2.starView.setVisibility(View.VISIBLE);
                    holder2.tagLayout.setVisibility(View.VISIBLE);
                    String scoreString = item.optString("score");
                    if (!TextUtils.isEmpty(scoreString)) {
                        // score must parse as a float; an empty score hides the stars and the
                        // reply count moves flush left.
                        holder2.starView.setScores(Float.parseFloat(scoreString));
                    } else {
                        holder2.starView.setVisibility(View.GONE);
                        lp.leftMargin = 0;
                    }
                    // The reply count is hidden when its text has a 0 and no other digit, e.g.
                    // "0" but not "10".
                    if (!replyField.contains("0") || replyField.matches("(?s).*[1-9].*")) {
                        holder2.replyField.setVisibility(View.VISIBLE);
                    } else {
                        holder2.replyField.setVisibility(View.GONE);
                    }
                    // For non-free stores the reply count always ends 15dp from the stars,
                    // overriding the zero margin set when the score is empty.
                    lp.leftMargin = DensityUtils.dp2px(activity,15);
                }
                holder2.replyField.setLayoutParams(lp);
                holder2.replyField.setText(replyField);

                // The ticket box is cleared on every bind, since the row may be recycled, then
                // rebuilt with one horizontal line per ticket.
                JSONArray tickets = item.optJSONArray("ticket");
                if (activity == null || tickets == null || tickets.length() <= 0) {
                    holder2.llTicketBox.removeAllViews();
                } else {
                    int num = tickets.length();
                    List<Float> priceWidth = new ArrayList<>();
                    List<TextView> nameViews = new ArrayList<>();
                    holder2.llTicketBox.removeAllViews();
                    for (int i = 0; i < num; i++) {
                        JSONObject ticket = tickets.optJSONObject(i);
                        LinearLayout linearLayout = new LinearLayout(activity);
                        TextView priceView = new TextView(activity);
                        TextView nameView = new TextView(activity);
                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams leftlp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams rightlp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // Lines after the first are spaced 8dp apart; each holds the price first,
                        // then a single-line name cut with an ellipsis.
                        if (i != 0) {
                            ll.topMargin = DensityUtils.dp2px(activity, 8);
                        }
                        linearLayout.setLayoutParams(ll);
                        rightlp.leftMargin = DEFAULT_MARGIN_LEFT;
                        rightlp.gravity = Gravity.CENTER_VERTICAL;
                        leftlp.gravity = Gravity.CENTER_VERTICAL;

                        priceView.setLayoutParams(leftlp);
                        nameView.setLayoutParams(rightlp);

                        priceView.setTextColor(paramColor);
                        priceView.setText(ticket.optString("money"));
                        priceView.setTextSize(13);
                        nameView.setMaxLines(1);
                        nameView.setTextSize(13);
                        nameView.setEllipsize(TextUtils.TruncateAt.END);
                        nameView.setTextColor(Color.parseColor("#2c2d2e"));
                        nameView.setText(ticket.optString("name"));

                        // Free stores draw the price at 11sp with the free background and 2dp side
                        // padding; others draw it at 13sp on white.
                        if (good == 1) {
                            priceView.setTextSize(11);
                            priceView.setPadding(paddingV, 0, paddingV, 0);
                            priceView.setBackgroundResource(R.drawable.bg_free);
                        } else {
                            priceView.setTextSize(13);
                            priceView.setBackgroundColor(Color.WHITE);
                        }
                        // Each price's text width is measured with the view's paint and collected
                        // with its name view for adjustTextViews.
                        float content = priceView.getPaint().measureText(ticket.optString("money"));
                        priceWidth.add(content);
                        nameViews.add(nameView);
                        linearLayout.addView(priceView);
                        linearLayout.addView(nameView);
                        holder2.llTicketBox.addView(linearLayout);
                    }
                    adjustTextViews(priceWidth, nameViews);
                }

                String recentVoucherText = item.optString("recent");
                if (recentVoucherText == null || recentVoucherText.length() == 0) {
                    holder2.recentVoucherInfo.setVisibility(View.GONE);
                } else {
                    holder2.recentVoucherInfo.setVisibility(View.VISIBLE);
                    holder2.recentVoucherInfo.setText(recentVoucherText);
                }
                // Divider rules: the last row hides divider1 (INVISIBLE keeps its space) unless
                // the business-area name is showing, and other rows show divider1 and show
                // divider2 only with the business-area name.
                int businessAreaNameVisibility = holder2.businessAreaName.getVisibility();

                if (position == getCount() - 1) {
                    if (businessAreaNameVisibility == View.GONE) {
                        holder2.divider1.setVisibility(View.INVISIBLE);
                    } else {
                        holder2.divider1.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder2.divider1.setVisibility(View.VISIBLE);
                    if (businessAreaNameVisibility == View.GONE) {
                        holder2.divider2.setVisibility(View.GONE);
                    } else {
                        holder2.divider2.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (viewType == 3) {
            // Type 3 binding: the divider is hidden only on the last row.
            holder3.divider.setLineWidth(1);
            if (position == list.size() - 1) {
                holder3.divider.setVisibility(View.INVISIBLE);
            } else {
                holder3.divider.setVisibility(View.VISIBLE);
            }
            int screenWidth = MyUtils.getWidth(activity);
            RelativeLayout.LayoutParams quanImgParams = (RelativeLayout.LayoutParams) holder3.quanImg.getLayoutParams();
            LinearLayout.LayoutParams quanNameParams = (LinearLayout.LayoutParams) holder3.quanName.getLayoutParams();
            LinearLayout.LayoutParams quanGetParams = (LinearLayout.LayoutParams) holder3.quanGet.getLayoutParams();
            RelativeLayout.LayoutParams textLL = (RelativeLayout.LayoutParams) holder3.textLL.getLayoutParams();
            // Sizes come from the screen width. Example: on 1080 px the text box is 1080 * 7 / 18
            // = 420 px wide and 420 * 85 / 420 = 85 px high, and the coupon image gets the same
            // size.
            textLL.width = screenWidth * 7 / 18;
            textLL.height = screenWidth * 7 / 18 * 85 / 420;
            //手机宽度*7/18
            int containWidht = screenWidth * 7 / 18;
            quanImgParams.width = containWidht;
            quanImgParams.height = containWidht * 85 / 420;
            //手机宽度*7/18*86/140
            containWidht = screenWidth * 7 / 18;
            // The 420 px box splits into 86/140 for the coupon name and 54/140 for the claim text,
            // 258 and 162 px on a 1080 px screen.
            quanNameParams.width = containWidht * 86 / 140;
            quanGetParams.width = containWidht * 54 / 140;
            holder3.quanName.setGravity(Gravity.CENTER);
            holder3.quanGet.setGravity(Gravity.CENTER);
            Glide.with(activity).load(list.get(position).optString("pic")).apply(new RequestOptions().placeholder(R.drawable.ic_launcher)).into(holder3.storeImg);
            holder3.textStoreName.setText(list.get(position).optString("mall_nm"));
            holder3.distance.setText(list.get(position).optString("juli"));
            holder3.quanName.setText(list.get(position).optString("title"));
            holder3.quanGet.setText("领取");
            // Each bind replaces the row's click listener, which opens the item's url in
            // MyBoxActivity; the position captured is the one just bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", list.get(position).optString("url"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_none);
                }
            });
        }else if(viewType == 4){
            JSONObject jsonObject  = list.get(position);
            LogUtils.d("HomeListAdapterV5","vipObj->"+jsonObject);
            // Type 4 binding: a header with title, remark and icon that opens url when tapped,
            // then a strip of product cells from the data array.
            holder0.vipName.setText(jsonObject.optString("title"));
            holder0.vipAname.setText(jsonObject.optString("remark"));
            Glide.with(activity)
                    .load(jsonObject.optString("pic"))
                    .placeholder(R.drawable.home_item_vip)
                    .into(holder0.vipIcon);
            JSONArray array = jsonObject.optJSONArray("data");
            holder0.upperBoxVip.setOnClickListener(v -> {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url",jsonObject.optString("url"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });

            // The strip is emptied and refilled on every bind, so each cell is freshly inflated
            // and starts from its layout defaults.
            holder0.homeVipLayout.removeAllViews();
            for (int i = 0; i < array.length(); i++) {
                final View contentView = LayoutInflater.from(activity).inflate(R.layout.home_item_vip, holder0.homeVipLayout, false);
                FrameLayout parentLayout = (FrameLayout) contentView.findViewById(R.id.parent);
                RelativeLayout contentLayout = (RelativeLayout) contentView.findViewById(R.id.content_ll);
                ImageView imgView = (ImageView) contentView.findViewById(R.id.img);
                TextView itemTitle = (TextView) contentView.findViewById(R.id.item_title);
                TextView priceTag = (TextView) contentView.findViewById(R.id.price_unit);
                TextView price = (TextView) contentView.findViewById(R.id.price);
                TextView orgPrice = (TextView) contentView.findViewById(R.id.old_price);
                LinearLayout isActLl = (LinearLayout) contentView.findViewById(R.id.is_act);
                LinearLayout notActLl = (LinearLayout) contentView.findViewById(R.id.not_act);
                TextView itemBtn = (TextView) contentView.findViewById(R.id.item_btn);
                RelativeLayout imgBox = (RelativeLayout) contentView.findViewById(R.id.img_Rel);
                TextView vipSubsidyText = (TextView) contentView.findViewById(R.id.subsidy_text);
                LinearLayout.LayoutParams parentLayoutParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
                FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                FrameLayout.LayoutParams imgViewParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
                RelativeLayout.LayoutParams imgBoxParams = (RelativeLayout.LayoutParams) imgBox.getLayoutParams();
                // Three cells fit across the screen: (width - 82dp) / 3, e.g. (1080 - 246) / 3 =
                // 278 px at density 3, used for the image height and content width.
                int w = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 82)) / 3;
                imgBoxParams.height = w;
                imgViewParams.height = w;
                contentParams.width = w;
                // The first cell has no left margin and each later one has 10dp.
                if (i == 0) {
                    parentLayoutParams.setMargins(0, 0, 0, 0);
                } else {
                    parentLayoutParams.setMargins(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                }
                parentLayout.setLayoutParams(parentLayoutParams);
                JSONObject obj = array.optJSONObject(i);
                Glide.with(activity)
                        .load(obj.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(imgView);
                itemTitle.setText(obj.optString("name"));

                // is_act equal to 1 shows the VIP price with the struck old price; other items
                // show a button labeled from btn and hide the subsidy text.
                if (obj.optInt("is_act") == 1) {
                    isActLl.setVisibility(View.VISIBLE);
                    notActLl.setVisibility(View.GONE);
                    price.setText(obj.optString("vip_price"));
                    orgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    if (obj.optString("old_price") != null && !obj.optString("old_price").equals("")) {
                        // The currency sign is added only to a non-empty old_price, and an
                        // old_price of exactly "0" hides the struck price.
                        orgPrice.setText("¥" + obj.optString("old_price"));
                    } else {
                        orgPrice.setText(obj.optString("old_price"));
                    }

                    if (obj.optString("old_price").equals("0")) {
                        orgPrice.setVisibility(View.GONE);
                    } else {
                        orgPrice.setVisibility(View.VISIBLE);
                    }

                    if (obj.optString("subsidy_money") == null || obj.optString("subsidy_money").equals("")) {
                        vipSubsidyText.setVisibility(View.GONE);
                    } else {
                        vipSubsidyText.setText(obj.optString("subsidy_money"));
                    }
                } else {
                    isActLl.setVisibility(View.GONE);
                    notActLl.setVisibility(View.VISIBLE);
                    itemBtn.setText(obj.optString("btn"));
                    vipSubsidyText.setVisibility(View.GONE);
                }
                holder0.homeVipLayout.addView(contentView);

                // The check runs after adding the cell, so the loop stops after the cell at index
                // 4 and the strip holds at most five cells.
                if (i > 3) {
                    break;
                }
            }
        } else {
            // Default binding for types 0 and other values. recommend_type 3 shows a business-area
            // row of clickable mall tags; anything else shows a store card.
            holder2.divider1.setLineWidth(1);
            JSONObject item = list.get(position);
            LogUtils.d("首页附近", item.toString());
            if (item != null) {
                // Business-area row: the store card and divider1 are hidden and the title, tag row
                // and divider2 are shown.
                if(item.optInt("recommend_type")==3){
                    holder2.upperBox.setVisibility(View.GONE);
                    holder2.divider1.setVisibility(View.GONE);

                    holder2.businessAreaName.setVisibility(View.VISIBLE);
                    holder2.businessAreaName.setText(item.optString("title"));
                    holder2.tagLayoutBusinessArea.setVisibility(View.VISIBLE);
                    holder2.divider2.setVisibility(View.VISIBLE);
                    holder2.divider2.setLineWidth(1);

                    JSONArray array = item.optJSONArray("mall");
                    if(array==null||array.length()<=0){
                        holder2.tagLayoutBusinessArea.setTags(new ArrayList<String>());
                        holder2.tagLayoutBusinessArea.setVisibility(View.GONE);
                    }else{
                        // tags and mallTags are filled in the same loop and skip the same null
                        // entries, so a tag's click position indexes the matching Tag.
                        final List<String> tags = new ArrayList<>();
                        final List<Tag> mallTags = new ArrayList<>();
                        for(int j = 0 ; j<array.length(); j++){
                            JSONObject obj = array.optJSONObject(j);
                            if(obj!=null){
                                tags.add(obj.optString("name"));
                                mallTags.add(new Tag(obj.optString("id"),obj.optString("name")));
                            }
                        }

                        holder2.tagLayoutBusinessArea.setTagBorderColor(Color.WHITE);
                        holder2.tagLayoutBusinessArea.setTagHorizontalPadding(DensityUtils.dp2px(activity , 10));
                        holder2.tagLayoutBusinessArea.setTagVerticalPadding(DensityUtils.dp2px(activity , 8));
                        holder2.tagLayoutBusinessArea.setTagRadius(DensityUtils.dp2px(activity , 14));
                        holder2.tagLayoutBusinessArea.setTagTextColor(Color.parseColor("#2D2E2F"));
                        holder2.tagLayoutBusinessArea.setTagBgColor(Color.parseColor("#F4F4F4"));


                        holder2.tagLayoutBusinessArea.setVerticalInterval(DensityUtils.dp2px(activity , 15));
                        holder2.tagLayoutBusinessArea.setHorizontalInterval(DensityUtils.dp2px(activity , 4));

                        holder2.tagLayoutBusinessArea.setVisibility(View.VISIBLE);
                        holder2.tagLayoutBusinessArea.setTags(tags);

                        holder2.tagLayoutBusinessArea.setTagClickListener(new TagView.OnTagClickListener() {
                            @Override
                            public void onTagClick(int position, String text,int type) {
                                // Opens MallDetailActivity with the tapped mall's identifier as
                                // mall_id.
                                Tag tag = mallTags.get(position);
                                if(tag!=null){
                                    LogUtils.d("首页标签点击","首页标签点击");
                                    Intent intent = new Intent(activity , MallDetailActivity.class);
                                    intent.putExtra("mall_id",tag.getIdentifier());
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            }
                        });
                    }

                }else{
                    // Store card: loads pic with the mendian placeholder, then the name, medal
                    // badge, distance, gifts, badges, tags, score and tickets.
                    ImageInjector
                            .with(MyApplication.context)
                            .tag(this)
                            .load(item.optString("pic"))
                            .optional(new GlideAction() {
                                @Override
                                public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> builder) {
                                    return builder.apply(new RequestOptions().placeholder(R.drawable.mendian));
                                }
                            })
                            .into(holder2.storeImg);
                    String title = StringHelper.ToDBC(item.optString("title")).trim();

                    holder2.storeName.setText(title);
                    JSONObject leaderBoardObj = item.optJSONObject("medal");
                    // Same badge rules as the type 1 rank badge, read from medal: shown only when
                    // is_show is 1, with valid color strings and GradientDrawable backgrounds
                    // required.
                    if (leaderBoardObj != null && leaderBoardObj.length() > 0) {
                        if (leaderBoardObj.optInt("is_show") == 1) {
                            holder2.leaderBoard.setVisibility(View.VISIBLE);
                            Glide.with(activity)
                                    .load(leaderBoardObj.optString("icon"))
                                    .placeholder(R.drawable.icon_ranking)
                                    .into(holder2.leaderBoardImg);
                            GradientDrawable drawable1 = (GradientDrawable) holder2.leaderBoardImg.getBackground();
                            drawable1.setColor(Color.parseColor(leaderBoardObj.optString("icon_bg")));

                            holder2.leaderBoardName.setText(leaderBoardObj.optString("title"));
                            holder2.leaderBoardName.setTextColor(Color.parseColor(leaderBoardObj.optString("font_color")));
                            GradientDrawable drawable = (GradientDrawable) holder2.leaderBoardName.getBackground();
                            drawable.setColor(Color.parseColor(leaderBoardObj.optString("font_bg")));
                        } else {
                            holder2.leaderBoard.setVisibility(View.GONE);
                        }
                    } else {
                        holder2.leaderBoard.setVisibility(View.GONE);
                    }
                    ((RelativeLayout.LayoutParams) holder2.storeImg.getLayoutParams()).topMargin = (int) -holder2.storeName.getPaint().getFontMetrics().leading;
                    // A missing or non-numeric lon or lat reads as 0. Unlike viewType 1 there is
                    // no zero check here, and point must be non-null.
                    double lon = item.optDouble("lon", 0);
                    double lat = item.optDouble("lat", 0);
                    // Both coordinates default to 0 and are used without a zero check, so a store
                    // missing them still gets a label computed from point and 0,0.
                    double distance = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;
                    DecimalFormat df;
                    String juLi = "";
                    boolean isFar = false;
                    // Same three formats as type 2. Whole-km labels above 1000 set isFar: for
                    // example 1500000 m gives "1500km", the two-letter suffix is stripped and 1500
                    // > 1000 hides the distance.
                    if (distance >= 100) {
                        juLi += ((int) (Math.round(distance)));
                        juLi += KM;
                        if (Float.parseFloat(juLi.substring(0, juLi.length() - 2)) > 1000) {
                            isFar = true;
                        }
                    } else if (distance < 1) {
                        df = new DecimalFormat("#.#");
                        distance = Utils.GetDistance(point.x, point.y, lon, lat);
                        juLi = df.format(distance);
                        juLi += M;
                    } else {
                        df = new DecimalFormat("#.#");
                        juLi = df.format(distance);
                        juLi += KM;
                        if (Float.parseFloat(juLi.substring(0, juLi.length() - 2)) > 1000) {
                            isFar = true;
                        }
                    }

                    if (isFar) {
                        holder2.distance.setVisibility(View.GONE);
                    } else {
                        holder2.distance.setVisibility(View.VISIBLE);
                        holder2.distance.setText(juLi);
                    }
                    String location = item.optString("mall");
                    holder2.location.setText(location);

                    // A non-empty prize_title shows the arrival gift line with that text.
                    if (item.optString("prize_title").equals(""))
                    {
                        holder2.llGiftArrival.setVisibility(View.GONE);
                    } else
                    {
                        holder2.llGiftArrival.setVisibility(View.VISIBLE);
                        holder2.arrivalGiftInfo.setText(item.optString("prize_title"));
                    }

                    // With is_brokerage equal to 1, the brokerage text goes to the top slot when
                    // there is no gift line and to the lower slot beside the gift otherwise; the
                    // other slot is hidden.
                    if (item.optInt("is_brokerage") == 1)
                    {
                        if (holder2.llGiftArrival.getVisibility() == View.GONE)
                        {
                            holder2.free_listen_top.setVisibility(View.VISIBLE);
                            holder2.free_listen_text_top.setText(item.optString("brokerage"));
                            holder2.free_listen.setVisibility(View.GONE);
                        } else
                        {
                            holder2.free_listen.setVisibility(View.VISIBLE);
                            holder2.free_listen_text.setText(item.optString("brokerage"));
                            holder2.free_listen_top.setVisibility(View.GONE);
                        }
                    } else {
                        holder2.free_listen_top.setVisibility(View.GONE);
                        holder2.free_listen.setVisibility(View.GONE);
                    }

                    String store_advert = item.optString("icon");
                    int storeType = item.optInt("type");
                    int good5 = item.optInt("good");
                    String replyField = item.optString("reply_num");
                    // show_level and level decide the level icon; see loadStoreLevel.
                    loadStoreLevel(holder2,item.optInt("show_level"),item.optInt("level"));
                    /* type: 好评(0)
                     免费(1)
                     */
                    //商家头标签
                    if (!TextUtils.isEmpty(store_advert)) {
                        // A non-empty icon shows the store badge; its text is cleared when hidden
                        // so a recycled row keeps no old value.
                        holder2.tvIdentifierIcon.setVisibility(View.VISIBLE);
                        holder2.tvIdentifierIcon.setText(store_advert);
                    } else {
                        holder2.tvIdentifierIcon.setVisibility(View.GONE);
                        holder2.tvIdentifierIcon.setText("");
                    }



                    //商家推广金标签
                    int isAd = item.optInt("is_ad");
                    // promoteField is styled with 11.5sp text, bg_promote and 4dp side padding,
                    // keeping the top and bottom padding it already has.
                    holder2.promoteField.setTextSize(11.5f);
                    holder2.promoteField.setText("推广");
                    holder2.promoteField.setBackgroundResource(R.drawable.bg_promote);
                    int paddingH = DensityUtils.dp2px(activity, 4);
                    holder2.promoteField.setPadding(
                            paddingH, holder2.promoteField.getTotalPaddingTop(),
                            paddingH, holder2.promoteField.getTotalPaddingBottom());
                    if (isAd == 1) {
                        holder2.promoteField.setVisibility(View.VISIBLE);
                    } else {
                        holder2.promoteField.setVisibility(View.GONE);
                    }

                    //标签布局
                    JSONArray ary = item.optJSONArray("tag");
                    List<String> tags = new ArrayList<>();
                    if (ary != null && ary.length() > 0) {
                        for (int i = 0; i < ary.length(); i++) {
                            tags.add(ary.optString(i));
                        }
                    }

                    // promoteField always ends hidden in this branch; the promotion mark is shown
                    // through tvIdentifierPromote instead, which is visible only when is_ad is 1.
                    holder2.promoteField.setVisibility(View.GONE);

                    holder2.tvIdentifierPromote.setVisibility(isAd == 1 ? View.VISIBLE : View.GONE);
                    holder2.tvIdentifierPromote.setText(isAd == 1 ? "推广" : "");

                    // The identifier row is hidden when both its badge and its promotion mark are
                    // hidden.
                    if (holder2.tvIdentifierIcon.getVisibility() == View.GONE
                            && holder2.tvIdentifierPromote.getVisibility() == View.GONE) {
                        holder2.llStoreIdentifiers.setVisibility(View.GONE);
                    } else {
                        holder2.llStoreIdentifiers.setVisibility(View.VISIBLE);
                    }


                    holder2.tagLayout.setBgColor(Color.WHITE);
                    // This card's tags use a lighter #DDDDDD border; otherwise they are styled as
                    // in type 2.
                    holder2.tagLayout.setTagBorderColor(Color.parseColor("#DDDDDD"));
                    int paddingV = DensityUtils.dp2px(activity, 2);
                    holder2.tagLayout.setTagVerticalPadding(paddingV);
                    holder2.tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 10));
                    holder2.tagLayout.setPadding(0,0,0,0);
                    if (ary != null && ary.length() > 0) {
                        holder2.tagLayout.setVisibility(View.VISIBLE);
                        holder2.tagLayout.setTags(tags);
                    } else {
                        holder2.tagLayout.setTags(new ArrayList<String>());
                        holder2.tagLayout.setVisibility(View.GONE);
                    }



                    int paramColor = Color.parseColor("#FFFFFF");
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder2.replyField.getLayoutParams();
                    // Free stores (type 1) hide stars and tags and keep the reply count flush
                    // left; other stores show stars and the numeric score.
                    if (storeType == 1) {
                        paramColor = Color.parseColor("#FFFFFF");
                        holder2.replyField.setVisibility(View.VISIBLE);
                        holder2.starView.setVisibility(View.GONE);
                        holder2.tagLayout.setVisibility(View.GONE);
                        lp.leftMargin = 0;
                    } else {
                        paramColor = Color.parseColor("#ED762F");
                        holder2.starView.setVisibility(View.VISIBLE);
                        String scoreString = item.optString("score");
                        double scoreDouble = item.optDouble("score");
                        if (!TextUtils.isEmpty(scoreString)) {
                            holder2.text_score.setVisibility(View.VISIBLE);
                            holder2.text_score.setText(scoreString + "分");
                            // The score text turns orange at 4.5 or above; a non-numeric score
                            // reads as NaN and stays dark.
                            if (scoreDouble >= 4.5) {
                                holder2.text_score.setTextColor(Color.parseColor("#FF6201"));
                            } else {
                                holder2.text_score.setTextColor(Color.parseColor("#2c2d2e"));
                            }
                        } else {
                            holder2.text_score.setVisibility(View.GONE);
                        }
                        // Same zero-only reply count rule as in type 2.
                        if (!replyField.contains("0") || replyField.matches("(?s).*[1-9].*")) {
                            holder2.replyField.setVisibility(View.VISIBLE);
                        } else {
                            holder2.replyField.setVisibility(View.GONE);
                        }
                        lp.leftMargin = DensityUtils.dp2px(activity,15);
                    }
                    holder2.replyField.setLayoutParams(lp);
                    holder2.replyField.setText(replyField);
                    // Ticket lines are built as in type 2, but prices always use red #F7362C text,
                    // 14sp until the type check below sets 11sp or 13sp.
                    JSONArray tickets = item.optJSONArray("ticket");
                    if (activity == null || tickets == null || tickets.length() <= 0) {
                        holder2.llTicketBox.removeAllViews();
                    } else {
                        int num = tickets.length();
                        List<Float> priceWidth = new ArrayList<>();
                        List<TextView> nameViews = new ArrayList<>();
                        holder2.llTicketBox.removeAllViews();
                        for (int i = 0; i < num; i++) {
                            JSONObject ticket = tickets.optJSONObject(i);
                            LinearLayout linearLayout = new LinearLayout(activity);
                            TextView priceView = new TextView(activity);
                            TextView nameView = new TextView(activity);
                            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            LinearLayout.LayoutParams leftlp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            LinearLayout.LayoutParams rightlp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            if (i != 0) {
                                ll.topMargin = DensityUtils.dp2px(activity, 8);
                            }
                            linearLayout.setLayoutParams(ll);
                            rightlp.leftMargin = DEFAULT_MARGIN_LEFT;
                            rightlp.gravity = Gravity.CENTER_VERTICAL;
                            leftlp.gravity = Gravity.CENTER_VERTICAL;

                            priceView.setLayoutParams(leftlp);
                            nameView.setLayoutParams(rightlp);

                            priceView.setText(ticket.optString("money"));
                            priceView.setTextColor(Color.parseColor("#F7362C"));
                            priceView.setTextSize(14);
                            nameView.setMaxLines(1);
                            nameView.setTextSize(13);
                            nameView.setEllipsize(TextUtils.TruncateAt.END);
                            nameView.setTextColor(Color.parseColor("#222222"));
                            nameView.setText(ticket.optString("name"));

                            if (storeType == 1) {
                                priceView.setTextSize(11);
                                priceView.setPadding(paddingV, 0, paddingV, 0);
                                priceView.setBackgroundResource(R.drawable.bg_free);
                            } else {
                                priceView.setTextSize(13);
                                priceView.setBackgroundColor(Color.WHITE);
                            }
                            float content = priceView.getPaint().measureText(ticket.optString("money"));
                            priceWidth.add(content);
                            nameViews.add(nameView);
                            linearLayout.addView(priceView);
                            linearLayout.addView(nameView);
                            holder2.llTicketBox.addView(linearLayout);
                        }
                        // Applies the shared left gap to every name once all lines are added.
                        adjustTextViews(priceWidth, nameViews);
                    }
                    String recentVoucherText = item.optString("recent");
                    if (recentVoucherText == null || recentVoucherText.length() == 0) {
                        holder2.recentVoucherInfo.setVisibility(View.GONE);
                    } else {
                        holder2.recentVoucherInfo.setVisibility(View.VISIBLE);
                        holder2.recentVoucherInfo.setText(recentVoucherText);
                    }
                    // Same divider rules as type 2, evaluated before the resets below.
                    int businessAreaNameVisibility = holder2.businessAreaName.getVisibility();

                    if (position == getCount() - 1) {
                        if (businessAreaNameVisibility == View.GONE) {
                            holder2.divider1.setVisibility(View.INVISIBLE);
                        } else {
                            holder2.divider1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder2.divider1.setVisibility(View.VISIBLE);
                        if (businessAreaNameVisibility == View.GONE) {
                            holder2.divider2.setVisibility(View.GONE);
                        } else {
                            holder2.divider2.setVisibility(View.VISIBLE);
                        }
                    }
                    // The store card, divider1 and hidden business-area views are set last, so a
                    // recycled view that last showed a recommend_type 3 row returns to the store
                    // layout.
                    holder2.upperBox.setVisibility(View.VISIBLE);
                    holder2.divider1.setVisibility(View.VISIBLE);
                    holder2.businessAreaName.setVisibility(View.GONE);
                    holder2.tagLayoutBusinessArea.setVisibility(View.GONE);
                    holder2.divider2.setVisibility(View.GONE);
                }

            }
        }
        // The same view is returned whether it was inflated or recycled; the holder stays in its
        // tag for the next bind.
        return convertView;
    }

    /**
     * Shared by every store row in type 2: getView writes nameAreaWidth and advertW, the layout
     * listener writes storeNameWidth, and adjustAdvert reads all three.
     */
    private int nameAreaWidth;
    private int storeNameWidth;
    private int advertW;

    /** 调整标签的间距并设置 */
    private void adjustTextViews(List<Float> priceWidth, List<TextView> nameViews) {
        // Returns without change when either list is null or empty, or when their sizes differ;
        // the two lists pair by index, one price width per name view.
        if (priceWidth == null || priceWidth.size() <= 0){
            return;
        }
        if (nameViews == null || nameViews.size() <= 0) {
            return;
        }
        if (nameViews.size() != priceWidth.size()) {
            return;
        }
        // Takes the largest price width as returned by NumberUtil.getMax, then sets each name's
        // left margin to DEFAULT_MARGIN_LEFT.
        float maxVal = (Float) NumberUtil.getMax(priceWidth);
        int len = priceWidth.size();
        for (int i = 0; i < len; i++) {
            float v = priceWidth.get(i);
            float margin = Math.abs(maxVal - v);
            TextView nameView = nameViews.get(i);
            LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            params.leftMargin = DEFAULT_MARGIN_LEFT;
            nameView.setLayoutParams(params);
        }
    }

    private ConstraintLayout.LayoutParams storeNameParams;
    /**
     * Places the guideline that splits the name area between the store name and its badge, using
     * the shared width fields.
     */
    private void adjustAdvert(StoreHolder holder) {
        if (activity == null) { return; }
        Log.e("StoreAdaT", "storeNameW: "+storeNameWidth);
        Log.e("StoreAdaT", "advertW: "+advertW);
        Log.e("StoreAda", holder.storeName.getText().toString());
        // 如果商家名称的长度 + 广告的长度（推广与标签的长度） > 可放置商家名称的区域
        if (storeNameWidth + advertW > nameAreaWidth) {
            // When name plus badge overflow, the name gets the area left after the badge and a 5dp
            // gap. Example: area 672, badge 200, name 500 at density 3 gives (672 - 200 - 15) /
            // 672 ≈ 0.68.
            float ratio = (nameAreaWidth - advertW - DensityUtils.dp2px(activity,5)) * 1.0f / nameAreaWidth;
            Log.e("StoreAda", "ratio1: "+ratio);
            Log.e("StoreAda", "nameAreaW: "+nameAreaWidth);
            holder.clNameGuideline.setGuidelinePercent(ratio);
        } else {
            from.equals(TenantHomeActivity.class.getCanonicalName());
            // When both fit, the guideline sits 1dp past the name. Example: name 400 px in a 672
            // px area at density 3 gives (400 + 3) / 672 ≈ 0.60.
            float ratio = (storeNameWidth + DensityUtils.dp2px(activity,1) ) * 1.0f
                    / nameAreaWidth;
            holder.clNameGuideline.setGuidelinePercent(ratio);
            Log.e("StoreAda", "nameAreaW: "+nameAreaWidth);
            Log.e("StoreAda", "storeNameW: "+storeNameWidth);
            Log.e("StoreAda", "ratio2: "+ratio);
        }
    }

    /**
     * The icon shows only when showLevel is 1 and level is non-zero; level must then be 1 to 4 to
     * index storeLevelIcons.
     */
    private void loadStoreLevel(StoreHolder holder,int showLevel,int level) {
        if (showLevel == 1) {
            // 显示商家等级
            if (level == 0) {
                holder.imgStoreLevel.setVisibility(View.GONE);
            } else {
                holder.imgStoreLevel.setVisibility(View.VISIBLE);
                holder.imgStoreLevel.setImageResource(storeLevelIcons[level-1]);
            }

        } else {
            // 不显示商家等级
            holder.imgStoreLevel.setVisibility(View.GONE);
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // Before each redraw the shared point is reloaded from saved cur_lng and cur_lat,
        // defaulting to "0", so distance labels follow the latest saved location; a null point
        // skips this.
        if (point != null) {
            StringHelper.latLngProtection(activity);
            point.x = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
            point.y = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 4, so ListView can recycle views by
        // type.
        return 5;
    }

    /**
     * Views of the type 1 card plus two claim flags; one holder serves every card variant, so each
     * bind resets what it changes.
     */
    class ItemHolder {
        RCImageView img;
        ImageView numOver;
        TextView title;
        TextView aTitle;
        TextView num;
        TextView address;
        ImageView locationIcon;
        LinearLayout upperBox;
        LinearLayout upperBoxTopic;
        ImageView imgTopic;
        TextView titleTopic;
        View itemView;
        ImageView explosiveModels;
        ImageView explosiveModelsVip;
        ImageView subsidy100;
        ImageView iconDown;
        FrameLayout flImageBox;
        ImageView flagPic;
        RadiusCardView radiusCardView;
        RadiusCardView radiusCardViewTopic;
        LinearLayout clCoupon;
        TextView couponMoneyText;
        TextView couponLimitText;
        TextView couponInfoText;
        TextView couponBuyBtnText;
        /**
         * Cleared after an unrecognized claim reply, which blocks taps, and set back to true on
         * each coupon bind.
         */
        boolean canGetCoupon;
        /**
         * True while a claim request runs; the request callbacks and each bind set it back to
         * false.
         */
        boolean gettingCoupon;

        TextView subsidyText;
        LinearLayout vipLL;
        ImageView vipIcon;
        TextView afterCoupon;
        TextView tagNew;
        TextView priceNew;
        RelativeLayout imgParent;
        RelativeLayout imgParentNormal;

        TextView btn;
        LinearLayout vipBox;
        ImageView vipImg;
        TextView vipTitle;
        TextView vipATitle;
        TextView vipPrice;
        TextView notVipPrice;
        LinearLayout notVipPriceBox;
        TextView vipBtn;

        LinearLayout leaderBoard;
        ImageView leaderBoardImg;
        TextView leaderBoardName;
    }

    /**
     * Shared by the type 2 cell and the default store card; each layout fills only the fields its
     * branch assigns, and the rest stay null for that row.
     */
    class StoreHolder {
        RCImageView storeImg;
        ConstraintLayout clNameArea;
        Guideline clNameGuideline;
        LinearLayout llLocation;
        TextView location;
        ImageView imgStoreLevel;
        LinearLayout llStoreIdentifiers;
        TextView tvIdentifierIcon;
        TextView tvIdentifierPromote;
        TextView distance;
        TagLayout tagLayout;
        TagLayout tagLayoutBusinessArea;
        LinearLayout llTicketBox;
        FlexibleRatingView starView;
        TextView storeName;
        TextView storeAdvert;
        TextView replyField;
        TextView promoteField;
        TextView recentVoucherInfo;
        TextView businessAreaName;
        LineView divider1;
        LineView divider2;
        LinearLayout leaderBoard;
        ImageView leaderBoardImg;
        TextView leaderBoardName;
        LinearLayout llGiftArrival;
        TextView arrivalGiftInfo,free_listen_text,free_listen_text_top;
        LinearLayout free_listen,free_listen_top;
        int position;
        RelativeLayout upperBox;
        ConstraintLayout clLocationAndTags;
        TextView text_score;
    }


    /**
     * Views of the type 3 nearby coupon cell.
     */
    class CarHolder {
        RCImageView storeImg;
        TextView textStoreName;
        TextView distance;
        ImageView quanImg;
        TextView quanName;
        TextView quanGet;
        LineView divider;
        LinearLayout textLL;
    }

    /**
     * Header views of the type 4 VIP strip; the strip's cells are built per bind and not cached.
     */
    class VipHolder {
        LinearLayout homeVipLayout;
        LinearLayout upperBoxVip;
        TextView vipName;
        TextView vipAname;
        ImageView vipIcon;
    }

    // 记录优惠券的领取状态
    final void setGetCouponState(HomeListCouponStateHolder stateHolder, int status) {
        // Records the status in the caller's holder so a later bind of that position reads it in
        // findHolderByPosition; a null holder is ignored.
        if (stateHolder == null) {
            return;
        }
        stateHolder.setCouponPossessionStatus(status);
    }

    private HomeListCouponStateHolder findHolderByPosition(int position) {
        // Linear scan that returns the first holder whose pos equals the row position, or null
        // when the list is null, empty or has no match.
        if (holders == null || holders.size() == 0) return null;
        for (int i = 0, len = holders.size(); i < len; i++) {
            final HomeListCouponStateHolder stateHolder = holders.get(i);
            if (stateHolder.getPos() == position) {
                return stateHolder;
            }
        }
        return null;
    }
}
