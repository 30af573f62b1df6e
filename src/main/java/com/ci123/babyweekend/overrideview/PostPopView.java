/*
 * A popup menu of four text buttons that share one click listener, inflated from a layout and
 * sized 100dp wide by content height. Only the Activity constructor builds the content; the other
 * constructors leave the popup empty. It is focusable and touchable outside, with a background
 * set, so a tap outside or the back key dismisses it.
 */
package com.ci123.babyweekend.overrideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;

public class PostPopView extends PopupWindow {

    private View mMenuView;
    /**
     * Public so the caller's listener can tell which button was pressed.
     */
    public TextView btn1, btn2, btn3, btn4;


    public PostPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PostPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostPopView(Context context) {
        super(context);
    }

    public PostPopView(Activity activity, View.OnClickListener clickListener) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout size attributes are ignored; the size is
        // set explicitly below.
        mMenuView = inflater.inflate(R.layout.postdeatil_option_popview, null);
        btn1 = (TextView) mMenuView
                .findViewById(R.id.pop_btn1);
        btn2 = (TextView) mMenuView
                .findViewById(R.id.pop_btn2);
        btn3 = (TextView) mMenuView
                .findViewById(R.id.pop_btn3);

        btn4 = (TextView) mMenuView
                .findViewById(R.id.pop_btn4);

        mMenuView.setBackgroundColor(activity.getResources().getColor(R.color.app_top_bg));
        // 设置按钮监听
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);
        btn4.setOnClickListener(clickListener);
        this.setContentView(mMenuView);
        // Fixed at 100dp, e.g. 300 px at density 3.
        this.setWidth(DensityUtils.dp2px(activity, 100));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup needs a background drawable for outside touches to dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        // Focusable lets the popup take key events, so the back key closes it.
        this.setFocusable(true);


    }

}
