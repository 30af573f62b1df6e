/*
 * A ListView adapter that renders each shopping-mall entry as a store card: image, title with an
 * optional badge, promotion marker, distance from the user's saved position, tags, rating or reply
 * count, one row per ticket and the latest voucher note. getView binds one position into a cell
 * whose child views are cached in a ViewHolder kept in the view's tag. The title and badge widths
 * are measured in getView into instance fields, and adjustAdvert reads them to place the guideline
 * that splits the name area. replaceDataList swaps the contents of the backing list in place and
 * asks the list to redraw.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.NumberUtil;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.model.ShoppingMallModel;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.dl7.tag.TagLayout;
import com.jerryjin.ratingview.library.FlexibleRatingView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the backing list and scratch fields that getView fills before it calls adjustAdvert, so
 * getView must run on one thread and finish each call before the next.
 */
public class StoreAdapter extends BaseAdapter {
    /**
     * Never null after construction. The list passed to the constructor is kept as is, so
     * replaceDataList changes the caller's list too.
     */
    private List<ShoppingMallModel> stores;

    /**
     * Replaced on each getView call: x holds the saved longitude and y the saved latitude.
     */
    private Point point;
    private Context context;

    private static final String M = "m";
    private static final String KM = "km";
    /**
     * A static field, so every construction overwrites the one value that all adapters share: 10dp
     * in pixels for the given context.
     */
    private static int DEFAULT_MARGIN_LEFT = 0;

    /**
     * A null list becomes an empty ArrayList, so getCount and replaceDataList never meet null.
     */
    public StoreAdapter(Context pContext, List<ShoppingMallModel> list) {
        if (list == null) {
            this.stores = new ArrayList<>();
        } else {
            this.stores = list;
        }
        this.context = pContext;
        DEFAULT_MARGIN_LEFT = DensityUtils.dp2px(pContext, 10);
    }

    /**
     * Counts the backing list directly, so outside changes to that list show up only after
     * notifyDataSetChanged.
     */
    public int getCount() {
        return stores.size();
    }

    public Object getItem(int i) {
        return stores.get(i);
    }

    /**
     * The id is just the position, so ids are not stable across data changes.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the cell's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        /**
         * 店铺配图
         */
        RCImageView storeImg;
        ConstraintLayout clNameArea;
        Guideline clNameGuideline;

        /**
         * 定位信息
         */
        LinearLayout llLocation;
        TextView location;
        TextView distance;

        /**
         * 标签
         */
        TagLayout tagLayout;

        /**
         * 券信息框
         */
        LinearLayout llTicketBox;

        /**
         * 打星
         */
        FlexibleRatingView starView;

        /**
         * 店铺名称
         */
        TextView storeName;

        /**
         * 店铺广告
         */
        TextView storeAdvert;

        /**
         * 评论数
         */
        TextView replyField;

        /**
         * 推广标记
         */
        TextView promoteField;

        /**
         * 最新领券信息
         */
        TextView recentVoucherInfo;

        LineView divider1;

        /**
         * 商圈名称
         */
        TextView businessAreaName;

        /**
         * 附近标签
         */
        TagLayout tagLayoutBusinessArea;

