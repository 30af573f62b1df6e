/*
 * A centred, full-window dialog with a close control and a control that forwards a store's details
 * toward TenantAppraiseActivity. The store id, small picture and title arrive in the Bundle passed
 * to newInstance, and initArgs reads them. getContentView only inflates the layout, and initViews
 * binds both controls with this fragment as their shared click listener. onClick dismisses on
 * close; on the other control it repackages the three values under new keys and passes them to
 * CommonUtils.checkLogin with TenantAppraiseActivity as the target class.
 */
package com.ci123.babyweekend.dialogfragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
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

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.tenant.TenantAppraiseActivity;
import com.ci123.babyweekend.util.CommonUtils;

public class TenantCommentPromptFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Argument keys that initArgs reads with getString. A missing key leaves its field null, and
     * that null is forwarded as is.
     */
    public static final String KEY_STORE_ID = "STORE_ID";
    public static final String KEY_SMALL_PIC = "SMALL_PIC";
    public static final String KEY_TITLE = "TITLE";

    private String storeId;
    private String smallPic;
    private String title;

    private ImageView back;
    private TextView goToComment;


    public static TenantCommentPromptFragment newInstance(Bundle bundle){
        TenantCommentPromptFragment fragment = new TenantCommentPromptFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initArgs(Bundle bundle) {
        super.initArgs(bundle);
        storeId = bundle.getString(KEY_STORE_ID);
        smallPic = bundle.getString(KEY_SMALL_PIC);
        title = bundle.getString(KEY_TITLE);
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; binding and listeners are left to initViews.
        View mView = inflater.inflate(R.layout.fragment_tenant_comment_prompt, container, false);
        return mView;
    }

    @Override
    protected void initViews(View view) {
        // Both views share this fragment as listener, and onClick tells them apart by view id.
        back = (ImageView) view.findViewById(R.id.close);
        back.setOnClickListener(this);
        goToComment = (TextView) view.findViewById(R.id.go_to_comment);
        goToComment.setOnClickListener(this);
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();

        // Transparent background with match-parent width and height and centre gravity, so the
        // inflated layout alone decides what is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        if (v.getId() == R.id.close){
            dismiss();
        } else if (v.getId() == R.id.go_to_comment){
            goToComment();
        }
    }

    private void goToComment(){
        Bundle bundle = new Bundle();
        // The forwarded bundle uses lower-case keys that differ from this fragment's own KEY_
        // constants.
        bundle.putString("store_id", storeId);
        bundle.putString("store_pic", smallPic);
        bundle.putString("store_title", title);
        // The cast requires the fragment's context to be an Activity; otherwise it throws
        // ClassCastException. The dialog is not dismissed here.
        CommonUtils.checkLogin((Activity) mContext, TenantAppraiseActivity.class, bundle, 0, 0);
    }

}
