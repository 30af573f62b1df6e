package com.ci123.babyweekend.tenant;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.adam.NoScrollListView;
import com.ci123.babyweekend.adam.RecommendLikeAdapter;
import com.ci123.babyweekend.adapter.AppraiseListAdapter;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TenantDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AppraiseListAdapter appraiseListAdapter;
    private LinearLayout llAppraiseContent;
    private boolean hasComments;
    private TextView tvAppraiseNum;

    private List<JSONObject> appraiseList = new ArrayList<>();
    private ArrayList<String> topCommentPicList = new ArrayList<>();
    private String storeID = "0";
    private AppCompatActivity activity;
    LinearLayout recommendLL;
    LinearLayout recommend_ll;
    NoScrollListView noScrollListView;
    RecommendLikeAdapter recommendAdapter;
    List<JSONObject> recommendData = new ArrayList<>();
    LinearLayout ll_recommend_upper;
    Animation openAnim;
    FrameLayout fl_container;
    ConstraintLayout constraintLayout;
    private LinearLayout llCommentAll;
    private TextView noComment;
    private LinearLayout llFreePlayOpen;
    private LinearLayout llFreePlayClose;
    TextView ticket_name, ticket_info;
    LinearLayout joinGroup;
    ImageView jgIcon;
    TextView jgTitile;
    TextView jgDes;
    TextView jgBtn;

    private void joinGroup(JSONObject jsonObject) {

        joinGroup = findViewById(R.id.join_group);

        jgIcon = findViewById(R.id.jg_icon);

        jgTitile = findViewById(R.id.jg_titile);

        jgDes = findViewById(R.id.jg_des);

        jgBtn = findViewById(R.id.jg_btn);

        // The group entry is hidden unless group_chat is present, non-empty and has is_show
        // exactly 1.
        JSONObject groupData = jsonObject.optJSONObject("group_chat");
        if (null != groupData && groupData.length() > 0) {
            int show = groupData.optInt("is_show");
            if (show == 1) {
                joinGroup.setVisibility(View.VISIBLE);
                // Glide is only called while the activity is alive; the text fields are set either
                // way.
                if (!MyUtils.isDestroy(activity)) {
                    Glide.with(activity).load(groupData.optString("pic"))
                            .placeholder(R.drawable.icon_ten_group)
                            .into(jgIcon);
                }
                jgTitile.setText(groupData.optString("name"));
                jgDes.setText(groupData.optString("desc"));
                joinGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read on each click from the captured groupData, not copied when the
                        // listener is set.
                        String originalId = groupData.optString("app_id");
                        String originalPath = groupData.optString("page");
                        IWXAPI wxapi = WXAPIFactory.createWXAPI(TenantDetailActivity.this.activity, "YOUR_WECHAT_APP_ID"); //微信APPID
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = originalId;            //目标原始ID
                        req.path = originalPath;
                        // Any minitype other than 1 or 2, including a missing key (optInt gives
                        // 0), launches the release build.
                        int i = groupData.optInt("minitype");
                        switch (i) {
                            case 0:
                                req.miniprogramType = 0;// 正式版
                                break;
                            case 1:
                                req.miniprogramType = 1;// 测试版
                                break;
                            case 2:
                                req.miniprogramType = 2;// 体验版
                                break;
                            default:
                                req.miniprogramType = 0;// 正式版
                                break;
                        }
                        wxapi.sendReq(req);                   //发送
                    }
                });

            } else {
                joinGroup.setVisibility(View.GONE);
            }
        } else {
            joinGroup.setVisibility(View.GONE);
        }
    }


    private void loadRelatedSuggestion(JSONObject jsonObject) {
        JSONArray recommend = jsonObject.optJSONArray("recommend");
        recommendLL = findViewById(R.id.recommend);
        ll_recommend_upper = findViewById(R.id.ll_recommend_upper);
        noScrollListView = findViewById(R.id.ll_container);
        constraintLayout = findViewById(R.id.cl_recommend_head);
        fl_container = findViewById(R.id.fl_container);
        recommend_ll = findViewById(R.id.recommend_ll);
        // The background is cleared on every call, whether or not there are recommendations.
        recommend_ll.setBackgroundResource(0);
        noScrollListView.setFocusable(false);
        if (null != recommend && recommend.length() > 0) {
            LogUtils.d("loadRelatedSuggestion", recommend.toString());
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.bg_ordinary_activity_top_radius));
            fl_container.setBackground(getResources().getDrawable(R.drawable.bg_ordinary_activity_bottom_radius));
            ll_recommend_upper.setVisibility(View.GONE);
            recommendLL.setVisibility(View.VISIBLE);
            // Cleared before refilling so a repeated load does not duplicate entries; a new
            // adapter is also attached each time.
            recommendData.clear();
            for (int i = 0; i < recommend.length(); i++) {
                recommendData.add(recommend.optJSONObject(i));
            }
            recommendAdapter = new RecommendLikeAdapter(this.activity, recommendData, 35);
            noScrollListView.setAdapter(recommendAdapter);
            recommendAdapter.notifyDataSetChanged();

        } else {
            // With no recommendations only this block is hidden; the head and container
            // backgrounds are left as they were.
            recommendLL.setVisibility(View.GONE);
        }
    }

    private void loadFreePlay(JSONObject jsonObject) {
        JSONObject freeData = jsonObject.optJSONObject("daily");
        LogUtils.d("loadFreePlay", jsonObject.toString());
        ticket_name = findViewById(R.id.ticket_name);
        ticket_info = findViewById(R.id.ticket_info);
        // Without a daily object neither free-play panel changes visibility.
        if (null != freeData) {
            LogUtils.d("loadFreePlay", freeData.toString());
            // Only 0 hides both panels; any other is_show value, including values above 1, shows
            // the open panel.
            if (freeData.optInt("is_show") == 0) {
                llFreePlayOpen.setVisibility(View.GONE);
                llFreePlayClose.setVisibility(View.GONE);
            } else {
                ticket_name.setText(freeData.optString("store_nm"));
                ticket_info.setText(freeData.optString("ticket_nm"));
                llFreePlayOpen.setVisibility(View.VISIBLE);
                llFreePlayOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close panel is animated in and the open panel hidden before the page
                        // is launched, so the swap has already happened when the user returns.
                        llFreePlayClose.startAnimation(openAnim);
                        llFreePlayClose.setVisibility(View.VISIBLE);
                        llFreePlayOpen.setVisibility(View.GONE);
                        Intent tenantIntent = new Intent(activity, MyBoxActivity.class);
                        tenantIntent.putExtra("url", freeData.optString("url"));
                        activity.startActivity(tenantIntent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }
        }
    }

    private void refreshComments(JSONObject jsonObject) {
        // Returning here leaves the current comment views and list untouched, and skips
        // resolveCommentCountV250.
        if (null == jsonObject) {
            MainHandlerGlobal.retrieve().toast("数据解析失败，暂时无法展示评价");
            return;
        }
        JSONArray reply = jsonObject.optJSONArray("reply");
        LogUtils.d("早教详情", reply + "");
        // Cleared on every refresh so repeated calls replace the comments instead of appending to
        // them.
        appraiseList.clear();
        llAppraiseContent.removeAllViewsInLayout();
        // An empty or missing reply array hides the comment block and shows the no-comment text.
        if (reply != null && reply.length() > 0) {
            llCommentAll.setVisibility(View.VISIBLE);
            llAppraiseContent.setVisibility(View.VISIBLE);
            int appraiseNum = reply.length();
            if (appraiseNum > 0) {
                hasComments = true;
                tvAppraiseNum.setText("(" + appraiseNum + ")");
            } else {
                hasComments = false;
                tvAppraiseNum.setText("暂无评价");
            }

            for (int i = 0; i < reply.length(); i++) {
                appraiseList.add(reply.optJSONObject(i));
                JSONObject appraise = reply.optJSONObject(i);
                if (appraise != null) {
                    JSONArray pics = appraise.optJSONArray("pic");
                    if (pics != null) {
                        int picsLen = pics.length();
                        for (int j = 0; j < picsLen; j++) {
                            JSONObject picObj = pics.optJSONObject(j);
                            if (picObj != null) {
                                topCommentPicList.add(picObj.optString("big_url"));
                            }
                        }
                    }
                }
            }
            // INVISIBLE keeps the placeholder's space in the layout, unlike the GONE used for the
            // other views.
            if (appraiseList.size() > 0) {
                noComment.setVisibility(View.INVISIBLE);
            }
            // Kept in step with the two-row limit enforced by the break below.
            appraiseListAdapter.setDesiredNum(2);
            LogUtils.e("ASD", reply + "");
            // Only the first two comments are rendered: the view for index 1 is added, then the
            // loop breaks. With five replies, rows 0 and 1 appear; with one reply, the loop ends
            // after row 0 and no "all" label is built.
            for (int i = 0; i < reply.length(); i++) {
                // A null convertView makes the adapter build a fresh row for each index; nothing
                // is recycled, since the rows go straight into a LinearLayout.
                View view = appraiseListAdapter.getView(i, null, null);
                // Captured per iteration so each row's click opens that comment's own url.
                final JSONObject commentJson = reply.optJSONObject(i);

                view.setOnClickListener(v -> {
                    if (commentJson != null) {
                        Intent tenantIntent = new Intent(activity, MyBoxActivity.class);
                        tenantIntent.putExtra("url", commentJson.optString("url"));
                        startActivity(tenantIntent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
                llAppraiseContent.addView(view);
                // The label shows the server's reply_count, not reply.length(), so it can report
                // more comments than were loaded.
                if (i >= 1) {
                    TextView textView = new TextView(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = DensityUtils.dp2px(activity, 20);
                    lp.bottomMargin = DensityUtils.dp2px(activity, 20);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    textView.setLayoutParams(lp);
                    // lp is the same object already passed to setLayoutParams, so these values
                    // replace the 20dp top margin above. Only a 20dp bottom margin remains.
                    lp.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 20));
                    int paddingTB = DensityUtils.dp2px(activity, 5);
                    int paddingLR = DensityUtils.dp2px(activity, 20);
                    textView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
                    textView.setBackground(activity.getResources().getDrawable(R.drawable.sel_bg_more));
                    textView.setTextSize(16);
                    textView.setTextColor(Color.parseColor("#2c2d2e"));
                    textView.setText(StringHelper.format("全部%s条", jsonObject.optString("reply_count")));
                    textView.setOnClickListener(v -> {
                        Intent appraiseIntent = new Intent(activity, TenantAppraiseListActivity.class);
                        appraiseIntent.putExtra("store_id", storeID);
                        appraiseIntent.putExtra("store_pic", jsonObject.optString("small_pic"));
                        appraiseIntent.putExtra("store_title", jsonObject.optString("title"));

                        // Request code 6 identifies this launch when its result comes back.
                        startActivityForResult(appraiseIntent, 6);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    });
                    break;
                }
            }
        } else {
            noComment.setVisibility(View.VISIBLE);
            llCommentAll.setVisibility(View.GONE);
            tvAppraiseNum.setText("暂无评价");
            llAppraiseContent.setVisibility(View.GONE);
        }
        // Runs in both the empty and the non-empty branch.
        resolveCommentCountV250(jsonObject);
    }

    private void loadStorePic() {
        // storeID is "0" until it is assigned elsewhere in the class.
        String url = "http://www.api.example/ios/weekend/store_pic.php?id=" + storeID + AppUtils.getCommonParams(activity);

        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.e("STOREPIC", response.toString() + "");
            }
        });
    }

}
