/*
 * Binds a list of store JSON objects to an Android ListView using two row layouts: ordinary store
 * cells, and a horizontal ranking strip for entries whose "type" is 99. getItemViewType picks the
 * layout. getView then inflates it or recycles it through a view holder kept as the row's tag, and
 * fills text, tags, rating, coupon rows, dividers and an optional medal badge from the JSON
 * fields. A ranking strip hands its "data" array to StoreListRankAdapter in a horizontal
 * RecyclerView, and repeated swipes past the end open MyBoxActivity with the entry's url. Getview
 * calls share the last bound holders, the end-swipe counter and the coupon margin.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.NumberUtil;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.view.LineView;
import com.dl7.tag.TagLayout;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 ** 商家列表适配器（普通店铺与排行榜两种布局）
 */

public class StoreListAdapterV3BF extends BaseAdapter {

    /**
     * The adapter keeps the caller's list reference, so changes to that list show up once the
     * caller notifies the adapter; each entry's "type" field decides its row layout.
     */
    private List<JSONObject> dataList; // 商家列表

    /**
     * Used as the context for inflating, dp conversions and building coupon views, and to start
     * activities from the click and scroll handlers.
     */
    private Activity activity;

    private static final String KM = "km";

    private static final String M = "m";

    /**
     * Filled in the constructor from preferences: x holds the stored longitude and y the latitude,
     * both 0.0 when nothing is stored.
     */
    private Point point = new Point();

    private LayoutInflater inflater;

    private TransitionOptions transitionOptions; // glide动画

    private RequestOptions roundedOptions; // 圆角

    private int storeNameWidth;     // 商户名宽度

    /**
     * Static, so all adapter instances share one value; getView sets it to 10dp on every call
     * before the coupon rows and adjustTextViews read it.
     */
    private static int DEFAULT_MARGIN_LEFT; //默认边距

    private int nameAreaWidth;

    private int advertW;

    // 排行榜滑到末尾的次数，第二次时跳转更多页面
    private int isSkip = 0;

    // 星级icon
    private int[] storeLevelIcons = {
            R.drawable.merchant_icon_d4,
            R.drawable.merchant_icon_d3,
            R.drawable.merchant_icon_d2,
            R.drawable.merchant_icon_d1
    };

