/*
 * Shows a dialog with a date wheel and a two-way sex choice, started from a "yyyy-MM-dd" date
 * string and a numeric sex string. The constructor sets the layout and then initViews, which sizes
 * the decorative images to the screen, applies the starting sex, and starts the wheel at the
 * parsed date or today. The OK button dismisses the dialog and passes the formatted date and
 * curSex to the listener. The close button only dismisses. The two sex views switch curSex between
 * 1 and 0 and swap their icons.
 */
package com.ci123.babyweekend.overrideview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.timepickers.DatePickerWheel;
import com.ci123.babyweekend.timepickers.JudgeDate;
import com.ci123.babyweekend.timepickers.ScreenInfo;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyTimeDialog extends Dialog implements View.OnClickListener {

	private ImageView closeBtn, top, bottom;
	private TextView okBtn, sex1, sex0;
	private LinearLayout cont;

	private OnTimeDialogClickListener listener;

	private Activity activity;

	/*滚动时间控件*/
	private DatePickerWheel whell;

	/**
	 * Holds only 1 or 0. It starts at 1 and becomes 0 in initViews only when the sex string parses
	 * to 0.
	 */
	private int curSex = 1;

	private String time;
	private String sex;

	private Drawable drawableOn, drawableOff;
	public void setListener(OnTimeDialogClickListener listener) {
		this.listener = listener;
	}



	public interface OnTimeDialogClickListener {
		void onOkClick(String time, int sex);

	}


	public MyTimeDialog(Activity context, int themeResId, String time, String sex) {
		super(context, themeResId);
		activity = context;
		this.time = time;
		this.sex = sex;
		setContentView(R.layout.my_time_dialog);
		initViews();
	}

	private void initViews() {
		setCanceledOnTouchOutside(true);

		okBtn = (TextView) findViewById(R.id.ok_btn);
		closeBtn = (ImageView) findViewById(R.id.close_btn);
		sex1 = (TextView) findViewById(R.id.sex_1);
		sex0 = (TextView) findViewById(R.id.sex_0);
		top = (ImageView)findViewById(R.id.top);
		bottom = (ImageView)findViewById(R.id.bottom);
		cont = (LinearLayout)findViewById(R.id.cont);
		int screenWidth = DeviceUtils.getScreenWidth(activity);
		// The 44dp is 22dp of margin on each side.
		screenWidth = screenWidth - DensityUtils.dp2px(activity, 44); //上下图片的边距，两边各22个dp
		// Multiplying before dividing keeps integer precision. A 540px width gives a top of 223
		// and a bottom of 34, keeping the 576:238 and 576:37 shapes.
		int top_height = 238*screenWidth/576;
		int bottom_height = 37*screenWidth/576;
		top.getLayoutParams().width = screenWidth;
		top.getLayoutParams().height = top_height;

		bottom.getLayoutParams().width = screenWidth;
		bottom.getLayoutParams().height = bottom_height;

		cont.getLayoutParams().width= screenWidth;

		okBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

		sex1.setOnClickListener(this);
		sex0.setOnClickListener(this);

		drawableOn = activity.getResources().getDrawable(R.drawable.home_sex_on);
		drawableOff = activity.getResources().getDrawable(R.drawable.home_sex_off);

		// A sex string that is not empty and not numeric makes parseInt throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(sex) && Integer.parseInt(sex) == 0){
			curSex = 0;
			sex1.setCompoundDrawablesWithIntrinsicBounds(drawableOff,null,null,null);
			sex0.setCompoundDrawablesWithIntrinsicBounds(drawableOn,null,null,null);
		}
		/*初始化时间控件开始*/
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		View view = findViewById(R.id.wheel);
		ScreenInfo screenInfo = new ScreenInfo(activity);

		whell = new DatePickerWheel(view);
		whell.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// If the time string is not a valid date, the calendar keeps the current date. A parse
		// failure is only printed.
		if(JudgeDate.isDate(time, "yyyy-MM-dd")){
			try {
				calendar.setTime(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to the wheel as it is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		whell.initDateTimePicker(year, month, day);
	}

	private String getTimeString() {
		// Turns whatever the wheel returns into zero-padded yyyy-MM-dd, provided the text parses
		// with that pattern.
		String str = whell.getTime();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(sdf.parse(str, new ParsePosition(0)));
	}

	@Override
	public void onClick(View v) {

		// Every click, including close and the sex toggles, does nothing until setListener has
		// been called.
		if(listener==null) {return;}

		switch (v.getId()) {
			case R.id.ok_btn:
				// The dialog is dismissed before the listener runs.
				dismiss();
				listener.onOkClick(getTimeString(),curSex);

				break;

			case R.id.close_btn:
				dismiss();
				break;

			case R.id.sex_1:
				// Tapping the current choice again skips the redraw.
				if(curSex==1)
					break;
				curSex = 1;
				sex1.setCompoundDrawablesWithIntrinsicBounds(drawableOn,null,null,null);
				sex0.setCompoundDrawablesWithIntrinsicBounds(drawableOff,null,null,null);
				break;
			case R.id.sex_0:
				if(curSex==0)
					break;
				curSex = 0;
				sex1.setCompoundDrawablesWithIntrinsicBounds(drawableOff,null,null,null);
				sex0.setCompoundDrawablesWithIntrinsicBounds(drawableOn,null,null,null);
				break;

			default:
				break;
		}

	}
}
