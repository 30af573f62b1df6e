/*
 * Shows an evaluation form for one order whose details arrive as a JSON string in the "data"
 * intent extra: picture, activity and ticket names, date, award text and a set of tag labels. Each
 * tag becomes a toggleable TextView in a FlowLayout, and its selected state is mirrored in
 * nameStatus under the tag's index; the first tag starts selected. The rating bar writes the star
 * count into score. On submit the selected tags are joined with "，" into finalContent, and only if
 * that is non-empty are they posted with the score and order fields taken from data. The server's
 * reply chooses between a success toast that closes the screen and failure toasts.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.adam.FlowLayout;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 */

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate and returned by getActivity; each new instance
     * replaces the previous one.
     */
    private static Activity tempActivity;
    ImageView actImg;
    TextView actName;
    TextView ticketName;
    TextView actTime;
    StringBuffer content;
    private TextView submitInfo;
    /**
     * Maps tag index in mNames to whether that tag is selected; every index starts false except
     * index 0.
     */
    private Map<Integer, Boolean> nameStatus;
    /**
     * Empty by default, so the tag loops do nothing when data or its "tags" array is missing.
     */
    private String[] mNames = {};
    private Activity activity;
    private FlowLayout flowLayout;
    private RatingBar mRatingBar;
    /**
     * Stays null if the extra fails to parse as JSON, and initView then skips filling the header
     * fields.
     */
    JSONObject data = null;
    /**
     * Defaults to 5 until the rating bar reports a change.
     */
    private int score = 5;
    String finalContent = "";
    LinearLayout boxLL;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        activity = this;
        tempActivity = activity;
        nameStatus = new HashMap<>();
        actImg = findViewById(R.id.act_img);
        actName = findViewById(R.id.act_name);
        ticketName = findViewById(R.id.ticket_name);
        actTime = findViewById(R.id.act_time);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.submit_evaluation).setOnClickListener(this);
        submitInfo = findViewById(R.id.submitInfo);
        boxLL = findViewById(R.id.box_height);
        try {
            // A JSONException is only printed, leaving data null.
            data = new JSONObject(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initView();
    }

    public static Activity getActivity() {
        return tempActivity;
    }

    private void initView() {
        mRatingBar = findViewById(R.id.rat_test);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The cast truncates the rating: 3.5 stars becomes 3.
                score = (int) v;
            }
        });

        if (data != null) {
            // Image loading is skipped when MyUtils.isDestroy reports the activity as destroyed.
            if (!MyUtils.isDestroy(activity))
                Glide.with(activity).
                        load(data.optString("act_pic"))
                        .placeholder(com.ci123.babyweekend.R.drawable.head_default)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException glideException,
                                                        Object o, Target<Drawable> target, boolean b) {
                                // Returning false lets Glide handle the failure as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                // Fits the picture into a 76 dp square using decimal ratios.
                                // Because w equals h, out is 1, and inner is the width/height
                                // ratio.
                                int w = DensityUtils.dp2px(activity, 76);
                                int h = DensityUtils.dp2px(activity, 76);
                                int outw = drawable.getIntrinsicWidth();
                                int outh = drawable.getIntrinsicHeight();

                                double out = (double) w / h;
                                double inner = (double) outw / outh;
                                // A ratio of 1 or more fixes the width and scales the height. A
                                // 300x200 image in a 228 px box gets height 200*228/300 = 152.
                                if (out <= inner) {
                                    double thisH = (outh * w / outw);
                                    actImg.getLayoutParams().width = w;
                                    actImg.getLayoutParams().height = (int) thisH;
                                }
                                // A ratio below 1 fixes the height and scales the width. A
                                // 100x400 image with h = 228 gets width 57.
                                if (out > inner) {
                                    // The products and division here are integer, so fractions are
                                    // dropped before the double cast: a 100x401 image with h = 228
                                    // gives 22800/401 = 56.
                                    double thisW = (outw * h / outh);
                                    actImg.getLayoutParams().height = h;
                                    actImg.getLayoutParams().width = (int) thisW;
                                }

                                // Returning false lets Glide still put the drawable into actImg
                                // after the size change.
                                return false;
                            }
                        })
                        .into(actImg);

            actName.setText(data.optString("act_nm"));
            ticketName.setText(data.optString("ticket_nm"));
            actTime.setText(data.optString("dated"));
            // One string per tag; an entry that getString rejects stays null in mNames.
            JSONArray jsonArray = data.optJSONArray("tags");
            if (jsonArray != null) {
                mNames = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        mNames[i] = jsonArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The award text is rendered as HTML markup.
            submitInfo.setText(Html.fromHtml(data.optString("award")));
        }

        for (int i = 0; i < mNames.length; i++) {
            nameStatus.put(i, false);
        }
        flowLayout = findViewById(R.id.flowLayout);
        // One params object is shared by every tag: no left or top margin, 15 dp on the right and
        // 10 dp below.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtils.dp2px(activity, 0);
        layoutParams.rightMargin = DensityUtils.dp2px(activity, 15);
        layoutParams.topMargin = DensityUtils.dp2px(activity, 0);
        layoutParams.bottomMargin = DensityUtils.dp2px(activity, 10);

        for (int i = 0; i < mNames.length; i++) {
            final TextView tv = new TextView(activity);
            tv.getLayoutParams();

            tv.setText(mNames[i]);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#AAAAAA"));
            tv.setBackground(activity.getResources().getDrawable(R.drawable.textview_bg));
            tv.setClickable(true);

            flowLayout.addView(tv, layoutParams);
            // 默认选中第一个
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#FF9C0A"));
                tv.setActivated(true);
                nameStatus.put(i, true);
                tv.setActivated(true);
            }
            // Copied to a final local so the click listener can write the right index into
            // nameStatus.
            final int tempI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's activated state is the source of truth; each tap flips it and
                    // writes the new state to the map.
                    if (tv.isActivated()) {
                        tv.setTextColor(Color.parseColor("#AAAAAA"));
                        tv.setActivated(false);
                        nameStatus.put(tempI, false);
                    } else {
                        tv.setTextColor(Color.parseColor("#FF9C0A"));
                        tv.setActivated(true);
                        nameStatus.put(tempI, true);
                    }
                }
            });
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
            }
        }, false, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int navB, boolean isNotchEnable, int statusBarHeight) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without a custom transition.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.submit_evaluation:

                // A new buffer is built on each tap, so earlier submissions leave nothing behind.
                content = new StringBuffer();
                Iterator<Map.Entry<Integer, Boolean>> iterator = nameStatus.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Boolean> next = iterator.next();
                    if (next.getValue()) {
                        content.append(mNames[next.getKey()] + "，");
                    }
                }
                // Drops the trailing "，": with tags "A" and "C" selected the buffer is "A，C，" and
                // finalContent becomes "A，C".
                if (content.length() > 0) {
                    finalContent = (content.deleteCharAt(content.length() - 1)).toString();
                } else
                    finalContent = content.toString();
                submitEvaluation();
                break;
            default:
                break;
        }
    }

    private void submitEvaluation() {
        // Preference values fall back to "0" when nothing is stored.
        String userId = SPUtils.getString(activity, "user_id","0");
        String cityId = SPUtils.getString(activity, "home_city_code","0");
        String staffId = SPUtils.getString(activity, "crc_qq","0");

        // The query string carries only the mobile and version fields; everything else goes in the
        // post body.
        String url = "http://app.service.example/ios/weekend/add_fast_eval.php" + "?" + "&" +
                "mobile=" + "105" + "&" + "version=" + AppUtils.getIntVersionName(activity);

        // Checked before the params are built. An empty selection only shows a toast and sends
        // nothing.
        if (finalContent.equals("")) {
            Toast.makeText(activity, "评价至少选中一条", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("act_id", data.optString("act_id"));
            params.put("type", "2");
            params.put("order_id", data.optString("order_id"));
            params.put("fishball", data.optString("fishball"));
            // Score is sent as its decimal string, for example "5".
            params.put("score", score + "");
            params.put("content", finalContent.toString());
            HttpUtils.getInstance(activity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Success is ret 1 or msg "success"; ret 0 shows the server's own msg; any
                    // other reply shows the generic failure text.
                    if (response.optInt("ret") == 1 || response.optString("msg").equals("success")) {
                        Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
                        EvaluationActivity.this.finish();
                    } else if (response.optInt("ret") == 0) {
                        Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "评价失败，请联系客服", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
                    // A transport or HTTP failure shows the same generic text and keeps the screen
                    // open for another try.
                    Toast.makeText(activity, "评价失败，请联系客服", Toast.LENGTH_SHORT).show();
                }


            });
        }

    }
}
