/*
 * Handles requests that WeChat sends into the app, opening the app and then routing to a screen
 * chosen by the data in a mini-program message. onReq passes only show-message requests to
 * openApp. openApp starts the app's launch activity first, then parses extInfo as three key=value
 * pairs: type, id and url. The type value picks the target activity and the extras it gets, and
 * several branches also read stored user and city values through SPUtils and record a
 * MobclickAgent event. isAppStart only feeds a log line.
 */
package com.ci123.babyweekend.wxapi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.OrderListActivity;
import com.ci123.babyweekend.PostDetailActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class WXEntryActivity extends WXCallbackActivity {

	/**
	 * Captured when the activity object is built; every intent below is started through this
	 * shared context rather than through the activity itself.
	 */
	Context context= MyApplication.context;

	@Override
	public void onReq(BaseReq baseReq) {
		// The superclass handler runs first, so its own processing of the request happens before
		// any routing.
		super.onReq(baseReq);
		LogUtils.d("WXEntryActivity","回调1");
		if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
			openApp((ShowMessageFromWX.Req) baseReq);
		}
	}

	public void openApp(ShowMessageFromWX.Req req) {
		WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
		LogUtils.e("openApp" , "小程序数据=" + obj.extInfo.toString());
		LogUtils.e("openApp" , "isAppStart=" + isAppStart(context));
		//启动当前应用
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		context.startActivity(launchIntent);


		// extInfo: type=...&id=...&url=...
		String str1[] = obj.extInfo.split("&");
		String str2[] = str1[0].split("=", 2);
		String str3[] = str1[1].split("=", 2);
		String str4[] = str1[2].split("=", 2);
		String push_type = str2[1];
		String push_id = str3[1];
		String push_url = str4[1];
		LogUtils.e("cwt","pushType=" + push_type+" , "+"pushId=" + push_id+" , "+"pushUrl=" + push_url);
		if ("4".equals(push_type)){
			Intent intent = new Intent(context, PostDetailActivity.class);
			// Each routed intent sets FLAG_ACTIVITY_NEW_TASK because it is started from the shared
			// context rather than from an activity.
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("post_id", push_id);
			context.startActivity(intent);
		}else if ("1".equals(push_type)){
			Intent intent = new Intent(context, MessageCenterActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("open_type", 1);
			context.startActivity(intent);
		}else if ("3".equals(push_type)){
			// Stays empty if decoding fails, so the web screen then receives an empty url.
			String new_url = "";
			String city_id = SPUtils.getString(context , "home_city_code","0");
			String user_id = SPUtils.getString(context , "user_id","0");
			String qq_id = SPUtils.getString(context , "qq_id","0");
			String version = com.ci123.babyweekend.util.AppUtils.getIntVersionName(context);
			try {
				new_url = URLDecoder.decode(push_url,"UTF-8");
				LogUtils.e("openApp", "newPushUrl=" + new_url);
				// Appends the tracking parameters with '&' when the decoded url already has a
				// query, and otherwise starts one with '?'; e.g. "p.php?a=1" becomes
				// "p.php?a=1&mobile=105&city_id=...".
				if (new_url.contains("?")) {
					new_url = new_url + "&mobile=105&city_id=" + city_id + "&user_id=" + user_id + "&qq_id=" + qq_id + "&version=" + version;
				}else {
					new_url = new_url + "?mobile=105&city_id=" + city_id + "&user_id=" + user_id + "&qq_id=" + qq_id + "&version=" + version;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(context, MyBoxActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", new_url);
			context.startActivity(intent);
		}else if ("5".equals(push_type)){
			Intent intent = new Intent(context, DetailActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("act_type","3");
			intent.putExtra("act_id",push_id);
			intent.putExtra("origin",30);
			intent.putExtra("order_from","微信");
			context.startActivity(intent);
		}else if ("6".equals(push_type)){
			Intent intent = new Intent(context, OrderListActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", 2);
			intent.putExtra("title", "待出行");
			context.startActivity(intent);
		}else if ("100".equals(push_type)){
			MobclickAgent.onEvent(context, "homeTheme", "2");
			String user_id = SPUtils.getString(context, "user_id", "");
			String version = AppUtils.getIntVersionName(context);
			String url = "http://www.family-outings.example/weekend/view/theme/theme.php?mobile=105&version="+version+"&user_id="+user_id+"&theme_id="+push_id;
			Intent intent = new Intent(context, MyBoxActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}else if ("101".equals(push_type)){
			MobclickAgent.onEvent(context, "userCakeBook", "3");
			String user_id = SPUtils.getString(context, "user_id", "");
			String version = AppUtils.getIntVersionName(context);
			// Unlike the type 3 branch, a missing city code falls back to "40000" here.
			String city_id = SPUtils.getString(context, "home_city_code", "40000");
			String url = "http://www.family-outings.example/weekend/view/theme/cake.php?user_id="+user_id+"&version="+version+"&mobile=105&city_id="+city_id;
			Intent intent = new Intent(context, MyBoxActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}else if ("102".equals(push_type)){
			Intent intent = new Intent(context, CouponActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else if ("11".equals(push_type)){
			try {
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
				// If the id is not a number, parseInt throws before the event is logged or the
				// screen starts, so nothing opens.
				intent.putExtra("store_id", Integer.parseInt(push_id));
				intent.putExtra("origin", 30);
				MobclickAgent.onEvent(context, "storeMark", "1");
				context.startActivity(intent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else if ("12".equals(push_type)){
			Intent intent = new Intent(context, TenantDetailActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			LogUtils.d("wherewhere","WXEntryActivity");
			// The id goes in as a string here, while the type 11 branch sends it as an int under
			// the same key.
			intent.putExtra("store_id", push_id);
			intent.putExtra("origin", 30);
			intent.putExtra("appointment_source", "微信");
			MobclickAgent.onEvent(context, "storeMark", "2");
			context.startActivity(intent);
		}else {
			// Any unrecognised type opens no extra screen and resets the stored from_push value to
			// 0.
			SPUtils.putInt(context , "from_push" , 0);
		}
	}
	/**
	 * Looks at up to ten running tasks and returns true for the first task whose top and base
	 * activities are both present and either one belongs to the app's package; returns false if
	 * the service is unavailable.
	 */
	@RequiresApi(api = Build.VERSION_CODES.Q)
	private boolean isAppStart(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null){
			return false;
		}
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo info : list) {
			ComponentName topActivity = info.topActivity;
			ComponentName baseActivity = info.baseActivity;
			if (topActivity != null && baseActivity != null && (topActivity.getPackageName().equals("com.ci123.babyweekend")
					|| baseActivity.getPackageName().equals("com.ci123.babyweekend"))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
