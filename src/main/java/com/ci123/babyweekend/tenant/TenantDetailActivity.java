/*
 * Builds and drives a store detail screen. onCreate binds views and reads the launching intent,
 * loadData fetches the store JSON, and operateData fans the "data" object out to per-section
 * helpers that fill views, set the has* flags and decide what is visible. After layout, posted
 * runnables record each section's vertical position. The scroll listener maps the scroll offset
 * onto those positions to highlight a label in the horizontal menu, and menu taps scroll back to
 * them. Category 16 changes the section order, the labels and the floating buttons. onClick
 * handles taps by view id, gating several actions behind a stored user id, and onActivityResult
 * reloads comments or records a share.
 */
package com.ci123.babyweekend.tenant;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.CustomRecyclerView;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.adam.MenuAdapter;
import com.ci123.babyweekend.adam.NoScrollListView;
import com.ci123.babyweekend.adam.RecommendLikeAdapter;
import com.ci123.babyweekend.adapter.AppraiseListAdapter;
import com.ci123.babyweekend.adapter.TeacherAdapter;
import com.ci123.babyweekend.adapter.WorkTenantAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.async.RxObserverImpl;
import com.ci123.babyweekend.imgs.view.PeekGallery;
import com.ci123.babyweekend.imgs.view.RoundImageView;
import com.ci123.babyweekend.model.Teacher;
import com.ci123.babyweekend.overrideview.MyScrollView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.view.MediaView;
import com.dl7.tag.TagLayout;
import com.jerryjin.ratingview.library.FlexibleRatingView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;
import android.os.Bundle;
import com.ci123.babyweekend.util.LogUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.jerryjin.kit.statusBar.StatusBarHelper;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.dialogfragment.TeacherInfoDialogFragment;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONArray;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.adam.KnowItemAdapter;
import com.ci123.babyweekend.ask.AskListActivity;
import com.ci123.babyweekend.dialogfragment.TenantCommentPromptFragment;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import android.net.Uri;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.ci123.babyweekend.AmapActivity;
import com.ci123.babyweekend.AppointmentFragment;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.DiariesActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.async.data.AutoRecyclingMessage;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import java.util.Locale;
import okhttp3.Call;
import okhttp3.Response;
import android.graphics.drawable.GradientDrawable;
import com.ci123.babyweekend.util.DeviceUtils;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import android.app.Activity;
import android.widget.BaseAdapter;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.text.DecimalFormat;

