/*
 * Centered, full-width card that shows a profile read from the fragment arguments: a circular head
 * image loaded by URL, a name, a short info line and an optional scrollable detail text. initArgs
 * copies the four strings, and initViews finds the views and hooks up the close icon.
 * onViewsInitialized then fills the views, and only the close icon dismisses the dialog, through
 * onClick.
 */
package com.ci123.babyweekend.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeacherInfoDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Argument keys. A missing value arrives as null, and setText shows null as empty text.
     */
    public static final String KEY_HEAD = "key_head";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_INFO = "key_info";
    public static final String KEY_DETAIL = "key_detail";

    private String head;
    private String name;
    private String info;
    private String detail;

    private CircleImageView headRIV;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvDetail;
    private ImageView close;

    public static TeacherInfoDialogFragment newInstance(Bundle args) {
        TeacherInfoDialogFragment fragment = new TeacherInfoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_info, container, false);
    }

    /**
     * arguments must be non-null, because initArgs reads it without a check.
     */
    @Override
    protected void initArgs(Bundle arguments) {
        super.initArgs(arguments);
        head = arguments.getString(KEY_HEAD);
        name = arguments.getString(KEY_NAME);
        info = arguments.getString(KEY_INFO);
        detail = arguments.getString(KEY_DETAIL);
    }

    @Override
    protected void initViews(View view) {
        headRIV = view.findViewById(R.id.img_head);
        tvName = view.findViewById(R.id.text_teacher_name);
        tvInfo = view.findViewById(R.id.text_teacher_info);
        tvDetail = view.findViewById(R.id.text_teacher_detail);
        close = view.findViewById(R.id.close);

        close.setOnClickListener(this);
    }

    @Override
    protected void onViewsInitialized() {
        super.onViewsInitialized();
        // Loads head through the application context, with head_default shown as the placeholder
        // while it loads.
        Glide.with(MyApplication.context).load(head).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(headRIV);
        // Lets the detail text scroll by dragging within the bounds of its TextView.
        tvDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvName.setText(name);
        tvInfo.setText(info);
        // A null or empty detail hides the view completely, so no blank area remains in the card.
        if (!TextUtils.isEmpty(detail)) {
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setText(detail);
        } else {
            tvDetail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, with the content behind dimmed by 0.6.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon has this listener, so any other click falls through with no effect.
        if (view.getId() == close.getId()) {
            dismissAllowingStateLoss();
        }
    }
}
