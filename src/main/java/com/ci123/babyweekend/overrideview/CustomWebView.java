/*
 * Hosts a JavaScript-enabled WebView in a FrameLayout, together with a progress bar, a reload
 * button and a backing view, and turns the page's link clicks and script calls into app screens.
 * Each clicked link is sent to a native screen by shouldOverrideUrlLoading: activity-detail links,
 * outside links, phone numbers, and everything else to MyBoxActivity, with app parameters added
 * for app hosts. Page script calls the inner interface registered as "posts", and methods that
 * answer the page do so by loading a javascript: URL that calls a named page function. The
 * progress bar's visibility comes from showProgressBar and tag together. The constructing Context
 * must be an Activity.
 */
package com.ci123.babyweekend.overrideview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.UserAddressListActivity;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends FrameLayout implements View.OnClickListener {

	/**
	 * Sent as the "order_from" or "appointment_source" extra, so the opened screen can tell that
	 * the launch came from this view.
	 */
	public static final String TAG_CUSTOM_WEB_VIEW = "活动详情页的网页链接";

	private ScrollWebView webView;
	private ProgressBar progressBar;
	private ImageView webReload;
	private View backview;
	private Context context;
	private OnInitListener listener;

	/**
	 * Read on each progress callback. When it is false the bar is hidden instead of being updated,
	 * and refreshWeb uses it to decide the bar's visibility.
	 */
	private boolean showProgressBar = true;


	/**
	 * Receives load progress and replaces the page's alert, confirm and prompt with native
	 * dialogs.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
			if (showProgressBar) {
				progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			} else {
				// With no tag the bar fades out through hideProgressBar. In either case it is then
				// set GONE directly.
				if (TextUtils.isEmpty(tag)) {
					hideProgressBar();
					Log.e(CustomWebView.class.getSimpleName(), "progress bar is gone and hideProgressBar() has been invoked.");
				}
				Log.e(CustomWebView.class.getSimpleName(), "progress bar is gone and hideProgressBar() has not been invoked.");
				progressBar.setVisibility(GONE);
			}

			// The web view is shown at 100. The fade runs only when tag is empty, so a tagged view
			// keeps the bar state that setTag or the earlier branch gave it.
			if (newProgress >= 100) {
				webView.setVisibility(VISIBLE);
				if (TextUtils.isEmpty(tag)) {
					hideProgressBar();
					Log.e(CustomWebView.class.getSimpleName(), "newProgress >= 100, hideProgressBar() has been invoked.");
				}
			}

			super.onProgressChanged(view, newProgress);
		}

		;

		public void onReceivedTitle(WebView view, String title) {

			super.onReceivedTitle(view, title);
		}

		;

		// Returning true tells the WebView that the app answers the alert itself. The dialog
		// cannot be cancelled by tapping outside it, so the page's JsResult is settled only
		// through one of the two buttons.
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult jsResult) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
					.setTitle("鱼丸兑换")
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jsResult.confirm();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jsResult.cancel();
						}
					})
					.setCancelable(false);
			builder.setCancelable(false);
			if (!activity.isFinishing()) {
				builder.show();
			}
			return true;
		}

		// The page's confirm() returns true for the positive button and false for the negative
		// one.
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   final JsResult jsResult) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
					.setTitle("鱼丸兑换")
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jsResult.confirm();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jsResult.cancel();
						}
					})
					.setCancelable(false);
			builder.setCancelable(false);
			if (!activity.isFinishing()) {
				builder.show();
			}
			return true;
		}

		// No text field is shown, so the prompt is answered yes or no like the other two dialogs.
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			final JsResult jsResult = result;
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
					.setTitle("鱼丸兑换")
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jsResult.confirm();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jsResult.cancel();
						}
					})
					.setCancelable(false);
			builder.setCancelable(false);
			if (!activity.isFinishing()) {
				builder.show();
			}
			return true;
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Log.e("CustomWebView", "onPageFinished, " + (progressBar.getVisibility() == VISIBLE ? "ProgressBar可见" : "ProgressBar不可见"));
		}


		// Only a failed main-frame request whose URL lacks "mp4" shows the reload button and
		// backing view. A failed sub-resource such as an image, or a URL containing "mp4", leaves
		// the page as it is.
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			LogUtils.d("adam-testrequest-->" + request.getUrl() + "error-->" + error.getErrorCode());
			if (request.isForMainFrame() && request.getUrl().toString().indexOf("mp4") == -1) {
				webReload.setVisibility(VISIBLE);
				backview.setVisibility(View.VISIBLE);
			}
		}

		// Every branch returns true, so the WebView never loads a clicked link itself, and each
		// link opens another screen instead.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent;
			// For example, ".../view.php?act_id=12" opens DetailActivity with act_id "12",
			// act_type 3 and origin 10.
			if (url.contains("view.php") && url.contains("act_id")) {
				Uri uri = Uri.parse(url);
				String act_id = uri.getQueryParameter("act_id");

				intent = new Intent(activity, DetailActivity.class);
				intent.putExtra("act_id", act_id);
				intent.putExtra("act_type", 3);
				intent.putExtra("origin", 10);
				intent.putExtra("order_from", TAG_CUSTOM_WEB_VIEW);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
			} else if (url.indexOf("action=goto_out") != -1) {
				final Uri uri = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			} else {
				// The qq_id value falls back to "0" when it has not been stored.
				String qq_id = SPUtils.getString(activity, "qq_id", "0");
				// Both patterns are checked with matches(), so the whole URL must fit. The mobile
				// pattern is "tel:" followed by an 11-digit number starting with 1. The other
				// pattern is a 3-digit prefix, a dash and 8 digits, or a 4-digit prefix, a dash
				// and 7 or 8 digits.
				Pattern mobilePattern = Pattern.compile("^tel:1[0-9]\\d{9}");
				Pattern telPattern = Pattern.compile("^tel:(\\d{3}-\\d{8}|\\d{4}-\\d{7,8})");
				Matcher mobileMatcher = mobilePattern.matcher(url);
				boolean telMatches = telPattern.matcher(url).matches();
				boolean mobileMatches = mobileMatcher.matches();
				Log.e("matches", "url: " + url + ", mobileMatches: " + (mobileMatches ? "true" : "false"));
				Log.e("matches", "url: " + url + ", telMatches: " + (telMatches ? "true" : "false"));
				// A URL that already has a query gets the parameters joined with "&". Otherwise
				// they start with "?". The dialer test runs only in the second case, so a tel: URL
				// containing "?" falls through to goToMyBox.
				if (url.contains("?")) {
					if (HomeActivity.isAppHost(url)) {
						url += "&qq_id=" + qq_id + "&" + AppUtils.getCommonParams(activity);
					}
				} else {
					if (mobileMatches || telMatches) {
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						return true;
					} else if (HomeActivity.isAppHost(url)) {
						url += "?qq_id=" + qq_id + "&" + AppUtils.getCommonParams(activity);
					}
				}
				// A URL that is not on an app host reaches MyBoxActivity unchanged.
				goToMyBox(url);
			}
			return true;
		}
	};

	/**
	 * The other two constructors delegate here, so initWebView runs once for each instance.
	 */
	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWebView(context);
	}

	public CustomWebView(Context context) {
		this(context, null);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initWebView(Context context) {
		LogUtils.d("JavaScriptInterface", "CustomWebView");
		this.context = context;
		// A Context that is not an Activity makes this cast throw ClassCastException.
		activity = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.custom_webview, this, true);
		webView = (ScrollWebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webReload = (ImageView) findViewById(R.id.web_reload);
		backview = findViewById(R.id.backview);
		WebSettings webSettings = webView.getSettings();
		// The user agent becomes "babyweekend " followed by the stored agent, or "android" when
		// none is stored.
		String agent = SPUtils.getString(context, "save_agent", "android");
		webSettings.setUserAgentString("babyweekend " + agent);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// The database and geolocation paths share one private app directory named "database".
		String appCacheDir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(appCacheDir);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationDatabasePath(appCacheDir);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		// Page script reaches JavaScriptInterface as window.posts.
		webView.addJavascriptInterface(new JavaScriptInterface(), "posts");
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		webReload.setOnClickListener(this);

		// Places the reload button roughly mid-screen. The top margin is (height in dp - 55 - 200)
		// / 2 in dp, using integer division. For example, a height of 640 dp gives (640 - 255) / 2
		// = 192 dp, which is then converted to pixels.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int screenHeight = MyUtils.getHeight(activity);
		int refinedHeight = DensityUtils.px2dp(activity, screenHeight);
		int lucifer = (refinedHeight - 55 - 200) / 2;
		int screenWidth = MyUtils.getWidth(activity);
		int lucy = screenWidth / 2;
		layoutParams.setMargins(DensityUtils.px2dp(activity, lucy), DensityUtils.dp2px(activity, lucifer), 0, 0);
		webReload.setLayoutParams(layoutParams);
	}

	/**
	 * The listener is called only when the page invokes reloadFishball.
	 */
	public void setOnInitListener(OnInitListener listener) {
		this.listener = listener;
	}

	/**
	 * A non-empty tag stops the progress callbacks from fading the bar out.
	 */
	private String tag;


	public void initWeb(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Clears the error UI before reloading. The bar reappears only if showProgressBar is true.
	 */
	public void refreshWeb() {
		webReload.setVisibility(GONE);
		backview.setVisibility(View.GONE);
		progressBar.setVisibility(showProgressBar ? VISIBLE : GONE);
		webView.reload();
	}

	public void showProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
		progressBar.setVisibility(showProgressBar ? VISIBLE : GONE);
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * An overload of View.setTag that stores into the String field. A non-empty tag shows the bar,
	 * while null or "" hides it.
	 */
	public void setTag(String tag) {
		this.tag = tag;
		progressBar.setVisibility(!TextUtils.isEmpty(tag) ? View.VISIBLE : View.GONE);
		Log.e("CustomWebView", "setTag方法, " + (progressBar.getVisibility() == VISIBLE ? "ProgressBar可见" : "ProgressBar不可见"));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.web_reload) {
			refreshWeb();
		}
	}

	// Escapes text so it can be placed inside a single-quoted JavaScript string literal
	private static String escapeForJs(String text) {
		// A null input returns null, which string concatenation then writes into the script as
		// null.
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again. For example, it's becomes it\'s. U+2028 and U+2029 end a line inside a
		// JavaScript string literal, so they are escaped as well.
		return text.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}


	/**
	 * The WebView calls these methods on a background thread, so any call that touches webView is
	 * moved to the UI thread with webView.post or MyUtils.runOnUiThread.
	 */
	private class JavaScriptInterface {

		/**
		 * Holds the latest openLittleMarket outcome: "1" when the app was launched, "-1" when it
		 * is not installed, and "0" after a decoding error. It is reported back to the page
		 * through setLittleMarket.
		 */
		String ret = "0";

		@JavascriptInterface
		public void getPasteboard() {
			// The clipboard text is read on the calling thread and escaped before it is placed
			// inside quotes. The page must define setPasteboard to receive it.
			final String string = escapeForJs(AppUtils.getClipboard(activity));
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:setPasteboard('" + string + "')");
				}
			});
		}

		@JavascriptInterface
		public void getDeviceInfo() {
			final String model = DeviceUtils.getDeviceModel();
			// The stored device id defaults to "". It is passed together with the model to the
			// page's setDeviceInfo as two quoted arguments.
			final String udid = SPUtils.getString(activity, "phone_device_id", "");
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:setDeviceInfo('" + udid + "','" + model + "')");
				}
			});
		}

		@JavascriptInterface
		public void reloadFishball() {
			// Does nothing when the host has not registered a listener.
			if (listener != null) {
				listener.onInitData();
			}
		}

		@JavascriptInterface
		public void openImageBrowser(String str, int position, int type) {
			ArrayList<String> list = new ArrayList<>();
			String[] picArr = str.split("\\!\\@\\$");
			for (int i = 0; i < picArr.length; i++) {
				Log.e("cwt", "picArr=" + picArr[i]);
				String pic = type == 1 ? "https://" + picArr[i] : "http://" + picArr[i];
				list.add(pic);
			}
			Log.e("cwt", "picArr=" + picArr.toString());
			Log.e("cwt", "picList=" + list.toString());
			Intent intent = new Intent(activity, ImageShowActivity.class);
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("pathList", list);
			intent.putExtra("type", 4);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openWechat(String content) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text", content);
			clipboard.setPrimaryClip(clip);
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtils.e("openWechat", "ActivityNotFoundException e -> " + e.getMessage());
			}
		}

		@JavascriptInterface
		public void openItem(String act_ids) {
			Intent intent = new Intent(activity, DetailActivity.class);
			intent.putExtra("act_id", act_ids);
			intent.putExtra("act_type", 3);
			intent.putExtra("origin", 19);
			intent.putExtra("order_from", TAG_CUSTOM_WEB_VIEW);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openLetter() {
			Intent intent = new Intent(activity, MessageCenterActivity.class);
			intent.putExtra("open_type", 1);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openLittleMarket(final String json) {
			MyUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = URLDecoder.decode(URLDecoder.decode(json, "UTF-8"), "UTF-8");
						LogUtils.d("openLittleMarket", url);
						if (MyUtils.checkApkExist(activity, "com.ci123.littlemarket")) {
							ret = "1";
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							activity.startActivity(intent);
						} else {
							ret = "-1";
						}
					} catch (UnsupportedEncodingException e) {
						LogUtils.e("openLittleMarket", "UnsupportedEncodingException e -> " + e.getMessage());
						ret = "0";
						e.printStackTrace();
					}
					webView.loadUrl("javascript:setLittleMarket('" + ret + "')");
				}
			});
		}

		@JavascriptInterface
		public void getNaviHeight() {
			// The header map is read on the interface thread, and the JSON is built on the UI
			// thread. If a key is absent, JSONObject.put with a null value leaves that key out.
			final Map defaultHeader = AppUtils.getNaviHeight(activity);
			final JSONObject navheight = new JSONObject();
			MyUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String encodeUrl;
					try {
						navheight.put("status", defaultHeader.get("BW-STATUS"));
						navheight.put("navi", defaultHeader.get("BW-NAVI"));
						navheight.put("tabbar", defaultHeader.get("BW-TABBAR"));
						navheight.put("bottom", defaultHeader.get("BW-BOTTOM"));
						// The JSON is URL-encoded so that it cannot break the quoted argument. The
						// page must decode it inside setNaviHeight.
						encodeUrl = URLEncoder.encode(navheight.toString(), "UTF-8");
						webView.loadUrl("javascript:setNaviHeight('" + encodeUrl + "')");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			});
		}

		@JavascriptInterface
		public void openCoupon() {
			Intent intent = new Intent(activity, CouponActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openFishball() {
			Intent intent = new Intent(activity, MyBoxActivity.class);
			// Opens a fixed sign-in page in MyBoxActivity with the app's common parameters added.
			intent.putExtra("url", "http://www.weekend-app.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(activity));
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openAddress() {
			Intent intent = new Intent(activity, UserAddressListActivity.class);
			// The "from" extra tells the address list that it was opened from a web page.
			intent.putExtra("from", "webview");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openStore(String store_id) {
			LogUtils.d("openStore", "CustomWebView");
			Intent intent = new Intent(activity, TenantDetailActivity.class);
			LogUtils.d("wherewhere", "CustomWebView");
			intent.putExtra("store_id", store_id);
			intent.putExtra("origin", 12);
			intent.putExtra("appointment_source", TAG_CUSTOM_WEB_VIEW);
			MobclickAgent.onEvent(activity, "storeMark", "2");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openStore(String store_id, String storeOrigin) {
			LogUtils.d("openStore", "CustomWebView");
			Intent intent = new Intent(activity, TenantDetailActivity.class);
			LogUtils.d("wherewhere", "CustomWebView");
			intent.putExtra("store_id", store_id);
			intent.putExtra("origin", 12);
			if (MyUtils.isInt(storeOrigin)) {
				intent.putExtra("storeOrigin", Integer.valueOf(storeOrigin).intValue());
			}
			intent.putExtra("appointment_source", TAG_CUSTOM_WEB_VIEW);
			MobclickAgent.onEvent(activity, "storeMark", "2");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void openBusiness(String store_id) {
			if (!MyUtils.isInt(store_id)) {
				return;
			}
			Intent intent = new Intent(activity, StoreDetailActivity.class);
			intent.putExtra("store_id", Integer.parseInt(store_id));
			intent.putExtra("origin", 17);
			MobclickAgent.onEvent(activity, "storeMark", "1");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
		}

		@JavascriptInterface
		public void callTelephone(String number, String store_id) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			String tempUrl = "http://www.weekend-app.example/ios/weekend/store_mobile.php?mobile=105"
					+ "&version=" + AppUtils.getIntVersionName(activity)
					+ "&user_id=" + SPUtils.getString(activity, "user_id", "0")
					+ "&store_id=" + store_id;
			HttpUtils.getInstance(activity).doAsyncGet(tempUrl, new JsonHttpResponseHandler());
		}
	}

	/**
	 * Implemented by the host screen to reload its data when the page calls reloadFishball.
	 */
	public interface OnInitListener {
		void onInitData();
	}

	/**
	 * Set in initWebView from the same Context as context. Every screen launch and dialog in this
	 * class goes through it.
	 */
	private Activity activity;

	private void goToMyBox(String url) {
		// Every link that shouldOverrideUrlLoading does not otherwise handle ends here and opens
		// in a new MyBoxActivity instead of this view.
		LogUtils.d("fyx", "goToMyBox-->" + url);
		Intent intent = new Intent(activity, MyBoxActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
	}

	private void hideProgressBar() {
		// Fades the bar from full to zero opacity over 500 ms. fillAfter keeps it transparent
		// after the fade, and it is set GONE when the animation ends.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				progressBar.setVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		progressBar.startAnimation(alphaAnimation);
	}
}
