/*
 * Shows a result screen built from activity and order details plus two JSON strings passed in by
 * the launching intent. initViews reads the extras, makes this activity the click listener for
 * four views, and parses the red-packet and invite JSON to decide which boxes stay visible.
 * onClick then routes each tap: back closes the screen, the comment box opens EditPostV2 with the
 * activity details, and the invite and red-packet boxes both open PostShareActivity with share
 * fields taken from that parsed JSON. redData and inviteData must therefore be set in initViews
 * before any tap arrives.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.Utils;

import org.json.JSONObject;

public class CheckSuccessActivity extends NBaseActivity implements View.OnClickListener {
    /**
     * Kept as the Context for every Intent built in onClick.
     */
    private Activity activity;
    private ImageView backBtn;
    private LinearLayout commentBox;
    private TextView inviteBtn;
    private LinearLayout redBox;
    private LinearLayout inviteBox;
    /**
     * Activity and order values copied from the intent extras in initViews and passed on to the
     * comment editor as they are.
     */
    private String actId;
    private String payId;
    private String actPic;
    private String actTitle;
    private String actPrice;
    private String actTicket;
    private TextView inviteAName;
    private TextView inviteName;
    /**
     * Parsed forms of redInfo and inviteInfo. They are kept as fields because onClick reads them
     * again when building share intents.
     */
    private JSONObject redData;
    private String redInfo;
    private String inviteInfo;
    private JSONObject inviteData;

    @Override
    protected void initViews() {
        activity = this;
        actId = getIntent().getStringExtra("act_id");
        payId = getIntent().getStringExtra("pay_id");
        actPic = getIntent().getStringExtra("act_pic");
        actTitle = getIntent().getStringExtra("act_title");
        actPrice = getIntent().getStringExtra("act_price");
        actTicket = getIntent().getStringExtra("act_ticket");
        redInfo = getIntent().getStringExtra("red_info");
        inviteInfo = getIntent().getStringExtra("invite_info");
        backBtn = findViewById(R.id.back);
        commentBox = findViewById(R.id.commend_box);
        redBox = findViewById(R.id.red_box);
        inviteBtn = findViewById(R.id.invite_btn);
        inviteBox = findViewById(R.id.invite_box);
        inviteAName = findViewById(R.id.invite_a_name);
        inviteName = findViewById(R.id.invite_name);
        backBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        commentBox.setOnClickListener(this);
        redBox.setOnClickListener(this);
        // The red box stays only when show_redbag is exactly 1. A missing key reads as 0 through
        // optInt and hides the box, and so does a value such as 2.
        redData = Utils.strToObject(redInfo);
        if (redData.optInt("show_redbag") != 1) {
            redBox.setVisibility(View.GONE);
        }
        inviteData = Utils.strToObject(inviteInfo);
        // The invite box is hidden only for show 0, which also covers a missing key. Any other
        // value keeps it and fills both name labels.
        if (inviteData.optInt("show") == 0) {
            inviteBox.setVisibility(View.GONE);
        } else {
            // Names pass through Html.fromHtml, so any markup in the JSON is rendered as styling
            // rather than shown as raw tags.
            inviteName.setText(Html.fromHtml(inviteData.optString("name")));
            inviteAName.setText(Html.fromHtml(inviteData.optString("a_name")));
        }
    }


    @Override
    protected int getContentId() {
        return R.layout.activity_check_success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back :
                onBackPressed();
                break;
            case R.id.commend_box:
                // The comment editor gets comment_type 2, the pay id under the key order_id, and
                // this class's simple name as from, so it can tell where it was opened from.
                Intent intent = new Intent(activity,EditPostV2.class);
                Bundle bundle = new Bundle();
                bundle.putInt("comment_type", 2);
                bundle.putString("act_id", actId);
                bundle.putString("order_id", payId);
                bundle.putString("act_pic", actPic);
                bundle.putString("act_title", actTitle);
                bundle.putString("act_price", actPrice);
                bundle.putString("act_ticket", actTicket);
                bundle.putString("from", getClass().getSimpleName());
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.invite_btn :
                Intent inviteIntent = new Intent(activity, PostShareActivity.class);
                Bundle inviteBundle = new Bundle();
                // Every share field comes from the nested act object of the invite JSON. pic fills
                // both head and image, and types is the fixed string 1,2.
                inviteBundle.putString("url", inviteData.optJSONObject("act").optString("url"));
                inviteBundle.putString("title", inviteData.optJSONObject("act").optString("name"));
                inviteBundle.putString("msg", inviteData.optJSONObject("act").optString("content"));
                inviteBundle.putString("head", inviteData.optJSONObject("act").optString("pic"));
                inviteBundle.putString("image", inviteData.optJSONObject("act").optString("pic"));
                inviteBundle.putString("types","1,2");
                inviteIntent.putExtras(inviteBundle);
                startActivity(inviteIntent);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
            case R.id.red_box :
                Intent redIntent = new Intent(activity, PostShareActivity.class);
                Bundle redBundle = new Bundle();
                // Red-packet sharing reads flat keys straight from redData rather than from a
                // nested object.
                redBundle.putString("url", redData.optString("url"));
                redBundle.putString("title", redData.optString("title"));
                redBundle.putString("msg", redData.optString("content"));
                redBundle.putString("head", redData.optString("pic"));
                // pid puts the red packet id behind a redbag= prefix, so an id of 37 becomes
                // redbag=37.
                redBundle.putString("pid", "redbag=" + redData.optString("redbag_id"));
                redBundle.putString("image", redData.optString("pic"));
                redIntent.putExtras(redBundle);
                startActivity(redIntent);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
            default :
                break;
        }

    }
}
