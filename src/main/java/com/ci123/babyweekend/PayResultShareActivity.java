/*
 * Short-lived share prompt. onCreate reads the share url, title, content, picture, type and id
 * from the Intent extras and appends user and activity parameters to the url, and the share button
 * forwards them to PostShareActivity. Tapping the root layout closes it, and onResume closes it on
 * any return after the first visit. MobclickAgent records page start and end in onResume and
 * onPause.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class PayResultShareActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private String url;
	private String title;
	private String pic;
	private String content;
	private int type = 0;
	private int visitNum = 0;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result_share);
		activity = this;

		// The extras must exist and must hold "url", because url.contains is called on it
		// directly.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		title = bundle.getString("title");
		content = bundle.getString("content");
		pic = bundle.getString("pic");
		type = bundle.getInt("type");
		id = bundle.getString("id");

		findViewById(R.id.ll_root).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		TextView tv_share = (TextView)findViewById(R.id.tv_share);
		tv_share.setText(bundle.getString("tips"));

		// Chooses '?' or '&' so the extra parameters join any existing query; for example,
		// "a.php?x=1" becomes "a.php?x=1&mobil=105&user_id=..." while "a.php" gets
		// "?mobil=105...".
		if(url.contains("?")){
			url+="&mobil=105&user_id="+ SPUtils.getString(activity, "user_id", "0")+"&act_id="+id
					+"&version="+AppUtils.getIntVersionName(activity);
		}else{
			url+="?mobil=105&user_id="+ SPUtils.getString(activity, "user_id", "0")+"&act_id="+id
					+"&version="+AppUtils.getIntVersionName(activity);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_root:
			finish();
			overridePendingTransition(R.anim.alpha_null, R.anim.alpha_out);
			break;
		case R.id.btn_share:
			Intent intent = new Intent(PayResultShareActivity.this,PostShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title",title);
			bundle.putString("msg",content);
			bundle.putString("head",pic);
			bundle.putString("pid", id);
			bundle.putString("image",pic);
			// type 1 sends types "1,2" and type 2 sends "3,4"; any other type leaves "types"
			// unset.
			if(type==1){
				bundle.putString("types","1,2");
			}else if(type==2){
				bundle.putString("types","3,4");
			}
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
			break;
		}
	}

	@Override
	protected void onResume() {
		// The first onResume at launch makes visitNum 1; a second resume, for example after
		// returning from PostShareActivity, makes it 2 and finishes the screen.
		visitNum++;
		if (visitNum > 1) {
			finish();
			overridePendingTransition(R.anim.alpha_null, R.anim.alpha_out);
		}
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getCanonicalName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getCanonicalName()); // 统计页面
		MobclickAgent.onPause(this);
	}


}
