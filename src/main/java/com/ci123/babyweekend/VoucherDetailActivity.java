/*
 * Shows a claimed voucher: the merchant name, logo and voucher count come from a Bundle stored in
 * the launching intent under KEY_BUNDLE, and the page offers back, use-voucher and two WeChat
 * share buttons. onCreate calls initView, which binds the views, makes this activity their click
 * handler, fills them through initData and then installs the layout listener that places the card
 * relative to the logo. initData also builds shareMap from the share fields. The share methods
 * hand that map, or a decoded image, to UmengUtils together with the activity reference that
 * onDestroy clears.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.UmengUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief: 优惠券详情页面
 */
public class VoucherDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /*映射数据到shareMap*/
    public static final String KEY_MSG = "msg";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CLICK_URL = "click_url";
    public static final String KEY_LOGO_URL = "logo_url";
    public static final String KEY_HEAD_URL = "head_url";
    /*辅助数据*/
    public static final String KEY_MINI_ID = "mini_id";
    public static final String KEY_MINI_PAGE = "mini_page";
    public static final String KEY_WEB = "web";
    public static final String KEY_PID = "pid";

    /**
     * The bundle's extra key is this class's fully qualified name, so callers must use this
     * constant rather than a literal string.
     */
    public static final String KEY_BUNDLE = VoucherDetailActivity.class.getName();
    /**
     * Keys inside that bundle; initData reads the name, icon and voucher count, all as strings.
     */
    public static final String KEY_MALL_NAME = "KEY_MALL_NAME";
    public static final String KEY_MALL_ICON = "KEY_MALL_ICON";
    public static final String KEY_VOUCHER_NUM = "KEY_VOUCHER_NUM";

    public static final String KEY_RULE1 = "KEY_RULE1";
    public static final String KEY_USE_RULE = "KEY_USE_RULE";
    public static final String KEY_RULE2 = "KEY_RULE2";
    public static final String KEY_USE_URL = "KEY_USE_URL";


    private static final String TAG = VoucherDetailActivity.class.getName();

    /**
     * Fraction of the logo height by which the detail card is moved down; the name gets the
     * remaining 0.6 plus a 2 dp gap, see fitMallIcon.
     */
    private static final float FACTOR_TOP = 0.4f;

    private ImageView back;
    private RCImageView mallIcon;
    private TextView mallName;
    private LinearLayout llVoucherDetail;
    private TextView useVoucher;
    private TextView voucherNum;
    private TextView rule1;
    private TextView useRule;
    private TextView rule2;
    private LinearLayout llWeChat;
    private LinearLayout llWeChatCircle;

    private Activity activity;
    private Intent intent;

    /**
     * initShareMap copies the current values of these share fields into shareMap.
     */
    private String shareUrl = "";
    private String shareMsg = "";
    private String shareTitle = "";
    private String shareImage = "";
    private String shareHead = "";
    private String shareId = "";
    /**
     * isShareImage selects the image path in both share methods, which decode the file at
     * shareImagePath instead of sending shareMap.
     */
    private boolean isShareImage;
    private String shareImagePath;
    /**
     * An isMini value of 1 adds the mini-program keys to shareMap and routes WeChat friend shares
     * through shareToWxMin; isWeb goes into the map as a string and to the image shares as an int.
     */
    private int isMini = 0;
    private String shareMinId = "";
    private String shareMinPage = "";
    private int isWeb;

    private Map<String, String> shareMap;

    private int mallIconH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_detail);
        // activity keeps this instance for the intents and share calls until onDestroy sets it to
        // null.
        activity = this;
        // The intent must be stored before initView, because initData reads the bundle from it.
        intent = getIntent();
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        llVoucherDetail = findViewById(R.id.ll_voucher_detail);
        mallIcon = findViewById(R.id.img_mall);
        mallName = findViewById(R.id.text_mall_name);
        useVoucher = findViewById(R.id.use_voucher);
        voucherNum = findViewById(R.id.text_voucher_num);
        rule1 = findViewById(R.id.text_voucher_rule1);
        useRule = findViewById(R.id.text_voucher_use_rule);
        rule2 = findViewById(R.id.text_voucher_rule2);
        llWeChat = findViewById(R.id.share_to_wechat);
        llWeChatCircle = findViewById(R.id.share_to_wechat_circle);

        back.setOnClickListener(this);
        useVoucher.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llWeChatCircle.setOnClickListener(this);
        initData();
        fitMallIcon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void onClick(View v) {
        // Each view registered in initView maps to one action; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.use_voucher:
                consume();
                break;
            case R.id.share_to_wechat:
                shareToWeChat();
                break;
            case R.id.share_to_wechat_circle:
                shareToWeChatCircle();
                break;
        }
    }

    /**
     * 显示已领取优惠券
     */
    private void initData() {
        // The map is created even when the intent has no bundle, so the share methods get a
        // non-null map, empty in that case.
        shareMap = new HashMap<>();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
            if (null != bundle) {
                // 商家名称
                String mName = bundle.getString(KEY_MALL_NAME);
                // A missing name leaves the layout's text as it is.
                if (null != mName) {
                    mallName.setText(mName);
                }
                // 商家图片
                String icon = bundle.getString(KEY_MALL_ICON);
                // Without an icon URL the launcher icon is loaded directly; with one, the launcher
                // icon is the placeholder until the URL image arrives.
                if (null != icon) {
                    Glide.with(getApplicationContext())
                            .load(icon)
                            .apply(new RequestOptions().placeholder(R.drawable.ic_launcher))
                            .into(mallIcon);
                } else {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.ic_launcher)
                            .into(mallIcon);
                }
                // 优惠券数量
                String num = bundle.getString(KEY_VOUCHER_NUM);
                voucherNum.setText(num);

                // Share data is mapped only when a bundle was found.
                initShareMap();
            }
        }
    }

    /**
     * 使用优惠券
     */
    private void consume() {
        // Opens MyBoxActivity with a fixed voucher-use URL and type "3"; nothing from this
        // voucher's bundle is passed on.
        Intent intent = new Intent(activity, MyBoxActivity.class);
        intent.putExtra("url", "http://www.app.example/weekend/view/store/voucher_use.php?i=10&r=7c3aa&action=goto_box");
        intent.putExtra("type", "3");
        startActivity(intent);
    }


    /**
     * 商家名称防止超过布局
     */
    private void fitMallIcon() {
        ViewTreeObserver viewTreeObserver = mallIcon.getViewTreeObserver();
        // The listener stays registered, so every global layout pass recomputes both margins from
        // the logo's current height. For a 100 px logo the card's top margin becomes 40 px and the
        // name's 60 px plus 2 dp, so the card starts partway down the logo and the name sits just
        // below its bottom edge. The casts require the card to sit in a FrameLayout and the name
        // in a LinearLayout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取商家图标的高度
                mallIconH = mallIcon.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llVoucherDetail.getLayoutParams();
                params.topMargin = (int) (mallIconH * FACTOR_TOP);
                llVoucherDetail.setLayoutParams(params);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mallName.getLayoutParams();
                params2.topMargin = (int) (mallIconH * (1 - FACTOR_TOP))
                        + DensityUtils.dp2px(getApplicationContext(), 2);
                mallName.setLayoutParams(params2);
            }
        });
    }


    /**
     * 构建友盟分享的数据
     */
    private void initShareMap() {
        shareMap.put(KEY_MSG, shareMsg);
        shareMap.put(KEY_TITLE, shareTitle);
        shareMap.put(KEY_CLICK_URL, shareUrl);
        shareMap.put(KEY_LOGO_URL, shareImage);
        shareMap.put(KEY_HEAD_URL, shareHead);
        // A null or blank id becomes "0" before being stored under KEY_PID, and the field itself
        // is overwritten too.
        if ((null == shareId) || shareId.trim().length() <= 0) {
            shareId = "0";
        }
        shareMap.put(KEY_PID, shareId);
        // Mini-program keys are added only when isMini is 1, matching the branch in shareToWeChat.
        if (isMini == 1) {
            shareMap.put(KEY_MINI_ID, shareMinId);
            shareMap.put(KEY_MINI_PAGE, shareMinPage);
        }
        // isWeb is stored as its decimal string, so 1 becomes "1".
        shareMap.put(KEY_WEB, "" + isWeb);
        LogUtils.e(TAG, "map=" + shareMap.toString());
    }

    private void shareToWeChat() {
        // The analytics event is sent before sharing, whichever branch runs.
        MobclickAgent.onEvent(activity, "itemShare", "share1");

        if (isShareImage) {
            // The image is decoded synchronously from a file URI built from shareImagePath and
            // sent as a bitmap together with isWeb.
            UmengUtils.shareToWxOneImage(activity, ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(shareImagePath)), isWeb);
        } else {
            if (isMini == 1) {
                UmengUtils.shareToWxMin(activity, shareMap);
            } else {
                UmengUtils.shareToWxOne(activity, shareMap);
            }
        }
    }

    private void shareToWeChatCircle() {
        MobclickAgent.onEvent(activity, "itemShare", "share2");

        if (isShareImage) {
            // Moments sharing has no mini-program branch: without an image it uses shareToWxAll
            // with shareMap.
            UmengUtils.shareToWxAllImage(activity, ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(shareImagePath)), isWeb);
        } else {
            UmengUtils.shareToWxAll(activity, shareMap);
        }
    }
}
