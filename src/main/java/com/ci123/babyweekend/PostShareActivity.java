/*
 * Bottom share sheet that offers up to four share targets, plus copying the link, for either a
 * page (text fields) or a local image file. initView reads the intent extras into the share
 * fields, builds shareMap for text shares, hides targets missing from the "types" list and slides
 * the sheet in. onClick then hands either shareMap or a bitmap decoded from shareImagePath to
 * UmengUtils. The navigation-bar height captured in onAttachedToWindow is later applied as a
 * bottom margin in onWindowFocusChanged, and coming back to this screen after leaving it closes
 * the sheet through the resume counter.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.UmengUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostShareActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout tip_bottom;
	private TextView tvActUrl;
	private TextView invite_tv;
	private LinearLayout layout1,layout2,layout3,layout4;
	private ImageView img_icon1,img_icon2,img_icon3,img_icon4;
	/**
	 * Shared by all four icons so they all get the same square size.
	 */
	private LinearLayout.LayoutParams layoutParams;//用于动态计算控件尺寸
	Activity activity;//活动上下文
	private String shareUrl = "";
	private String shareMsg = "";
	private String shareTitle = "";
	private String shareImage = "";
	private String shareHead = "";
	private String shareId = "";
	private int isWeb = 0;
	private String shareTypes = "";
	/**
	 * Filled once by initShareMaps from the text share fields; read by the non-image share calls
	 * in onClick.
	 */
	private Map<String,String> shareMap = new HashMap<String,String>();
	/**
	 * Counts onResume calls; any value above 1 means the user came back to the sheet.
	 */
	private int visitNum = 0;
	/**
	 * Selects image mode, where shares use the file at shareImagePath instead of shareMap.
	 */
	private boolean isShareImage = false;
	private String shareImagePath = "";
	
	 // 小程序跳转
	private int isMini = 0;
	private String shareMinId = "";
	private String shareMinPage = "";
	private String shareMinType = "";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_share);

		activity = this;


		initView();
	}




	/**
	 * Holds the params object taken from tip_bottom in initView, so it is set only after onCreate
	 * has run.
	 */
	private FrameLayout.LayoutParams bottomParams;	// 底部布局的布局参数
	private int navBarHeight;	// 虚拟导航栏高度

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Only the navigation-bar height reported by the second callback is kept; the first
		// callback does nothing.
		ImmersiveHelper.optimize(this, property -> {

		}, false, (property, successful, height) -> navBarHeight = height);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The margin is raised only when a navigation bar is shown and the screen has a notch, so
		// the sheet sits above the bar; bottomParams must already have been set by initView.
		if (NavigationBarHelper.isNavBarShow(this)) {
			if (ImmersiveHelper.hasNotch(this)) {	// 刘海屏
				bottomParams.bottomMargin = navBarHeight;
				tip_bottom.setLayoutParams(bottomParams);
			}
		}
	}

	private void initView()
	{
		// bg_show defaults to 1, which gives the backdrop a semi-transparent dark tint; any other
		// value makes it fully transparent.
		int is_visible = getIntent().getIntExtra("bg_show", 1);
		invite_tv = (TextView) findViewById(R.id.invite_tv);
		TextView share_getback = (TextView) findViewById(R.id.share_bg);
		if (is_visible == 1) {
			share_getback.setBackgroundColor(Color.parseColor("#50000000"));
		} else {
			share_getback.setBackgroundColor(Color.parseColor("#00000000"));
		}


		tvActUrl = (TextView) findViewById(R.id.tv_act_url);

		// 底部弹出窗口
		tip_bottom = (LinearLayout) findViewById(R.id.tip_bottom);
		bottomParams = (FrameLayout.LayoutParams) tip_bottom.getLayoutParams();
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout4 = (LinearLayout) findViewById(R.id.layout4);

		img_icon1 = (ImageView) findViewById(R.id.img_icon1);
		img_icon2 = (ImageView) findViewById(R.id.img_icon2);
		img_icon3 = (ImageView) findViewById(R.id.img_icon3);
		img_icon4 = (ImageView) findViewById(R.id.img_icon4);

		//动态设置四大分享按钮的尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Icon side scales with screen height against a 1280 px reference: a 1920 px tall screen
		// gives 1920*90/1280 = 135 px, with integer division truncating any fraction.
		int parentWidth = dm.heightPixels*90/1280;
		layoutParams = new LinearLayout.LayoutParams(parentWidth,parentWidth);
		img_icon1.setLayoutParams(layoutParams);
		img_icon2.setLayoutParams(layoutParams);
		img_icon3.setLayoutParams(layoutParams);
		img_icon4.setLayoutParams(layoutParams);

		// The sheet starts 1.3 times its own height below its place and slides up over 500 ms;
		// fill-after keeps it at the final position once the animation ends.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
			Animation.RELATIVE_TO_SELF, 0F,
			Animation.RELATIVE_TO_SELF, 1.3F,
			Animation.RELATIVE_TO_SELF, 0F);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		tip_bottom.startAnimation(animation);


		findViewById(R.id.bt_cancel).setOnClickListener(this);
		// Tapping the backdrop closes the sheet the same way as the cancel button and the close
		// icon.
		findViewById(R.id.share_bg).setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		tvActUrl.setOnClickListener(this);

		final View closeView = findViewById(R.id.img_close);
		View parent = (View) closeView.getParent();

		/*
		当布局完成后，计算一个新的触压区域，再把它设置给关闭按钮的View。
		 */
		parent.post(() -> {
			Rect bounds = new Rect();
			int expandDP = DensityUtils.dp2px(this, 25);
			bounds.left = closeView.getLeft() - expandDP;
			bounds.top = parent.getTop();
			bounds.right = parent.getRight();
			bounds.bottom = parent.getBottom();

			TouchDelegate touchDelegate = new TouchDelegate(bounds, closeView);

			parent.setTouchDelegate(touchDelegate);
		});

		closeView.setOnClickListener(this);

		isWeb = getIntent().getIntExtra("web", 0);
		// getExtras() is dereferenced on every path here, so the intent must carry extras.
		isShareImage = getIntent().getExtras().getBoolean("share_image");
		if (isShareImage) {
			shareImagePath = getIntent().getExtras().getString("file_path");
			shareTypes = getIntent().getExtras().getString("types");
		} else if (getIntent().getExtras().getInt("is_mini", 0) == 1) {
			isMini = getIntent().getExtras().getInt("is_mini", 0);

			shareImage = getIntent().getExtras().getString("image");
			shareUrl = getIntent().getExtras().getString("url");
			shareTitle = getIntent().getExtras().getString("title");
			shareHead = getIntent().getExtras().getString("head");
			shareMsg = getIntent().getExtras().getString("msg");
			shareId = getIntent().getExtras().getString("pid");
			shareTypes = getIntent().getExtras().getString("types");
			shareMinId = getIntent().getExtras().getString("mini_id");
			shareMinPage = getIntent().getExtras().getString("mini_page");
			shareMinType = getIntent().getExtras().getString("mini_type","0");
			getIntent().getExtras().getInt("is_adming", 0);
			// isMini is set just above, so on this path initShareMaps also adds the mini keys.
			initShareMaps();
		} else {
			shareImage = getIntent().getExtras().getString("image");
			shareUrl = getIntent().getExtras().getString("url");
			shareTitle = getIntent().getExtras().getString("title");
			shareHead = getIntent().getExtras().getString("head");
			shareMsg = getIntent().getExtras().getString("msg");
			shareId = getIntent().getExtras().getString("pid");
			shareTypes = getIntent().getExtras().getString("types");
			getIntent().getExtras().getInt("is_adming", 0);
			initShareMaps();
		}
		LogUtils.d("shareTypes",shareTypes);

		// Empty or missing types leave all four targets visible; for example "1,,3" keeps targets
		// 1 and 3 and hides 2 and 4, because empty pieces are dropped.
		if (!TextUtils.isEmpty(shareTypes)) {
			List<String> typesArr = new ArrayList<String>();

			String[] types = shareTypes.split(",");
			if (types != null && types.length >0) {
				for (int i=0;i<types.length;i++) {
					if (!TextUtils.isEmpty(types[i])) {
						typesArr.add(types[i]);
					}
				}
				LogUtils.d("shareTypes",typesArr.toString());
				// If every piece was empty the list stays empty and no target is hidden.
				if (typesArr != null && typesArr.size() > 0) {

					if (!typesArr.contains("1")) {
						layout1.setVisibility(View.GONE);
					}
					if (!typesArr.contains("2")) {
						layout2.setVisibility(View.GONE);
					}
					if (!typesArr.contains("3")) {
						layout3.setVisibility(View.GONE);
					}
					if (!typesArr.contains("4")) {
						layout4.setVisibility(View.GONE);
					}

				}
			}
		}
	}

	/**
	 * Copies the text share fields into shareMap under the keys the share calls read; a null or
	 * blank pid becomes "0", and web is stored as a string such as "0" or "1".
	 */
	private void initShareMaps() {
		shareMap.put("msg",shareMsg);
		shareMap.put("title",shareTitle);
		shareMap.put("click_url",shareUrl);
		shareMap.put("logo_url",shareImage);
		shareMap.put("head_url",shareHead);
		if(shareId == null || shareId.trim().length() <= 0){
			shareId = "0";
		}
		shareMap.put("pid",shareId);
		// The mini keys go into the map only in mini-program mode.
		if (isMini == 1) {
			shareMap.put("mini_id",shareMinId);
			shareMap.put("mini_page",shareMinPage);
			shareMap.put("mini_type",shareMinType);
		}
		shareMap.put("web",""+isWeb);

		LogUtils.e("cwt","map="+shareMap.toString());
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img_close:
			case R.id.bt_cancel:
			case R.id.share_bg:
				onBackPressed();
				break;
			case R.id.layout1:
				// Each target sets DetailActivity.sharestatus and logs an itemShare event tagged
				// share1 to share4 before sharing.
				DetailActivity.sharestatus = 1;
				MobclickAgent.onEvent(PostShareActivity.this, "itemShare", "share1");
				if (isShareImage) {
					// Decodes the file synchronously on the UI thread through a file-scheme URI,
					// then passes the bitmap and the web flag to the share call.
					Bitmap sharebmp = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap( shareImagePath));
					UmengUtils.shareToWxOneImage(PostShareActivity.this,sharebmp,isWeb);
				} else {
					if (isMini == 1) {
						if (SPUtils.getBoolean(this, "native_wx_share_to_mini", false)) {
							UmengUtils.shareToWxMin(activity, shareMap);
						} else {
							LogUtils.d("shareMap", shareMap.toString());
							UmengUtils.shareToWxMin(activity, shareMap);
						}
					} else {
						UmengUtils.shareToWxOne(PostShareActivity.this,shareMap);
					}
				}
				break;
			case R.id.layout2:
				DetailActivity.sharestatus = 1;
				MobclickAgent.onEvent(PostShareActivity.this, "itemShare", "share2");
				if (isShareImage) {
					Bitmap sharebmp = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap( shareImagePath));
					UmengUtils.shareToWxAllImage(PostShareActivity.this,sharebmp,isWeb);
				} else {
					UmengUtils.shareToWxAll(PostShareActivity.this,shareMap);
				}
				break;
			case R.id.layout3:
				DetailActivity.sharestatus = 1;
				MobclickAgent.onEvent(PostShareActivity.this, "itemShare", "share3");
				if (isShareImage) {
					Bitmap sharebmp = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap( shareImagePath));
					UmengUtils.shareToQqOneImage(PostShareActivity.this,sharebmp,isWeb);
				} else {
					UmengUtils.shareToQqOne(PostShareActivity.this,shareMap);
				}
				break;
			case R.id.layout4:
				DetailActivity.sharestatus = 1;
				MobclickAgent.onEvent(PostShareActivity.this, "itemShare", "share4");
				// shareToQqAll runs only for text shares.
				if (!isShareImage) {
					UmengUtils.shareToQqAll(PostShareActivity.this,shareMap);
				}
				break;
			case R.id.tv_act_url:
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cmb != null){
					// Copies shareUrl as plain text with no label and confirms with a toast;
					// nothing happens if the clipboard service is unavailable.
					cmb.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
					ToastUtils.showToast(this, "活动链接已复制至粘贴板");
				}
				break;
		}
	}



	@Override
	public void onBackPressed()
	{
		// Closes with a fade-out exit animation in place of the default transition.
		finish();
		overridePendingTransition(R.anim.alpha_null,R.anim.alpha_out);
	}



	@Override
	protected void onResume() {
		// The first resume happens on open; a later one means the user returned, for example from
		// a share target, so the sheet closes itself.
		visitNum++;
		if(visitNum > 1){
			onBackPressed();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share SDK's hold on this activity once it is being destroyed.
		UMShareAPI.get(this).release();
	}
}