        LineView divider2;
    }

    /**
     * Available width for title plus badge: screen width minus 136dp. It is recomputed for each
     * row that has a badge.
     */
    private int nameAreaWidth;
    private int storeNameWidth;
    private int advertW;
    /**
     * Layout params of the title being bound, left here so adjustAdvert can set a fixed width on
     * them.
     */
    private ConstraintLayout.LayoutParams storeNameParams;

    /**
     * Binds position i. Every visibility and margin is set on both branches because a recycled
     * view keeps what the last row left behind. When the list is empty, the view comes back
     * without data bound.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // No recycled view exists, so one is inflated without attaching it (the ListView attaches
        // it) and its children are cached in a new holder.
        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_store, viewGroup, false);
            holder.storeImg = view.findViewById(R.id.img_mall);
            holder.clNameArea = view.findViewById(R.id.cl_name_area);
            holder.clNameGuideline = view.findViewById(R.id.cl_name_guideline);
            holder.llLocation = view.findViewById(R.id.ll_location);
            holder.location = view.findViewById(R.id.text_location);
            holder.distance = view.findViewById(R.id.text_distance);
            holder.tagLayout = view.findViewById(R.id.tags);
            holder.llTicketBox = view.findViewById(R.id.ll_ticket_box);
            holder.starView = view.findViewById(R.id.star);
            holder.storeName = view.findViewById(R.id.text_mall_name);
            holder.storeAdvert = view.findViewById(R.id.store_advert);
            holder.replyField = view.findViewById(R.id.text_reply_num);
            holder.promoteField = view.findViewById(R.id.text_promote);
            holder.recentVoucherInfo = view.findViewById(R.id.text_recent_voucher_info);

            holder.divider1 = view.findViewById(R.id.divider1);

            holder.businessAreaName = view.findViewById(R.id.text_business_area);
            holder.tagLayoutBusinessArea = view.findViewById(R.id.tag_vicinity);
            holder.divider2 = view.findViewById(R.id.divider2);

            // The holder rides on the view itself, so the else branch can get it back when the
            // ListView recycles this cell.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (stores.size() > 0) {

            ShoppingMallModel model = stores.get(i);
            // The first divider keeps a 1px line width. Its visibility is chosen at the end,
            // depending on whether this is the last row.
            holder.divider1.setLineWidth(1);


            // 图片
            Glide.with(holder.storeImg)
                    .load(model.getPic())
                    .apply(new RequestOptions().placeholder(R.drawable.mendian))
                    .into(holder.storeImg);

            // 名字
            final String title = StringHelper.ToDBC(model.getTitle());
            holder.storeName.setText(title);

            // The business-area name, nearby tags and second divider are always hidden in this
            // adapter.
            holder.businessAreaName.setVisibility(View.GONE);
            holder.tagLayoutBusinessArea.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);


            Log.e("StoreAda" , model.toString());

            // The badge text comes from getIcon. The type value also decides the badge background,
            // the ticket price style and whether stars and tags appear.
            String advert = model.getIcon();
            final int type = model.getType();
            int isgood = model.getGood();
            int advertColor;
            String replyNum = model.getReplyNum();

            // With no badge, the guideline moves to 100% and the title width becomes 0, which in
            // ConstraintLayout means it stretches between its constraints.
            if (advert == null || advert.length() == 0) {
                holder.storeAdvert.setVisibility(View.GONE);
                holder.clNameGuideline.setGuidelinePercent(1);
                ((ConstraintLayout.LayoutParams) holder.storeName.getLayoutParams()).width = 0;
            } else {
                holder.storeAdvert.setVisibility(View.VISIBLE);
                holder.storeAdvert.setText(advert);

                // Here advertColor holds a drawable resource id. Further down the same variable
                // holds a color int for the ticket prices.
                advertColor = type == 0 ? R.drawable.bg_good : R.drawable.bg_free;

                holder.storeAdvert.setBackgroundResource(advertColor);

                //计算名称区域的最大宽度
                this.nameAreaWidth = DeviceUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 136);

                // The title is kept to one line with an end ellipsis. Its natural width in pixels
                // is then measured, with 6dp of padding added to the badge's text width, before
                // adjustAdvert places the guideline.
                storeNameParams = (ConstraintLayout.LayoutParams) holder.storeName.getLayoutParams();
                storeNameParams.width = 0;

                holder.storeName.setMaxLines(1);
                holder.storeName.setEllipsize(TextUtils.TruncateAt.END);
                this.storeNameWidth = (int) holder.storeName.getPaint().measureText(title);
                float storeAdvertW = holder.storeAdvert.getPaint().measureText(advert);
                float leftRightPadding = DensityUtils.dp2px(context, 6);
                this.advertW = (int) (storeAdvertW + leftRightPadding);

                holder.storeName.measure(0, 0);
                holder.storeAdvert.measure(0, 0);
                // Must run after nameAreaWidth, storeNameWidth, advertW and storeNameParams are
                // set above, because it reads those fields.
                adjustAdvert(holder);
            }

            // The promotion label's text, style and 4dp side padding are set on every bind. Only
            // isAd == 1 makes it visible.
            int isAd = model.getIsAd();
            holder.promoteField.setTextSize(11.5f);
            holder.promoteField.setText("推广");
            holder.promoteField.setBackgroundResource(R.drawable.bg_promote);
            int padding = DensityUtils.dp2px(context, 4);
            holder.promoteField.setPadding(padding, holder.promoteField.getTotalPaddingTop(), padding, holder.promoteField.getTotalPaddingBottom());
            if (isAd == 1) {
                holder.promoteField.setVisibility(View.VISIBLE);
            } else {
                holder.promoteField.setVisibility(View.GONE);
            }

            // The user's position is read from SharedPreferences as strings, with "0" as the
            // default. latLngProtection is called first, before either value is read.
            point = new Point();
            StringHelper.latLngProtection(context);
            point.x = Double.valueOf(SPUtils.getString(context, "cur_lng", "0"));
            point.y = Double.valueOf(SPUtils.getString(context, "cur_lat", "0"));

            // 位置，距离
            double sh_log = Double.parseDouble(model.getLongitude());
            // A null or non-numeric coordinate from the model throws here. A zero in either
            // coordinate hides the location row.
            double sh_lat = Double.parseDouble(model.getLatitude());


            if (sh_log != 0 && sh_lat != 0) {
                holder.llLocation.setVisibility(View.VISIBLE);
                // GetDistance is shown with the "m" unit and divided by 1000 for "km". For
                // example, a raw 456.7 gives 0.4567 and shows "456.7m", a raw 2345 shows "2.3km",
                // and a raw 123600 rounds to "124km".
                double distance_arg = Utils.GetDistance(point.x, point.y, sh_log, sh_lat) / 1000;
                String distance;


                if (distance_arg >= 100) {
                    distance = (int) Math.round(distance_arg) + KM;
                } else if (distance_arg < 1) {
                    distance = new DecimalFormat("#.#").format(Utils.GetDistance(point.x, point.y, sh_log, sh_lat)) + M;
                } else {
                    distance = new DecimalFormat("#.#").format(distance_arg) + KM;
                }

                holder.distance.setText(distance);
            } else {
                holder.llLocation.setVisibility(View.GONE);
            }

            String mall = model.getMall();
            holder.location.setText(mall);

            //没有mall时，距离左对齐
            LinearLayout.LayoutParams distanceLP = (LinearLayout.LayoutParams) holder.distance.getLayoutParams();
            // With a mall name, the distance sits 15dp to its right. Without one, the name is
            // hidden and the distance moves flush left.
            if (!TextUtils.isEmpty(mall)) {
                holder.location.setVisibility(View.VISIBLE);
                distanceLP.leftMargin = DensityUtils.dp2px(context, 15);
            } else {
                holder.location.setVisibility(View.GONE);
                distanceLP.leftMargin = 0;
            }


            //标签处理
            List<String> tag = model.getTag();//后端获取的

            // The tag style (white background, grey border, 2dp vertical padding, 10sp text, no
            // padding) is set before the tags so that new tag views pick it up.
            holder.tagLayout.setBgColor(Color.WHITE);
            holder.tagLayout.setTagBorderColor(Color.parseColor("#8f8f8f"));
            int verticalPadding = DensityUtils.dp2px(context, 2);


            holder.tagLayout.setTagVerticalPadding(verticalPadding);
            holder.tagLayout.setTagTextSize(DensityUtils.sp2px(context, 10));
            holder.tagLayout.setPadding(0, 0, 0, 0);


            if (tag != null && tag.size() > 0) {
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.tagLayout.setTags(tag);
            } else {
                // An empty list is pushed so the recycled layout drops the previous row's tags.
                holder.tagLayout.setTags(new ArrayList());
                holder.tagLayout.setVisibility(View.GONE);
            }


            LinearLayout.LayoutParams replyParams = (LinearLayout.LayoutParams) holder.replyField.getLayoutParams();
            // This block runs after the tag block, so its visibility choice for the tag layout
            // replaces the earlier one. Type 1 hides the stars and tags and shows the reply count
            // flush left. Any other type shows them, with the price color set to orange.
            if (type == 1) {
                advertColor = Color.parseColor("#FFFFFF");
                holder.replyField.setVisibility(View.VISIBLE);

                holder.starView.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.GONE);
                replyParams.leftMargin = 0;
            } else {
                advertColor = Color.parseColor("#ED762F");
                holder.starView.setVisibility(View.VISIBLE);
                holder.tagLayout.setVisibility(View.VISIBLE);

                // getScore must hold a float string, or parseFloat throws.
                holder.starView.setScores(Float.parseFloat(model.getScore()));
                // The count is hidden when its text is "0". A null reply
                // number throws here.
                if (replyNum.equals("0")) {
                    holder.replyField.setVisibility(View.GONE);
                } else {
                    holder.replyField.setVisibility(View.VISIBLE);
                }
                replyParams.leftMargin = DensityUtils.dp2px(context, 15);
            }
            // The margin was changed on the params object, so setting the params again asks for a
            // new layout.
            holder.replyField.setLayoutParams(replyParams);
            holder.replyField.setText(model.getReplyNum());


            //券部分
            List<ShoppingMallModel.Ticket> tickets = model.getTickets();

            // Ticket rows are built fresh for each bind. The box is cleared first, so a recycled
            // cell never keeps old rows.
            if (context != null && tickets != null && tickets.size() > 0) {
                int itemNum = tickets.size();
                List<Float> priceTextWidths = new ArrayList<>();
                List<TextView> names = new ArrayList<>();
                holder.llTicketBox.removeAllViews();
                // Each ticket becomes a horizontal row: the price, then the name with a left
                // margin, 13sp and one line with an end ellipsis. Rows after the first get an 8dp
                // top margin.
                for (int j = 0; j < itemNum; j++) {
                    ShoppingMallModel.Ticket ticket = tickets.get(j);
                    LinearLayout llItem = new LinearLayout(context);
                    TextView priceText = new TextView(context);
                    TextView nameText = new TextView(context);

                    //父容器
                    LinearLayout.LayoutParams llItemParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    llItem.setOrientation(LinearLayout.HORIZONTAL);
                    if (j != 0) {
                        llItemParams.topMargin = DensityUtils.dp2px(context, 8);
                    }
                    llItem.setLayoutParams(llItemParams);
                    nameParams.leftMargin = DEFAULT_MARGIN_LEFT;
                    priceParams.gravity = Gravity.CENTER_VERTICAL;
                    priceText.setLayoutParams(priceParams);
                    nameText.setLayoutParams(nameParams);
                    priceText.setTextColor(advertColor);
                    priceText.setText(ticket.getMoney());
                    priceText.setTextSize(13);
                    nameText.setMaxLines(1);
                    nameText.setTextSize(13);
                    nameText.setEllipsize(TextUtils.TruncateAt.END);
                    nameText.setTextColor(Color.parseColor("#2c2d2e"));
                    nameText.setText(ticket.getName());

                    //券价格样式
                    if (type == 1) {
                        // For type 1 the price becomes an 11sp pill on the bg_free background,
                        // using the 2dp value as horizontal padding. Other types keep 13sp on
                        // white.
                        priceText.setTextSize(11);
                        priceText.setPadding(verticalPadding, 0, verticalPadding, 0);
                        priceText.setBackgroundResource(R.drawable.bg_free);
                    } else {
                        priceText.setTextSize(13);
                        priceText.setBackgroundColor(Color.WHITE);
                    }

                    // The width is measured after the final text size is set, so it matches what
                    // the paint draws.
                    float priceW = priceText.getPaint().measureText(ticket.getMoney());
                    priceTextWidths.add(priceW);
                    names.add(nameText);

                    llItem.addView(priceText);
                    llItem.addView(nameText);
                    holder.llTicketBox.addView(llItem);
                }

                // Both lists were filled in the same loop, so their indexes line up as
                // adjustTextViews requires.
                adjustTextViews(priceTextWidths, names);

            } else {
                holder.llTicketBox.removeAllViews();
            }

            // A null or empty recent-voucher string hides the line.
            String recentVoucherInfoStr = model.getRecent();
            if (recentVoucherInfoStr == null || recentVoucherInfoStr.length() == 0) {
                holder.recentVoucherInfo.setVisibility(View.GONE);
            } else {
                holder.recentVoucherInfo.setVisibility(View.VISIBLE);
                holder.recentVoucherInfo.setText(recentVoucherInfoStr);
            }

            // The last row's divider is INVISIBLE rather than GONE, so the row keeps its height.
            if (i == getCount() - 1) {
                holder.divider1.setVisibility(View.INVISIBLE);
            } else {
                holder.divider1.setVisibility(View.VISIBLE);

            }

        }

        return view;
    }


    /**
     * Clears the backing list, then copies from newList. Passing the list from getStores therefore
     * empties the adapter, and a null newList throws after the old data is already gone.
     */
    public void replaceDataList(List<ShoppingMallModel> newList) {
        this.stores.clear();
        this.stores.addAll(newList);

        notifyDataSetChanged();
    }

    /**
     * Places the guideline that splits the name area between title and badge, with a 5dp gap.
     * Example: nameAreaWidth 672, advertW 100, gap 15. A title 600 wide needs 715, more than 672,
     * so the title gets 557 and the guideline goes to 557/672 ≈ 0.83. A title 300 wide fits, so it
     * gets exactly 300 and the guideline goes to 315/672 ≈ 0.47.
     */
    private void adjustAdvert(ViewHolder holder) {
        if (context == null) return;
        Log.e("StoreAda" , "storeNameW: " + this.storeNameWidth);

        int expectedWidth = this.advertW + this.storeNameWidth + DensityUtils.dp2px(context, 5);
        
        // Title plus gap plus badge would overflow, so the title takes whatever the badge leaves
        // and is cut off with an ellipsis.
        if (expectedWidth > this.nameAreaWidth) {
            int principalWidth = this.nameAreaWidth - this.advertW - DensityUtils.dp2px(context, 5);
            float percentage = (float) principalWidth * 1.0f / (float) this.nameAreaWidth;
            holder.clNameGuideline.setGuidelinePercent(percentage);
        } else {
            // The title fits, so it gets its exact measured width and the badge sits right after
            // it.
            storeNameParams.width = this.storeNameWidth;
            float percentage = (float) (this.storeNameWidth + DensityUtils.dp2px(context, 5)) * 1.0f / (float) this.nameAreaWidth;
            holder.clNameGuideline.setGuidelinePercent(percentage);
        }
    }

    /**
     * Returns without change unless both lists are non-empty and the same size.
     */
    private void adjustTextViews(List<Float> priceTextWidths, List<TextView> names) {
        if (priceTextWidths == null ||
                priceTextWidths.size() <= 0 ||
                names == null ||
                names.size() <= 0 ||
                priceTextWidths.size() != names.size()) {
            return;
        }
        // The largest price width is computed, but each name's left margin ends up set to
        // DEFAULT_MARGIN_LEFT.
        float effectiveMaxValue = (float) NumberUtil.getMax(priceTextWidths);
        int len = priceTextWidths.size();
        for (int i = 0; i < len; i++) {
            float priceW = priceTextWidths.get(i);
            float supplement = Math.abs(effectiveMaxValue - priceW);
            TextView nameTv = names.get(i);
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameTv.getLayoutParams();
            nameParams.leftMargin = DEFAULT_MARGIN_LEFT;
            nameTv.setLayoutParams(nameParams);
        }
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<ShoppingMallModel> getStores() {
        return stores;
    }
}
