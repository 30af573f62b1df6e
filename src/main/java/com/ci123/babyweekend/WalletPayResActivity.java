/*
 * Shows the screen after a successful payment, built entirely from a JSON string passed in the
 * launching intent under "result". onCreate parses that string once into the shared field result.
 * It then either fetches a delivery address, when need_address is 1, or builds one row per voucher
 * code with optional QR dialogs; tips, name and ticket name are filled in on both paths. One
 * second later a Handler message may reveal the redbag button and open the share screen, using the
 * redbag and shareInfo fields set at the end of onCreate. Back, redbag and use-voucher clicks all
 * route through onClick, and leaving the screen always reports result code 1.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPayResActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvRes ;
	private TextView tvName ;
	private TextView tvTicket ;
	private ImageView ivRes ;
	private LinearLayout llRes ;
	private LinearLayout llList ;
	private ImageView redBtn ;
	private RelativeLayout rlShowAddress ;
	private TextView tvUseName ;
	private TextView tvUserPhone ;
	private TextView tvUserAddress ;
	private ImageView ivQRCode ;
	private TextView tvQRCommend;
	private TextView tvTips ;
	private TextView tvHadUseTip ;
	private View tipsDivider ;
	private View tvUseQuan ;
	private ImageView ivBack ;
	/**
	 * redbag and shareInfo are read from result at the end of onCreate and used later by the
	 * delayed handler and the redbag click; each is null when its key is absent.
	 */
	private JSONObject redbag =null ;
	private JSONObject shareInfo = null ;
	/**
	 * Parsed payment response that onCreate and onClick read from; the QR dialog also re-reads its
	 * data array by row index.
	 */
	private JSONObject result = null ;
	private Activity activity;
	/**
	 * pay_id taken from the response and sent as a query parameter when fetching the address.
	 */
	private String payId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		activity = this;

		tvRes = (TextView) findViewById(R.id.tv_res);
		tvName = (TextView) findViewById(R.id.tv_act_name);
		tvTicket = (TextView) findViewById(R.id.tv_ticket_name);

		ivRes = (ImageView) findViewById(R.id.iv_res);
		llRes = (LinearLayout) findViewById(R.id.ll_res);
		llList = (LinearLayout) findViewById(R.id.ll_quan_list);

		ivBack = (ImageView) findViewById(R.id.back);
		redBtn = (ImageView) findViewById(R.id.red_btn);

		rlShowAddress = (RelativeLayout) findViewById(R.id.rl_show_address);
		tvUseName = (TextView)findViewById(R.id.tv_use_name);
		tvUserPhone = (TextView)findViewById(R.id.tv_user_phone);
		tvUserAddress = (TextView) findViewById(R.id.tv_user_address);

		ivQRCode  = (ImageView) findViewById(R.id.iv_qr_code);
		tvQRCommend = (TextView) findViewById(R.id.tv_qr_commend);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		tvHadUseTip = (TextView) findViewById(R.id.tv_had_use_tip);
		tipsDivider = findViewById(R.id.tips_divider);

		tvUseQuan = findViewById(R.id.tv_use_quan);


		ivBack.setOnClickListener(this);

		redBtn.setOnClickListener(this);

		llRes.setVisibility(View.VISIBLE);

		// The result block always gets the success image; this screen has no failure branch.
		ivRes.setImageResource(R.drawable.wx_pay_success);

		try {
			result = new JSONObject(getIntent().getStringExtra("result"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		payId = result.optString("pay_id");
		// When need_address is 1 the address panel starts hidden and appears only if the async
		// fetch returns complete fields; voucher rows and the bottom QR are not built on this
		// path.
		if (result.optInt("need_address") == 1){
			rlShowAddress.setVisibility(View.GONE);
			requestAddressInfo();
		}else {
			JSONArray data = result.optJSONArray("data");
			int length = data.length();
			LayoutInflater blInflater = LayoutInflater.from(activity);
			for (int i = 0; i < length; i++) {
				final JSONObject dat = data.optJSONObject(i);
				View itemView = blInflater.inflate(R.layout.quan_list_item_res, null);
				TextView tv_ = (TextView) itemView.findViewById(R.id.tv_quan);
				tv_.setTypeface(Typeface.DEFAULT_BOLD);
				tv_.setText(dat.optString("code"));
				// With exactly one code, the row's own QR icon is made INVISIBLE so it keeps its
				// space, and the large QR below is used instead. With several codes, each row
				// whose qr_code is non-empty gets a tappable icon.
				if(length == 1){
					itemView.findViewById(R.id.iv_qr_code).setVisibility(View.INVISIBLE);
					itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
				}else{
					if ("".equals(dat.optString("qr_code"))) {
						itemView.findViewById(R.id.iv_qr_code).setVisibility(View.GONE);
					}else{
						itemView.findViewById(R.id.iv_qr_code).setVisibility(View.VISIBLE);
						// The row index is stored as the tag so the listener can find the matching
						// entry again; for example, the third row carries tag 2 and reads data[2].
						itemView.setTag(i);
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final AlertDialog addDlg = new AlertDialog.Builder(activity).create();
								addDlg.show();
								addDlg.setCanceledOnTouchOutside(true);
								addDlg.getWindow().setContentView(R.layout.qr_code_dialog);
								TextView tv_quanhao = (TextView) addDlg.findViewById(R.id.tv_qrcode_dialog_quanhao);
								ImageView tv_erweima = (ImageView) addDlg.findViewById(R.id.iv_qrcode_dialog_erweima);
								TextView tv_title = (TextView) addDlg.findViewById(R.id.tv_qr_title);
								int index = Integer.parseInt(v.getTag().toString());
								JSONObject dat = result.optJSONArray("data").optJSONObject(index);
								tv_quanhao.setText(dat.optString("code"));
								tv_title.setText(result.optString("name"));
								Bitmap bitmap = QRCodeUtil.createQRImage(dat.optString("qr_code"), DensityUtils.dp2px(activity,230));
								tv_erweima.setImageBitmap(bitmap);
								tv_erweima.setScaleType(ImageView.ScaleType.FIT_XY);
								// Brightness is set to 255 while the 230dp QR is shown, and is set
								// again with -1 only when the dialog is cancelled.
								Utils.changeAppBrightness(activity, 255);
								addDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Utils.changeAppBrightness(activity, -1);
									}
								});
							}
						});
					}
				}
				llList.addView(itemView);
			}
			// For a single code, the 143dp bottom QR is shown only when qr_code is non-empty, and
			// the use-voucher button only if show_btn is also 1; with zero or several codes the
			// button is never shown.
			if (data.length() == 1){
				JSONObject jsonObject = data.optJSONObject(0);
				if ("".equals(jsonObject.optString("qr_code"))) {
					tvQRCommend.setVisibility(View.GONE);
					ivQRCode.setVisibility(View.GONE);
					tvUseQuan.setVisibility(View.GONE);
				}else{
					tvQRCommend.setVisibility(View.VISIBLE);
					ivQRCode.setVisibility(View.VISIBLE);
					Bitmap bitmap = QRCodeUtil.createQRImage(jsonObject.optString("qr_code"), DensityUtils.dp2px(activity,143));
					ivQRCode.setImageBitmap(bitmap);
					if (result.optInt("show_btn") == 1){
						tvUseQuan.setVisibility(View.VISIBLE);
						tvUseQuan.setOnClickListener(this);
					}else {
						tvUseQuan.setVisibility(View.GONE);
					}
				}
			}else {
				tvUseQuan.setVisibility(View.GONE);
			}
		}

		// The tips text and its divider are shown or hidden together, depending on whether tips is
		// empty.
		if (TextUtils.isEmpty(result.optString("tips"))){
			tipsDivider.setVisibility(View.GONE);
			tvTips.setVisibility(View.GONE);
		}else {
			tvTips.setText(result.optString("tips"));
			tipsDivider.setVisibility(View.VISIBLE);
			tvTips.setVisibility(View.VISIBLE);
		}

		tvName.setText(result.optString("name"));
		tvTicket.setText(result.optString("ticket_name"));
		tvRes.setText("支付成功");

		redbag = result.optJSONObject("redbag");
		shareInfo = result.optJSONObject("share_info");

		// The 1000 ms delay lets the result screen appear before the redbag button is revealed or
		// the share screen opens on top.
		handler.sendEmptyMessageDelayed(1,1000);

	}

	/**
	 * Handles only what == 1. Shows the redbag button when show_redbag is the string "1", and
	 * starts PayResultShareActivity when share_info is non-empty with show == 1, passing its
	 * fields plus act_id.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				if (redbag != null && "1".equals(redbag.optString("show_redbag"))){
					redBtn.setVisibility(View.VISIBLE);
				}
				if (shareInfo!=null && shareInfo.length()>0 &&
						shareInfo.optInt("show") == 1) {
					Intent intent = new Intent(activity, PayResultShareActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", shareInfo.optInt("type"));
					bundle.putString("tips", shareInfo.optString("tips"));
					bundle.putString("url", shareInfo.optString("url"));
					bundle.putString("pic", shareInfo.optString("pic"));
					bundle.putString("title", shareInfo.optString("title"));
					bundle.putString("content", shareInfo.optString("content"));
					bundle.putString("id", result.optString("act_id"));
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);

				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the GET query from the app version, stored user_id and crc_qq (both default "0"),
	 * mix_id (default empty) and payId. The panel is shown only when ret == 1 and p_name, c_name
	 * and street are all non-empty; any other response, or a failure, leaves it hidden.
	 */
	private void requestAddressInfo(){
		//支付成功时，返回时要刷新地址数据
		String ver = AppUtils.getIntVersionName(activity);
		String user_id = SPUtils.getString(activity,"user_id", "0");
		String crc = SPUtils.getString(activity,"crc_qq","0");
		String pageUrl = "http://www.app-host.example/ios/weekend/address_info_v13.php?mobile=105"+"&version="+ver+"&user_id="+user_id+"&crc_qq="+crc+"&pay_id="+payId+"&mix_id="+SPUtils.getString(activity,"mix_id","");
		HttpUtils httpUtils = HttpUtils.getInstance(activity);
		httpUtils.doAsyncGet(pageUrl, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				if(response != null && response.optInt("ret") == 1){

					JSONObject data = response.optJSONObject("data");
					if(data != null && !TextUtils.isEmpty(data.optString("p_name"))
							&& !TextUtils.isEmpty(data.optString("c_name"))
							&& !TextUtils.isEmpty(data.optString("street"))) {
						tvUseName.setText(data.optString("recvname"));
						tvUserPhone.setText(data.optString("mobile"));
						StringBuilder str = new StringBuilder();
						// This is a substring test on the dash-joined list: a p_name such as "上海"
						// matches, so the address starts at c_name, while any other province name
						// is put in front.
						if ("北京-上海-重庆-天津-海外".contains(data.optString("p_name"))) {
							str.append(data.optString("c_name"));
							str.append(data.optString("a_name"));
							str.append(data.optString("s_name"));
						} else {
							str.append(data.optString("p_name"));
							str.append(data.optString("c_name"));
							str.append(data.optString("a_name"));
							str.append(data.optString("s_name"));
						}
						str.append(data.optString("street"));
						tvUserAddress.setText(str.toString());
						rlShowAddress.setVisibility(View.VISIBLE);
					}


				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				onBackPressed();
				break;
			case R.id.red_btn:
				// Opens PostShareActivity with the redbag fields; pic is passed twice, as head and
				// as image, and redbag_id is prefixed with "redbag=".
				Intent intent = new Intent(activity,PostShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",redbag.optString("url"));
				bundle.putString("title",redbag.optString("title"));
				bundle.putString("msg",redbag.optString("content"));
				bundle.putString("head",redbag.optString("pic"));
				bundle.putString("pid","redbag="+redbag.optString("redbag_id"));
				bundle.putString("image",redbag.optString("pic"));

				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
				break;
			case R.id.tv_use_quan:
				if (result != null){
					JSONArray quanData = result.optJSONArray("data");
					if (quanData != null && quanData.length() == 1){
						// The button is hidden while the request runs, so it cannot be tapped
						// again. It comes back on failure or a non-1 ret, and on success the
						// used-time tip replaces it.
						tvUseQuan.setVisibility(View.INVISIBLE);
						ToastUtils.showToast(activity, "正在验券……");
						Map<String,String> params = new HashMap<>();
						params.put("code",quanData.optJSONObject(0).optString("code"));
						params.put("user_id", SPUtils.getString(activity, "user_id", "0"));
						HttpUtils.getInstance(activity).doAsyncPost("http://www.app-host.example/ios/weekend/use_code_offline.php", params, new ArrayList<>(), new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(int statuCode, Header[] headers, JSONObject response) {
								super.onSuccess(statuCode, headers, response);
								LogUtils.i("xys", "点击用券返回："+response);
								if (null != response && response.optInt("ret") == 1) {
									ToastUtils.showToast(activity, response.optString("msg"));
									tvUseQuan.setVisibility(View.GONE);
									tvHadUseTip.setVisibility(View.VISIBLE);
									tvHadUseTip.setText("验券时间："+response.optString("time"));
								}else{
									ToastUtils.showToast(activity, "验券失败！");
									tvUseQuan.setVisibility(View.VISIBLE);
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
								super.onFailure(statusCode, headers, e, errorResponse);
								ToastUtils.showToast(activity, "连接网络失败！");
								tvUseQuan.setVisibility(View.VISIBLE);
							}

						});
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the address info when request 1001 returns with result code 1.
		if (requestCode == 1001 && resultCode == 1) {
			requestAddressInfo();
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 1 is set on every back navigation, including the back button, which calls
		// this method.
		setResult(1);
		activity.finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}
}
