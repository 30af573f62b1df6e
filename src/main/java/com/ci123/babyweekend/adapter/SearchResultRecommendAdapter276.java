/*
 * Binds a list of JSON store records to recycled rows of the cell_search_result_store layout and
 * opens a detail screen when a row is tapped. getView inflates a row once and caches its child
 * views in a holder kept as the view's tag. On every call it sets each optional section (ranking
 * badge, distance, ticket, recent voucher, gift, diary, tags) from the record, so a recycled row
 * shows the current record rather than the one it showed before. createTag builds the small label
 * views added to the tag box, and the row click chooses its target screen from the record's
 * "cate".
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
import com.bumptech.glide.RequestBuilder;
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

public class SearchResultRecommendAdapter276 extends BaseAdapter {

    /**
     * Held by reference as passed in; getCount, getItem and getView index straight into it, so
     * callers changing the list should notify the adapter.
     */
    private List<JSONObject> data;
    private LayoutInflater inflater;
    private Activity activity;
    private DisplayImageOptions option;
    private Point point;
    private View.OnClickListener clickListener;

    /**
     * Values passed to createTag to pick the label style; TYPE_TAG_VIP also supplies its own text.
     */
    private static final int TYPE_TAG_NORM = 0;
    private static final int TYPE_TAG_VIP = 1;

    public SearchResultRecommendAdapter276(List<JSONObject> data, final Activity activity) {
        this.activity = activity;
        this.data = data;
        inflater = LayoutInflater.from(activity);
        option = ImageUtils.getImageLoaderOptions(R.drawable.detail_adv_default);
        // Reads the row position from the clicked view's tag as a string; for example, a tag of
        // "3" opens DetailActivity for data.get(3)'s act_id. Positions outside the list are
        // ignored, and a non-numeric tag makes parseInt throw NumberFormatException.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                if (data != null && position >= 0 && position < data.size()) {
                    JSONObject object = data.get(position);
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("act_id", object.optString("act_id"));
                    intent.putExtra("origin",26);
                    intent.putExtra("order_from","无搜索结果活动推荐");
                    // Request code 1 lets the hosting activity match the result in
                    // onActivityResult.
                    activity.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        };
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row view's tag.
     */
    static class SearchResultRecommendHolder {
        LinearLayout wideDiverLL;
        LinearLayout topStoreLL;
        LinearLayout tagBoxLL;
        RCImageView imgStore;
        TextView storeName;
        TextView distance;
        TextView swingInfo;
        TextView priceStr;
        TextView nameStr;
        LinearLayout ticketLL;
        TextView textRecent;
        LinearLayout giftLL;
        TextView giftInfo;
        RelativeLayout diaryLayout;
        RCImageView imgDiary;
        TextView textTitle;
        TextView textAge;
        TextView textDiaryInfo;

        LinearLayout leaderBoard;
        ImageView leaderBoardImg;
        TextView leaderBoardName;

        View itemView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultRecommendHolder viewHolder;
        // A null convertView means there is no recycled row, so a new one is inflated; passing
        // parent with attachToRoot false gives it the parent's layout params without adding it.
        if (convertView == null) {
            viewHolder = new SearchResultRecommendHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_result_store, parent, false);
            viewHolder.imgStore = (RCImageView) convertView.findViewById(R.id.img_store);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.text_distance);
            viewHolder.swingInfo = (TextView) convertView.findViewById(R.id.text_appointment_num);
            viewHolder.ticketLL = (LinearLayout) convertView.findViewById(R.id.ticket);
            viewHolder.priceStr = (TextView) convertView.findViewById(R.id.price);
            viewHolder.nameStr = (TextView) convertView.findViewById(R.id.name);
            viewHolder.textRecent = (TextView) convertView.findViewById(R.id.text_recent_voucher_info);
            viewHolder.giftLL = (LinearLayout) convertView.findViewById(R.id.giftLL);
            viewHolder.giftInfo = (TextView) convertView.findViewById(R.id.gift_info);
            viewHolder.diaryLayout = (RelativeLayout) convertView.findViewById(R.id.rl_related_diary_area);
            viewHolder.imgDiary = (RCImageView) convertView.findViewById(R.id.img_diary);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.textAge = (TextView) convertView.findViewById(R.id.text_age);
            viewHolder.textDiaryInfo = (TextView) convertView.findViewById(R.id.text_diary_brief_info);
            viewHolder.storeName = (TextView) convertView.findViewById(R.id.text_store_name);
            viewHolder.wideDiverLL = (LinearLayout) convertView.findViewById(R.id.wideDiver);
            viewHolder.topStoreLL = (LinearLayout) convertView.findViewById(R.id.topStore);

            //tag
            viewHolder.tagBoxLL = (LinearLayout)convertView.findViewById(R.id.tag_box);

            //排行榜
            viewHolder.leaderBoard = (LinearLayout)convertView.findViewById(R.id.leader_board);
            viewHolder.leaderBoardImg = (ImageView)convertView.findViewById(R.id.leader_board_img);
            viewHolder.leaderBoardName = (TextView)convertView.findViewById(R.id.leader_board_name);

            viewHolder.itemView = convertView;
            // The tag set here is what the else branch casts back to the holder, so the row's tag
            // must stay reserved for the holder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchResultRecommendHolder) convertView.getTag();
        }
        // With an empty list getCount returns 0 and getView isn't normally called; this guard then
        // returns the row untouched.
        if (data.size() > 0) {
            JSONObject object = data.get(position);

            LogUtils.d("猜你喜欢",object.toString());
            //排行榜数据
            JSONObject medal = object.optJSONObject("medal");
            LogUtils.d("搜索结果排行榜",String.valueOf(medal));
            // The badge is shown only for a non-empty medal object whose is_show is 1. Both other
            // branches hide it, because a recycled row may still have it visible.
            if(medal != null && medal.length() > 0) {
                if(medal.optInt("is_show") == 1) {
                    viewHolder.leaderBoard.setVisibility(View.VISIBLE);
                    ((RequestBuilder) Glide.with(activity).load(medal.optString("icon")).placeholder(R.drawable.icon_ranking)).into(viewHolder.leaderBoardImg);
                    // The cast requires the layout to give this image a GradientDrawable
                    // background. Color.parseColor needs a value such as "#RRGGBB"; an empty or
                    // malformed icon_bg, font_color or font_bg throws IllegalArgumentException,
                    // which nothing here catches.
                    GradientDrawable background = (GradientDrawable)viewHolder.leaderBoardImg.getBackground();
                    background.setColor(Color.parseColor(medal.optString("icon_bg")));

                    viewHolder.leaderBoardName.setText(medal.optString("title"));
                    viewHolder.leaderBoardName.setTextColor(Color.parseColor(medal.optString("font_color")));
                    GradientDrawable background1 = (GradientDrawable)viewHolder.leaderBoardName.getBackground();
                    background1.setColor(Color.parseColor(medal.optString("font_bg")));

                } else {
                    viewHolder.leaderBoard.setVisibility(View.GONE);
                }
            }
            else {
                viewHolder.leaderBoard.setVisibility(View.GONE);
            }

            // This adapter never shows the wide divider or the top-store strip, so both are hidden
            // on every bind.
            viewHolder.wideDiverLL.setVisibility(View.GONE);
            viewHolder.topStoreLL.setVisibility(View.GONE);

            viewHolder.imgStore.setBorderRadius(5);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.mendian);
            Glide.with(viewHolder.imgStore).load(object.optString("pic")).apply(options).into(viewHolder.imgStore);
            viewHolder.storeName.setText(object.optString("name"));
            String subNum = object.optString("sub_num");
            // optString returns "" for a missing key, so an absent sub_num leaves the view's
            // current text in place.
            if (!subNum.equals("")) {
                viewHolder.swingInfo.setText(subNum);
            }
            String distance = object.optString("juli");
            // A missing or empty juli hides the distance. Any other value makes it visible again,
            // since a recycled row may have hidden it.
            if (distance.equals("")) {
                viewHolder.distance.setVisibility(View.GONE);
            } else {
                viewHolder.distance.setVisibility(View.VISIBLE);
                viewHolder.distance.setText(object.optString("juli"));
            }
            try {
                String ticketstr = object.optString("ticket");
                // A ticket given as boolean false reads back as "false" and hides the ticket area.
                // Any other value must be an object, or getJSONObject throws. For example, a
                // missing key reads as "", so the code goes on to getJSONObject and lands in the
                // catch below.
                if (ticketstr.equals("false")) {
                    viewHolder.ticketLL.setVisibility(View.GONE);
                } else {
                    JSONObject json = object.getJSONObject("ticket");
                    viewHolder.ticketLL.setVisibility(View.VISIBLE);
                    // optString turns a JSON null into the string "null", so this check skips null
                    // price or name values and keeps the view's current text.
                    if (!json.optString("price").equals("null")) {
                        viewHolder.priceStr.setText(json.optString("price"));
                    }
                    if (!json.optString("name").equals("null")) {
                        viewHolder.nameStr.setText(json.optString("name"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String recent = object.optString("recent");
            if (recent.equals("")) {
                viewHolder.textRecent.setVisibility(View.GONE);
            } else {
                viewHolder.textRecent.setVisibility(View.VISIBLE);
                viewHolder.textRecent.setText(recent);
            }
            // optInt defaults to 0, so a missing prize hides the gift row.
            if (object.optInt("prize") == 1) {
                viewHolder.giftLL.setVisibility(View.VISIBLE);
                viewHolder.giftInfo.setText(object.optString("prize_title"));
            } else {
                viewHolder.giftLL.setVisibility(View.GONE);
            }

            try {
                // A diary given as false or as an empty array hides the diary area. Any other
                // value must be a JSON object; otherwise the JSONException is caught and logged.
                if (object.optString("diary").equals("false") || object.optString("diary").equals("[]")) {
                    viewHolder.diaryLayout.setVisibility(View.GONE);
                } else {

                    JSONObject diaryObj = object.getJSONObject("diary");
                    viewHolder.diaryLayout.setVisibility(View.VISIBLE);
                    viewHolder.imgDiary.setBorderRadius(DensityUtils.dp2px(activity, 5));
                    // The avatar is loaded through ImageInjector tagged with this adapter
                    // instance, using the same placeholder as the store image.
                    ImageInjector.with(MyApplication.context).tag(this).load(diaryObj.optString("avatar")).placeholder(R.drawable.mendian).into(viewHolder.imgDiary);
                    viewHolder.textTitle.setText(diaryObj.optString("title"));
                    viewHolder.textAge.setText(diaryObj.optString("info"));
                    viewHolder.textDiaryInfo.setText(diaryObj.optString("content"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //tag begin
            int tagVip = object.optInt("vip");
            // Clearing first is required because tags are added as new views on each bind; without
            // it a recycled row would keep the previous record's labels.
            viewHolder.tagBoxLL.removeAllViews();
            // The VIP label is added before the normal tags, so it always comes first in the box.
            if(tagVip == 1) {
                viewHolder.tagBoxLL.setVisibility(View.VISIBLE);
                TextView vipBox = createTag(TYPE_TAG_VIP);
                viewHolder.tagBoxLL.addView(vipBox);
            } else {
                viewHolder.tagBoxLL.setVisibility(View.GONE);
            }

            try {
                JSONArray jsonArray = object.getJSONArray("tag");
                // Visibility is decided again from the tag array, so an empty array hides the box
                // even when a VIP label was just added. A missing "tag" key throws, and the VIP
                // decision above then stands.
                if (jsonArray.length() == 0) {
                    viewHolder.tagBoxLL.setVisibility(View.GONE);
                } else {
                    viewHolder.tagBoxLL.setVisibility(View.VISIBLE);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int tagnum = jsonArray.length();
                        for (int i = 0; i < tagnum; i++) {
                            String str = jsonArray.optString(i);
                            TextView label = createTag(TYPE_TAG_NORM);
                            label.setText(str);
                            viewHolder.tagBoxLL.addView(label);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //tag end

            final String id = object.optString("id");
            // id and cate are captured per bind, so each listener opens the record currently shown
            // in the row.
            final String cate = object.optString("cate");
            // A new listener replaces the previous one on every bind, so a recycled row never
            // opens an earlier record.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.d("点击cate", "cate");
                    // cate "7" or "16" opens TenantDetailActivity with the id as a string and logs
                    // storeMark "2". Any other cate opens StoreDetailActivity with the id parsed
                    // to an int and logs storeMark "1"; a non-numeric id, including a missing one
                    // read as "", throws NumberFormatException there.
                    if (cate.equals("7") || cate.equals("16")) {
                        Intent intent = new Intent(activity, TenantDetailActivity.class);
                        LogUtils.d("wherewhere", "SearchResultRecommendAdapter");
                        intent.putExtra("store_id", id);
                        intent.putExtra("origin", 26);
                        intent.putExtra("appointment_source", "无搜索结果门店推荐");
                        MobclickAgent.onEvent(activity, "storeMark", "2");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        Intent intent = new Intent(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", Integer.parseInt(id));
                        intent.putExtra("origin", 26);
                        MobclickAgent.onEvent(activity, "storeMark", "1");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Returns a detached single-line TextView that ellipsizes at the end, sized to its content,
     * with a 5dp right margin, 10sp text and 2dp by 3dp padding. A VIP label sets its own text; a
     * normal label is left empty for the caller to fill. A type matching neither constant gets no
     * colour or background.
     */
    private TextView createTag(int type) {
        TextView tag = new TextView(activity);
        tag.setMaxLines(1);
        tag.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DensityUtils.dp2px(activity, 5);
        tag.setLayoutParams(layoutParams);
        // TextView.setTextSize(float) uses scaled pixels, so the label follows the user's
        // font-size setting.
        tag.setTextSize(10);
        int paddingVertical = DensityUtils.dp2px(activity, 2);
        int paddingHorizontal = DensityUtils.dp2px(activity, 3);
        tag.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        if (type == TYPE_TAG_VIP) {
            tag.setText(R.string.text_tenant_home_tag_vip);
            // getColor(int) on Resources resolves the colour without a theme. The colour and
            // background drawable are what set VIP labels apart from normal ones.
            tag.setTextColor(activity.getResources().getColor(R.color.colorPrice));
            tag.setBackgroundResource(R.drawable.bg_tenant_tag_vip);
        } else if (type == TYPE_TAG_NORM) {
            tag.setTextColor(activity.getResources().getColor(R.color.app_secondary));
            tag.setBackgroundResource(R.drawable.bg_tenant_tag_norm);
        }
        return tag;
    }


}
