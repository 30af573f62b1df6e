/*
 * Lets the user add a travel companion or edit one taken from a locally cached list. It checks the
 * name, the birthday and an ID card number (optional or required) before posting the record to a
 * server. onCreate reads the mode (1 add, 2 edit), the list position and the ID-required flag from
 * the launching Intent; in edit mode it fills the form from the cached "travel_list" JSON array. A
 * valid 18-character ID number fills in sex, birthday and adult/child, and the other rows open
 * pickers. Submitting posts on a background thread and passes the reply to a main-thread Handler,
 * which on success overwrites the cache and finishes with result code 1.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.interfaces.TravelListListener;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.IDCardUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TravelAddActivity extends SwipeBaseActivity implements View.OnClickListener{
	private Activity activity;
	private LinearLayout llStage;//成人or儿童
	private LinearLayout llSex;//性别
	private LinearLayout llBirth;//生日
	private EditText etName;//姓名
	private EditText etIdCard;//身份证号
	private TextView tvStage;//成人or儿童
	private TextView tvSex;//性别
	private TextView tvBirth;//生日
	private Button btSure;
	private ImageView ivBack;
	private TextView tvTitle;
	private RelativeLayout top;

	private ProgressDialog pd;
	private TravelListListener listener;

	private String uid;//用户id
	/**
	 * Set from the "type" Intent extra in onCreate; the handler reads it to decide whether to
	 * record the server's returned people_id.
	 */
	private int type = 1;//1代表添加，2代表修改
	private int position = 0;//修改的位置
	/**
	 * Stays "0" in add mode, so the request sends people_id=0; in edit mode it holds the existing
	 * id copied from the cached entry.
	 */
	private String pid = "0";//修改的出行人id
	/**
	 * Returned to the caller as the "new_pid" extra in onBackPressed, even when the activity
	 * closes without a successful save.
	 */
	private String newPid = "0";//要添加或修改的id
	/**
	 * Guards addTravelUser against a second submit while one is in flight; every early validation
	 * return and the worker thread reset it.
	 */
	private boolean isSending = false;
	private boolean needIdCard = false;//是否需要身份证号
	/**
	 * Passed to setResult; stays 0 unless the server reply carried ret "1" and a non-empty data
	 * array.
	 */
	private int resCode = 0;

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on the main thread; what 1 carries the parsed reply and what 10 means the post
	 * returned null.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					JSONObject object = (JSONObject)msg.obj;
					String ret = object.optString("ret");
					String message = object.optString("msg");
					// In add mode newPid takes the server's people_id before ret is checked, so a
					// failed reply can still change it.
					if(type == 1)
						newPid = object.optString("people_id");
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					// Only a success code with a non-empty data array updates the cache and closes
					// the screen; any other reply shows only the server message and keeps the form
					// open.
					if("1".equals(ret)){
						JSONArray array = object.optJSONArray("data");
						if(array != null && array.length() > 0){
							LogUtils.i("cwt", "数据="+array);
							FileUtils.saveJSONArrayData(activity, "travel_list", array);
							resCode = 1;
							onBackPressed();
						}
					}
					break;
				case 10:
					ToastUtils.showToast(activity, "操作失败！");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ImmersiveHelper.optimize(this, new OnNotchCallBack() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				// On notch devices the top bar is pushed down by the notch height plus 20 pixels
				// so it is not covered.
				if(notchProperty.isNotchEnable()){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
					params.topMargin = notchProperty.getNotchHeight() + 20;
					top.setLayoutParams(params);
				}
			}
		}, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
			@Override
			public void onOptimized(int i, boolean b, int i1) {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_add);
		activity = this;
		top = (RelativeLayout)findViewById(R.id.top);
		pd = new ProgressDialog(activity);
		uid = SPUtils.getString(activity, "user_id", "0");
		// Missing extras default to add mode, position 0 and an optional ID number.
		type = getIntent().getIntExtra("type", 1);//1代表添加，2代表修改
		position = getIntent().getIntExtra("position", 0);//修改的位置
		needIdCard = getIntent().getBooleanExtra("needIdCard", false);

		ivBack = (ImageView) findViewById(R.id.back);
		etName = (EditText)findViewById(R.id.et_name);
		etIdCard = (EditText)findViewById(R.id.et_id_card);
		tvStage = (TextView)findViewById(R.id.tv_stage);
		tvSex = (TextView)findViewById(R.id.tv_sex);
		tvBirth = (TextView)findViewById(R.id.tv_birth);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		btSure = (Button)findViewById(R.id.bt_sure);
		llStage = (LinearLayout)findViewById(R.id.ll_stage);
		llSex = (LinearLayout)findViewById(R.id.ll_sex);
		llBirth = (LinearLayout)findViewById(R.id.ll_birth);
		//设置输入的类型
		etIdCard.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				// Reports a text input type so the keyboard can offer the letter X, while
				// getAcceptedChars still filters out all other letters.
				return InputType.TYPE_CLASS_TEXT;//设置文本类型
			}
			@Override
			protected char[] getAcceptedChars() {
				// Digits plus x and X, since the final check character of an 18-character ID
				// number may be X.
				char[] data = {'0', '1','2', '3','4','5','6','7','8','9','x','X'};
				return data;
			}
		});
		if(needIdCard)
			etIdCard.setHint("必填");
		else
			etIdCard.setHint("非必填");
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		// Starts the birthday at today's date so the field is never empty in add mode; edit mode
		// overwrites it below.
		tvBirth.setText(LocalDateTime.now().format(formatter));

		ivBack.setOnClickListener(this);
		llStage.setOnClickListener(this);
		llSex.setOnClickListener(this);
		llBirth.setOnClickListener(this);
		btSure.setOnClickListener(this);

		// Edit mode assumes the cached array exists and holds an entry at the given position.
		JSONArray array = FileUtils.readJsonArrayData(activity, "travel_list");
		if (type == 2) {
			JSONObject object = array.optJSONObject(position);
			tvTitle.setText("修改出行人");
			btSure.setText("修改");

			pid = object.optString("people_id");
			etName.setText(object.optString("name"));
			// Server flags map as is_baby "0" to adult and anything else to child, and sex "0" to
			// female and anything else to male; addTravelUser applies the reverse mapping when
			// sending.
			tvStage.setText("0".equals(object.optString("is_baby")) ? "成人" : "儿童");
			tvSex.setText("0".equals(object.optString("sex")) ? "女" : "男");
			tvBirth.setText(object.optString("birthday"));
			etIdCard.setText(object.optString("id_card"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		etIdCard.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String idcard = etIdCard.getText().toString();
				// Runs on every edit but only acts once the text is exactly 18 characters and
				// passes the validator, so partial input leaves the fields alone.
				if(idcard.length() == 18 && IDCardUtils.IDCardValidate(idcard)){
					// The 17th character gives the sex: an even digit means female and an odd one
					// male, e.g. 3 gives "男".
					String substring = idcard.substring(16, 17);
					int i = Integer.parseInt(substring);
					//计算性别
					tvSex.setText(i % 2 == 0 ? "女" : "男");
					//计算生日
					substring = idcard.substring(6, 14);
					String birth = substring.substring(0, 4);
					birth += "-"+substring.substring(4, 6);
					birth += "-"+substring.substring(6, 8);
					tvBirth.setText(birth);
					//计算儿童成人
					LocalDateTime now = LocalDateTime.now();
					int year = now.getYear();
					// Age is taken from the year alone: a birth year 17 years before the current
					// year gives 17, shown as "儿童", while 18 or more shows "成人", whatever the
					// month and day.
					int error = year - Integer.parseInt(substring.substring(0, 4));
					tvStage.setText(error < 18 ? "儿童" : "成人");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.ll_stage:
				String[] data1 = new String[]{"成人", "儿童"};
				showItemSelector(tvStage, data1);
				break;
			case R.id.ll_sex:
				String[] data2 = new String[]{"男", "女"};
				showItemSelector(tvSex, data2);
				break;
			case R.id.ll_birth:
				showDateSelector();
				break;
			case R.id.bt_sure:
				addTravelUser();
				break;
			default:
				break;
		}
	}

	/**
	 * 添加或修改出行人
	 */
	private void addTravelUser(){
		// Checks run in order (name, birthday, ID number), and each failure clears isSending so
		// the user can retry.
		if(isSending) return;
		isSending = true;
		String name = etName.getText().toString().trim();
		String idCard = etIdCard.getText().toString().trim();
		String is_baby = "成人".equals(tvStage.getText().toString()) ? "0" : "1";
		String sex = "男".equals(tvSex.getText().toString()) ? "1" : "0";
		String birth = tvBirth.getText().toString();
		if(TextUtils.isEmpty(name)){
			isSending = false;
			ToastUtils.showToast(activity, "姓名不能为空");
			return;
		}
		// Rejects an empty birthday or the all-zero placeholder date.
		if(birth == null || birth.length() <= 0 || "0000-00-00".equals(birth)){
			isSending = false;
			ToastUtils.showToast(activity, "生日不能为空");
			return;
		}
		// A non-empty ID number must always pass the validator; an empty one is rejected only when
		// the launching screen set needIdCard.
		if(!TextUtils.isEmpty(idCard)){
			if(!IDCardUtils.IDCardValidate(idCard)){
				isSending = false;
				ToastUtils.showToast(activity,"身份证号码格式不正确");
				LogUtils.i("xys", IDCardUtils.getErrorInfo());
				return;
			}
		}else if(needIdCard){
			isSending = false;
			ToastUtils.showToast(activity,"身份证号码不能为空");
			return;
		}
		pd.setMessage("正在处理...");
		pd.show();

		// The app version is added to the query string; the form fields travel as POST parameters.
		final String url = "https://www.travel-app.example/ios/weekend/add_people.php?mobile=105&version="
				+ AppUtils.getIntVersionName(activity);
		LogUtils.d("我是传递过去的url", url);
		//新增出行人需要传递的参数
		final List<NameValuePair> params=new ArrayList<>();
		params.add(new BasicNameValuePair("user_id",uid));
		params.add(new BasicNameValuePair("people_id",pid));
		params.add(new BasicNameValuePair("name",name));
		params.add(new BasicNameValuePair("is_baby",is_baby));
		params.add(new BasicNameValuePair("sex",sex));
		params.add(new BasicNameValuePair("birthday",birth));
		params.add(new BasicNameValuePair("id_card",idCard));


		new Thread(new Runnable() {
			@Override
			public void run() {
				// The synchronous post blocks this worker thread; a null result counts as failure
				// and is reported through message 10.
				JSONObject object = HttpUtils.getInstance(activity).doSyncPost(url, params);
				isSending = false;
				pd.dismiss();
				if (object != null) {
					Message message = Message.obtain();
					message.what = 1;
					message.obj = object;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	/**
	 * 显示选择器
	 * @param tv
	 * @param items
	 */
	private void showItemSelector(final TextView tv , final String[] items){
		MyDialog myDialog = new MyDialog(activity, R.style.MyDialog);

		myDialog.setMyItems(items);
		myDialog.setMyDialogItemClickListener(new MyDialog.MyDialogItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first two positions are handled, which matches the two-item arrays
				// built in onClick; any other position leaves the text unchanged.
				switch (position) {
					case 0:
						tv.setText(items[0]);
						break;
					case 1:
						tv.setText(items[1]);
						break;
					default:
						break;
				}
			}
		});
		myDialog.show();
	}

	/**
	 * 显示日期选择器
	 */
	private void showDateSelector(){
		// Opens the picker on the current birthday text, or on today's date if the field is empty.
		String oldTime = tvBirth.getText().toString().length() > 0 ? tvBirth.getText().toString() :
			new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		final MyDialog myDialog = new MyDialog(activity, R.style.MyDialog);
		myDialog.setMyTitle("选择生日");
		myDialog.setMyTimePicker(activity, oldTime);
		myDialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
			@Override
			public void onClick(View view, TextView tvContent) {
				switch (view.getId()) {
					case R.id.dialog_ok:
						// Only the OK button writes the picked date back; other clicks leave the
						// birthday unchanged.
						String content = myDialog.getTimeString();
						if(!tvBirth.getText().equals(content)){
							tvBirth.setText(content);
						}
						break;
					default:
						break;
				}
			}
		});
		myDialog.show();
	}
	
	@Override
	public void onBackPressed(){
		// Replaces the default back behaviour so the caller always gets resCode and new_pid, with
		// a slide-out animation instead of the system transition.
		Intent intent = new Intent();
		intent.putExtra("new_pid", newPid);
		setResult(resCode, intent);
		activity.finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session timing for analytics is started here and ended in onPause, keyed by the
		// class's canonical name.
		MobclickAgent.onPageStart(this.getClass().getCanonicalName());//友盟统计
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getCanonicalName());//友盟统计
		MobclickAgent.onPause(this);//友盟统计
	}
}
