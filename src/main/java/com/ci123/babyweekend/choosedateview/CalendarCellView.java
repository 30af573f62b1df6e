/*
 * Renders one day of the month grid from a JSON day record. It shows a "today" or "tomorrow" label
 * or the day number, greys out days that are closed or full, and shows a remaining-places hint and
 * a regular or VIP price. It stores the record as the view tag only when the day can be booked,
 * which is the flag CalendarRowView checks on click. A static calendar shared by all cells
 * supplies today's date, and text sizes are then divided once by the system font scale.
 */
package com.ci123.babyweekend.choosedateview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class CalendarCellView extends RelativeLayout {
    private TextView tvDay;
    private TextView tvRemain;
    private TextView tvPrice;
    /**
     * Set when the first cell is constructed and reused by every later cell, so the today and
     * tomorrow labels follow that first moment, not each init call.
     */
    private static Calendar today;
    private boolean isSelect;
    /**
     * Set on the first ensureFontScale run so later init calls on the same cell do not divide the
     * already reduced sizes again.
     */
    private boolean lock;

public CalendarCellView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (today == null) {
        today = Calendar.getInstance();
    }
}

@Override
protected void onFinishInflate() {
    super.onFinishInflate();
    tvDay = (TextView) findViewById(R.id.tv_day);
    tvRemain = (TextView) findViewById(R.id.tv_remain);
    tvPrice = (TextView) findViewById(R.id.tv_price);
}

public void init(JSONObject data, boolean isSelect) {
    this.isSelect = isSelect;
    if (isSelect) {
        setBackgroundResource(R.drawable.non_selected_bg_pressed);
    } else {
        setBackgroundResource(R.drawable.non_selected_bg_selector);
    }
    int weekday = today.get(Calendar.DAY_OF_WEEK);
    LogUtils.e("TAG_CELL", String.valueOf(weekday));
    if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
        LogUtils.e("TAG_CELL", "weekend");
    }


    // A null record marks a padding cell before the first or after the last day: all texts are
    // hidden and the empty tag keeps clicks away from the listener.
    if (data == null) {
        tvDay.setVisibility(GONE);
        tvRemain.setVisibility(GONE);
        tvPrice.setVisibility(GONE);
        setTag("");
        return;
    } else {
        // Cloning and adding one day lets Calendar roll over the month and year, so on 31 December
        // the tomorrow check matches 1 January of the next year.
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The record's month is 1-based while Calendar.MONTH is 0-based, hence the minus one; a
        // missing field reads as 0 and never matches.
        if (today.get(Calendar.YEAR) == data.optInt("year") && today.get(Calendar.MONTH) == data.optInt("month") - 1 && today.get(Calendar.DAY_OF_MONTH) == data.optInt("day")) {
            tvDay.setText("今天");
        } else if (tomorrow.get(Calendar.YEAR) == data.optInt("year") && tomorrow.get(Calendar.MONTH) == data.optInt("month") - 1 && tomorrow.get(Calendar.DAY_OF_MONTH) == data.optInt("day")) {
            tvDay.setText("明天");
        } else {
            tvDay.setText(data.optString("day"));
        }

        if (data.optInt("select") == 0) {//该天不可选择
            tvDay.setVisibility(VISIBLE);
            tvRemain.setVisibility(INVISIBLE);
            tvPrice.setVisibility(INVISIBLE);
            tvDay.setTextColor(Color.parseColor("#AAAAAA"));
            setTag("");
        } else {
            //该天可以选择，需要判断剩余名额
            if (data.optInt("remain") <= 0) {//日期已满，灰色显示
                tvDay.setVisibility(VISIBLE);
                tvRemain.setVisibility(VISIBLE);
                tvPrice.setVisibility(VISIBLE);
                tvDay.setTextColor(Color.parseColor("#AAAAAA"));
                tvRemain.setTextColor(Color.parseColor("#AAAAAA"));
                tvPrice.setTextColor(Color.parseColor("#AAAAAA"));
                tvRemain.setText("已满");
                // optDouble gives NaN for a missing or non-numeric "vip_price", and NaN >= 0 is
                // false, so the regular price is shown even to VIP users; the bookable branch
                // applies the same rule.
                if (MyUtils.getIsVip() == 1 && data.optDouble("vip_price") >= 0) {
                    tvPrice.setText("￥" + data.optString("vip_price"));
                } else {
                    tvPrice.setText("￥" + data.optString("price"));
                }
                setTag("");
            } else {//可以选
                tvDay.setVisibility(VISIBLE);
                tvRemain.setVisibility(VISIBLE);
                tvPrice.setVisibility(VISIBLE);
                tvDay.setTextColor(Color.parseColor("#424242"));
                tvRemain.setTextColor(Color.parseColor("#49BDCC"));
                tvPrice.setTextColor(Color.parseColor("#FF7373"));
                // Counts above 5 show no hint, and 1 to 5 show one, e.g. remain 3 gives "余3".
                if (data.optInt("remain") > 5) {
                    tvRemain.setText("");
                } else {
                    tvRemain.setText("余" + data.optString("remain"));
                }
                if (MyUtils.getIsVip() == 1 && data.optDouble("vip_price") >= 0) {
                    tvPrice.setText("￥" + data.optString("vip_price"));
                } else {
                    tvPrice.setText("￥" + data.optString("price"));
                }
                // The record itself becomes the tag, which CalendarRowView.onClick casts back to
                // JSONObject for the listener.
                setTag(data);
            }
        }
    }
    //抵消系统字体缩放，确保字体大小正确
    ensureFontScale();
}


/**
 * Divides each current pixel size by fontScale, e.g. at fontScale 1.3 a 26px size becomes 20px. It
 * acts only on the first call per cell, and at a scale of 1 or below it sets the sizes back
 * unchanged.
 */
private void ensureFontScale() {
    float fontScale = getResources().getConfiguration().fontScale;

    float daySize = tvDay.getTextSize();

    float remianSize = tvRemain.getTextSize();

    float priceSzie = tvPrice.getTextSize();


    if (!lock) {
        lock = true;
        if (fontScale > 1) {
            float resize = daySize / fontScale;
//这里解释下：假如fontscale 放大 fontScale 倍，所以用和编辑器一致的fontsize（sp）除以他，再还原回去
            LogUtils.d("ensureFontScale", "1-->"+resize);
            tvDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, resize);
            tvRemain.setTextSize(TypedValue.COMPLEX_UNIT_PX, remianSize / fontScale);
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceSzie / fontScale);
        } else {
            LogUtils.d("ensureFontScale", "2-->"+daySize);
            tvDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, daySize);
            tvRemain.setTextSize(TypedValue.COMPLEX_UNIT_PX, remianSize);
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceSzie);
        }
    }

}

/**
 * For weekend columns an unselected cell gets the weekend background and a selected one keeps the
 * pressed background set in init. With false, an unselected cell gets weekend_no_selected.
 */
public void setWeekendMode(boolean bl) {
    if (bl && !isSelect) {
        setBackgroundResource(R.drawable.sel_weekend);
    } else {
        if (isSelect) {
            setBackgroundResource(R.drawable.non_selected_bg_pressed);
        } else {
            setBackgroundResource(R.drawable.weekend_no_selected);
        }
    }
}
}
