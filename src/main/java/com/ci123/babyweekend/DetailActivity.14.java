package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.adam.DetailBannerAdapter;
import com.ci123.babyweekend.adam.ViewPagerForAdaptive;
import com.ci123.babyweekend.ask.AskListActivity;
import com.ci123.babyweekend.dialogfragment.DetailCouponDialogFragment;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.umeng.analytics.MobclickAgent;
import com.zzhoujay.richtext.RichText;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every click in this screen is routed through onClick, so all listed views share the one-second
 * click throttle kept in clickAt.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    private GifImageView detailLoading;  //加载动画
    private ImageView reload;  //重新加载
    private MyScrollView slv_scroll;     //滑动界面

    int atlasNum = 0;

    private TextView ticketName;//门票名称
    private TextView percentage; //图集页码
    private TextView htmlText; //门票介绍html文本
    private LinearLayout llTicketSortContent; //门票数组
    private TextView ticketPrice; //门票价格

    int commentType;

    private String funVipUrl;


    private TextView tvMore;
    private TextView tvMoreClause;
    private TextView tvClauseContent;

    private TextView ticketLabel;

    private Drawable arrowDownDrawable,arrowUpDrawable;//门票信息中收起/展开图标

    private TextView buyNow;//立即购买按钮
    private LinearLayout topBox;

    // 页面数据相关
    private JSONObject detailData;
    private int storeNum;

    // 投诉
    private LinearLayout llTicketComplain;

    private long clickAt;

    // 优惠券
    private JSONArray coupons;
    private TextView bt_float_buy;

    // 分享数据
    private String shareUrl = "http://www.family-outing.example/ios/weekend/view.php";
    private int is_admin = 0;

    private String act_id = "";

    private ViewPagerForAdaptive detailTicketBanner;  //票种图集

    private List<View> bannerTicketView = new ArrayList<>();  //图集的子页面

    private DetailBannerAdapter detailTicketBannerAdapter;

    private boolean tmpClick = false;

    private void ticketInfo (JSONObject data, int type) {
        ticketName.setText(data.optString("name"));

        final JSONArray atlas = data.optJSONArray("atlas");

        // The old pages and views are cleared before rebuilding, so repeated calls with new ticket
        // data do not pile up banner pages.
        bannerTicketView.clear();

        detailTicketBanner.removeAllViews();

        if(atlas != null && atlas.length() > 0) {
            atlasNum = atlas.length();

            LogUtils.d("票种详情图集", atlas.toString());
            detailTicketBanner.setVisibility(View.VISIBLE);
            percentage.setVisibility(View.VISIBLE);
            // The page indicator starts at the first image and shows the total from atlas.
            percentage.setText("1/" + atlas.length());

            final ArrayList<String> arrayList = new ArrayList<>();

            for(int i = 0; i < atlas.length(); i++) {
                View banner = getLayoutInflater().inflate(R.layout.detail_ticket_banner_item, null);
                ImageView img = banner.findViewById(R.id.img_banner_item);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) img.getLayoutParams();
                // This keeps the image at a 348:200 ratio of the screen width less 30dp.
                // Multiplying before dividing avoids losing precision. For example, 1080 px wide
                // at density 3 gives (1080 - 90) * 200 / 348 = 568 px.
                layoutParams.height = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 30)) * 200 / 348;
                img.setLayoutParams(layoutParams);
                JSONObject b = atlas.optJSONObject(i);
                Glide.with(activity).load(b.optString("url"))
                        .placeholder(R.drawable.activity_bg_default_275)
                        .into(img);
                // The list is filled while the loop runs, but it is only read on click, by which
                // time it holds every url.
                arrayList.add(b.optString("url"));
                // The loop index is copied for the listener. Every page shares the same url list,
                // so the viewer gets the full list plus the tapped position.
                final int finalI = i;
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,ImageShowActivity.class);
                        intent.putExtra("position",finalI);
                        intent.putStringArrayListExtra("pathList",arrayList);
                        intent.putExtra("type",4);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
                bannerTicketView.add(banner);
            }
            detailTicketBannerAdapter = new DetailBannerAdapter(bannerTicketView, activity);
            detailTicketBanner.setAdapter(detailTicketBannerAdapter);
        } else {
            detailTicketBanner.setVisibility(View.GONE);
            percentage.setVisibility(View.GONE);
        }

        RichText.initCacheDir(activity);
        String html = data.optString("introduce");
        LogUtils.d("ticketInfo", "introduce-->" + html);

        htmlText.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));


        // optInt gives 0 when price is missing or not numeric, so such tickets also show as free.
        // Other prices are shown as the raw string.
        if(data.optInt("price") == 0) {
            // 免费
            ticketLabel.setVisibility(View.GONE);
            ticketPrice.setText("免费");
        } else {
            // 收费
            ticketLabel.setVisibility(View.VISIBLE);
            ticketPrice.setText(data.optString("price"));
        }


        // 立即购买按钮
        if (data.optInt("btn_click") == 1) {
            // 可以点击
            buyNow.setText(data.optString("btn_msg"));
            buyNow.setTextColor(Color.parseColor("#FFFFFF"));
            buyNow.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v294);
        } else {
            // 不可以点击
            buyNow.setText(data.optString("btn_msg"));
            buyNow.setTextColor(Color.parseColor("#FFFFFF"));
            buyNow.setBackgroundResource(R.drawable.detail_purchase_btn_disenable_bg);
        }
    }

    private int curTop = 0;  //当前顶部置于第几项

    private List<View> lineList = new ArrayList<>();  //top TextView的底部分割线
    private List<TextView> titleList = new ArrayList<>();  //top TextView

    /* 改变顶部的位置  0:详情 1:票种*/
    private void changeTop(int index){
        LogUtils.d("changeTop", "" + index);
        if (index == curTop) {
            return;
        }

        // Both states use the same colour resource, so the selected tab is marked by bold text and
        // a visible underline.
        int orangeColor = getResources().getColor(R.color.level_one_color);
        int titleColor = getResources().getColor(R.color.level_one_color);

        for (int i = 0; i < 2; i++) {
            final TextView titleTV = titleList.get(i);
            TextPaint tp = titleTV.getPaint();
            final View lineV = lineList.get(i);

            if (index == i) {
                titleTV.setTextColor(orangeColor);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tp.setFakeBoldText(true);
                lineV.setVisibility(View.VISIBLE);
            }else{
                titleTV.setTextColor(titleColor);
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tp.setFakeBoldText(false);
                lineV.setVisibility(View.INVISIBLE);
            }
            // Measuring is deferred until after layout. tp is the same paint the bold flag was
            // just set on, so the width includes it. The underline is 80% of the text width, for
            // example 50 px of text gives a 40 px line.
            topBox.post(() -> {
                String s = titleTV.getText().toString();
                int width = (int) tp.measureText(s);
                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) lineV.getLayoutParams();
                linearParams.rightMargin = 0;
                linearParams.leftMargin = 0;
                linearParams.width = (int) (width * 0.8f);
                lineV.setLayoutParams(linearParams);
            });
        }
        // 记录当前所在top
        curTop = index;

    }



    // 滚动状态： 0 详情  1：票种
    private int scrollState = 0;

    String actTitle;
    private int borderBottom = 0;
    private TextView borderTxt;

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {

        // Any click within 1000 ms of the last accepted click is dropped, whichever view it came
        // from, including back. clickAt starts at 0, so the first click always passes.
        if (System.currentTimeMillis() - clickAt < 1000) {
            return;
        }
        clickAt = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.back1:    //返回键
            case R.id.top_10_back:
            case R.id.back2222:
                onBackPressed();
                break;
            case R.id.top_floating_share:    //顶部分享按钮
            case R.id.ll_bottom_share:
            case R.id.top_10_share:
                MobclickAgent.onEvent(activity, "itemShareView", "click");
                MobclickAgent.onEvent(activity, "itemShare", "all");
                // The analytics events above fire even when sharing stops here because data has
                // not loaded.
                if (detailData == null) {
                    // 此时数据尚未加载成功
                    break;
                }
                JSONObject shareData = detailData.optJSONObject("data");
                if (shareData == null) {
                    break;
                }
                Intent shareIntent = new Intent(activity, PostShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", shareUrl);
                // 需要转发的
                bundle.putString("title", shareData.optString("share_title"));
                bundle.putString("msg", shareData.optString("share_content"));
                bundle.putString("head", shareData.optString("share_pic"));
                bundle.putString("pid", act_id);
                bundle.putString("image", shareData.optString("share_pic"));
                bundle.putInt("is_adming", is_admin);
                // share_type "1" maps to "1,2" and "2" maps to "3,4". Any other value, including a
                // missing one, allows all four.
                if (shareData.optString("share_type").equals("1")){
                    bundle.putString("types", "1,2");
                }else if(shareData.optString("share_type").equals("2")){
                    bundle.putString("types", "3,4");
                }else{
                    bundle.putString("types", "1,2,3,4");
                }
                // 小程序的
                bundle.putInt("is_mini", shareData.optInt("share_mini"));
                bundle.putString("mini_id", shareData.optString("share_mini_id"));
                String mini_page = shareData.optString("share_page");
                bundle.putString("mini_type", shareData.optString("mini_type"));
                LogUtils.d("top_floating_share", "before" + mini_page);
                String share_page = "";

                // When "url=" is present, only the text from "url=" onward is checked for '?', so
                // the common params join the embedded url. For example, "p/web?url=h/a" gets "?"
                // plus params, and "p/web?url=h/a?x=1" gets "&" plus params. Without "url=" the
                // whole string is checked. The four branches cover every case, so even an empty
                // share_page becomes "?" plus params.
                if (mini_page.indexOf("url=") != -1 && mini_page.substring(mini_page.indexOf("url="), mini_page.length()).contains("?")) {
                    share_page = mini_page + "&" + AppUtils.getShareCommonParams(activity);
                } else if (mini_page.indexOf("url=") != -1 && !mini_page.substring(mini_page.indexOf("url="), mini_page.length()).contains("?")) {

                    share_page = mini_page + "?" + AppUtils.getShareCommonParams(activity);
                } else if (mini_page.indexOf("url=") == -1 && mini_page.contains("?")){
                    share_page = mini_page + "&" + AppUtils.getShareCommonParams(activity);
                } else if (mini_page.indexOf("url=") == -1 && !mini_page.contains("?")) {
                    share_page = mini_page + "?" + AppUtils.getShareCommonParams(activity);
                }

                LogUtils.d("top_floating_share", "after" + share_page);
                bundle.putString("mini_page", share_page);
                shareIntent.putExtras(bundle);
                startActivityForResult(shareIntent, 87);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;

            case R.id.private_use:
                // 私人订制
                String url = "http://www.family-outing.example/weekend/view/business/book.php?act_id="+act_id+"&" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                LogUtils.d("private_use", url);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                break;

            case R.id.close_ticket_icon:
            case R.id.ll_ticket_complain:
                AlphaAnimation animation = new AlphaAnimation(1,0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llTicketComplain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setDuration(100);
                // The previous animation is cleared so a repeat tap restarts the fade. The box is
                // only set to GONE once the 100 ms fade ends.
                llTicketComplain.setAnimation(null);
                llTicketComplain.startAnimation(animation);
                break;

            case R.id.ll_bottom_kefu:
                String kefuUrl = "http://www.family-outing.example/ios/weekend/view/service_v2.php?act_id=" +act_id +"&" + AppUtils.getCommonParams(activity);
                LogUtils.d("DetailActivity","ll_bottom_kefu-->" + kefuUrl);
                Intent kefuIntent = new Intent(activity, MyBoxActivity.class);
                kefuIntent.putExtra("url", kefuUrl);
                startActivity(kefuIntent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                break;

            case R.id.bt_float_buy:
                // purchase runs only while tmpClick is false.
                if (!tmpClick) {
                    purchase();
                }
                break;

            case R.id.ll_more_clause_click: //控制更多条款的展开收起
                // The expand state is read back from the label text, so these strings must match
                // exactly what is set below and any initial text.
                if (tvMoreClause.getText().toString().equals("展开")) {
                    tvMoreClause.setText("收起");
                    // Drawables are loaded once and shared with the ticket list toggle.
                    // setCompoundDrawables draws nothing without bounds, so bounds are set here.
                    if (arrowUpDrawable == null) { //收起icon
                        arrowUpDrawable = activity.getResources().getDrawable(R.drawable.arrow_up);
                        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
                    }
                    tvMoreClause.setCompoundDrawables(null,null,arrowUpDrawable,null);
                    tvMoreClause.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                    // This removes the line limit. Collapsing restores 4 lines with an ending
                    // ellipsis.
                    tvClauseContent.setMaxLines(Integer.MAX_VALUE);
                    tvClauseContent.requestLayout();
                } else {
                    tvMoreClause.setText("展开");
                    if (arrowDownDrawable == null) { //展开icon
                        arrowDownDrawable = activity.getResources().getDrawable(R.drawable.arrow_down);
                        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
                    }
                    tvMoreClause.setCompoundDrawables(null,null, arrowDownDrawable,null);
                    tvMoreClause.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                    tvClauseContent.setMaxLines(4);
                    tvClauseContent.setEllipsize(TextUtils.TruncateAt.END);
                    tvClauseContent.requestLayout();
                }
                break;

            case R.id.ll_more_click: // 显示更多门票

                // The child count is the state: exactly 10 means collapsed and more than 10 means
                // expanded. With fewer than 10 neither branch runs, but message 2 is still sent.
                if (llTicketSortContent.getChildCount() == 10) {
                    notifyTicketSortData(0,false);

                    tvMore.setText("收起");
                    if (arrowUpDrawable == null) { //收起icon
                        arrowUpDrawable = activity.getResources().getDrawable(R.drawable.arrow_up);
                        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
                    }
                    tvMore.setCompoundDrawables(null,null,arrowUpDrawable,null);
                    tvMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                }
                else if(llTicketSortContent.getChildCount() > 10){
                    notifyTicketSortData(1,false);

                    tvMore.setText("更多票种");
                    if (arrowDownDrawable == null) { //展开icon
                        arrowDownDrawable = activity.getResources().getDrawable(R.drawable.arrow_down);
                        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
                    }
                    tvMore.setCompoundDrawables(null,null, arrowDownDrawable,null);
                    tvMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                }

                timeHandler.sendEmptyMessageDelayed(2,500);
                break;

            case R.id.text_ask:
            case R.id.text_ask_1:
                // 提问
                Bundle askBundle = new Bundle();
                askBundle.putString("act_id", act_id);
                askBundle.putString("act_title", actTitle);
                askBundle.putString("store_id", store_id);
                CommonUtils.checkLogin(activity, AskListActivity.class, askBundle, 3, 0);
                break;

            case R.id.top_title_1:
                changeTop(0);
                // The tab highlight, scrollState and border hint change together on each tab tap.
                scrollState = 0;
                slv_scroll.smoothScrollTo(0,0);
                ( borderTxt).setText("上拉查看详情");
                break;
            case R.id.top_title_2:
                changeTop(1);
                scrollState = 1;
                // While borderBottom is still 0, the view jumps to y = 1 before the smooth scroll
                // to 0.
                if (borderBottom == 0)
                    slv_scroll.scrollTo(0,1);

                slv_scroll.smoothScrollTo(0,borderBottom);
                ( borderTxt).setText("下拉查看票种");
                break;
            case R.id.top_title_3:
            case R.id.ll_comment_top:
            case R.id.ll_comment_list:
                goToAppraiseActivity();

                break;


            
            case R.id.ll_fun_vip:
                // Nothing opens while funVipUrl is null or empty.
                if (TextUtils.isEmpty(funVipUrl)) {
                    break;
                }
                Intent funIntent = new Intent(this, MyBoxActivity.class);
                funIntent.putExtra("url", funVipUrl);
                startActivity(funIntent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);

                break;

            // The spinner is shown and the reload button hidden before loadData, so the button
            // cannot be seen during the request.
            case R.id.reload:
                detailLoading.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                loadData();
                break;
        }

        // This is checked after the switch, so it still falls under the click throttle.
        if (v.getId() == R.id.ll_store_box_head) {
            Intent storeIntent = new Intent(activity, DetailStoreActivity.class);
            storeIntent.putExtra("key_store_num", storeNum);
            storeIntent.putExtra("key_act_id", act_id);
            startActivity(storeIntent);
            overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
        }
    }

    private String store_id = "";

    String orderId;
    String actPic;
    String actPrice;
    String actTicket;

    // 优惠券
    private void showCoupons() {
        // The dialog is only added when at least one coupon exists. commitAllowingStateLoss lets
        // it be added even after state has been saved, and in that case it is not restored.
        if (coupons != null && coupons.length() > 0) {
            Bundle mBundle = new Bundle();
            mBundle.putString("key_coupon", coupons.toString());
            mBundle.putString("key_origin", "DetailActivity");
            DetailCouponDialogFragment couponDialogFragment = DetailCouponDialogFragment.newInstance(mBundle);
            getSupportFragmentManager().beginTransaction().add(couponDialogFragment, couponDialogFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    // 去往评价列表
    private void goToAppraiseActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("comment_type", commentType);
        bundle.putString("act_id", act_id);
        bundle.putString("store_id", store_id);
        bundle.putString("order_id", orderId);
        bundle.putString("act_pic", actPic);
        bundle.putString("act_title", actTitle);
        bundle.putString("act_price", actPrice);
        bundle.putString("act_ticket", actTicket);
        CommonUtils.checkLogin(activity, AppraiseListActivity.class, bundle, 3, 0);
    }
}
