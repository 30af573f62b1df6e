/*
 * Screen that lists the redemption codes of one paid order. onCreate reads the stored user id and
 * the pay_id, title and ticket extras, then calls getCodeInfo. getCodeInfo makes a blocking GET on
 * a worker thread and passes the result to the handler as message 1 (JSON) or 101 (no response).
 * On the main thread the handler either shows the server's message or inflates one row per code,
 * marked as used or unused.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCodeActivity extends BaseActivity {

    private Activity activity;
    private ImageView ivBack;
    private TextView tvTitle,tvTicket,tvLoading;
    private LinearLayout llQuanList;

    private String uid;

    private String payId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_code);

        activity = this;
        // Falls back to "0" when no user id is stored, and that value is still sent in the
        // request.
        uid = SPUtils.getString(activity,"user_id","0");
        payId = getIntent().getStringExtra("pay_id");
        String title = getIntent().getStringExtra("title");
        String ticket = getIntent().getStringExtra("ticket");
        ivBack = (ImageView) findViewById(R.id.back);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTicket = (TextView) findViewById(R.id.tv_ticket);
        llQuanList = (LinearLayout) findViewById(R.id.ll_quan_list);

        tvTitle.setText(title);
        tvTicket.setText(ticket);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getCodeInfo();
    }

    private void getCodeInfo() {
        // doSyncGet blocks, so it runs off the main thread, and only the handler touches the
        // views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query values are appended as they are, with no URL encoding.
                String url = "https://www.weekend-tickets.example/ios/weekend/ticket.php?" +
                        "mobile=105&version=" +
                        AppUtils.getIntVersionName(activity)+
                        "&user_id="+uid+
                        "&pay_id="+payId;
                LogUtils.i("cwt","url="+url);
                org.json.JSONObject jsonObject = HttpUtils.getInstance(OrderCodeActivity.this).doSyncGet(url);
                LogUtils.i("cwt","jsonObject="+jsonObject);
                if (jsonObject != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = jsonObject;
                    handler.sendMessage(message);

                } else {
                    handler.sendEmptyMessage(101);
                }

            }
        }).start();
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity,
     * the main thread, and handleMessage may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject jo = (JSONObject) msg.obj;
                    int ret = jo.optInt("ret");
                    String retMsg = jo.optString("msg");
                    // ret 1 means success. Any other value shows the server's msg text in the
                    // loading label and adds no rows.
                    if (ret != 1) {
                        tvLoading.setText(retMsg);
                    } else {
                        // Cleared first, so a repeated response replaces the rows instead of
                        // appending duplicates.
                        llQuanList.removeAllViews();
                        // Requires a "data" array when ret is 1. optJSONArray returns null when it
                        // is missing, and ja.length() would then throw.
                        JSONArray ja = jo.optJSONArray("data");
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.optJSONObject(i);
                            View layout = inflater.inflate(R.layout.quan_list_item, null);
                            TextView tvQuan = (TextView) layout.findViewById(R.id.tv_quan);
                            TextView tvRes = (TextView) layout.findViewById(R.id.tv_res);
                            String s = jsonObject.optString("code");
                            tvQuan.setText(s);
                            int ss = jsonObject.optInt("use_state");
                            // use_state 1 is shown as used in green. Any other value, including a
                            // missing one (optInt gives 0), is shown as unused in grey.
                            if (ss == 1){
                                tvRes.setText("已使用");
                                tvRes.setTextColor(Color.parseColor("#5eb312"));
                            }else {
                                tvRes.setText("未使用");
                                tvRes.setTextColor(Color.parseColor("#acacac"));
                            }
                            llQuanList.addView(layout);
                        }
                    }
                    break;
                case 101:
                    // Shown when the GET returned no JSON at all. The label reads "Load failed!".
                    tvLoading.setText("加载失败！");
                    break;
            }
        }
    };

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // super is not called. finish comes first so that overridePendingTransition applies its
        // exit animation to this closing activity.
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
    }
}
