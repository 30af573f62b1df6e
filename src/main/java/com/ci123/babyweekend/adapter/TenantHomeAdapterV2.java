/*
 * Binds a list of store records, each a JSONObject, to rows of a ListView built from one row
 * layout, with the adapter's position as the row id. Each getView call inflates a row or reuses
 * one through a ViewHolder, then fills the store name, pictures, star level, tags, distance,
 * ranking badge, identifier labels and one content card. The card shows a work if the record has
 * any, else a diary article, else only the ranking badge. Because rows are recycled, every branch
 * resets the visibility, margins, backgrounds and pending image loads that an earlier record may
 * have changed. The user's position is read once in the constructor and used for every row's
 * distance.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenantHomeAdapterV2 extends BaseAdapter {

	/**
	 * Read once in the constructor from the stored "cur_lng"/"cur_lat" strings; 0.0 when nothing
	 * is stored. Not refreshed afterwards.
	 */
	private  double lon; //当前位置的经度
	private  double lat; //当前位置的纬度

	private List<JSONObject> dataList;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Left margin of the distance text when it sits after a tag box that has tags, 5dp in pixels;
	 * adjustDistance switches between this and 0.
	 */
	private int tvDistanceOriginLeftMargin;
	private static final int TYPE_TAG_VIP = 1;   // vip标签的类型值
	private static final int TYPE_TAG_NORM = 0; // 普通标签的类型值

	private final static String TAG = "TenantHomeAdapterV2";
	/**
	 * Indexed by star level minus one, so level 1 shows the first drawable and level 4 the last;
	 * level 0 never indexes it.
	 */
	private int[] levelIcons = new int[]{
			R.drawable.merchant_icon_d4,
			R.drawable.merchant_icon_d3,
			R.drawable.merchant_icon_d2,
			R.drawable.merchant_icon_d1,
	};

	/**
	 * Built once in the constructor and shared by every row's diary-cover load, so each Glide
	 * request reuses the same 5dp corner radius.
	 */
	private Transformation<Bitmap> roundedCorners;
	private WebpDrawableTransformation webpDrawableTransformation;
	private RequestOptions options;
	/**
	 * Set to 1 while binding a row that has a bonus picture and 0 otherwise; the value is only the
	 * last bound row's.
	 */
	private int bonus = 0;

	public TenantHomeAdapterV2(Activity activity, @NonNull List<JSONObject> dataList) {
		this.activity = activity;
		this.dataList = dataList;
		inflater = LayoutInflater.from(activity);
		// Runs before the stored coordinates are read, so those preferences are in place for the
		// reads below.
		StringHelper.latLngProtection(activity);
		String longitude =  SPUtils.getString(activity, "cur_lng", "0");
		String latitude=  SPUtils.getString(activity, "cur_lat", "0");
		// parseDouble throws NumberFormatException if the stored text is not a number; the "0"
		// default gives 0.0.
		lon = Double.parseDouble(longitude);
		lat = Double.parseDouble(latitude);
		tvDistanceOriginLeftMargin = DensityUtils.dp2px(activity, 5);
		roundedCorners = new RoundedCorners(DensityUtils.dp2px(activity,5));
		// Wraps the same rounded-corner transformation so animated WebP covers get the same
		// corners as still images.
		webpDrawableTransformation = new WebpDrawableTransformation(roundedCorners);
		// The placeholder shows while a diary cover loads; it is applied to both the still and the
		// WebP request paths.
		options = new RequestOptions().placeholder(R.drawable.head_default);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if dataList is reordered.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflating with parent and false lets the row's root take layout params from the list
			// without being attached here.
			convertView = inflater.inflate(R.layout.item_tenant_store_v2, parent, false);
			holder = new ViewHolder();
			holder.llStoreArea = (LinearLayout) convertView.findViewById(R.id.ll_store_area);
			holder.imgStore = (RCImageView) convertView.findViewById(R.id.img_store);
			holder.tvStoreName = (TextView) convertView.findViewById(R.id.text_store_name);
			holder.imgStoreLevel = (ImageView) convertView.findViewById(R.id.img_store_level);
			holder.tvAppointmentNum = (TextView) convertView.findViewById(R.id.text_appointment_num);
			holder.llStoreIdentifiers = (LinearLayout) convertView.findViewById(R.id.ll_store_identifier);
			holder.llGiftArrival = (LinearLayout) convertView.findViewById(R.id.gift_arrival_ll);
			holder.tvIdentifierIcon = (TextView) convertView.findViewById(R.id.identifier_icon);
			holder.tvIdentifierGift = (TextView) convertView.findViewById(R.id.identifier_gift);
			holder.tvIdentifierGroupBuy = (TextView) convertView.findViewById(R.id.identifier_group_buy);
			holder.tvIdentifierCourse = (TextView)convertView.findViewById(R.id.identifier_course);
			holder.tvIdentifierPromote = (TextView) convertView.findViewById(R.id.identifier_promote);
			holder.tagBox = (LinearLayout) convertView.findViewById(R.id.tag_box);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.text_distance);
			holder.rlRelatedTenantDiaryArea = (RelativeLayout) convertView.findViewById(R.id.rl_related_diary_area);
			holder.ll_tag_tenant_diary = (LinearLayout) convertView.findViewById(R.id.ll_tag_tenant_diary);
			holder.tvDiaryTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.tvBriefTenantDiaryInfo = (TextView) convertView.findViewById(R.id.text_diary_brief_info);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.rlContentArea = (RelativeLayout) convertView.findViewById(R.id.rl_content_area);
			holder.flContentCover = convertView.findViewById(R.id.fl_content_cover);
			holder.diaryPic = (ImageView) convertView.findViewById(R.id.img_diary);
			holder.imgPlayButton = (ImageView) convertView.findViewById(R.id.img_play);
			holder.tvAge  = convertView.findViewById(R.id.text_age);
			holder.arrivalGiftInfo = (TextView) convertView.findViewById(R.id.arrival_gift_info);
			holder.bonusPic = (ImageView) convertView.findViewById(R.id.bonus_pic);
			holder.leaderBoard = (LinearLayout) convertView.findViewById(R.id.leader_board);
			holder.leaderBoardImg = (ImageView) convertView.findViewById(R.id.leader_board_img);
			holder.leaderBoardName = (TextView) convertView.findViewById(R.id.leader_board_name);

			holder.labelBg = convertView.findViewById(R.id.label_bg);
			holder.labelInfo = convertView.findViewById(R.id.label_info);
			holder.teacherIcon = convertView.findViewById(R.id.teacher_icon);
			// The content area's original background is kept so a row reused after showing a work
			// card can restore it for a diary card.
			holder.contentBg = holder.rlContentArea.getBackground();
			LinearLayout.LayoutParams originLeaderBoardLP = (LinearLayout.LayoutParams) holder.leaderBoard.getLayoutParams();
			// Original leader-board margins from the layout, saved per row so every bind can undo
			// the trophy-only margins set further down.
			holder.leaderBoardLeftMargin = originLeaderBoardLP.leftMargin;
			holder.leaderBoardBottomMargin = originLeaderBoardLP.bottomMargin;

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		final JSONObject data = dataList.get(position);
		holder.tvStoreName.setText(data.optString("title"));
		LogUtils.d("早教列表1024",data.optString("title"));
		final String pic = data.optString("pic");
		// Tagging the request with this adapter groups all store-picture loads under one tag.
		ImageInjector.with(MyApplication.context)
				.tag(this)
				.load(pic)
				.placeholder(R.drawable.mendian)
				.into(holder.imgStore);
		/** 店铺的星级 */
		int showLevel = data.optInt("show_level"); //是否显示星级：1是， 0否
		int level = data.optInt("level");  // 星级，0 不显示
		// The icon shows only when show_level is 1 and level is non-zero; for example show_level 1
		// and level 2 picks levelIcons[1].
		if (showLevel == 1) {
			holder.imgStoreLevel.setVisibility(View.VISIBLE);
			if (level == 0) {
				holder.imgStoreLevel.setVisibility(View.GONE);
			}else {
				holder.imgStoreLevel.setImageResource(levelIcons[level - 1]);
				holder.imgStoreLevel.setVisibility(View.VISIBLE);
			}
		}else {
			holder.imgStoreLevel.setVisibility(View.GONE);
		}

		holder.tvAppointmentNum.setText(data.optString("recent"));// 近期预约次数
		final String bonusPicData = data.optString("bonus_pic"); //超级红包,没有则不显示，有则显示

		// optString gives "" when "bonus_pic" is absent, so a missing key and an empty value both
		// hide the picture.
		if(!(bonusPicData.length() > 0)){
			bonus = 0;
			holder.bonusPic.setVisibility(View.GONE);
		}else{
			bonus = 1;
			LogUtils.d("bonusPicData-->"+data.optString("title") + bonusPicData);
			holder.bonusPic.setVisibility(View.VISIBLE);
			Glide.with(activity).load(bonusPicData).apply(new RequestOptions().placeholder(R.drawable.icon_bonus_pic)).into(holder.bonusPic);
		}
		// 判断vip标签是否显示
		holder.tagBox.removeAllViews();  // 标签盒子中的所有标签视图都被移除，因为 ListView 中 Item 是复用的
		int isDisplayVip; //该商户是否有vip标签;0 ：无；1有
		if (data.optInt("vip") == 1) {
			holder.tagBox.setVisibility(View.VISIBLE);
			TextView tvTag1 = createTag(TYPE_TAG_VIP);//创建一个vip标签元素
			holder.tagBox.addView(tvTag1);  // 最后才合并到标签盒子里
			isDisplayVip = 1;
		}else {
			// INVISIBLE, not GONE, keeps the box's space in the layout; adjustDistance then relies
			// on the child count to drop the distance margin.
			holder.tagBox.setVisibility(View.INVISIBLE);
			isDisplayVip = 0;
		}
		// 布置位置空间有限，除第一个标签外，文字换行的标签不显示

		final JSONArray tagArr = data.optJSONArray("tag");  // 该商户的标签数组
		// When there is no VIP tag, the box is made visible again only if at least one normal tag
		// follows.
		if (tagArr != null && tagArr.length() > 0) {
			int len = tagArr.length();
			if (isDisplayVip == 0) {
				holder.tagBox.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < len; i++) {
				String tagName = tagArr.optString(i);
				TextView tvTag = createTag(TYPE_TAG_NORM);
				tvTag.setText(tagName);
				holder.tagBox.addView(tvTag);  // 最后才合并到标签盒子里
			}

			int childCount = holder.tagBox.getChildCount();
			// Starts at index 1 so the first tag, VIP or not, always stays visible even if its
			// text wraps.
			for (int i = 1; i < childCount; i++) {
				final TextView textView = (TextView) holder.tagBox.getChildAt(i);
				// getLineCount is only meaningful after layout, so the check is posted to run once
				// the tag has been measured; a wrapped tag is then hidden.
				textView.post(new Runnable() {// post内方法延迟运行，在view绘制完后；标签文字换行时就隐藏该标签
					@Override
					public void run() {
						if (textView.getLineCount() > 1) {
							textView.setVisibility(View.GONE);
						}
					}
				});
			}
		}

		// 计算距离
		String distance = MyUtils.computeDistance(lon, lat, data.optString("lon"), data.optString("lat"));
		// An empty result from computeDistance hides the distance text entirely.
		if (TextUtils.isEmpty(distance)) {
			holder.tvDistance.setText("");
			holder.tvDistance.setVisibility(View.GONE);
		}else {
			// A "km" value over 1000 is hidden; for example "1234.5km" loses its last two
			// characters, parses to 1234.5, and is greater than 1000. A value without "km" is
			// always shown.
			if (distance.indexOf("km") != -1 &&
					Float.parseFloat(distance.substring(0, distance.length() - 2)) > 1000) {
				holder.tvDistance.setVisibility(View.GONE);
			}else{
				holder.tvDistance.setText(distance);
				holder.tvDistance.setVisibility(View.VISIBLE);
			}
		}
		// 动态调整距离的位置
		adjustDistance(holder);

		// 总榜数据
		JSONObject dataMedal = data.optJSONObject("medal");
		// A missing or empty "medal" object hides the badge, as does is_show other than 1.
		if (dataMedal != null && dataMedal.length()>0){
			LogUtils.d("早教列表", data.optString("title"));
			LogUtils.d("早教列表", dataMedal.toString());
			if (dataMedal.optInt("is_show") == 1){
				LogUtils.d("早教列表", dataMedal.toString());
				holder.leaderBoard.setVisibility(View.VISIBLE);
				Glide.with(activity).load(dataMedal.optString("icon")).placeholder(R.drawable.icon_ranking).into(holder.leaderBoardImg);
				// 设置背景的 圆形 的颜色。
				((GradientDrawable)holder.leaderBoardImg.getBackground()).setColor(Color.parseColor(dataMedal.optString("icon_bg")));
				holder.leaderBoardName.setText(dataMedal.optString("title"));
				holder.leaderBoardName.setTextColor(Color.parseColor(dataMedal.optString("font_color")));
				// 设置名称背景的颜色
				((GradientDrawable)holder.leaderBoardName.getBackground()).setColor(Color.parseColor(dataMedal.optString("font_bg")));
			} else {
				holder.leaderBoard.setVisibility(View.GONE);
			}
		} else {
			holder.leaderBoard.setVisibility(View.GONE);
		}

		// 门店标识
		makeStoreIdentifiers(holder, data);

		// Shown by default on every bind; only the no-works, no-diary, no-badge case below hides
		// it again.
		holder.rlRelatedTenantDiaryArea.setVisibility(View.VISIBLE);
		final JSONArray worksArr = data.optJSONArray("works"); // The works in the tenant's album

		final JSONArray diaryArr = data.optJSONArray("diary"); // 相关记事
		LogUtils.d("早教列表1024","worksArr-->"+ worksArr);
		LogUtils.d("早教列表1024","diaryArr-->"+ diaryArr);
		// Taken from dataList's size, used at the end to hide the divider under the last row.
		int count = getCount();
		boolean gravityOffset = false;//是否显示相关内容区域
		FrameLayout.LayoutParams labelBgParams = (FrameLayout.LayoutParams) holder.labelBg.getLayoutParams();
		LinearLayout.LayoutParams leaderBoardMarginLP = (LinearLayout.LayoutParams) holder.leaderBoard.getLayoutParams();
		// Restores the layout's own margins on every bind, undoing the 82dp left margin a reused
		// row may have received in the trophy-only branch.
		leaderBoardMarginLP.leftMargin = holder.leaderBoardLeftMargin;
		leaderBoardMarginLP.bottomMargin = holder.leaderBoardBottomMargin;
		// Works take priority over diary articles; diaries are only read when "works" is missing
		// or empty.
		if (worksArr != null && worksArr.length() > 0) { // Display the Works instead of tenants' diaries(换成相册作品)
			holder.ll_tag_tenant_diary.setVisibility(View.VISIBLE);
			holder.rlContentArea.setVisibility(View.VISIBLE);
			int len = worksArr.length();
			for (int i = 0; i < len; i++) {
				final JSONObject work = worksArr.optJSONObject(i);
				holder.labelBg.setImageResource(R.drawable.icon_tenant_work);
				holder.labelInfo.setText("作品");
				holder.labelInfo.setTextColor(Color.parseColor("#5D92FF"));
				labelBgParams.width = DensityUtils.dp2px(activity,48);

				// Each work card replaces the content background; the diary branch puts back
				// holder.contentBg.
				holder.rlContentArea.setBackground(activity.getResources().getDrawable(R.drawable.bg_item_tenant_work));
				holder.tvDiaryTitle.setText(work.optString("author"));
				holder.tvDiaryTitle.setTextColor(Color.parseColor("#222222"));
				holder.tvAge.setText(work.optString("year"));
				holder.tvAge.setTextColor(Color.parseColor("#222222"));
				holder.tvBriefTenantDiaryInfo.setText(work.optString("intro"));
				holder.tvBriefTenantDiaryInfo.setTextColor(Color.parseColor("#999999"));

				// author_type 2 shows the teacher icon; any other value hides it, which also
				// clears it on reused rows.
				if (work.optInt("author_type")==2){
					holder.teacherIcon.setVisibility(View.VISIBLE);
				}else {
					holder.teacherIcon.setVisibility(View.GONE);
				}

				final String pic2 = work.optString("pic");
				final int pic_type = work.optInt("pic_type");
				LogUtils.d("TenantHomeAdapterV2", "pic-->" + pic2);  // 作品首页的封面
				final FrameLayout.LayoutParams diaryPiclp = (FrameLayout.LayoutParams) holder.diaryPic.getLayoutParams();
				// Clears this row's previous bitmap target so a late callback from an earlier
				// record cannot overwrite the picture or size of a recycled row.
				Glide.with(activity).clear(holder.coverTarget);
				// The target is kept in the holder so the next bind of this row, in either branch,
				// can clear it.
				holder.coverTarget = Glide.with(activity).asBitmap().load(pic2).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						// Fits the cover into a 56dp box keeping its aspect ratio: a 200x100
						// bitmap gets height maxHeight and width maxHeight*200/100, twice as wide;
						// otherwise width is fixed and height follows.
						int maxWidth = DensityUtils.dp2px(activity,56);
						int maxHeight = DensityUtils.dp2px(activity,56);
						int resWidth = resource.getWidth();
						int resHeight = resource.getHeight();
						// 等比例缩放
						if (resWidth / resHeight > 1){
							diaryPiclp.height = maxHeight;
							diaryPiclp.width = diaryPiclp.height * resWidth / resHeight;
							diaryPiclp.gravity = Gravity.CENTER;

						}else {
							diaryPiclp.width = maxWidth;
							diaryPiclp.height = diaryPiclp.width * resHeight / resWidth ;
							diaryPiclp.gravity = Gravity.CENTER;

						}
						holder.diaryPic.setLayoutParams(diaryPiclp);
						holder.diaryPic.setImageBitmap(resource);
					}
				});
				// pic_type 1 is a still image with no play button; any other value shows the
				// button over the cover.
				if(pic_type == 1){
					holder.imgPlayButton.setVisibility(View.GONE);
				}else{
					holder.imgPlayButton.setVisibility(View.VISIBLE);
				}
				if (i > 0) {
					break;
				}
			}

			// 用于调节奖杯标签的位置
			RelativeLayout.LayoutParams llTagTenantDiaryLP = (RelativeLayout.LayoutParams) holder.ll_tag_tenant_diary.getLayoutParams();
			// With the badge visible, the content label is pushed down 20dp; without it the
			// margins go back to zero, which also resets recycled rows.
			if (holder.leaderBoard.getVisibility() == View.VISIBLE) {
				llTagTenantDiaryLP.setMargins(0, DensityUtils.dp2px(activity,20), 0, 0);
			} else {
				llTagTenantDiaryLP.setMargins(0,0,0,0);
			}
			// Marks that the row has a content card or badge, which gives the store area the
			// smaller 7dp bottom margin below.
			gravityOffset = true;



		} else if (diaryArr != null && diaryArr.length() > 0) { // 显示该店铺的校区文章
			int len = diaryArr.length();
			holder.ll_tag_tenant_diary.setVisibility(View.VISIBLE);
			holder.rlContentArea.setVisibility(View.VISIBLE);
			LogUtils.d("早教列表1024","len-->"+ len);

			for (int i = 0; i < len; i++) {
				final JSONObject diary = diaryArr.optJSONObject(i);
				holder.labelBg.setImageResource(R.drawable.icon_tenant_store);
				holder.teacherIcon.setVisibility(View.GONE);
				holder.rlContentArea.setBackground(holder.contentBg);
				// Clears any pending work-cover target so its callback cannot later resize or
				// replace this diary cover.
				Glide.with(activity).clear(holder.coverTarget);
				holder.labelInfo.setText("探店");
				holder.labelInfo.setTextColor(Color.parseColor("#C17C23"));
				labelBgParams.width = DensityUtils.dp2px(activity,48);

				String url = diary.optString("url");
				final String diaryCover = diary.optString("pic");
				final int pic_type = diary.optInt("pic_type");
				LogUtils.d("TenantHomeAdapterV2", "pic-->" + diaryCover);  // 文章的封面
				// pic_type 1 loads a still image with rounded corners; other types load through
				// the WebP transformation, which rounds animated frames, and show the play button.
				if(pic_type == 1){
					Glide.with(MyApplication.context).load(diaryCover).transform(roundedCorners)
							.apply(options)
							.into(holder.diaryPic);
					holder.imgPlayButton.setVisibility(View.GONE);
				}else{
					Glide.with(MyApplication.context).load(diaryCover).optionalTransform(WebpDrawable.class, webpDrawableTransformation).apply(options).into(holder.diaryPic);
					holder.imgPlayButton.setVisibility(View.VISIBLE);
				}
				String title = ""+diary.optString("title");
				holder.tvDiaryTitle.setText(title);
				holder.tvDiaryTitle.setTextColor(Color.parseColor("#C17C23"));

				String age = "" + diary.optString("info");
				holder.tvAge.setText(age);
				holder.tvAge.setTextColor(Color.parseColor("#C17C23"));
				// Diary content is HTML and is rendered through Html.fromHtml rather than set as
				// plain text.
				holder.tvBriefTenantDiaryInfo.setText(Html.fromHtml(diary.optString("content")));
				holder.tvBriefTenantDiaryInfo.setTextColor(Color.parseColor("#8A8A8A"));
				if (i > 0) {
					break;
				}
			}

			// 用于调节奖杯标签的位置
			RelativeLayout.LayoutParams llTagTenantDiaryLP = (RelativeLayout.LayoutParams) holder.ll_tag_tenant_diary.getLayoutParams();
			if (holder.leaderBoard.getVisibility() == View.VISIBLE) {
				llTagTenantDiaryLP.setMargins(0, DensityUtils.dp2px(activity,20), 0, 0);
			} else {
				llTagTenantDiaryLP.setMargins(0,0,0,0);
			}
			gravityOffset = true;
		} else {
			LogUtils.d("早教列表1024","len-->"+ 0);

			// The badge's visibility was already set above, so here it tells whether the store has
			// nothing to show below its header.
			if (holder.leaderBoard.getVisibility() == View.GONE) {
				//当没有相册和日记，并且没有🏆（说明这家店什么内容都没有了）
				holder.rlRelatedTenantDiaryArea.setVisibility(View.GONE);
			} else {
				//只显示奖杯
				LogUtils.d("早教列表1024","0000");
				holder.ll_tag_tenant_diary.setVisibility(View.GONE);
				holder.rlContentArea.setVisibility(View.GONE);
				LinearLayout.LayoutParams leaderBoardLP =
						(LinearLayout.LayoutParams)holder.leaderBoard.getLayoutParams();
				// With no content card, the badge is moved 82dp in and its bottom margin dropped;
				// the restore at the start of this section undoes this on the next bind.
				leaderBoardLP.leftMargin = DensityUtils.dp2px(activity,82);
				leaderBoardLP.bottomMargin = 0;

				gravityOffset = true;
			}
		}

		/*
			调整每个item底部的margin
		 */
		LinearLayout.LayoutParams llStoreAreaLp = (LinearLayout.LayoutParams) holder.llStoreArea.getLayoutParams();
		int margin7 = DensityUtils.dp2px(activity,7);
		int margin13 = DensityUtils.dp2px(activity,13);
		// Rows with a card or badge get a 7dp bottom margin on the store area, rows without get
		// 13dp.
		if (gravityOffset){
			llStoreAreaLp.bottomMargin = margin7;
		}else {
			llStoreAreaLp.bottomMargin = margin13;
		}
		holder.llStoreArea.setLayoutParams(llStoreAreaLp);
		// 每个item最后的分割线
		if (position == count-1){
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/** 店铺标识 */
	private void makeStoreIdentifiers(ViewHolder holder, JSONObject data) {
		LogUtils.d("早教门店数据", data.toString());
		String icon = data.optString("icon");
		int prize = data.optInt("prize"); // 1有优惠
		int tuan = data.optInt("tuan"); //  1有拼团
		int course = data.optInt("course");  // 1有课程
		int isAd = data.optInt("is_ad");
		LinearLayout.LayoutParams rlRelatedTenantDiaryAreaLP = (LinearLayout.LayoutParams) holder.rlRelatedTenantDiaryArea.getLayoutParams();
		//是否存在优惠标识
		if (data.optString("prize_title").equals("")) {
			holder.llGiftArrival.setVisibility(View.GONE);
			rlRelatedTenantDiaryAreaLP.setMargins(0, DensityUtils.dp2px(activity,6), 0,DensityUtils.dp2px(activity,13));
		} else {
			holder.llGiftArrival.setVisibility(View.VISIBLE);
			rlRelatedTenantDiaryAreaLP.setMargins(0, DensityUtils.dp2px(activity,6), 0,0);
			holder.arrivalGiftInfo.setText(data.optString("prize_title"));
		}

		//商户身份标签
		if (TextUtils.isEmpty(icon)) {
			holder.tvIdentifierIcon.setText("");
			holder.tvIdentifierIcon.setVisibility(View.GONE);
		} else {
			holder.tvIdentifierIcon.setVisibility(View.VISIBLE);
			holder.tvIdentifierIcon.setText(icon);
		}
		// Each flag shows its label only when it equals 1; a missing key reads as 0 and hides it.
		holder.tvIdentifierGift.setVisibility(prize == 1? View.VISIBLE : View.GONE);
		holder.tvIdentifierGroupBuy.setVisibility(tuan == 1? View.VISIBLE : View.GONE);
		holder.tvIdentifierCourse.setVisibility(course == 1? View.VISIBLE : View.GONE);
		holder.tvIdentifierPromote.setVisibility(isAd == 1? View.VISIBLE : View.GONE);
	}

	/**
	 * 动态调整距离的位置
	 * @param holder
	 */
	private void adjustDistance(ViewHolder holder) {
		LinearLayout.LayoutParams tvDistanceLP = (LinearLayout.LayoutParams) holder.tvDistance.getLayoutParams();
		// The tag box is set only VISIBLE or INVISIBLE in getView, so an empty box is caught by
		// the child count; for example no VIP and no tags gives 0 children and a 0 left margin.
		if (holder.tagBox.getVisibility() == View.GONE || holder.tagBox.getChildCount() == 0) {
			tvDistanceLP.leftMargin = 0;
		} else {
			tvDistanceLP.leftMargin = tvDistanceOriginLeftMargin;
		}
		holder.tvDistance.setLayoutParams(tvDistanceLP);
	}

	/**
	 * 创建一个标签元素，默认是用于普通标签，若parmas值为 TYPE_TAG_VIP 则是用于 vipTag
	 * @param param  标签类别的参数值，TYPE_TAG_VIP = 1 代表vip,  TYPE_TAG_NORM = 0代表普通
	 * @return TextView类型的标签元素
	 */
	private TextView createTag(int param) {
		TextView tagView = new TextView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = DensityUtils.dp2px(activity,5);
		tagView.setLayoutParams(params);
		// Size is in scaled pixels; larger text makes labels more likely to wrap and be hidden by
		// the posted line-count check.
		tagView.setTextSize(10);              // 值越大，超出部分越多。
		int paddingTopBot = DensityUtils.dp2px(activity,2);
		int paddingLeftRight = DensityUtils.dp2px(activity,3);
		tagView.setPadding(paddingLeftRight,paddingTopBot,paddingLeftRight,paddingTopBot);
		// The VIP type sets its own text; the normal type leaves the text for the caller to set.
		// Any other value gets only size, padding and margin.
		if (param == TYPE_TAG_VIP) {
			tagView.setText(R.string.text_tenant_home_tag_vip);
			tagView.setTextColor(activity.getResources().getColor(R.color.colorPrice));
			tagView.setBackgroundResource(R.drawable.bg_tenant_tag_vip);
		} else if (param == TYPE_TAG_NORM) {
			tagView.setTextColor(activity.getResources().getColor(R.color.app_secondary));
			tagView.setBackgroundResource(R.drawable.bg_tenant_tag_norm);
		}
		return tagView;
	}

	/**
	 * Kept as the row view's tag so a recycled row skips the findViewById lookups; along with view
	 * references it holds per-row state the adapter must restore or cancel.
	 */
	private class ViewHolder {
		LinearLayout llStoreArea;
		LinearLayout llStoreIdentifiers;
		RCImageView imgStore;
		TextView tvStoreName;
		ImageView imgStoreLevel;
		TextView tvAppointmentNum;
		LinearLayout tagBox;
		TextView tvDistance;
		RelativeLayout rlRelatedTenantDiaryArea;
		LinearLayout ll_tag_tenant_diary;
		TextView tvDiaryTitle;
		TextView tvAge;
		TextView tvBriefTenantDiaryInfo;
		View divider;
		FrameLayout flContentCover;
		RelativeLayout rlContentArea;
		ImageView diaryPic;
		ImageView imgPlayButton;
		TextView tvIdentifierIcon;
		TextView tvIdentifierGift;
		TextView tvIdentifierGroupBuy;
		TextView tvIdentifierCourse;
		TextView tvIdentifierPromote;  // 身份标签，'推广'
		LinearLayout llGiftArrival;
		TextView arrivalGiftInfo;
		ImageView bonusPic;

		ImageView labelBg;
		TextView labelInfo;
		ImageView teacherIcon;
		/**
		 * The content area's background as inflated, put back when a diary card follows a work
		 * card on the same row.
		 */
		Drawable contentBg;
		/**
		 * The current work-cover bitmap request for this row, cleared before each new cover load.
		 */
		SimpleTarget<Bitmap> coverTarget;
		/**
		 * Leader-board margins as inflated, reapplied on each bind before any branch changes them.
		 */
		int leaderBoardLeftMargin;
		int leaderBoardBottomMargin;

		LinearLayout leaderBoard;    //排行榜的属性
		ImageView leaderBoardImg;
		TextView leaderBoardName;



	}

	}
