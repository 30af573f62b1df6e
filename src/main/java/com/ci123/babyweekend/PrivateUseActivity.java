/*
 * Form for a private-use request that reads a name, phone number, party size and message. The back
 * icon leaves the screen and submit runs sendApply, which trims each field and checks them in that
 * order, showing a toast for the first empty one.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.newbase.NBaseActivity;

public class PrivateUseActivity extends NBaseActivity implements View.OnClickListener {
	private Activity activity;
	private ImageView backBtn;
	private EditText name,mobile,num,mark;
	private TextView submit;

	@Override
    protected void initViews() {
		// Kept as the context for the validation toasts.
		activity= this;
		backBtn  = (ImageView)findViewById(R.id.back);
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		num = (EditText) findViewById(R.id.num);
		mark = (EditText) findViewById(R.id.mark);
		submit = (TextView) findViewById(R.id.submit);
		backBtn.setOnClickListener(this);
		submit.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;

			case R.id.submit:
				sendApply();
				break;
		}
	}

	/**
	 * Whitespace-only input counts as empty after trimming, and only the first empty field is
	 * reported because each failed check returns.
	 */
	private void sendApply(){
		String nameStr = name.getText().toString().trim();
		String mobileStr = mobile.getText().toString().trim();
		String numStr = num.getText().toString().trim();
		String markStr = mark.getText().toString().trim();
		if(nameStr.length() == 0){
			Toast.makeText(activity,"姓名不能为空！",Toast.LENGTH_SHORT).show();
			return;
		}
		if(mobileStr.length() == 0){
			Toast.makeText(activity,"联系电话不能为空！",Toast.LENGTH_SHORT).show();
			return;
		}
		if(numStr.length() == 0){
			Toast.makeText(activity,"参加人数不能为空！",Toast.LENGTH_SHORT).show();
			return;
		}
		if(markStr.length() == 0){
			Toast.makeText(activity,"留言不能为空！",Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    protected int getContentId() {
        // Layout resource id for this screen's views.
        return R.layout.activity_private_use;
    }
}
