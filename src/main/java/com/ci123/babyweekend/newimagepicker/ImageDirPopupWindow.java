/*
 * Drop-down popup that lists image folders and reports which one the user taps. The four-argument
 * constructor builds everything through initView: it inflates the list layout, sizes the window to
 * full width and 70% of screen height, and attaches ImageDirPopupWindowAdapter to the given folder
 * list. The caller-supplied blackBg view is hidden whenever the popup closes, and an item tap is
 * forwarded to the listener before the popup dismisses itself.
 */
package com.ci123.babyweekend.newimagepicker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ci123.babyweekend.R;

import java.util.ArrayList;
import java.util.List;

public class ImageDirPopupWindow extends PopupWindow{
    private Context                           context;
    private View                              view;
    private LayoutInflater                    layoutInflater;
    /**
     * 数据
     */
    private List<ImageFolder>                 imageFolderList = new ArrayList<>();
    /**
     * 适配器
     */
    private ImageDirPopupWindowAdapter        adapter;
    /**
     * ListView
     */
    private ListView                          listView;
    /**
     * popupWindow的监听
     */
    private ImageDirPopupWindowListener       listener;
    /**
     * popupWindow打开时显示的背景，关闭时隐藏
     */
    private TextView                          blackBg;

    /**
     * These three constructors skip initView, so they leave the window with no content, no list
     * and no dismiss handling.
     */
    public ImageDirPopupWindow(Context context) {
        super(context);
    }

    public ImageDirPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDirPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageDirPopupWindow(Context context, List<ImageFolder> imageFolderList, TextView blackBg) {
        super(context);
        this.blackBg = blackBg;
        this.context = context;
        // The folder list is kept by reference and handed to the adapter in initView, so the
        // caller and adapter see the same list.
        this.imageFolderList = imageFolderList;
        initView();
    }

    private void initView() {
        layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.imagepicker_pop_list_dir, null);
        setContentView(view);
        setAnimationStyle(R.style.AnimPopupDir);
        int   screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // For a 2000-pixel-high screen this gives 1400 pixels; the cast drops any fraction.
        int dropDownHeight = (int) (screenHeight * 0.7);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(dropDownHeight);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        // A background drawable is set so the outside-touch setting above can dismiss the popup;
        // older Android versions ignore outside touches on a popup without one.
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Whatever closes the popup, an outside touch, back or an item tap, hides the
                // caller's blackBg here.
                blackBg.setVisibility(View.GONE);
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ImageDirPopupWindowAdapter(context, imageFolderList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener may be null or set after construction, since it is read only at
                // click time; the popup dismisses either way.
                if (listener != null){
                    listener.onPopWindowItemClick(parent,view,position,id);
                }
                dismiss();
            }
        });
    }

    public void setImageDirPopupWindowListener(ImageDirPopupWindowListener listener){
        this.listener = listener;
    }

    public interface ImageDirPopupWindowListener{
        public void onPopWindowItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
