/*
 * Shows the screen after an appointment succeeds. On setup it fetches invite data for the order in
 * the "order_id" extra and the stored user id. That data can reveal an invite box, whose payload
 * later feeds a share screen, and an ask box holding a question. The user's answer is posted with
 * askId. The isSubmit flag blocks repeat posts while a request is running, and updateSubmitState
 * repaints the button from isSubmit and from the trimmed text that the text watcher keeps in temp.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 应约成功+带答
 */
public class AppraiseSuccessActivity extends NBaseActivity implements View.OnClickListener {

    private Activity activity;
    private ImageView backBtn;

    private TextView inviteTip;
    private RelativeLayout inviteBox;
    private TextView inviteBtn;
    /**
     * Holds the invite payload, stored only when the response's data has show == 1; onClick reads
     * url, title, content, pic and type from it.
     */
    private JSONObject inviteData;

    private LinearLayout askBox;
    private TextView askBtn;
    private TextView askCont;
    private EditText askEdit;
    private TextView askTip;
    /**
     * Stays 0 until the fetch finds a non-empty ask object; it is posted as ask_id with the reply.
     */
    private int askId = 0;
    /**
     * Trimmed text of the answer field, refreshed on every edit and read by updateSubmitState to
     * decide whether the button looks enabled.
     */
    private String temp;
    private boolean isSubmit = false; //是否在提交中

    @Override
    protected int getContentId() {
        return R.layout.activity_appraise_success;
    }

    @Override
    protected void initViews() {
        activity = this;
        backBtn = (ImageView) findViewById(R.id.back);

        inviteBox = (RelativeLayout) findViewById(R.id.invite_box);
        inviteTip = (TextView) findViewById(R.id.invite_tip);
        inviteBtn = (TextView) findViewById(R.id.invite_btn);

        askBox = (LinearLayout) findViewById(R.id.ask_box);
        askBtn = (TextView) findViewById(R.id.ask_submit);
        askCont = (TextView) findViewById(R.id.ask_content);
        askEdit = (EditText) findViewById(R.id.ask_edit);
        askTip = (TextView) findViewById(R.id.ask_tip);

        //提交回答监听
        askEdit.addTextChangedListener(textWatcher);

        backBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        askBtn.setOnClickListener(this);
        // Runs last, after every view and listener is bound, because its callback writes into the
        // views looked up above.
        getInvite();
    }

    //获取邀请信息
    private void getInvite() {
        // The user id falls back to "0" when none is stored.
        String url = "https://www.family-app.example/ios/weekend/get_order_invite.php?order_id=" + getIntent().getStringExtra("order_id")
                + "&user_id=" + SPUtils.getString(activity, "user_id", "0");
        LogUtils.e("cwt", "url=" + url);
        // Tagging the request with this activity lets OkGo cancel it by tag.
        OkGo.get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject json = Utils.strToObject(s);
                // A body that fails to parse, or has ret other than 1, is ignored and changes no
                // views.
                if (json != null && json.optInt("ret") == 1) {
                    JSONObject data = json.optJSONObject("data");
                    if (data.optInt("show") == 1) {
                        inviteTip.setText(data.optString("tips"));
                        inviteBox.setVisibility(View.VISIBLE);
                        inviteData = data;
                    }
                    // The question sits at the top level of the response, not under data; an empty
                    // object counts as no question.
                    JSONObject ask = json.optJSONObject("ask");
                    if (ask != null && ask.length() > 0) {
                        askBox.setVisibility(View.VISIBLE);
                        askCont.setText(ask.optString("content"));
                        askId = ask.optInt("id");
                        if (ask.optInt("reward") == 1) { //1显示赠送金币
                            askTip.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            onBackPressed();
        } else if (i == R.id.invite_btn) {
            // The share screen gets the invite's url, title and content as msg, and pic is sent as
            // both head and image.
            Intent it = new Intent(activity, PostShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", inviteData.optString("url"));
            bundle.putString("title", inviteData.optString("title"));
            bundle.putString("msg", inviteData.optString("content"));
            bundle.putString("head", inviteData.optString("pic"));
            bundle.putString("image", inviteData.optString("pic"));
            // Only type 1 adds types "1,2"; for any other type no types key is sent.
            if (inviteData.optInt("type") == 1) {
                bundle.putString("types", "1,2");
            }
            it.putExtras(bundle);
            startActivity(it);
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
        } else if (i == R.id.ask_submit) {
            submitReply();
        }
    }

    /**
     * Checks run in order: the length check comes first, so an answer such as "  a " (trimmed to
     * "a", length 1) gets the length toast even while a submission is running.
     */
    private void submitReply() {
        String content = askEdit.getText().toString().trim();
        if (content.length() < 2) {
            Toast.makeText(activity, "回答不能少于2个字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isSubmit) { //正在提交中
            Toast.makeText(activity, "提交中...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Setting the flag before the request makes a second tap during the round trip hit the
        // guard above; updateSubmitState then greys the button.
        isSubmit = true;
        updateSubmitState(); //提交中状态
        OkGo.post("https://www.family-app.example/ios/weekend/user_ask_reply.php")
                .tag(this)
                .params("user_id", SPUtils.getString(activity, "user_id", "0"))
                .params("content", content)
                .params("ask_id", askId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Cleared first so the updateSubmitState call at the end restores the
                        // normal label and style.
                        isSubmit = false;
                        JSONObject json = Utils.strToObject(s);
                        if (json != null) {
                            if (json.optInt("ret") == 1) {
                                Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                                //金币动画
                                int goFish = json.optInt("fishball");
                                // A fishball value above zero plays the coin animation with that
                                // count.
                                if (goFish > 0)
                                    Utils.showBallAnima(activity, goFish);
                                //回答成功，隐藏带答框
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        askBox.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }
                            Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // Reached for any response, parsed or not, so the button always leaves its
                        // submitting look here.
                        updateSubmitState();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Resetting the flag and the button lets the user retry after a network
                        // failure.
                        isSubmit = false;
                        updateSubmitState();
                        Toast.makeText(activity, "回答失败！", Toast.LENGTH_SHORT).show();
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * While submitting, the button reads "提交中..." in grey on the off background. Otherwise it
     * reads "回答" and is white on the on background only when temp has at least 2 characters,
     * matching submitReply's minimum; for example, "ok" gives the enabled look and "o" the grey
     * one.
     */
    private void updateSubmitState() {
        if (isSubmit) {
            askBtn.setText("提交中...");
            askBtn.setTextColor(Color.parseColor("#9a9a9a"));
            askBtn.setBackgroundResource(R.drawable.ask_submit_off);
        } else {
            askBtn.setText("回答");
            if (temp.length() >= 2) {
                askBtn.setTextColor(Color.parseColor("#ffffff"));
                askBtn.setBackgroundResource(R.drawable.ask_submit_on);
            } else {
                askBtn.setTextColor(Color.parseColor("#9a9a9a"));
                askBtn.setBackgroundResource(R.drawable.ask_submit_off);
            }
        }
    }

    /**
     * Created with the activity, before initViews registers it. onTextChanged stores the trimmed
     * text before afterTextChanged repaints, so updateSubmitState sees the new value.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };
}
