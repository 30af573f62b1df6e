package com.ci123.babyweekend.tenant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.CustomRecyclerView;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.adapter.TeacherAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.model.Teacher;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.dl7.tag.TagLayout;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store detail screen. The server's JSON sections fill the header, teachers, error report and
 * comment count. Each resolver only toggles visibility and text on views bound in
 * initHeadViewV250, so those views must be bound before any resolver runs.
 */
public class TenantDetailActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AppCompatActivity activity;

    private FrameLayout call;
    private View callDivider;

    private ImageView textStoreLevel;
    //防止多次点击领取
    private boolean getGiftIsClick = true;

    private String storeID = "0";      //门店id
    String storeName;
    private int currentCate;

    private LinearLayout locCall;
    private ImageView newCall, newLoc;

    private TextView teacherTitle;
    private TextView noComment;
    private TextView picVideoNum;
    private LinearLayout picVideoLL;

    private LinearLayout llPrize;

    private TextView getGift;

    private String storeReportUrl;
    private View errorDiver;
    private LinearLayout llErrorReport, llBuyFunVip;

    private ImageView arrowComment;
    private TextView tvAppraiseNum;

    private TextView btFloatBuy, btFloatBuy2;
    private FrameLayout.LayoutParams immersiveShareParams, immersiveBackParams, floatingTopParams;
    private RelativeLayout.LayoutParams back2Params;

    private TextView tvFloatingTitle;
    private RCImageView immersiveBack;
    private ImageView immersiveShare;

    private View diver1, diver2;

    private ImageView imgStorePic, imgLocal;

    //头图高度
    private int imgStorePicHeight;

    private LinearLayout llHeadMain, llTabs;

    //滚动切换颜色 start
    private int floatTabHeight;
    private int unselectedColor;  //未选中标签的颜色
    private int selectedColor;  //选中标签的颜色
    //滚动切换颜色 end

    private LayoutInflater inflater;
    private RelativeLayout floatingTop;
    private ImageView back2;
    //标签
    private TagLayout tags;
    private RelativeLayout rlTags;
    ImageView imgTopShare;

    private TextView tvNewStoreName, tvMorePicNum, tvMoreVideoNum;
    private LinearLayout llShowcase, llStoreInfoPic, llTopMorePic, llTopMoreVideo;
    //门店信息
    private TextView tvNewStoreInfo, tvTag, tvAddressNew, newAddress;
    private LinearLayout llAddressNew;  //地址

    //师资力量
    private LinearLayout llTeachers;
    private CustomRecyclerView teachersCabinet;
    private TextView teacherNum;
    private List<Teacher> teachers = new ArrayList<>();
    private TeacherAdapter teacherAdapter;
    private boolean hasTeachers;  //是不是有师资力量
    private LinearLayout llTeacher;
    LinearLayout leaderBoard;
    ImageView leaderBoardImg;
    TextView leaderBoardName;

    private TagLayout tagLayout;
    //门店等级

    private int[] lvIcons = {R.drawable.merchant_icon_d4, R.drawable.merchant_icon_d3
            , R.drawable.merchant_icon_d2, R.drawable.merchant_icon_d1};
    //是否有门店礼包

    private boolean hasBonus = false;
    private String bonusUrl = "";

    /**
     * Page tracking starts here and ends in onPause under the same canonical class name, so the
     * two calls must stay paired. The card status is refreshed on every resume, so a change made
     * on another screen shows when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
        //更新用户娃趣卡状态
        MyUtils.updateUserFunStatus(llBuyFunVip);

    }

    /**
     * Closes the page session opened in onResume, using the same name key.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    /**
     * 加载师资数据
     */
    private void loadTeachers(JSONObject teacherResult) {

        if (teacherResult == null) {
            hasTeachers = false;
            llTeachers.setVisibility(View.GONE);
            teachersCabinet.setVisibility(View.GONE);
        } else {

            JSONArray teachersArray = teacherResult.optJSONArray("teachers");

            LogUtils.d("loadTeachers", "data-->" + teacherResult.toString());
            LogUtils.d("loadTeachers", "teachersArray-->" + teachersArray);

            // The section title depends on the store category.
            if (currentCate == 16) {
                teacherTitle.setText("医师");
            } else {
                teacherTitle.setText("师资");
            }

            // A missing or empty array hides every teacher container.
            if (teachersArray == null || teachersArray.length() == 0) {
                llTeachers.setVisibility(View.GONE);
                teachersCabinet.setVisibility(View.GONE);
                llTeacher.setVisibility(View.GONE);
                llShowcase.setVisibility(View.GONE);
            } else {
                hasTeachers = true;

                teachersCabinet.setVisibility(View.VISIBLE);
                llTeachers.setVisibility(View.VISIBLE);

                llTeachers.setVisibility(View.GONE);

                llTeacher.setVisibility(View.VISIBLE);
                llShowcase.setVisibility(View.VISIBLE);

                // The list is cleared before refilling, so the adapter shows only this response.
                // Each entry must be a JSON object. Missing fields become empty strings. The count
                // shows as, for example, "(3)".
                teachers.clear();
                teacherNum.setText("(" + teachersArray.length() + ")");
                for (int i = 0; i < teachersArray.length(); i++) {
                    JSONObject object = teachersArray.optJSONObject(i);
                    Teacher teacher =
                            new Teacher(object.optString("avatar"),
                                    object.optString("name"),
                                    object.optString("working_year"),
                                    object.optString("intro"),
                                    object.optString("video"),
                                    object.optString("video_pic"),
                                    object.optString("url")
                            );
                    teachers.add(teacher);
                }
                // Runs after the list is fully rebuilt, so the adapter sees the complete data.
                teacherAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null object hides the report entry. The report URL is stored even when is_show hides the
     * entry.
     */
    private void errorReport(JSONObject errorObj) {
        if (errorObj != null) {

            if (errorObj.optInt("is_show") == 1) {
                llErrorReport.setVisibility(View.VISIBLE);
                errorDiver.setVisibility(View.VISIBLE);
            } else {
                llErrorReport.setVisibility(View.GONE);
                errorDiver.setVisibility(View.GONE);
            }
            storeReportUrl = errorObj.optString("url");
        } else {
            llErrorReport.setVisibility(View.GONE);
            errorDiver.setVisibility(View.GONE);
        }
    }


    //=========== V250 start
    private void initViewV250() {
        initHeadViewV250();

        initSitesDiscoveryViewV250();

        initBusinessServicesViewV250();

        initOtherViewsV250();
    }

    private void initHeadViewV250() {
        unselectedColor = getResources().getColor(R.color.app_primary);
        selectedColor = Color.parseColor("#5cc4e2");

        inflater = LayoutInflater.from(this);

        floatingTop = (RelativeLayout) findViewById(R.id.floating_top);
        floatingTopParams = (FrameLayout.LayoutParams) floatingTop.getLayoutParams();

        back2 = (ImageView) findViewById(R.id.back2);
        back2Params = (RelativeLayout.LayoutParams) back2.getLayoutParams();
        back2.setOnClickListener(this);
        tvFloatingTitle = (TextView) findViewById(R.id.text_title);

        imgTopShare = (ImageView) findViewById(R.id.img_top_share);
        imgTopShare.setOnClickListener(this);

        //初次切换到二级页的切换高度
        floatTabHeight = DensityUtils.dp2px(activity, 40);
        llTabs = (LinearLayout) findViewById(R.id.top_tabs);
        MyUtils.getWidth(activity);
        DensityUtils.dp2px(activity, 20);
        //初始化门店头图的相关视图
        llHeadMain = (LinearLayout) findViewById(R.id.ll_head_main);
        imgStorePic = (ImageView) findViewById(R.id.img_store);
        // Multiplying before dividing keeps integer precision. For example, a 1080 px wide screen
        // gives 574 px, and 720 px gives 720*574/1080 = 382 px after truncation.
        imgStorePicHeight = (DeviceUtils.getScreenWidth(this) * 574) / 1080;   //图片宽高比
        FrameLayout.LayoutParams imgStoreParams = (FrameLayout.LayoutParams) imgStorePic.getLayoutParams();
        imgStoreParams.height = imgStorePicHeight;
        imgStorePic.setLayoutParams(imgStoreParams);

        immersiveBack = (RCImageView) findViewById(R.id.back1);
        immersiveBackParams = (FrameLayout.LayoutParams) immersiveBack.getLayoutParams();
        immersiveShare = (ImageView) findViewById(R.id.top_floating_share);
        immersiveShareParams = (FrameLayout.LayoutParams) immersiveShare.getLayoutParams();

        immersiveBack.setOnClickListener(this);
        immersiveShare.setOnClickListener(this);

        llStoreInfoPic = (LinearLayout) findViewById(R.id.ll_store_pic);
        llTopMoreVideo = (LinearLayout) findViewById(R.id.ll_top_more_video);
        llTopMorePic = (LinearLayout) findViewById(R.id.ll_top_more_pic);
        // These locals shadow the fields but look up the same ids, so the click listeners land on
        // the same views the fields hold.
        LinearLayout llTopMoreVideo = (LinearLayout) findViewById(R.id.ll_top_more_video);
        llTopMoreVideo.setOnClickListener(this);
        LinearLayout llTopMorePic = (LinearLayout) findViewById(R.id.ll_top_more_pic);
        llTopMorePic.setOnClickListener(this);

        tvMoreVideoNum = (TextView) findViewById(R.id.text_more_video_num);
        tvMorePicNum = (TextView) findViewById(R.id.text_more_pic_num);

        /**门店头图信息*/
        tvNewStoreName = (TextView) findViewById(R.id.text_store_name);
        textStoreLevel = (ImageView) findViewById(R.id.text_store_level);

        tvNewStoreInfo = (TextView) findViewById(R.id.text_store_info_new);

        rlTags = (RelativeLayout) findViewById(R.id.rl_tags);
        tagLayout = (TagLayout) findViewById(R.id.tagLayout);
        tagLayout = (TagLayout) findViewById(R.id.tagLayout);
        tagLayout.setBgColor(Color.WHITE);
        tagLayout.setTagBorderWidth(0);
        // Background and border share one color, so tags show no visible outline.
        tagLayout.setTagBgColor(Color.parseColor("#F6F6F6"));
        tagLayout.setTagTextSize(DensityUtils.sp2px(activity, 11));
        tagLayout.setTagTextColor(Color.parseColor("#222222"));
        tagLayout.setTagBorderColor(Color.parseColor("#F6F6F6"));
        tagLayout.setTagRadius(DensityUtils.dp2px(activity, 2));
        tagLayout.setTagVerticalPadding(DensityUtils.dp2px(activity, 2));
        tagLayout.setTagHorizontalPadding(DensityUtils.dp2px(activity, 4));

        /**门店地址 */
        tvTag = (TextView) findViewById(R.id.text_tag);
        imgLocal = (ImageView) findViewById(R.id.img_local);
        tvAddressNew = (TextView) findViewById(R.id.text_address_new);

        newAddress = (TextView) findViewById(R.id.new_address);
        locCall = (LinearLayout) findViewById(R.id.loc_call);
        newCall = (ImageView) findViewById(R.id.new_call);
        newLoc = (ImageView) findViewById(R.id.new_loc);

        picVideoNum = (TextView) findViewById(R.id.pic_video_num);
        picVideoLL = (LinearLayout) findViewById(R.id.pic_video_ll);
        picVideoLL.setOnClickListener(this);

        newCall.setOnClickListener(this);
        newLoc.setOnClickListener(this);
        llAddressNew = (LinearLayout) findViewById(R.id.ll_address);

        callDivider = findViewById(R.id.call_divider);
        leaderBoard = (LinearLayout) findViewById(R.id.leader_board);
        leaderBoardImg = (ImageView) findViewById(R.id.leader_board_img);
        leaderBoardName = (TextView) findViewById(R.id.leader_board_name);

        call = (FrameLayout) findViewById(R.id.call);

        call.setOnClickListener(this);

        llPrize = (LinearLayout) findViewById(R.id.ll_prize);


    }

    //门店头图
    private void resolveHeadDataV250(JSONObject headData) {
        LogUtils.d("resolveHeadDataV250", "headData-->" + headData);

        JSONArray picArr = headData.optJSONArray("pic");
        //banner 分隔线
        diver1.setVisibility(View.VISIBLE);
        diver2.setVisibility(View.VISIBLE);
        LogUtils.d("活动图", "" + (picArr != null ? picArr.optString(0) : null));
        if (picArr != null) {
            ImageInjector.with(MyApplication.context)
                    .tag("门店头图@" + getClass().getCanonicalName())
                    .load(picArr.optString(0))
                    .into(imgStorePic);
        }
        storeName = headData.optString("title");
        tvNewStoreName.setText(storeName);


        // The call button shows only when "tel" is non-empty. The divider is hidden in both
        // branches.
        if (!TextUtils.isEmpty(headData.optString("tel"))) {
            newCall.setVisibility(View.VISIBLE);
            locCall.setVisibility(View.VISIBLE);

            call.setVisibility(View.VISIBLE);

            callDivider.setVisibility(View.GONE);
        } else {
            newCall.setVisibility(View.GONE);
            callDivider.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
        }
        // optInt gives 0 when a key is missing, so a missing "show_level" hides the badge.
        int showLv = headData.optInt("show_level");
        final int level = headData.optInt("level");

        LogUtils.d("早教金牌", "showLv-->" + showLv);
        LogUtils.d("早教金牌", "level-->" + level);


        // Any show_level other than 0 or 1 leaves the badge as it was. Level must be 0 to 4: 0
        // hides it, 1 picks merchant_icon_d4 and 4 picks merchant_icon_d1.
        if (showLv == 1) {
            if (level == 0) {
                textStoreLevel.setVisibility(View.GONE);
            } else {
                textStoreLevel.setVisibility(View.VISIBLE);
                textStoreLevel.setImageResource(lvIcons[level - 1]);
            }

        } else if (showLv == 0) {
            textStoreLevel.setVisibility(View.GONE);
        }


        tvFloatingTitle.setText(storeName);

        String info = headData.optString("intro");
        LogUtils.d("早教门店信息", "intro-->" + info);
        if (TextUtils.isEmpty(info)) {
            tvNewStoreInfo.setVisibility(View.GONE);
        } else {
            tvNewStoreInfo.setVisibility(View.VISIBLE);
            tvNewStoreInfo.setText(info);
        }

        //加载标签
        JSONArray tagArr = headData.optJSONArray("tags");

        // Old tags are cleared before hiding, so a reload without tags leaves none behind.
        if (tagArr == null || tagArr.length() == 0) {
            tagLayout.setTags(new ArrayList<>());
            tagLayout.setVisibility(View.GONE);
        } else {
            LogUtils.d("tagArr", tagArr.toString());
            tagLayout.setVisibility(View.VISIBLE);
            List<String> taglist = new ArrayList<>();
            for (int i = 0; i < tagArr.length(); i++) {
                taglist.add(tagArr.optString(i));
            }

            tagLayout.setTags(taglist);

        }

        //门店排名
        JSONObject medalObject = headData.optJSONObject("medal");
        // Shown only when "medal" is non-empty and is_show is 1.
        if (null != medalObject && medalObject.length() > 0) {
            if (medalObject.optInt("is_show") == 1) {
                tags.setVisibility(View.GONE);
                LogUtils.d("早教列表", medalObject.toString());
                leaderBoard.setVisibility(View.VISIBLE);
                // Glide.with rejects a destroyed activity, so the icon load is skipped once the
                // screen is gone.
                if (!isDestroy(activity)) {
                    Glide.with(activity).load(medalObject.optString("icon"))
                            .placeholder(R.drawable.icon_ranking)
                            .into(leaderBoardImg);
                }
                // Both backgrounds must be GradientDrawable shapes. icon_bg, font_color and
                // font_bg must be color strings Color.parseColor accepts, since it throws on empty
                // or malformed input.
                GradientDrawable drawable = (GradientDrawable) leaderBoardImg.getBackground();
                drawable.setColor(Color.parseColor(medalObject.optString("icon_bg")));

                leaderBoardName.setText(medalObject.optString("title"));
                leaderBoardName.setTextColor(Color.parseColor(medalObject.optString("font_color")));
                GradientDrawable drawable2 = (GradientDrawable) leaderBoardName.getBackground();
                drawable2.setColor(Color.parseColor(medalObject.optString("font_bg")));
            } else {
                leaderBoard.setVisibility(View.GONE);
            }
        } else {
            leaderBoard.setVisibility(View.GONE);
        }

        //连锁门店标签
        if (headData.optInt("is_chain") == 1) {
            tvTag.setVisibility(View.VISIBLE);
            if (currentCate == 16) {
                tvTag.setBackgroundResource(R.drawable.bg_tenant_chain_287);
                tvTag.setTextColor(Color.parseColor("#ffffff"));
            } else {
                tvTag.setBackgroundResource(R.drawable.bg_tenant_chain);
                tvTag.setTextColor(Color.parseColor("#FF3635"));
            }
        } else {
            tvTag.setVisibility(View.GONE);
        }

        // Must run after the tagLayout and tvTag visibilities are set above. The row collapses
        // only when both are hidden.
        if (tagLayout.getVisibility() == View.GONE && tvTag.getVisibility() == View.GONE) {
            rlTags.setVisibility(View.GONE);
        } else {
            rlTags.setVisibility(View.VISIBLE);
        }

        imgLocal.setVisibility(View.VISIBLE);

        // A missing address shows a placeholder text, and the map button is hidden below.
        newAddress.setText(TextUtils.isEmpty(headData.optString("address")) ? "暂未提供地址信息" : headData.optString("address"));

        newLoc.setOnClickListener(this);

        if (TextUtils.isEmpty(headData.optString("address"))) {
            newLoc.setVisibility(View.GONE);
        } else {
            newLoc.setVisibility(View.VISIBLE);
            locCall.setVisibility(View.VISIBLE);
        }
        tvAddressNew.setText(TextUtils.isEmpty(headData.optString("address")) ? "暂未提供地址信息" : headData.optString("address"));
        tvAddressNew.setOnClickListener(this);

        // Line count is known only after layout, hence post(). For an address of two or more
        // lines, the pin moves to the top with a 2 dp offset. A single line is centered again.
        tvAddressNew.post(() -> {
            int lineCount = tvAddressNew.getLineCount();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgLocal.getLayoutParams();
            if (lineCount > 1) {
                params.gravity = Gravity.TOP;
                params.topMargin = DensityUtils.dp2px(activity, 2);

            } else {
                params.topMargin = 0;
                params.gravity = Gravity.CENTER_VERTICAL;
            }
            imgLocal.setLayoutParams(params);
        });

        //画廊
        JSONArray mediaArr = headData.optJSONArray("media");

        int videoCount = 0;
        int picCount = 0;
        // Every entry must be a JSON object whose "num" is a decimal string, because
        // Integer.parseInt throws on empty or non-numeric text. A later entry of the same type
        // overwrites an earlier count.
        if (mediaArr != null && mediaArr.length() > 0) {
            for (int i = 0; i < mediaArr.length(); i++) {
                JSONObject media = mediaArr.optJSONObject(i);
                int type = media.optInt("type");//1是图片2是视频
                if (type == 1) {
                    picCount = Integer.parseInt(media.optString("num"));
                } else if (type == 2) {
                    videoCount = Integer.parseInt(media.optString("num"));
                }
            }
        }

        if (picCount == 0 && videoCount == 0) {
            llStoreInfoPic.setVisibility(View.GONE);
        } else {

            llTopMorePic.setVisibility(View.VISIBLE);
        }

        if (picCount > 0) {
            llTopMorePic.setVisibility(View.VISIBLE);
            tvMorePicNum.setText(String.valueOf(picCount));
        } else {
            llTopMorePic.setVisibility(View.GONE);
        }

        if (videoCount > 0) {
            llTopMoreVideo.setVisibility(View.VISIBLE);
            tvMoreVideoNum.setText(String.valueOf(videoCount));
        } else {
            llTopMoreVideo.setVisibility(View.GONE);
        }

        // Hidden when the total is zero. For example, 3 pictures and 2 videos show 5.
        if (String.valueOf(picCount + videoCount).equals("0")) {
            picVideoLL.setVisibility(View.GONE);
        } else {
            picVideoLL.setVisibility(View.VISIBLE);
            picVideoNum.setText(String.valueOf(picCount + videoCount));
        }

        //领取奖品
        JSONArray itemArr = headData.optJSONArray("prize");

        // Only the first prize entry is used, and it must be a JSON object. Each call replaces the
        // button's click listener.
        if (itemArr == null || itemArr.length() <= 0) {
            llPrize.setVisibility(View.GONE);
        } else {
            llPrize.setVisibility(View.VISIBLE);

            JSONObject refundJSON = itemArr.optJSONObject(0);
            TextView tvRefundTitle = (TextView) findViewById(R.id.text_gift);

            getGift.setText("领到店礼");

            // The button shows only when btn_click is 1.
            if (refundJSON.optInt("btn_click") == 1) {
                getGift.setVisibility(View.VISIBLE);
            } else {
                getGift.setVisibility(View.GONE);
            }
            tvRefundTitle.setText(refundJSON.optString("title"));
            String refundUrl = refundJSON.optString("url");
            getGift.setOnClickListener(v -> {
                // While the flag is false, taps are ignored.
                if (!getGiftIsClick) {
                    return;
                }
                String userId = SPUtils.getString(activity, "user_id", "0");
                SPUtils.getString(activity, "mobile_state", "0");

                // An empty or "0" user id means not logged in. Login opens with request code 1001
                // instead of claiming.
                if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("need_phone", 0);
                    intent.putExtra("third_show", 1);
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                } else {
                    //有门店礼包时直接打开礼包页
                    if (hasBonus) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", bonusUrl);
                        startActivity(intent);
                    } else {
                        // If the URL already has a query string, the parameters are added with
                        // "&". Otherwise "?" starts the query. For example, a URL without "?" gets
                        // "?mobile=105&user_id=<id>&version=<n>&store_id=<id>".
                        String url = refundUrl.contains("?") ?
                                refundUrl + "&mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "0")
                                        + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID :
                                refundUrl + "?mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "0")
                                        + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID;
                        //跳转领取
                        if (TextUtils.isEmpty(refundUrl)) {
                            btFloatBuy.performClick();
                            btFloatBuy2.performClick();
                        } else {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                }
            });
        }
    }


    //点评数 只有数字变动
    private void resolveCommentCountV250(JSONObject commentData) {
        int total = commentData.optInt("reply_count");
        if (total == 0) {
            noComment.setVisibility(View.VISIBLE);

            arrowComment.setVisibility(View.GONE);
            tvAppraiseNum.setVisibility(View.GONE);
        } else {
            noComment.setVisibility(View.GONE);

            tvAppraiseNum.setVisibility(View.VISIBLE);
            String commentNum = String.format(Locale.getDefault(), "(%d)", total);
            tvAppraiseNum.setText(commentNum);

            arrowComment.setVisibility(View.VISIBLE);
        }
    }


}