    /**
     * The stored longitude and latitude strings default to "0", so a missing value yields 0.0; a
     * stored value that is not a number makes Double.parseDouble throw here.
     */
    public StoreListAdapterV3BF(Activity mContext, List<JSONObject> dataList) {
        this.activity = mContext;
        this.dataList = dataList;
        inflater = LayoutInflater.from(mContext);
        StringHelper.latLngProtection(mContext);
        point.x = Double.parseDouble(SPUtils.getString(mContext, "cur_lng", "0"));
        point.y = Double.parseDouble(SPUtils.getString(mContext, "cur_lat", "0"));

        // The corner radius is converted from 7dp so it scales with screen density, and images are
        // resized to 300 by 300 pixels; both options are built once per adapter.
        roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 7))).override(300, 300);
        transitionOptions = DrawableTransitionOptions.withCrossFade();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the entry's "type" to a layout: 99 gives 1 (ranking strip), and any other value,
        // including a missing field read as 0, gives 0 (store cell).
        int view = 0;
        int typeNow = dataList.get(position).optInt("type");
        if (typeNow == 99) {
            view = 1;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so that ListView keeps
        // one recycle pool per layout and hands back a convertView of the requested type.
        return 2;
    }


    /**
     * Caches the store cell's child views so a recycled row is rebound without repeated
     * findViewById lookups; it is stored as the row's tag.
     */
    private class ViewHolder { // 普通布局的类
        LinearLayout item;

        RCImageView storeImg;

        ConstraintLayout clLocationAndTags;

        TextView location;  // 地理位置

        TextView distance; // 距离;

        TagLayout tagLayout;

        TagLayout tagLayoutBusinessArea;

        TextView replyField;// 评论数

        TextView promoteField; // 推广标识

        TextView tvIdentifierIcon; // 商铺标识icon

        TextView tvIdentifierPromote; // 推广标识

        LinearLayout llTicketBox; // 券盒子

        TextView recentVoucherInfo; // 近期券信息

        FlexibleRatingView starView;    // 评价星级

        ImageView imgStoreLevel;    // 店铺星级

        TextView storeName;     // 店铺名

        TextView businessAreaName;

        LineView divider1, divider2;

        LinearLayout llStoreIdentifiers;

        LinearLayout leaderBoard;  //排行榜

        ImageView leaderBoardImg;

        TextView leaderBoardName;
    }

    /**
     * Caches the ranking strip's views and is stored as the row's tag, like ViewHolder.
     */
    private class ViewHolder2 { //排行榜布局
        ImageView topIcon;
        TextView topTitle;

        LinearLayout llRank;
        LinearLayout more;
        RecyclerView recyclerView;
    }

    /**
     * Point to the holders from the most recent bind of each layout; the medal section at the end
     * of getView reads holder after the branch that set it.
     */
    ViewHolder holder = null;
    ViewHolder2 holder2 = null;

    /**
     * Picks or inflates the layout for the row type, then binds it. A ranking row rebuilds its
     * horizontal list and listeners, and a store row sets every field from its JSON. Texts and
     * visibilities are set on every bind because the row may be a recycled view that still shows
     * another entry.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) == 0) {
            // 普通布局
            if (convertView != null) {
                view = convertView;
                // The reuse path depends on the tag that was set when this view was first inflated
                // for the same type.
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.cell_store_v2, null);

                holder.item = (LinearLayout) view.findViewById(R.id.ll_item);
                holder.storeImg = (RCImageView) view.findViewById(R.id.img_mall);
                holder.clLocationAndTags = (ConstraintLayout) view.findViewById(R.id.cl_location_and_tags);
                holder.location = (TextView) view.findViewById(R.id.text_location);
                holder.distance = (TextView) view.findViewById(R.id.text_distance);
                holder.tagLayout = (TagLayout) view.findViewById(R.id.tags);
                holder.tagLayoutBusinessArea = (TagLayout) view.findViewById(R.id.tag_vicinity);
                holder.llTicketBox = (LinearLayout) view.findViewById(R.id.ll_ticket_box);
                holder.starView = (FlexibleRatingView) view.findViewById(R.id.star);
                holder.storeName = (TextView) view.findViewById(R.id.text_mall_name);
                holder.replyField = (TextView) view.findViewById(R.id.text_reply_num);

                holder.promoteField = (TextView) view.findViewById(R.id.text_promote);
                holder.recentVoucherInfo = (TextView) view.findViewById(R.id.text_recent_voucher_info);
                holder.businessAreaName = (TextView) view.findViewById(R.id.text_business_area);
                holder.divider1 = (LineView) view.findViewById(R.id.divider1);
                holder.divider2 = (LineView) view.findViewById(R.id.divider2);
                holder.imgStoreLevel = (ImageView) view.findViewById(R.id.img_store_level);
                holder.llStoreIdentifiers = (LinearLayout) view.findViewById(R.id.ll_store_identifier);
                holder.tvIdentifierIcon = (TextView) view.findViewById(R.id.identifier_icon);
                holder.tvIdentifierPromote = (TextView) view.findViewById(R.id.identifier_promote);
                holder.leaderBoard = (LinearLayout) view.findViewById(R.id.leader_board);
                holder.leaderBoardImg = (ImageView) view.findViewById(R.id.leader_board_img);
                holder.leaderBoardName = (TextView) view.findViewById(R.id.leader_board_name);

                // Setting the holder as the tag is what lets the reuse branch find it on later
                // binds.
                view.setTag(holder);
            }
        } else { // 排行榜布局
            if (getItemViewType(position) == 1) {
                if (convertView != null) {
                    view = convertView;
                    holder2 = (ViewHolder2) view.getTag();
                } else {
                    holder2 = new ViewHolder2();
                    view = inflater.inflate(R.layout.cell_store_v2_rank, null);
                    holder2.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                    holder2.topIcon = (ImageView) view.findViewById(R.id.top_icon);
                    holder2.topTitle = (TextView) view.findViewById(R.id.top_title);
                    holder2.llRank = (LinearLayout) view.findViewById(R.id.ll_rank);
                    holder2.more = (LinearLayout) view.findViewById(R.id.more);

                    view.setTag(holder2);
                }
            }
        }

        // Recomputed on every call, ahead of the coupon loop and adjustTextViews, which both read
        // it.
        DEFAULT_MARGIN_LEFT = DensityUtils.dp2px(activity, 10); // 券名称左边距

        JSONObject storeModel = dataList.get(position);
        LogUtils.d("游乐场单个数据", storeModel.toString());
        if (getItemViewType(position) == 1) {
            try {
                // The entry is re-parsed from its string form into a new object, which is why
                // JSONException is caught below; the listeners created here keep this object to
                // read its url.
                JSONObject obj = new JSONObject(dataList.get(position).toString());
                LogUtils.d("排行榜数据", obj.toString());
                // The strip shows only when is_show is exactly 1. Otherwise the rank area is
                // hidden, but the row still keeps its place in the list.
                if (obj.optInt("is_show") == 1) {
                    holder2.llRank.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.context)
                            .load(obj.optString("icon"))
                            .apply(new RequestOptions().placeholder(R.drawable.rank_icon_xunzhang))
                            .into(holder2.topIcon);
                    holder2.topTitle.setText(obj.optString("title"));

                    // Each element of "data" is copied into a list for StoreListRankAdapter, which
                    // also receives the whole entry.
                    JSONArray data = obj.optJSONArray("data");
                    List<JSONObject> list = new ArrayList<>();
                    for (int j = 0; j < data.length(); j++) {
                        list.add(data.optJSONObject(j));
                    }

                    // A new adapter and layout manager are set on every bind, so a recycled strip
                    // never keeps the previous entry's items.
                    StoreListRankAdapter storeListRankAdapter = new StoreListRankAdapter(activity, list, obj);
                    holder2.recyclerView.setAdapter(storeListRankAdapter);
                    holder2.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    storeListRankAdapter.notifyDataSetChanged();

                    // The more button opens MyBoxActivity with the entry's url, the same page the
                    // end-swipe below opens.
                    holder2.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", obj.optString("url"));
                            activity.startActivity(intent);
                        }
                    });

                    // onScrolled records the direction of the last move. When scrolling stops, the
                    // adapter-wide isSkip is incremented if the last item is fully visible and the
                    // move was rightward; any other stop resets it to 0. Because isSkip belongs to
                    // the adapter, all ranking strips share one count.
                    holder2.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                        // Belongs to this listener only, and starts false because a new listener
                        // is created on every bind of a shown strip.
                        boolean isSlidingToLast = false;

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // 当不滚动时
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                //判断是否滚动到底部并且向右滑动
                                if (manager.findLastCompletelyVisibleItemPosition() == (manager.getItemCount() - 1) && isSlidingToLast) {
                                    // 第二次滑到末尾时跳转更多页面
                                    isSkip += 1;
                                    // Trace: the first rightward stop at the end gives 1 and
                                    // nothing opens. The next one gives 2, opens the page and
                                    // drops the count back to 1, so each later rightward stop at
                                    // the end opens the page again.
                                    if (isSkip == 2) {
                                        Intent intent = new Intent(activity, MyBoxActivity.class);
                                        intent.putExtra("url", obj.optString("url"));
                                        activity.startActivity(intent);
                                        isSkip = 1;
                                    }
                                } else {
                                    isSkip = 0;
                                }
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            if (dx > 0) {
                                //大于0表示正在向右滚动
                                isSlidingToLast = true;
                            } else {
                                //小于等于0表示停止或向左滚动
                                isSlidingToLast = false;
                            }
                        }

                    });
                } else {
                    holder2.llRank.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null entry skips all store binding and leaves the recycled cell's previous content
            // in place.
            if (storeModel != null) {
                // 分割线宽度
                holder.divider1.setLineWidth(1);
                // Loads the store picture with a placeholder, passing the adapter itself as the
                // request tag.
                ImageInjector.with(MyApplication.context).tag(this).load(storeModel.optString("pic")).placeholder(R.drawable.mendian).into(holder.storeImg);
                holder.storeName.setText(StringHelper.ToDBC(storeModel.optString("title")).trim());
                // Distance is hidden on every bind; this method never shows it.
                holder.distance.setVisibility(View.GONE);
                String mall = storeModel.optString("mall");
                holder.location.setText(mall);
                Log.e("StoreAda11", storeModel.toString());
                // 店铺标识
                String icon = storeModel.optString("icon");
                // type 1 switches the cell to the alternate style further down: white coupon
                // prices, reply count shown, and stars and tags hidden.
                int type = storeModel.optInt("type");
                storeModel.optInt("good");
                String replyNum = storeModel.optString("reply_num");

                // 店铺星级
                loadStoreLevel(holder, storeModel.optInt("show_level"), storeModel.optInt("level"));

                // 店铺标识
                holder.tvIdentifierIcon.setVisibility(TextUtils.isEmpty(icon) ? View.GONE : View.VISIBLE);
                holder.tvIdentifierIcon.setText(TextUtils.isEmpty(icon) ? "" : icon);

                // 店铺标签
                JSONArray tags = storeModel.optJSONArray("tag");
                List<String> tag = new ArrayList<>();
                // A missing or empty "tag" array leaves the list empty, which later hides the tag
                // layout.
                if (tags != null && tags.length() > 0) {
                    for (int j = 0; j < tags.length(); j++) {
                        tag.add(tags.optString(j));
                    }
                }
                // 是否推广
                int isAd = storeModel.optInt("is_ad");
                // The promote label is restyled on every bind with 4dp side padding, keeping its
                // current top and bottom padding.
                holder.promoteField.setTextSize(11.5f);
                holder.promoteField.setText("推广");
                holder.promoteField.setBackgroundResource(R.drawable.bg_promote);
                int horizontal = DensityUtils.dp2px(activity, 4);
                holder.promoteField.setPadding(horizontal, holder.promoteField.getTotalPaddingTop(), horizontal, holder.promoteField.getTotalPaddingBottom());

                if (isAd == 1) {
                    holder.promoteField.setVisibility(View.VISIBLE);
                } else {
                    holder.promoteField.setVisibility(View.GONE);
                }

                holder.promoteField.setVisibility(View.GONE);

                // The identifier strip shows "推广" only when is_ad is 1, next to the icon label set
                // above.
                holder.tvIdentifierPromote.setVisibility(isAd == 1 ? View.VISIBLE : View.GONE);
                holder.tvIdentifierPromote.setText(isAd == 1 ? "推广" : "");
                // The container collapses only when both identifier labels are gone, so an empty
                // strip takes no space.
                if (holder.tvIdentifierIcon.getVisibility() == View.GONE && holder.tvIdentifierPromote.getVisibility() == View.GONE) {
                    holder.llStoreIdentifiers.setVisibility(View.GONE);
                } else {
                    holder.llStoreIdentifiers.setVisibility(View.VISIBLE);
                }
                // Tag chips get a white background, a grey border, 2dp vertical padding and 10sp
                // text.
                holder.tagLayout.setBgColor(Color.WHITE);
                holder.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
                int vertical = DensityUtils.dp2px(activity, 2);
                holder.tagLayout.setTagVerticalPadding(vertical);
                holder.tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 10));
                holder.tagLayout.setPadding(0, 0, 0, 0);
                // An empty list is set before hiding, so a recycled cell drops the tags of the
                // previous store.
                if (tags != null && tags.length() > 0) {
                    holder.tagLayout.setVisibility(View.VISIBLE);
                    holder.tagLayout.setTags(tag);
                } else {
                    holder.tagLayout.setTags(new ArrayList<String>());
                    holder.tagLayout.setVisibility(View.GONE);
                }
                // The reply count's margin object is changed in place and applied after the branch
                // below.
                LinearLayout.LayoutParams replyParams = (LinearLayout.LayoutParams) holder.replyField.getLayoutParams();

                int colorLvl;
                // For type 1, the reply count is shown, and stars and tags are hidden even if tags
                // were set above. For other types, prices are orange, stars come from "score", and
                // the reply count is hidden when it is the string "0".
                if (type == 1) {
                    colorLvl = Color.parseColor("#FFFFFF");
                    holder.replyField.setVisibility(View.VISIBLE);
                    holder.starView.setVisibility(View.GONE);
                    holder.tagLayout.setVisibility(View.GONE);
                    replyParams.leftMargin = 0;
                } else {
                    colorLvl = Color.parseColor("#ED762F");
                    holder.starView.setVisibility(View.VISIBLE);
                    String score = storeModel.optString("score");
                    // An empty score hides the stars instead of parsing it; a non-empty score must
                    // be a valid float for Float.parseFloat.
                    if (!TextUtils.isEmpty(score)) {
                        holder.starView.setScores(Float.parseFloat(score));
                    } else {
                        holder.starView.setVisibility(View.GONE);
                        replyParams.leftMargin = 0;
                    }
                    if ("0".equals(replyNum)) {
                        holder.replyField.setVisibility(View.GONE);
                    } else {
                        holder.replyField.setVisibility(View.VISIBLE);
                    }
                    replyParams.leftMargin = DensityUtils.dp2px(activity, 15);
                }
                holder.replyField.setLayoutParams(replyParams);
                holder.replyField.setText(replyNum);

                // 券盒子
                JSONArray tickets = storeModel.optJSONArray("ticket");
                // Coupon rows are rebuilt on each bind, and removeAllViews runs first so a
                // recycled cell never stacks rows from earlier stores.
                if (activity != null && tickets != null && tickets.length() > 0) {
                    int ticketSize = tickets.length();
                    List<Float> priceWidthList = new ArrayList<>();   // 券价格宽度
                    List<TextView> tvCouponName = new ArrayList<>(); // 券名称
                    holder.llTicketBox.removeAllViews();

                    // Each ticket becomes a horizontal row of price then name, and each row after
                    // the first gets an 8dp top margin; three tickets give margins of 0, 8dp and
                    // 8dp.
                    for (int i = 0; i < ticketSize; i++) {
                        JSONObject item = tickets.optJSONObject(i);
                        LinearLayout ll = new LinearLayout(activity);
                        TextView tvCouponPrice = new TextView(activity);
                        TextView tvCoupon = new TextView(activity);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams couponPriceLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams couponNameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        if (i != 0) {
                            llp.topMargin = DensityUtils.dp2px(activity, 8);
                        }
                        ll.setLayoutParams(llp);
                        couponNameLp.leftMargin = DEFAULT_MARGIN_LEFT;
                        couponPriceLp.gravity = Gravity.CENTER_VERTICAL;
                        tvCouponPrice.setLayoutParams(couponPriceLp);
                        tvCoupon.setLayoutParams(couponNameLp);
                        // The price colour was chosen above from type: white for type 1, orange
                        // otherwise.
                        tvCouponPrice.setTextColor(colorLvl);

                        String price = item.optString("money");
                        tvCouponPrice.setText(price);
                        tvCouponPrice.setTextSize(13);
                        tvCoupon.setMaxLines(1);
                        tvCoupon.setTextSize(13);
                        tvCoupon.setEllipsize(TextUtils.TruncateAt.END);
                        tvCoupon.setTextColor(Color.parseColor("#2c2d2e"));
                        tvCoupon.setText(item.optString("name"));

                        // A type 1 price uses 11sp text on the bg_free background with 2dp side
                        // padding (the 2dp value from the tag setup). Other prices use 13sp text
                        // on white.
                        if (type == 1) {
                            tvCouponPrice.setTextSize(11);
                            tvCouponPrice.setPadding(vertical, 0, vertical, 0);
                            tvCouponPrice.setBackgroundResource(R.drawable.bg_free);
                        } else {
                            tvCouponPrice.setTextSize(13);
                            tvCouponPrice.setBackgroundColor(Color.WHITE);
                        }

                        // Measured after the text size is final, so the width matches what is
                        // drawn. The widths and the name views are added in the same order, which
                        // adjustTextViews relies on.
                        priceWidthList.add(tvCouponPrice.getPaint().measureText(price));
                        tvCouponName.add(tvCoupon);

                        ll.addView(tvCouponPrice);
                        ll.addView(tvCoupon);

                        holder.llTicketBox.addView(ll);
                    }

                    // Called only after every row exists, with two lists of equal length built in
                    // the same loop.
                    adjustTextViews(priceWidthList, tvCouponName);

                } else {
                    holder.llTicketBox.removeAllViews();
                }

                // optString returns an empty string for a missing key, so the length test is what
                // hides the line.
                String recent = storeModel.optString("recent");
                if (recent != null && recent.length() != 0) {
                    holder.recentVoucherInfo.setVisibility(View.VISIBLE);
                    holder.recentVoucherInfo.setText(recent);
                } else {
                    holder.recentVoucherInfo.setVisibility(View.GONE);
                }

                int tagVisibility = holder.tagLayout.getVisibility();
                int couponVisibility = holder.llTicketBox.getVisibility();

                // An empty mall makes the location INVISIBLE rather than GONE, so it still
                // reserves its space in the cell.
                if (!TextUtils.isEmpty(mall)) {
                    holder.location.setVisibility(View.VISIBLE);
                } else {
                    holder.location.setVisibility(View.INVISIBLE);
                }
                // The business area label is read as the layout or an earlier bind left it; this
                // method only reads its visibility to choose dividers.
                int businessAreaVisibility = holder.businessAreaName.getVisibility();
                // 设置分割线显示
                if (position == (getCount() - 1)) { // 最后一个
                    if (businessAreaVisibility == View.GONE) {
                        holder.divider1.setVisibility(View.INVISIBLE);
                    } else {
                        holder.divider1.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.divider1.setVisibility(View.VISIBLE);
                    if (businessAreaVisibility == View.GONE) {
                        holder.divider2.setVisibility(View.GONE);
                    } else {
                        holder.divider2.setVisibility(View.VISIBLE);
                    }
                }

                // 下一条为排行榜时隐藏分割线
                int nextLine = position + 1;
                // Hides divider1 when the next entry is a ranking strip. With a list of 5, the
                // bound nextLine < 4 limits this check to positions 0 to 2.
                if (nextLine < dataList.size() - 1 && dataList.get(nextLine).optInt("type") == 99) {
                    holder.divider1.setVisibility(View.INVISIBLE);
                }

                // Captured as a final local so the listener created on this bind opens this
                // store's detail page.
                final int store_id = storeModel.optInt("id");
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", store_id);
                        // Each tap passes origin 17 with the store id and logs the Umeng
                        // "storeMark" event with value "1" before the detail page opens with a
                        // right slide.
                        intent.putExtra("origin", 17);
                        MobclickAgent.onEvent(activity, "storeMark", "1");
                        activity.startActivity(intent);
                        // Pushing the next intent to right and the previous to left.
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });


            }
        }

        // The optional "medal" object adds a badge to the row, shown only when its is_show is 1.
        JSONObject obj = dataList.get(position).optJSONObject("medal");
        if (obj != null && obj.length() > 0) {
            LogUtils.d("早教列表", obj.toString());
            if (obj.optInt("is_show") == 1) {
                LogUtils.d("早教列表", obj.toString());
                holder.leaderBoard.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(obj.optString("icon"))
                        .placeholder(R.drawable.icon_ranking)
                        .into(holder.leaderBoardImg);

                // Both badge backgrounds are cast to GradientDrawable, so the layout must give
                // them shape drawables. Their fill colours and the title colour come from the
                // medal's colour strings through Color.parseColor.
                GradientDrawable drawable = (GradientDrawable) holder.leaderBoardImg.getBackground();
                drawable.setColor(Color.parseColor(obj.optString("icon_bg")));

                holder.leaderBoardName.setText(obj.optString("title"));
                holder.leaderBoardName.setTextColor(Color.parseColor(obj.optString("font_color")));

                GradientDrawable drawable1 = (GradientDrawable) holder.leaderBoardName.getBackground();
                drawable1.setColor(Color.parseColor(obj.optString("font_bg")));
            } else {
                holder.leaderBoard.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == 0) {
            holder.leaderBoard.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 多文本宽度调整
     *
     * @param widths 价格文本宽度
     * @param texts  文本
     */
    private void adjustTextViews(List<Float> widths, List<TextView> texts) {
        // Returns early on null or empty lists, or when the widths and views differ in count, so
        // every index below exists in both lists.
        if (widths == null || widths.size() <= 0 || texts == null || texts.size() <= 0 || widths.size() != texts.size()) {
            return;
        }
        // The widest price width is taken from NumberUtil.getMax and cast to Float for the gap
        // computed per row.
        float maxWidth = (Float) NumberUtil.getMax(widths);
        for (int i = 0, size = widths.size(); i < size; i++) {
            float itemWidth = widths.get(i);
            // Gap between this price and the widest one; with widths 30 and 42 the gaps are 12 and
            // 0. Each name's left margin is then set to DEFAULT_MARGIN_LEFT and reapplied.
            float suitMarginLeft = Math.abs(maxWidth - itemWidth);
            TextView tag = texts.get(i);
            LinearLayout.LayoutParams tagLp = (LinearLayout.LayoutParams) tag.getLayoutParams();
            tagLp.leftMargin = DEFAULT_MARGIN_LEFT;

            tag.setLayoutParams(tagLp);
        }
    }


    /**
     * 店铺标识
     * @param holder
     * @param storeModel
     */
    private void makeStoreIdentifiers(ViewHolder holder, JSONObject storeModel) {
        // Sets the icon label from "icon" and the promote label from "is_ad". The container is
        // hidden only when the icon is empty and is_ad is 0.
        int isAd = storeModel.optInt("is_ad");

        String icon = storeModel.optString("icon");
        if (TextUtils.isEmpty(icon)) {
            holder.tvIdentifierIcon.setText("");
            holder.tvIdentifierIcon.setVisibility(View.GONE);
        } else {
            holder.tvIdentifierIcon.setText(icon);
            holder.tvIdentifierIcon.setVisibility(View.VISIBLE);
        }
        holder.tvIdentifierPromote.setVisibility(isAd == 1 ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(icon) && isAd == 0) {
            // 表示标识都没有
            holder.llStoreIdentifiers.setVisibility(View.GONE);
        } else {
            holder.llStoreIdentifiers.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置店铺星级
     * @param holder
     * @param showLevel     是否展示星级
     * @param level         星级等级
     */
    private void loadStoreLevel(ViewHolder holder, int showLevel, int level) {
        // Shows a level icon only when show_level is 1 and level is not zero; any other show_level
        // hides it.
        if (showLevel == 1) {
            if (level == 0) {
                holder.imgStoreLevel.setVisibility(View.GONE);
            } else {
                holder.imgStoreLevel.setVisibility(View.VISIBLE);
                // Maps level to index level - 1, so level 1 picks merchant_icon_d4 and level 4
                // picks merchant_icon_d1. Level must lie in 1 to 4, the four entries of
                // storeLevelIcons.
                int levelIcon = storeLevelIcons[level - 1];
                holder.imgStoreLevel.setImageResource(levelIcon);
            }
        } else {
            holder.imgStoreLevel.setVisibility(View.GONE);
        }
    }

}
