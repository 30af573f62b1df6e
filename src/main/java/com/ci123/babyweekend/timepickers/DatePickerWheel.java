/*
 * Builds wheel pickers inside a supplied view and reads the chosen values back: a year/month/day
 * date picker, a single wheel of JSON-backed strings, and one- or two-wheel numeric pickers. Each
 * init method finds its wheels by resource id, so the view must already contain those ids. A wheel
 * position is a zero-based index, and the value is recovered by adding START_YEAR, 1, or the
 * stored lower bound. In the date picker, listeners on the year and month wheels rebuild the day
 * wheel's range whenever either changes, using month lengths and the Gregorian leap-year rule.
 */
package com.ci123.babyweekend.timepickers;

import android.view.View;

import com.ci123.babyweekend.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * 简化版的日期选择器,用户生成日期选择器的view
 * 
 *
 */


public class DatePickerWheel {
	/**
	 * Static, so every instance shares it; the year index is year minus START_YEAR, so changing it
	 * after initDateTimePicker shifts what getTime and getValueString report.
	 */
	private static int START_YEAR = 1950, END_YEAR = 2030;
	/**
	 * Must be set before any init method because it feeds the text-size formula; left at 0 it
	 * gives a size of -3.
	 */
	public int  screenheight;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_str1;
	private WheelView wv_str2;

	private View view;
	/**
	 * Inclusive {min, max} bounds of the numeric wheels, kept so getValueString can turn an index
	 * back into a value.
	 */
	private int[] boundNum1;
	private int[] boundNum2;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * @Description: 弹出日期时间选择器
	 */
	public DatePickerWheel(View view) {
		super();
		this.view = view;
		setView(view);
	}

