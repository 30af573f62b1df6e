/*
 * Turns a list of JSON store records into recommendation rows for a list view: each call to
 * getView reuses or inflates a row, caches its child views in a holder, then fills the row from
 * one record. Each part of the row is optional: a ranking medal, the picture and name, distance,
 * ticket, recent info, gift line, a diary preview and VIP or plain tags. Each is shown, hidden or
 * filled from fields of that record. Recycled rows keep the state left by earlier records, so each
 * branch resets what it controls. Tapping a row opens one of two detail screens, chosen by the
 * record's "cate" value, and logs an analytics event.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultRecommendAdapter276BF extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> data;
    private DisplayImageOptions option;
    private View.OnClickListener clickListener;
    private Point point;

    /**
     * Type codes for createTag: 1 gives the VIP text, colour and background, and 0 gives the plain
     * style, whose text the caller sets afterwards.
     */
    private static final int TYPE_TAG_VIP = 1;
    private static final int TYPE_TAG_NORM = 0;

    public SearchResultRecommendAdapter276BF(List<JSONObject> data, Activity activity) {
        this.activity = activity;
        // The caller's list is stored by reference, not copied, so getCount and getItem read it
        // live; a null list makes both throw.
        this.data = data;
        inflater = LayoutInflater.from(activity);
        option = ImageUtils.getImageLoaderOptions(R.drawable.detail_adv_default);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                if (data == null || position < 0 || position >= data.size())
                    return;
                JSONObject temp = data.get(position);
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act_id", temp.optString("act_id"));
                intent.putExtra("origin",26);
                intent.putExtra("order_from","无搜索结果活动推荐");
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        };
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow records when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SearchResultRecommendHolder holder = null;
        View rowView = view;

        // A view is inflated only when the list has no recycled row to offer; the holder is stored
        // as the row's tag so later binds skip every findViewById lookup.
        if (view == null) {
            holder = new SearchResultRecommendHolder();
            // attachToRoot is false because the list view adds the row itself; passing the parent
            // still applies the layout's own size parameters.
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_result_store, parent, false);
            holder.imgStore = (RCImageView) rowView.findViewById(R.id.img_store);
            holder.distance = (TextView) rowView.findViewById(R.id.text_distance);
            holder.swingInfo = (TextView) rowView.findViewById(R.id.text_appointment_num);
            holder.ticketLL = (LinearLayout) rowView.findViewById(R.id.ticket);
            holder.priceStr = (TextView) rowView.findViewById(R.id.price);
            holder.nameStr = (TextView) rowView.findViewById(R.id.name);
            holder.textRecent = (TextView) rowView.findViewById(R.id.text_recent_voucher_info);
            holder.giftLL = (LinearLayout) rowView.findViewById(R.id.giftLL);
            holder.giftInfo = (TextView) rowView.findViewById(R.id.gift_info);
            holder.diaryLayout = (RelativeLayout) rowView.findViewById(R.id.rl_related_diary_area);
            holder.imgDiary = (RCImageView) rowView.findViewById(R.id.img_diary);
            holder.textTitle = (TextView) rowView.findViewById(R.id.text_title);
            holder.textAge = (TextView) rowView.findViewById(R.id.text_age);
            holder.textDiaryInfo = (TextView) rowView.findViewById(R.id.text_diary_brief_info);
            holder.storeName = (TextView) rowView.findViewById(R.id.text_store_name);
            holder.wideDiverLL = (LinearLayout) rowView.findViewById(R.id.wideDiver);
            holder.topStoreLL = (LinearLayout) rowView.findViewById(R.id.topStore);
            holder.tagBoxLL = (LinearLayout) rowView.findViewById(R.id.tag_box);
            holder.leaderBoard = (LinearLayout)rowView.findViewById(R.id.leader_board);
            holder.leaderBoardImg = (ImageView)rowView.findViewById(R.id.leader_board_img);
            holder.leaderBoardName = (TextView)rowView.findViewById(R.id.leader_board_name);
            holder.itemView = rowView;
            rowView.setTag(holder);
        } else {
            holder = (SearchResultRecommendHolder) rowView.getTag();
        }

        // getCount is zero for an empty list, so rows are not requested then; if one were, it
        // would come back unbound.
        if (data.size() > 0) {

            JSONObject tempJson = data.get(position);
            LogUtils.d("猜你喜欢",tempJson.toString());
            //顶部排行榜勋章
            JSONObject medal = tempJson.optJSONObject("medal");
            LogUtils.d("搜索结果排行榜",String.valueOf(medal));
            // The medal strip shows only for a non-empty object whose is_show is 1; every other
            // case sets GONE so a recycled row does not keep an earlier record's medal.
            if (medal != null && medal.length() > 0){
                if (medal.optInt("is_show") == 1){
                    holder.leaderBoard.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(medal.optString("icon")).placeholder(R.drawable.icon_ranking).into(holder.leaderBoardImg);
                    // The layout must give this image a GradientDrawable background, or the cast
                    // throws ClassCastException.
                    GradientDrawable leaderBoardImgBG = (GradientDrawable)holder.leaderBoardImg.getBackground();
                    // parseColor expects strings like "#RRGGBB"; a missing key gives an empty
                    // string, which it rejects with IllegalArgumentException, and nothing here
                    // catches that.
                    leaderBoardImgBG.setColor(Color.parseColor(medal.optString("icon_bg")));
                    holder.leaderBoardName.setText(medal.optString("title"));
                    holder.leaderBoardName.setTextColor(Color.parseColor(medal.optString("font_color")));
                    GradientDrawable leaderBoardNameBG = (GradientDrawable)holder.leaderBoardName.getBackground();
                    leaderBoardNameBG.setColor(Color.parseColor(medal.optString("font_bg")));
                }else {
                    holder.leaderBoard.setVisibility(View.GONE);
                }
            }else {
                holder.leaderBoard.setVisibility(View.GONE);
            }


            // Both sections are hidden for every row bound by this adapter.
            holder.wideDiverLL.setVisibility(View.GONE);
            holder.topStoreLL.setVisibility(View.GONE);
            holder.imgStore.setBorderRadius(5);

            // Glide ties the request to the image view, so a reused row's older load is replaced;
            // the placeholder shows while loading or when "pic" is empty.
            Glide.with(holder.imgStore).load(tempJson.optString("pic")).apply(new RequestOptions().placeholder(R.drawable.mendian)).into(holder.imgStore);
            holder.storeName.setText(tempJson.optString("name"));
            String swingStr = tempJson.optString("sub_num");
            // An empty sub_num leaves whatever text the view already holds, which on a recycled
            // row is the previous record's count.
            if (!swingStr.equals("")) {
                holder.swingInfo.setText(swingStr);
            }
            if (tempJson.optString("juli").equals("")) {
                holder.distance.setVisibility(View.GONE);
            } else {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(tempJson.optString("juli"));
            }
            try {
                // A ticket sent as boolean false reads back as the string "false" and hides the
                // area; anything else must be an object, or getJSONObject throws and the catch
                // leaves the area as it was.
                if (tempJson.optString("ticket").equals("false")) {
                    holder.ticketLL.setVisibility(View.GONE);
                } else {
                    JSONObject ticket = tempJson.getJSONObject("ticket");
                        holder.ticketLL.setVisibility(View.VISIBLE);
                    // optString returns "null" for a JSON null, so null price or name values are
                    // skipped and the old text stays.
                    if (!ticket.optString("price").equals("null"))
                        holder.priceStr.setText(ticket.optString("price"));
                    if (!ticket.optString("name").equals("null"))
                        holder.nameStr.setText(ticket.optString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = tempJson.optString("recent");
            // A missing or empty "recent" field hides the line.
            if (info.equals(""))
                holder.textRecent.setVisibility(View.GONE);
            else {
                holder.textRecent.setVisibility(View.VISIBLE);
                holder.textRecent.setText(info);
            }
            // optInt returns 0 for a missing or non-numeric field, so the gift line shows only
            // when prize is exactly 1.
            if (tempJson.optInt("prize") == 1) {
                holder.giftLL.setVisibility(View.VISIBLE);
                holder.giftInfo.setText(tempJson.optString("prize_title"));
            } else
                holder.giftLL.setVisibility(View.GONE);
            try {
                // The diary may come as false or as an empty array, whose string form is "[]";
                // both hide the area, and any other value must be an object.
                if (tempJson.optString("diary").equals("false") || tempJson.optString("diary").equals("[]")) {
                    holder.diaryLayout.setVisibility(View.GONE);
                } else {
                    JSONObject diaryJson = tempJson.getJSONObject("diary");
                    holder.diaryLayout.setVisibility(View.VISIBLE);
                    holder.imgDiary.setBorderRadius(DensityUtils.dp2px(activity, 5));

                    ImageInjector.with(MyApplication.context).tag(SearchResultRecommendAdapter276BF.this).load(diaryJson.optString("avatar")).placeholder(R.drawable.mendian).into(holder.imgDiary);

                    holder.textTitle.setText(diaryJson.optString("title"));
                    holder.textAge.setText(diaryJson.optString("info"));
                    holder.textDiaryInfo.setText(diaryJson.optString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int vip = tempJson.optInt("vip");

            // Tags are cleared first because the box belongs to a reused row; without this, each
            // bind would append to the earlier tags.
            holder.tagBoxLL.removeAllViews();

            // The VIP tag is added before the plain tags so it stays leftmost.
            if (vip == 1) {
                holder.tagBoxLL.setVisibility(View.VISIBLE);
                TextView textView = createTag(TYPE_TAG_VIP);
                holder.tagBoxLL.addView(textView);
            }else {
                holder.tagBoxLL.setVisibility(View.GONE);
            }

            try {
                JSONArray tag = tempJson.getJSONArray("tag");
                // An empty tag array hides the whole box, including a VIP tag just added: vip 1
                // with tag [] ends GONE. A missing "tag" key throws and is caught, so the
                // visibility set from vip stands.
                if (tag.length() == 0) {
                    holder.tagBoxLL.setVisibility(View.GONE);
                } else {
                    holder.tagBoxLL.setVisibility(View.VISIBLE);
                    if (tag != null && tag.length() > 0) {
                        for (int i = 0, len = tag.length(); i < len; i++) {
                            String tag1 = tag.optString(i);
                            TextView textView = createTag(TYPE_TAG_NORM);
                            textView.setText(tag1);
                            holder.tagBoxLL.addView(textView);
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            // id and cate are copied into finals so the listener keeps this record's values; a new
            // listener replaces the old one on every bind.
            final String id = tempJson.optString("id");
            final String cate = tempJson.optString("cate");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LogUtils.d("点击cate","cate");

                            // cate "7" or "16" opens TenantDetailActivity with the id as a string
                            // and analytics value "2". Any other cate opens StoreDetailActivity
                            // with the id parsed to int and value "1". There, a non-numeric or
                            // empty id throws NumberFormatException on tap.
                            if (cate.equals("7") || cate.equals("16")) {
                                Intent intent = new Intent(activity, TenantDetailActivity.class);
                                LogUtils.d("wherewhere","SearchResultRecommendAdapter");
                                intent.putExtra("store_id", id);
                                intent.putExtra("origin",26);
                                intent.putExtra("appointment_source", "无搜索结果门店推荐");
                                MobclickAgent.onEvent(activity, "storeMark", "2");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            } else {
                                Intent intent = new Intent(activity, StoreDetailActivity.class);
                                intent.putExtra("store_id", Integer.parseInt(id));
                                intent.putExtra("origin",26);
                                MobclickAgent.onEvent(activity, "storeMark", "1");
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                            }
                        }
                    }
            );
        }
        return rowView;
    }

    /**
     * Builds one tag: a single line that ellipsizes at the end, 10sp text, a 5dp right margin to
     * space it from the next tag, 3dp side padding and 2dp top and bottom padding. A type other
     * than 0 or 1 gets no colour or background.
     */
    private TextView createTag(int type) {
        TextView textView = new TextView(activity);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.rightMargin = DensityUtils.dp2px(activity, 5);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(10);
        int padding = DensityUtils.dp2px(activity, 2);
        int paddingLR = DensityUtils.dp2px(activity, 3);
        textView.setPadding(paddingLR, padding, paddingLR, padding);
        if (type == TYPE_TAG_VIP) {
            textView.setText(R.string.text_tenant_home_tag_vip);
            textView.setTextColor(activity.getResources().getColor(R.color.colorPrice));
            textView.setBackgroundResource(R.drawable.bg_tenant_tag_vip);
        } else if (type == TYPE_TAG_NORM) {
            textView.setTextColor(activity.getResources().getColor(R.color.app_secondary));
            textView.setBackgroundResource(R.drawable.bg_tenant_tag_norm);
        }
        return textView;
    }

    /**
     * Holds the child views found once per inflated row. As an inner class, each holder also keeps
     * a reference to the adapter.
     */
    class SearchResultRecommendHolder {
        View itemView;
        RCImageView imgStore;
        TextView distance, swingInfo;
        LinearLayout ticketLL;
        TextView priceStr, nameStr, textRecent;
        LinearLayout giftLL;
        TextView giftInfo;

        RelativeLayout diaryLayout;
        RCImageView imgDiary;
        TextView textTitle;
        TextView textAge;
        TextView textDiaryInfo;
        TextView storeName;
        LinearLayout wideDiverLL;
        LinearLayout topStoreLL;
        LinearLayout tagBoxLL;
        LinearLayout leaderBoard;
        ImageView leaderBoardImg;
        TextView leaderBoardName;
    }
}
