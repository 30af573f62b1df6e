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

	public class TenantDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


		private static final String TAG = "TenantDetail";
		/**
		 * These three strings are label prefixes that include a full-width colon.
		 */
		private static final String STORES_COUNT = "分店数量：";
		private static final String FOUNDED_TIME = "创办时间：";
		private static final String SERVICE_TIME = "营业时间：";
		private boolean hasComments;
		private boolean hasGroupBuys;
		private boolean hasCourses;
		private boolean hasBonus;
		private boolean navigateLock;
		private boolean scrollFlag;
		private boolean istab1, istab2, istab3, istab4;
		/**
		 * These lists start empty rather than null, so adapters and size checks can use them
		 * before any data arrives.
		 */
		private List<JSONObject> groupBuyList = new ArrayList<JSONObject>();
		private List<JSONObject> courseList = new ArrayList<JSONObject>();
		private List<JSONObject> appraiseList = new ArrayList<JSONObject>();
		//TOP图片
		private boolean hasVideo;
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
		private ArrayList<String> topCommentPicList = new ArrayList<String>();
		private int floatTabHeight;
		private String checkInUrl;
		private String funVipUrl;
		private String storeReportUrl;
		/**
		 * Starts empty rather than null, so reads before the data loads get an empty string.
		 */
		private String bonusUrl = "";
		private TextView bonusName;
		private TextView bonusAname;
		private boolean hasTeachers;
		private int topBarHeight = 0;
		private int topViewHeight = 0;
		private RelativeLayout rlTags;
		/**
		 * Starts at "0" rather than null, so string use before the real id arrives never sees
		 * null.
		 */
		private String storeID = "0";
		private TextView tvTitle, tvAddress, tvFloatingTitle, tvTag;
		private ImageView imgLocal, more;
		private FrameLayout call;
		private RelativeLayout top;
		private RCImageView imgStore;
		private View diver1, diver2;
		private View topLayout;
		/**
		 * A boxed Boolean that starts at false, so unboxing it is only safe while nothing sets it
		 * to null.
		 */
		private Boolean isFirstLoad = false;
		NoScrollListView noScrollListView;

		private ListView groupBuyListView;
		private ListView groupBuyListView16;
		private ListView courseListView;

		private CustomRecyclerView teachersCabinet;

		private TextView courseNum;

		private TextView tuanNum;

		private TextView workNum;

		private TextView teacherNum;

		private TextView teacherTitle;

		private TextView tvCommentNum;
		private TextView noComment;
		private LinearLayout llPphone;

		private LinearLayout llCommentAll;
		private LinearLayout llAppraiseContent;
		private TextView tvAppraiseNum;
		private ImageView arrowComment;
		private LinearLayout llAppraiseClick;
		private TextView tvOtherStore,tvAskNum;

		LinearLayout ll_recommend_upper;
		LinearLayout recommendLL;
		LinearLayout recommend_ll;
		MenuAdapter menuAdapter;
		RecommendLikeAdapter recommendAdapter;
		private RecyclerView menuRecyclerView;
		private String currentMenuPosition;
		private List<String> menuList = new ArrayList<String>();
		List<JSONObject> recommendData = new ArrayList<JSONObject>();
		private Drawable normal,gray;
		private String mobile;
		private TextView getGift;
		private ArrayList<String> paths = new ArrayList<String>();
		private List<Teacher> teachers = new ArrayList<Teacher>();
		private CustomRecyclerView knowRecycler;
		TextView jgTitile, jgDes, jgBtn,ticket_info,ticket_name,leaderBoardName;
		ImageView jgIcon,leaderBoardImg;
		private ImageView phone;
		Animation openAnim;
		LinearLayout leaderBoard;
		LinearLayout joinGroup;
		ConstraintLayout constraintLayout;
		FrameLayout fl_container;
		/**
		 * Created with no looper argument, so it is bound to the looper of the thread that builds
		 * the activity, normally the main thread.
		 */
		Handler handler = new Handler();
		int fixedHeight;
		String storeName;
		private TextView btFloatBuy,btFloatBuy2;

		/**
		 * Holds the icon, label and container of one business service entry so they can be filled
		 * and shown or hidden together.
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
				// Loads through the application context, so the request is bound to the
				// application rather than to this activity's lifecycle.
				Glide.with(MyApplication.context).load(iconUrl).into(imgServiceIcon);
				tvServiceName.setText(name);
			}

			/**
			 * Only VISIBLE and INVISIBLE are passed through; any other value hides the container
			 * with GONE.
			 */
			void setVisibility(int visitable) {
				if (visitable == View.VISIBLE) container.setVisibility(View.VISIBLE);
				else if (visitable == View.INVISIBLE) container.setVisibility(View.INVISIBLE);
				else container.setVisibility(View.GONE);
			}
		}

		private boolean hasQuickSites;
		private int selectedColor;
		private int unselectedColor;
		private int currentCate;
		private String source;

		private String albumId1;
		private String albumId2;

		private boolean hasKnow;
		private TextView groupBuy;
		private String groupBuyUrl;
		private String goToMore;
		private LinearLayout llWork, llTeacher, llGroupBuy, llCourse,llKnow,llPrize;
		private LinearLayout llTeachers, llTuan, llTuan16, llAsk, llCourseIntroductionLayout, llDiscoverSites, llShowcase, llTabs;

		private LinearLayout llFreePlayClose, llFreePlayOpen, locCall, doubleBtn, secondBtn;
		private LinearLayout buyLess, buyMore, buyLess16, buyMore16;

		private ImageView reloadView;
		private LinearLayout llAskList;
		private GifImageView loadingView;
		private View loadingLayout;
		private GifImageView loadingDrawable;
		private ImageView textStoreLevel;
		private ImageView imgStoreLevel;
		private GroupBuyAdapter buyAdapter;
		private CourseListAdapter courseAdapter;
		private TeacherAdapter teacherAdapter;
		WorkTenantAdapter workAdapter;
		private TenantAppraiseListAdapter appraiseAdapter;
		private AppraiseListAdapter appraiseListAdapter;
		private JSONObject detailData;
		private RelativeLayout floatingTop;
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
		private LayoutInflater inflater;
		private RelativeLayout rlServiceTime, rlStoreInfo;
		private LinearLayout ll_business_qualification;
		private LinearLayout picArea;
		private int coursesYY;
		private int groupBuysYY;
		private int commentsYY;
		private int commentY;
		private int navBarHeight;
		private int scrollNavBarHeight;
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
		private TextView tvServiceTime, tvBrandSubInfo;
		private ImageView imgBrandSubInfoArrow;
		private View funVipDivider, groupBuyDivider, errorDiver, callDivider, tandianDiver, tagDivider, giftDivider;
		private LinearLayout llFunVip, llErrorReport, llStoreInfoPic, llContent, llUpperContent, llCheckIn, llBuyFunVip;

		private LinearLayout llAddress, llAddressNew, llOtherStoreLayout,llOtherStoreClick;
		private TextView tvAddressNew, tvNewStoreName, tvNewStoreInfo, newAddress;
		private ImageView newCall, newLoc;

		private CircleImageView imgHead;

		private LinearLayout llBusinessService;
		private TagLayout tagLayout;
		private TagLayout tags;
		private SpannableString spannableString;
		private List<BusinessServiceView> businessServiceViews = new ArrayList<BusinessServiceView>();
		/**
		 * Four level icons, ordered from d4 down to d1.
		 */
		private int[] lvIcons = new int[]{R.drawable.merchant_icon_d4, R.drawable.merchant_icon_d3, R.drawable.merchant_icon_d2, R.drawable.merchant_icon_d1
		};
		/**
		 * Nine icons; the resource numbers are not in ascending order, so the array position is
		 * what counts, not the number in the name.
		 */
		private int[] serviceIcons = new int[]{R.drawable.icon_service1, R.drawable.icon_service4, R.drawable.icon_service7, R.drawable.icon_service2, R.drawable.icon_service5, R.drawable.icon_service8, R.drawable.icon_service3, R.drawable.icon_service6, R.drawable.icon_service9
		};
		/**
		 * Nine service labels, the same count as serviceIcons.
		 */
		private String[] services = new String[]{"免费停车", "免费WiFi", "小班教学", "0元体验", "游玩区",
				"生日会", "寄存区", "主题活动", "夏令营"};

		private LinearLayout llGiftLayout, llFloatArea;
		private LinearLayout llGiftContent;
		private LinearLayout llScrollMain;
		/**
		 * Starts true, before any click has been handled.
		 */
		private boolean getGiftIsClick = true;
		private FrameLayout flFloat;
		private LinearLayout llFloatAppraise;
		/**
		 * Starts empty so comparisons against it never see null.
		 */
		private String isCurrentMenu = "";
		private ImageView imgStorePic;
		private TextView tvSiteInfo;
		private ImageView moreSiteArrow;

		private FlexibleRatingView ratingbar;

		private LinearLayout llFloatCall;
		private TextView comment;

		private int knowYY;
		private int teachersYY;
		private int exploreStoreYY;
		private int knowY;
		private int courseY;
		private int teachersY;
		private int tuanY;
		int tuanOldHeight;
		int tuanDifference;
		private int origin;
		private int storeOrigin;
		private String title;
		private String subTitle;
		private int portfoliosYY;
		private PeekGallery peekGallery;
		private RecyclerView portfolioRecyclerView;
		private RCImageView immersiveBack;
		private ImageView immersiveShare;
		private int _12dp;
		private ConstraintLayout clBusinessServices;
		private Guideline guidelineV2, guidelineH2, guidelineH1;
		LinearLayout llFloatCustomerService;

		private int quickSitesYY;
		private FrameLayout quickSite1;
		private FrameLayout quickSite2;
		private View quickSiteMask1;
		private TextView tvQuickSiteInfo1;
		private ImageView quickSiteCover1;
		private View quickSiteMask2;
		private TextView tvQuickSiteInfo2;
		private ImageView quickSiteCover2;
		private LinearLayout llQuickSite;
		private int lastIndex;
		private int tabCount;
		private int _11dp;
		private LinearLayout llBusinessShow;
		private AppCompatActivity activity;
		private boolean onTouchScroll;
		/**
		 * Emits the title's line count once per subscription and never completes. The read is
		 * posted to tvTitle so it runs on the UI thread after the title has been laid out; before
		 * layout getLineCount() reports 0. tvTitle must be assigned before anything subscribes,
		 * because the field is read inside subscribe.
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
				// Both params are edited in place and then passed back through setLayoutParams so
				// the ConstraintLayout lays out again with the new biases.
				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvTitle.getLayoutParams();
				ConstraintLayout.LayoutParams imgLayoutParams = (ConstraintLayout.LayoutParams) imgStoreLevel.getLayoutParams();
				// With no level badge, the guideline end drops to 0 so the title can take the full
				// width, and the title is centred vertically. The badge's params are left as they
				// are, and the method returns early.
				if (imgStoreLevel.getVisibility() == View.GONE) {
					guidelineV2.setGuidelineEnd(0);
					layoutParams.verticalBias = 0.5f;
					tvTitle.setLayoutParams(layoutParams);
					return;
				} else {
					// Reserves 64dp at the end for the level badge so a long title wraps before
					// it.
					guidelineV2.setGuidelineEnd(DensityUtils.dp2px(activity, 64.0f));
				}
				// A wrapped title and the badge are both aligned to the top; a single line keeps
				// both centred, so they share a baseline row.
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
	}
