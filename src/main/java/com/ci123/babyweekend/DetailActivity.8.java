package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.adam.DetailBannerAdapter;
import com.ci123.babyweekend.adam.ViewPagerForAdaptive;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.ask.AskListActivity;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.MyVideoPlayer;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.NetUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.ratingview.library.FlexibleRatingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one activity's detail page: header, banner or video, tickets, services, clauses, questions
 * and stores. The content is built from the server JSON passed to refreshView.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    String actPic;
    String actPrice;
    String actTicket;
    String actTitle;
    private Activity activity;
    private LinearLayout ageInfo;
    private TextView ageStr;
    private Drawable arrowDownDrawable;
    private RCImageView back_btn;
    private ImageView bannerDefault;
    private FrameLayout banner_fl;
    private LinearLayout borderBox;
    private TextView bt_float_buy;
    private boolean checkTraveler;
    int commentType;
    LinearLayout couponDialog;
    private long curItemClick;
    private RelativeLayout.LayoutParams curTimeParams;
    private DetailBannerAdapter detailBannerAdapter;
    private ViewPagerForAdaptive detailBannerNew;
    private JSONObject detailData;
    LinearLayout fanItem;
    TextView fanLabel;
    TextView fanValue;
    private FrameLayout flTop;
    private boolean hasAsk;
    LinearLayout hotBoxIn;
    LinearLayout hotBoxOut;
    ImageView hotImg;
    TextView hotName;
    private LinearLayout hundred_yuan_subsidy;
    int imgH;
    int imgW;
    private TextView inviteAName;
    private LinearLayout inviteBox;
    private TextView inviteBtn;
    private JSONObject inviteInfo;
    private TextView inviteName;
    private ImageView ironGroup;
    private LinearLayout llAskBox;
    private LinearLayout llAskList;
    private LinearLayout llLiabilityClause;
    private LinearLayout llMoreClauseClick;
    private LinearLayout llMoreClick;
    LinearLayout llStore;
    private LinearLayout llStoreBox;
    private LinearLayout llStoreBoxHead;
    LinearLayout llStoreList;
    ImageView llStoreListImg;
    private LinearLayout llStoresBox;
    private LinearLayout llTicketSort;
    LinearLayout llTopStoreList;
    private LinearLayout ll_detail_notice;
    private LinearLayout ll_detail_service;
    private LinearLayout ll_float_view;
    private LinearLayout mainlinear;
    private ImageView musicBtn;
    private RelativeLayout.LayoutParams musicBtnParams;
    private DisplayImageOptions options;
    private String orderFrom;
    String orderId;
    private JSONObject orderInfos;
    private LinearLayout payArea;
    private JSONObject payInfo;
    private LinearLayout privateUse;
    TextView shopActNum;
    LinearLayout shopBox;
    ImageView shopImg;
    private JSONObject shopInfo;
    TextView shopReplyNum;
    FlexibleRatingView shopStar;
    TextView shopTitle;
    LinearLayout singleStoreLin;
    int size;
    private JSONArray storeInfo;
    ImageView storeNumImg;
    TextView storeNumText;
    private ImageView subsidy100;
    private View.OnClickListener ticketClickListener;
    private LinearLayout titleBox;
    private LinearLayout top10;
    private LinearLayout top10Box;
    private TextView top10Date;
    private RCImageView top10Img;
    private ImageView top10ImgAll;
    private FrameLayout top10LL;
    private TextView top10Tip1;
    private TextView top10Tip2;
    private TextView top10Title;
    private FrameLayout top10_left_box;
    private LinearLayout topBox;
    private ImageView topFloatingShare;
    private TextView tvAskNum;
    private TextView tvClauseContent;
    private TextView tvCurTime;
    private TextView tvMore;
    private TextView tvStoreBox;
    TextView tvStoreMore;
    private TextView tvViewMoreStores;
    private TextView tv_detail_comment;
    private TextView tv_detail_title;
    private FrameLayout videoBox;
    private MyVideoPlayer videoPlayer;
    View viewLine;
    private ImageView vp_detail_main;
    TextView zeroNormalBtn;
    LinearLayout zeroNormalBtnParent;
    private String url = "http://www.family-outings.example/ios/weekend/act_info_v49.php?mobile=105&user_id=";
    private String act_id = "";
    private String store_id = "";
    private ArrayList<Point> pointList = new ArrayList<>();
    private int btnDirect = 1;
    /**
     * Default share link. It is replaced when the response carries a non-empty share_url.
     */
    private String shareUrl = "http://www.family-outings.example/ios/weekend/view.php";
    private List<JSONObject> ticketData = new ArrayList<>();
    private int slideViewHeight = 0;
    private boolean btnClick = true;
    private int is_admin = 0;
    private long space = 0L;
    private int origin = 1;   //判断跳转来源
    private int videoH = 0;
    private List<MyVideoPlayer298> videoPlayer298List = new ArrayList<>();
    private boolean hasVideo = false;
    private List<JSONObject> bannerList = new ArrayList<>();
    private List<View> bannerView = new ArrayList<>();
    /**
     * Index of the banner page whose dot is currently drawn as selected.
     */
    int mNum = 0;// 当前界面页编号
    private boolean handleControl = false;
    private boolean tmpClick = false;
    private int actCate = 0;
    private boolean isBottomShow = false;
    private boolean isBtnClick = true;
    int topPicVideoHight = 0;
    boolean isHundredShow = false;// 是否有代领奖励
    int isInitVipAct = 0;//是否设置会员价格
    int vip_first = 0;//是否设置会员优先

    /**
     * Fills every section of the page from one response. It can run again on reload, so sections
     * that are rebuilt clear their old children first.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshView(JSONObject jsonObject) {
        // All page content lives under "data". Without it, a toast is shown and no view is
        // touched.
        final JSONObject jObject = jsonObject.optJSONObject("data");
        if (null == jObject) {
            MainHandlerGlobal.retrieve().toast("数据解析失败，请稍后再试。");
            return;
        }
        LogUtils.d("refreshView",jObject.toString());

        // 领红包邀请
        loadInvitInfo(jObject.optJSONObject("invite_info"));
        borderBox.setVisibility(View.VISIBLE);
        // 根据标签显示商家标签
        loadTag(jObject);
        loadCoupons(jObject);
        loadCouponsNew(jObject);
        loadVip(jObject);
        initdeadLine(jObject);
        loadRegisterInformation(jObject);
        hotRecommend();
        joinService(jObject);
        joinGroupChat(jObject);
        baoTuan(jObject);
        isInitVipAct = jObject.optInt("is_vip_act");
        initSmallVideo(jObject);
        vip_first = jObject.optInt("vip_first");
        // 显示代领弹窗
        couponDialog(jObject);
        hundredSubDialog(jObject);
        actCate = jObject.optInt("cate");
        //cate=1顶部设置固定背景图片
        if (actCate == 1) {
            top10.setVisibility(View.GONE);
            back_btn.setVisibility(View.VISIBLE);
            topFloatingShare.setVisibility(View.VISIBLE);
            top10Box.setVisibility(View.VISIBLE);
            top10_left_box.setVisibility(View.VISIBLE);
            titleBox.setVisibility(View.GONE);
            top10Img.setScaleType(ImageView.ScaleType.CENTER);
            top10LL.getLayoutParams().width = imgW;
            top10LL.getLayoutParams().height = imgH;
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity).load(jObject.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                //获取图片实际宽度
                                int intrinsicWidth = drawable.getIntrinsicWidth();
                                //获取图片实际高度
                                int intrinsicHeight = drawable.getIntrinsicHeight();
                                int a = imgW / imgH;
                                int b1 = intrinsicWidth / intrinsicHeight;
                                if (a >= b1) {
                                    // In this branch the image fills the box width and the height
                                    // follows the image's aspect. For example, imgW 750 with a
                                    // 1000×500 picture gives 750 × 500 / 1000 = 375.
                                    double newHeight = imgW * intrinsicHeight / intrinsicWidth;
                                    top10Img.getLayoutParams().height = (int) newHeight;
                                    top10Img.getLayoutParams().width = imgW;
                                }
                                if (a < b1) {
                                    // In this branch the image fills the box height and the width
                                    // follows the aspect. For example, imgH 400 with a 500×1000
                                    // picture gives 500 × 400 / 1000 = 200.
                                    double newWidth = intrinsicWidth * imgH / intrinsicHeight;
                                    top10Img.getLayoutParams().width = (int) newWidth;
                                    top10Img.getLayoutParams().height = imgH;
                                }
                                return false;
                            }
                        }).into(top10Img);
            }
            top10Title.setText(jObject.optString("name"));
            top10Date.setText(jObject.optString("date_str"));
            JSONArray tags = jObject.optJSONArray("tag");
            if (null != tags && tags.length() > 0) {
                // At most two tags are shown, and any beyond the second are dropped.
                if (tags.length() == 1) {
                    top10Tip1.setVisibility(View.VISIBLE);
                    top10Tip2.setVisibility(View.GONE);
                    top10Tip1.setText(tags.optString(0));
                } else if (tags.length() >= 2) {
                    top10Tip1.setVisibility(View.VISIBLE);
                    top10Tip2.setVisibility(View.VISIBLE);
                    top10Tip1.setText(tags.optString(0));
                    top10Tip2.setText(tags.optString(1));
                }
            } else {
                top10Tip1.setVisibility(View.GONE);
                top10Tip2.setVisibility(View.GONE);
            }

            final JSONArray tempAllPic = jObject.optJSONArray("all_pic");
            // The full-image viewer is wired only when all_pic has entries. It always opens at the
            // first picture.
            if (null != tempAllPic && tempAllPic.length() > 0) {
                top10ImgAll.setVisibility(View.VISIBLE);
                final ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < tempAllPic.length(); i++) {
                    arrayList.add(tempAllPic.optString(i));
                }
                top10Img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageShowActivity.class);
                        intent.putExtra("position", 0);
                        intent.putStringArrayListExtra("pathList", arrayList);
                        intent.putExtra("type", 4);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    }
                });
            } else {
                top10ImgAll.setVisibility(View.GONE);
            }
        } else {
            topFloatingShare.setVisibility(View.VISIBLE);
            back_btn.setVisibility(View.VISIBLE);
            top10.setVisibility(View.GONE);
            titleBox.setVisibility(View.VISIBLE);
            top10Box.setVisibility(View.GONE);
            top10_left_box.setVisibility(View.GONE);
        }

        privateUse.setVisibility(View.GONE);
        // 年龄
        String strage = jObject.optString("age_str");
        // An empty age_str leaves the age row as it already was. Only a non-empty value shows it.
        if (strage.length() > 0) {
            ageInfo.setVisibility(View.VISIBLE);
            ageStr.setText(strage);
        }
        if (jObject.optInt("show_address") == 0){
            llTopStoreList.setVisibility(View.GONE);
        }else{
            llTopStoreList.setVisibility(View.VISIBLE);
        }

        is_admin =  jObject.optInt("is_admin");

        String year_card = jObject.optString("year_card");
        JSONArray relative = jObject.optJSONArray("relative");
        setGoodBottomViews(relative);
        //加载购票信息
        orderInfos = jObject.optJSONObject("other_info");
        String checkTravelerStr = "";
        if (orderInfos != null){
            checkTravelerStr = orderInfos.optString("check_traveler");
        }
        // Only the exact string "1" turns on traveler checking. A missing other_info, an empty
        // value or any other value leaves it off.
        checkTraveler = !TextUtils.isEmpty(checkTravelerStr) && checkTravelerStr.equals("1");
        inviteInfo = jObject.optJSONObject("order_invite");
        if (inviteInfo != null && inviteInfo.optInt("show") == 1){
            inviteBox.setVisibility(View.VISIBLE);
            inviteName.setText(Html.fromHtml(inviteInfo.optString("name")));
            inviteAName.setText(Html.fromHtml(inviteInfo.optString("a_name")));
            // The click reads the inviteInfo field when tapped, so it uses the latest refresh's
            // invite. Without an "act" object the tap does nothing.
            inviteBtn.setOnClickListener(v->{
                Intent intent = new Intent(activity,PostShareActivity.class);
                Bundle bundle = new Bundle();
                JSONObject dataObject = inviteInfo.optJSONObject("act");
                if(dataObject == null){
                    return;
                }
                String shareUrl = dataObject.optString("url");
                bundle.putString("url",shareUrl);
                String shareTitle = dataObject.optString("name");
                bundle.putString("title",shareTitle);
                String shareMsg = dataObject.optString("content");
                bundle.putString("msg",shareMsg);
                String shareHead = dataObject.optString("pic");
                bundle.putString("head",shareHead);
                // The same pic URL serves as both the share head and the share image.
                String shareImage = dataObject.optString("pic");
                bundle.putString("image",shareImage);
                String shareType = "1,2";
                bundle.putString("types",shareType);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in,R.anim.alpha_null);
            });
        }else{
            inviteBox.setVisibility(View.GONE);
        }
        // 推荐理由
        String recom_score = jObject.optString("recom_score");

        // 活动详情页头图
        JSONArray pic = jObject.optJSONArray("pics");
        if (null != pic && pic.length() > 0) {
            ImageInjector.with(MyApplication.context).tag("活动头图@"+this.getClass().getCanonicalName()).load(pic.optJSONObject(0).optString("url")).placeholder(R.drawable.activity_bg_default_275).into(vp_detail_main);
        }

        // 视频数据处理
        JSONObject video = jObject.optJSONObject("video");
        if (video != null && video.length() > 0) {
            // 屏宽的1/2
            int halfScreenWidth = DeviceUtils.getScreenWidth(activity) / 2;
            // 视频播放路径
            String videoUrl = video.optString("url");
            videoPlayer.setUp(videoUrl, 0, "");

            int videoWidth = video.optInt("v_width");
            int videoHeight = video.optInt("v_height");
            int screenWidth = DeviceUtils.getScreenWidth(activity);
            // A zero or missing v_width or v_height falls back to screen width, or to 1.5 × screen
            // width. This also keeps the divisions below from dividing by zero.
            if (videoWidth == 0) {
                videoWidth = screenWidth;
            }
            if (videoHeight == 0) {
                videoHeight = (int) (screenWidth * 1.5F);
            }
            // This is the texture height scaled to screen width. For example, a screen of 1080
            // with a 1920×1080 video gives 1080 × 1080 / 1920 = 607. With neither size given, the
            // defaults give 1080 × 1620 / 1080 = 1620.
            int videoHeight1 = screenWidth * videoHeight / videoWidth;

            // 初始化视频框高度，最高为屏宽的1.5倍
            int videoHeight2 = videoHeight * MyUtils.getWidth(activity) / videoWidth;
            if (videoHeight2 > MyUtils.getWidth(activity) * 1.5) {
                slideViewHeight = (int) (MyUtils.getWidth(activity) * 1.5);
            } else {
                slideViewHeight = videoHeight2;
            }

            videoPlayer.getLayoutParams().height = slideViewHeight;
            // 视频播放首图取帧
            RequestOptions requestOptions = RequestOptions
                    .frameOf(1000L)
                    .set(VideoDecoder.FRAME_OPTION, 3)
                    .placeholder(R.drawable.head_default)
                    .transform(new BitmapTransformation() {

                        // The pixels pass through unchanged. The transformation exists to add the
                        // key below to Glide's cache identity.
                        @Override
                        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                            return toTransform;
                        }

                        @Override
                        public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                            try {
                                digest.update((MyApplication.context.getPackageName() + "RotateTransform").getBytes(StandardCharsets.UTF_8));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            MyVideoPlayer.setVideoImageDisplayType(2);
            videoPlayer.setTextureHeight(videoHeight1);
            videoBox.setVisibility(View.VISIBLE);
            final String mVideoUrl = videoUrl;
            flTop.setForeground(activity.getResources().getDrawable(R.drawable.trans_foreground));
            Glide.with(MyApplication.context).load(mVideoUrl).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    videoPlayer.thumbImageView.setImageDrawable(resource);
                    // Autoplay starts only on Wi‑Fi and only after the first frame is shown, so
                    // the player never starts over a blank box.
                    if (NetUtils.isWifi(activity)) {
                        videoPlayer.startVideo();
                    }
                }
            });
        }

        // 处理多图轮播
        JSONArray atlas = jObject.optJSONArray("atlas");
        final List<String> arrayList = new ArrayList<>();
        if (null != atlas && atlas.length() > 0) {
            videoBox.setVisibility(View.GONE);
            bannerList.clear();
            // The video, when present, is inserted before the atlas pictures, so banner page 0 is
            // always the video page. The page listener relies on this when it reaches for
            // videoPlayer298List.get(0).
            if (video != null && video.length() > 0) {
                JSONObject jsonObject1 = new JSONObject();

                try {
                    jsonObject1.put("video", video);
                    hasVideo = true;
                    bannerList.add(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                hasVideo = false;
            }
            detailBannerNew.setVisibility(View.VISIBLE);
            mainlinear.setVisibility(View.VISIBLE);
            // orderFrom must be non-null here, because equals is called on it. The banner frame is
            // shown only for non-"儿童剧" orders while the cate‑1 header is hidden.
            if (!orderFrom.equals("儿童剧") && top10Box.getVisibility() == View.GONE) {
                banner_fl.setVisibility(View.VISIBLE);
                bannerDefault.setVisibility(View.VISIBLE);
                vp_detail_main.setVisibility(View.GONE);
            } else {
                banner_fl.setVisibility(View.GONE);
                bannerDefault.setVisibility(View.GONE);
                detailBannerNew.setVisibility(View.GONE);
            }
            for (int i = 0; i < atlas.length(); i++) {
                try {
                    JSONObject toItem = new JSONObject();
                    toItem.put("pic", atlas.get(i));
                    arrayList.add(atlas.get(i).toString());
                    bannerList.add(toItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Pages and dots are rebuilt from scratch, so a second refresh does not append
            // duplicates to the indicator row or the adapter list.
            mainlinear.removeAllViews();
            bannerView.clear();
            if (bannerList != null && bannerList.size() > 0) {
                for (int i = 0; i < bannerList.size(); i++) {
                    final View toRecommendPageView = getLayoutInflater().inflate(R.layout.detail_banner_item, null);
                    ImageView toRecommendPageIvPhoto = (ImageView) toRecommendPageView.findViewById(R.id.img_banner_item);
                    LinearLayout mLinearLayout = (LinearLayout) toRecommendPageView.findViewById(R.id.ll);
                    LinearLayout imgBox = (LinearLayout) toRecommendPageView.findViewById(R.id.img_box);
                    MyVideoPlayer298 videoplayer298 = (MyVideoPlayer298) toRecommendPageView.findViewById(R.id.videoplayer);

                    // 声音按钮
                    musicBtn = videoplayer298.getMusicBtn();
                    // 视频当前播放进度
                    tvCurTime = videoplayer298.getCurTime();
                    // 声音按钮相对布局
                    musicBtnParams = (RelativeLayout.LayoutParams) musicBtn.getLayoutParams();
                    // 声音按钮靠父布局起始边
                    musicBtnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    // 声音按钮左边距13dp、底边距4dp
                    musicBtnParams.leftMargin = DensityUtils.dp2px(activity, 13);
                    musicBtnParams.bottomMargin = DensityUtils.dp2px(activity, 4);
                    // 视频当前播放进度
                    curTimeParams = (RelativeLayout.LayoutParams) tvCurTime.getLayoutParams();
                    // 时间位置整个父布局上的底部
                    curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // 时间布局靠父布局起始边
                    curTimeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    // 时间布局左边距13dp、底边距35dp
                    curTimeParams.leftMargin = DensityUtils.dp2px(activity, 13);
                    curTimeParams.bottomMargin = DensityUtils.dp2px(activity, 35);
                    // 声音调整位置在时间进度的上方
                    musicBtnParams.addRule(RelativeLayout.ABOVE, tvCurTime.getId());

                    JSONObject jobj = bannerList.get(i);
                    String picUrl = jobj.optString("pic");
                    JSONObject Videourl = jobj.optJSONObject("video");

                    // optString returns "" for a missing key, never null, so this branch runs for
                    // every banner entry. That includes the entry that holds only "video". For
                    // that entry the empty picUrl loads the bundled fallback URI. The video block
                    // below then hides the image view again.
                    if (picUrl != null) {
                        videoplayer298.setVisibility(View.GONE);
                        toRecommendPageIvPhoto.setVisibility(View.VISIBLE);

                        // This is the fallback image used when picUrl is empty. It is addressed as
                        // an android.resource URI with a fixed numeric resource id, so it depends
                        // on that id still resolving in this package.
                        final String bitmapLine = "" + Uri.parse("android.resource://" + activity.getPackageName() + "/2131165437");
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) toRecommendPageIvPhoto.getLayoutParams();
                        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) imgBox.getLayoutParams();
                        linearParams.height = MyUtils.getWidth(activity);
                        linearParams.width = MyUtils.getWidth(activity);
                        iconParams.height = MyUtils.getWidth(activity);
                        iconParams.width = MyUtils.getWidth(activity);
                        if (!MyUtils.isDestroy(activity)) {
                            //asBitmap直接拿到Bitmap以便计算宽高
                            Glide.with(activity).asBitmap()
                                    .load(TextUtils.isEmpty(picUrl) ? bitmapLine : picUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            int widthT = MyUtils.getWidth(activity);
                                            int heightT = MyUtils.getWidth(activity);
                                            int actualWidth = resource.getWidth();
                                            int actualHeight = resource.getHeight();
                                            if (actualWidth / actualHeight >= widthT / heightT) {//宽图
                                                mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                linearParams.gravity = Gravity.CENTER_VERTICAL;
                                                linearParams.width = MyUtils.getWidth(activity);
                                                // A wide picture fills the screen width and is
                                                // vertically centred. For example, width 1080 with a
                                                // 1200×800 bitmap gives a height of 1080 × 800 /
                                                // 1200 = 720.
                                                linearParams.height = linearParams.width * actualHeight / actualWidth;
                                            } else {
                                                mLinearLayout.setOrientation(LinearLayout.VERTICAL);
                                                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                                                linearParams.height = MyUtils.getWidth(activity);
                                                // A tall picture fills a square height equal to the
                                                // screen width and is horizontally centred. For
                                                // example, 1080 with a 600×900 bitmap gives a width
                                                // of 1080 × 600 / 900 = 720.
                                                linearParams.width = linearParams.height * actualWidth / actualHeight;
                                            }
                                            toRecommendPageIvPhoto.setLayoutParams(linearParams);
                                            toRecommendPageIvPhoto.setImageBitmap(resource);
                                            // Each async load overwrites topPicVideoHight, so it
                                            // ends up holding the size of whichever picture or
                                            // thumbnail finished last.
                                            topPicVideoHight = linearParams.height;
                                        }
                                    });
                        }
                    }
                    if (Videourl != null) {
                        videoplayer298.setVisibility(View.VISIBLE);
                        toRecommendPageIvPhoto.setVisibility(View.GONE);
                        String url = Videourl.optString("url");
                        videoplayer298.setUp(url, 0, "");
                        int screenWidth = DeviceUtils.getScreenWidth(activity);
                        int videoW = screenWidth;
                        int videoH = (int) (screenWidth * 1.5F);
                        if (Videourl.optInt("v_width") == 0) {
                            videoW = screenWidth;
                        } else {
                            videoW = Videourl.optInt("v_width");
                        }
                        if (Videourl.optInt("v_height") == 0) {
                            videoH = (int) (screenWidth * 1.5F);
                        } else {
                            videoH = Videourl.optInt("v_height");
                        }

                        RequestOptions requestOptions = RequestOptions
                                .frameOf(1000L)
                                .set(VideoDecoder.FRAME_OPTION, 3)
                                .placeholder(R.drawable.head_default)
                                .transform(new BitmapTransformation() {

                                    @Override
                                    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                                        return toTransform;
                                    }

                                    @Override
                                    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                                        try {
                                            digest.update((MyApplication.context.getPackageName() + "RotateTransform").getBytes(StandardCharsets.UTF_8));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        final MyVideoPlayer298 finalVideoplayer2981 = videoplayer298;
                        final int finalVideoW = videoW;
                        final int finalVideoH = videoH;
                        Glide.with(MyApplication.context).load(url).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                finalVideoplayer2981.thumbImageView.setImageDrawable(resource);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finalVideoplayer2981.thumbImageView.getLayoutParams();
                                // 视频框高度大小
                                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) finalVideoplayer2981.getLayoutParams();

                                layoutParams1.height = MyUtils.getWidth(activity);
                                layoutParams1.width = MyUtils.getWidth(activity);

                                // The thumbnail is fitted inside a square the size of the screen
                                // width, using float math. For example, width 1080 with a
                                // 1920×1080 video gives a height of 1080 / 1920 × 1080 = 607.
                                if (finalVideoW > finalVideoH) {
                                    layoutParams.width = MyUtils.getWidth(activity);
                                    layoutParams.height = (int) ((float) finalVideoH / (float) finalVideoW * MyUtils.getWidth(activity));
                                } else {
                                    layoutParams.height = MyUtils.getWidth(activity);
                                    layoutParams.width = (int) ((float) finalVideoW / (float) finalVideoH * MyUtils.getWidth(activity));
                                }

                                // 视频容器宽高与封面一致
                                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) finalVideoplayer2981.getContainer().getLayoutParams();
                                containerParams.height = layoutParams.height;
                                containerParams.width = layoutParams.width;
                                finalVideoplayer2981.thumbImageView.setLayoutParams(layoutParams);
                                topPicVideoHight = layoutParams.height;
                                // Banner videos, like the single video above, autoplay only on
                                // Wi‑Fi. On other networks they wait for a tap.
                                if (NetUtils.isWifi(activity)) {
                                    finalVideoplayer2981.startVideo();
                                }
                            }
                        });
                    }
                    bannerView.add(toRecommendPageView);
                    // 创建一个页签
                    viewLine = new View(activity);
                    viewLine.setBackgroundResource(R.drawable.detail_background);
                    viewLine.setEnabled(false);// 页签未选中是灰色选中是白色，设置未选中
                    // 未选中页签宽高（12,12）
                    LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(12, 12);
                    //页签默认距离离边距15
                    paramsLine.leftMargin = 15;
                    // 添加布局将页签融入
                    mainlinear.addView(viewLine, paramsLine);
                    videoPlayer298List.add(videoplayer298);
                }
                // 默认激活第一页
                mainlinear.getChildAt(0).setEnabled(true);
                // 设置页签宽高默认为（25,12）
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 12);
                mainlinear.getChildAt(0).setLayoutParams(params);
                // 直接设置为第一张，页签计数
                mNum = 0;
                detailBannerAdapter = new DetailBannerAdapter(
                        bannerView, activity);
                detailBannerNew.setBackgroundResource(R.drawable.activity_banner_default);
                detailBannerNew.setAdapter(detailBannerAdapter);
                // 占位图
                bannerDefault.setVisibility(View.GONE);
                detailBannerNew.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // 设置前一个页签为未选中状态
                        mainlinear.getChildAt(mNum).setEnabled(false);
                        // 设置现在页签为选中状态
                        mainlinear.getChildAt(position).setEnabled(true);
                        // 重新改变大小（25,12）
                        LinearLayout.LayoutParams mParams25x12 = new LinearLayout.LayoutParams(25, 12);
                        // 滑动页签之间的距离
                        mParams25x12.leftMargin = 15;
                        mainlinear.getChildAt(position).setLayoutParams(mParams25x12);

                        // 之前页签恢复为（12,12）
                        LinearLayout.LayoutParams mParams12x12 = new LinearLayout.LayoutParams(12, 12);
                        // 页签间距
                        mParams12x12.leftMargin = 15;
                        mainlinear.getChildAt(mNum).setLayoutParams(mParams12x12);

                        mNum = position;
                        // 切到非视频页时暂停正在播放的视频
                        JSONObject query = bannerList.get(position).optJSONObject("video");

                        // This runs only when a video page exists and the newly selected page has
                        // no "video" entry. It then clicks the start button of player 0, per the
                        // comment above, to pause it when its state is 3.
                        if (hasVideo && query == null) {
                            if (videoPlayer298List.get(0).currentState == 3) {
                                videoPlayer298List.get(0).startBtn.performClick();
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float v, int i1) {
                        super.onPageScrolled(position, v, i1);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }
                });
            }
        } else {
            detailBannerNew.setVisibility(View.GONE);
            mainlinear.setVisibility(View.GONE);
            banner_fl.setVisibility(View.GONE);
            bannerDefault.setVisibility(View.GONE);
            vp_detail_main.setVisibility(View.VISIBLE);
        }
        //多个地址的经纬度
        JSONArray allAddress = jObject.optJSONArray("all_address");
        int AALength = 0;

        if (null != allAddress && 0 != allAddress.length()) {
            AALength = allAddress.length();
            for (int j = 0; j < AALength; j++) {
                JSONObject ll = allAddress.optJSONObject(j);
                // Addresses with lon or lat exactly "0" are skipped. Any other value must parse as
                // a double, or Double.valueOf throws.
                if ("0".equals(ll.optString("lon"))) {
                    continue;
                }
                if ("0".equals(ll.optString("lat"))) {
                    continue;
                }
                //判断是当前地址时
                if ("1".equals(ll.optString("is_current"))) {
                    Point ps = new Point();
                    ps.x = Double.valueOf(ll.optString("lon"));
                    ps.y = Double.valueOf(ll.optString("lat"));
                    ps.name = ll.optString("name");
                    ps.address = ll.optString("address");
                    // The current address is inserted at index 0, so pointList.get(0) is the
                    // current store whenever one is flagged. The others keep their server order
                    // after it.
                    pointList.add(0, ps);
                    double longitudes = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
                    double latitudes = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
                    if (longitudes != 0 || latitudes != 0) {
                        Math.round(Utils.GetDistance(ps.x, ps.y, longitudes, latitudes) / 1000.0);
                    }

                } else {
                    Point p = new Point();
                    p.x = Double.valueOf(ll.optString("lon"));
                    p.y = Double.valueOf(ll.optString("lat"));
                    p.name = ll.optString("name");
                    p.address = ll.optString("address");
                    pointList.add(p);

                }
            }
        }

        // The listener reads detailData, ticketData and storeInfo when it is clicked, not when it
        // is built. It therefore sees the latest refresh.
        ticketClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the previous one are ignored, which keeps one buy tap
                // from opening two order screens.
                if (System.currentTimeMillis() - curItemClick < 1000){
                    return;
                }
                curItemClick = System.currentTimeMillis();
                String is_login = SPUtils.getString(activity, "mobile_state", "0");
                // A mobile_state of "0" or an empty value counts as logged out. The login screen
                // then returns with request code 1001 instead of opening the order.
                if ("0".equals(is_login) || "".equals(is_login)) {
                    Intent i = new Intent(activity, LoginActivity.class);
                    i.putExtra("need_phone", 1);
                    i.putExtra("third_show", 1);
                    startActivityForResult(i, 1001);
                    overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                } else {
                    if (null == detailData) {
                        return;
                    }
                    JSONObject data = detailData.optJSONObject("data");
                    if (null != data) {
                        // The version name must be an integer string, or parseInt throws. A
                        // min_version above it blocks ordering and offers the download page
                        // instead.
                        int version = Integer.parseInt(AppUtils.getIntVersionName(activity));
                        if (data.optInt("min_version") > version) {
                            final MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
                            dialog.setMyText("当前版本不支持该活动，请升级亲子周末！");
                            dialog.setMyDialogClickListener((clickedView, clickedDialog) -> {
                                if (clickedView.getId() == R.id.dialog_ok) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    String url = "https://www.family-outings.example/weekend/cashier/down/babyweekend.php";
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                            return;
                        }
                    }
                    // 取得票种点击按钮的位置
                    int id1 = Integer.parseInt(v.getTag().toString());
                    if (ticketData.size() <= id1) {
                        return;
                    }
                    JSONObject otherInfo = detailData.optJSONObject("data").optJSONObject("other_info");
                    JSONObject data1 = ticketData.get(id1);
                    // A non-empty btn_url sends the ticket to a web page, with request code 313,
                    // instead of the native order form.
                    if (data1.optString("btn_url") != null && !data1.optString("btn_url").equals("")) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", data1.optString("btn_url"));
                        startActivityForResult(intent, 313);
                        overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                    } else {
                        Intent i = new Intent(activity, OrderSubmitActivityV253.class);
                        i.putExtra("act_id", data1.optString("act_id"));
                        i.putExtra("is_pay", otherInfo.optInt("pay"));
                        i.putExtra("limit_num", data1.optInt("limit_num"));
                        i.putExtra("show_people", otherInfo.optInt("show_people"));
                        i.putExtra("show_remark", otherInfo.optInt("show_remark"));
                        i.putExtra("title", otherInfo.optString("title"));
                        i.putExtra("time", data1.optString("message"));
                        i.putExtra("need_store", data.optInt("need_store"));
                        i.putExtra("stores", storeInfo.toString());
                        i.putExtra("recharge_rule", otherInfo.optString("recharge_rule")); // 充值规则
                        i.putExtra("recharge_data", otherInfo.optJSONObject("recharge_data").toString()); // 充值相关数据


                        i.putExtra("key_check_traveler", checkTraveler); // 游玩人/出行人标识
                        JSONArray ticketArr = otherInfo.optJSONArray("ticket");
                        boolean useExt = false; // 标识是否使用文件
                        if (ticketArr != null) {
                            byte[] jsonStrByte = ticketArr.toString().getBytes();
                            // The size test uses whole kilobytes after integer division, so the
                            // file route starts at 21 × 1024 = 21,504 bytes. At 21,503 bytes,
                            // 21,503 / 1024 = 20, which is not above 20, so the tickets still
                            // travel in the Intent extras. The file route keeps large ticket lists
                            // out of the Intent.
                            if ((jsonStrByte.length / 1024) > 20) {      //数据量超过20kb就存文件
                                useExt = true;
                            }
                        }
                        i.putExtra("useExt", useExt);
                        if (useExt) {
                            i.putExtra("useExt", true); // 标识是否使用文件

                            // The file key is "bigObj_act_id_" plus act_id, so each activity has
                            // its own stored ticket list. The file is written only when nothing is
                            // stored yet or the stored JSON text differs from the current array.
                            JSONArray dbTicket = FileUtils.readJsonArrayData(activity, "bigObj_act_id_" + act_id);
                            if (dbTicket == null) {
                                FileUtils.saveJSONArrayData(activity, "bigObj_act_id_" + act_id, ticketArr);
                            } else {
                                if (!dbTicket.toString().equals(ticketArr.toString())) {
                                    FileUtils.saveJSONArrayData(activity, "bigObj_act_id_" + act_id, ticketArr);
                                }
                            }
                        } else {
                            i.putExtra("useExt", false);
                            i.putExtra("ticket", ticketArr != null ? ticketArr.toString() : ""); // 票
                        }
                        i.putExtra("recvname", otherInfo.optString("recvname")); // 收货人
                        i.putExtra("mobile", otherInfo.optString("mobile")); // 手机
                        i.putExtra("identity", orderInfos.optString("identity")); // 证件
                        i.putExtra("traveler", orderInfos.optInt("traveler"));
                        i.putExtra("money", otherInfo.optString("money"));
                        i.putExtra("money_show", otherInfo.optString("show_money"));
                        i.putExtra("id_card", otherInfo.optInt("id_card"));
                        i.putExtra("coupon_num", otherInfo.optInt("coupon_num"));
                        i.putExtra("show_coupon", otherInfo.optInt("show_coupon") == 1);
                        i.putExtra("need_recvname", otherInfo.optInt("need_recvname"));
                        i.putExtra("curType", id1);
                        i.putExtra("origin", origin);
                        i.putExtra("act_type", detailData.optJSONObject("data").optInt("act_type"));
                        i.putExtra("order_from", orderFrom);
                        i.putExtra("is_vip_ticket", data1.optInt("is_vip_ticket"));
                        i.putExtra("vip_first", vip_first);
                        // 详情票服务列表
                        i.putExtra("service", data1.optJSONArray("service").toString());
                        activity.startActivityForResult(i, 1);
                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);

                    }
                }
            }
        };

        JSONObject otherInfo = jObject.optJSONObject("other_info");
        if(otherInfo != null){
            llTicketSort.setVisibility(View.VISIBLE);
            ticketData.clear();
            //加载票样式
            JSONArray ticketData1 = otherInfo.optJSONArray("ticket");
            int tickets = 0;
            if (ticketData1 != null) {
                tickets = ticketData1.length();
            }
            if(tickets > 0){
                for(int i = 0; i < tickets; i++){
                    ticketData.add(ticketData1.optJSONObject(i));
                }
                notifyTicketSortData(1,true);
                // Up to 5 ticket types show without the "更多票种" toggle. From 6 on, the toggle and
                // down arrow appear.
                if(tickets <= 5){
                    llMoreClick.setVisibility(View.GONE);
                }else {
                    llMoreClick.setVisibility(View.VISIBLE);
                    tvMore.setText("更多票种");
                    // setCompoundDrawables draws using the drawable's existing bounds, so the
                    // bounds are set once to the intrinsic size. Without them the arrow would have
                    // zero size.
                    if(arrowDownDrawable == null){
                        arrowDownDrawable = activity.getResources().getDrawable(R.drawable.arrow_down);
                        arrowDownDrawable.setBounds(0, 0,arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
                    }
                    tvMore.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    tvMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity,10));
                }
            }else {
                llTicketSort.setVisibility(View.GONE);
            }
        }else {
            llTicketSort.setVisibility(View.GONE);
        }


        String share = jObject.optString("share_url");
        if(share.length() > 0){
            shareUrl = share;
        }
        if (shareUrl.contains("?")) {
            shareUrl = jObject.optString("share_url") + "&act_id=" + act_id + "&"
                    + AppUtils.getShareCommonParams(activity);
        } else {
            shareUrl = jObject.optString("share_url") + "?act_id=" + act_id + "&" + AppUtils.getShareCommonParams(activity);
        }
        LogUtils.d("otherInfo",String.valueOf(otherInfo));
        // iron_group 标识
        String ironGroupStr = otherInfo != null ? otherInfo.optString("iron_group") : "";
        if (ironGroupStr != null && ironGroupStr.length() > 0) {
            ironGroup.setVisibility(View.VISIBLE);
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity).load(jObject.optString("iron_group"))
                        .placeholder(R.drawable.icon_iron).into(subsidy100);
            }
        } else {
            ironGroup.setVisibility(View.GONE);
        }

        // 补贴红包100，补贴金额
        if (jObject.optString("bonus_pic").equals("")) {
            subsidy100.setVisibility(View.GONE);
        } else {
            subsidy100.setVisibility(View.VISIBLE);
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity).load(jObject.optString("bonus_pic"))
                        .placeholder(R.drawable.home_icon_100).into(subsidy100);
            }
        }

        tv_detail_title.setText(jObject.optString("name"));
        if (jObject.optString("a_name").equals("")) {
            tv_detail_comment.setVisibility(View.GONE);
        } else {
            tv_detail_comment.setText(jObject.optString("a_name"));
        }
        final JSONObject moneyReturn = jObject.optJSONObject("money_return");
        int showFan = moneyReturn.optInt("is_show");
        if (showFan == 1) {
            fanItem.setVisibility(View.VISIBLE);
            fanItem.setOnClickListener(v -> {
                Intent i = new Intent(activity, MyBoxActivity.class);
                i.putExtra("url", moneyReturn.optString("url"));
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            });
            fanValue.setText(moneyReturn.optString("ratio"));
            fanLabel.setText(moneyReturn.optString("content"));
        } else {
            fanItem.setVisibility(View.GONE);
        }

        JSONArray allServices = jObject.optJSONArray("service");
        JSONArray serviceTop = new JSONArray();
        JSONArray serviceNo = new JSONArray();
        for (int ss = 0; ss < allServices.length(); ss++) {
            JSONObject sl = allServices.optJSONObject(ss);
            // Type 1 services form the green list and type 2 the grey notice list. Any other type
            // is shown in neither.
            if (sl.optInt("type") == 1) {
                serviceTop.put(sl);
            }
            if (sl.optInt("type") == 2) {
                serviceNo.put(sl);
            }
        }
        if (serviceTop.length() > 0) {
            ll_detail_service.setVisibility(View.VISIBLE);
            ll_detail_service.removeAllViews();
            TextView textView = new TextView(activity);
            textView.setTextSize(12);
            int colorT = Color.parseColor("#05BC62");
            textView.setTextColor(colorT);
            if (serviceTop.length() > 0) {
                String s1 = "";
                for (int ss = 0; ss < serviceTop.length(); ss++) {
                    JSONObject sll = serviceTop.optJSONObject(ss);
                    // Names are joined with " · " and no separator after the last, so A, B and C
                    // give "A · B · C".
                    if (ss == serviceTop.length() - 1) {
                        s1 += sll.optString("name");
                    } else {
                        s1 += sll.optString("name") + " · ";
                    }
                }
                SpannableString spannableString1 = new SpannableString(s1);
                textView.setText(spannableString1);
            }

            ll_detail_service.addView(textView);
        } else {
            ll_detail_service.setVisibility(View.GONE);
            ll_detail_service.removeAllViews();
        }

        if (serviceNo.length() > 0) {
            ll_detail_notice.setVisibility(View.VISIBLE);
            ll_detail_notice.removeAllViews();
            // With no green list above it, the notice row gets a 16 px top margin so it keeps its
            // spacing.
            if (serviceTop.length() == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_detail_notice.getLayoutParams();
                layoutParams.setMargins(0, 16, 0, 0);
                ll_detail_notice.setLayoutParams(layoutParams);
            }
            TextView textView = new TextView(activity);
            textView.setTextSize(12);
            int colorT = Color.parseColor("#8A8A8A");
            textView.setTextColor(colorT);
            if (serviceNo.length() > 0) {
                String s2 = "";
                for (int a = 0; a < serviceNo.length(); a++) {
                    JSONObject sll = serviceNo.optJSONObject(a);
                    if (a == serviceNo.length() - 1) {
                        s2 += sll.optString("name");
                    } else {
                        s2 += sll.optString("name") + " · ";
                    }
                }
                SpannableString spannableString2 = new SpannableString(s2);
                textView.setText(spannableString2);
            }
            ll_detail_notice.addView(textView);

        } else {
            ll_detail_notice.setVisibility(View.GONE);
            ll_detail_notice.removeAllViews();
        }

        //添加责任条款
        String provision = jObject.optString("provision");
        if (TextUtils.isEmpty(provision)) {
            llLiabilityClause.setVisibility(View.GONE);
        } else {
            llLiabilityClause.setVisibility(View.VISIBLE);
            tvClauseContent.setMaxLines(Integer.MAX_VALUE);
            setSpannableString(provision, tvClauseContent);
            // Line count is only known after layout, so the check is posted. Max lines is first
            // set to unlimited so the count reflects the full text. More than 4 lines collapses to
            // 4 with an ellipsis and shows the expand row.
            tvClauseContent.post(() -> {
                if (tvClauseContent.getLineCount() > 4) {
                    llMoreClauseClick.setVisibility(View.VISIBLE);
                    tvClauseContent.setMaxLines(4);
                    tvClauseContent.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    llMoreClauseClick.setVisibility(View.GONE);
                    tvClauseContent.setMaxLines(Integer.MAX_VALUE);
                }
                tvClauseContent.requestLayout();
            });
        }

        double curLongitude = Double.parseDouble(SPUtils.getString(activity, "cur_lng", "0"));
        double curLatitude = Double.parseDouble(SPUtils.getString(activity, "cur_lat", "0"));
        double longitude2 = jObject.optDouble("lon");
        double latitude2 = jObject.optDouble("lat");
        final String realPrice = jObject.optString("real_price");
        final String originPrice = jObject.optString("org_price");

        final String btnShow = jObject.optString("btn_show");
        final String btnClk = jObject.optString("btn_click");
        final String btnMsg = jObject.optString("btn_msg");
        final String btnColor = jObject.optString("btn_color");

        final int timeFirst = jObject.optInt("is_first");
        //一个action的跳转窗口的值
        btnDirect = jObject.optInt("btn_direct");
        payInfo = jObject.optJSONObject("pay_info");
        // Only "1" shows the floating buy button. Any other value, including missing, hides it.
        if ("1".equals(btnShow)) {
            bt_float_buy.setVisibility(View.VISIBLE);
        } else {
            bt_float_buy.setVisibility(View.GONE);
        }
        // Only "1" enables both buy buttons. Otherwise both are disabled and the zero-price button
        // gets its greyed background.
        if ("1".equals(btnClk)) {
            btnClick = true;
            bt_float_buy.setEnabled(true);
            zeroNormalBtn.setEnabled(true);
            zeroNormalBtnParent.setBackgroundResource(R.drawable.bg_zero_right_321);
        } else {
            // When buying is disabled, the floating bar is forced visible, so the disabled button
            // and its message are still shown.
            btnClick = false;
            bt_float_buy.setEnabled(false);
            zeroNormalBtn.setEnabled(false);
            zeroNormalBtnParent.setBackgroundResource(R.drawable.bg_zero_right_321_no);
            isBtnClick = false;
            ll_float_view.setVisibility(View.VISIBLE);
            // 如果显示代领补贴
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
        }


        bt_float_buy.setText(btnMsg);
        zeroNormalBtn.setText(btnMsg);
        GradientDrawable myGrad = new GradientDrawable();
        // btn_color must be a colour string that Color.parseColor accepts, such as "#RRGGBB". An
        // empty or malformed value throws IllegalArgumentException and ends the refresh here.
        int finalBtnColor = Color.parseColor(btnColor);
        myGrad.setColor(finalBtnColor);
        //在代码里面编辑shape
        float dp = DensityUtils.dp2px(activity, 28);
        myGrad.setCornerRadius(dp);

        bt_float_buy.setBackgroundDrawable(myGrad);
        // Only the exact text "已结束" marks the activity as finished and reveals the pay area.
        if (btnMsg.equals("已结束")) {
            isBottomShow = true;
            payArea.setVisibility(View.VISIBLE);
            ll_float_view.setVisibility(View.VISIBLE);
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
        }
        space = jObject.optLong("start_timestamp") - jObject.optLong("timestamp");
        // With timestamps in seconds, 86400 is one day. The countdown thread starts only when the
        // start lies in the next 24 hours. For example, a start 3600 later shows a one-hour
        // countdown, while a start 90000 later does not. A negative gap, meaning already started,
        // falls through to normal rendering.
        if ((space > 0) && (space <= 86400)) {
            ll_float_view.setVisibility(View.VISIBLE);
            if (isHundredShow) {
                hundred_yuan_subsidy.setVisibility(View.VISIBLE);
            }
            payArea.setVisibility(View.VISIBLE);
            handleControl = true;
            tmpClick = true;
            btnClick = true;
            bt_float_buy.setClickable(true);
            startTimeThread();
        } else {
            // When start time equals server time, the page is reloaded through loadData and this
            // pass stops here. The ask list, comments, stores, rank box and countdown button below
            // are then not built in this pass.
            if (space == 0) {
                tmpClick = false;
                handleControl = false;
                loadData();
                return;
            }
        }

        // The slide-in animation is built only when buying is disabled or there are no ticket
        // types.
        if (!btnClick || llTicketSort.getVisibility() == View.GONE) {
            // 从自身高度*1 移动至 0 的动画
            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F).setDuration(1000);
        }

        JSONObject reply = jObject.optJSONObject("reply");
        actPic = jObject.optString("pic");
        actTitle = jObject.optString("name");
        actPrice = jObject.optString("real_price");
        actTicket = reply != null ? reply.optString("ticket_name") : "";
        // Without a reply, orderId defaults to "0" and commentType to 0, and the ticket name is
        // empty.
        orderId = reply != null ? reply.optString("order_id") : "0";
        commentType = reply != null ? reply.optInt("reply_type") : 0;
        JSONObject ask = jObject.optJSONObject("ask");
        // A missing "ask" object is treated like one with questions, with askNum 0. Only a present
        // object with ask_num 0 shows the prompt row.
        if (ask == null || ask.optInt("ask_num") != 0) {
            hasAsk = true;
            llAskList.removeAllViews();
            int askNum = ask != null ? ask.optInt("ask_num") : 0;
            // Index 2 is the end (right) drawable. Re-setting the drawables keeps only that one,
            // using its current bounds.
            Drawable drawable = tvAskNum.getCompoundDrawables()[2];
            tvAskNum.setCompoundDrawables(null, null, drawable, null);
            tvAskNum.setText("(" + askNum + ")");

            JSONArray askContent = ask != null ? ask.optJSONArray("ask_content") : null;
            LogUtils.e("TAG_ASK", askContent != null ? askContent.toString() : "");
            int count = 0;
            // 最多显示2条提问
            for (int i = 0; askContent != null && i < askContent.length(); i++) {
                JSONObject askItemObj = askContent.optJSONObject(i);
                // Only type 1 entries are shown, and the loop stops after 2 of them even if more
                // exist.
                if (askItemObj.optInt("type") == 1) {
                    View askItemView = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
                    askItemView.setPadding(0, DensityUtils.dp2px(activity, 8), 0, 0);
                    ImageView askWenImageView = (ImageView) askItemView.findViewById(R.id.ask_img);
                    TextView askContentTextView = (TextView) askItemView.findViewById(R.id.ask_cont);
                    TextView askCountTextView = (TextView) askItemView.findViewById(R.id.ask_count);
                    if (askItemObj.optInt("reply_num") == 0) {
                        askCountTextView.setText("");
                    } else {
                        askCountTextView.setText(StringHelper.format("%d个回答", askItemObj.optInt("reply_num")));
                    }
                    askWenImageView.setImageResource(R.drawable.ask_321);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) askWenImageView.getLayoutParams();
                    lp.width = lp.height = DensityUtils.dp2px(activity, 15);
                    askWenImageView.setLayoutParams(lp);
                    askContentTextView.setText(askItemObj.optString("content"));

                    llAskList.addView(askItemView);
                    count++;
                }
                if (count >= 2) break;
            }
            if (askNum > 0) {
                TextView tvMoreAsk = new TextView(DetailActivity.this);
                int padSize = DensityUtils.dp2px(activity, 5);
                int padSize2 = DensityUtils.dp2px(activity, 20);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp1.gravity = Gravity.CENTER_HORIZONTAL;
                lp1.setMargins(0, padSize2, 0, DensityUtils.dp2px(activity, 15));
                tvMoreAsk.setPadding(padSize2, padSize, padSize2, padSize);
                tvMoreAsk.setBackground(getResources().getDrawable(R.drawable.sel_bg_more));
                tvMoreAsk.setTextSize(14);
                tvMoreAsk.setTextColor(Color.parseColor("#2c2d2e"));
                tvMoreAsk.setLayoutParams(lp1);
                tvMoreAsk.setText(StringHelper.format("全部%d条", askNum));
                tvMoreAsk.setOnClickListener(v->{
                    Bundle bundle = new Bundle();
                    bundle.putString("act_id", act_id);
                    bundle.putString("act_title",actTitle);
                    bundle.putString("store_id",store_id);
                    CommonUtils.checkLogin(activity, AskListActivity.class,bundle, 3,0);
                });
            }
        } else {
            hasAsk = false;
            View askItemView = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
            ImageView askWenImageView = (ImageView) askItemView.findViewById(R.id.ask_img);
            TextView askContentTextView = (TextView) askItemView.findViewById(R.id.ask_cont);
            askWenImageView.setImageResource(R.drawable.detail_wendajia_266);
            askContentTextView.setText("有什么问题，快去提问吧！");
            askContentTextView.setPadding(0,DensityUtils.dp2px(activity,4),0,0);

            llAskList.removeAllViews();
            llAskList.addView(askItemView);
        }

        refreshComments(reply);

        llAskBox.setOnClickListener(v->{
            Bundle bundle = new Bundle();
            bundle.putString("act_id",act_id);
            bundle.putString("act_title",actTitle);
            bundle.putString("store_id",store_id);
            CommonUtils.checkLogin(activity,AskListActivity.class,bundle,3,0);
        });




        // 底部门店类型名商圈对应商品店铺列表
        topBox.setVisibility(View.VISIBLE);

        shopInfo = jObject.optJSONObject("business");
        // These views are looked up again on every refresh, so this must run after the content
        // view is set.
        llStoreBox = (LinearLayout) findViewById(R.id.store_box);
        llStoreBoxHead = (LinearLayout) findViewById(R.id.ll_store_box_head);
        llStoreBoxHead.setOnClickListener(this);
        tvStoreBox = (TextView) findViewById(R.id.text_store_box);
        tvViewMoreStores = (TextView) findViewById(R.id.text_view_more);
        llStoresBox = findViewById(R.id.ll_store_box);
        shopBox = (LinearLayout) findViewById(R.id.shop_box);
        llStore = (LinearLayout) findViewById(R.id.ll_store);
        llStoreList = (LinearLayout) findViewById(R.id.ll_store_list);
        llStoreListImg = (ImageView) findViewById(R.id.ll_store_list_next);
        storeNumText = (TextView) findViewById(R.id.store_num);
        storeNumImg = (ImageView) findViewById(R.id.store_num_img);
        singleStoreLin = (LinearLayout) findViewById(R.id.single_store);
        hotBoxOut = findViewById(R.id.hot_box_out);
        hotBoxIn = findViewById(R.id.hot_box_in);
        tvStoreMore = findViewById(R.id.tv_store_more);
        shopImg = (ImageView) findViewById(R.id.shop_img);
        hotImg = (ImageView) findViewById(R.id.hot_pic);
        hotName = (TextView) findViewById(R.id.hot_name);
        shopTitle = (TextView) findViewById(R.id.shop_title);
        shopActNum = (TextView) findViewById(R.id.shop_act_num);
        shopReplyNum = (TextView) findViewById(R.id.shop_reply_num);
        shopStar = (FlexibleRatingView) findViewById(R.id.shop_star);

        // A missing "business" object or missing "stores" array passes null to all three store
        // methods.
        final JSONArray tempStoreArr = this.shopInfo != null ? this.shopInfo.optJSONArray("stores")
                : null;
        showStoreList(tempStoreArr, 3,jObject);
        initAllstoreInfo(tempStoreArr,jObject);
        showTopStoreList(tempStoreArr, 1);
        LogUtils.d("shopInfostores","stores-->" + tempStoreArr);
        JSONObject rankInfo = jObject.optJSONObject("rank_info");
        if (rankInfo != null && rankInfo.optInt("is_show") == 1) {
            hotBoxOut.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(rankInfo.optString("icon"), hotImg, options);
            hotName.setText(rankInfo.optString("title"));

            if (!isDestroy(activity)) {
                Glide.with(this).load(url).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        hotBoxIn.setBackground(resource);
                    }
                });
            }
            hotBoxIn.setOnClickListener(v -> {
                Intent intent = new Intent(activity,MyBoxActivity.class);
                intent.putExtra("url",rankInfo.optString("url"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            });
        } else {
            hotBoxOut.setVisibility(View.GONE);
        }
        buyCountdownBtn(jObject);
        zeroHoard(jObject);
        loadRecommendationByLocation(jsonObject.optJSONArray(""));
    }
}