	/**
	 * month is zero-based (0 is January) because its index goes straight into the 1..12 wheel,
	 * while day is one-based and shifted down by one.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		// Lists allow contains checks against month numbers written as strings.
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR,"%02d"+"年")); // 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		// With START_YEAR 1950, year 2000 becomes index 50.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12,"%02d"+"月"));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);

		// 日

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		int maxDay = month+1;
		if (list_big.contains(String.valueOf(maxDay))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"+"日"));
		} else if (list_little.contains(String.valueOf(maxDay))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30,"%02d"+"日"));
		} else {
			// Gregorian rule: 2000 gives 29 days (divisible by 400), 1900 gives 28 (divisible by
			// 100 but not 400), and 2024 gives 29.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29,"%02d"+"日"));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28,"%02d"+"日"));
		}
		// Set after the adapter so the index falls inside the new range; day 31 becomes index 30.
		wv_day.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the new year index, so START_YEAR is added back; the month comes
				// from the month wheel's index plus one.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"+"日"));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem()+1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30,"%02d"+"日"));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29,"%02d"+"日"));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28,"%02d"+"日"));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Mirrors the year listener but reads the year from the year wheel's index plus
				// START_YEAR.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"+"日"));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30,"%02d"+"日"));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29,"%02d"+"日"));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28,"%02d"+"日"));
				}
			}
		};

		// Listeners are attached only after the initial positions are set, so the setup calls
		// above run before any listener is registered.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		// Integer division runs first: a screenheight of 1920 gives 1920/120 = 16, times 4 is 64,
		// minus 3 is 61; any height under 120 gives -3.
		int textSize = screenheight / 120 * 4 - 3;
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

	}


	

	/**
	 * 只含有单个字符串的选择器，数据来自json数组
	 */
	public void initStringPickerWithOne(int initPosition,JSONArray jsonArray){
		// initPosition is a direct index into the JSON array, unlike the numeric pickers, which
		// take a value.
		wv_str1 = (WheelView) view.findViewById(R.id.wheel_11);
		wv_str1.setAdapter(new StringWheelAdapter(jsonArray));
		wv_str1.setCyclic(false);
		wv_str1.setCurrentItem(initPosition);
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		wv_str1.addChangingListener(wheelListener);
		int textSize = screenheight / 120 * 4 - 3;
		wv_str1.TEXT_SIZE = textSize;
	}
	
	
	/**
	 * boundNum holds inclusive {min, max}, and initPosition is a value inside that range.
	 */
	public void initNumPickerWithOne(String unitStr,int initPosition,int[]boundNum){
		wv_str1 = (WheelView) view.findViewById(R.id.wheel_11);
		this.boundNum1 = boundNum;
		wv_str1.setAdapter(new NumericWheelAdapter(boundNum[0],boundNum[1],"%02d"+unitStr));
		wv_str1.setCyclic(true);
		// Converts the value to an index: with bounds {1, 12}, initPosition 3 becomes index 2.
		wv_str1.setCurrentItem(initPosition - boundNum[0]);
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		wv_str1.addChangingListener(wheelListener);
		int textSize = screenheight / 120 * 4 - 3;
		wv_str1.TEXT_SIZE = textSize;
	}
	
	
	/**
	 * 两级数字选择器
	 */
	public void initNumPickerWithTow(String[] unitStr,int[] initPosition,int[]boundNum1,int[]boundNum2){
		// Uses ids wheel_21 and wheel_22, not wheel_11; unitStr, initPosition and each bound array
		// need at least two elements.
		wv_str1 = (WheelView) view.findViewById(R.id.wheel_21);
		wv_str2 = (WheelView) view.findViewById(R.id.wheel_22);
		this.boundNum1 = boundNum1;
		this.boundNum2 = boundNum2;
		
		// "%2d" pads with a space, where the other pickers use "%02d" for zero padding.
		wv_str1.setAdapter(new NumericWheelAdapter(boundNum1[0],boundNum1[1],"%2d"+unitStr[0]));
		wv_str1.setCyclic(true);
		wv_str1.setCurrentItem(initPosition[0] - boundNum1[0]);
		
		wv_str2.setAdapter(new NumericWheelAdapter(boundNum2[0],boundNum2[1],"%2d"+unitStr[1]));
		wv_str2.setCyclic(true);
		wv_str2.setCurrentItem(initPosition[1] - boundNum2[0]);
		
		OnWheelChangedListener wheelListener1 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		OnWheelChangedListener wheelListener2 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		wv_str1.addChangingListener(wheelListener1);
		wv_str2.addChangingListener(wheelListener2);
		
		int textSize = screenheight / 120 * 4 - 3;
		wv_str1.TEXT_SIZE = textSize;
		wv_str2.TEXT_SIZE = textSize;
	}
	/**
	 * Returns the raw index of the first wheel, not its value; for numeric pickers, add
	 * boundNum1[0] to get the value.
	 */
	public int getCurPosition(){
		return wv_str1.getCurrentItem();
	}
	
	/**
	 * Needs initDateTimePicker first and adds no zero padding: indexes 50, 1 and 28 give
	 * "2000-2-29".
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
				.append((wv_month.getCurrentItem() + 1)).append("-")
				.append((wv_day.getCurrentItem() + 1));
		return sb.toString();
	}
	
	public String getValueString(){
		StringBuffer sb = new StringBuffer();
		// The date wheels win: once initDateTimePicker has run on this instance, the date is
		// returned even if a numeric picker was set up later; with nothing initialised, the result
		// is an empty string.
		if(wv_year!=null){
			sb.append((wv_year.getCurrentItem() + START_YEAR));
			sb.append("-");
			sb.append((wv_month.getCurrentItem() + 1));
			sb.append("-");
			sb.append((wv_day.getCurrentItem() + 1));		
		}else if(wv_str1!=null){
			// Two wheels are joined with "-": bounds {0, 23} and {0, 59} at indexes 8 and 30 give
			// "8-30".
			if(wv_str2!=null){
				sb.append(wv_str1.getCurrentItem()+boundNum1[0]);
				sb.append("-");
				sb.append(wv_str2.getCurrentItem()+boundNum2[0]);
			}else{
				sb.append(wv_str1.getCurrentItem()+boundNum1[0]);
			}
		}
		return sb.toString();
	}
}
