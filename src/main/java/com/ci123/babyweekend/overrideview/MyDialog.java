/*
 * Builds a general-purpose dialog from one layout with a title header, a content area and an
 * OK/cancel footer, and callers fill the content area through setter methods. The content can be
 * plain text, an edit box, a list of items, or picker wheels for numbers, strings or dates. The
 * constructor inflates the layout, wires both buttons and sets the box width to the screen width
 * minus 60dp. Picker results are read back through getTimeString, getPickerString and
 * getPickerPosition, which use the wheel made by the most recent picker setter, so one of those
 * setters must run first.
 */
package com.ci123.babyweekend.overrideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.timepickers.DatePickerWheel;
import com.ci123.babyweekend.timepickers.JudgeDate;
import com.ci123.babyweekend.timepickers.ScreenInfo;
import com.ci123.babyweekend.util.DensityUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;

public class MyDialog extends Dialog {
	private LinearLayout dialogBox;
	private TextView title;
	private LinearLayout dialogHeader;
	private LinearLayout dialogFooter;
	private LinearLayout contView;
	public Button dialogOk;
	public Button dialogCancle;
	private LayoutInflater layoutInflater;
	/**
	 * Set only by setMyEditer; otherwise it stays null and is passed to the click listener as
	 * null.
	 */
	public EditText dialogEdit;
	/**
	 * Each picker setter replaces this wheel, so the getters always read the last picker that was
	 * added.
	 */
	public DatePickerWheel dialogWhell;
	public ListView dialogItems;
	private MyDialogClickListener myDialogClickListener;
	private MyDialogItemClickListener myDialogItemClickListener;
	private Context context;

	public MyDialog(Context context, int styleResource) {
		super(context, styleResource);
		this.context = context;
		// The layout must be set before initViews, or findViewById would find none of the views.
		setContentView(R.layout.app_my_dialog);
		initViews();
		initWidth();
	}

	public void setMyDialogClickListener(MyDialogClickListener listener) {
		this.myDialogClickListener = listener;
	}