//商家详情页
	public class TenantDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


		private static final String TAG = "TenantDetail";
		private static final String STORES_COUNT = "分店数量：";
		private static final String FOUNDED_TIME = "创办时间：";
		private static final String SERVICE_TIME = "营业时间：";
		/**
		 * hasComments is set by refreshComments; hasGroupBuys and hasCourses are set in
		 * operateData. These flags decide which labels resolveTabV250 puts in the menu and whether
		 * the scroll listener may select a label. They also decide which offsets reset shifts when
		 * the group-buy list grows or shrinks.
		 */
		private boolean hasComments;
		private boolean hasGroupBuys;
		private boolean hasCourses;
		//是否有门店礼包
		private boolean hasBonus;
		private boolean navigateLock;
		private boolean scrollFlag;
		private boolean istab1, istab2, istab3, istab4;
		/**
		 * Shared by reference with GroupBuyAdapter. Entries appended from the "act" array in
		 * operateData therefore appear after notifyDataSetChanged, without handing the adapter a
		 * new list.
		 */
		private List<JSONObject> groupBuyList = new ArrayList<JSONObject>();
		/**
		 * Shared with CourseListAdapter the same way and filled from the "course" array in
		 * operateData.
		 */
		private List<JSONObject> courseList = new ArrayList<JSONObject>();
		/**
		 * Backing list for both appraise adapters; refreshComments clears and refills it. The
		 * appraise-click branch of onClick checks its size to choose between the full appraisal
		 * list and the compose screen.
		 */
		private List<JSONObject> appraiseList = new ArrayList<JSONObject>();
		//TOP图片
		private boolean hasVideo;
		/**
		 * hasPic, hasVideo and hasCommentPic each become true when operateData fills the first
		 * media entry of their type. Once true they stay true, so later entries of the same type
		 * are skipped.
		 */
		private boolean hasPic;
		private boolean hasCommentPic;
		private boolean hasPortfolios;
		private LinearLayout mediaContainer;
		private MediaView media1;
		private MediaView media2;
		private MediaView media3;
		private ImageView imgPlay1, imgPlay2;
		private RCImageView rc1;
		private RCImageView rc2;
		private RCImageView rc3;
		private TextView picVideoNum;
		private LinearLayout picVideoLL;
		private ArrayList<String> topVideoList = new ArrayList<String>();
		private LinearLayout llTopMorePic, llTopMoreVideo,llTenantDiary;
		private TextView tvMorePicNum, tvMoreVideoNum;
		/**
		 * refreshComments appends the big_url of every picture attached to every returned comment.
		 */
		private ArrayList<String> topCommentPicList = new ArrayList<String>();
		//滚动切换颜色 start
		private int floatTabHeight;
		private String checkInUrl;
		private String funVipUrl;
		/**
		 * Set by errorReport from store_error.url, even when the report row ends up hidden; read
		 * when the error-report row is tapped.
		 */
		private String storeReportUrl;
		/**
		 * Filled from bonus_info.url only when is_bonus is 1. While hasBonus is true, the gift
		 * button opens this url instead of the prize url.
		 */
		private String bonusUrl = "";
		private TextView bonusName;
		private TextView bonusAname;
		//是不是有师资力量
		private boolean hasTeachers;
		private int topBarHeight = 0;
		private int topViewHeight = 0;
		private RelativeLayout rlTags;
		/* *当前店铺ID* */
		/**
		 * Defaults to "0" so URLs always carry a store_id and Integer.parseInt in the appraisal
		 * branches has a numeric value to parse.
		 */
		//门店id
		private String storeID = "0";
		private TextView tvTitle, tvAddress, tvFloatingTitle, tvTag;
		private ImageView imgLocal, more;
		private FrameLayout call;
		private RelativeLayout top;
		private RCImageView imgStore;
		private View diver1, diver2;
		private View topLayout;
		/**
		 * Read by GroupBuyAdapter.getCount: false caps the list at five rows, true shows all rows.
		 * The four more/less buttons toggle it and pass it to reset as the grow-or-shrink flag.
		 */
		private Boolean isFirstLoad = false;
		NoScrollListView noScrollListView;

		private ListView groupBuyListView;
		private ListView groupBuyListView16;
		private ListView courseListView;

		private CustomRecyclerView teachersCabinet;

		private TextView courseNum;

		private TextView tuanNum;

		//作品数
		private TextView workNum;

		private TextView teacherNum;

		private TextView teacherTitle;

		/*商家口碑*/
		private TextView tvCommentNum;
		private TextView noComment;
		private LinearLayout llPphone;

		//评论列表
		private LinearLayout llCommentAll;
		private LinearLayout llAppraiseContent;
		private TextView tvAppraiseNum;
		private ImageView arrowComment;
		private LinearLayout llAppraiseClick;
		private TextView tvOtherStore,tvAskNum;

		LinearLayout ll_recommend_upper;
		LinearLayout recommendLL;
		LinearLayout recommend_ll;
		/**
		 * Created in resolveTabV250. Its public currentMenuPositionName holds the highlighted
		 * label; the scroll listener writes it and then compares it with isCurrentMenu.
		 */
		MenuAdapter menuAdapter;
		RecommendLikeAdapter recommendAdapter;
		private RecyclerView menuRecyclerView;
		private String currentMenuPosition;
		/**
		 * Labels in menu display order. resolveTabV250 appends to it, and the scroll listener
		 * searches it for the current label's index to scroll the menu strip.
		 */
		private List<String> menuList = new ArrayList<String>();
		List<JSONObject> recommendData = new ArrayList<JSONObject>();
		/**
		 * Both drawables are loaded in initOtherViewsV250. gray marks the buy buttons as disabled
		 * when btn_click is not 1, and again after the appointment fragment reports back.
		 */
		private Drawable normal,gray;
		/**
		 * The store's mobile field, passed as KEY_MOBILE to the appointment fragment.
		 */
		private String mobile;
		private TextView getGift;
		/**
		 * Reused by showImages: cleared before each album load, then handed to the image viewer.
		 */
		private ArrayList<String> paths = new ArrayList<String>();
		/**
		 * Shared with TeacherAdapter and read by position in its click callback. loadTeachers
		 * clears and refills it in place, so adapter positions always index current data.
		 */
		private List<Teacher> teachers = new ArrayList<Teacher>();
		private CustomRecyclerView knowRecycler;
		TextView jgTitile, jgDes, jgBtn,ticket_info,ticket_name,leaderBoardName;
		ImageView jgIcon,leaderBoardImg;
		private ImageView phone;
		/**
		 * A single slide-in animation, started on whichever free-play panel is being revealed.
		 */
		Animation openAnim;
		LinearLayout leaderBoard;
		LinearLayout joinGroup;
		ConstraintLayout constraintLayout;
		FrameLayout fl_container;
		Handler handler = new Handler();
		/**
		 * Tab bar height plus scrollNavBarHeight, recomputed on each menu tap. It is subtracted
		 * from a section top so the section lands just below the pinned bars.
		 */
		int fixedHeight;
		/**
		 * Set from the "title" field in resolveHeadDataV250. The ask-list bundles read it when
		 * tapped, so whatever value exists at tap time is sent.
		 */
		String storeName;
		private TextView btFloatBuy,btFloatBuy2;

		/**
		 * Groups the container, icon and name views of one business-service cell.
		 * initBusinessServicesViewV250 makes nine of these in layout order, and
		 * resolveServicesV250 fills the first N and hides the rest.
		 */
		private class BusinessServiceView {
			ImageView imgServiceIcon;
			TextView tvServiceName;
			LinearLayout container;

			BusinessServiceView(LinearLayout container, ImageView stateLogo, TextView serviceName) {
				this.container = container;
				this.imgServiceIcon = stateLogo;
				this.tvServiceName = serviceName;
			}

			void setData(String iconUrl, String name) {
				// Glide is given the application context, so the icon request follows the
				// application's lifecycle rather than this activity's.
				Glide.with(MyApplication.context).load(iconUrl).into(imgServiceIcon);
				tvServiceName.setText(name);
			}

			/**
			 * Only VISIBLE and INVISIBLE pass through unchanged; any other int, including GONE,
			 * hides the container with GONE.
			 */
			void setVisibility(int visitable) {
				if (visitable == View.VISIBLE) container.setVisibility(View.VISIBLE);
				else if (visitable == View.INVISIBLE) container.setVisibility(View.INVISIBLE);
				else container.setVisibility(View.GONE);
			}
		}

		private boolean hasQuickSites;
		//选中标签的颜色
		private int selectedColor;
		//未选中标签的颜色
		private int unselectedColor;
		/* *当前分类 16为课程* */
		private int currentCate;
		/**
		 * The appointment_source extra. initView turns null into an empty string, and
		 * resolveAppointmentSource swaps an empty value for its default whenever it is forwarded
		 * to a page.
		 */
		private String source;

		/**
		 * albumId1 holds the id of the first type-1 media entry with a picture; albumId2 does the
		 * same for type 2. goToGallery parses both as ints, sending -1 when empty. Media taps pass
		 * albumId1 to showImages and albumId2 to TenantImageActivity.
		 */
		private String albumId1;
		private String albumId2;

		private boolean hasKnow;
		private TextView groupBuy;
		/**
		 * tuan_url with AppUtils common params appended in operateData. The floating group-buy
		 * button opens it after the login check.
		 */
		private String groupBuyUrl;
		/**
		 * store_info.url. When non-empty, the brand row shows its arrow, becomes clickable, and
		 * opens this url through onClick.
		 */
		private String goToMore;
		private LinearLayout llWork, llTeacher, llGroupBuy, llCourse,llKnow,llPrize;
		// 团购模块
		//团购盒子
		// 16段 团购模块
		//师资力量
		//探店精选---ll到第一行大标题
		private LinearLayout llTeachers, llTuan, llTuan16, llAsk, llCourseIntroductionLayout, llDiscoverSites, llShowcase, llTabs;

		private LinearLayout llFreePlayClose, llFreePlayOpen, locCall, doubleBtn, secondBtn;
		//展开更多
		//收起
		//课程版展开
		//课程版收起
		// 16段 全部团购的item
		private LinearLayout buyLess, buyMore, buyLess16, buyMore16;

		private ImageView reloadView;
		private LinearLayout llAskList;
		// 加载数据时使用的变量
		private GifImageView loadingView;
		private View loadingLayout;
		private GifImageView loadingDrawable;
		private ImageView textStoreLevel;
		private ImageView imgStoreLevel;
		/**
		 * Created in initTuan and bound to either the category-16 list or the regular list, never
		 * both. The more/less toggles and operateData call notifyDataSetChanged on it to resize
		 * that list.
		 */
		private GroupBuyAdapter buyAdapter;
		private CourseListAdapter courseAdapter;
		private TeacherAdapter teacherAdapter;
		WorkTenantAdapter workAdapter;
		private TenantAppraiseListAdapter appraiseAdapter;
		private AppraiseListAdapter appraiseListAdapter;
		/**
		 * The "data" object of the last successful store response. It is null until then, which is
		 * why click handlers that read it check for null first.
		 */
		private JSONObject detailData;
		private RelativeLayout floatingTop;
		/**
		 * The floating top bar height after onAttachedToWindow adds the status bar or notch
		 * height. operateData subtracts it from on-screen coordinates, and resizeTabLayout2
		 * receives it as the tab bar margin.
		 */
		private int floatingTopHeight;
		private RelativeLayout.LayoutParams back2Params;
		private FrameLayout.LayoutParams immersiveShareParams;
		private FrameLayout.LayoutParams immersiveBackParams;
		private FrameLayout.LayoutParams floatingTopParams;
		private LinearLayout.LayoutParams topParams;
		private LinearLayout.LayoutParams bottomParams;
		private ImageView back;
		private ImageView back2;
		private FrameLayout bottom;
		private Dialog dialog;
		//滚动切换颜色 end
		private LayoutInflater inflater;
		//服务时间的rl
		private RelativeLayout rlServiceTime, rlStoreInfo;
		private LinearLayout ll_business_qualification;
		private LinearLayout picArea;
		/**
		 * coursesYY, groupBuysYY and commentsYY are section tops within their parent, recorded by
		 * posted runnables in resolveTabV250; the scroll listener and menu taps use them. commentY
		 * and the other single-Y fields are screen positions recorded in operateData. reset shifts
		 * both kinds.
		 */
		private int coursesYY;
		private int groupBuysYY;
		private int commentsYY;
		private int commentY;
		/**
		 * Navigation bar height reported by ImmersiveHelper's onOptimized. onWindowFocusChanged
		 * uses it as the bottom bar's margin while the navigation bar shows.
		 */
		private int navBarHeight;
		/**
		 * Equal to the tab bar's top margin. Added to the tab bar height, it gives the band of
		 * screen covered by the pinned bars.
		 */
		private int scrollNavBarHeight;
		//头图高度
		private int imgStorePicHeight;
		private int tabLayoutY;
		private CircleImageView myHead;
		private LinearLayout llHeadMain;
		private LinearLayout ll_bottom_background;
		private TextView tvCheckIn, tvDiaryTag1, tvDiaryTag2, diaryInfo, diaryInfo2, diaryHeadName;
		private RoundImageView diaryHead;
		private RCImageView diaryImage;
		private String diaryUrl;
		private int diaryNum;
		private TextView tvCheckInNum, tvCheckInInfo;
		private TextView tvViewMoreDiary;
		private LinearLayout llDiaryHead, noCheckInDataLayout;
		private TextView tvPhone, tvStoreInfo, tvFunInfo, tvFunSubInfo, tvOpenFunVip, tvInfo, tvMall;
		//服务时间
		private TextView tvServiceTime, tvBrandSubInfo;
		private ImageView imgBrandSubInfoArrow;
		private View funVipDivider, groupBuyDivider, errorDiver, callDivider, tandianDiver, tagDivider, giftDivider;
		private LinearLayout llFunVip, llErrorReport, llStoreInfoPic, llContent, llUpperContent, llCheckIn, llBuyFunVip;

		//地址
		private LinearLayout llAddress, llAddressNew, llOtherStoreLayout,llOtherStoreClick;
		//门店信息
		private TextView tvAddressNew, tvNewStoreName, tvNewStoreInfo, newAddress;
		private ImageView newCall, newLoc;

		private CircleImageView imgHead;

		//业务服务
		private LinearLayout llBusinessService;
		private TagLayout tagLayout;
		//标签
		private TagLayout tags;
		private SpannableString spannableString;
		/**
		 * Nine holders in layout order. resolveServicesV250 indexes this list by service position,
		 * so a service array longer than nine reaches past its end and throws
		 * IndexOutOfBoundsException.
		 */
		private List<BusinessServiceView> businessServiceViews = new ArrayList<BusinessServiceView>();
		/**
		 * Four level icons, ordered from d4 down to d1.
		 */
		//门店等级
		private int[] lvIcons = new int[]{R.drawable.merchant_icon_d4, R.drawable.merchant_icon_d3, R.drawable.merchant_icon_d2, R.drawable.merchant_icon_d1
		};
		private int[] serviceIcons = new int[]{R.drawable.icon_service1, R.drawable.icon_service4, R.drawable.icon_service7, R.drawable.icon_service2, R.drawable.icon_service5, R.drawable.icon_service8, R.drawable.icon_service3, R.drawable.icon_service6, R.drawable.icon_service9
		};
		private String[] services = new String[]{"免费停车", "免费WiFi", "小班教学", "0元体验", "游玩区",
				"生日会", "寄存区", "主题活动", "夏令营"};

		private LinearLayout llGiftLayout, llFloatArea;
		private LinearLayout llGiftContent;
		private LinearLayout llScrollMain;
		/**
		 * Starts true, before any click has been handled.
		 */
		//判断领取优惠是否可用
		//防止多次点击领取
		private boolean getGiftIsClick = true;
		private FrameLayout flFloat;
		private LinearLayout llFloatAppraise;
		/**
		 * The last label the scroll listener acted on. It starts empty, so the first scroll that
		 * resolves a label always scrolls and refreshes the menu.
		 */
		private String isCurrentMenu = "";
		private ImageView imgStorePic;
		//探店精选---数量
		private TextView tvSiteInfo;
		//探店精选---向右的三角
		private ImageView moreSiteArrow;

		/**
		 * Receives the store score after operateData clamps it to 0..5.
		 */
		private FlexibleRatingView ratingbar;

		private LinearLayout llFloatCall;
		private TextView comment;

		/**
		 * knowYY, teachersYY and exploreStoreYY are parent-relative tops recorded in
		 * resolveTabV250, like coursesYY. knowY, courseY, teachersY and tuanY are screen positions
		 * minus floatingTopHeight, recorded in operateData.
		 */
		private int knowYY;
		private int teachersYY;
		private int exploreStoreYY;
		private int knowY;
		private int courseY;
		private int teachersY;
		private int tuanY;
		/**
		 * Baseline height of the group-buy box. It is first recorded 300 ms after operateData and
		 * moved to the new height on each expand. tuanDifference holds the last height change that
		 * reset applied.
		 */
		int tuanOldHeight;
		int tuanDifference;
		/**
		 * The origin extra, -1 when absent. It is sent in the store request and to the works
		 * adapter, and is replaced by 12 when opening a group-buy detail.
		 */
		private int origin;
		/**
		 * The storeOrigin extra, 2 when absent. It is forwarded as a string to the works adapter
		 * and as "s" to the appointment fragment.
		 */
		private int storeOrigin;
		private String title;
		private String subTitle;
		//各模块的top值，用于菜单点击后滚动定位
		private int portfoliosYY;
		private PeekGallery peekGallery;
		// 作品模块
		private RecyclerView portfolioRecyclerView;
		private RCImageView immersiveBack;
		private ImageView immersiveShare;
		private int _12dp;
		//业务服务的cl
		private ConstraintLayout clBusinessServices;
		/**
		 * guidelineV2 reserves end space for the level badge beside the title. guidelineH1 and
		 * guidelineH2 split the services grid into one, two or three rows.
		 */
		private Guideline guidelineV2, guidelineH2, guidelineH1;
		LinearLayout llFloatCustomerService;

		private int quickSitesYY;
		private FrameLayout quickSite1;
		private FrameLayout quickSite2;
		private View quickSiteMask1;
		//探店精选---快速入口1
		private TextView tvQuickSiteInfo1;
		//探店精选---快速入口1-图片
		private ImageView quickSiteCover1;
		private View quickSiteMask2;
		//探店精选---快速入口2
		private TextView tvQuickSiteInfo2;
		private ImageView quickSiteCover2;
		//探店精选---快速入口 ll到第二行的左右
		private LinearLayout llQuickSite;
		private int lastIndex;
		private int tabCount;
		/**
		 * Eleven dp in pixels, set in initOtherViewsV250. operateData adds it to a section's
		 * screen position when any section above that section is present.
		 */
		private int _11dp;
		private LinearLayout llBusinessShow;
		private AppCompatActivity activity;
		private boolean onTouchScroll;
		/**
		 * Posts to tvTitle so that getLineCount runs after the text has been laid out. It then
		 * emits that count once per subscription, without completing.
		 */
		private Observable<Integer> titleLineCountObservable = Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
				tvTitle.post(new Runnable() {
					@Override
					public void run() {
						emitter.onNext(tvTitle.getLineCount());
					}
				});
			}
		});

		// Aligns the title and the store level badge depending on the title's line count
		private RxObserverImpl<Integer> titleLineCountObserver = new RxObserverImpl<Integer>() {
			@Override
			public void onNext(Integer lineCount) {
				super.onNext(lineCount);
				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvTitle.getLayoutParams();
				ConstraintLayout.LayoutParams imgLayoutParams = (ConstraintLayout.LayoutParams) imgStoreLevel.getLayoutParams();
				// With no level badge, the end guideline drops to 0 so the title can use the full
				// width, and the title is centered vertically. The early return leaves the badge
				// params untouched.
				if (imgStoreLevel.getVisibility() == View.GONE) {
					guidelineV2.setGuidelineEnd(0);
					layoutParams.verticalBias = 0.5f;
					tvTitle.setLayoutParams(layoutParams);
					return;
				} else {
					// With a badge, 64dp at the end of the title row is reserved for it.
					guidelineV2.setGuidelineEnd(DensityUtils.dp2px(activity, 64.0f));
				}
				// A multi-line title top-aligns both title and badge (bias 0); a single-line title
				// centers both (bias 0.5). Example: lineCount 2 sets both biases to 0.
				if (lineCount > 1) {
					imgLayoutParams.verticalBias = 0.f;
					layoutParams.verticalBias = 0.0f;
				} else {
					imgLayoutParams.verticalBias = 0.5f;
					layoutParams.verticalBias = 0.5f;
				}
				tvTitle.setLayoutParams(layoutParams);
				imgStoreLevel.setLayoutParams(imgLayoutParams);
			}
		};
		private boolean hasExploreStore;

		private MyScrollView slvScroll;

		ImageView imgTopShare;


    /**
     * Sets the layout before initView, since initView looks up every view by id and starts the
     * network loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_detail);
        initView();
    }

    /**
     * ImmersiveHelper reports through two callbacks: onNotchReady with the notch size, and
     * onOptimized with status bar and navigation bar heights. Only one branch applies the top
     * inset. The notch branch needs isNotchEnable, and the status-bar branch needs hasNotch to be
     * false, so the top bar grows once.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(activity, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    int notchHeight = notchProperty.getNotchHeight();
                    // The back and share buttons sit 7dp below the notch. The floating top grows
                    // by the notch height and pads its content by the same amount, so its visible
                    // content keeps its height below the cutout. Example: bar 132 px, notch 80 px
                    // gives params height 212 and top padding 80.
                    immersiveBackParams.topMargin = immersiveShareParams.topMargin = DensityUtils.dp2px(activity, 7) + notchHeight;
                    immersiveBack.setLayoutParams(immersiveBackParams);
                    immersiveShare.setLayoutParams(immersiveShareParams);
                    floatingTopParams.height = floatingTopParams.height + notchHeight;
                    floatingTopHeight = floatingTopParams.height;
                    floatingTop.setLayoutParams(floatingTopParams);
                    floatingTop.setPadding(0, notchHeight, 0, 0);
                    resizeTabLayout2(floatingTopHeight);
                }
            }
        }, true, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusbarHeight, boolean hasStatusBar, int navBarHeight2) {
                // navBarHeight is stored on every callback, notched device or not, for
                // onWindowFocusChanged.
                navBarHeight = navBarHeight2;
                if (!ImmersiveHelper.hasNotch(activity)) {
                    immersiveBackParams.topMargin = immersiveShareParams.topMargin = DensityUtils.dp2px(activity, 7) + statusbarHeight;
                    immersiveBack.setLayoutParams(immersiveBackParams);
                    immersiveShare.setLayoutParams(immersiveShareParams);
                    floatingTopParams.height = floatingTopParams.height + statusbarHeight;
                    floatingTopHeight = floatingTopParams.height;
                    floatingTop.setLayoutParams(floatingTopParams);
                    floatingTop.setPadding(0, statusbarHeight, 0, 0);
                    resizeTabLayout2(floatingTopHeight);
                }
            }
        });
    }

    /**
     * Places the tab bar below the floating top bar by setting its top margin.
     */
    private void resizeTabLayout2(int height) {
        // scrollNavBarHeight records the same height, which the scroll listener and menu taps add
        // to the tab bar height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llTabs.getLayoutParams();
        params.topMargin = height;
        llTabs.setLayoutParams(params);
        scrollNavBarHeight = height;
    }

    /**
     * Runs on each focus change. While the navigation bar shows, the bottom bar is lifted by
     * navBarHeight, which stays 0 until onOptimized has run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottom.setLayoutParams(bottomParams);
        }
    }

    /**
     * Runs on every scroll change of slvScroll and does three things. It fades the floating top
     * over the header image, and shows the tab bar once the header has scrolled away. It also
     * picks the menu label of the section lying under the pinned bars.
     */
    private MyScrollView.ScrollViewListener scrollViewListener = new MyScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
            // tmp is the fade distance: header height minus MyApplication.OFFSET. With a 574 px
            // header and an offset of 100, tmp is 474. Alpha is then 237 / 474 = 0.5 at y = 237
            // and reaches 1 at y = 474.
            int tmp = imgStorePicHeight - MyApplication.OFFSET;
            if (y < imgStorePicHeight) {
                StatusBarHelper.toggleStatusBarTextColor(activity, true);
                floatingTop.setAlpha((float) y / tmp);
            } else {
                floatingTop.setAlpha(1);
                StatusBarHelper.toggleStatusBarTextColor(activity, true);
            }

            // The tab bar switches between fully transparent and fully opaque, with no fade. It
            // appears 7dp after the floating top's fade distance is passed, at y ≥ tmp + 7dp.
            if (y >= tmp + DensityUtils.dp2px(activity, 7)) {
                llTabs.setAlpha(1);
            } else {
                llTabs.setAlpha(0);
            }

            // plus is the band covered by the tab bar and the floating top. A section becomes
            // current once its top scrolls into that band, so every threshold below is a section
            // top minus plus.
            int plus = llTabs.getHeight() + scrollNavBarHeight;
            // Category 16 checks portfolio, explore, group buy, teachers, comments, knowledge,
            // courses; other categories put teachers before group buy, matching resolveTabV250.
            // Every check runs, the last match wins, and a label is written only if its section
            // exists. A next-section top of 0 leaves the range open. Example: plus 300, teachersYY
            // 1500, commentsYY 2400, y = 1300 selects the teachers label.
            if (currentCate == 16) {
                if (y < exploreStoreYY - plus) {
                    if (hasPortfolios) {
                        menuAdapter.currentMenuPositionName = "作品";
                    }
                }
                if (y >= exploreStoreYY - plus && (y < groupBuysYY - plus || groupBuysYY == 0)) {
                    if (hasExploreStore) {
                        menuAdapter.currentMenuPositionName = "探店";
                    }
                }
                if (y >= groupBuysYY - plus && (y < teachersYY - plus || teachersYY == 0)) {
                    if (hasGroupBuys) {
                        menuAdapter.currentMenuPositionName = "团购";
                    }
                }
                if (y >= teachersYY - plus && (y < commentsYY - plus || commentsYY == 0)) {
                    if (hasTeachers) {
                        menuAdapter.currentMenuPositionName = "医师";
                    }
                }
                if (y >= commentsYY - plus && (y < knowYY - plus || knowYY == 0)) {
                    if (hasComments) {
                        menuAdapter.currentMenuPositionName = "评价";
                    }
                }
                if (y >= knowYY - plus && (y < coursesYY - plus || coursesYY == 0)) {
                    if (hasKnow) {
                        menuAdapter.currentMenuPositionName = "科普";
                    }
                }
                if (y >= coursesYY - plus) {
                    if (hasCourses) {
                        menuAdapter.currentMenuPositionName = "课程";
                    }
                }
            } else {
                if (y < exploreStoreYY - plus) {
                    if (hasPortfolios) {
                        menuAdapter.currentMenuPositionName = "作品";
                    }
                }
                if (y >= exploreStoreYY - plus && (y < teachersYY - plus || teachersYY == 0)) {
                    if (hasExploreStore) {
                        menuAdapter.currentMenuPositionName = "探店";
                    }
                }
                if (y >= teachersYY - plus && (y < groupBuysYY - plus || groupBuysYY == 0)) {
                    if (hasTeachers) {
                        menuAdapter.currentMenuPositionName = "师资";
                    }
                }
                if (y >= groupBuysYY - plus && (y < commentsYY - plus || commentsYY == 0)) {
                    if (hasGroupBuys) {
                        menuAdapter.currentMenuPositionName = "团购";
                    }
                }
                if (y >= commentsYY - plus && (y < knowYY - plus || knowYY == 0)) {
                    if (hasComments) {
                        menuAdapter.currentMenuPositionName = "评价";
                    }
                }
                if (y >= knowYY - plus && (y < coursesYY - plus || coursesYY == 0)) {
                    if (hasKnow) {
                        menuAdapter.currentMenuPositionName = "科普";
                    }
                }
                if (y >= coursesYY - plus) {
                    if (hasCourses) {
                        menuAdapter.currentMenuPositionName = "课程";
                    }
                }
            }

            // Work happens only when the label changes. The menu strip scrolls to the label's
            // index in menuList and is redrawn to move the highlight. isCurrentMenu remembers the
            // label, so further scroll events with the same label do nothing.
            if (!isCurrentMenu.equals(menuAdapter.currentMenuPositionName)) {
                LogUtils.d("屏幕滑动改变菜单", "currentMenuPosition-->" + menuAdapter.currentMenuPositionName);
                isCurrentMenu = menuAdapter.currentMenuPositionName;
                for (int i = 0; i < menuList.size(); i++) {
                    if (menuAdapter.currentMenuPositionName.equals(menuList.get(i))) {
                        menuRecyclerView.smoothScrollToPosition(i);
                    }
                }
                menuAdapter.notifyDataSetChanged();
            }

            View view = scrollView.getChildAt(0);
            if (view != null) {
                int offset = view.getMeasuredHeight() - scrollView.getHeight();
            }
        }
    };

    /**
     * Reads the launch extras, then binds the views and listeners of the main sections. It wires
     * the teacher, course and appraise adapters and calls initViewV250 for the remaining views.
     * Only then does it start loadData and loadStorePic, whose responses arrive asynchronously
     * after all of this binding.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        source = getIntent().getStringExtra("appointment_source");
        origin = getIntent().getIntExtra("origin", -1);
        storeOrigin = getIntent().getIntExtra("storeOrigin", 2);
        LogUtils.d("initView",storeOrigin+"bb");
        // Optional text for the appointment count label; an empty or missing value hides the
        // label.
        String recent = getIntent().getStringExtra("recent");
        if (TextUtils.isEmpty(source)) {
            source = "";
        }
        LogUtils.e("AppointmentSource", (source.equals("") ? "!" : source));
        activity = this;

        top = findViewById(R.id.top);
        bottom = findViewById(R.id.bottom_box);
        topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
        bottomParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        tvTitle = findViewById(R.id.tv_tenant_title);
        guidelineV2 = findViewById(R.id.guideline_v2);
        imgStoreLevel = findViewById(R.id.img_store_level);
        TextView tvNum = findViewById(R.id.text_appointment_num);
        llDiaryHead = findViewById(R.id.ll_diary_head);
        tvViewMoreDiary = findViewById(R.id.text_view_more_diary);
        llDiaryHead.setOnClickListener(this);
        tvDiaryTag1 = findViewById(R.id.text_diary_main_tag);
        tvDiaryTag2 = findViewById(R.id.text_baby_info);
        imgHead = findViewById(R.id.img_diary_head2);
        diaryInfo2 = findViewById(R.id.text_diary_brief_info2);

        picArea = findViewById(R.id.pic_area);
        rc1 = findViewById(R.id.img_diary_1);
        rc2 = findViewById(R.id.img_diary_2);
        rc3 = findViewById(R.id.img_diary_3);

        llTeacher = findViewById(R.id.teacher_ll);
        llFreePlayClose = findViewById(R.id.free_play_ll_close);
        llFreePlayOpen = findViewById(R.id.free_play_ll_open);
        menuRecyclerView = findViewById(R.id.menu_recyclerView);
        findViewById(R.id.close_x).setOnClickListener(this);
        llFreePlayClose.setOnClickListener(this);
        llFreePlayOpen.setOnClickListener(this);
        llWork = findViewById(R.id.work_ll);
        workNum = findViewById(R.id.work_num);
        portfolioRecyclerView = findViewById(R.id.portfolio);

        // The closed free-play panel sits 60dp higher than the open one: the open panel's bottom
        // margin is 30dp, the closed panel's is 90dp.
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) llFreePlayClose.getLayoutParams();
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) llFreePlayOpen.getLayoutParams();
        MyUtils.getHeight(activity);
        lp2.bottomMargin = DensityUtils.dp2px(activity,30);
        lp1.bottomMargin = DensityUtils.dp2px(activity,30)+ DensityUtils.dp2px(activity,60);

        // Loaded once and restarted on whichever free-play panel is being shown.
        openAnim = AnimationUtils.loadAnimation(activity, R.anim.right_slide_in_280);

        if (TextUtils.isEmpty(recent)) {
            tvNum.setVisibility(View.GONE);
        } else {
            tvNum.setText(recent);
            tvNum.setVisibility(View.VISIBLE);
        }

        tvInfo = findViewById(R.id.tv_tenant_info);
        tvCommentNum = findViewById(R.id.tv_tenant_comment_num);
        tvAddress = findViewById(R.id.tv_tenant_address);
        tvAddress.setOnClickListener(this);
        tvPhone = findViewById(R.id.tv_tenant_phone);

        ratingbar = findViewById(R.id.rb_tenant_ratingbar);
        llAddress = findViewById(R.id.ll_tenant_address);
        llPphone = findViewById(R.id.ll_tenant_phone);
        comment = findViewById(R.id.comment);

        giftDivider = findViewById(R.id.gift_divider);
        llGiftLayout = findViewById(R.id.ll_tenant_gift_layout);
        llGiftContent = findViewById(R.id.ll_tenant_gift_content);

        llGroupBuy = findViewById(R.id.ll_tenant_group_buy);
        groupBuyListView = findViewById(R.id.lv_tenant_group_buy_list);
        groupBuyListView16 = findViewById(R.id.lv_tenant_group_buy_list_16);

        llCourseIntroductionLayout = findViewById(R.id.ll_course_introduction_layout);
        courseListView = findViewById(R.id.lv_course_introduction);

        buyMore = findViewById(R.id.buy_more);
        buyLess = findViewById(R.id.buy_less);
        buyMore16 = findViewById(R.id.buy_more_16);
        buyLess16 = findViewById(R.id.buy_less_16);

        llOtherStoreLayout = findViewById(R.id.ll_other_store_layout);
        llOtherStoreClick = findViewById(R.id.ll_other_store_click);
        tvOtherStore = findViewById(R.id.tv_other_store);

        llAppraiseClick = findViewById(R.id.ll_tenant_appraise_click);
        llAppraiseContent = findViewById(R.id.ll_appraise_content);
        tvAppraiseNum = findViewById(R.id.tv_tenant_appraise_num);

        llAsk = findViewById(R.id.ll_ask_box);
        llAskList = findViewById(R.id.ll_ask_list);
        tvAskNum = findViewById(R.id.tv_ask_num);

        llFloatArea = findViewById(R.id.ll_float_view);
        flFloat = findViewById(R.id.fl_float);
        flFloat.setOnClickListener(this);

        groupBuy = findViewById(R.id.bt_float_group_buy);
        groupBuy.setOnClickListener(this);
        llFloatCall = findViewById(R.id.ll_tenant_float_call);
        llFloatAppraise = findViewById(R.id.ll_tenant_float_appraise);
        btFloatBuy = findViewById(R.id.bt_float_buy);
        btFloatBuy2 = findViewById(R.id.bt_float_buy_2);

        doubleBtn = findViewById(R.id.double_btn);
        secondBtn = findViewById(R.id.second_btn);
        bonusName = findViewById(R.id.bonus_name);
        bonusAname = findViewById(R.id.bonus_aname);

        slvScroll = findViewById(R.id.slv_scroll);
        llScrollMain = findViewById(R.id.ll_scroll_main);

        // leave room at the bottom of the scroll content for the floating bar
        llFloatArea.post(() -> {
            llScrollMain.setPadding(llScrollMain.getPaddingLeft(),
                    llScrollMain.getPaddingTop(), llScrollMain.getPaddingRight(), llFloatArea.getHeight());
        });

        llFunVip = findViewById(R.id.ll_fun_vip);
        tvFunInfo = findViewById(R.id.text_fun_info);
        tvFunSubInfo = findViewById(R.id.text_fun_sub_info);
        tvOpenFunVip = findViewById(R.id.text_open_fun_vip);
        llBuyFunVip = findViewById(R.id.ll_buy_fun_vip);
        llFunVip.setOnClickListener(this);
        if (MyUtils.isFun()) {
            llBuyFunVip.setVisibility(View.GONE);
        } else {
            llBuyFunVip.setVisibility(View.VISIBLE);
            llBuyFunVip.setVisibility(View.GONE);
        }
        llErrorReport = findViewById(R.id.ll_error_report);
        errorDiver = findViewById(R.id.error_diver);
        // Opens the report page at storeReportUrl, as set by errorReport. "from" carries this
        // activity's simple class name.
        findViewById(R.id.ll_error_report).setOnClickListener(v -> {
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("from", activity.getClass().getSimpleName());
            intent.putExtra("url", storeReportUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        });

        funVipDivider = findViewById(R.id.fun_vip_divider);
        tandianDiver = findViewById(R.id.tandian_diver);
        llBusinessShow = findViewById(R.id.ll_business_show);
        llBusinessShow.setOnClickListener(this);
        ll_bottom_background = findViewById(R.id.ll_bottom_background);

        llContent = findViewById(R.id.ll_content);
        llUpperContent = findViewById(R.id.ll_upper_content);

        more = findViewById(R.id.more);
        rlStoreInfo = findViewById(R.id.rl_store_info);
        tvStoreInfo = findViewById(R.id.text_store_info);
        imgStore = findViewById(R.id.img_mall);
        tvMall = findViewById(R.id.text_location);

        noComment = findViewById(R.id.no_comment);
        tags = findViewById(R.id.tags);
        // Styles the tags strip. operateData fills it, and resolveHeadDataV250 hides it when a
        // medal is shown.
        tags.setBgColor(Color.WHITE);
        tags.setTagBorderColor(Color.parseColor("#d3d3d3"));
        tags.setTagVerticalPadding(DensityUtils.dp2px(activity, 2));
        tags.setTagTextSize(DensityUtils.sp2px(activity, 11));
        tags.setTagTextColor(Color.parseColor("#8a8a8a"));
        tags.setTagRadius(DensityUtils.dp2px(activity, 3));
        tags.setPadding(0, 0, 0, 0);
        tags.setTagBgColor(Color.WHITE);
        back = findViewById(R.id.back);
        phone = findViewById(R.id.phone);
        back.setOnClickListener(this);
        phone.setOnClickListener(this);

        mediaContainer = findViewById(R.id.ll_media);
        media1 = mediaContainer.findViewById(R.id.media1);
        media2 = mediaContainer.findViewById(R.id.media2);
        media3 = mediaContainer.findViewById(R.id.media3);

        media1.setOnClickListener(this);
        media2.setOnClickListener(this);
        media3.setOnClickListener(this);


        llCheckIn = findViewById(R.id.ll_check_in);
        tvCheckInNum = findViewById(R.id.check_in_num);
        noCheckInDataLayout = findViewById(R.id.ll_no_check_in_data);
        myHead = findViewById(R.id.my_avatar);
        peekGallery = findViewById(R.id.peek_gallery);
        llCheckIn.setOnClickListener(this);
        tvCheckIn = findViewById(R.id.text_check_in);//去打卡
        tvCheckInInfo = findViewById(R.id.text_check_in_info);
        llTenantDiary = findViewById(R.id.ll_tenant_diary);
        llTenantDiary.setOnClickListener(this);
        diaryHead = findViewById(R.id.img_diary_head);
        diaryHeadName = findViewById(R.id.text_diary_head_name);
        diaryInfo = findViewById(R.id.text_diary_brief_info);
        diaryImage = findViewById(R.id.img_diary);

        groupBuyDivider = findViewById(R.id.group_buy_divider);

        llTeachers = findViewById(R.id.ll_teachers_introduction);
        teacherTitle = findViewById(R.id.teacher_title);
        teacherNum = findViewById(R.id.teacher_num);
        teachersCabinet = findViewById(R.id.teachers_cabinet);
        // The adapter and its click callback read the same teachers list. A teacher with a url
        // opens that page; a teacher without one gets an info dialog built from head, name, info
        // and detail.
        teachersCabinet.setAdapter(teacherAdapter = new TeacherAdapter(teachers, new TeacherAdapter.OnCellClickImpl(){
            @Override
            public void onClick(View view, TeacherAdapter.ViewHolder holder, int position) {
                super.onClick(view, holder, position);
                Teacher teacher = teachers.get(position);
                LogUtils.d("teacher",teacher.toString());
                // open the teacher's page if there is one, otherwise show the info dialog
                if (teacher.getUrl()!=null&&!teacher.getUrl().equals("")){
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", teacher.getUrl());
                    startActivity(intent);
                }else {
                    Bundle arguments = new Bundle();
                    arguments.putString("key_head", teacher.getHead());
                    arguments.putString("key_name", teacher.getName());
                    arguments.putString("key_info", teacher.getInfo());
                    arguments.putString("key_detail", teacher.getDetail());
                    TeacherInfoDialogFragment fragment = TeacherInfoDialogFragment.newInstance(arguments);
                    // commitAllowingStateLoss lets the dialog be added even after the activity's
                    // state was saved, where commit would throw IllegalStateException.
                    getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getCanonicalName()).commitAllowingStateLoss();
                }
            }
        }));
        // Teacher cards scroll horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        teachersCabinet.setLayoutManager(linearLayoutManager);
        diver1 = findViewById(R.id.diver1);
        diver2 = findViewById(R.id.diver2);
        loadingLayout = findViewById(R.id.ll_loading_layout);
        loadingView = findViewById(R.id.loading);
        reloadView = findViewById(R.id.reload);
        loadingDrawable = loadingView;

        reloadView.setOnClickListener(this);
        llPphone.setOnClickListener(this);
        llOtherStoreClick.setOnClickListener(this);
        llAppraiseClick.setOnClickListener(this);
        llFloatAppraise.setOnClickListener(this);
        llFloatCall.setOnClickListener(this);
        btFloatBuy.setOnClickListener(this);
        btFloatBuy2.setOnClickListener(this);

        slvScroll.setScrollViewListener(scrollViewListener);
        // The listener only notes that a touch scroll happened. Returning false leaves the event
        // for the scroll view to handle.
        slvScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                    onTouchScroll = true;
                }
                return false;
            }
        });

        // onItemClick serves all three lists and tells them apart by the parent view.
        groupBuyListView.setOnItemClickListener(this);
        groupBuyListView16.setOnItemClickListener(this);
        courseListView.setOnItemClickListener(this);
        // The course adapter can be bound now because its list view never changes. The group-buy
        // adapter waits for initTuan, which needs currentCate from the response.
        courseAdapter = new CourseListAdapter(courseList, courseListView);
        courseListView.setAdapter(courseAdapter);
        // Both appraise adapters hold appraiseList; only appraiseListAdapter builds the comment
        // rows in refreshComments.
        appraiseAdapter = new TenantAppraiseListAdapter(activity, appraiseList, null);
        appraiseListAdapter = new AppraiseListAdapter(activity, appraiseList, storeID);


        topBarHeight = DensityUtils.dp2px(activity, 44);
        topViewHeight = DensityUtils.dp2px(activity, 135);

        // Must run before loadData and loadStorePic, which put storeID into their URLs. A missing
        // extra becomes an empty string.
        storeID = getIntent().getStringExtra("store_id");
        if (storeID == null) storeID = "";

        // Binds the header, explore, services and remaining section views, including llTuan,
        // llKnow, llShowcase and llCommentAll, which operateData and resolveTabV250 measure.
        initViewV250();


        loadData();
        loadStorePic();


    }


    /**
     * Shows the works section only when "works" exists, is non-empty and has is_show 1, and sets
     * hasPortfolios to match. This happens before resolveTabV250 builds the menu. The count label
     * doubles as a link to the works page.
     */
    private void loadPortfolio(JSONObject allData) {
        List<JSONObject> mList = new ArrayList<>();

        final JSONObject worksData = allData.optJSONObject("works");
        LogUtils.d("TenantDetailActivity","worksData-->"+worksData);
        if(worksData != null && worksData.length() > 0){
            if(worksData.optInt("is_show") ==1){
                hasPortfolios = true;
                llWork.setVisibility(View.VISIBLE);
                workNum.setText("("+ worksData.optString("num") +")");
                // When is_show is 1, the "data" array must be present, since the loop reads its
                // length without a null check.
                JSONArray array = worksData.optJSONArray("data");
                for (int i = 0; i < array.length(); i++ ){
                    mList.add(array.optJSONObject(i));
                }
                // A new adapter is made on each call. It receives storeID, source, origin and
                // storeOrigin as strings for its item clicks.
                workAdapter = new WorkTenantAdapter(activity,mList,storeID,source,origin+"",storeOrigin+"");
                portfolioRecyclerView.setAdapter(workAdapter);
                portfolioRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false));
                workAdapter.notifyDataSetChanged();
                workNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,MyBoxActivity.class);
                        intent.putExtra("url",worksData.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }else{
                llWork.setVisibility(View.GONE);
                hasPortfolios = false;
            }
        }else {
            llWork.setVisibility(View.GONE);
            hasPortfolios = false;
        }
    }


    /**
     * Binds a GroupBuyAdapter to the list for the current category and wires the four more/less
     * buttons. Each button flips isFirstLoad, which changes GroupBuyAdapter.getCount.
     * notifyDataSetChanged then remeasures and resizes the list, and reset shifts the recorded
     * section positions by the height change. Must run after currentCate is set and before
     * operateData fills groupBuyList.
     */
    private void initTuan() {
        LogUtils.d("currentCate",currentCate+"");
        if(currentCate == 16){
            buyAdapter = new GroupBuyAdapter(groupBuyList, groupBuyListView16);
            groupBuyListView16.setAdapter(buyAdapter);
        }else{
            buyAdapter = new GroupBuyAdapter(groupBuyList, groupBuyListView);
            groupBuyListView.setAdapter(buyAdapter);
        }

        buyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding: all rows are shown and the more button is swapped for less.
                isFirstLoad = true;
                buyAdapter.notifyDataSetChanged();
                buyMore.setVisibility(View.GONE);
                buyLess.setVisibility(View.VISIBLE);
                reset(isFirstLoad);
            }
        });
        buyMore16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstLoad = true;
                buyAdapter.notifyDataSetChanged();
                buyMore16.setVisibility(View.GONE);
                buyLess16.setVisibility(View.VISIBLE);
                reset(isFirstLoad);
            }
        });
        buyLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing back to five rows and restoring the more button.
                isFirstLoad = false;
                buyAdapter.notifyDataSetChanged();
                buyMore.setVisibility(View.VISIBLE);
                buyLess.setVisibility(View.GONE);
                reset(isFirstLoad);
            }
        });
        buyLess16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstLoad = false;
                buyAdapter.notifyDataSetChanged();
                buyMore16.setVisibility(View.VISIBLE);
                buyLess16.setVisibility(View.GONE);
                reset(isFirstLoad);
            }
        });
    }

    /**
     * Shifts the recorded tops of the sections below the group-buy box by its height change. isAdd
     * true means the list expanded: the change is the new height minus tuanOldHeight, and the
     * baseline moves to the new height. False means collapsed: the change is the baseline minus
     * the new height. Example in category 16: 1000 px expanded to 1600 adds 600; collapsing
     * subtracts 600.
     */
    private void reset(final Boolean isAdd){
        // 重置隐藏标签位置
        if(currentCate == 16){
            // The 300 ms delay lets the list's new height from notifyDataSetChanged pass through
            // layout before getMeasuredHeight is read.
            llTuan16.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 拿到高度差
                    if(isAdd){
                        tuanDifference = llTuan16.getMeasuredHeight() - tuanOldHeight;
                        tuanOldHeight = llTuan16.getMeasuredHeight();
                    }else {
                        tuanDifference = tuanOldHeight - llTuan16.getMeasuredHeight();
                    }

                    // In category 16 the group-buy box sits above teachers, comments, knowledge
                    // and courses, so all four positions move. Only sections that exist are
                    // touched.
                    if(isAdd){
                        if(hasTeachers){
                            teachersY = teachersY + tuanDifference;
                            teachersYY = teachersYY + tuanDifference;
                        }
                        if(hasComments){
                            commentY = commentY + tuanDifference;
                            commentsYY = commentsYY + tuanDifference;
                        }
                        if(hasKnow){
                            knowY = knowY + tuanDifference;
                            knowYY = knowYY + tuanDifference;
                        }
                        if(hasCourses){
                            courseY = courseY + tuanDifference;
                            coursesYY = coursesYY + tuanDifference;
                        }
                    }
                    else {
                        if(hasTeachers){
                            teachersY = teachersY - tuanDifference;
                            teachersYY = teachersYY - tuanDifference;
                        }
                        if(hasComments){
                            commentY = commentY - tuanDifference;
                            commentsYY = commentsYY - tuanDifference;
                        }
                        if(hasKnow){
                            knowY = knowY - tuanDifference;
                            knowYY = knowYY - tuanDifference;
                        }
                        if(hasCourses){
                            courseY = courseY - tuanDifference;
                            coursesYY = coursesYY - tuanDifference;
                        }
                    }
                }
            },300);
        }else {
            // Outside category 16 the group-buy box sits below the teachers, so only the comment,
            // knowledge and course positions move with it.
            llTuan.postDelayed(new Runnable() {
                @Override
                public void run() {
                // 拿到高度差
                    if(isAdd){
                        tuanDifference = llTuan.getMeasuredHeight() - tuanOldHeight;
                        tuanOldHeight = llTuan.getMeasuredHeight();
                    }else {
                        tuanDifference = tuanOldHeight - llTuan.getMeasuredHeight();
                    }

                    if(isAdd){
                        if(hasComments){
                            commentsYY = commentsYY + tuanDifference;
                        }
                        if(hasKnow){
                            knowYY = knowYY + tuanDifference;
                        }
                        if(hasCourses){
                            courseY = courseY + tuanDifference;
                            coursesYY = coursesYY + tuanDifference;
                        }
                    }
                    else {
                        if(hasComments){
                            commentsYY = commentsYY - tuanDifference;
                        }
                        if(hasKnow){
                            knowYY = knowYY - tuanDifference;
                        }
                        if(hasCourses){
                            courseY = courseY - tuanDifference;
                            coursesYY = coursesYY - tuanDifference;
                        }
                    }
                }
            },300);
        }
    }

    /**
     * Shows the loading layout and requests the store JSON with the stored user and city, plus
     * origin, storeID and app version. When ret is 1, it passes "data" to operateData. Any other
     * ret, or either failure callback, keeps the layout up with the spinner hidden and the reload
     * button shown. Tapping reload calls this method again.
     */
    private void loadData(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // user_id and home_city_code fall back to "0" when nothing is stored.
        String Url = "https://www.app-host.example/ios/weekend/store_info_v44.php?user_id=" + SPUtils.getString(activity,"user_id","0")
                + "&city_id=" + SPUtils.getString(activity,"home_city_code","0") + "&origin=" + origin + "&store_id=" + storeID
                + "&mobile=105&version=" + AppUtils.getIntVersionName(activity);

        LogUtils.e("TenantDetail","TenantUrl: " + Url);
        HttpUtils.getInstance(activity)
                .doAsyncGet(Url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if(response !=null && response.optInt("ret") == 1){
                            // operateData runs before the loading layout is hidden, so the page is
                            // filled before it is revealed.
                            operateData(response.optJSONObject("data"));
                            llBusinessShow.setVisibility(View.VISIBLE);
                            ll_bottom_background.setVisibility(View.VISIBLE);
                            LogUtils.e("TenantDetail","TenantUrl: " + response.optJSONObject("data"));
                            loadingLayout.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        }else {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Applies one store response to the whole page, in a fixed order. currentCate is read first,
     * since most sections depend on it, and initTuan runs before the group-buy block. Every has*
     * flag is set before resolveTabV250 builds the menu, and resolveOtherDataV250 runs before
     * resolveServicesV250. The posted position measurements come last. A null argument does
     * nothing.
     */
    public void operateData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // getGift is bound here because both the btn_click branch and resolveHeadDataV250 below
        // use it.
        getGift = (TextView) findViewById(R.id.get_gift);
        LogUtils.e("TenantDetail",obj.toString());
        detailData = obj;
        // Category 16 changes the group-buy list used, the teacher title, the floating buttons,
        // the menu order and the chain tag style.
        currentCate = detailData.optInt("cate");
        if(currentCate == 16){
            comment.setText("评价");
        }else{
            comment.setText("评价");
        }
        //团购
        initTuan();
        //评论弹窗
        Bundle bundle = new Bundle();
        bundle.putString("STORE_ID", storeID);
        bundle.putString("TITLE", detailData.optString("title"));
        bundle.putString("SMALL_PIC", detailData.optString("small_pic"));
        // The comment prompt dialog shows only when the stored boolean under the store id itself
        // is true.
        if (SPUtils.getBoolean(activity, storeID, false)) {
            TenantCommentPromptFragment newInstance = TenantCommentPromptFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(newInstance, newInstance.getClass().getCanonicalName()).commitAllowingStateLoss();
        }
        //mobile
        mobile = detailData.optString("mobile");

        //media
        JSONArray media_array = detailData.optJSONArray("media");
        // Media entries of type 1, 2 and 3 fill media1, media2 and media3. For each type, only the
        // first entry with a non-empty picture is used. The type-1 and type-2 ids become albumId1
        // and albumId2.
        if (media_array != null && media_array.length() > 0) {
            mediaContainer.setVisibility(View.VISIBLE);

            RCImageView rcImg1 = media1.getRCImageView();
            rcImg1.setType(RCImageView.TYPE_ROUND_CORNER);
            RCImageView rcImg2 = media2.getRCImageView();
            rcImg2.setType(RCImageView.TYPE_ROUND_CORNER);
            RCImageView rcImg3 = media3.getRCImageView();
            rcImg3.setType(RCImageView.TYPE_ROUND_CORNER);
            for (int i = 0; i < media_array.length(); i++) {
                JSONObject object = media_array.optJSONObject(i);
                if (object != null) {
                    int type = object.optInt("type");
                    String title = object.optString("title");
                    String img = object.optString("pic");
                    Drawable drawable = this.activity.getResources().getDrawable(R.drawable.bg_media_mask);
                    if (type == 1 && !TextUtils.isEmpty(img) && !hasPic) {
                        hasPic = true;
                        albumId1 = object.optString("id");
                        Glide.with(this.getApplicationContext()).load(img).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(rcImg1);
                        TextView tvRCInfo = media1.getTvRCInfo();
                        tvRCInfo.setText(title);
                        tvRCInfo.setTextSize(13);
                        tvRCInfo.setTextColor(Color.WHITE);
                        tvRCInfo.setBackgroundColor(0x00000000);
                        // The mask drawable is applied as a foreground only on API levels above
                        // 23.
                        if (Build.VERSION.SDK_INT > 23) {
                            rcImg1.setForeground(drawable);
                        }
                    } else if (type == 2 && !TextUtils.isEmpty(img) && !hasVideo) {
                        hasVideo = true;
                        albumId2 = object.optString("id");
                        Glide.with(this.getApplicationContext()).load(img).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(rcImg2);
                        TextView tvRCInfo = media2.getTvRCInfo();
                        tvRCInfo.setText(title);
                        tvRCInfo.setTextSize(13);
                        tvRCInfo.setTextColor(Color.WHITE);
                        tvRCInfo.setBackgroundColor(0x00000000);
                        if (Build.VERSION.SDK_INT > 23) {
                            rcImg2.setForeground(drawable);
                        }
                    } else if (type == 3 && !TextUtils.isEmpty(img) && !hasCommentPic) {
                        hasCommentPic = true;
                        Glide.with(this.getApplicationContext()).load(img).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(rcImg3);
                        TextView tvRCInfo = media3.getTvRCInfo();
                        tvRCInfo.setText(title);
                        tvRCInfo.setTextSize(13);
                        tvRCInfo.setTextColor(Color.WHITE);
                        tvRCInfo.setBackgroundColor(0x00000000);
                        if (Build.VERSION.SDK_INT > 23) {
                            rcImg3.setForeground(drawable);
                        }
                    }
                }
            }
            media1.setVisibility(hasPic ? View.VISIBLE : View.GONE);
            media2.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
            media3.setVisibility(hasCommentPic ? View.VISIBLE : View.GONE);
            mediaContainer.setVisibility(hasPic || hasVideo || hasCommentPic ? View.VISIBLE : View.GONE);

            media1.setVisibility(View.GONE);
            media2.setVisibility(View.GONE);
            media3.setVisibility(View.GONE);
            mediaContainer.setVisibility(View.GONE);

        } else {
            media1.setVisibility(View.GONE);
            media2.setVisibility(View.GONE);
            media3.setVisibility(View.GONE);
            mediaContainer.setVisibility(View.GONE);
        }

        //tags
        JSONArray tags_array = detailData.optJSONArray("tags");
        // An empty or missing tags array clears the strip and hides it.
        if (tags_array == null || tags_array.length() == 0) {
            tags.setTags(new ArrayList());
            tags.setVisibility(View.GONE);
        } else {
            tags.setVisibility(View.VISIBLE);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < tags_array.length(); i++) {
                list.add(tags_array.optString(i));
            }
            tags.setTags(list);
            tags.setVisibility(View.GONE);
        }

        //base info
        tvTitle.setText(detailData.optString("title"));
        // Scores are clamped to 0..5 before reaching the rating bar: 7 becomes 5, and -1 becomes
        // 0.
        int score = detailData.optInt("score");
        if (score > 5) {
            score = 5;
        }
        if (score < 0) {
            score = 0;
        }
        ratingbar.setScores(score);
        subTitle = detailData.optString("intro");
        if (!TextUtils.isEmpty(subTitle)) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.GONE);
        } else {
            tvInfo.setVisibility(View.GONE);
        }
        tvInfo.setText(subTitle);
        String reply_num = detailData.optString("reply_num");
        tvCommentNum.setText(reply_num);
        String mall = detailData.optString("mall");
        tvMall.setText(mall);
        // An empty address is replaced by a fixed placeholder text.
        tvAddress.setText(TextUtils.isEmpty(detailData.optString("address")) ? "暂未提供地址信息" : detailData.optString("address"));
        detailData.optString("tel");

        // Category 16 shows the floating call button. Other categories show the customer-service
        // and appraise shortcuts instead.
        if(currentCate == 16){
            llFloatCall.setVisibility(View.VISIBLE);
            llFloatCustomerService.setVisibility(View.GONE);
            llFloatAppraise.setVisibility(View.GONE);
        }else{
            llFloatCall.setVisibility(View.GONE);
            llFloatCustomerService.setVisibility(View.VISIBLE);
            llFloatAppraise.setVisibility(View.VISIBLE);
        }
        //口腔ask
        JSONObject obj_ask = detailData.optJSONObject("ask");
        // When "ask" exists with ask_num 0, the box is hidden but a single prompt row is still
        // placed in its list. Otherwise, including when "ask" is absent, the box shows the count
        // and at most two type-1 questions.
        if (obj_ask != null && obj_ask.optInt("ask_num") == 0) { //为零
            LogUtils.d("口腔问大家",obj_ask.toString());
            llAsk.setVisibility(View.GONE);
            View mask = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
            ImageView ask_img = mask.findViewById(R.id.ask_img);
            TextView ask_cont = mask.findViewById(R.id.ask_cont);
            ask_img.setImageResource(R.drawable.detail_wendajia_266);
            ask_cont.setText("有什么问题，快去提问吧！");
            ask_cont.setPadding(0, DensityUtils.dp2px(activity, 4), 0 , 0);
            llAskList.removeAllViews();
            llAskList.addView(mask);
        } else {
            llAsk.setVisibility(View.VISIBLE);
            llAskList.removeAllViews();
            int ask_num = obj_ask != null ? obj_ask.optInt("ask_num") : 0;
            // Only the right compound drawable is kept; the start, top and bottom drawables are
            // cleared.
            Drawable drawableRight = tvAskNum.getCompoundDrawables()[2];
            tvAskNum.setCompoundDrawables(null, null, drawableRight, null);
            tvAskNum.setText(StringHelper.format("%d条问答", ask_num));
            JSONArray array_ask = obj_ask != null ? obj_ask.optJSONArray("ask_content") : null;
            LogUtils.e("TAG_ASK", array_ask != null ? array_ask.toString() : "");
            // count advances only for rows that were added, so skipped entries do not use up the
            // two slots. Example: types [2, 1, 1, 1] add entries 1 and 2, then stop.
            for (int i = 0, count = 0; array_ask != null && i < array_ask.length(); i++) {
                JSONObject obj_ask_item = array_ask.optJSONObject(i);
                if (obj_ask_item.optInt("type") != 1) {
                    continue;
                }
                View mask = LayoutInflater.from(activity).inflate(R.layout.detail_ask_item, llAskList, false);
                mask.setPadding(0, DensityUtils.dp2px(activity, 8), 0, 0);
                ImageView ask_img = mask.findViewById(R.id.ask_img);
                TextView ask_cont = mask.findViewById(R.id.ask_cont);

                TextView ask_count = mask.findViewById(R.id.ask_count);
                // A question without replies shows an empty reply count.
                if (obj_ask_item.optInt("reply_num") == 0) {
                    ask_count.setText("");
                } else {
                    ask_count.setText(StringHelper.format("%d个回答", obj_ask_item.optInt("reply_num")));
                }

                ask_img.setImageResource(R.drawable.detail_wen2_266);
                LinearLayout.LayoutParams imglp = (LinearLayout.LayoutParams) ask_img.getLayoutParams();
                imglp.width = imglp.height = DensityUtils.dp2px(activity, 15);
                ask_img.setLayoutParams(imglp);
                ask_cont.setText(obj_ask_item.optString("content"));
                llAskList.addView(mask);
                if (++count >= 2) {
                    break;
                }
            }
            if (ask_num > 0) {
                TextView tv = new TextView(this);
                int top_bottom_padding = DensityUtils.dp2px(activity, 5);
                int left_right_padding = DensityUtils.dp2px(activity, 20);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.setMargins(0, left_right_padding, 0, DensityUtils.dp2px(activity, 15));
                tv.setPadding(left_right_padding, top_bottom_padding, left_right_padding, top_bottom_padding);
                tv.setBackground(getResources().getDrawable(R.drawable.sel_bg_more));
                tv.setTextSize(14);
                tv.setTextColor(Color.parseColor("#2c2d2e"));
                tv.setLayoutParams(lp);
                tv.setText(StringHelper.format("全部%d条", ask_num));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("store_id", storeID);
                        bundle.putString("store_name", storeName);
                        CommonUtils.checkLogin(TenantDetailActivity.this.activity, AskListActivity.class, bundle, 3, 0);
                    }
                });
            }
        }

        // Opening the ask list goes through CommonUtils.checkLogin. storeName is read at tap time,
        // after resolveHeadDataV250 has set it.
        llAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("store_id", storeID);
                bundle.putString("store_name", storeName);
                CommonUtils.checkLogin(TenantDetailActivity.this.activity, AskListActivity.class, bundle, 3, 0);
            }
        });
        // Must run before resolveTabV250, so that hasPortfolios is known when the menu is built.
        loadPortfolio(detailData);

        //prize
        final JSONArray prizes_array = detailData.optJSONArray("prize");
        if (prizes_array != null && prizes_array.length() > 0) {
            groupBuyDivider.setVisibility(View.GONE);
            giftDivider.setVisibility(View.VISIBLE);

            giftDivider.setVisibility(View.GONE);
            llGiftLayout.setVisibility(View.VISIBLE);
            llGiftLayout.setVisibility(View.GONE);
            final int length = prizes_array.length();
            final LayoutInflater inflater = LayoutInflater.from(activity);
            // Prize rows are rebuilt from scratch on each call.
            llGiftContent.removeAllViewsInLayout();
            for (int i = 0; i < length; i++) {
                final View root;
                root = inflater.inflate(R.layout.tenant_detail_gift_item_layout, null);
                final JSONObject prize = prizes_array.optJSONObject(i);
                ImageView icon = (ImageView) root.findViewById(R.id.iv_gift_icon);
                final View iv_arrow = root.findViewById(R.id.iv_arrow);
                final TextView btnAppoint = (TextView) root.findViewById(R.id.appoint);
                TextView tvTitle = (TextView) root.findViewById(R.id.tv_tenant_gift_dingdan);
                tvTitle.setText(prize.optString("title"));
                if (prize.optInt("type") == 1) {
                    icon.setImageResource(R.drawable.icon_gift_yuyue);
                } else {
                    icon.setImageResource(R.drawable.icon_gift_dingdan);
                }
                // The prize url is stored as a tag on the row root and read back in the click
                // handler.
                String url = prize.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    root.setTag(url);
                    btnAppoint.setOnClickListener((v) -> {
                        // the url is tagged on the item root, not on the button
                        String tag = root.getTag().toString();
                        // Extra query params are joined with & when the url already has a query,
                        // otherwise with ?. Example: "gift?id=3" becomes
                        // "gift?id=3&mobile=105&user_id=…&version=…&store_id=…". A bare "gift"
                        // gets "?mobile=105…" instead.
                        if (tag.contains("?")) {
                            tag = tag + "&mobile=" + 105 + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID;
                        } else {
                            tag = tag + "?mobile=" + 105 + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID;
                        }
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("appointment_source", resolveAppointmentSource(source));
                        intent.putExtra("url", tag);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                    });
                } else if (prize.optInt("type") == 1) {
                    // A type-1 prize without a url forwards its tap to the floating buy button.
                    // Other prizes without a url lose their arrow and get no handler.
                    btnAppoint.setOnClickListener((v) -> {
                        btFloatBuy.performClick();
                    });
                } else {
                    iv_arrow.setVisibility(View.GONE);
                }
                // Prizes with an empty title are inflated but not added.
                if(!TextUtils.isEmpty(prize.optString("title"))){
                    llGiftContent.addView(root);
                }
            }

        } else {
            llGiftLayout.setVisibility(View.GONE);
            giftDivider.setVisibility(View.GONE);
            groupBuyDivider.setVisibility(View.VISIBLE);
            groupBuyDivider.setVisibility(View.GONE);
        }

        //group buy
        JSONArray groupBuyArray = detailData.optJSONArray("act");
        // Group buys are appended to groupBuyList and shown in the box for the current category,
        // with the array length as the count. With more than five entries both more buttons become
        // visible, but only the one in the visible box can be seen. Example: 7 entries show 5 rows
        // and a more button.
        if (groupBuyArray != null && groupBuyArray.length() > 0) {
            hasGroupBuys = true;
            llGroupBuy.setVisibility(View.VISIBLE);

            llGroupBuy.setVisibility(View.GONE);

            if(currentCate == 16){
                llTuan16.setVisibility(View.VISIBLE);
            }else{
                llTuan.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < groupBuyArray.length(); i++) {
                groupBuyList.add(groupBuyArray.optJSONObject(i));
            }
            tuanNum.setText("(" + groupBuyArray.length() + ")");
            LogUtils.d("groupBuyArray","groupBuyArray-->"+groupBuyArray.toString());
            LogUtils.d("groupBuyArray","groupBuyList-->"+groupBuyList.toString());
            LogUtils.d("groupBuyArray","groupBuyList.size()-->"+groupBuyList.size());
            if (groupBuyList.size() > 5) {
                buyMore.setVisibility(View.VISIBLE);
                buyMore16.setVisibility(View.VISIBLE);
            } else {
                buyMore.setVisibility(View.GONE);
                buyMore16.setVisibility(View.GONE);
            }
            // Resizes the bound list view to the number of rows getCount allows.
            buyAdapter.notifyDataSetChanged();
        } else {
            hasGroupBuys = false;
            llTuan.setVisibility(View.GONE);
            llTuan16.setVisibility(View.GONE);
            llGroupBuy.setVisibility(View.GONE);

        }
        // Records the category-16 box height 300 ms later, as reset's baseline.
        llTuan16.postDelayed(new Runnable() {
            @Override
            public void run() {
                tuanOldHeight = llTuan16.getMeasuredHeight();
            }
        },300);
        //课程
        if(true){
            JSONArray courseArray = detailData.optJSONArray("course");
            // Courses are not capped; the list shows every entry.
            if(courseArray != null && courseArray.length() > 0){
                hasCourses = true;
                llCourseIntroductionLayout.setVisibility(View.VISIBLE);
                int length = courseArray.length();
                for (int i = 0; i < length; i++) {
                    courseList.add(courseArray.optJSONObject(i));
                }
                courseNum.setText("("+length+")");
                courseAdapter.notifyDataSetChanged();
            }else{
                hasCourses = false;
                llCourseIntroductionLayout.setVisibility(View.GONE);
            }
        }

        //其他门店
        JSONArray otherStoreArray = this.detailData.optJSONArray("other_store");
        if (otherStoreArray != null && otherStoreArray.length() > 0) {
            llOtherStoreLayout.setVisibility(View.VISIBLE);
            // A single other store gets a plain label; several stores get the count in the label.
            if (otherStoreArray.length() == 1) {
                tvOtherStore.setText("查看其他门店");
            } else {
                tvOtherStore.setText(StringHelper.format("查看其他门店(%d家)", otherStoreArray.length()));
            }


        } else {
            llOtherStoreLayout.setVisibility(View.GONE);
        }

        //science
        final JSONArray konwArray = this.detailData.optJSONArray("science");
        // Knowledge items scroll horizontally. hasKnow gates both the menu label and the position
        // offsets below.
        if (konwArray != null && konwArray.length() > 0) {
            LogUtils.d("konwArray",konwArray.toString());
            llKnow.setVisibility(View.VISIBLE);
            hasKnow = true;
            KnowItemAdapter adapter = new KnowItemAdapter(activity, konwArray);
            knowRecycler.setAdapter(adapter);
            knowRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            adapter.notifyDataSetChanged();
        } else {
            hasKnow = false;
            llKnow.setVisibility(View.GONE);
        }

        //资质
        final JSONObject certificate = this.detailData.optJSONObject("certificate");
        // The qualification row appears only when certificate exists with is_show 1, and it opens
        // certificate.url.
        if (certificate != null && certificate.length() > 0) {
            if (certificate.optInt("is_show") == 1) {
                LogUtils.d("certificate",certificate.toString());

                ll_business_qualification.setVisibility(View.VISIBLE);
                ll_business_qualification.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", certificate.optString("url"));
                        startActivity(intent);
                    }
                });
            } else {
                ll_business_qualification.setVisibility(View.GONE);
            }
        } else {
            ll_business_qualification.setVisibility(View.GONE);
        }

        // These three calls set hasTeachers and hasComments and fill their sections. They must
        // come before resolveTabV250 and the position measurements.
        loadTeachers(detailData);
        refreshComments(detailData);
        loadFreePlay(detailData);


        //store info
        final JSONObject store_info = detailData.optJSONObject("store_info");
        goToMore = store_info.optString("url");
        String pic = store_info.optString("pic");
        if (!TextUtils.isEmpty(goToMore)) {
            more.setVisibility(View.VISIBLE);
            llBusinessShow.setClickable(true);
        } else {
            more.setVisibility(View.INVISIBLE);
            llBusinessShow.setClickable(false);
        }
        tvStoreInfo.setText(store_info.optString("content"));
        imgStore.setBorderRadius(DensityUtils.dp2px(activity,2));
        ImageInjector.with(getApplicationContext()).tag("品牌介绍图@" + this.getClass().getCanonicalName()).load(pic).placeholder(R.drawable.head_default).into(imgStore);

        JSONArray intros = store_info.optJSONArray("intros");
        int _5dp = DensityUtils.dp2px(activity,5);
        // Each intro becomes a bulleted line, with a 4dp gap and a grey bullet. Spacing is 0 top /
        // 5dp bottom for the first line, 5dp top / 0 bottom for the last, and 5dp on both sides
        // for middle lines. A single intro takes the first-line branch.
        if (intros != null && intros.length() > 0) {
            llUpperContent.removeAllViews();
            for (int i = 0; i < intros.length(); i++) {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    lp2.topMargin = 0;
                    lp2.bottomMargin = _5dp;
                } else if (i == intros.length() - 1) {
                    lp2.topMargin = _5dp;
                    lp2.bottomMargin = 0;
                } else {
                    lp2.bottomMargin = _5dp;
                    lp2.topMargin = _5dp;
                }

                textView.setLayoutParams(lp2);
                textView.setTextColor(Color.parseColor("#2c2d2e"));
                String text = intros.opt(i).toString();
                BulletSpan span = new BulletSpan(DensityUtils.dp2px(activity,4), Color.parseColor("#BDBDBD"));
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
                stringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(stringBuilder);
                llUpperContent.addView(textView);
            }
        }


        // Sets hasExploreStore from the whole response; the next call, resolveTabV250, then builds
        // the menu from all the flags.
        resolveSitesDiscoveryViewV250(detailData);
        //标签切换
        resolveTabV250();
        // resolveOtherDataV250 sets the service-time row's visibility, which resolveServicesV250
        // reads when deciding whether to hide the services box.
        resolveOtherDataV250(detailData);

        resolveServicesV250(detailData.optJSONArray("service"));

        //底部控件
        final JSONObject error_info = detailData.optJSONObject("store_error");
        errorReport(error_info);

        btFloatBuy.setText(detailData.optString("btn_msg"));
        btFloatBuy2.setText(detailData.optString("btn_msg"));
        LogUtils.d("早教按钮",detailData.optString("btn_click"));
        // btn_click 1 styles both buy buttons as enabled. Any other value grays them and blocks
        // the gift button through getGiftIsClick.
        if(detailData.optInt("btn_click") == 1){
            btFloatBuy.setBackground(normal);
            btFloatBuy2.setBackgroundColor(Color.parseColor("#FFF1E6"));
            btFloatBuy2.setTextColor(Color.parseColor("#FF6101"));
        }else{
            btFloatBuy.setBackground(gray);
            getGift.setBackground(getResources().getDrawable(R.drawable.tenant_appoint_291_2));
            getGiftIsClick = false;
            btFloatBuy2.setBackground(gray);
            btFloatBuy2.setTextColor(Color.parseColor("#ffffff"));
        }

        //双按钮
        final int is_bonus = detailData.optInt("is_bonus");
        final JSONObject bonusData = detailData.optJSONObject("bonus_info");
        // With is_bonus 1 and bonus_info present, the single buy button gives way to the
        // double-button pair. The second button sends logged-out users to login (request 1001);
        // otherwise it opens bonus_info.url. hasBonus also reroutes the gift button.
        if (is_bonus == 1 && bonusData != null) {
            LogUtils.d("bonusData",bonusData.toString());
            hasBonus = true;
            llFloatCustomerService.setPadding(DensityUtils.dp2px(activity,15), 0, DensityUtils.dp2px(activity,15), 0);
            llFloatAppraise.setPadding(DensityUtils.dp2px(activity,10), 0, DensityUtils.dp2px(activity,20), 0);
            btFloatBuy.setVisibility(View.GONE);
            doubleBtn.setVisibility(View.VISIBLE);
            bonusName.setText(bonusData.optString("btn"));
            bonusAname.setText(bonusData.optString("msg"));
            bonusUrl = bonusData.optString("url");
            secondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user_id = SPUtils.getString(activity, "user_id", "0");
                    SPUtils.getString(activity, "mobile_state", "0");
                    if (TextUtils.isEmpty(user_id) || "0".equals(user_id)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("need_phone", 0);
                        intent.putExtra("third_show", 1);
                        startActivityForResult(intent, 1001);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", bonusData.optString("url"));
                        startActivity(intent);
                    }
                }
            });
        } else {
            hasBonus = false;
            btFloatBuy.setVisibility(View.VISIBLE);
            doubleBtn.setVisibility(View.GONE);
            llFloatCustomerService.setPadding(DensityUtils.dp2px(activity,30), 0, DensityUtils.dp2px(activity,15), 0);
            llFloatAppraise.setPadding(DensityUtils.dp2px(activity,15), 0, DensityUtils.dp2px(activity,35), 0);
            // Without a bonus, category 16 resizes the single buy button: wrap-content height,
            // 17sp text, 8dp vertical padding, and 10dp/15dp side margins.
            if(currentCate == 16){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btFloatBuy.getLayoutParams();
                layoutParams.setMargins(DensityUtils.dp2px(activity,10),0,DensityUtils.dp2px(activity,15),0);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                btFloatBuy.setTextSize(17);
                btFloatBuy.setPadding(0,DensityUtils.dp2px(activity,8),0,DensityUtils.dp2px(activity,8));
                btFloatBuy.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
            }
        }

        // Fills the header: image, name, phone, level, tags, medal, address, media counts and the
        // gift row.
        resolveHeadDataV250(detailData);


        detailData.optInt("show_tuan");

        groupBuyUrl = detailData.optString("tuan_url");
        groupBuyUrl = groupBuyUrl + AppUtils.getCommonParams(this);
        LogUtils.e("TenantDetail", "tuan_url: " + groupBuyUrl);
        // Scrolls back to the top after filling, posted so it applies after the new content has
        // been laid out.
        slvScroll.post(() -> slvScroll.scrollTo(0, 0));
        // These runnables run after layout and record screen positions: location on screen minus
        // floatingTopHeight, plus _11dp when a section above is present, or 0 for a hidden
        // section. Example: llKnow at screen y 2000 with floatingTopHeight 204 gives knowY 1796.
        llKnow.post(()->{
            int[] location = new int[2];
            llKnow.getLocationOnScreen(location);
            knowY = location[1] - floatingTopHeight;
            LogUtils.d("坐标初始化","knowY-->"+location[1]);
            if(llKnow.getVisibility() == View.GONE){
                knowY        = 0;
            }
        });
        llShowcase.post(()->{
            int[] location = new int[2];
            llShowcase.getLocationOnScreen(location);
            teachersY = location[1] - floatingTopHeight;
            LogUtils.d("师资坐标","teachersY-->"+location[1]);
            if(hasKnow){
                teachersY += _11dp;
            }
            if(llShowcase.getVisibility() == View.GONE){
                teachersY        = 0;
            }
        });
        llCommentAll.post(()->{
            int[] location = new int[2];
            llCommentAll.getLocationOnScreen(location);
            commentY = location[1] - floatingTopHeight;
            LogUtils.d("坐标初始化","commentY-->"+location[1]);
            if(hasKnow|| hasTeachers){
                commentY += _11dp;
            }
            if(llCommentAll.getVisibility() == View.GONE){
                commentY        = 0;
            }
        });
        // Which group-buy box is measured depends on the category, matching the list chosen in
        // initTuan.
        if(currentCate == 16){
            llTuan16.post(()->{
                int[] location = new int[2];
                llTuan16.getLocationOnScreen(location);
                tuanY = location[1] - floatingTopHeight;
                LogUtils.d("坐标初始化","tuanY16-->"+location[1]);
                if(hasKnow || hasTeachers || hasComments){
                    tuanY += _11dp;
                }
                if(llTuan16.getVisibility() == View.GONE){
                    tuanY    = 0;
                }
            });
        }else{
            llTuan.post(()->{
                int[] location = new int[2];
                llTuan.getLocationOnScreen(location);
                tuanY = location[1] - floatingTopHeight;
                LogUtils.d("坐标初始化","tuanY-->"+location[1]);
                if(hasKnow || hasTeachers || hasComments){
                    tuanY += _11dp;
                }
                if(llTuan.getVisibility() == View.GONE){
                    tuanY    = 0;
                }
            });

        }
        llCourseIntroductionLayout.post(()->{
            int[] location = new int[2];
            llCourseIntroductionLayout.getLocationOnScreen(location);
            courseY = location[1] - floatingTopHeight;
            LogUtils.d("坐标初始化","courseY-->"+location[1]);
            if(hasKnow || hasTeachers || hasComments || hasGroupBuys){
                courseY += _11dp;
            }
            if(llCourseIntroductionLayout.getVisibility() == View.GONE){
                courseY    = 0;
            }
        });
        // share_type -1 hides both share buttons; any other value shows them. A missing share_info
        // leaves them as laid out.
        JSONObject shareInfo = detailData.optJSONObject("share_info");
        if(shareInfo != null){
            LogUtils.d("shareInfo",shareInfo.toString());
            if(shareInfo.optInt("share_type") == -1){
                immersiveShare.setVisibility(View.GONE);
                imgTopShare.setVisibility(View.GONE);
            }else{
                immersiveShare.setVisibility(View.VISIBLE);
                imgTopShare.setVisibility(View.VISIBLE);
            }
        }

        // joinGroup and loadRelatedSuggestion bind their own views before filling them.
        loadRelatedSuggestion(detailData);
        joinGroup(detailData);

    }


    /**
     * Shows the group-chat row when group_chat exists, is non-empty and has is_show 1. The icon
     * loads only while the activity is not finishing or destroyed. A tap sends a launch request
     * through IWXAPI, with app_id as the target user name and page as the path.
     */
    private void joinGroup(JSONObject jsonObject) {

        joinGroup = findViewById(R.id.join_group);

        jgIcon = findViewById(R.id.jg_icon);

        jgTitile = findViewById(R.id.jg_titile);

        jgDes = findViewById(R.id.jg_des);

        jgBtn = findViewById(R.id.jg_btn);

        JSONObject groupData = jsonObject.optJSONObject("group_chat");
        if (null != groupData && groupData.length() > 0) {
            int show = groupData.optInt("is_show");
            if (show == 1) {
                joinGroup.setVisibility(View.VISIBLE);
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
                        String originalId = groupData.optString("app_id");
                        String originalPath = groupData.optString("page");
                        IWXAPI wxapi = WXAPIFactory.createWXAPI(TenantDetailActivity.this.activity, "YOUR_WECHAT_APP_ID"); //微信APPID
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = originalId;            //目标原始ID
                        req.path = originalPath;
                        // minitype 0, 1 and 2 map to the same miniprogramType values; any other
                        // value falls back to 0.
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


    /**
     * Replaces recommendData with the "recommend" array and shows it in a non-scrolling list with
     * rounded top and bottom backgrounds. An empty or missing array hides the block. The list is
     * made non-focusable so it does not take focus inside the scroll view.
     */
    private void loadRelatedSuggestion(JSONObject jsonObject) {
        JSONArray recommend = jsonObject.optJSONArray("recommend");
        recommendLL = findViewById(R.id.recommend);
        ll_recommend_upper = findViewById(R.id.ll_recommend_upper);
        noScrollListView = findViewById(R.id.ll_container);
        constraintLayout = findViewById(R.id.cl_recommend_head);
        fl_container = findViewById(R.id.fl_container);
        recommend_ll = findViewById(R.id.recommend_ll);
        recommend_ll.setBackgroundResource(0);
        noScrollListView.setFocusable(false);
        if (null != recommend && recommend.length() > 0) {
            LogUtils.d("loadRelatedSuggestion", recommend.toString());
            constraintLayout.setBackground(getResources().getDrawable(R.drawable.bg_ordinary_activity_top_radius));
            fl_container.setBackground(getResources().getDrawable(R.drawable.bg_ordinary_activity_bottom_radius));
            ll_recommend_upper.setVisibility(View.GONE);
            recommendLL.setVisibility(View.VISIBLE);
            recommendData.clear();
            for (int i = 0; i < recommend.length(); i++) {
                recommendData.add(recommend.optJSONObject(i));
            }
            recommendAdapter = new RecommendLikeAdapter(this.activity, recommendData, 35);
            noScrollListView.setAdapter(recommendAdapter);
            recommendAdapter.notifyDataSetChanged();

        } else {
            recommendLL.setVisibility(View.GONE);
        }
    }

    /**
     * Reads "daily". is_show 0 hides both panels. Otherwise the ticket texts are set and the open
     * panel shows; tapping it swaps to the closed panel with the slide animation and opens
     * daily.url. This listener replaces the one initView set on the open panel. Without a daily
     * object, the panels keep their layout state.
     */
    private void loadFreePlay(JSONObject jsonObject) {
        JSONObject freeData = jsonObject.optJSONObject("daily");
        LogUtils.d("loadFreePlay", jsonObject.toString());
        ticket_name = findViewById(R.id.ticket_name);
        ticket_info = findViewById(R.id.ticket_info);
        if (null != freeData) {
            LogUtils.d("loadFreePlay", freeData.toString());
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

    /**
     * Rebuilds the comment section from "reply"; operateData and the comment reload in
     * onActivityResult both call it. appraiseList and the row container are cleared first, so
     * repeated calls do not duplicate rows. resolveCommentCountV250 runs last and overrides the
     * count label with reply_count.
     */
    private void refreshComments(JSONObject jsonObject) {
        if (null == jsonObject) {
            MainHandlerGlobal.retrieve().toast("数据解析失败，暂时无法展示评价");
            return;
        }
        JSONArray reply = jsonObject.optJSONArray("reply");
        LogUtils.d("早教详情", reply + "");
        appraiseList.clear();
        llAppraiseContent.removeAllViewsInLayout();
        if (reply != null && reply.length() > 0) {
            llCommentAll.setVisibility(View.VISIBLE);
            llAppraiseContent.setVisibility(View.VISIBLE);
            // The count here is the number of returned comments, e.g. "(2)".
            // resolveCommentCountV250 may replace it with a larger reply_count.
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
            if (appraiseList.size() > 0) {
                noComment.setVisibility(View.INVISIBLE);
            }
            // setDesiredNum(2) is handed to the adapter; the row loop below also stops after the
            // second comment.
            appraiseListAdapter.setDesiredNum(2);
            LogUtils.e("ASD", reply + "");
            for (int i = 0; i < reply.length(); i++) {
                // getView with a null convertView and parent builds a fresh row for each comment.
                // Each row opens that comment's url.
                View view = appraiseListAdapter.getView(i, null, null);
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
                // Row 0 is added and the loop continues. At row 1 the loop ends with break, right
                // after the second row is added.
                if (i >= 1) {
                    TextView textView = new TextView(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = DensityUtils.dp2px(activity, 20);
                    lp.bottomMargin = DensityUtils.dp2px(activity, 20);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    textView.setLayoutParams(lp);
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
        resolveCommentCountV250(jsonObject);
    }

    /**
     * Requests the store picture list for storeID and only logs the response.
     */
    private void loadStorePic() {
        String url = "http://www.api.example/ios/weekend/store_pic.php?id=" + storeID + AppUtils.getCommonParams(activity);

        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.e("STOREPIC", response.toString() + "");
            }
        });
    }


    /**
     * Handles every click listener set to this activity, by view id. userID is read once with an
     * empty default for the group-buy and check-in gates; the buy branch reads its own copy with
     * default "0". Both treat empty and "0" as logged out and open LoginActivity with request
     * 1001. The llDiaryHead check runs after the switch, on every click.
     */
    @Override
    public void onClick(View v) {

        String userID = SPUtils.getString(activity, "user_id", "");
        switch (v.getId()) {
            case R.id.fl_float:
                flFloat.setVisibility(View.GONE);
                break;
            case R.id.bt_float_buy:
            case R.id.bt_float_buy_2:
                // In category 16, both buy buttons open the ask list through the login check
                // instead of booking.
                if (currentCate == 16) {
                    Bundle bundle = new Bundle();
                    bundle.putString("store_id", storeID);
                    bundle.putString("store_name", storeName);
                    CommonUtils.checkLogin(activity, AskListActivity.class, bundle, 3, 0);
                    break;
                }
                String userId = SPUtils.getString(activity, "user_id", "0");
                SPUtils.getString(activity, "mobile_state", "0");
                if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("need_phone", 0);
                    loginIntent.putExtra("third_show", 1);
                    startActivityForResult(loginIntent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }




                // Nothing happens unless data has loaded and btn_click is 1. Without btn_url, an
                // AppointmentFragment receives the whole response as JSON text plus source,
                // storeID, mobile and storeOrigin. With btn_url, that page opens in MyBoxActivity.
                if (detailData != null) {


                    if (detailData.optInt("btn_click") == 1) {

                        if (TextUtils.isEmpty(detailData.optString("btn_url"))) {

                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_SOURCE", source);
                            bundle.putString("KEY_GIFT", detailData.toString());
                            bundle.putString("KEY_STORE_ID", storeID);
                            bundle.putString("KEY_MOBILE", mobile);
                            bundle.putString("s", String.valueOf(storeOrigin));
                            final AppointmentFragment fragment = AppointmentFragment.newInstance(bundle);
                            // The fragment's callback opens a follow-up page when its message
                            // carries a non-empty string. It grays the buy button either way.
                            fragment.setListener(obj -> {
                                if (obj instanceof AutoRecyclingMessage) {
                                    AutoRecyclingMessage message = (AutoRecyclingMessage) obj;
                                    String source = message.readString();
                                    if (!TextUtils.isEmpty(source)) {
                                        MyBoxActivity.toMe(activity, source);
                                    }
                                }
                                btFloatBuy.setBackground(gray);
                            });
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(fragment, fragment.getClass().getCanonicalName())
                                    .commitAllowingStateLoss();

                        } else {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", detailData.optString("btn_url"));
                            intent.putExtra("appointment_source", resolveAppointmentSource(source));
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                }

                break;

            case R.id.bt_float_group_buy:
                if (TextUtils.isEmpty(userID) || "0".equals(userID)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("need_phone", 0);
                    loginIntent.putExtra("third_show", 1);
                    startActivityForResult(loginIntent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }

                Intent i = new Intent(this, MyBoxActivity.class);
                i.putExtra("url", groupBuyUrl);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                break;

            case R.id.reload:
                loadData();
                break;

            // goToGallery takes (media type, tab): quick-site head gives (0, 0), the picture links
            // give (1, 0), and the video link gives (1, 1).
            case R.id.ll_quick_site_head:
                goToGallery(0, 0);
                break;

            case R.id.pic_video_ll:
            case R.id.ll_top_more_pic:
                goToGallery(1, 0);
                break;

            case R.id.ll_top_more_video:
                goToGallery(1, 1);
                break;

            case R.id.back:
            case R.id.back1:
            case R.id.back2:
                onBackPressed();
                break;

            case R.id.ll_other_store_click:
                if (detailData != null) {
                    JSONArray otherStore = detailData.optJSONArray("other_store");
                    if (otherStore != null) {
                        Intent intent = new Intent(activity, OtherStoreListActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("list", otherStore.toString());
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }

                break;
            // All call buttons share this path. StringHelper.makePhoneNumber builds the number
            // from tel, the stored city code ("025" if none) and the default locale. ACTION_DIAL
            // only opens the dialer with the number filled in. The call counter request is sent
            // even when no number was produced.
            case R.id.ll_tenant_phone:
            case R.id.ll_tenant_float_call:
            case R.id.phone:
            case R.id.new_call:
            case R.id.call:
                if (detailData == null) {
                    break;
                }
                String cityRegionCode = SPUtils.getString(activity, "amap_home_city_code", "025");
                String tel = StringHelper.makePhoneNumber(detailData.optString("tel"), cityRegionCode, Locale.getDefault());
                //拨打电话
                if (!TextUtils.isEmpty(tel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                //统计拨打电话一次
                String url = "http://www.service.example/ios/weekend/store_mobile.php?mobile=105&version=" +
                        AppUtils.getIntVersionName(activity) + "&user_id=" +
                        SPUtils.getString(activity, "user_id", "0") + "&store_id=" + storeID;
                HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler());
                break;

            case R.id.ll_business_show:
                if (!TextUtils.isEmpty(goToMore)) {
                    Intent intent = new Intent(this, MyBoxActivity.class);
                    intent.putExtra("url", goToMore);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;

            case R.id.ll_fun_vip:
                if (TextUtils.isEmpty(funVipUrl)) {
                    break;
                }
                Intent funVip = new Intent(this, MyBoxActivity.class);
                funVip.putExtra("url", funVipUrl);
                startActivity(funVip);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            case R.id.ll_check_in:

                if (TextUtils.isEmpty(userID) || "0".equals(userID)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("need_phone", 0);
                    loginIntent.putExtra("third_show", 1);
                    startActivityForResult(loginIntent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }

                Intent check = new Intent(this, MyBoxActivity.class);
                check.putExtra("url", checkInUrl);
                startActivity(check);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            case R.id.ll_tenant_address:
            case R.id.tv_tenant_address:
            case R.id.text_address_new:
            case R.id.new_loc:

                // Both coordinates must parse as doubles, or parseDouble throws. Point takes
                // longitude first.
                if (detailData != null) {
                    if (!TextUtils.isEmpty(detailData.optString("lon")) && !TextUtils.isEmpty(detailData.optString("lat"))) {
                        double lat = Double.parseDouble(detailData.optString("lat"));
                        double lon = Double.parseDouble(detailData.optString("lon"));

                        Point p = new Point(lon, lat);
                        p.address = detailData.optString("address");


                        ArrayList<Point> list = new ArrayList<Point>();
                        list.add(p);
                        Intent intent = new Intent(activity, AmapActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("locations", list);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
                break;
            // media1 loads album pictures through showImages, media2 opens the video page for
            // albumId2, and media3 opens the appraisal list, reading detailData directly.
            case R.id.media1:
                showImages(albumId1);
                break;
            case R.id.media2:
                Intent intentCourse = new Intent(activity, TenantImageActivity.class);
                intentCourse.putExtra("title", "课堂视频");
                intentCourse.putExtra("type", 1);
                intentCourse.putExtra("id", albumId2);
                startActivity(intentCourse);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.media3:
                Intent intentAppraise = new Intent(activity, TenantAppraiseListActivity.class);
                intentAppraise.putExtra("title", "妈妈评价");
                intentAppraise.putExtra("store_id", storeID);
                String appraiseUrl = detailData.optString("small_pic");
                intentAppraise.putExtra("store_pic", appraiseUrl);
                intentAppraise.putExtra("store_title", detailData.optString("title"));
                startActivity(intentAppraise);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);


                break;
            // The two free-play panels swap. Tapping the closed panel reveals the open one,
            // close_x does the reverse, and each starts openAnim on the panel coming in.
            case R.id.free_play_ll_close:
                llFreePlayOpen.startAnimation(openAnim);
                llFreePlayOpen.setVisibility(View.VISIBLE);
                llFreePlayClose.setVisibility(View.GONE);
                break;
            case R.id.close_x:
                llFreePlayClose.startAnimation(openAnim);
                llFreePlayClose.setVisibility(View.VISIBLE);
                llFreePlayOpen.setVisibility(View.GONE);
                break;

            // With comments loaded, the full list opens with request 6, and onActivityResult
            // reloads comments when it returns result 5. With none, the compose screen opens after
            // the login check, and storeID must parse as an int.
            case R.id.ll_tenant_appraise_click:
                if (detailData == null) {
                    break;
                }
                if (appraiseList.size() > 0) {
                    Intent intentMother = new Intent(activity, TenantAppraiseListActivity.class);
                    intentMother.putExtra("store_id", storeID);
                    intentMother.putExtra("store_pic", detailData.optString("small_pic"));
                    intentMother.putExtra("store_title", detailData.optString("title"));

                    startActivityForResult(intentMother, 6);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("store_id", Integer.parseInt(storeID));
                bundle.putInt("comment_type", 3);
                bundle.putString("store_pic", detailData.optString("small_pic"));
                bundle.putString("store_name", detailData.optString("title"));
                bundle.putString("from", TenantDetailActivity.class.getSimpleName());

                CommonUtils.checkLogin(activity, EditPostV2.class, bundle, 0, 0);

                break;
            // The floating appraise button always opens the compose screen, whether or not
            // comments exist.
            case R.id.ll_tenant_float_appraise:
                if (detailData == null) {
                    break;
                }

                Bundle b1 = new Bundle();
                b1.putInt("store_id", Integer.parseInt(storeID));
                b1.putInt("comment_type", 3);
                b1.putString("store_pic", detailData.optString("small_pic"));
                b1.putString("store_name", detailData.optString("title"));
                b1.putString("from", TenantDetailActivity.class.getSimpleName());

                CommonUtils.checkLogin(activity, EditPostV2.class, b1, 0, 0);

                break;
            // The share event is logged before the data checks, so it fires even when nothing
            // opens. share_url gets mobile, version, user_id and id, joined with ? or &;
            // share_page gets the same with store_id instead of id. Example: "s.php" becomes
            // "s.php?mobile=105&version=…&user_id=…&id=…".
            case R.id.img_top_share:
            case R.id.top_floating_share:

                MobclickAgent.onEvent(activity, "itemShareView", "click");
                if (detailData == null) {
                    break;
                }
                JSONObject shareInfo = detailData.optJSONObject("share_info");
                if (shareInfo == null) {
                    break;
                }
                LogUtils.e("TenantDetailShare", "" + shareInfo.toString());
                String shareUrl = shareInfo.optString("share_url");
                StringBuilder sb = new StringBuilder(shareUrl);
                if (shareUrl.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                sb.append("mobile=105&version=").append(AppUtils.getIntVersionName(activity));
                sb.append("&user_id=").append(SPUtils.getString(activity, "user_id", "0"));
                sb.append("&id=").append(storeID);

                Intent intent = new Intent(activity, PostShareActivity.class);
                Bundle data1 = new Bundle();

                data1.putString("url", sb.toString());
                data1.putString("title", shareInfo.optString("share_title"));
                // The store intro (subTitle) is preferred over share_content when it is non-empty.
                data1.putString("msg", TextUtils.isEmpty(subTitle) ? shareInfo.optString("share_content") : subTitle);
                data1.putString("head", shareInfo.optString("share_pic"));
                data1.putString("image", shareInfo.optString("share_pic"));

                //小程序分享参数
                data1.putInt("is_mini", shareInfo.optInt("share_mini"));
                data1.putString("mini_id", shareInfo.optString("share_mini_id"));

                String temp = shareInfo.optString("share_page");
                String version = AppUtils.getIntVersionName(activity);
                String user_id = SPUtils.getString(activity, "user_id", "0");
                String str = "";
                if (temp.contains("?")) {
                    str = temp + "&mobile=105&version=" + version + "&user_id=" + user_id + "&store_id=" + storeID;
                } else {
                    str = temp + "?mobile=105&version=" + version + "&user_id=" + user_id + "&store_id=" + storeID;
                }

                data1.putString("mini_page", str);

                int shareType = shareInfo.optInt("share_type");

                // share_type 1 gives "1,2", 2 gives "3,4", and any other value gives all four.
                switch (shareType) {
                    case 1:
                        data1.putString("types", "1,2");
                        break;
                    case 2:
                        data1.putString("types", "3,4");
                        break;
                    default:
                        data1.putString("types", "1,2,3,4");
                        break;
                }

                data1.putInt("is_adming",0);
                intent.putExtras(data1);
                // Request 89 is answered in onActivityResult with a toast and the share statistics
                // call, whatever the result code.
                startActivityForResult(intent, 89);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;

        }

        if (v.getId() == llDiaryHead.getId()) {
            // The diary list opens only when diaryNum is greater than 1.
            if (diaryNum > 1) {
                Intent intentDiary = new Intent(this, DiariesActivity.class);
                intentDiary.putExtra("store_id", storeID);
                startActivity(intentDiary);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }

    }

    /**
     * The slide-out transition is set after the back handling so it applies to this exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * Replaces position with the row id, which both adapters return as the position. Out-of-range
     * indexes are ignored. Group-buy rows open DetailActivity with act_id and origin (12 when
     * origin is -1). Course rows open a course page with the course id, version, user id and
     * storeID.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = (int) id;
        if (parent == groupBuyListView || parent == groupBuyListView16) {
            if (position < 0 || position >= groupBuyList.size()) {
                return;
            }
            JSONObject data = groupBuyList.get(position);
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("act_id", data.optString("act_id"));
            int temp = origin == -1 ? 12 : origin;
            intent.putExtra("origin", temp);
            intent.putExtra("order_from", "早教门店");
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (parent == courseListView) {
            if (position < 0 || position >= courseList.size()) {
                return;
            }
            JSONObject temp = courseList.get(position);

            LogUtils.e("URL111", "" + temp.toString());
            String url = "http://www.service.example/weekend/view/store/course.php?mobile=105&id=" + temp.optString("id") +
                    "&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" +
                    SPUtils.getString(activity, "user_id", "0");
            LogUtils.e("URL", "" + url);
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("appointment_source", resolveAppointmentSource(source));
            intent.putExtra("url", url + "&store_id=" + storeID);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }

    }
    /**
     * An empty or null source becomes "source_td"; any other value passes through unchanged.
     */
    private String resolveAppointmentSource(String source) {
        return TextUtils.isEmpty(source) ? "source_td" : source;
    }
    /**
     * `&` evaluates both comparisons but gives the same result as `&&` here. Request 6 with result
     * 5 re-fetches the store data through OkGo, tagged with this activity, and rebuilds only the
     * comments. Request 89 shows a toast and posts share statistics.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 & resultCode == 5) {
            String url = "http://www.service.example/ios/weekend/store_info_v44.php?user_id=" + SPUtils.getString(activity, "user_id", "0") +
                    "&city_id=" + SPUtils.getString(activity, "home_city_code", "0") +
                    "&origin=" + origin +
                    "&store_id=" + storeID + "&mobile=105&version=" + AppUtils.getIntVersionName(activity);
            LogUtils.e("TenantDetail", "TenantUrl: " + url);

            OkGo.get(url)
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            JSONObject jsonObject = Utils.strToObject(s);
                            if (jsonObject != null) {
                                if (jsonObject.optInt("ret") == 1) {
                                    refreshComments(jsonObject.optJSONObject("data"));
                                }
                            }
                        }
                    });
        }
        if (requestCode == 89) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            tenantDetailStatistics();
        }
    }


    /**
     * doSyncGet blocks, so the request runs on a new thread and its result is only logged. act_id
     * is always "0" for a store share.
     */
    private void tenantDetailStatistics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versionName = AppUtils.getIntVersionName(activity);
                String userID = SPUtils.getString(activity, "user_id", "0");
                String cityId = SPUtils.getString(activity, "home_city_code", "0");
                String mStatisticsGET = "http://www.service.example/ios/weekend/user_share_stat.php?" +
                        "mobile=105&version=" + versionName +
                        "&user_id=" + userID +
                        "&city_id=" + cityId +
                        "&act_id=" + "0" +
                        "&store_id=" + storeID;
                JSONObject statistics = HttpUtils.getInstance(activity).doSyncGet(mStatisticsGET);
                LogUtils.d("statistics", "tenantDetailStatistics-->" + statistics);
            }
        }).start();

    }

    /**
     * Fetches the album for the given id. With ret 1 and a non-empty data array, it collects
     * pic.big_url from each entry and opens the image viewer with type 4. Entries without a pic
     * object are skipped. Example: [{pic:{big_url:a}}, {}, {pic:{big_url:b}}] gives [a, b].
     */
    private void showImages(String albumID) {
        final String url = "http://www.service.example/ios/weekend/store_pic.php?album_id=" + albumID;
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    return;
                }
                LogUtils.e("ALBUM", "" + response.toString());
                if (response.optInt("ret") == 1) {
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        int num = data.length();
                        paths.clear();
                        for (int i = 0; i < num; i++) {
                            JSONObject picTemp = data.optJSONObject(i);
                            if (picTemp == null) continue;
                            picTemp = picTemp.optJSONObject("pic");
                            if (picTemp == null) continue;
                            paths.add(picTemp.optString("big_url"));
                        }
                        Intent intent = new Intent(activity, ImageShowActivity.class);
                        intent.putStringArrayListExtra("pathList", paths);
                        intent.putExtra("type", 4);
                        intent.putExtra("from", TenantDetailActivity.class.getCanonicalName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            }
        });
    }


    /**
     * The page-start and onResume analytics calls pair with those in onPause. The fun-VIP row is
     * refreshed each time the page returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
        //更新用户娃趣卡状态
        MyUtils.updateUserFunStatus(llBuyFunVip);

    }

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

        // A null response hides the teacher views. Otherwise the title depends on the category; an
        // empty array hides all four teacher containers. A non-empty array replaces teachers and
        // sets hasTeachers and the count label. llShowcase is the view measured for teachersY and
        // teachersYY.
        if (teacherResult == null) {
            hasTeachers = false;
            llTeachers.setVisibility(View.GONE);
            teachersCabinet.setVisibility(View.GONE);
        } else {

            JSONArray teachersArray = teacherResult.optJSONArray("teachers");

            LogUtils.d("loadTeachers", "data-->" + teacherResult.toString());
            LogUtils.d("loadTeachers", "teachersArray-->" + teachersArray);

            if (currentCate == 16) {
                teacherTitle.setText("医师");
            } else {
                teacherTitle.setText("师资");
            }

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

                teachers.clear();
                teacherNum.setText("(" + teachersArray.length() + ")");
                for (int i = 0; i < teachersArray.length(); i++) {
                    JSONObject object = teachersArray.optJSONObject(i);
                    // Teacher takes avatar, name, working_year, intro, video, video_pic and url,
                    // in this order.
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
                teacherAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * is_show 1 shows the report row and its divider, and the url is stored whatever is_show is. A
     * null object hides both.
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
        // The four binders only look up views and wire listeners; the matching resolve methods
        // fill them after the response arrives.
        initHeadViewV250();

        initSitesDiscoveryViewV250();

        initBusinessServicesViewV250();

        initOtherViewsV250();
    }

    /**
     * Binds the floating top bar, header image, immersive back and share buttons, media links,
     * name, tags, address and call views. It keeps the layout params objects that
     * onAttachedToWindow edits later.
     */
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
        // The header keeps a 1080:574 ratio to the screen width. Example: 1080 px wide gives 574
        // px; 720 px gives 720 × 574 / 1080 = 382 px after integer division.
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
        // tagLayout shows borderless chips on a light grey fill with 2dp corners.
        tagLayout.setBgColor(Color.WHITE);
        tagLayout.setTagBorderWidth(0);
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
        // Fills the header from the response. Most parts follow the pattern of a field present
        // showing its view and a field absent hiding it; several views here are shown or hidden
        // together as rows.
        LogUtils.d("resolveHeadDataV250", "headData-->" + headData);

        JSONArray picArr = headData.optJSONArray("pic");
        //banner 分隔线
        diver1.setVisibility(View.VISIBLE);
        diver2.setVisibility(View.VISIBLE);
        LogUtils.d("活动图", "" + (picArr != null ? picArr.optString(0) : null));
        // Only the first picture of the "pic" array becomes the header image.
        if (picArr != null) {
            ImageInjector.with(MyApplication.context)
                    .tag("门店头图@" + getClass().getCanonicalName())
                    .load(picArr.optString(0))
                    .into(imgStorePic);
        }
        storeName = headData.optString("title");
        tvNewStoreName.setText(storeName);


        // A phone number shows the call button and the call row; without one, the call views are
        // hidden.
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
        int showLv = headData.optInt("show_level");
        final int level = headData.optInt("level");

        LogUtils.d("早教金牌", "showLv-->" + showLv);
        LogUtils.d("早教金牌", "level-->" + level);


        // With show_level 1, the icon comes from lvIcons[level - 1]: level 1 gives the d4 icon and
        // level 4 the d1 icon. Level 0 hides the badge, and other values outside 1..4 throw
        // ArrayIndexOutOfBoundsException.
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
        if (null != medalObject && medalObject.length() > 0) {
            if (medalObject.optInt("is_show") == 1) {
                // A visible medal also hides the tags strip.
                tags.setVisibility(View.GONE);
                LogUtils.d("早教列表", medalObject.toString());
                leaderBoard.setVisibility(View.VISIBLE);
                if (!isDestroy(activity)) {
                    Glide.with(activity).load(medalObject.optString("icon"))
                            .placeholder(R.drawable.icon_ranking)
                            .into(leaderBoardImg);
                }
                // Both medal views must have GradientDrawable backgrounds, and icon_bg, font_color
                // and font_bg must be valid color strings, or Color.parseColor throws
                // IllegalArgumentException.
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

        // The tag row disappears only when both tagLayout and the chain tag are hidden.
        if (tagLayout.getVisibility() == View.GONE && tvTag.getVisibility() == View.GONE) {
            rlTags.setVisibility(View.GONE);
        } else {
            rlTags.setVisibility(View.VISIBLE);
        }

        imgLocal.setVisibility(View.VISIBLE);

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

        // After layout, a multi-line address aligns the pin icon to the top with a 2dp margin; a
        // single line centers it.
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
        if (mediaArr != null && mediaArr.length() > 0) {
            for (int i = 0; i < mediaArr.length(); i++) {
                JSONObject media = mediaArr.optJSONObject(i);
                // num must be numeric or Integer.parseInt throws. A later entry of the same type
                // overwrites the earlier count.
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

        // The link shows the combined count: e.g. 12 pictures and 3 videos show 15. A total of 0
        // hides it.
        if (String.valueOf(picCount + videoCount).equals("0")) {
            picVideoLL.setVisibility(View.GONE);
        } else {
            picVideoLL.setVisibility(View.VISIBLE);
            picVideoNum.setText(String.valueOf(picCount + videoCount));
        }

        //领取奖品
        JSONArray itemArr = headData.optJSONArray("prize");

        if (itemArr == null || itemArr.length() <= 0) {
            llPrize.setVisibility(View.GONE);
        } else {
            llPrize.setVisibility(View.VISIBLE);

            // Only the first prize drives the gift row; its btn_click decides whether the gift
            // button appears.
            JSONObject refundJSON = itemArr.optJSONObject(0);
            TextView tvRefundTitle = (TextView) findViewById(R.id.text_gift);

            getGift.setText("领到店礼");

            if (refundJSON.optInt("btn_click") == 1) {
                getGift.setVisibility(View.VISIBLE);
            } else {
                getGift.setVisibility(View.GONE);
            }
            tvRefundTitle.setText(refundJSON.optString("title"));
            String refundUrl = refundJSON.optString("url");
            getGift.setOnClickListener(v -> {
                // A tap does nothing while getGiftIsClick is false. Logged-out users go to login;
                // otherwise hasBonus opens bonusUrl, and if not, the prize url opens with the
                // standard params appended.
                if (!getGiftIsClick) {
                    return;
                }
                String userId = SPUtils.getString(activity, "user_id", "0");
                SPUtils.getString(activity, "mobile_state", "0");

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
                        String url = refundUrl.contains("?") ?
                                refundUrl + "&mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "0")
                                        + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID :
                                refundUrl + "?mobile=105&user_id=" + SPUtils.getString(activity, "user_id", "0")
                                        + "&version=" + AppUtils.getIntVersionName(activity) + "&store_id=" + storeID;
                        //跳转领取
                        if (TextUtils.isEmpty(refundUrl)) {
                            // performClick returns false when no click listener ran, so
                            // btFloatBuy2 is tried only in that case.
                            if (!btFloatBuy.performClick()) {
                                btFloatBuy2.performClick();
                            }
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
        // The label uses reply_count rather than the returned rows: 37 shows "(37)" even when two
        // comments were listed. 0 shows the empty hint and hides the count and arrow.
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


    /**
     * Builds menuList from the has* flags, in the same category-dependent order the scroll
     * listener uses, and highlights the first label. It posts one runnable per section to record
     * that section's top after layout. Menu taps smooth-scroll to that top minus the pinned-bar
     * height. Labels are appended to menuList without clearing it.
     */
    private void resolveTabV250() {
        if (hasTeachers || hasComments || hasGroupBuys || hasCourses) {
            if (!hasTeachers && !hasComments) {
                groupBuyDivider.setVisibility(View.GONE);
            } else {
                if (hasGroupBuys) {
                    groupBuyDivider.setVisibility(View.VISIBLE);
                } else {
                    groupBuyDivider.setVisibility(View.GONE);
                }

                groupBuyDivider.setVisibility(View.VISIBLE);
            }
        }

        //根据分类决定菜单的顺序，cate_id=16时师资显示为医师
        if (currentCate == 16) {
            if (hasPortfolios) {
                menuList.add("作品");
            }
            if (hasExploreStore) {
                menuList.add("探店");
            }
            if (hasGroupBuys) {
                menuList.add("团购");
            }
            if (hasTeachers) {
                menuList.add("医师");
            }
            if (hasComments) {
                menuList.add("评价");
            }
            if (hasKnow) {
                menuList.add("科普");
            }
            if (hasCourses) {
                menuList.add("课程");
            }

        } else {
            if (hasPortfolios) {
                menuList.add("作品");
            }
            if (hasExploreStore) {
                menuList.add("探店");
            }
            if (hasTeachers) {
                menuList.add("师资");
            }
            if (hasGroupBuys) {
                menuList.add("团购");
            }
            if (hasComments) {
                menuList.add("评价");
            }
            if (hasKnow) {
                menuList.add("科普");
            }
            if (hasCourses) {
                menuList.add("课程");
            }

        }

        LogUtils.d("resolveTabV250", "menuList-->" + menuList.toString());

        menuAdapter = new MenuAdapter(activity, menuList);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL, false));

        menuRecyclerView.setAdapter(menuAdapter);
        // When no section exists, the list is empty and nothing is highlighted.
        if (menuList.size() > 0) {
            menuAdapter.currentMenuPositionName = menuList.get(0);
        }

        menuAdapter.notifyDataSetChanged();

        //布局完成后记录各模块的top值
        llWork.post(new Runnable() {
            @Override
            public void run() {
                //作品
                portfoliosYY = llWork.getTop();
                LogUtils.d("菜单栏高度", "portfoliosYY-->" + portfoliosYY);
            }
        });

        // Each posted getTop runs after layout and is relative to the section's parent. A section
        // that is hidden and was never laid out reports 0, which the scroll listener treats as an
        // open-ended range.
        llDiscoverSites.post(new Runnable() {
            @Override
            public void run() {
                //探店
                exploreStoreYY = llDiscoverSites.getTop();
                LogUtils.d("菜单栏高度", "exploreStoreYY-->" + exploreStoreYY);
            }
        });

        //师资
        llShowcase.post(new Runnable() {
            @Override
            public void run() {
                teachersYY = llShowcase.getTop();

                LogUtils.d("菜单栏高度", "teachersYY-->" + teachersYY);
            }
        });

        llCommentAll.post(new Runnable() {
            @Override
            public void run() {
                //评论
                commentsYY = llCommentAll.getTop();
                LogUtils.d("菜单栏高度", "commentsYY-->" + commentsYY);
            }
        });

        if(currentCate==16){

            llTuan16.post(new Runnable() {
                @Override
                public void run() {
                    groupBuysYY = llTuan16.getTop();
                    LogUtils.d("菜单栏高度", "groupBuysYY-->" + groupBuysYY);
                }
            });
        }else {
            //团购
            llTuan.post(new Runnable() {
                @Override
                public void run() {
                    //团购
                    groupBuysYY = llTuan.getTop();
                    LogUtils.d("菜单栏高度", "groupBuysYY-->" + groupBuysYY);
                }
            });
        }

        //课程
        llCourseIntroductionLayout.post(new Runnable() {
            @Override
            public void run() {
                coursesYY = llCourseIntroductionLayout.getTop();
                LogUtils.d("菜单栏高度", "coursesYY-->" + coursesYY);
            }
        });

        llKnow.post(new Runnable() {
            @Override
            public void run() {
                knowYY = llKnow.getTop();
                LogUtils.d("菜单栏高度", "knowYY-->" + knowYY);
            }
        });

        menuAdapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String menuItem) {
                menuAdapter.notifyDataSetChanged();

                // Example: teachersYY 1500, tab bar 120 px and scrollNavBarHeight 204 scroll the
                // page to 1176.
                fixedHeight = llTabs.getHeight() + scrollNavBarHeight; //固定的高度
                // Both teacher labels, one per category, scroll to the same section.
                switch (menuItem) {
                    case "作品":
                        slvScroll.smoothScrollTo(0, portfoliosYY - fixedHeight);
                        break;
                    case "探店":
                        slvScroll.smoothScrollTo(0, exploreStoreYY - fixedHeight);
                        break;
                    case "师资":
                    case "医师":
                        slvScroll.smoothScrollTo(0, teachersYY - fixedHeight);
                        break;
                    case "团购":
                        slvScroll.smoothScrollTo(0, groupBuysYY - fixedHeight);
                        break;
                    case "评价":
                        slvScroll.smoothScrollTo(0, commentsYY - fixedHeight);
                        break;
                    case "科普":
                        slvScroll.smoothScrollTo(0, knowYY - fixedHeight);
                        break;
                    case "课程":
                        slvScroll.smoothScrollTo(0, coursesYY - fixedHeight);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Binds the explore-section views. A tap on the section head reaches onClick, which calls
     * goToGallery(0, 0).
     */
    private void initSitesDiscoveryViewV250() {

        llDiscoverSites = findViewById(R.id.ll_discover_sites);
        tvSiteInfo = findViewById(R.id.text_site_info);
        moreSiteArrow = findViewById(R.id.more_sites);
        llQuickSite = findViewById(R.id.ll_quick_site);
        LinearLayout llQuickSiteHead = findViewById(R.id.ll_quick_site_head);
        llQuickSiteHead.setOnClickListener(this);
        quickSite1 = findViewById(R.id.quick_site_1);
        quickSiteCover1 = findViewById(R.id.cover_1);
        quickSiteMask1 = findViewById(R.id.mask_1);
        imgPlay1 = findViewById(R.id.img_play_1);
        tvQuickSiteInfo1 = findViewById(R.id.text_info_1);
        quickSite2 = findViewById(R.id.quick_site_2);
        quickSiteCover2 = findViewById(R.id.cover_2);
        quickSiteMask2 = findViewById(R.id.mask_2);
        imgPlay2 = findViewById(R.id.img_play_2);
        tvQuickSiteInfo2 = findViewById(R.id.text_info_2);

    }

    /**
     * Receives the whole response. When "diaries" is non-empty it shows the explore section and
     * sets hasExploreStore, which resolveTabV250 reads. Up to two diaries become square tiles,
     * each opening its own diary url.
     */
    private void resolveSitesDiscoveryViewV250(JSONObject siteInfo) {
        if (siteInfo == null) {
            //精选为空，隐藏整个探店的bar
            hasExploreStore = false;
            LogUtils.d("resolveSitesDiscoveryViewV250", "探店精选为空");
            llDiscoverSites.setVisibility(View.GONE);
            tandianDiver.setVisibility(View.GONE);
            return;
        }

        JSONArray diariesArray = siteInfo.optJSONArray("diaries");

        LogUtils.e("TenantDetail", "diaries: " + (diariesArray==null?"null":diariesArray.toString()));


        if (diariesArray == null||diariesArray.length()<=0) {
            //精选为空，隐藏整个探店的bar
            hasExploreStore = false;
            llDiscoverSites.setVisibility(View.GONE);
            tandianDiver.setVisibility(View.GONE);

            LogUtils.e("TenantDetail", "diaries:  == 0");


        } else {
            hasExploreStore = true;

            LogUtils.e("TenantDetail", "diaries:  > 0");

            llDiscoverSites.setVisibility(View.VISIBLE);
            tandianDiver.setVisibility(View.VISIBLE);

            String scCounts = siteInfo.optString("diary_count");
            // diary_count must be numeric when present. An empty value or one ≤ 0 hides the count
            // and the arrow.
            if (TextUtils.isEmpty(scCounts) || Integer.parseInt(scCounts) <= 0) {
                tvSiteInfo.setVisibility(View.GONE);
                moreSiteArrow.setVisibility(View.GONE);
            } else {

                String diaryStr = String.format("(%s)", scCounts);
                //展示探店底部的向右箭头
                tvSiteInfo.setVisibility(View.VISIBLE);
                moreSiteArrow.setVisibility(View.VISIBLE);
                tvSiteInfo.setText(diaryStr);

            }

            int screenWidth = DeviceUtils.getScreenWidth(this);

            // Tile width is half of the screen width less 48dp. Example: 1080 px at density 3
            // gives (1080 − 144) / 2 = 468 px, used for both width and height of the cover and
            // mask.
            int widtPx = screenWidth - DensityUtils.dp2px(this, 48);
            int childWidth = widtPx / 2;

            LinearLayout.LayoutParams qsiteParams = (LinearLayout.LayoutParams) quickSite1.getLayoutParams();
            qsiteParams.width = childWidth;
            quickSite1.setLayoutParams(qsiteParams);

            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) quickSiteCover1.getLayoutParams();
            coverParams.height = childWidth;
            coverParams.width = childWidth;
            quickSiteCover1.setLayoutParams(coverParams);

            FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) quickSiteMask1.getLayoutParams();
            maskParams.height = childWidth;
            maskParams.width = childWidth;
            quickSiteMask1.setLayoutParams(maskParams);


            JSONObject diaryObj1 = diariesArray.optJSONObject(0);
            JSONObject diaryObj2 = diariesArray.optJSONObject(1);

            final RoundedCorners roundedCorners = new RoundedCorners(DensityUtils.dp2px(activity, 10));

            String coverStr = diaryObj1.optString("pic");
            // Urls ending in webp use WebpDrawableTransformation, so animated WebP frames also get
            // the 10dp rounded corners; other images use the plain transform.
            if (coverStr.endsWith("webp")) {
                Glide.with(MyApplication.context)
                        .load(coverStr)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(roundedCorners))
                        .into(quickSiteCover1);
            } else {

                Glide.with(MyApplication.context)
                        .load(coverStr)
                        .optionalTransform(roundedCorners)
                        .into(quickSiteCover1);
            }

            String infoStr = diaryObj1.optString("title");
            String url1 = diaryObj1.optString("url");

            // An empty title hides both the mask and the caption.
            if (TextUtils.isEmpty(infoStr)) {
                quickSiteMask1.setVisibility(View.GONE);
                tvQuickSiteInfo1.setVisibility(View.GONE);
            } else {
                quickSiteMask1.setVisibility(View.VISIBLE);
                tvQuickSiteInfo1.setVisibility(View.VISIBLE);
                tvQuickSiteInfo1.setText(infoStr);
            }

            // pic_type 1 hides the play icon; every other value shows it.
            if (diaryObj1.optInt("pic_type") == 1) {
                imgPlay1.setVisibility(View.GONE);
            } else {
                imgPlay1.setVisibility(View.VISIBLE);
            }

            quickSite1.setOnClickListener(v -> {
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url1);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });


            // The second tile appears only when a second diary object exists.
            if (diaryObj2 == null) {
                quickSite2.setVisibility(View.GONE);
            } else {
                quickSite2.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams qsParams2 = (LinearLayout.LayoutParams) quickSite2.getLayoutParams();
                qsParams2.width = childWidth;
                quickSite2.setLayoutParams(qsParams2);

                FrameLayout.LayoutParams coverParams2 = (FrameLayout.LayoutParams) quickSiteCover2.getLayoutParams();
                coverParams2.height = childWidth;
                coverParams2.width = childWidth;
                quickSiteCover2.setLayoutParams(coverParams2);

                FrameLayout.LayoutParams maskParams2 = (FrameLayout.LayoutParams) quickSiteMask2.getLayoutParams();
                maskParams2.height = childWidth;
                maskParams2.width = childWidth;
                quickSiteMask2.setLayoutParams(maskParams2);

                String coverStr2 = diaryObj2.optString("pic");

                if (coverStr2.endsWith("webp")) {
                    Glide.with(MyApplication.context)
                            .load(coverStr2)
                            .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(roundedCorners))
                            .into(quickSiteCover2);
                } else {
                    Glide.with(MyApplication.context)
                            .load(coverStr2)
                            .optionalTransform(roundedCorners)
                            .into(quickSiteCover2);
                }

                String infoStr2 = diaryObj2.optString("title");

                if (TextUtils.isEmpty(infoStr2)) {
                    quickSiteMask2.setVisibility(View.GONE);
                    tvQuickSiteInfo2.setVisibility(View.GONE);
                } else {
                    quickSiteMask2.setVisibility(View.VISIBLE);
                    tvQuickSiteInfo2.setVisibility(View.VISIBLE);
                    tvQuickSiteInfo2.setText(infoStr2);
                }

                if (diaryObj2.optInt("pic_type") == 1) {
                    imgPlay2.setVisibility(View.GONE);
                } else {
                    //展示play icon
                    imgPlay2.setVisibility(View.VISIBLE);
                }

                String url2 = diaryObj2.optString("url");

                quickSite2.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", url2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });

            }
        }
    }

    /**
     * Creates the nine holders in id order 1 to 9, which is the order resolveServicesV250 fills
     * them.
     */
    private void initBusinessServicesViewV250() {
        llBusinessService = findViewById(R.id.ll_business_service);
        clBusinessServices = findViewById(R.id.cl_services);
        guidelineH1 = findViewById(R.id.guideline_h1);
        guidelineH2 = findViewById(R.id.guideline_h2);
        rlServiceTime = findViewById(R.id.rl_service_time);
        tvServiceTime = findViewById(R.id.text_service_time2);

        LinearLayout container1 = findViewById(R.id.ll_service_1);
        LinearLayout container2 = findViewById(R.id.ll_service_2);
        LinearLayout container3 = findViewById(R.id.ll_service_3);

        LinearLayout container4 = findViewById(R.id.ll_service_4);
        LinearLayout container5 = findViewById(R.id.ll_service_5);
        LinearLayout container6 = findViewById(R.id.ll_service_6);
        LinearLayout container7 = findViewById(R.id.ll_service_7);
        LinearLayout container8 = findViewById(R.id.ll_service_8);
        LinearLayout container9 = findViewById(R.id.ll_service_9);

        ImageView imgServiceIcon1 = findViewById(R.id.img_service_1);
        ImageView imgServiceIcon2 = findViewById(R.id.img_service_2);
        ImageView imgServiceIcon3 = findViewById(R.id.img_service_3);
        ImageView imgServiceIcon4 = findViewById(R.id.img_service_4);
        ImageView imgServiceIcon5 = findViewById(R.id.img_service_5);
        ImageView imgServiceIcon6 = findViewById(R.id.img_service_6);
        ImageView imgServiceIcon7 = findViewById(R.id.img_service_7);
        ImageView imgServiceIcon8 = findViewById(R.id.img_service_8);
        ImageView imgServiceIcon9 = findViewById(R.id.img_service_9);

        TextView tvServiceName1 = findViewById(R.id.text_service_1);
        TextView tvServiceName2 = findViewById(R.id.text_service_2);
        TextView tvServiceName3 = findViewById(R.id.text_service_3);
        TextView tvServiceName4 = findViewById(R.id.text_service_4);
        TextView tvServiceName5 = findViewById(R.id.text_service_5);
        TextView tvServiceName6 = findViewById(R.id.text_service_6);
        TextView tvServiceName7 = findViewById(R.id.text_service_7);
        TextView tvServiceName8 = findViewById(R.id.text_service_8);
        TextView tvServiceName9 = findViewById(R.id.text_service_9);

        BusinessServiceView businessService1 = new BusinessServiceView(container1, imgServiceIcon1, tvServiceName1);
        BusinessServiceView businessService2 = new BusinessServiceView(container2, imgServiceIcon2, tvServiceName2);
        BusinessServiceView businessService3 = new BusinessServiceView(container3, imgServiceIcon3, tvServiceName3);
        BusinessServiceView businessService4 = new BusinessServiceView(container4, imgServiceIcon4, tvServiceName4);
        BusinessServiceView businessService5 = new BusinessServiceView(container5, imgServiceIcon5, tvServiceName5);
        BusinessServiceView businessService6 = new BusinessServiceView(container6, imgServiceIcon6, tvServiceName6);
        BusinessServiceView businessService7 = new BusinessServiceView(container7, imgServiceIcon7, tvServiceName7);
        BusinessServiceView businessService8 = new BusinessServiceView(container8, imgServiceIcon8, tvServiceName8);
        BusinessServiceView businessService9 = new BusinessServiceView(container9, imgServiceIcon9, tvServiceName9);
        businessServiceViews.add(businessService1);
        businessServiceViews.add(businessService2);
        businessServiceViews.add(businessService3);
        businessServiceViews.add(businessService4);
        businessServiceViews.add(businessService5);
        businessServiceViews.add(businessService6);
        businessServiceViews.add(businessService7);
        businessServiceViews.add(businessService8);
        businessServiceViews.add(businessService9);
    }



    private void initOtherViewsV250() {
        llShowcase = (LinearLayout) findViewById(R.id.ll_showcase);
        llKnow = (LinearLayout) findViewById(R.id.scientific_knowledge);
        ll_business_qualification = (LinearLayout) findViewById(R.id.ll_business_qualification);
        knowRecycler = (CustomRecyclerView) findViewById(R.id.know_recycler);
        llCommentAll = (LinearLayout) findViewById(R.id.ll_comment_all);
        llTuan = (LinearLayout) findViewById(R.id.ll_tuan);
        llTuan16 = (LinearLayout) findViewById(R.id.ll_tuan_16);
        tuanNum = (TextView) findViewById(R.id.tuan_num);
        courseNum = (TextView) findViewById(R.id.course_num);
        llCourse = (LinearLayout) findViewById(R.id.ll_course);
        llFloatCustomerService = (LinearLayout) findViewById(R.id.ll_tenant_float_customer_service);
        llFloatCustomerService.setOnClickListener(v -> {
            String url = "http://www.service-host.example/ios/weekend/view/service_v2.php?store_id=" +
                    storeID + "&" + AppUtils.getCommonParams(activity);
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        });
        arrowComment = (ImageView) findViewById(R.id.img_arrow_comment);
        tvBrandSubInfo = (TextView) findViewById(R.id.text_business_sub_info);
        imgBrandSubInfoArrow = (ImageView) findViewById(R.id.more);
        _11dp = DensityUtils.dp2px(this, 11);
        _12dp = DensityUtils.dp2px(this, 12);
        normal = getResources().getDrawable(R.drawable.detail_purchase_btn_enable_bg_v291);
        gray = getResources().getDrawable(R.drawable.tenant_appoint_291);
    }

    /**
     * Shows the first count holders with their icon and name and hides the rest. Example: 5
     * services fill holders 0–4 and hide 5–8.
     */
    private void resolveServicesV250(JSONArray services) {
        if (services != null && services.length() > 0) {
            int count = services.length();
            clBusinessServices.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                JSONObject service = services.optJSONObject(i);
                BusinessServiceView serviceView = businessServiceViews.get(i);
                serviceView.setVisibility(View.VISIBLE);

                String iconUrl = service.optString("pic");
                String title = service.optString("name");
                serviceView.setData(iconUrl, title);
            }

            for (int i = count; i < businessServiceViews.size(); i++) {
                BusinessServiceView serviceView = businessServiceViews.get(i);
                serviceView.setVisibility(View.GONE);
            }

            // The guidelines set the number of grid rows: up to 3 services use one row, up to 6
            // use two (H1 at 50%), and more use three (H1 at 33%, H2 at 66%).
            if (count <= 3) {
                guidelineH1.setGuidelinePercent(1);
                guidelineH2.setGuidelinePercent(1);
            } else if (count <= 6) {
                guidelineH1.setGuidelinePercent(0.5f);
                guidelineH2.setGuidelinePercent(1);
            } else {
                guidelineH1.setGuidelinePercent(0.33f);
                guidelineH2.setGuidelinePercent(0.66f);
            }
        } else {
            clBusinessServices.setVisibility(View.GONE);
        }

        // Relies on rlServiceTime's visibility having been set by resolveOtherDataV250 earlier in
        // operateData.
        if (clBusinessServices.getVisibility() == View.GONE && rlServiceTime.getVisibility() == View.GONE) {
            llBusinessService.setVisibility(View.GONE);
        } else {
            llBusinessService.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads store_info.intros, puts the service-time entry into its row, and joins the founding
     * time and branch count into the brand sub-line. Example: founded "2010" and branches "5" give
     * 2010, the founded suffix, a comma, 5, the branch suffix. With only the branch entry, the
     * comma and founding parts are left out. Missing data hides the sub-line and arrow.
     */
    private void resolveOtherDataV250(JSONObject store) {
        if (store != null){
            JSONObject storeInfo = store.optJSONObject("store_info");
            if (storeInfo != null) {
                JSONArray intro = storeInfo.optJSONArray("intros");
                if (intro != null && intro.length() > 0) {
                    List<String> intros = new ArrayList<>();
                    for (int i = 0; i < intro.length(); i++) {
                        intros.add(intro.optString(i));
                    }
                    String serviceTime = extract(intros, "营业时间：");
                    if (!TextUtils.isEmpty(serviceTime)) {
                        rlServiceTime.setVisibility(View.VISIBLE);
                        tvServiceTime.setVisibility(View.VISIBLE);
                        tvServiceTime.setText(serviceTime);
                    } else {
                        tvServiceTime.setVisibility(View.GONE);
                        rlServiceTime.setVisibility(View.GONE);
                    }

                    String open = extract(intros, "创办时间：");
                    String branch = extract(intros, "分店数量：");
                    String text = (!TextUtils.isEmpty(open) ? open : "") +
                            (!TextUtils.isEmpty(open) ? "创立" : "") +
                            (!TextUtils.isEmpty(open) && !TextUtils.isEmpty(branch) ? "，" : "") +
                            (!TextUtils.isEmpty(branch) ? branch : "") + (!TextUtils.isEmpty(branch) ? "分店" : "");
                    if (!TextUtils.isEmpty(text)) {
                        tvBrandSubInfo.setVisibility(View.VISIBLE);
                        tvBrandSubInfo.setText(text);
                        imgBrandSubInfoArrow.setVisibility(View.VISIBLE);
                    } else {
                        tvBrandSubInfo.setVisibility(View.GONE);
                        imgBrandSubInfoArrow.setVisibility(View.GONE);
                    }
                } else {
                    tvBrandSubInfo.setVisibility(View.GONE);
                    imgBrandSubInfoArrow.setVisibility(View.GONE);
                }
            } else {
                tvBrandSubInfo.setVisibility(View.GONE);
                imgBrandSubInfoArrow.setVisibility(View.GONE);
            }
        } else {
            tvBrandSubInfo.setVisibility(View.GONE);
            imgBrandSubInfoArrow.setVisibility(View.GONE);
        }
    }

    /**
     * pos selects the media type and galleryShowPos selects the tab. Album ids are sent as ints,
     * -1 when unknown; otherwise they must be numeric.
     */
    private void goToGallery(int pos, int galleryShowPos) {
        Intent intent = new Intent(this, TenantGalleryActivity.class);
        intent.putExtra("key_tenant_gallery_media_type", pos);
        intent.putExtra("key_tenant_gallery_tab_pos", galleryShowPos);
        intent.putExtra("key_tenant_album_id_pic",
                TextUtils.isEmpty(albumId1) ? -1 : Integer.parseInt(albumId1));
        intent.putExtra("key_tenant_album_id_video",
                TextUtils.isEmpty(albumId2) ? -1 : Integer.parseInt(albumId2));
        intent.putExtra("store_id", storeID);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    // Returns the text after the prefix in the last entry that contains it, or null.
    private String extract(List<String> raw, String target) {
        // Example: target "T：" with records ["T：9:00-18:00", "U：…"] returns "9:00-18:00". The
        // result is cut at target.length(), so the prefix must start the record.
        String result = null;
        if (raw != null && !TextUtils.isEmpty(target)) {
            String value = null;
            for (int i = 0; i < raw.size(); i++) {
                String record = raw.get(i);
                if (record.contains(target)) {
                    value = record;
                }
            }
            if (value != null && value.length() != 0) {
                result = value.substring(target.length());
            }
        }
        return result;
    }

    /**
     * True for a null, finishing or, on API 17 and above, destroyed activity. Callers use it to
     * skip Glide loads into an activity that is going away.
     */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * Caches one course row's views in the row's tag, so reused rows skip findViewById.
     */
    class CourseHolder {
        LinearLayout llTop;
        RadiusCardView tenanItem;
        ImageView ivPic;
        TagLayout tagLayout;
        TextView tvTitle, tvTag1, tvTag2, tvTag3, tvPrice, tvCourseInfo, hot;
        View tagDivider1, tagDivider2;
        View divider;
    }

    /**
     * Feeds courseList into courseListView. Because the list sits inside a scroll view,
     * notifyDataSetChanged measures every row and gives the list a fixed height equal to their
     * sum.
     */
    class CourseListAdapter extends BaseAdapter {

        private List<JSONObject> dataList;
        private LayoutInflater inflater;
        private ListView parent;
        private DisplayImageOptions options;

        private CourseListAdapter(List<JSONObject> dataList, ListView parent) {
            this.dataList = dataList;
            this.inflater = LayoutInflater.from(activity);
            this.parent = parent;
            this.options = ImageUtils.getOptions(R.drawable.head_default);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Sets the list's height to the sum of its items' heights.
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            int totalHeight = 0;
            int count = getCount();
            for (int j = 0; j < count; j++) {
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
                // natural height; e.g. three rows of 300 px make the list 900 px. The new
                // LinearLayout.LayoutParams assume the list's parent is a LinearLayout.
                View listItem = getView(j, null, parent);
                if (listItem != null) {
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            parent.setLayoutParams(params);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CourseHolder holder;
            if (convertView == null) {
                holder = new CourseHolder();
                convertView = inflater.inflate(R.layout.tenant_course_list_item, null);
                holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_course_pic);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
                holder.tvTag1 = (TextView) convertView.findViewById(R.id.tv_course_tag1);
                holder.tvTag2 = (TextView) convertView.findViewById(R.id.tv_course_tag2);
                holder.tvTag3 = (TextView) convertView.findViewById(R.id.tv_course_tag3);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_course_price);
                holder.tagDivider1 = convertView.findViewById(R.id.tag_divider1);
                holder.tagDivider2 = convertView.findViewById(R.id.tag_divider2);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.hot = convertView.findViewById(R.id.text_hot);
                holder.tagLayout = convertView.findViewById(R.id.tagLayout);
                holder.tvCourseInfo = convertView.findViewById(R.id.text_course_info);
                holder.llTop = convertView.findViewById(R.id.top_ll);
                holder.tenanItem = convertView.findViewById(R.id.tenant_item);
                convertView.setTag(holder);
            } else {
                holder = (CourseHolder) convertView.getTag();
            }

            // The first row has no top padding; other rows get 13dp top padding.
            if (position == 0) {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), 0,
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13));
            } else {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13),
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13));
            }

            // Only the last row hides its divider.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.tenanItem.setRadiu(activity,3,3,3,3);
            JSONObject data = dataList.get(position);
            if (data != null) {
                ImageInjector.with(getApplicationContext())
                        .tag("课程活动头图" + "@" + this.getClass().getCanonicalName())
                        .load(data.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(holder.ivPic);
                holder.tvTitle.setText(data.optString("title"));
                holder.tvPrice.setText(data.optString("real_price"));
                // Tag views are reset on every bind: both dividers and two tags are hidden and the
                // third tag's text is cleared. A non-zero is_hot shows the hot badge.
                holder.tagDivider1.setVisibility(View.GONE);
                holder.tagDivider2.setVisibility(View.GONE);
                holder.tvTag1.setVisibility(View.GONE);
                holder.tvTag2.setVisibility(View.GONE);
                holder.tvTag3.setText("");
                holder.hot.setVisibility(data.optInt("is_hot") == 0 ? View.GONE : View.VISIBLE);
                data.optJSONArray("tag");
                holder.tvCourseInfo.setText(data.optString("info"));

            }

            return convertView;
        }
    }

    /**
     * Cached views of one group-buy row, stored in the row's tag.
     */
    class ViewHolder {

        LinearLayout llTop;
        RCImageView ivPic;
        TextView tvTitle;
        TextView tvDistance;
        TextView tvPrice;
        TextView tvAddress;

        TextView tvInfo;
        TextView tvEnroll;
        View divider;

    }

    /**
     * Feeds groupBuyList into the list chosen by initTuan, collapsing to five rows while
     * isFirstLoad is false, and resizes that list to its rows like CourseListAdapter. The user's
     * position is read once, at construction. A position of 0,0 counts as unknown and hides
     * distances.
     */
    class GroupBuyAdapter extends BaseAdapter {

        private List<JSONObject> dataList;
        private LayoutInflater inflater;
        private ListView parent;
        private DisplayImageOptions options;
        private Point point;
        private static final String SOLD_PATTERN = "已报名%d";

        GroupBuyAdapter(List<JSONObject> list, ListView parent) {
            this.dataList = list;
            this.inflater = LayoutInflater.from(activity);
            this.parent = parent;
            this.options = ImageUtils.getOptions(R.drawable.head_default);
            point = new Point();
            // latLngProtection runs before the stored cur_lng and cur_lat strings are parsed; both
            // must parse as doubles.
            StringHelper.latLngProtection(activity);
            point.x =  Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
            point.y =  Double.valueOf(SPUtils.getString(activity,"cur_lat", "0"));
        }

        // Shows at most five items until isFirstLoad is set.
        @Override
        public int getCount() {
            LogUtils.d("GroupBuyAdapter", "dataList.size()-->" + dataList.size());
            LogUtils.d("GroupBuyAdapter", "isFirst-->" + String.valueOf(isFirstLoad));
            // Example: 8 entries give 5 rows collapsed and 8 expanded; 4 entries give 4 rows
            // either way.
            if (dataList.size() > 5 && !isFirstLoad) {
                return 5;
            }
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Sets the list's height to the sum of its items' heights.
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            int totalHeight = 0;
            int count = getCount();
            for (int i = 0; i < count; i++) {
                View listItem = getView(i, null, parent);
                if (listItem != null) {
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            parent.setLayoutParams(params1);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.tenant_detail_group_buy_item, null);
                holder.ivPic = (RCImageView) view.findViewById(R.id.iv_tenant_pic);
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_tenant_title);
                holder.tvEnroll = view.findViewById(R.id.text_enroll);
                holder.tvAddress = (TextView) view.findViewById(R.id.tv_tenant_address);
                holder.tvDistance = (TextView) view.findViewById(R.id.tv_tenant_distance);
                holder.tvPrice = (TextView) view.findViewById(R.id.tv_tenant_price);
                holder.divider = view.findViewById(R.id.divider);
                holder.tvInfo = view.findViewById(R.id.text_info);
                holder.llTop = view.findViewById(R.id.top_ll);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (position == 0) {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), 0,
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 7));
            } else {
                holder.llTop.setPadding(
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 13),
                        DensityUtils.dp2px(activity, 15), DensityUtils.dp2px(activity, 7));
            }

            // The last row hides its divider only when there are fewer than five entries.
            if (dataList.size() < 5 && position == dataList.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            JSONObject data = dataList.get(position);
            if (data != null) {
                holder.ivPic.setBorderRadius(DensityUtils.dp2px(activity, 3));
                ImageInjector.with(getApplicationContext())
                        .tag("团购活动头图" + "@" + getClass().getCanonicalName())
                        .load(data.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(holder.ivPic);
                holder.tvTitle.setText(data.optString("name"));
                int useNum = data.optInt("use_num");
                // A positive use_num shows the sold count; zero or less hides it.
                if (useNum > 0) {
                    holder.tvInfo.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText(String.format(Locale.getDefault(), SOLD_PATTERN, useNum));
                } else {
                    holder.tvInfo.setVisibility(View.GONE);
                }
                holder.tvPrice.setText(data.optString("real_price"));
                if (point != null && (point.x != 0 || point.y != 0)) {
                    String x = data.optString("lon");
                    String y = data.optString("lat");

                    if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                        double lon = Double.parseDouble(x);
                        double lat = Double.parseDouble(y);
                        // The GetDistance result is divided by 1000 and labeled km. From 100
                        // upward it is rounded to a whole number, e.g. 123.6 shows "124km"; below
                        // 100 it keeps at most one decimal, e.g. 2.34 shows "2.3km".
                        double temp = Utils.GetDistance(point.x, point.y, lon, lat) / 1000;
                        String d;
                        if (temp >= 100) {
                            d = "" + (int) Math.round(temp);
                        } else {
                            DecimalFormat formatter = new DecimalFormat("#.#");
                            d = formatter.format(temp);
                        }
                        holder.tvDistance.setVisibility(View.VISIBLE);
                        holder.tvDistance.setText(StringHelper.format("%skm", d));
                    } else {
                        holder.tvDistance.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.tvDistance.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
    }
}
