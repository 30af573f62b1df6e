/*
 * Receives WeChat payment callbacks and sends the user on to the next screen. onCreate binds the
 * views, reads the pay way and order id from SPUtils, and passes the launch intent to
 * IWXAPI.handleIntent, which hands the result to onResp; onNewIntent does the same when the
 * instance is reused. On failure onResp stores the error code, shows a toast and closes. On
 * success a web-started payment posts an EventBus MessageEvent and closes, while any other payment
 * opens MyBoxActivity under request 789, whose result 200 clears the order id and closes this
 * screen. A Handler renders a pay-result JSON (result icon, coupon codes and QR images, address,
 * red-packet button, share screen), and onClick handles the red-packet share and offline coupon
 * checks.
 */
package com.ci123.babyweekend.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PayResultShareActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adam.MessageEvent;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

    /**
     * Set to this instance in onCreate and used as the Context for SPUtils, toasts, dialogs and
     * intents, including inside anonymous callbacks where this would mean the callback.
     */
    private Activity activity;
    private IWXAPI api;
    private TextView tvRes, tvName, tvTicket, tvUseName, tvUserPhone, tvUserAddress, tvHadUseTip, tvQRCommend, tvTips;
    private ImageView ivRes, ivBack, redBtn, ivQRCode;
    private FrameLayout bottomBox;
    private RelativeLayout rlShowAddress, wxPayToplLayout;
    private View tvUseQuan, tipsDivider;
    private ScrollView wxPayContScrollView;
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Filled by the OnOptimizeCallback in onAttachedToWindow and read in onWindowFocusChanged; it
     * stays 0 until that callback has run.
     */
    private int navBarHeight;
    /**
     * onResp overwrites this with the payment response code, or with -1 for any response that is
     * not a payment.
     */
    private int errCode = -2;//-2取消

    private LinearLayout llRes, llList;
    /**
     * Set only by handler message 2 from the result JSON's "redbag" object; onClick's red_btn case
     * reads its url, title, content, pic and redbag_id.
     */
    private JSONObject redbag = null;
    /**
     * Read from the "wx_pay_order_id" preference in onCreate, empty if the preference is absent,
     * and appended to url when MyBoxActivity is opened.
     */
    private String orderId;
    /**
     * Base of the order result page; each caller appends the order id, then "&bwfull=1&" and
     * AppUtils.getCommonParams.
     */
    private static final String url = "http://www.weekend-host.example/ios/weekend/view/order_result2.php?order_id=";




    /**
     * 监听 导航栏高度/状态栏高度
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // ImmersiveHelper.optimize takes two callbacks: notch data to push the top bar down, and
        // the bar heights used later for bottom spacing.
        ImmersiveHelper.optimize(WXPayEntryActivity.this,
                new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        if(notchProperty.isNotchEnable()){
                            //---获取刘海屏高度----------------------------------------
                            int notchHeight = notchProperty.getNotchHeight();
                            // The cast only works if the top bar's parent is a LinearLayout; the
                            // margin is in pixels, so an 80 px notch gives a topMargin of 100.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wxPayToplLayout.getLayoutParams();
                            params.topMargin = notchHeight + 20;

                            wxPayToplLayout.setLayoutParams(params);
                        }
                    }
                },
                ConstantsUtils.APP_TOOL_BAR_COLOR,
                new OnOptimizeCallback() {
                    @Override
                    public void onOptimized(int statusBarHeight, boolean nbPresent, int navBarHeight) {
                        //---获取底部导航栏高度-----------------------------------------------
                        WXPayEntryActivity.this.navBarHeight = navBarHeight;
                    }
                });
    }


    /**
     * 窗口焦点改变
     * 导航栏显示且有刘海时，底部留出导航栏高度
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The bottom margin changes only when the navigation bar is shown and the device has a
        // notch; in every other case bottomBox keeps the margin from its layout.
        if(NavigationBarHelper.isNavBarShow(WXPayEntryActivity.this)){
            if(ImmersiveHelper.hasNotch(WXPayEntryActivity.this)){
                // bottomParams is the object cached in onCreate, so onCreate must have run; if the
                // optimize callback has not fired yet, the margin becomes 0.
                bottomParams.bottomMargin = navBarHeight;
                bottomBox.setLayoutParams(bottomParams);
            }
        }
    }



    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_pay_result);

        activity = this;

        bottomBox = (FrameLayout)findViewById(R.id.bottom_box);
        // Cached so onWindowFocusChanged can change the bottom margin later; the cast requires
        // bottom_box's parent to be a LinearLayout.
        bottomParams = (LinearLayout.LayoutParams)bottomBox.getLayoutParams();

        tvRes = (TextView)findViewById(R.id.tv_res);
        tvName = (TextView)findViewById(R.id.tv_act_name);
        tvTicket = (TextView)findViewById(R.id.tv_ticket_name);
        ivRes = (ImageView)findViewById(R.id.iv_res);
        llRes = (LinearLayout)findViewById(R.id.ll_res);
        llList = (LinearLayout)findViewById(R.id.ll_quan_list);
        ivBack = (ImageView)findViewById(R.id.back);
        ivQRCode = (ImageView)findViewById(R.id.iv_qr_code);
        tvQRCommend = (TextView)findViewById(R.id.tv_qr_commend);
        redBtn = (ImageView)findViewById(R.id.red_btn);
        rlShowAddress = (RelativeLayout)findViewById(R.id.rl_show_address);
        tvUseName = (TextView)findViewById(R.id.tv_use_name);
        tvUserPhone = (TextView)findViewById(R.id.tv_user_phone);
        tvUserAddress = (TextView)findViewById(R.id.tv_user_address);
        tvTips = (TextView)findViewById(R.id.tv_tips);
        tvHadUseTip = (TextView)findViewById(R.id.tv_had_use_tip);
        tipsDivider = findViewById(R.id.tips_divider);
        tvUseQuan = findViewById(R.id.tv_use_quan);
        wxPayToplLayout = (RelativeLayout)findViewById(R.id.wx_pay_top);
        wxPayContScrollView = (ScrollView)findViewById(R.id.wx_pay_cont);

        // The pay way defaults to "0" and the order id to an empty string when these preferences
        // are missing.
        String wx_pay_way = SPUtils.getString(activity, "wx_pay_way", "0");
        orderId = SPUtils.getString(activity, "wx_pay_order_id", "");
        // For "wx_pay_web" the top bar and the content are hidden, so no result UI is shown and
        // the back icon gets no listener; any other value wires the back icon to onBackPressed.
        if("wx_pay_web".equals(wx_pay_way)){
            wxPayToplLayout.setVisibility(View.GONE);
            wxPayContScrollView.setVisibility(View.GONE);
        }else{
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


        // Clicks go to onClick's red_btn case, which reads redbag as filled in by handler message
        // 2.
        redBtn.setOnClickListener(this);


        // handleIntent parses the launch intent and hands the result to this class's onReq or
        // onResp, so activity and the views must already be set, because onResp uses them.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and resume calls here pair with the page end and pause calls in onPause,
        // and both use the class's canonical name as the page name.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Subscribe
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, and handleIntent then sends
        // this new callback through onResp even though the activity was reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // extData exists only on PayResp; for other responses it is null, so the "wx_pay_web"
        // check below is false.
        String payExtData = resp instanceof PayResp ? ((PayResp) resp).extData : null;

        // 5: 微信支付回调
        if (resp.getType() == 5) {
            // Every payment response lands here; any other response type only sets errCode to -1
            // and changes nothing else.
            errCode = resp.errCode;
            // On failure the code is saved under "wx_pay_err_code". A toast appears only for user
            // cancel and the common error; other codes close the screen silently, with the
            // slide-out animation.
            if(resp.errCode != BaseResp.ErrCode.ERR_OK){
                SPUtils.putInt(activity, "wx_pay_err_code", errCode);
                if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                    Toast.makeText(activity, "用户取消支付", Toast.LENGTH_SHORT).show();
                }else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                }
                activity.finish();
                overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
            }else{
                // ERR_OK is 0, so a web-started payment posts a MessageEvent carrying "0" and
                // closes. Any other payment marks "cur_wx_pay_res" as 1 and opens the order result
                // page.
                if("wx_pay_web".equals(payExtData)){
                    LogUtils.d("wx支付", "支付成功");
                    MessageEvent messageEvent = new MessageEvent(resp.errCode+"");
                    EventBus.getDefault().post(messageEvent);
                    activity.finish();
                }else{
                    SPUtils.putInt(activity, "cur_wx_pay_res", 1);
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("from", "Wechat");
                    // For example, orderId "123" gives url + "123&bwfull=1&" followed by the
                    // common params.
                    intent.putExtra("url", url + orderId + "&bwfull=1&" + AppUtils.getCommonParams(activity));
                    // Request code 789 is matched in onActivityResult; this activity stays open
                    // under MyBoxActivity until that result comes back.
                    startActivityForResult(intent, 789);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        } else {
            errCode = -1;
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage updates the views on that thread. Code 1 renders a pay-result JSON and queues
     * code 2, 101 shows a fixed failure, and 2 handles the red packet and sharing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    llRes.setVisibility(View.VISIBLE);
                    JSONObject jsonObject1 = (JSONObject) msg.obj;
                    String ret = jsonObject1.optString("ret");
                    String errStr = jsonObject1.optString("msg");
                    LogUtils.d("微信支付结果", jsonObject1.toString());
                    // "1" in ret means success; any other value shows the failure icon, while
                    // name, ticket name and msg are shown in both cases.
                    if("1".equals(ret)){
                        SPUtils.putInt(activity, "cur_wx_pay_res", 1);
                        ivRes.setImageResource(R.drawable.wx_pay_success);
                        // When need_address is 1 the address row stays hidden until
                        // requestAddressInfo fills it; otherwise the "data" array holds the coupon
                        // codes to list.
                        if(jsonObject1.optInt("need_address") == 1){
                            rlShowAddress.setVisibility(View.GONE);
                            requestAddressInfo(jsonObject1.optString("pay_id"));
                        }else{//电子二维码
                            final JSONArray jsonArray1 = jsonObject1.optJSONArray("data");
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            // Each entry inflates a row with its code in bold. With exactly one
                            // entry the row's QR icon is INVISIBLE (it keeps its space) and the
                            // divider is shown; an empty qr_code hides the icon and leaves the row
                            // not clickable; otherwise the row opens a QR dialog.
                            for(int i=0; i<jsonArray1.length(); i++){
                                JSONObject data = jsonArray1.optJSONObject(i);
                                View view = inflater.inflate(R.layout.quan_list_item_res, null);
                                TextView tvQuan = (TextView)view.findViewById(R.id.tv_quan);
                                tvQuan.setTypeface(Typeface.DEFAULT_BOLD);
                                tvQuan.setText(data.optString("code"));
                                if(jsonArray1.length() == 1){
                                    view.findViewById(R.id.iv_qr_code).setVisibility(View.INVISIBLE);
                                    view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                }else if("".equals(data.optString("qr_code"))){
                                    view.findViewById(R.id.iv_qr_code).setVisibility(View.GONE);
                                }else{
                                    view.findViewById(R.id.iv_qr_code).setVisibility(View.VISIBLE);
                                    // The tag holds the row's index, which the click listener
                                    // turns back into an int to find the entry in jsonArray1.
                                    view.setTag(i);
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The dialog is shown before its window content is
                                            // set, so the findViewById calls must come after
                                            // setContentView.
                                            AlertDialog dialog = new AlertDialog.Builder(activity).create();
                                            dialog.show();
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.getWindow().setContentView(R.layout.qr_code_dialog);
                                            final TextView tvQrCodeNubmer = (TextView)dialog.findViewById(R.id.tv_qrcode_dialog_quanhao);
                                            final ImageView imageView = (ImageView)dialog.findViewById(R.id.iv_qrcode_dialog_erweima);
                                            TextView tvQrTitle = (TextView)dialog.findViewById(R.id.tv_qr_title);
                                            int q = Integer.parseInt(v.getTag().toString());
                                            JSONObject data = jsonArray1.optJSONObject(q);
                                            tvQrCodeNubmer.setText(data.optString("code"));
                                            tvQrTitle.setText(data.optString("name"));
                                            // The QR image is 230 dp, turned into pixels for this
                                            // screen by DensityUtils.
                                            final Bitmap bitmap1 = QRCodeUtil.createQRImage(data.optString("qr_code"), DensityUtils.dp2px(activity, 230));
                                            imageView.setImageBitmap(bitmap1);
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            // Brightness goes to 255 while the dialog is open, and
                                            // the cancel listener calls changeAppBrightness with
                                            // -1.
                                            Utils.changeAppBrightness(activity, 255);
                                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    Utils.changeAppBrightness(activity, -1);
                                                }
                                            });
                                        }
                                    });
                                }
                                llList.addView(view);
                            }
                            // With exactly one code, a 143 dp QR of that code is shown at the top,
                            // and the use-coupon button appears only when show_btn is 1. The
                            // button's tag is the whole result JSON, for onClick. With zero or
                            // several codes the button is hidden.
                            if(jsonArray1.length() == 1){
                                tvQRCommend.setVisibility(View.VISIBLE);
                                ivQRCode.setVisibility(View.VISIBLE);
                                Bitmap bitmap = QRCodeUtil.createQRImage(jsonArray1.optJSONObject(0).optString("qr_code"), DensityUtils.dp2px(activity, 143));
                                ivQRCode.setImageBitmap(bitmap);
                                if(jsonObject1.optInt("show_btn") == 1){
                                    tvUseQuan.setTag(jsonObject1);
                                    tvUseQuan.setVisibility(View.VISIBLE);
                                    tvUseQuan.setOnClickListener(WXPayEntryActivity.this);
                                }else{
                                    tvUseQuan.setVisibility(View.GONE);
                                }
                            }else{
                                tvUseQuan.setVisibility(View.GONE);
                            }
                        }

                        if(jsonObject1.optInt("need_address") == 1){
                            rlShowAddress.setVisibility(View.GONE);
                            requestAddressInfo(jsonObject1.optString("pay_id"));
                        }
                        // Message 2 is queued, not handled inline, so the red-packet and share
                        // steps run after this message is done, using the same JSON object.
                        Message msg2 = Message.obtain();
                        msg2.what = 2;
                        msg2.obj = jsonObject1;
                        handler.sendMessage(msg2);
                        LogUtils.d("fyx", "微信支付成功");

                        // Opens the same result page with request code 789, as onResp does.
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("from", "Wechat");
                        intent.putExtra("url", url + orderId + "&bwfull=1&" + AppUtils.getCommonParams(activity));
                        startActivityForResult(intent, 789);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }else{
                        ivRes.setImageResource(R.drawable.wx_pay_failure);
                    }
                    tvName.setText(jsonObject1.optString("name"));
                    tvTicket.setText(jsonObject1.optString("ticket_name"));
                    tvRes.setText(errStr);
                    break;
                // Only the text and the icon change here; llRes visibility is left as it is.
                case 101:
                    tvRes.setText("支付失败");
                    ivRes.setImageResource(R.drawable.wx_pay_failure);
                    break;
                case 2:
                    JSONObject object = (JSONObject) msg.obj;
                    redbag = object.optJSONObject("redbag");
                    JSONObject share_info = object.optJSONObject("share_info");
                    if("1".equals(redbag.optString("show_redbag"))){
                        redBtn.setVisibility(View.VISIBLE);
                    }

                    // The share screen opens only when share_info is non-empty and its show is 1;
                    // optInt turns a missing act_id into 0, so the id extra becomes "0".
                    if(share_info != null && share_info.length() > 0){
                        if((share_info.optInt("show") == 1)){
                            Intent shareIntent = new Intent(activity, PayResultShareActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", share_info.optInt("type"));
                            bundle.putString("tips", share_info.optString("tips"));
                            bundle.putString("url", share_info.optString("url"));
                            bundle.putString("pic", share_info.optString("pic"));
                            bundle.putString("title", share_info.optString("title"));
                            bundle.putString("content", share_info.optString("content"));
                            bundle.putString("id", object.optInt("act_id")+"");
                            shareIntent.putExtras(bundle);
                            startActivity(shareIntent);
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Builds a GET URL from the app version, user_id and crc_qq (each defaulting to "0"), the pay
     * id and mix_id, with the values appended unencoded. The receiver, phone and address are
     * filled and rlShowAddress shown only when ret is 1 and p_name, c_name and street are all
     * non-empty. On failure nothing happens beyond the superclass call.
     */
    private void requestAddressInfo(String payId){
        String userId = SPUtils.getString(activity, "user_id", "0");
        String qq = SPUtils.getString(activity, "crc_qq", "0");
        String url = "http://www.weekend-host.example/ios/weekend/address_info_v13.php?mobile=105&version=" + AppUtils.getIntVersionName(activity) +
                "&user_id=" + userId +
                "&crc_qq=" + qq +
                "&pay_id=" + payId +
                "&mix_id=" + SPUtils.getString(activity, "mix_id", "");
        HttpUtils httpUtils = HttpUtils.getInstance(activity);
        httpUtils.doAsyncGet(url, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                super.onFailure(statusCode, headers, throwable, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response != null && response.optInt("ret") == 1){
                    JSONObject object = response.optJSONObject("data");
                    if(object != null && !TextUtils.isEmpty(object.optString("p_name")) && !TextUtils.isEmpty(object.optString("c_name")) && !TextUtils.isEmpty(object.optString("street"))){
                        tvUseName.setText(object.optString("recvname"));
                        tvUserPhone.setText(object.optString("mobile"));
                        StringBuilder stringBuilder = new StringBuilder();
                        /*
                        * 如果 为 北京、上海、重庆、天津、海外 等直辖市，返回城市、区、街道
                        * */
                        if("北京-上海-重庆-天津-海外".contains(object.optString("p_name"))){
                            stringBuilder.append(object.optString("c_name"));
                            stringBuilder.append(object.optString("a_name"));
                            stringBuilder.append(object.optString("s_name"));
                        }else{
                            stringBuilder.append(object.optString("p_name"));
                            stringBuilder.append(object.optString("c_name"));
                            stringBuilder.append(object.optString("a_name"));
                            stringBuilder.append(object.optString("s_name"));
                        }
                        // Street always comes last; a missing a_name or s_name adds an empty
                        // string, so the address has no gap.
                        stringBuilder.append(object.optString("street"));
                        tvUserAddress.setText(stringBuilder.toString());
                        rlShowAddress.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Removes the "cur_wx_pay_id" preference before closing. The back icon, the hardware back
        // key and onActivityResult all leave this way.
        SPUtils.remove(activity, "cur_wx_pay_id");
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Copies redbag fields into extras for PostShareActivity; pic is sent as both head and
            // image, and pid gets a "redbag=" prefix, so redbag_id 7 becomes "redbag=7".
            case R.id.red_btn:
                Intent intent = new Intent(activity, PostShareActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", redbag.optString("url"));
                bundle1.putString("title", redbag.optString("title"));
                bundle1.putString("msg", redbag.optString("content"));
                bundle1.putString("head", redbag.optString("pic"));
                bundle1.putString("pid", "redbag=" + redbag.optString("redbag_id"));
                bundle1.putString("image", redbag.optString("pic"));
                intent.putExtras(bundle1);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;
            case R.id.tv_use_quan:
                // The tag is the pay-result JSON set by the handler, and the check goes on only
                // when its "data" array holds exactly one code.
                JSONObject payResultObject = (JSONObject) v.getTag();
                if(payResultObject != null){
                    JSONArray resultArray = payResultObject.optJSONArray("data");
                    if(resultArray != null && resultArray.length() == 1){
                        // The button becomes INVISIBLE while the request runs, which blocks repeat
                        // taps; success hides it and shows the check time, and a failed or
                        // network-error response shows it again.
                        tvUseQuan.setVisibility(View.INVISIBLE);
                        ToastUtils.showToast(activity, "正在验券……");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("code", resultArray.optJSONObject(0).optString("code"));
                        map.put("user_id", SPUtils.getString(activity, "user_id", "0"));
                        // Posts the form fields code and user_id with an empty third list
                        // argument.
                        HttpUtils.getInstance(activity).doAsyncPost("http://www.weekend-host.example/ios/weekend/use_code_offline.php", map, new ArrayList(), new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                LogUtils.i("xys", "点击用券返回："+response);
                                if(response != null && response.optInt("ret") == 1){
                                    ToastUtils.showToast(activity, response.optString("msg"));
                                    tvUseQuan.setVisibility(View.GONE);
                                    tvHadUseTip.setVisibility(View.VISIBLE);
                                    tvHadUseTip.setText("验券时间："+response.optString("time"));
                                }else{
                                    ToastUtils.showToast(activity, "验券失败！");
                                    tvUseQuan.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                ToastUtils.showToast(activity, "连接网络失败！");
                                tvUseQuan.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 789 with result code 200 acts: it drops the stored order id, passes 200 on
        // as this activity's result and closes through onBackPressed. Any other result leaves this
        // screen open.
        switch (requestCode) {
            case 789:
                if (resultCode == 200) {
                    Log.e("Wechat", "from MyBox");
                    SPUtils.remove(activity, "wx_pay_order_id");
                    WXPayEntryActivity.this.setResult(resultCode);
                    onBackPressed();
                }
                break;
        }
    }

}
