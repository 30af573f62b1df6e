/*
 * Consent dialog for the user agreement and privacy policy. initData turns the policy text from
 * the arguments into a SpannableString with two tappable titles, each opening a page in
 * MyBoxActivity. onClick drives a two-state flow. In state "0", Agree needs the checkbox ticked;
 * it then dismisses the dialog, counts the open, and runs the location callback and the startup
 * initializers. Disagree switches to state "1", a warning text whose two buttons either restore
 * the policy or end the process. The location callback is held in a static field that newInstance
 * sets.
 */
package com.ci123.babyweekend.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adam.LocationCallback;
import com.ci123.babyweekend.adam.PushHelper;
import com.ci123.babyweekend.login.core.LoginRouterSinceV253;
import com.ci123.babyweekend.spannable.ClickSpan;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

public class PrivacyPolicyDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    private static final String TAG = "PrivacyPolicyDFragment";
    /**
     * Key for the policy text, which must contain 《用户协议》 and 《隐私政策》 for initData to place the
     * links.
     */
    public static final String KEY_BRIEF_POLICY = "brief_policy";
    public static final String KEY_WebView = "webview";

    private String briefPolicy;
    /**
     * "0" is the normal policy view and "1" is the warning shown after a first refusal; onClick
     * handles both buttons differently in each state.
     */
    private String status = "0"; // "1" 初次拒绝状态
    private TextView tvBriefPolicy;
    private TextView tvAgree;
    private TextView tvDisAgree;
    TextView agreeIcon;
    LinearLayout agreeLL;
    SpannableString spannableString;
    private final int REQUEST_CODE_PERMISSION_GROUP = 3000;
    /**
     * Static, so each call to newInstance overwrites it for every instance. Agree calls it without
     * a null check, so the caller must supply a non-null callback.
     */
    static LocationCallback mlocationCallback;

    public static PrivacyPolicyDialogFragment newInstance(Bundle args, LocationCallback locationCallback) {
        mlocationCallback = locationCallback;
        PrivacyPolicyDialogFragment fragment = new PrivacyPolicyDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }

    @Override
    protected void initArgs(Bundle arguments) {
        super.initArgs(arguments);
        // With no arguments briefPolicy stays null, and initData needs it non-null to build the
        // spannable text.
        if (arguments != null) {
            briefPolicy = arguments.getString(KEY_BRIEF_POLICY);
        }
    }

    @Override
    protected void initViews(View view) {
        tvBriefPolicy = view.findViewById(R.id.text_brief_policy);
        tvAgree = view.findViewById(R.id.text_agree);
        tvDisAgree = view.findViewById(R.id.text_disagree);
        agreeIcon = view.findViewById(R.id.agree_icon);
        agreeLL = view.findViewById(R.id.agree_ll);

        agreeLL.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        tvDisAgree.setOnClickListener(this);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        super.initData();
        // Kept in a field so that the "返回授权" branch of onClick can put the linked text back
        // without rebuilding it.
        spannableString = new SpannableString(briefPolicy);
        ClickSpan spanUserAgreement = new ClickSpan(true, 0, Color.parseColor("#0ba0ff"), false) {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, MyBoxActivity.class);

                String url = "http://www.weekend-app.example/ios/weekend/view/protocol.php";

                intent.putExtra("url", url);
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }

        };

        ClickSpan spanPrivacyPolicy = new ClickSpan(true, 0, Color.parseColor("#0ba0ff"), false) {
            @Override
            public void onClick(@NonNull View widget) {

                Intent intent = new Intent(mContext, MyBoxActivity.class);

                String url = "https://www.weekend-app.example/ios/weekend/view/privacy.php";
                intent.putExtra("url", url);
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }

            }
        };


        // “用户协议”“隐私政策”文字模块
        int start_protocol = briefPolicy.indexOf("《用户协议》");
        spannableString.setSpan(spanUserAgreement, start_protocol, start_protocol + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start_privacy = briefPolicy.indexOf("《隐私政策》");
        spannableString.setSpan(spanPrivacyPolicy, start_privacy, start_privacy + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvBriefPolicy.setText(spannableString);
        // LinkMovementMethod makes the ClickSpans respond to taps; the transparent highlight hides
        // the press colour.
        tvBriefPolicy.setHighlightColor(Color.TRANSPARENT);
        tvBriefPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Four fifths of the screen width; for example, 1080 px gives 864 px.
        lp.width = (int) (4 * (DeviceUtils.getScreenWidth(mContext)) / 5f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
    }

    PushHelper pushHelper;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_agree) {

            // 点击"同意"
            if (status.equals("0")) {
                // Agree only proceeds when the checkbox is ticked; otherwise a toast asks the user
                // to tick it.
                if (chooseStatus) {
                    // The dialog is dismissed first, then the persistent counter under
                    // key_privacy_policy_open_times is incremented, so 0 becomes 1 on the first
                    // agreement.
                    dismissAllowingStateLoss();

                    int openTimes = SPUtils.getInt(mContext, "key_privacy_policy_open_times", 0);
                    Log.e(TAG, "open times: " + openTimes);
                    SPUtils.putInt(mContext, "key_privacy_policy_open_times", openTimes + 1);

                    // Push and login setup run only after consent, and only after the location
                    // callback.
                    mlocationCallback.locFinish();

                    // 初始化Umeng
                    pushHelper = new PushHelper();
                    pushHelper.initUmeng();

                    LoginRouterSinceV253.initialize(mContext);

                } else {
                    Toast.makeText(mContext, "请先勾选隐私政策~", Toast.LENGTH_SHORT).show();
                }

            }
            // 点击"返回授权"
            else {
                // Restores the linked policy text, the button labels and state "0"; the checkbox
                // is left as it was.
                tvBriefPolicy.setText(spannableString);
                tvBriefPolicy.setHighlightColor(Color.TRANSPARENT);
                tvBriefPolicy.setMovementMethod(LinkMovementMethod.getInstance());
                tvAgree.setText("同意");
                tvDisAgree.setText("不同意");
                status = "0";
            }


        } else if (view.getId() == R.id.text_disagree) {
            // 点击"狠心离去"
            if (status.equals("1")) {
                // A second refusal terminates the whole process.
                System.exit(0);
            }
            // 点击"不同意"
            else {
                LogUtils.d(TAG, "disagree");
                // This is plain text, so nothing in the warning is clickable even though the
                // movement method is set.
                tvBriefPolicy.setText("您需要同意《用户隐私政策》,才能继续使用我们的服务。");
                tvBriefPolicy.setHighlightColor(Color.TRANSPARENT);
                tvBriefPolicy.setMovementMethod(LinkMovementMethod.getInstance());
                tvAgree.setText("返回授权");
                tvDisAgree.setText("狠心离去");
                status = "1";
            }
        } else if (view.getId() == R.id.agree_ll || view.getId() == R.id.agree_icon) {
            // 点击勾选框
            if (!chooseStatus) {
                agreeIcon.setBackgroundResource(R.drawable.privacy_agree_icon);
                chooseStatus = true;
            } else {
                agreeIcon.setBackgroundResource(R.drawable.privacy_disagree_icon);
                chooseStatus = false;
            }

        }
    }

    /**
     * Starts unticked, so a fresh dialog always requires the checkbox before Agree works.
     */
    private boolean chooseStatus = false;
}