	public void setMyDialogItemClickListener(MyDialogItemClickListener listener) {
		this.myDialogItemClickListener = listener;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Touching outside the box dismisses the dialog.
		this.setCanceledOnTouchOutside(true);
		title = (TextView) findViewById(R.id.dialog_title);
		dialogBox = (LinearLayout) findViewById(R.id.dialog_box);
		dialogHeader = (LinearLayout) findViewById(R.id.dialog_header);
		dialogFooter = (LinearLayout) findViewById(R.id.dialog_footer);
		contView = (LinearLayout) findViewById(R.id.dialog_cont);
		dialogOk = (Button) findViewById(R.id.dialog_ok);
		dialogCancle = (Button) findViewById(R.id.dialog_cancle);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both buttons dismiss the dialog first and then call the same listener; the listener
		// tells them apart by the view it receives.
		dialogOk.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (myDialogClickListener != null) {
					myDialogClickListener.onClick(v, dialogEdit);
				}
			}
		});
		dialogCancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (myDialogClickListener != null) {
					myDialogClickListener.onClick(v, dialogEdit);
				}
			}
		});
	}

	public void setCancelBtnVisibility(int visibility) {
		dialogCancle.setVisibility(visibility);
	}

	public void setBtnText(String cancle, String ok) {
		dialogCancle.setText(cancle);
		dialogOk.setText(ok);
	}

	/**
	 * 初始化弹框宽度
	 */
	private void initWidth() {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int screenwidth = width;
		ViewGroup.LayoutParams layoutParams = dialogBox.getLayoutParams();
		// The width comes from the screen width in pixels; for example, if 60dp comes to 180px, a
		// 1080px-wide screen gives a 900px box.
		layoutParams.width = screenwidth - DensityUtils.dp2px(context, 60);
		dialogBox.requestLayout();
	}

	public void setTitleAndMessage(String title, String text) {
		this.title.setText(title);
		// Content setters only add views and never remove any, so calling a setter twice stacks
		// two blocks in the content area.
		View view = layoutInflater.inflate(R.layout.app_dialog_text, null);
		TextView temp = (TextView) view.findViewById(R.id.dialog_text);
		temp.setText(text);
		contView.addView(view);
	}

	public void setMyTitle(String text) {
		title.setText(text);
	}

	public void setMyView(View view) {
		contView.addView(view);
	}

	public void setMyNumPickerWithOne(Activity activity, String ints,
			int middlePosition, int[] values) {
		View view = layoutInflater.inflate(R.layout.timepicker_stringpicker1,
				null);
		ScreenInfo screenInfo = new ScreenInfo(activity);
		dialogWhell = new DatePickerWheel(view);
		dialogWhell.screenheight = screenInfo.getHeight();
		// The wheel is configured here, then its view is added below the existing content.
		dialogWhell.initNumPickerWithOne(ints, middlePosition, values);
		contView.addView(view);
	}
	public void setStringPickerWithOne(Activity activity, int middlePosition,JSONArray data) {
		View view = layoutInflater.inflate(R.layout.timepicker_stringpicker1,
				null);
		ScreenInfo screenInfo = new ScreenInfo(activity);
		dialogWhell = new DatePickerWheel(view);
		dialogWhell.screenheight = screenInfo.getHeight();
		dialogWhell.initStringPickerWithOne(middlePosition, data);
		contView.addView(view);
	}
	public void setMyNumPickerWithTow(Activity activity, String[] ints,
			int[] middlePosition, int[] values1, int[] values2) {
		View view = layoutInflater.inflate(R.layout.timepicker_stringpicker2,
				null);
		ScreenInfo screenInfo = new ScreenInfo(activity);
		dialogWhell = new DatePickerWheel(view);
		dialogWhell.screenheight = screenInfo.getHeight();
		dialogWhell.initNumPickerWithTow(ints, middlePosition, values1, values2);
		contView.addView(view);
	}

	@SuppressLint("SimpleDateFormat")
	public void setMyTimePicker(Activity activity,String data) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		View view = layoutInflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(activity);
		dialogWhell = new DatePickerWheel(view);
		dialogWhell.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// A string that is not a yyyy-MM-dd date, or that fails to parse, leaves the calendar at
		// the current time, so the wheel opens on today.
		if(JudgeDate.isDate(data, "yyyy-MM-dd")){
		    try {
				calendar.setTime(dateFormat.parse(data));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int startyear =calendar.get(Calendar.YEAR);
		// Calendar months are zero-based (January is 0), and they are passed on to the wheel
		// unchanged.
		int startmonth = calendar.get(Calendar.MONTH);
		int startday = calendar.get(Calendar.DAY_OF_MONTH);
		dialogWhell.initDateTimePicker(startyear, startmonth, startday);
		contView.addView(view);
	}

	@SuppressLint("SimpleDateFormat")
	public String getTimeString() {
		String temp = dialogWhell.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String result = sdf.format(sdf.parse(temp, new ParsePosition(0)));
		return result;
	}

	public String getPickerString() {
		return dialogWhell.getValueString();
	}

	public int getPickerPosition() {
		return dialogWhell.getCurPosition();
	}

	public void setMyText(String text) {
		// Plain-text mode hides the title header, unlike setTitleAndMessage, which keeps it.
		dialogHeader.setVisibility(View.GONE);
		View view = layoutInflater.inflate(R.layout.app_dialog_text, null);
		TextView temp = (TextView) view.findViewById(R.id.dialog_text);
		temp.setText(text);
		contView.addView(view);
	}

	public void setMyEditer(String text) {
		View view = layoutInflater.inflate(R.layout.app_dialog_edit, null);
		dialogEdit = (EditText) view.findViewById(R.id.dialog_edit);
		dialogEdit.setText(text);
		// Puts the cursor after the existing text; text must not be null, since its length is
		// read.
		dialogEdit.setSelection(text.length());
		contView.addView(view);
		// Asks the soft keyboard to be shown whenever the dialog window is visible, so editing can
		// start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void setMyItems(String[] items) {
		// List mode hides both header and footer, so a choice is made only by tapping an item, and
		// the tap dismisses the dialog before the item listener is called.
		dialogHeader.setVisibility(View.GONE);
		dialogFooter.setVisibility(View.GONE);
		dialogItems = new ListView(context);
		// A 1px divider drawn from a color resource separates the items.
		dialogItems.setDivider(context.getResources().getDrawable(R.color.image_picker_dir_item_pressed));
		dialogItems.setDividerHeight(1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.app_dialog_item, items);
		dialogItems.setAdapter(adapter);
		contView.addView(dialogItems);
		dialogItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if (myDialogItemClickListener != null) {
					myDialogItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	public interface MyDialogItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}

	public interface MyDialogClickListener {
		void onClick(View view, TextView edit);
	}
}
