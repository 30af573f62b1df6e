/*
 * Shows one order's detail screen and the actions around it: ticket codes, refund and invoice,
 * reservation, sharing, the red bag and several promotion cards. onCreate binds the views, reads
 * pay_id and act_id from the launching intent and calls getCodeInfo. getCodeInfo runs two worker
 * threads: one fetches the order into dataInfo and posts message 1, the other fetches branch shops
 * into shopCount and shopInfoArray and posts message 1 again when the order is already there. The
 * main-thread handler renders the whole screen on message 1 by calling the load methods in a fixed
 * order, because several of them read views or flags set by earlier ones; it renders
 * recommendations from getGuessContent on message 2. The order is reloaded through getCodeInfo
 * after a request-code-1 result, on resume when the static shouldReload is set, and after a
 * successful ticket check in onShowSuccess.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.adam.NoScrollListView;
import com.ci123.babyweekend.adam.RecommendLikeAdapter;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.interfaces.IMoneyShare;
import com.ci123.babyweekend.overrideview.OrderFrame;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CheckQuanListener;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MoneyShare;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.LineView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CheckQuanListener.CheckListener, so onShowSuccess runs after a ticket check, and
 * IMoneyShare, so onExit can replay the red-bag animation; onCreate registers the latter through
 * MoneyShare.setListener. Nearly all state is held in two places: view fields bound in onCreate or
 * inside the load methods, and flags that one load method writes and a later one reads during the
 * same render.
 */
public class OrderDetailActivity extends BaseActivity implements CheckQuanListener.CheckListener, IMoneyShare {
    /**
     * Image-loader options with the head_default placeholder, built in onCreate.
     */
    private DisplayImageOptions options;
    ProgressBar progressBar;

    /**
     * Runs the delayed finish after a zero-price order is cancelled. It is created with the
     * activity on the main thread, so the posted work runs there.
     */
    Handler zerohandler = new Handler();
    private LinearLayout llGuess;
    private LinearLayout traveler;
    private LinearLayout travelerBox;
    private LinearLayout userIdBox;
    private View travelers_view;
    private TextView tvName;
    private TextView tvTicketNum;
    private LinearLayout llActive;
    private ScrollView scrollView;
    private LinearLayout llb;//判断是否显示退款按钮
    private Button bcancel;
    private LinearLayout codeBox;
    private LinearLayout tipBox;
    private TextView tvTip;
    /**
     * Copied from the order's is_refund value on each render. Only the string "1" keeps the refund
     * row and sets its label; any other value hides the row.
     */
    private String is_refund;
    private Activity activity;
    private String payId;
    private TextView title;
    private TextView tvTicket;
    private LinearLayout llTimeBox;
    private TextView appointmentText;
    private RelativeLayout top;
    private ProgressDialog dialog;
    private LinearLayout user_box;
    private LinearLayout topKeFu;
    private TextView tvGetRefund;
    private TextView tvHide;
    private TextView tvSeeMore;
    private TextView tvSeeMore2;
    private TextView tvSeeMoreNoFirst;
    ImageView qrImage;
    TextView qrNum;
    LinearLayout firstCodeBoxLL;
    View underQrNumber;
    /**
     * Activity id from the launching intent. Only the zero-price purchase flow uses it, both in
     * the prepare-order query and in the file key for large ticket lists.
     */
    private String act_id;


    /**
     * Holds the whole order response (ret, msg and data). The order thread in getCodeInfo writes
     * it, and it is read in three ways: by the handler when a shop-refresh message carries no
     * object, by the shop thread to decide whether to post, and by click handlers that look up the
     * latest codes or act_id.
     */
    private JSONObject dataInfo = null;

    private LinearLayout fanItem;
    private TextView fanTitle1;
    private TextView fanTitle2;
    private TextView fanTitle3;
    private TextView fanGet;
    LinearLayout searchDetail;
    /**
     * Set by hideOrShow: true after the list is collapsed, false after it is expanded.
     */
    private boolean isGuessContentVisible;
    private View ll_address_view;
    private View ll_remark_view;
    private View ll_price_info_view;

    // 0元店
    LinearLayout zeroLL;
    TextView zeroTitle;
    TextView zeroCancel;
    LinearLayout zeroOperate;
    TextView zlPrice;
    TextView zlTime;
    TextView zlResidue;
    TextView zlBtnText;
    LinearLayout zlBtn;
    /**
     * zeroData sets this to true when it shows an unpaid zero-price block. loadPayInfo, which runs
     * right after it, reads the flag to hide the real-price label. Nothing in this class sets it
     * back to false, so it stays true for later reloads of the same screen.
     */
    boolean isMoneyLabel = false;

    /**
     * Binds the zero-price views and fills them from data.free_reserve. The block and its buttons
     * appear only when is_show is 1 and is_pay is 0; in every other case, including a missing
     * object, both containers are hidden. Cancel asks for confirmation, sends the cancel request
     * and closes the screen a second after a ret of 1. Buy prepares the order and opens the submit
     * screen with request code 1, so returning reloads this order.
     */
    private void zeroData(JSONObject dataInfo) {
        //0元店
        zeroLL = findViewById(R.id.zero_ll);
        zlPrice = findViewById(R.id.zl_price);
        zlTime = findViewById(R.id.zl_time);
        zlResidue = findViewById(R.id.zl_residue);
        zlBtnText = findViewById(R.id.zl_btn_text);
        zlBtn = findViewById(R.id.zl_btn);
        zeroTitle = findViewById(R.id.zero_title);
        zeroCancel = findViewById(R.id.zero_cancel);
        zeroOperate = findViewById(R.id.zero_operate);
        JSONObject zeroObj = dataInfo.optJSONObject("free_reserve");
        LogUtils.d("OrderDetailActivity","zeroObj-->"+zeroObj);
        if (zeroObj != null && zeroObj.optInt("is_show") == 1) {
            if(zeroObj.optInt("is_pay") == 0){
                LogUtils.d("OrderDetailActivity","zeroObj-->"+zeroObj);
                isMoneyLabel = true;
                zeroLL.setVisibility(View.VISIBLE);
                zeroTitle.setText(zeroObj.optString("title"));
                zlPrice.setText(zeroObj.optString("price"));
                zlTime.setText(zeroObj.optString("tips"));
                zlResidue.setText(zeroObj.optString("remark"));
                zlBtnText.setText(zeroObj.optString("btn_msg"));
                zeroCancel.setText(zeroObj.optString("cancel_btn"));
                zeroOperate.setVisibility(View.VISIBLE);

                // 0元店 取消点击事件
                zeroCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The dialog is built again on every tap. Its positive button sends the
                        // cancel request for payId with the stored user id, which defaults to "0".
                        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                        builder.setTitle("示例应用");//设置对话框标题
                        builder.setMessage("确定取消该订单？");//设置显示的内容
                        builder.setIcon(R.drawable.ic_launcher);//设置图标
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            //确定按钮的响应事件
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String u = SPUtils.getString(activity, "user_id", "0");
                                String url = "https://www.app-service.example/ios/weekend/free_reserve/cancel_free_order.php?user_id=" + u+"&order_id="+payId;
                                LogUtils.d("zeroCancel","url-->"+url);
                                HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        LogUtils.d("zeroCancel","response-->"+response);
                                        // Only a ret of 1 is acted on: the server message is
                                        // toasted, and finish is posted one second later so the
                                        // toast is visible before the screen closes. Any other ret
                                        // leaves the screen as it is, and no failure callback is
                                        // overridden here.
                                        if(response.optInt("ret") == 1){
                                            ToastUtils.showToast(activity,response.optString("msg"));
                                            zerohandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            },1000);
                                        }
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            //取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }
                });

                // 0元店购买按钮
                zlBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the prepare-order query from four sources: the stored user id and
                        // last known coordinates (each "0" when absent), the app version, this
                        // order's payId, and act_id. ticket_id is fixed at "0" and mobile at 105.
                        String userId = SPUtils.getString(activity, "user_id", "0");
                        String version = AppUtils.getIntVersionName(activity);
                        String lat = SPUtils.getString(activity, "cur_lat", "0");
                        String lon = SPUtils.getString(activity, "cur_lng", "0");
                        String actId = act_id;
                        String ticketId = "0";
                        String url = "https://www.app-service.example/ios/weekend/prepare_order_data.php?user_id=" + userId +"&order_id="+payId +"&act_id=" + act_id + "&ticket_id=" + ticketId
                                + "&lat=" + lat + "&lon=" + lon + "&mobile=105&version=" + version;

                        LogUtils.d("zeroData","url-->"+url);
                        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                LogUtils.d("zeroData","response-->"+response);
                                // On ret 1, data.other_info supplies the order fields and its
                                // ticket array. The first ticket supplies the time text and the
                                // VIP flag, so the array needs at least one element.
                                if (response.optInt("ret") == 1) {
                                    JSONObject data = response.optJSONObject("data");
                                    Intent intent = new Intent(activity, OrderSubmitActivityV253.class);
                                    JSONObject orderInfos = data.optJSONObject("other_info");
                                    LogUtils.d("zeroData","orderInfos-->"+orderInfos);
                                    JSONArray tickets = orderInfos.optJSONArray("ticket");
                                    String checkTraveler = "";
                                    if (orderInfos != null) {
                                        checkTraveler = orderInfos.optString("check_traveler");
                                    }
                                    boolean checkTravelerb = false;
                                    // check_traveler must be exactly "1" to switch the traveler
                                    // check on; an empty or different value leaves it off.
                                    if (!TextUtils.isEmpty(checkTraveler) && checkTraveler.equals("1")) {
                                        checkTravelerb = true;
                                    }
                                    JSONArray service = data.optJSONArray("service");
                                    intent.putExtra("pay_id", payId);
                                    intent.putExtra("act_id", act_id);
                                    LogUtils.d("数据请求出错","actId1-->"+actId);
                                    intent.putExtra("is_pay", orderInfos.optInt("pay"));
                                    intent.putExtra("limit_num", orderInfos.optInt("limit_num"));
                                    intent.putExtra("show_people", orderInfos.optInt("show_people"));
                                    intent.putExtra("show_remark", orderInfos.optInt("show_remark"));
                                    intent.putExtra("title", orderInfos.optString("title"));
                                    intent.putExtra("time", tickets.optJSONObject(0).optString("message"));
                                    // Large ticket lists do not travel in the intent. The encoded
                                    // size in bytes is divided by 1024 with integer division, so
                                    // the file path starts at 21 KB: 21,504 bytes gives 21 > 20,
                                    // while 21,503 gives 20 and goes in the extra. The file is
                                    // keyed by act_id and rewritten only when its stored content
                                    // differs. useExt tells the submit screen which source to
                                    // read.
                                    if (tickets.toString().getBytes().length / 1024 > 20) {
                                        intent.putExtra("useExt", true);
                                        String key = "bigObj_act_id_" + act_id;
                                        JSONArray temp = FileUtils.readJsonArrayData(activity, key);
                                        if (temp == null || (!temp.toString().equals(tickets.toString()))) {
                                            FileUtils.saveJSONArrayData(activity, key, tickets);
                                        }
                                    } else {
                                        intent.putExtra("useExt", false);
                                        intent.putExtra("ticket", tickets.toString());
                                        LogUtils.d("订单详情跳转", "ticket"+tickets.toString());
                                    }
                                    intent.putExtra("recvname", orderInfos.optString("recvname"));
                                    LogUtils.d("zeroData", "recvname-->"+orderInfos.optString("recvname"));
                                    intent.putExtra("mobile", orderInfos.optString("mobile"));
                                    intent.putExtra("identity", orderInfos.optString("identity"));
                                    intent.putExtra("traveler", orderInfos.optInt("traveler"));
                                    intent.putExtra("money", orderInfos.optString("money"));
                                    intent.putExtra("money_show", orderInfos.optString("show_money"));
                                    intent.putExtra("id_card", orderInfos.optInt("id_card"));
                                    intent.putExtra("coupon_num", orderInfos.optInt("coupon_num"));
                                    intent.putExtra("show_coupon", orderInfos.optInt("show_coupon") == 1);
                                    intent.putExtra("need_recvname", orderInfos.optInt("need_recvname"));
                                    intent.putExtra("need_store", data.optInt("need_store"));
                                    LogUtils.d("活动详情跳转",""+data.optInt("need_store"));
                                    // The stores come with the order data, as the act's data carries them.
                                    JSONObject business = data.optJSONObject("business");
                                    // When business exists but has no stores array, String.valueOf
                                    // turns the null into the text "null". When business itself is
                                    // missing, an empty string is sent instead.
                                    intent.putExtra("stores", business != null ? String.valueOf(business.optJSONArray("stores")) : "");
                                    // These fixed extras tell the submit screen this is a
                                    // zero-price purchase started from the order page: curType 0,
                                    // is_zero true, origin "1" and vip_first 0.
                                    intent.putExtra("curType", 0);
                                    intent.putExtra("is_zero", true);
                                    if(data != null) {
                                        intent.putExtra("act_type", data.optInt("act_type"));
                                    }
                                    intent.putExtra("key_check_traveler", checkTravelerb);
                                    intent.putExtra("origin", "1");
                                    intent.putExtra("order_from", "订单详情页");
                                    intent.putExtra("is_vip_ticket", tickets.optJSONObject(0).optInt("is_vip_ticket"));
                                    intent.putExtra("vip_first", 0);
                                    intent.putExtra("service", service.toString());
                                    // Request code 1 makes onActivityResult reload this order when
                                    // the submit screen returns.
                                    startActivityForResult(intent, 1);
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                } else {
                                    ToastUtils.showToast(activity, response.optString("msg"));
                                }
                            }
                        });

                    }
                });

            }else {
                zeroLL.setVisibility(View.GONE);
                zeroOperate.setVisibility(View.GONE);
            }


        }else {
            zeroLL.setVisibility(View.GONE);
            zeroOperate.setVisibility(View.GONE);
        }

        LogUtils.d("OrderDetailActivity","zeroObj-->"+zeroObj);

    }
    //手机号和URL抓取底下方法
    List<Map<String,String>> phones = new ArrayList<>();
    // 手机号抓取方法
     public void  checkCellphone(String phone){

         // Finds mobile numbers for the tips text: a listed two- or three-digit prefix followed by
         // eight more digits, eleven digits in all. For "call 13812345678" it records start 5 and
         // length 11.
         Pattern pattern = Pattern.compile("((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8}");
        //创建给定输入与此模式的匹配器。
         Matcher matcher = pattern.matcher(phone);
        //进行正则表达式搜索
         while (matcher.find()) {

             // Each match becomes a map holding its start offset, its length and its text, all as
             // strings, appended to the shared phones list. The handler clears that list before
             // the three scans, so entries never carry over between renders. Overlapping matches
             // from different scans are all kept.
             Map<String, String> map = new HashMap<>();

             map.put("start", matcher.start() + "");
             map.put("length", matcher.group().length() + "");
             map.put("str", matcher.group().toString());

             phones.add(map);

         }

    }

    // 座机号 固定电话 正则表达式
    public void  checkTelephone(String tel){

        // Landline form: an optional opening bracket, 0 and two or three area digits, an optional
        // dash or closing bracket, then seven or eight digits. For "tel 021-12345678" it records
        // start 4 and length 12.
        String regex="0\\d{2,3}-\\d{7,8}|\\(?0\\d{2,3}[)-]?\\d{7,8}|\\(?0\\d{2,3}[)-]*\\d{7,8}";

        Pattern pattern = Pattern.compile(regex);
        //创建给定输入与此模式的匹配器。
        Matcher matcher = pattern.matcher(tel);
        //进行正则表达式搜索
        while (matcher.find()) {

            Map<String, String> map = new HashMap<>();

            map.put("start", matcher.start() + "");
            map.put("length", matcher.group().length() + "");
            map.put("str", matcher.group().toString());

            phones.add(map);

        }

    }

    /**
     * 验证url的正则表达式
     */

    public boolean getCompleteUrl(String catchUrl,boolean tips){

        // Matches http, https or ftp addresses with a host name or dotted IPv4 address, an
        // optional port and an optional path, ignoring case. With tips false, every match is also
        // added to phones for linking; with tips true, the text is only tested. The method returns
        // whether at least one match was found, so an empty string gives false.
        String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";

        Boolean boolean1 = false;
        //创建正则表达式工厂
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(catchUrl);

        while (matcher.find()){
            if(!tips){
                Map<String, String> map = new HashMap<>();

                map.put("start", matcher.start() + "");
                map.put("length", matcher.group().length() + "");
                map.put("str", matcher.group().toString());

                phones.add(map);

            }
            boolean1 = true;
        }
        return boolean1;
    }

    /**
     * Creates the span for one match. If the matched text itself contains an address, it opens in
     * the in-app web screen. Otherwise it is handed to the dialer as a tel: URI, which opens the
     * dial pad without placing a call. updateDrawState paints the span blue303 and underlined.
     */
    public ClickableSpan getClickSpan(final String str){

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LogUtils.d("电话点击",str);
                if(getCompleteUrl(str,true))
                {

                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", str);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                }else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(activity, R.color.blue303));
                ds.setUnderlineText(true);
                ds.linkColor = ContextCompat.getColor(activity, R.color.blue303);
            }
        };

        return span;
    }

    /**
     * Branch shops and their count, written by the shop thread in getCodeInfo and read while
     * rendering codes. A shopCount above 0 is what lets a code with show_shop 1 show the
     * use-at-shop icon.
     */
    private JSONArray shopInfoArray=null;
    private int shopCount =0;
    /**
     * Code rows from the third one onward, rebuilt on each render. hideOrShow hides or shows them
     * together, so only the first two remain when collapsed.
     */
    private List<View> ticketViews = new ArrayList<>();
    /**
     * Fade-in and fade-out used when the hidden section is toggled; onCreate sets both to 500 ms.
     */
    private Animation mShowAction = new AlphaAnimation(0f, 1f);
    private Animation mHiddenAction = new AlphaAnimation(1.0f, 0f);

    /**
     * Fills the cash-back card from data.order_help and the fish-ball rows from data.fishball,
     * then decides which combined rows and dividers show. order_help is read before any null
     * check, so the response must carry it. This method reads starBox and save_311, so starInfo
     * and storedValueDelivery must run first, as the handler does. The divider choice reads
     * timediverSatus as the date check earlier in that render left it.
     */
    private void loadCashBackAndFishBall(JSONObject dataInfo ){
        LogUtils.d("loadCashBackAndFishBall","dataInfo-->"+dataInfo);
        cashBox = findViewById(R.id.cash_box);
        acts_card = findViewById(R.id.acts_card);
        cashIcon = findViewById(R.id.cash_icon);
        cashRemark = findViewById(R.id.cash_remark);
        cashBtn311 = findViewById(R.id.cash_btn_311);

        JSONObject jsonObject = dataInfo.optJSONObject("order_help");
        LogUtils.d("loadCashBackAndFishBall","cashBackData-->"+jsonObject);
        if(jsonObject.optInt("is_show") == 1){
            cashBox.setVisibility(View.VISIBLE);
            if(!MyUtils.isDestroy(activity)){
                Glide.with(activity).load(jsonObject.optString("icon")).placeholder(R.drawable.order_fanxian).into(cashIcon);
            }
            cashRemark.setText(jsonObject.optString("remark"));
            cashBtn311.setText(jsonObject.optString("help_btn"));
            cashBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", jsonObject.optString("url"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        }else {
            cashBox.setVisibility(View.GONE);
        }

        fishCashLL = findViewById(R.id.fish_cash);
        fishPending = findViewById(R.id.fish_pending);
        fishNum = findViewById(R.id.fish_num);
        fishBtnInfo = findViewById(R.id.fish_btn_info);
        fishNumL = findViewById(R.id.fish_num_left);
        fishDescInfoL = findViewById(R.id.fish_desc_left);
        fishBtnInfoL = findViewById(R.id.fish_btn_left);
        showLL_0 = findViewById(R.id.showLL_0);
        showLL_1 = findViewById(R.id.showLL_1);
        show_name_0 = findViewById(R.id.show_name_0);
        show_name_1 = findViewById(R.id.show_name_1);
        show_btn_0 = findViewById(R.id.show_btn_0);
        show_btn_1 = findViewById(R.id.show_btn_1);

        backdiverSatus =1;

        // With a time row shown (timediverSatus 1), the divider goes below this section; otherwise
        // it goes above.
        if (timediverSatus == 1){
            LogUtils.d("loadCashBackAndFishBall", "status-->" + timediverSatus);
            backDividerTop.setVisibility(View.GONE);
            backDividerBottom.setVisibility(View.VISIBLE);
        }else {
            backDividerTop.setVisibility(View.VISIBLE);
            backDividerBottom.setVisibility(View.GONE);
        }


        JSONObject fishBall = dataInfo.optJSONObject("fishball");
        // When both blocks are explicitly hidden, both dividers go. In any other case, including a
        // missing fishball object, cash_back_box is hidden instead. The tips-divider check in the
        // handler reads that later.
        if(fishBall != null && fishBall.optInt("is_show") == 0 && jsonObject != null && jsonObject.optInt("is_show") == 0){
            LogUtils.d("loadCashBackAndFishBall","33");
            backDividerBottom.setVisibility(View.GONE);
            backDividerTop.setVisibility(View.GONE);
        }else {

            orderHelpBox.setVisibility(View.GONE);
        }
        // The next three checks combine. Fish ball only: its rows are filled and the combined row
        // is hidden. Cash back only: fishPending is hidden and loadCashBack picks showLL_0 or
        // showLL_1. Both: only the combined fishCashLL row stays, with both single rows and
        // fishPending hidden.
        if(fishBall != null && fishBall.optInt("is_show") == 1 ){
            LogUtils.d("loadCashBackAndFishBall",""+fishBall.toString());
            loadFishBall(fishBall);
        }else {
            fishCashLL.setVisibility(View.GONE);
            fishPending.setVisibility(View.GONE);
        }

        if(jsonObject != null && jsonObject.optInt("is_show") == 1 ){
            LogUtils.d("loadCashBackAndFishBall",""+jsonObject.toString());
            loadCashBack(jsonObject);
        }else {
            fishCashLL.setVisibility(View.GONE);
            showLL_0.setVisibility(View.GONE);
            showLL_1.setVisibility(View.GONE);
        }
        if(fishBall != null && fishBall.optInt("is_show") == 1 && jsonObject != null && jsonObject.optInt("is_show") == 1){
            fishCashLL.setVisibility(View.VISIBLE);
            LogUtils.d("loadCashBackAndFishBall","11");
            showLL_0.setVisibility(View.GONE);
            showLL_1.setVisibility(View.GONE);
            fishPending.setVisibility(View.GONE);
        }else {
            fishCashLL.setVisibility(View.GONE);

            LogUtils.d("loadCashBackAndFishBall","22");
        }



        // The outer card is hidden only when the cash-back, star and stored-value boxes are all
        // gone.
        if(cashBox.getVisibility()==View.GONE&& starBox.getVisibility()==View.GONE && save_311.getVisibility()==View.GONE){
            acts_card.setVisibility(View.GONE);

        }

    }

    /**
     * Fills both fish-ball layouts from the same object. The first line joins fish_num and desc
     * with a space, then colours and enlarges everything before the first space: "120 balls"
     * styles "120" in red at 16 dp. is_get 1 gives the combined-row button the filled style and
     * hides its arrow; is_get 0 does the same for the pending-row button.
     */
    private  void loadFishBall(JSONObject jsonObject){
        fish_btn_jt = findViewById(R.id.fish_btn_jt);
        fish_btn_info_jt = findViewById(R.id.fish_btn_info_jt);

        SpannableString builder = new SpannableString(jsonObject.optString("fish_num") + " " + jsonObject.optString("desc"));
        int num1 = builder.toString().indexOf(" ");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FD2F00")), 0, num1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(16, true), 0, num1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        fishNum.setText(builder);
        fishBtnInfo.setText(jsonObject.optString("btn"));
        if(jsonObject.optInt("is_get") == 1){
            fishBtnInfo.setPadding(16,1,16,1);
            fishBtnInfo.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
            fishBtnInfo.setTextColor(Color.parseColor("#FEFFFF"));
            fish_btn_info_jt.setVisibility(View.GONE);
        }
        fishBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons open the fixed sign-in page with the common parameters; the
                // payload's url value is not passed on.
                if(jsonObject.optString("url") != null){
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    //新会员签到
                    intent.putExtra("url", "https://www.app-service.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(activity));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        });

        //fishPending
        fishNumL .setText(jsonObject.optString("fish_num"));
        fishDescInfoL.setText(jsonObject.optString("desc"));
        fishBtnInfoL.setText(jsonObject.optString("btn"));
        if(jsonObject.optInt("is_get") == 0){
            fishBtnInfoL.setPadding(16,1,16,1);
            fishBtnInfoL.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
            fishBtnInfoL.setTextColor(Color.parseColor("#FEFFFF"));
            fish_btn_jt.setVisibility(View.GONE);
        }
        fishBtnInfoL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jsonObject.optString("url") != null){
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    //新会员签到
                    intent.putExtra("url", "https://www.app-service.example/weekend/view/fishball/signin_2021_v2.php?bwfull=1&" + AppUtils.getCommonParams(activity));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            }
        });
    }

    ImageView cash_btn_jt;
    /**
     * Fills the cash-back rows when is_show is 1. With is_over 1, showLL_1 shows help_desc1 and
     * help_desc2. Otherwise showLL_0 shows help_desc3 and help_desc4, with a filled button and no
     * arrow. All three buttons open the same url through skipCashBack.
     */
    private void loadCashBack(JSONObject jsonObject){
        LogUtils.d("loadCashBack","cashBackData-->"+jsonObject);

        if(jsonObject.optInt("is_show") == 1){
            cashNum = findViewById(R.id.cash_num);
            cashInfo = findViewById(R.id.cash_info);
            cashBtn = findViewById(R.id.cash_btn);
            cash_btn_jt = findViewById(R.id.cash_btn_jt);
            if(jsonObject.optInt("is_over") == 1){

                showLL_0.setVisibility(View.GONE);
                showLL_1.setVisibility(View.VISIBLE);

                cashNum.setText(jsonObject.optString("help_desc1"));
                cashInfo.setText(jsonObject.optString("help_desc2"));
                cashBtn.setText(jsonObject.optString("help_btn"));
            }else {

                showLL_0.setVisibility(View.VISIBLE);
                showLL_1.setVisibility(View.GONE);

                cashNum.setText(jsonObject.optString("help_desc3"));
                cashInfo.setText(jsonObject.optString("help_desc4"));
                cashBtn.setText(jsonObject.optString("help_btn"));
                cashBtn.setPadding(16,1,16,1);
                cashBtn.setBackgroundResource(R.drawable.detail_purchase_btn_enable_bg_v3);
                cashBtn.setTextColor(Color.parseColor("#FEFFFF"));

                cash_btn_jt.setVisibility(View.GONE);
            }

            // The summary joins help_desc1 and help_desc2, then a full-width comma with help_desc3
            // and help_desc4; each part is added only when its first field is non-empty. For "¥5",
            // " returned", "¥3" and " pending" the text is "¥5 returned，¥3 pending". If only the
            // second pair is present, the text starts with the comma.
            StringBuffer b = new StringBuffer();
            if(!jsonObject.optString("help_desc1").equals("")){
                b.append(jsonObject.optString("help_desc1")+jsonObject.optString("help_desc2"));
            }
            if(!jsonObject.optString("help_desc3").equals("")){
                b.append("，" + jsonObject.optString("help_desc3")+jsonObject.optString("help_desc4"));
            }
            show_name_0.setText(b);
            show_name_1.setText(b);
            show_btn_0.setText(jsonObject.optString("help_btn"));
            show_btn_1.setText(jsonObject.optString("help_btn"));

            show_btn_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipCashBack(jsonObject.optString("url"));
                }
            });
            show_btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipCashBack(jsonObject.optString("url"));
                }
            });
            cashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipCashBack(jsonObject.optString("url"));
                }
            });
        }else {
            backdiverSatus =0;
        }


    }

    /**
     * Opens the given address in the in-app web screen. Unlike most other links here, it sets no
     * slide transition.
     */
    private void skipCashBack(String s){
        Intent intent = new Intent(activity, MyBoxActivity.class);
        intent.putExtra("url", s);
        startActivity(intent);
    }

    TextView applyInvoice;
    LinearLayout refundInvoicingLL;
    /**
     * Shows the refund and invoice buttons from data.apply_refund and data.apply_invoice; the row
     * container stays visible in every case. When refund is explicitly hidden and invoice is
     * hidden or missing, both buttons are hidden. A missing apply_refund object takes the second
     * branch: the refund button is hidden there and the invoice is handled on its own.
     */
    private void loadRefundAndInvoice(JSONObject dataInfo){
        applyInvoice = findViewById(R.id.apply_invoice);
        refundInvoicingLL = findViewById(R.id.refund_invoicing);

        JSONObject refundJB = dataInfo.optJSONObject("apply_refund");
        JSONObject invoiceJB = dataInfo.optJSONObject("apply_invoice");

        if(refundJB != null && refundJB.optInt("is_show") == 0 && (invoiceJB == null || invoiceJB.optInt("is_show") == 0)){
            refundInvoicingLL.setVisibility(View.VISIBLE);
            tvGetRefund.setVisibility(View.GONE);
            applyInvoice.setVisibility(View.GONE);
        }else {
            refundInvoicingLL.setVisibility(View.VISIBLE);
            // Format of the time stored when the follow overlay is shown; MyUtils.compareDate
            // reads it back on the next render.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(refundJB != null && refundJB.optInt("is_show") == 1){
                tvGetRefund.setVisibility(View.VISIBLE);
                tvGetRefund.setText(refundJB.optString("btn"));
                refundBtn.setText(refundJB.optString("btn"));
                int guideWechat = dataInfo.optInt("guide_wechat");
                // mini_param is re-parsed from its string form. If that fails, for example because
                // the key is missing, the previous miniParam is kept, and that may still be null.
                try {
                    miniParam = new JSONObject(dataInfo.optString("mini_param").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // firstClick decides whether the follow overlay appears. It is always set when no
                // time is stored; otherwise it takes whatever MyUtils.compareDate returns for the
                // stored time.
                String str = SPUtils.getString(activity, "official_account_dialog", "");
                if (str == null || str.equals("")){
                    firstClick = true;
                }else {
                    firstClick = MyUtils.compareDate(SPUtils.getString(activity, "official_account_dialog", ""));
                }
                tvGetRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With guide_wechat 1 and firstClick set, the first tap shows the follow
                        // overlay instead of the refund page. It stores the current time, darkens
                        // the status bar, wires the overlay's three buttons and clears firstClick,
                        // so the next tap opens the refund page directly.
                        if(guideWechat == 1 && firstClick){
                            SPUtils.putString(activity, "official_account_dialog", format.format(new Date(System.currentTimeMillis())).toString());
                            statusBarChange(Color.parseColor("#A6000000"));
                            followRefund.setVisibility(View.VISIBLE);
                            followBtn.setOnClickListener(refundClickListener);
                            refundBtn.setOnClickListener(refundClickListener);
                            refundClose.setOnClickListener(refundClickListener);
                            firstClick = false;
                        }else {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", refundJB.optString("url"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                });
                // Assigned after the tap handler above. That order works because the handler reads
                // this field only when tapped, and by then it holds this listener.
                refundClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            // Follow launches, through the WeChat SDK, the mini program named by
                            // miniParam's id and page; minitype 0, 1 and 2 pass through and any
                            // other value becomes 0. Every button hides the overlay and restores
                            // the white status bar, and refund also opens the refund page.
                            case R.id.btn_follow :

                                String ids = miniParam.optString("id");
                                String pages = miniParam.optString("page");
                                IWXAPI api2 = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                                WXLaunchMiniProgram.Req req1 = new WXLaunchMiniProgram.Req();
                                req1.userName =  ids;
                                req1.path = pages;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                                int type = miniParam.optInt("minitype");
                                switch (type){
                                    case 0:
                                        req1.miniprogramType = 0;// 可选打开 开发版，体验版和正式版

                                        break;
                                    case  1:

                                        req1.miniprogramType = 1;// 可选打开 开发版，体验版和正式版
                                        break;
                                    case 2 :
                                        req1.miniprogramType = 2;// 可选打开 开发版，体验版和正式版
                                        break;
                                    default:
                                        req1.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                                }
                                api2.sendReq(req1);

                                followRefund.setVisibility(View.GONE);
                                statusBarChange(Color.parseColor("#ffffff"));
                                break;
                            case  R.id.btn_refund  :
                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                intent.putExtra("url", refundJB.optString("url"));
                                startActivity(intent);
                                followRefund.setVisibility(View.GONE);
                                statusBarChange(Color.parseColor("#ffffff"));
                                break;
                            case R.id.refund_close :
                                followRefund.setVisibility(View.GONE);
                                statusBarChange(Color.parseColor("#ffffff"));
                                break;
                        }

                    }
                };
            }else {
                tvGetRefund.setVisibility(View.GONE);
            }
            // In this branch the invoice button is handled independently of the refund button.
            if(invoiceJB != null && invoiceJB.optInt("is_show") == 1){
                applyInvoice.setVisibility(View.VISIBLE);
                applyInvoice.setText(invoiceJB.optString("btn"));
                applyInvoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", invoiceJB.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }else {
                applyInvoice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the translucent flag and enabling system-bar background drawing are both needed for
     * setStatusBarColor to take effect. Callers use a semi-transparent black while the follow
     * overlay shows and white afterwards.
     */
    private void statusBarChange(int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
    private LinearLayout followRefund;
    private TextView followBtn;
    private TextView refundBtn;
    private ImageView refundClose;
    View.OnClickListener refundClickListener;
    /**
     * True when the next refund tap should show the follow overlay. It is recomputed on each
     * render and cleared once the overlay has been shown.
     */
    boolean firstClick = false;
    /**
     * Parsed mini_param of the last render, read by the follow button.
     */
    JSONObject miniParam = null;
    //勋章相关
    private void loadDramaMedal(JSONObject dataInfo){
        // Fills the medal card from data.drama_medal after binding its views; a missing object
        // returns with the views bound and their visibility unchanged. is_show 0 hides both
        // containers. Values 1 and 2 also set both containers to GONE but fill the no-medal or
        // with-medal contents, and 2 also lays out the progress bar. prize1 and prize2 are read
        // without null checks in those two cases, so the payload must carry both there.
        JSONObject dramaMedal = dataInfo.optJSONObject("drama_medal");
        withMedal = findViewById(R.id.with_medal);
        noMedal = findViewById(R.id.no_medal);
        noImg = findViewById(R.id.no_img);
        noTitle = findViewById(R.id.no_title);
        noInfo = findViewById(R.id.no_info);
        noInfoText1 = findViewById(R.id.no_info_text1);
        noInfoText2 = findViewById(R.id.no_info_text2);
        noInfoText3 = findViewById(R.id.no_info_text3);
        noInfoText4 = findViewById(R.id.no_info_text4);
        withTitle = findViewById(R.id.with_title);
        receivedText = findViewById(R.id.received_text);
        placeholder = findViewById(R.id.placeholder);
        alreadyreceived = findViewById(R.id.alreadyreceived);
        progressBar = findViewById(R.id.pb);
        withText1 = findViewById(R.id.with_text1);
        withText2 = findViewById(R.id.with_text2);
        withText3 = findViewById(R.id.with_text3);
        withText4 = findViewById(R.id.with_text4);
        centerIcon = findViewById(R.id.center_icon);
        center_icon_get = findViewById(R.id.center_icon_get);
        center_icon_no = findViewById(R.id.center_icon_no);
        end_icon_get = findViewById(R.id.end_icon_get);
        end_icon_no = findViewById(R.id.end_icon_no);
        endIcon = findViewById(R.id.end_icon);
        withText1ll = findViewById(R.id.with_text1_ll);
        top_ll = findViewById(R.id.top_ll);
        received_ll = findViewById(R.id.received_ll);
        if(dramaMedal == null)return;
        int show = dramaMedal.optInt("is_show");
        JSONObject prize1 = dramaMedal.optJSONObject("prize1");
        JSONObject prize2 = dramaMedal.optJSONObject("prize2");
        switch (show){
            case 0:
                noMedal.setVisibility(View.GONE);
                withMedal.setVisibility(View.GONE);
                break;
            case 1:
                noMedal.setVisibility(View.GONE);
                withMedal.setVisibility(View.GONE);
                if(!MyUtils.isDestroy(activity))  Glide.with(activity).load(dramaMedal.optString("pic")).placeholder(R.drawable.head_default).into(noImg);
                noTitle.setText(dramaMedal.optString("title"));
                noInfoText1.setText(prize1.optString("num")+"单奖");
                noInfoText2.setText(prize1.optString("money")+"元");
                noInfoText3.setText("，"+prize2.optString("num")+"单奖");
                noInfoText4.setText(prize2.optString("money")+"元");

                noMedal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", dramaMedal.optString("url"));
                        startActivity(intent);
                    }
                });

                break;
            case 2:
                noMedal.setVisibility(View.GONE);
                withMedal.setVisibility(View.GONE);
                withTitle.setText(dramaMedal.optString("title"));
                receivedText.setText("已下"+dramaMedal.optString("medal_num")+"单");
                withText1.setText(prize1.optString("num")+"枚得");
                withText2.setText(prize1.optString("money"));
                withText3.setText(prize2.optString("num")+"枚得");
                withText4.setText(prize2.optString("money"));
                // Each prize icon switches to its reached state once medal_num is at least that
                // prize's num; with prize1 num 4 and medal_num 5, the centre icon shows reached.
                if(dramaMedal.optInt("medal_num") >= prize1.optInt("num")){
                    center_icon_get.setVisibility(View.VISIBLE);
                    center_icon_no.setVisibility(View.GONE);
                }else {
                    center_icon_get.setVisibility(View.GONE);
                    center_icon_no.setVisibility(View.VISIBLE);
                }
                if(dramaMedal.optInt("medal_num") >= prize2.optInt("num")){
                    end_icon_get.setVisibility(View.VISIBLE);
                    end_icon_no.setVisibility(View.GONE);
                }else {
                    end_icon_get.setVisibility(View.GONE);
                    end_icon_no.setVisibility(View.VISIBLE);
                }

                // Progress is medal_num as a percentage of prize2's num, truncated by cutting the
                // decimal text. Example: 3 of 8 gives 37.5, so the bar is set to 37. Reaching or
                // passing prize2's num fixes it at 100.
                float screenWidth = MyUtils.getWidth(activity);
                int iconWidth = DensityUtils.dp2px(activity , 60);
                double widthPre = prize1.optDouble("num")/prize2.optDouble("num");
               String  widthProS = dramaMedal.optDouble("medal_num")/prize2.optDouble("num")*100+"";
                int widthreal;
                if(dramaMedal.optInt("medal_num") >= prize2.optDouble("num")){
                    widthreal = 100;
                }else {
                    widthreal = Integer.parseInt(widthProS.contains(".") ? widthProS.substring(0,widthProS.indexOf(".")):widthProS);
                }
                progressBar .setProgress(widthreal);


                // The track is the screen width minus 80 dp. On a 1080 px screen at density 3 the
                // track is 840 px, and progress 37 puts the point at 310.8 px. A 120 px received
                // label then gives margin22 = (310.8 − 60) / 840 ≈ 0.299 and margin33 ≈ 0.701;
                // these weights centre the label on that point. getMeasuredWidth returns the last
                // measured size, which is 0 before the first layout pass.
                int currentWidth = received_ll.getMeasuredWidth();

                float proNow = widthreal * (screenWidth - DensityUtils.dp2px(activity , 80)) / 100;
                float margin22 = ((proNow - (currentWidth/2))) / (screenWidth -DensityUtils.dp2px(activity , 80));
                float  margin33 = 1 - margin22;
                float widthLeft  = screenWidth -DensityUtils.dp2px(activity , 80);
                RelativeLayout.LayoutParams topLL = (RelativeLayout.LayoutParams) top_ll. getLayoutParams();
                if(dramaMedal.optInt("medal_num") >= prize2.optDouble("num")){
                    topLL.setMargins(DensityUtils.dp2px(activity,7),0,DensityUtils.dp2px(activity,7),DensityUtils.dp2px(activity,5));
                }else {
                    topLL.setMargins(DensityUtils.dp2px(activity,30),0,DensityUtils.dp2px(activity,30),DensityUtils.dp2px(activity,5));
                }

                RelativeLayout.LayoutParams centerIconL = (RelativeLayout.LayoutParams) centerIcon.getLayoutParams();
                RelativeLayout.LayoutParams withText1L = (RelativeLayout.LayoutParams) withText1ll.getLayoutParams();
                // The first-prize marker sits at the prize1/prize2 ratio along the track, plus a
                // 30 dp offset. Example: ratio 4/8 on an 840 px track at density 3 gives 420 + 90
                // = 510 px. The icon's left margin is then 510 minus 9 dp, and the caption's is
                // 510 minus half its measured width.
                int addRad = (int) (widthLeft * widthPre + DensityUtils.dp2px(activity,30));
                centerIconL.setMargins(addRad-DensityUtils.dp2px(activity,9),0,0,0);
                withText1L.setMargins(addRad-withText1ll.getMeasuredWidth()/2,0,0,0);
                centerIcon.setLayoutParams(centerIconL);
                withText1ll.setLayoutParams(withText1L);

                // Once complete, the placeholder takes all spare width, so the received label sits
                // at the right end with a 6 dp margin. Otherwise the two weights computed above
                // split the row.
                LinearLayout.LayoutParams placeL ;
                LinearLayout.LayoutParams receivedL ;
                if(dramaMedal.optInt("medal_num") >= prize2.optDouble("num")){
                     placeL = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                     receivedL = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);

                     receivedL.setMargins(0,0,DensityUtils.dp2px(activity,6),0);


                }else {
                     placeL = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, margin22);
                     receivedL = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, margin33);
                }
                 placeholder.setLayoutParams(placeL);
                alreadyreceived .setLayoutParams(receivedL);
                withMedal .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", dramaMedal.optString("url"));
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    LinearLayout starBox;
    ImageView starIcon;
    TextView starDetail;
    TextView starRemark;
    TextView starBtn;
    //星辰相关

    private void starInfo(JSONObject dataInfo) {

        // Fills the star card from data.star_info and hides it when the object is missing or
        // is_show is not 1. starBox is bound here and read later by loadCashBackAndFishBall, so
        // this method must run before it.
        starBox = findViewById(R.id.star_box);
        starIcon = findViewById(R.id.star_icon);
        starDetail = findViewById(R.id.star_detail);
        starRemark = findViewById(R.id.star_remark);
        starBtn = findViewById(R.id.star_btn);

        JSONObject starObj = dataInfo.optJSONObject("star_info");
        if(starObj != null && starObj.optInt("is_show") == 1){
            starBox.setVisibility(View.VISIBLE);
            if(!MyUtils.isDestroy(activity)){
                Glide.with(activity).load(starObj.optString("icon")).placeholder(R.drawable.order_jixing).into(starIcon);
            }
            starDetail.setText(starObj.optString("detail"));
            starRemark.setText(starObj.optString("remark"));
            starBtn.setText(starObj.optString("btn"));
            starBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", starObj.optString("url"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        }else {
            starBox.setVisibility(View.GONE);
        }
    }

    private LinearLayout received_ll;
    private LinearLayout top_ll;
    LinearLayout placeholder;
    LinearLayout alreadyreceived;
    private TextView withText1;
    private TextView withText2;
    private TextView withText3;
    private TextView withText4;
    private LinearLayout withText1ll;
    private LinearLayout centerIcon;
    private LinearLayout endIcon;
    private ImageView center_icon_get;
    private ImageView center_icon_no;
    private ImageView end_icon_get;
    private ImageView end_icon_no;
    private ImageView noImg;
    private TextView noTitle;
    private LinearLayout noInfo;
    private TextView noInfoText1;
    private TextView   noInfoText2;
    private TextView   noInfoText3;
    private TextView   noInfoText4;
    private TextView withTitle;
    private TextView receivedText;
    private LinearLayout withMedal;
    private LinearLayout noMedal;
    ImageView nineHead ;
    LinearLayout groupChatLL ;


    //九块九群相关
    TextView groupTitle;
    TextView groupDesc;
    TextView groupName;

    //返现券相关属性

    ImageView cashIcon;
    TextView cashRemark;
    TextView cashBtn;
    TextView cashBtn311;
    LinearLayout cashBox;

    TextView cashNum;
    TextView cashInfo;

    LinearLayout fishCashLL;
    LinearLayout fishPending;
    ImageView fish_btn_jt;
    ImageView fish_btn_info_jt;
    LinearLayout showLL_0;
    LinearLayout showLL_1;
    TextView show_name_0;
    TextView show_name_1;
    TextView show_btn_0;
    TextView show_btn_1;

    TextView fishBtnInfo;
    TextView fishNum;
    TextView fishNumL;
    TextView fishDescInfoL;
    TextView fishBtnInfoL;
    // 红包相关
    private LottieAnimationView ivRedBag;
    /**
     * Custom frame that onCreate gives the red-bag view as its target.
     */
    private OrderFrame frame;
    private ImageView ivImage;


    LinearLayout wxService;
    TextView wxName;
    ImageView wxHead;
    private LinearLayout bug_again_ll_top;
    private LinearLayout bug_again_ll_bottom;
    private View fish_back;

    LinearLayout save_ll;
    TextView name;
    TextView a_name;
    TextView desc;
    ImageView save311Icon;
    TextView save311Text;
    TextView save311Btn;
    LinearLayout acts_card;
    LinearLayout save_311;

    /**
     * Refund amount from refund_money, stored when is_refund is "1".
     */
    private String payPrice;
    private TextView  bug_again_top;
    private TextView  bug_again_bottom;
    private View backDividerTop;
    private View backDividerBottom;

    // 相关状态值
    private  int  timediverSatus = 0;
    /**
     * Divider flags written while rendering. timediverSatus is 1 when a validity or time row is
     * shown, tipsdiverSatus is 1 when the tips box is shown, and backdiverSatus is set by the
     * cash-back code. They keep their values between renders until overwritten, and later steps
     * read them to choose which dividers show.
     */
    private  int  backdiverSatus = 0;
    private  int  tipsdiverSatus = 0;
    private  int  reservationdiverSatus = 0;

    private LinearLayout nollTimeBox;

    /**
     * Fills the payment summary and reorders its rows. The real-price row is constrained under the
     * last visible row above it. This is done by changing the views' own ConstraintLayout
     * parameters and setting them back, which makes the layout recompute.
     */
    private void loadPayInfo(JSONObject dataInfo){
        if(dataInfo == null) return;
        String orderId = dataInfo.optString("id");
        String addDated = dataInfo.optString("add_dated");
        String totalPrice = dataInfo.optString("price");//总金额
        String realPrice = dataInfo.optString("pay_price");//实际付款
        String money = dataInfo.optString("account");//余额使用
        String couponNum = dataInfo.optString("coupon");//优惠券使用
        String vipPrice = dataInfo.optString("vip_discount");//vip省了多少钱
        String insurance = dataInfo.optString("card_num");//保险卡号
        ConstraintLayout.LayoutParams coupon_local = (ConstraintLayout.LayoutParams)textTVCouponValue.getLayoutParams();
        ConstraintLayout.LayoutParams coupon_locals = (ConstraintLayout.LayoutParams)tvCouponValue.getLayoutParams();
        ConstraintLayout.LayoutParams realPriceBox = (ConstraintLayout.LayoutParams)textTVRealPrice.getLayoutParams();
        ConstraintLayout.LayoutParams realPriceBoxs = (ConstraintLayout.LayoutParams)llRealPrice.getLayoutParams();
        ConstraintLayout.LayoutParams textTimeBox_0 = (ConstraintLayout.LayoutParams)textTime.getLayoutParams();
        ConstraintLayout.LayoutParams textTimeBox_1 = (ConstraintLayout.LayoutParams)textTimeNum.getLayoutParams();

        // account, coupon and vip_discount must be numeric when non-empty, because
        // Float.parseFloat throws otherwise. The balance and coupon rows show for any non-zero
        // value, the VIP row only for a positive one, and the card-number row for any non-empty
        // card_num.
        boolean useMoney = !TextUtils.isEmpty(money)&&Float.parseFloat(money)!=0;
        boolean useCoup = !TextUtils.isEmpty(couponNum)&&Float.parseFloat(couponNum) !=0;
        boolean vip = !TextUtils.isEmpty(vipPrice)&&Float.parseFloat(vipPrice) > 0;
        boolean insurances = !TextUtils.isEmpty(insurance);
        if(vip){
            textVipValue.setVisibility(View.VISIBLE);
            vipValue.setVisibility(View.VISIBLE);
        }else {
            textVipValue.setVisibility(View.GONE);
            vipValue.setVisibility(View.GONE);
        }
        if(useCoup){
            textTVCouponValue.setVisibility(View.VISIBLE);
            tvCouponValue.setVisibility(View.VISIBLE);
        }else {
            textTVCouponValue.setVisibility(View.GONE);
            tvCouponValue.setVisibility(View.GONE);
        }
        if(useMoney){
            textTVReduction.setVisibility(View.VISIBLE);
            tvReduction.setVisibility(View.VISIBLE);
        }else {
            textTVReduction.setVisibility(View.GONE);
            tvReduction.setVisibility(View.GONE);
        }
        // Later assignments override earlier ones. No balance and no coupon: real price goes under
        // total. Coupon only: the coupon row moves under total and the real-price row keeps its
        // previous constraint. Balance only: real price goes under balance. Both: real price goes
        // under coupon. A VIP discount then moves real price under the VIP row, and a card number
        // moves it under the card row, which wins over all the others.
        if(!useMoney&& !useCoup){
            realPriceBox.topToBottom = textTVTotalPrice.getId();
            realPriceBoxs.topToBottom = tvTotalPrice.getId();
        }else if(!useMoney){
            coupon_local.topToBottom = textTVTotalPrice.getId();
            coupon_locals.topToBottom = tvTotalPrice.getId();
        }else if(!useCoup){
            realPriceBox.topToBottom = textTVReduction.getId();
            realPriceBoxs.topToBottom = tvReduction.getId();
        }else {
            realPriceBox.topToBottom = textTVCouponValue.getId();
            realPriceBoxs.topToBottom = tvCouponValue.getId();
        }

        // vip相关
        if (vip){
            realPriceBox.topToBottom = textVipValue.getId();
            realPriceBoxs.topToBottom = vipValue.getId();
        }

        if(insurances){
            realPriceBox.topToBottom = textTime.getId();
            realPriceBoxs.topToBottom = textTimeNum.getId();
            textTime.setVisibility(View.VISIBLE);
            textTimeNum.setVisibility(View.VISIBLE);
            textTimeNum.setText(insurance);
        }else {
            textTime.setVisibility(View.GONE);
            textTimeNum.setVisibility(View.GONE);
        }
        textTVCouponValue.setLayoutParams(coupon_local);
        tvCouponValue.setLayoutParams(coupon_locals);
        textTVRealPrice.setLayoutParams(realPriceBox);
        llRealPrice.setLayoutParams(realPriceBoxs);

        tvOrderId.setText(orderId);
        tvOrderedAt.setText(addDated);
        tvTotalPrice.setText("¥"+totalPrice);
        // Reduction lines get a minus and yuan sign, so an account value of 12.50 shows as
        // -¥12.50.
        tvReduction.setText(String.format(Locale.getDefault(),"-¥%s",money));

        tvCouponValue.setText(String.format(Locale.getDefault(),"-¥%s",couponNum));

        // Copies the plain order id to the clipboard; the toast appears only when the clipboard
        // service is available.
        tvOrderCopy.setOnClickListener(view -> {
            ClipboardManager cipboardManager= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label",orderId);
            if (cipboardManager != null) {
                cipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast(OrderDetailActivity.this,"复制成功");
            }
        });
        //判断是否零元店
        if(isMoneyLabel){
            // Zero-price orders, flagged by zeroData earlier in this render, hide the real-price
            // label.
            realLabel.setVisibility(View.GONE);
        }else {
            realLabel.setVisibility(View.VISIBLE);
        }
        tvRealPrice.setText(realPrice);

        vipValue.setText(String.format(Locale.getDefault(),"-¥%s",vipPrice));
    }

    // 猜你喜欢数据展示
    private LinearLayout llGuessBox;
    private LinearLayout recommendFooter;
    /**
     * Backing list shared with the recommendation adapter. loadGuessContentV2 clears and refills
     * this same list object, so the adapter sees the new items after notifyDataSetChanged.
     */
    private List<JSONObject> recommendData = new ArrayList<>();
    private View recommendDivider;
    private RecommendLikeAdapter recommendAdapter;

    /**
     * Shows recommendations from the message-2 response. A null object, a ret other than 1, or an
     * empty or missing data array hides the divider and footer. The adapter is created only once
     * per activity and bound to recommendContainer; each call then clears and refills the shared
     * list and notifies the adapter.
     */
    private void loadGuessContentV2(JSONObject data){
        if(data == null){
            recommendDivider.setVisibility(View.GONE);
            recommendFooter.setVisibility(View.GONE);
            return;
        }
        if(data.optInt("ret") == 1){
            JSONArray jsonArray = data.optJSONArray("data");
            int mode = data.optInt("type");
            if(jsonArray == null || jsonArray.length() == 0){
                recommendDivider.setVisibility(View.GONE);
                recommendFooter.setVisibility(View.GONE);
                return;
            }else {
                recommendDivider.setVisibility(View.VISIBLE);
                recommendFooter.setVisibility(View.VISIBLE);
            }
            if (recommendAdapter == null) {
                recommendAdapter = new RecommendLikeAdapter(activity, recommendData,31);
                recommendContainer.setAdapter(recommendAdapter);
                recommendAdapter.notifyDataSetChanged();
            }
            recommendData.clear();
            llGuessBox.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = jsonArray.optJSONObject(i);
                recommendData.add(jb);
            }
            recommendAdapter.notifyDataSetChanged();
        }else {
            recommendDivider.setVisibility(View.GONE);
            recommendFooter.setVisibility(View.GONE);
        }
    }

    private Button btShare;
    private TextView tvShare;
    private LinearLayout llShare;

    /**
     * Values from the alipay object of the last render; they stay as they were when a response has
     * none.
     */
    private int alipayShow;
    private String alipayTip;

    //退款管理
    private String refuse = "https://www.app-service.example/ios/weekend/refund.php?mobile=104&version=";

    /**
     * Whether the last render had a non-empty remark.
     */
    private boolean hasRemark;

    /**
     * Binds the views and fields, then starts loading. The stored user id, defaulting to "0",
     * becomes uid for the order request. The loading overlay is shown here and hidden by the first
     * message-1 render. getCodeInfo and getGuessContent are started only after all binding, since
     * every view the handler touches must already be bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        activity = this;
        // Registers this activity for the IMoneyShare callback, so onExit can replay the red-bag
        // animation.
        MoneyShare.setListener(this);
        dialog = new ProgressDialog(activity);
        uid = SPUtils.getString(activity, "user_id", "0");
        payId = getIntent().getStringExtra("pay_id");
        act_id = getIntent().getStringExtra("act_id");
        fish_back = findViewById(R.id.fish_back);
        bottomBox = findViewById(R.id.bottom_box);
        bottomParams = (FrameLayout.LayoutParams) bottomBox.getLayoutParams();
        top = findViewById(R.id.top);
        title = findViewById(R.id.title);
        ivBack = findViewById(R.id.back);
        topKeFu = findViewById(R.id.top_kefu);
        mShowAction.setDuration(500);
        mHiddenAction.setDuration(500);
        frame = findViewById(R.id.frame);
        ivImage = findViewById(R.id.iv_image);
        ivRedBag = findViewById(R.id.iv_redbag);
        // The frame gets the red-bag view as its target.
        frame.setTarget(ivRedBag);
        // Places the red bag one sixth of the screen height above the bottom, 400 px on a 2400 px
        // screen. The parameters object is the view's own, and this runs before the first layout,
        // so no setLayoutParams call follows.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivRedBag.getLayoutParams();
        lp.bottomMargin = MyUtils.getHeight(activity)/6;
        tvTicket = findViewById(R.id.tv_ticket);
        tvName = findViewById(R.id.tv_name);
        tvTicketNum = findViewById(R.id.tv_ticket_num);
        llQuanList = findViewById(R.id.ll_quan_list);
        llb = findViewById(R.id.ll_b);
        llActive = findViewById(R.id.ll_active);
        llTimeBox = findViewById(R.id.ll_time_box);

        nollTimeBox = findViewById(R.id.no_ll_time_box);

        tvValidDateDesc = findViewById(R.id.text_valid_date_desc);
        timeBoxDivider = findViewById(R.id.time_box_divider);
        tvTimeStart = findViewById(R.id.tv_time_start);
        tvTimeEnd = findViewById(R.id.tv_time_end);
        bug_again_top = findViewById(R.id.bug_again_top);
        bug_again_bottom = findViewById(R.id.bug_again_bottom);
        bug_again_ll_top = findViewById(R.id.bug_again_ll_top);
        bug_again_ll_bottom = findViewById(R.id.bug_again_ll_bottom);
        bcancel = findViewById(R.id.b_cancel);
        codeBox = findViewById(R.id.code_box);
        tipBox = findViewById(R.id.tip_box);
        reservationBox = findViewById(R.id.reservation_box);
        tvTip = findViewById(R.id.tv_tip);
        rvBtn = findViewById(R.id.bt_to_yy);
        cgBtn = findViewById(R.id.bt_to_change);
        rvTip = findViewById(R.id.rv_tip);
        backDividerTop = findViewById(R.id.back_divider_top);
        backDividerBottom = findViewById(R.id.back_divider_bottom);
        fanItem = findViewById(R.id.fan);
        fanTitle1 = findViewById(R.id.fan_title1);
        fanTitle2 = findViewById(R.id.fan_title2);
        fanTitle3 = findViewById(R.id.fan_title3);
        fanGet = findViewById(R.id.fan_get);


        tipDivider = findViewById(R.id.tip_divider);
        tip_down_diver = findViewById(R.id.tip_down_diver);
        rvDivider = findViewById(R.id.rv_divider);
        appointmentText = findViewById(R.id.appointment_text);
        scrollView = findViewById(R.id.scroll_view);
        tvSeeMore = findViewById(R.id.text_more);
        tvSeeMore2 = findViewById(R.id.text_more_2);
        tvSeeMoreNoFirst = findViewById(R.id.text_more_nofirst);
        underQrNumber = findViewById(R.id.under_qr_number);
        storeInfo = findViewById(R.id.store_info);
        storeName = findViewById(R.id.store_name);
        ll_loading_layout = findViewById(R.id.ll_loading_layout);
        ll_loading_layout.setVisibility(View.VISIBLE);
        qrImage = findViewById(R.id.qr_image);
        qrNum = findViewById(R.id.qr_num);
        firstCodeBoxLL = findViewById(R.id.first_code_box);
        first_ll = findViewById(R.id.first_ll);//整个的ll
        // The end drawable is wrapped and mutated so its tint does not reach other views sharing
        // the same resource, then shrunk by 10 px in each dimension. The one instance is shared by
        // both see-more buttons.
        Drawable endDrawable = DrawableCompat.wrap(tvSeeMore.getCompoundDrawables()[2]).mutate();
        DrawableCompat.setTint(endDrawable, ConstantsUtils.COLOR_SECONDARY);
        endDrawable.setBounds(0, 0, endDrawable.getIntrinsicWidth() - 10, endDrawable.getIntrinsicHeight() - 10);
        tvSeeMore.setCompoundDrawables(null, null, endDrawable, null);
        tvSeeMore.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5));
        tvSeeMore.setVisibility(View.GONE);
        tvSeeMore2.setCompoundDrawables(null, null, endDrawable, null);
        tvSeeMore2.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5));
        tvSeeMore2.setVisibility(View.GONE);
        // All four toggles route through hideOrShow, which switches on the clicked view's id.
        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });
        tvSeeMore2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });
        tvSeeMoreNoFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });
        tvHide = findViewById(R.id.text_hide);
        // The hide arrow gets the same tint and size reduction as the see-more arrows.
        Drawable endDrawables = DrawableCompat.wrap(tvHide.getCompoundDrawables()[2]);
        DrawableCompat.setTint(endDrawables, ConstantsUtils.COLOR_SECONDARY);
        endDrawables.setBounds(0, 0, endDrawables.getIntrinsicWidth() - 10, endDrawables.getIntrinsicHeight() - 10);
        tvHide.setCompoundDrawables(null, null, endDrawables, null);
        tvHide.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5));
        tvHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShow(v.getId());
            }
        });
        llPriceInfo = findViewById(R.id.ll_price_info);
        ll_price_info_view = findViewById(R.id.ll_price_info_view);
        tvOrderId = findViewById(R.id.order_id);
        tvOrderId.setTextIsSelectable(true);
        tvOrderCopy = findViewById(R.id.order_copy);
        textTVOrderedAt =findViewById(R.id.text_order_time);
        tvOrderedAt = findViewById(R.id.order_time);
        textTVTotalPrice =findViewById(R.id.text_total_price);
        tvTotalPrice = findViewById(R.id.total_price);
        textTVReduction = findViewById(R.id.text_reduction);
        tvReduction = findViewById(R.id.reduction);
        textTVCouponValue = findViewById(R.id.text_coupon_value);//设置布局 往下拉用
        tvCouponValue = findViewById(R.id.coupon_value);//设置布局 往下拉用
        textTVRealPrice = findViewById(R.id.text_real_price);
        llRealPrice = findViewById(R.id.ll_real_price);//设置布局 往下拉用
        tvRealPrice = findViewById(R.id.real_price);
        realLabel = findViewById(R.id.real_label);
        textTime= findViewById(R.id.text_time);
        textTimeNum = findViewById(R.id.text_time_num);
        tvGetRefund = findViewById(R.id.get_refund);
        followRefund = findViewById(R.id.follow_refund);
        followBtn = findViewById(R.id.btn_follow);
        refundBtn = findViewById(R.id.btn_refund);
        refundClose = findViewById(R.id.refund_close);
        textVipValue = findViewById(R.id.text_vip_value);
        vipValue = findViewById(R.id.vip_value);
        user_box = findViewById(R.id.user_box);
        userIdBox = findViewById(R.id.user_id_box);
        userName = findViewById(R.id.user_name);
        userMobile = findViewById(R.id.user_mobile);
        userId = findViewById(R.id.user_id);
        kefuDivider = findViewById(R.id.kefu_divider);

        traveler = findViewById(R.id.travelers);
        travelers_view = findViewById(R.id.travelers_view);
        travelerBox = findViewById(R.id.traveler_box);
        llHideIfNecessary = findViewById(R.id.ll_hide_if_necessary);
        llGuess = findViewById(R.id.ll_guess);
        llGuessBox = findViewById(R.id.recommend_box);
        ticket_failed = findViewById(R.id.ticket_failed);
        failedMsg = findViewById(R.id.failed_msg);
        failedDesc = findViewById(R.id.failed_desc);
        recommendDivider = findViewById(R.id.recommend_divider);
        recommendFooter = findViewById(R.id.recommend);
        recommendContainer = findViewById(R.id.ll_container);
        recommendContainer.setFocusable(false);
        // The upper recommendation header is always hidden on this screen.
        findViewById(R.id.ll_recommend_upper).setVisibility(View.GONE);
        // getRealSize gives the full display height including system bars; screenRealHeight keeps
        // that value.
        Rect frame = new Rect();
        View v = getWindow().getDecorView();
        v.getWindowVisibleDisplayFrame(frame);
        WindowManager wm = getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        screenRealHeight = point.y;

        llShare = findViewById(R.id.ll_share);
        btShare = findViewById(R.id.bt_share);
        tvShare = findViewById(R.id.tv_share);

        llTravelTimeBox = findViewById(R.id.ll_travel_time_box);
        tvTimeName = findViewById(R.id.tv_time_name);
        tvTravelTime = findViewById(R.id.tv_travel_time);

        llAddress = findViewById(R.id.ll_address);
        ll_address_view = findViewById(R.id.ll_address_view);
        tvAddressArriveTime= findViewById(R.id.tv_address_arrive_time);
        tvAddressName = findViewById(R.id.tv_address_name);
        tvAddressPhone = findViewById(R.id.tv_address_phone);
        tvAddressStreet = findViewById(R.id.tv_address_street);
        tvAddressOpen = findViewById(R.id.tv_address_open);

        llRemark = findViewById(R.id.ll_remark);
        ll_remark_view = findViewById(R.id.ll_remark_view);
        tvRemark = findViewById(R.id.tv_remark);
        orderExplainBox = findViewById(R.id.order_explain_box);
        orderExplainCont = findViewById(R.id.order_explain_cont);
        orderExplainRemark = findViewById(R.id.order_explain_remark);

        inviteBox = findViewById(R.id.invite_box);
        inviteName = findViewById(R.id.invite_name);
        inviteAName = findViewById(R.id.invite_a_name);
        inviteBtn = findViewById(R.id.invite_btn);

        orderHelpBox = findViewById(R.id.cash_back_box);

        overLL = findViewById(R.id.overLL);
        searchDetail = findViewById(R.id.searchDetail);

        // The refund base address gets the app's integer version appended once per activity.
        refuse += AppUtils.getIntVersionName(activity);
        options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listener = this;
        // Both loads run in the background; their results reach the handler as messages 1 and 2.
        getCodeInfo();
        getGuessContent();
    }

    /**
     * Applies the immersive white status bar. On a notched screen the top bar grows by the notch
     * height plus 20 px and pads its content down by the same amount, so an 80 px notch adds 100
     * px. The title switches from full centring to horizontal centring with an 11 dp top margin.
     * The second callback saves the navigation-bar height for onWindowFocusChanged.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LogUtils.d("onAttachedToWindow", "onNotchReady");
                    LinearLayout.LayoutParams llBack = (LinearLayout.LayoutParams) top.getLayoutParams();
                    RelativeLayout.LayoutParams llTitle = (RelativeLayout.LayoutParams) title.getLayoutParams();
                    llTitle.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    llTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    llTitle.topMargin = DensityUtils.dp2px(activity, 11);
                    llBack.height += notchProperty.getNotchHeight() + 20;
                    top.setPadding(0, notchProperty.getNotchHeight() + 20, 0, 0);
                    top.setLayoutParams(llBack);
                    title.setLayoutParams(llTitle);
                }
            }
        }, Color.parseColor("#ffffff"), new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNavigation, int navBarHeight) {
                LogUtils.d("onAttachedToWindow", "OnOptimizeCallback");
                OrderDetailActivity.this.navBarHeight = navBarHeight;
            }
        });
    }
    private int navBarHeight;
    /**
     * When a navigation bar is showing on a notched device, this lifts the bottom box by the
     * height saved in onOptimized. If that callback has not run yet, the margin is 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }
    /**
     * Order details captured on each render for the success screen that onShowSuccess opens; they
     * hold the values of the last completed render.
     */
    private String factId;
    private String factPic;
    private String factTitle;
    private String factPrice;
    private String factTicket;
    private  String redInfo;
    private  String  finviteInfo;
    /**
     * Starts the order and shop requests on two new threads. They run in parallel with no order
     * between them, and each blocks on doSyncGet. Every reload calls this again, so both requests
     * repeat. All rendering happens on the main thread through handler messages; the threads
     * themselves write only dataInfo, shopCount and shopInfoArray.
     */
    private void getCodeInfo(){
        Thread t_code = new Thread(new Runnable() {
            @Override
            public void run() {
                String codesurl = "https://www.app-service.example/ios/weekend/order_view_v50.php?mobile=105&version="
                        +AppUtils.getIntVersionName(activity) +"&user_id="+uid+"&pay_id="+payId;
                LogUtils.i("dev_a订单详情url","订单详情url=" + codesurl);
                // The order request uses the current app version, uid and payId.
                JSONObject data = HttpUtils.getInstance(activity).doSyncGet(codesurl);
                // A non-null response is stored in dataInfo before the message is sent, so the
                // shop thread can see the order has arrived; first_ll is then shown through
                // runOnUiThread.
                if (data != null){
                    dataInfo = data;
                    LogUtils.d("0元囤","data-->"+data);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = data;
                    handler.sendMessage(msg);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            first_ll.setVisibility(View.VISIBLE);
                        }
                    });

                }else {
                    // A null response sends 101. The handler ignores it, so nothing is rendered
                    // and the loading overlay stays up.
                    handler.sendEmptyMessage(101);
                }
            }
        });
        t_code.start();

        //获取分店信息
        Thread t_shop = new Thread(new Runnable() {
            @Override
            public void run() {
                // The shop request uses the stored user id and last coordinates, each "0" when
                // absent, together with payId.
                String url = "https://www.app-service.example/ios/weekend/get_shop.php?user_id="
                        +SPUtils.getString(activity,"user_id","0")+"&pay_id="
                        +payId+"&lat="
                        +SPUtils.getString(activity,"cur_lat","0")+"&lon="
                        +SPUtils.getString(activity,"cur_lng","0");
                LogUtils.i("dev_b","订单详情页获取分店url="+url);
                JSONObject datas = HttpUtils.getInstance(activity).doSyncGet(url);
                if(datas!=null){
                    LogUtils.i("dev_b","订单详情页获取分店data="+datas.toString());
                    if(datas.optInt("ret")==1){
                        // With ret 1, shopCount and shopInfoArray both come from the data array.
                        shopCount=datas.optJSONArray("data").length();
                        shopInfoArray=datas.optJSONArray("data");
                        // This posts only when the order has already arrived; otherwise the order
                        // render itself reads shopCount and shopInfoArray. Both are set either
                        // way.
                        if(shopCount>0 && dataInfo!=null){
                            shopInfoArray=datas.optJSONArray("data");
                            Message message = Message.obtain();
                            message.what = 1;
                            handler.sendMessage(message);

                        }
                    }
                }
            }
        });
        t_shop.start();
    }

    private CheckQuanListener.CheckListener listener;

    /**
     * Created during construction on the main thread, so its messages run there. Message 1 renders
     * the whole order, message 2 renders recommendations, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                            // 分店信息刷新时消息不带数据，使用已缓存的订单数据
                            JSONObject result = (JSONObject) (msg.obj != null ? msg.obj : dataInfo);
                            LogUtils.d("dev_a订单详情url", result.toString());
                            // The loading overlay goes on the first message-1 render, even when
                            // the response has no data.
                            ll_loading_layout.setVisibility(View.GONE);
                            int ret = result.optInt("ret");
                            String msgstr = result.optString("msg");
                            JSONObject data = result.optJSONObject("data");

                            LogUtils.e("ORDER2222",result.toString());
                            // The code list is emptied before the data check. Each render,
                            // including the second one after the shop list arrives, therefore
                            // rebuilds the list from scratch instead of appending to it.
                            llQuanList.removeAllViews();
                    // Without a data object the render stops here, with the overlay hidden and the
                    // code list empty.
                    if (data == null)return;
                    LogUtils.d("申请退款",data.toString());
                            // A non-zero is_failed_code shows the failed-ticket banner with its
                            // message and description.
                            if(data.optInt("is_failed_code")!=0){
                                ticket_failed.setVisibility(View.VISIBLE);
                                failedMsg.setText(data.optString("failed_msg"));
                                failedDesc.setText(data.optString("failed_desc"));
                            }else {
                                ticket_failed.setVisibility(View.GONE);
                            }
                            // isOver picks where the activity and buy-again taps go: the snapshot
                            // screen when the order's activity is over, the live detail screen
                            // otherwise.
                            isOver = data.optInt("is_over") == 1;
                            // 是否显示联系人
                            if (data != null && data.optString("mobile").length()>0 && data.optString("recvname").length()>0 ){
                            // The contact box needs both mobile and recvname. user_box_status 1
                            // records that it was shown, so hideOrShow can bring it back after
                            // collapsing. The id row appears only when id_card is non-empty.
                            user_box.setVisibility(View.VISIBLE);
                            user_box_status = 1;
                            userName.setText(data.optString("recvname"));
                            userMobile.setText(data.optString("mobile"));
                            if(data.optString("id_card").length()>0){
                                userId.setText(data.optString("id_card"));
                                userIdBox.setVisibility(View.VISIBLE);
                            }
                            }else {
                                user_box.setVisibility(View.GONE);
                                userIdBox.setVisibility(View.GONE);
                            }
                            // setOnClickListener keeps only the last listener, so the repeated
                            // renders in this handler replace handlers rather than stacking them.
                            // With is_call_store 1, the tap opens a bottom sheet offering online
                            // service, a dial of store_tel, or cancel; otherwise it goes straight
                            // to this order's service page.
                            topKeFu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (data.optInt("is_call_store") == 1) {
                                        BottomSheetDialog twoBottomSheet = new BottomSheetDialog(activity);
                                        View buttomView = LayoutInflater.from(activity).inflate(R.layout.kefu_menu, null);
                                        twoBottomSheet.setContentView(buttomView);
                                        //顶层容器
                                        ViewGroup parent = (ViewGroup) buttomView.getParent();
                                        // Tints the parent container that BottomSheetDialog wraps
                                        // the content in.
                                        parent.setBackgroundColor(Color.parseColor("#66666666"));
                                        twoBottomSheet.show();
                                        buttomView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                twoBottomSheet.dismiss();
                                            }
                                        });
                                        buttomView.findViewById(R.id.kefu).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String url = "https://www.app-service.example/ios/weekend/view/service_v2.php?order_id=" + payId + "&" + AppUtils.getCommonParams(activity);
                                                Intent intent = new Intent(activity, MyBoxActivity.class);
                                                intent.putExtra("url", url);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                                twoBottomSheet.dismiss();
                                            }
                                        });
                                        buttomView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.optString("store_tel")));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);
                                                twoBottomSheet.dismiss();
                                            }
                                        });
                                    }else {
                                        String url = "https://www.app-service.example/ios/weekend/view/service_v2.php?order_id=" + payId + "&" + AppUtils.getCommonParams(activity);
                                        Intent intent = new Intent(activity, MyBoxActivity.class);
                                        intent.putExtra("url", url);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                    }
                                }
                            });
                            //加返现信息
                            final JSONObject fanInfo = data.optJSONObject("money_return");
                            // The money-return row appears only for is_show 1, and a tap opens its
                            // url.
                            if (fanInfo != null && fanInfo.optInt("is_show") == 1){
                                fanItem.setVisibility(View.VISIBLE);
                                fanItem.setOnClickListener(v -> {
                                    Intent intent = new Intent(activity,MyBoxActivity.class);
                                    intent.putExtra("url",fanInfo.optString("url"));
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                                });
                                fanTitle1.setText(fanInfo.optString("title1"));
                                fanTitle2.setText(fanInfo.optString("title2"));
                                fanTitle3.setText(fanInfo.optString("title3"));
                                fanGet.setText(fanInfo.optString("btn_msg"));
                            }else {
                                fanItem.setVisibility(View.GONE);
                            }
                            // The order of these calls matters. joinService sets havaService
                            // before joinGroupChat reads it. starInfo and storedValueDelivery bind
                            // starBox and save_311 before loadCashBackAndFishBall reads them.
                            // zeroData sets isMoneyLabel before loadPayInfo reads it.
                            // loadFirstQrImage sets the first-code box visibility that the
                            // collapse logic at the end of this render reads.
                            loadTravelers(data);// 出行人
                            loadRefundAndInvoice(data);//加载申请退款发票
                            loadFirstQrImage(data);// 加载大对码
                            joinService(data);  //专属服务
                            joinGroupChat(data);// 加入群聊
                            hundredSub(data);
                            storedValueDelivery(data); // 储值赠送
                            starInfo(data);//星辰
                            loadDramaMedal(data);//加载勋章
                            zeroData(data);//0元囤
                            loadPayInfo(data);//消费详情
                            // A positive store_id shows the store row. store_cate 7 or 16 opens
                            // the tenant screen with the id as a String; any other category opens
                            // the store screen with it as an int, so each receiver must read the
                            // matching type. Both pass origin 12.
                            if(data.optInt("store_id") > 0){
                                storeInfo.setVisibility(View.VISIBLE);
                                storeName.setText(data.optString("store_nm"));
                                int store_cate = data.optInt("store_cate");
                                int store_id = data.optInt("store_id");
                                storeInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        switch (store_cate){
                                            case 7:
                                            case 16:
                                                intent.setClass(activity, TenantDetailActivity.class);
                                                LogUtils.d("wherewhere","DetailActivity");
                                                intent.putExtra("store_id", String.valueOf(store_id));
                                                intent.putExtra("origin", 12);
                                                break;
                                            default:
                                                LogUtils.d("wherewhere","StoreDetailActivity");
                                                intent.setClass(activity, StoreDetailActivity.class);
                                                intent.putExtra("store_id", store_id);
                                                intent.putExtra("origin", 12);
                                                break;
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                    }
                                });
                            }else {
                                storeInfo.setVisibility(View.GONE);
                            }
                            tvTicket.setText(data.optString("ticket_name"));
                            tvName.setText(data.optString("name"));
                            tvTicketNum.setText("x" + data.optString("num"));
                            // An empty date means the order has a validity span: the start and end
                            // dates go into the time box and timediverSatus becomes 1. Otherwise
                            // the travel-date row shows date, with date_str as its label.
                            if(TextUtils.isEmpty(data.optString("date"))) {
                                llTravelTimeBox.setVisibility(View.GONE);
                                tvTimeStart.setText(data.optString("start_dated"));
                                tvTimeEnd.setText(data.optString("end_dated"));
                                llTimeBox.setVisibility(View.VISIBLE);
                                timediverSatus =1;
                            } else {
                                llTravelTimeBox.setVisibility(View.VISIBLE);
                                tvTravelTime.setText(data.optString("date"));
                                tvTimeName.setText(data.optString("date_str"));
                            }
                            JSONObject bugAgain = data.optJSONObject("buy_again");
                            // Both buy-again controls behave the same way. Over orders open the
                            // snapshot with the order id, act_id, picture and name; other orders
                            // open the activity detail with origin 7. The top control listens on
                            // its text, the bottom one on its container.
                            if (bugAgain != null && bugAgain.optInt("is_show") == 1){
                                    bug_again_ll_top.setVisibility(View.VISIBLE);
                                    bug_again_ll_bottom.setVisibility(View.VISIBLE);
                                    bug_again_top.setText(bugAgain.optString("btn"));
                                    bug_again_bottom.setText(bugAgain.optString("btn"));

                                    bug_again_top .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isOver){
                                                Intent intent = new Intent(activity, ActivitySnapshotActivity.class);
                                                intent.putExtra("key_order_id",payId);
                                                intent.putExtra("key_act_id",data.optString("act_id"));
                                                intent.putExtra("pic",img);
                                                intent.putExtra("name",data.optString("name"));
                                                startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            }else {
                                                Intent intent = new Intent(activity, DetailActivity.class);
                                                intent.putExtra("act_type", data.optString("type"));
                                                intent.putExtra("act_id", data.optString("act_id"));
                                                intent.putExtra("origin", 7);
                                                intent.putExtra("order_from", "订单详情");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            }
                                        }
                                    });

                                    bug_again_ll_bottom.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isOver){
                                                Intent intent = new Intent(activity, ActivitySnapshotActivity.class);
                                                intent.putExtra("key_order_id",payId);
                                                intent.putExtra("key_act_id",data.optString("act_id"));
                                                intent.putExtra("pic",img);
                                                intent.putExtra("name",data.optString("name"));
                                                startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            }else {
                                                Intent intent = new Intent(activity, DetailActivity.class);
                                                intent.putExtra("act_type", data.optString("type"));
                                                intent.putExtra("act_id", data.optString("act_id"));
                                                intent.putExtra("origin", 7);
                                                intent.putExtra("order_from", "订单详情");
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                            }
                                        }
                                    });
                            }else {
                                bug_again_ll_top.setVisibility(View.GONE);
                                bug_again_ll_bottom.setVisibility(View.GONE);
                            }
                            //返现 鱼丸相关信息
                            loadCashBackAndFishBall(data);

                            //支付宝相关信息
                            JSONObject obj3 = data.optJSONObject("alipay");
                            // The alipay show flag and tip are kept only when the object is
                            // present.
                            if (obj3 != null){
                                alipayShow = obj3.optInt("show");
                                alipayTip = obj3.optString("tip");
                            }
                            final String expiry = data.optString("expiry");
                            // A non-empty expiry replaces the start text and forces the time box
                            // on. When that text already contains 有效期, the separate validity label
                            // is hidden and the start text loses its 25 dp indent. An empty expiry
                            // hides the time box and clears timediverSatus.
                            if (!TextUtils.isEmpty(expiry)) {
                                tvValidDateDesc.setVisibility(expiry.contains("有效期") ? View.GONE :  View.VISIBLE);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvTimeStart.getLayoutParams();
                                params.leftMargin = expiry.contains("有效期") ? 0 : DensityUtils.dp2px(activity, 25);
                                tvTimeStart.setLayoutParams(params);
                                llTimeBox.setVisibility(View.VISIBLE);
                                timediverSatus =1;
                                tvTimeStart.setText(expiry);
                            } else {
                                llTimeBox.setVisibility(View.GONE);
                                timediverSatus =0;
                            }
                            // A shown travel-date row always wins over the time box, and when both
                            // are gone the placeholder row shows instead.
                            if (llTravelTimeBox.getVisibility() == View.VISIBLE){
                                llTimeBox.setVisibility(View.GONE);
                            }
                            if(llTimeBox.getVisibility() == View.GONE && llTravelTimeBox.getVisibility() == View.GONE){
                                nollTimeBox.setVisibility(View.VISIBLE);
                            }else {
                                nollTimeBox.setVisibility(View.GONE);
                            }
                            // img keeps the trimmed picture address for the snapshot intents. The
                            // image loads through the application context with 5 dp rounded
                            // corners.
                            Glide.with(MyApplication.context).load(img = data.optString("pic").trim()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 5)))).placeholder(R.drawable.activity_bg_default_275_300).into(ivImage);

                            is_refund = data.optString("is_refund");
                            String tips = data.optString("tips");
                            LogUtils.d("订单详情页提示","tips--》"+tips.toString());
                            // Tips get clickable phone numbers and addresses. phones is cleared,
                            // the three scanners add their matches, and each match becomes a span
                            // over its start and length. For "call 021-12345678" the landline scan
                            // records start 5 and length 12, so the span covers characters 5 to
                            // 17. LinkMovementMethod is what makes the spans respond to taps.
                            if (tips != null && tips.length() > 0) {
                                // 手机号抓取
                                phones.clear();
                                checkCellphone(tips);
                                checkTelephone(tips);
                                getCompleteUrl(tips,false);
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
                                LogUtils.d("订单详情页提示","phones--》"+phones.toString());
                                for(int i=0;i<phones.size();i++){
                                    spannableStringBuilder.setSpan(getClickSpan(phones.get(i).get("str")),Integer.parseInt(phones.get(i).get("start")),Integer.parseInt(phones.get(i).get("start")) + Integer.parseInt(phones.get(i).get("length")),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                tvTip.setMovementMethod(LinkMovementMethod.getInstance());
                                tvTip.setText(spannableStringBuilder);
                                tipBox.setVisibility(View.VISIBLE);
                                tipsdiverSatus =1;
                                // The tips divider is dropped when a time row is shown and
                                // loadCashBackAndFishBall has hidden the help box.
                                if(timediverSatus == 1 && orderHelpBox.getVisibility() == View.GONE){
                                    tipDivider.setVisibility(View.GONE);
                                }else {
                                    tipDivider.setVisibility(View.VISIBLE);
                                }

                            } else {
                                tipBox.setVisibility(View.GONE);
                                tipsdiverSatus =0;
                            }
                            //预约相关
                            JSONObject subscribeData = data.optJSONObject("subscribe");
                        // The change button starts hidden, so one shown by an earlier render does
                        // not remain.
                        cgBtn.setVisibility(View.GONE);
                            // A subscribe object with a non-empty title shows the reservation box,
                            // and the reservation divider follows the tips flag. is_sub 0 shows
                            // the reserve button with plain content; is_sub 1 shows the change
                            // button with the content in bold. Both buttons open url plus the
                            // common parameters with request code 1, so returning reloads the
                            // order.
                            if (subscribeData != null && !subscribeData.optString("title").equals("")) {
                                appointmentText.setText(subscribeData.optString("title"));
                                reservationBox.setVisibility(View.VISIBLE);
                                tip_down_diver.setVisibility(View.GONE);
                                if(tipsdiverSatus == 1){
                                    rvDivider.setVisibility(View.VISIBLE);
                                }else {
                                    rvDivider.setVisibility(View.GONE);
                                }
                                if (subscribeData.optInt("is_sub") == 0) {
                                    rvBtn.setVisibility(View.VISIBLE);
                                    rvBtn.setText(subscribeData.optString("button"));
                                    cgBtn.setVisibility(View.GONE);
                                    rvTip.setText(subscribeData.optString("content"));
                                } else if (subscribeData.optInt("is_sub") == 1) {
                                    rvBtn.setVisibility(View.GONE);
                                    cgBtn.setVisibility(View.VISIBLE);
                                    cgBtn.setText(subscribeData.optString("button"));
                                    String restr = subscribeData.optString("content");
                                    SpannableString ss = new SpannableString(restr);
                                    StyleSpan style = new StyleSpan(Typeface.BOLD);
                                    ss.setSpan(style,0,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    rvTip.setText(ss);
                                }
                                rvBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(activity, MyBoxActivity.class);
                                        intent.putExtra("url", subscribeData.optString("url") + "&" + AppUtils.getCommonParams(activity));
                                        activity.startActivityForResult(intent, 1);
                                    }
                                });
                                cgBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(activity, MyBoxActivity.class);
                                        intent.putExtra("url", subscribeData.optString("url") + "&" + AppUtils.getCommonParams(activity));
                                        activity.startActivityForResult(intent, 1);
                                    }
                                });
                            } else {
                                reservationBox.setVisibility(View.GONE);
                                tip_down_diver.setVisibility(View.VISIBLE);
                            }
                            // codes is read before any null check, so the response must carry the
                            // array. With an empty array, the code box, the line under the QR
                            // number and the bottom back divider are hidden.
                            JSONArray quans = data.optJSONArray("codes");

                            LogUtils.d("jsonArray",quans.toString());
                            if (quans.length() > 0) {
                                codeBox.setVisibility(View.VISIBLE);

                                // 大对码相关
                                int showBigCode = data.optInt("show_code");
                                // show_code is the order-wide switch for per-code QR entries; each
                                // code also needs its own qr_code.
                                LayoutInflater inflater = LayoutInflater.from(activity);
                                ticketViews.clear();
                                for (int i = 0; i < quans.length(); i++) {
                                    final JSONObject temp = quans.optJSONObject(i);
                                    View quanItem = inflater.inflate(R.layout.quan_list_item, null);
                                    // Rows from index 2 onward are collected for collapsing. With
                                    // five codes, rows 2, 3 and 4 hide together while rows 0 and 1
                                    // stay.
                                    if(i > 1)ticketViews.add(quanItem);
                                    // The last row gets the rounded bottom background, and its
                                    // bottom line is hidden just below.
                                    if(i == quans.length() - 1) {
                                        quanItem.setBackground((getResources().getDrawable(R.drawable.bg_refund_invoicing)));
                                    }
                                    TextView tvQuan = quanItem.findViewById(R.id.tv_quan);
                                    TextView tvQuanName = quanItem.findViewById(R.id.tv_quan_name);
                                    TextView tvRes = quanItem.findViewById(R.id.tv_res);
                                    LinearLayout QRcode = quanItem.findViewById(R.id.ll_QRCode);
                                    ImageView typeShop = quanItem.findViewById(R.id.bt_use_type);//核销方式bt
                                    ImageView circlePoint = quanItem.findViewById(R.id.circle_point);
                                    ImageView qrImage = quanItem.findViewById(R.id.iv_QRCode);
                                    ImageView goNext = quanItem.findViewById(R.id.go_next);
                                    View bottomline = quanItem.findViewById(R.id.bottom_line);
                                    if (i == quans.length() - 1){
                                        bottomline.setVisibility(View.GONE);
                                    }
                                    if(showBigCode == 1 && (!TextUtils.isEmpty(temp.optString("qr_code")))){
                                        QRcode.setVisibility(View.VISIBLE);
                                        // Tapping a row with a QR code opens the verification
                                        // screen with this code's values plus the order's date,
                                        // ticket name, activity name and act_id.
                                        quanItem.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(activity,TicketVerificationActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("KEY_ORDER_ID",payId);
                                                bundle.putString("KEY_QR_URL",temp.optString("qr_code"));
                                                bundle.putString("KEY_TICKET_CODE",temp.optString("code"));
                                                bundle.putString("KEY_TICKET_NAME",temp.optString("code_name"));
                                                bundle.putString("KEY_TRAVEL_TIME",data.optString("date"));
                                                bundle.putString("KEY_TICKET_TITLE",data.optString("ticket_name"));
                                                bundle.putString("KEY_TICKET_DETAIL",data.optString("name"));
                                                bundle.putString("KEY_USE_STATE",temp.optString("use_state"));
                                                bundle.putString("KEY_CODE_ID",temp.optString("code_id"));
                                                bundle.putString("act_id",data.optString("act_id"));


                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);

                                            }
                                        });
                                    }else {
                                        QRcode.setVisibility( View.INVISIBLE);
                                    }
                                    // show_shop 1 shows the use-at-shop icon only when shops were
                                    // loaded; 2 shows the view-result icon; anything else hides
                                    // it. The row index is stored as the tag. The click re-reads
                                    // that code from the latest dataInfo for code_id and code,
                                    // while the branch taken uses this render's show_shop.
                                    if (temp.optInt("show_shop") > 0){
                                        typeShop.setVisibility(View.VISIBLE);
                                        if (1 == temp.optInt("show_shop") && shopCount>0) {
                                            typeShop.setImageResource(R.drawable.icon_daodianshiyong);
                                        } else if ( 2 == temp.optInt("show_shop")) {
                                            typeShop.setImageResource(R.drawable.icon_chakanjieguo);
                                        }else {
                                            typeShop.setVisibility(View.GONE);
                                        }
                                        typeShop.setTag(i);
                                        typeShop.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int valueT = Integer.parseInt(String.valueOf(v.getTag()));
                                                JSONObject temps = dataInfo.optJSONObject("data").optJSONArray("codes").optJSONObject(valueT);
                                                if (1 == temp.optInt("show_shop") && shopCount>0) {
                                                    Intent intent=new Intent(activity, SelectShopSortActivity.class);
                                                    Bundle bundle=new Bundle();
                                                    // An empty string is passed when no shop list has
                                                    // been loaded.
                                                    String shopStr= shopInfoArray!=null?shopInfoArray.toString():"";
                                                    bundle.putString("shopInfoStr",shopStr);
                                                    bundle.putString("pay_id",payId);
                                                    bundle.putString("code_id",temps.optString("code_id"));
                                                    bundle.putString("code",temps.optString("code"));
                                                    intent.putExtras(bundle);
                                                    activity.startActivity(intent);
                                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                                } else if (2 == temp.optInt("show_shop")) {
                                                    Intent intent = new Intent(activity, ConsumeResultActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code_id",temps.optString("code_id"));
                                                    intent.putExtras(bundle);
                                                    activity.startActivity(intent);
                                                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                                }
                                            }
                                        });
                                    }else {
                                        typeShop.setVisibility(View.GONE);
                                    }

                                    tvQuan.setText(temp.optString("code"));
                                    // A non-zero use_state marks a used code: grey text, a white
                                    // dot, a grey QR image and no arrow. Zero keeps the black
                                    // styling and the arrow. The status-text colour is chosen by
                                    // use_state above 0.
                                    if(temp.optInt("use_state") != 0){
                                        tvQuan.setTextColor(Color.parseColor("#AFAFAF"));
                                        circlePoint.setBackgroundResource(R.drawable.design_point_white);
                                        qrImage.setImageResource(R.drawable.qr_code_image);
                                        goNext.setVisibility(View.INVISIBLE);

                                    }else {
                                        tvQuan.setTextColor(Color.parseColor("#222222"));
                                        circlePoint.setBackgroundResource(R.drawable.design_point_black);
                                        qrImage.setImageResource(R.drawable.qr_code_image_black);
                                        goNext.setVisibility(View.VISIBLE);
                                    }
                                    String codeName = temp.optString("code_name");
                                    if(codeName.length() > 0){
                                        tvQuanName.setText(codeName);
                                        tvQuanName.setVisibility(View.VISIBLE);
                                    }else {
                                        tvQuanName.setVisibility(View.GONE);
                                    }
                                    Utils.selfAdaptionTextSize(activity, tvQuan, 17, 212);
                                    tvRes.setText(temp.optString("msg"));
                                    if (temp.optInt("use_state") > 0) {
                                        tvRes.setTextColor(Color.parseColor("#acacac"));
                                    } else {
                                        tvRes.setTextColor(Color.parseColor("#5EB312"));
                                    }
                                    llQuanList.addView(quanItem);
                                }
                            } else {
                                codeBox.setVisibility(View.GONE);
                                underQrNumber.setVisibility(View.GONE);
                                backDividerBottom.setVisibility(View.GONE);
                            }
                            final String expressUrl = data.optString("express_url");
                            // A non-empty express_url shows the tracking link in the address box.
                            if (expressUrl.length() > 0){
                                tvAddressOpen.setVisibility(View.VISIBLE);
                                tvAddressOpen.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(activity,MyBoxActivity.class);
                                        intent.putExtra("url",expressUrl);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                                    }
                                });
                            }
                            JSONObject address = data.optJSONObject("address");
                            // The address box shows only when the address has a street. The street
                            // line joins c_name, a_name, s_name and street with no separator, and
                            // the arrival note is hidden when msg is empty.
                            if (address != null){
                                    if (TextUtils.isEmpty(address.optString("street"))){
                                        llAddress.setVisibility(View.GONE);
                                        ll_address_view.setVisibility(View.GONE);
                                    }else {
                                        llAddress.setVisibility(View.VISIBLE);
                                        ll_address_view.setVisibility(View.VISIBLE);
                                        tvAddressName.setText("收货人："+address.optString("recvname"));
                                        tvAddressPhone.setText(address.optString("mobile"));
                                        tvAddressStreet.setText(address.optString("c_name")+address.optString("a_name")+address.optString("s_name")+address.optString("street"));
                                        if(!(address.optString("msg") == null)&& !address.optString("msg").equals("")){
                                            tvAddressArriveTime.setText(address.optString("msg"));
                                        }else {
                                            tvAddressArriveTime.setVisibility(View.GONE);
                                        }
                                    }
                            }else {
                                llAddress.setVisibility(View.GONE);
                                ll_address_view.setVisibility(View.GONE);
                            }
                            String remarks = data.optString("remark");
                            if (remarks != null && remarks.length() > 0){
                                llRemark.setVisibility(View.VISIBLE);
                                ll_remark_view.setVisibility(View.VISIBLE);
                                hasRemark = true;
                                tvRemark.setText(remarks);
                            }else {
                                hasRemark = false;
                                llRemark.setVisibility(View.GONE);
                                ll_remark_view.setVisibility(View.GONE);
                            }


                            // is_refund "1" fills the refund amount and button label; any other
                            // value hides the refund row.
                            if (is_refund.equals("1")) {
                                payPrice = data.optString("refund_money");
                                bcancel.setText(data.optString("refund_msg"));
                            } else {
                                llb.setVisibility(View.GONE);
                            }

                            final JSONObject shareInfo = data.optJSONObject("share_info");
                            // The share row shows for show 1. The share address gets mobile=105,
                            // user_id, act_id and version appended after "&" when it already has a
                            // query, or after "?" otherwise: page?x=1 becomes
                            // page?x=1&mobile=105&user_id=…. act_id is re-read from the latest
                            // dataInfo. Share type 1 sends types "1,2", type 2 sends "3,4", and
                            // other types send none.
                            if (shareInfo != null && shareInfo.optInt("show") == 1){
                                llShare.setVisibility(View.VISIBLE);
                                tvShare.setText(shareInfo.optString("tips"));
                                btShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(activity, PostShareActivity.class);
                                        LogUtils.d("btShare","11");
                                        Bundle bundle = new Bundle();
                                        String url1 = shareInfo.optString("url");
                                        String act_id = dataInfo.optJSONObject("data").optString("act_id");
                                        String url = url1.contains("?") ?  url1+"&mobile=105&user_id="+SPUtils.getString(activity, "user_id", "0")+
                                                "&act_id="+act_id+"&version="+AppUtils.getIntVersionName(activity) : url1+"?mobile=105&user_id="+SPUtils.getString(activity, "user_id", "0")+
                                                "&act_id="+act_id+"&version="+AppUtils.getIntVersionName(activity);
                                        bundle.putString("url", url);
                                        bundle.putString("title", shareInfo.optString("title"));
                                        bundle.putString("msg", shareInfo.optString("content"));
                                        bundle.putString("head", shareInfo.optString("pic"));
                                        bundle.putString("pid", act_id);
                                        bundle.putString("image", shareInfo.optString("pic"));
                                        int typeS = shareInfo.optInt("type");
                                        switch (typeS){
                                            case 1:
                                                bundle.putString("types","1,2");
                                                break;
                                            case 2:
                                                bundle.putString("types","3,4");
                                                break;
                                        }
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                                }
                                });
                            }else {
                                llShare.setVisibility(View.GONE);
                            }

                            // redbag is read without a null check, so the response must carry it.
                            // show_redbag "1" plays the looping asset animation at half speed.
                            final JSONObject red_bag = data.optJSONObject("redbag");
                            String show_red_bag = red_bag.optString("show_redbag");
                            LogUtils.d("dev_c_red_bag", show_red_bag);
                            LogUtils.d("dev_c_red_bag", red_bag.toString());
                            if (show_red_bag.equals("1")){
                                ivRedBag.setVisibility(View.VISIBLE);
                                ivRedBag.setImageAssetsFolder("assets");
                                ivRedBag.setAnimation("red_bag.json");
                                ivRedBag.setSpeed(0.5f);
                                ivRedBag.loop(true);
                                ivRedBag.playAnimation();

                                ivRedBag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each tap restarts the animation, then opens the
                                        // money-share screen with the red-bag and mini-program
                                        // fields.
                                        ivRedBag.playAnimation();
                                        Intent intent = new Intent(activity, MoneyShareActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", red_bag.optString("url"));
                                        bundle.putString("pic", red_bag.optString("pic"));
                                        bundle.putString("title", red_bag.optString("title"));
                                        bundle.putString("content", red_bag.optString("content"));
                                        bundle.putString("id", red_bag.optString("redbag_id"));
                                        bundle.putString("share_type", red_bag.optString("share_type"));
                                        bundle.putString("click_url", red_bag.optString("mini_page"));
                                        bundle.putString("logo_url", red_bag.optString("mini_pic"));
                                        bundle.putString("head_url", red_bag.optString("mini_pic"));
                                        bundle.putString("mini_title", red_bag.optString("mini_title"));
                                        bundle.putString("mini_id", red_bag.optString("mini_id"));
                                        bundle.putString("mini_type", red_bag.optString("mini_type"));

                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                                    }
                                });
                            }

                            // These locals shadow the act_id field; the activity row uses the
                            // act_id and type from this response.
                            final String act_id = data.optString("act_id");//传入详情id
                            final String type = data.optString("type");
                            llActive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isOver){
                                        Intent intent = new Intent(activity, ActivitySnapshotActivity.class);
                                        intent.putExtra("key_order_id",payId);
                                        intent.putExtra("key_act_id",act_id);
                                        intent.putExtra("pic",img);
                                        intent.putExtra("name",data.optString("name"));
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                    }else {
                                        Intent intent = new Intent(activity, DetailActivity.class);
                                        intent.putExtra("act_type", type);
                                        intent.putExtra("act_id", act_id);
                                        intent.putExtra("origin", 7);
                                        intent.putExtra("order_from", "订单详情");
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                    }

                                }
                            });//跳转到详情页

                            // A non-empty introduce is shown as coloured HTML in the explanation
                            // box; the remark link opens the box and a tap on the box closes it.
                            // Otherwise a non-empty ticket_remark becomes the remark text.
                            if (!TextUtils.isEmpty(data.optString("introduce"))) {
                                setTicketComplainSpan(data.optString("introduce"), orderExplainCont);
                                orderExplainBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        orderExplainBox.setVisibility(View.GONE);
                                    }
                                });
                                orderExplainRemark.setText("票种说明 >");
                                orderExplainRemark.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        orderExplainBox.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else  if (!TextUtils.isEmpty(data.optString("ticket_remark"))) {
                                orderExplainRemark.setText(data.optString("ticket_remark"));
                            }

                                factId = data.optString("act_id");
                                factPic = data.optString("pic");
                                factTitle = data.optString("name");
                                factPrice = data.optString("price");
                                factTicket = data.optString("ticket_name");
                                // These are kept as strings for the CheckSuccessActivity launch in
                                // onShowSuccess. redbag is dereferenced here, so the response
                                // must carry it; a missing order_invite is passed on as "{}".
                                redInfo = data.optJSONObject("redbag").toString();
                                finviteInfo = data.optJSONObject("order_invite") != null ? data.optJSONObject("order_invite").toString() : "{}";

                            inviteInfo = data.optJSONObject("order_invite");
                            // show 1 fills the invite texts and wires the share button, while the
                            // box itself is set GONE in both branches.
                            if (inviteInfo != null && inviteInfo.optInt("show") == 1) {
                                inviteBox.setVisibility(View.GONE);
                                inviteName.setText(Html.fromHtml(inviteInfo.optString("name")));
                                inviteAName.setText(Html.fromHtml(inviteInfo.optString("a_name")));
                                inviteBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(activity, PostShareActivity.class);
                                        LogUtils.d("btShare","22");
                                        Bundle bundle = new Bundle();
                                        // The share reads url, name, content and pic from
                                        // invite_info.act, so that object must be present when the
                                        // button is tapped.
                                        bundle.putString("url", inviteInfo.optJSONObject("act").optString("url"));
                                        bundle.putString("title", inviteInfo.optJSONObject("act").optString("name"));
                                        bundle.putString("msg", inviteInfo.optJSONObject("act").optString("content"));
                                        bundle.putString("head", inviteInfo.optJSONObject("act").optString("pic"));
                                        bundle.putString("image", inviteInfo.optJSONObject("act").optString("pic"));
                                        bundle.putString("types","1,2");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                                    }
                                });
                            } else {
                                inviteBox.setVisibility(View.GONE);
                            }

                            // The time-box divider shows whenever the invite box is gone.
                            if (inviteBox.getVisibility() == View.GONE){
                                timeBoxDivider.setVisibility(View.VISIBLE);
                            }else {
                                timeBoxDivider.setVisibility(View.GONE);
                            }
                            // With no big QR code (firstCodeBoxLL gone, as loadFirstQrImage set
                            // it), the screen starts with the hidden section open, the price info
                            // folded behind tvSeeMore2, and the contact box and QR image hidden.
                            // With a big QR code, the price info shows and tvSeeMore offers the
                            // rest.
                            if (firstCodeBoxLL.getVisibility() == View.GONE){
                                llHideIfNecessary.setVisibility(View.VISIBLE);
                                llPriceInfo.setVisibility(View.GONE);
                                ll_price_info_view.setVisibility(View.GONE);
                                tvSeeMore.setVisibility(View.GONE);
                                tvSeeMore2.setVisibility(View.VISIBLE);
                                tvSeeMoreNoFirst.setVisibility(View.VISIBLE);
                                user_box.setVisibility(View.GONE);
                                qrImage.setVisibility(View.GONE);
                            }else {
                                llPriceInfo.setVisibility(View.VISIBLE);
                                ll_price_info_view.setVisibility(View.VISIBLE);
                                llHideIfNecessary.setVisibility(View.GONE);
                                tvSeeMore.setVisibility(View.VISIBLE);
                                tvSeeMore2.setVisibility(View.GONE);
                                tvSeeMoreNoFirst.setVisibility(View.GONE);
                                qrImage.setVisibility(View.VISIBLE);
                            }

                    break;
                case 2:
                        // Message 2 carries the parsed recommendation response from
                        // getGuessContent.
                        loadGuessContentV2((JSONObject) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Toggles the collapsible parts by clicked id. Hide collapses the extra code rows, then
     * depends on the first code box. If it shows, hide folds the price info behind tvSeeMore2 when
     * there is no code list, or fades out the hidden section behind tvSeeMore. If not, it falls
     * back to the open-section, folded-price layout. Either see-more button expands everything,
     * fades the hidden section in and restores the contact box when user_box_status is 1. The
     * second see-more only fades in the price info.
     */
    private void hideOrShow(int viewId) {
        switch (viewId) {
            case R.id.text_hide:
                isGuessContentVisible = true;
                for (View v:ticketViews){
                    v.setVisibility(View.GONE);
                }
                if(firstCodeBoxLL.getVisibility() == View.VISIBLE){
                    if(codeBox.getVisibility() == View.GONE){
                        llPriceInfo.setVisibility(View.GONE);
                        ll_price_info_view.setVisibility(View.GONE);
                        tvSeeMore2.setVisibility(View.VISIBLE);
                     }else {
                        // The fade starts as the section is set GONE, so its final state is hidden
                        // whatever the animation does.
                        llHideIfNecessary.startAnimation(mHiddenAction);
                        llHideIfNecessary.setVisibility(View.GONE);
                        tvSeeMore.setVisibility(View.VISIBLE);
                    }
                }else {
                    llHideIfNecessary.setVisibility(View.VISIBLE);
                    llPriceInfo.setVisibility(View.GONE);
                    ll_price_info_view.setVisibility(View.GONE);
                    tvSeeMore.setVisibility(View.GONE);
                    tvSeeMore2.setVisibility(View.VISIBLE);
                    tvSeeMoreNoFirst.setVisibility(View.VISIBLE);
                    user_box.setVisibility(View.GONE);
                }

                tvHide.setVisibility(View.GONE);

                underQrNumber.setVisibility(View.VISIBLE);
                break;
            case R.id.text_more:
            case R.id.text_more_nofirst:
                isGuessContentVisible = false;
                for (View v:ticketViews){
                    v.setVisibility(View.VISIBLE);
                }
                tvSeeMore.setVisibility(View.GONE);
                llPriceInfo.setVisibility(View.VISIBLE);
                ll_price_info_view.setVisibility(View.VISIBLE);
                tvHide.setVisibility(View.GONE);
                llHideIfNecessary.startAnimation(mShowAction);
                llHideIfNecessary.setVisibility(View.VISIBLE);
                tvSeeMoreNoFirst.setVisibility(View.GONE);
                underQrNumber.setVisibility(View.GONE);
                if(user_box_status ==1) user_box.setVisibility(View.VISIBLE);
                break;
            case R.id.text_more_2:
                tvSeeMore2.setVisibility(View.GONE);
                tvHide.setVisibility(View.GONE);
                llPriceInfo.startAnimation(mShowAction);
                llPriceInfo.setVisibility(View.VISIBLE);
                ll_price_info_view.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }





    /**
     * Rebuilds the traveler list from people. Each entry gets a row with its name, a child label
     * when is_baby is 1 and an adult label otherwise, and its id_card; the divider is hidden on
     * the last row. A null object or a missing or empty array hides the section.
     */
    private void loadTravelers(JSONObject obj) {
        if (obj != null) {
            JSONArray peopleArray = obj.optJSONArray("people");
            if (peopleArray != null && peopleArray.length() > 0) {
                traveler.setVisibility(View.VISIBLE);
                travelers_view.setVisibility(View.VISIBLE);
                travelerBox.removeAllViews();
                for (int i = 0; i < peopleArray.length(); i++) {
                    JSONObject eachPeople = peopleArray.optJSONObject(i);
                    View travelerView = LayoutInflater.from(activity).inflate(R.layout.cell_traveler, travelerBox, false);
                    TextView tvName = travelerView.findViewById(R.id.text_traveler_name);
                    TextView tvAge = travelerView.findViewById(R.id.text_traveler_age);
                    TextView tvId = travelerView.findViewById(R.id.text_traveler_id);
                    LineView lineView = travelerView.findViewById(R.id.divider);

                    tvName.setText(eachPeople.optString("name"));
                    tvAge.setText(eachPeople.optInt("is_baby") == 1 ?  "儿童" : "成人");
                    tvId.setText(eachPeople.optString("id_card"));
                    lineView.setLineWidth(1);
                    if (i == peopleArray.length() - 1) {
                        lineView.setVisibility(View.GONE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    travelerBox.addView(travelerView);
                }
            } else {
                traveler.setVisibility(View.GONE);
                travelers_view.setVisibility(View.GONE);
            }
        } else {
            traveler.setVisibility(View.GONE);
            travelers_view.setVisibility(View.GONE);
        }
    }

    /**
     * Ticket-check callback. It dismisses alertDialog if one exists, starts a reload, and opens
     * the success screen with the details captured by the last completed render, which come from
     * before the reload just started.
     */
    @Override
    public void onShowSuccess() {
        Log.e("dev_a", "验票成功");

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        getCodeInfo();
        Intent intent = new Intent(this, CheckSuccessActivity.class);
        intent.putExtra("act_id", factId);
        intent.putExtra("pay_id", payId);
        intent.putExtra("act_pic", factPic);
        intent.putExtra("act_title", factTitle);
        intent.putExtra("act_price", factPrice);
        intent.putExtra("act_ticket", factTicket);
        intent.putExtra("red_info", redInfo);
        intent.putExtra("invite_info", finviteInfo);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Renders HTML and colours each link using the color query parameter of its address, prefixed
     * with "#": a link ending in ?color=FF6600 gets #FF6600. A link without the parameter gets the
     * view's default text colour. The original link spans remain in the text.
     */
    private void setTicketComplainSpan(String str, TextView textView) {
        Spanned s = Html.fromHtml(str);
        SpannableString spannable = new SpannableString(s);
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(spannable);
        int length = sBuilder.length();
        URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);
        for (URLSpan urlSpan : urlSpans){
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            String color = Uri.parse(urlSpan.getURL()).getQueryParameter("color");
            if (color != null && color.length() > 0) {
                color = "#" + color;
            }
            int acolor = color == null ? textView.getTextColors().getDefaultColor() : Color.parseColor(color);
            sBuilder.setSpan(new ForegroundColorSpan(acolor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sBuilder);
    }

    /**
     * Request code 1 comes from the zero-price purchase and the reservation buttons. Any result
     * from them reloads the order, whatever its resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            getCodeInfo();
        }
    }

    /**
     * Reports the page to MobclickAgent and consumes shouldReload once, reloading the order when
     * another screen has set it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
        if (shouldReload) {
            shouldReload = false;
            getCodeInfo();
        }
    }

    /**
     * Removes the CheckQuanListener listener and ends page tracking.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CheckQuanListener.getInstance().removeListener();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    /**
     * Goes through CommonUtils.pushBackHome before finishing with a slide-out transition, instead
     * of using the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        CommonUtils.pushBackHome(activity);
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * Static, so it is shared by every instance; any code can set it to request one reload on the
     * next onResume.
     */
    public static boolean shouldReload = false;

    /**
     * Requests recommendations for this order asynchronously through OkGo. A body that parses to
     * an object is posted to the handler as message 2; other bodies and failed requests leave the
     * section as it is.
     */
    private void getGuessContent(){
        String url = "https://www.app-service.example/ios/weekend/order_recommend_v47.php?order_id=" + payId + "&" + AppUtils.getCommonParams(this);
        Log.e("OrderDetailGuessUrl",url);
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject data = Utils.strToObject(s);
                if (data != null){
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = data;
                    msg.sendToTarget();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String uid;
    private ImageView ivBack;
    private TextView tvOrderId;
    private TextView tvOrderCopy;
    private TextView tvValidDateDesc;
    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private LinearLayout reservationBox;
    private TextView tvRealPrice;
    private TextView tvReduction;
    private TextView tvCouponValue;
    private TextView tvOrderedAt;
    private TextView textVipValue;
    private TextView vipValue;
    private TextView textTVReduction; //余额使用
    private TextView textTVOrderedAt;
    private TextView textTVTotalPrice; //总价
    private TextView tvTotalPrice;
    private TextView textTVCouponValue; //优惠券
    private TextView textTVRealPrice; //实付
    private TextView realLabel; // 实付
    private TextView textTime;
    private TextView textTimeNum;
    private LinearLayout llTravelTimeBox;
    private LinearLayout llRealPrice;
    LinearLayout storeInfo;
    TextView storeName;
    private TextView userId;//身份证号
    private TextView userName;
    private TextView userMobile;//联系人电话
    private View kefuDivider;

    private boolean isOver;
    private LinearLayout bottomBox;
    private FrameLayout.LayoutParams bottomParams;


    private NoScrollListView recommendContainer;
    private TextView rvBtn;
    private TextView cgBtn;
    private TextView rvTip;

    private AlertDialog alertDialog;
    private LinearLayout first_ll;



    /**
     * Shows the service card from data.serv_chat when is_show is 1 and sets havaService, which
     * joinGroupChat reads next. havaService is only ever set to true, so it stays true for later
     * renders. A tap on the card launches, through the WeChat SDK, the mini program named by
     * app_id and page; minitype 0, 1 or 2 passes through and any other value is treated as 0.
     */
    private void joinService(JSONObject dataInfo){

        wxService = findViewById(R.id.wxService);
        wxName = findViewById(R.id.wx_name);
        wxHead = findViewById(R.id.wx_head);

        JSONObject servObj = dataInfo.optJSONObject("serv_chat");
        if(servObj != null&& servObj.optInt("is_show") == 1){
            havaService = true;
            wxService.setVisibility(View.VISIBLE);
            wxName.setText(servObj.optString("name"));

            if(!MyUtils.isDestroy(activity)){
                Glide.with(activity).load(servObj.optString("pic")).placeholder(R.drawable.head_default).into(wxHead);
            }

            wxService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id=servObj.optString("app_id");
                    String page=servObj.optString("page");
                    IWXAPI api2= WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                    WXLaunchMiniProgram.Req req1 = new WXLaunchMiniProgram.Req();
                    req1.userName = id;
                    req1.path = page;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    int type = servObj.optInt("minitype");
                    switch (type){
                        case 0:
                            req1.miniprogramType = 0;// 可选打开 开发版，体验版和正式版

                            break;
                        case  1:

                            req1.miniprogramType = 1;// 可选打开 开发版，体验版和正式版
                            break;
                        case 2 :
                            req1.miniprogramType = 2;// 可选打开 开发版，体验版和正式版
                            break;
                        default:
                            req1.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                    }
                    api2.sendReq(req1);
                }
            });
        }else {
            wxService.setVisibility(View.GONE);
        }
    }

    LinearLayout hundredSubsidy;
    ImageView hsIcon;
    TextView hsTitle;
    TextView hsDes;
    TextView hsBtn;
    LinearLayout hsBtnll;

    /**
     * Shows the subsidy card from data.bonus_data only when it is non-empty and is_show is 1; the
     * button row opens its url.
     */
    private  void hundredSub(JSONObject dataInfo){

        hundredSubsidy = findViewById(R.id.hundred_subsidy);
        hsIcon = findViewById(R.id.hs_icon);
        hsTitle = findViewById(R.id.hs_title);
        hsDes = findViewById(R.id.hs_des);
        hsBtn = findViewById(R.id.hs_btn);
        hsBtnll = findViewById(R.id.hs_btn_ll);


        JSONObject   bonusData = dataInfo.optJSONObject("bonus_data");
        if(bonusData!= null && bonusData.length()>0 && bonusData.optInt("is_show") == 1){
                hundredSubsidy.setVisibility(View.VISIBLE);
                if(!MyUtils.isDestroy(activity)){
                    Glide.with(activity).load(bonusData.optString("pic")).placeholder(R.drawable.icon_order_hundred).into(hsIcon);
                }
                hsTitle.setText(bonusData.optString("title"));
                hsDes.setText(bonusData.optString("remark"));
                hsBtn.setText(bonusData.optString("btn_msg"));
                hsBtnll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,MyBoxActivity.class);
                        intent.putExtra("url",bonusData.optString("url"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
        }
        else {
            hundredSubsidy.setVisibility(View.GONE);
        }
    }

    private  void storedValueDelivery(JSONObject dataInfo){
        //储值赠送
        JSONObject rechargeJB = dataInfo.optJSONObject("recharge_info");
        // save_311 is bound first because loadCashBackAndFishBall reads it later. When
        // recharge_info is missing, this returns before binding save_ll and the other fields.
        save_311 = findViewById(R.id.save_311);
        if(rechargeJB == null) return;

        save_ll =findViewById(R.id.save_ll);
        name =findViewById(R.id.name);
        a_name = findViewById(R.id.a_name);
        desc =findViewById(R.id.desc);


        save_311 = findViewById(R.id.save_311);
        save311Icon = findViewById(R.id.save_311_icon);
        save311Text = findViewById(R.id.save_311_text);
        save311Btn = findViewById(R.id.sav_311_btn);
        // With is_show 1, the compact save_311 card shows and opens the wallet page, while save_ll
        // stays hidden even though its texts are filled. Otherwise both are hidden.
        if(rechargeJB.optInt("is_show") == 1){
            save_ll.setVisibility(View.GONE);
            save_311.setVisibility(View.VISIBLE);
            name.setText(rechargeJB.optString("recharge_detail"));
            a_name .setText(rechargeJB.optString("order_reduce"));
            desc .setText(rechargeJB.optString("desc"));
            if(!MyUtils.isDestroy(activity)){
                Glide.with(activity).load(rechargeJB.optString("icon")).placeholder(R.drawable.order_chuzhi).into(save311Icon);
            }
            save311Text.setText(rechargeJB.optString("remark"));
            save311Btn.setText(rechargeJB.optString("btn"));
            save_311.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url","https://www.app-service.example/weekend/view/babyWallet.php?"+ AppUtils.getCommonParams(activity));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        }else {
            save_ll.setVisibility(View.GONE);
            save_311.setVisibility(View.GONE);
        }
    }

    boolean havaService = false;
    /**
     * Shows the group-chat card when group_chat is non-empty, is_show is 1 and no service card was
     * shown; a missing or empty object leaves the card as it was. The avatar uses head, falling
     * back to pic when head is empty, and a tap launches the mini program the same way as
     * joinService.
     */
    private void joinGroupChat(JSONObject dataInfo){
        //九块九群
        nineHead= findViewById(R.id.nine_head);
        groupChatLL= findViewById(R.id.groupChat);
        groupTitle= findViewById(R.id.group_title);
        groupDesc= findViewById(R.id.group_desc);
        groupName= findViewById(R.id.group_name);


        JSONObject chatJB = dataInfo.optJSONObject("group_chat");
        if (chatJB != null && chatJB.length()>0){
            if(chatJB.optInt("is_show") == 1 && havaService == false){
                groupChatLL.setVisibility(View.VISIBLE);
                groupTitle.setText(chatJB.optString("title"));
                groupDesc.setText(chatJB.optString("desc"));
                groupName.setText(chatJB.optString("name"));
                if(!MyUtils.isDestroy(activity)){
                    String  productPic ;
                    if(chatJB.optString("head")!= null && chatJB.optString("head").length()>0){
                        productPic = chatJB.optString("head");
                    }else {
                        productPic = chatJB.optString("pic");
                    }
                    Glide.with(activity).load(productPic).placeholder(R.drawable.head_default).into(nineHead);
                }
                groupChatLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id=chatJB.optString("app_id");
                        String page=chatJB.optString("page");
                        IWXAPI api2= WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                        WXLaunchMiniProgram.Req req1 = new WXLaunchMiniProgram.Req();
                        req1.userName = id;
                        req1.path = page;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                        int type = chatJB.optInt("minitype");
                        switch (type){
                            case 0:
                                req1.miniprogramType = 0;// 可选打开 开发版，体验版和正式版

                                break;
                            case  1:

                                req1.miniprogramType = 1;// 可选打开 开发版，体验版和正式版
                                break;
                            case 2 :
                                req1.miniprogramType = 2;// 可选打开 开发版，体验版和正式版
                                break;
                            default:
                                req1.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                        }
                        api2.sendReq(req1);
                    }
                });
            }else {
                groupChatLL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a big_qr object, shows the first code box and draws qr_code as a bitmap. The size comes
     * from the image's layout width converted to dp and back to px: 600 px at density 3 is 200 dp
     * and returns to 600 px. Without a big_qr object, the box is hidden. A tap opens the
     * verification screen with the big code's values and the order's date, names and act_id.
     */
    private void loadFirstQrImage(JSONObject dataInfo){
        // 大对码
        JSONObject bigQr = dataInfo.optJSONObject("big_qr");
        LinearLayout.LayoutParams qrParams = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
        if (bigQr != null){
            firstCodeBoxLL.setVisibility(View.VISIBLE);
            Bitmap bitmap = QRCodeUtil.createQRImage(bigQr.optString("qr_code"),
                    DensityUtils.dp2px(this, DensityUtils.px2dp(this, qrParams.width)));
            qrImage.setImageBitmap(bitmap);
            qrImage.setScaleType(ImageView.ScaleType.FIT_XY);
            qrNum.setText(bigQr.optString("code"));
        }else {
            firstCodeBoxLL.setVisibility(View.GONE);
        }
        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,TicketVerificationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ORDER_ID",payId);
                bundle.putString("KEY_QR_URL",bigQr.optString("qr_code"));
                bundle.putString("KEY_TICKET_CODE",bigQr.optString("code"));
                bundle.putString("KEY_TICKET_NAME",bigQr.optString("code_name"));
                bundle.putString("KEY_TRAVEL_TIME",dataInfo.optString("date"));
                bundle.putString("KEY_TICKET_TITLE",dataInfo.optString("ticket_name"));
                bundle.putString("KEY_TICKET_DETAIL",dataInfo.optString("name"));
                bundle.putString("KEY_USE_STATE",bigQr.optString("use_state"));
                bundle.putString("KEY_CODE_ID",bigQr.optString("code_id"));
                bundle.putString("act_id",dataInfo.optString("act_id"));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }
        });
    }

    // 不足两位时补0
    private String getTv(long l){
        // For example, 5 gives "05" and 12 gives "12".
        if (l >= 10){
            return "" + l;
        }
        return "0" + l;
    }

    /**
     * Becomes 1 once a render has shown the contact box; hideOrShow uses it to restore the box
     * when expanding.
     */
    private int user_box_status = 0;

    private int screenRealHeight;
    private boolean scrollOnce;


    private String img;

    LinearLayout overLL;

    private List<Integer> skipAt = new ArrayList<>();
    private boolean refundState = true;
    private List<TextView> salesInfoTvs = new ArrayList<>();
    private List<TextView> locationTvs = new ArrayList<>();
    /**
     * 15 dp in pixels, computed at construction from the application context.
     */
    private int footerPaddingBottom = DensityUtils.dp2px(MyApplication.context, 15);

    private JSONObject inviteInfo;
    private LinearLayout inviteBox;
    private TextView inviteName;
    private TextView inviteAName;
    private TextView inviteBtn;

    private LinearLayout orderHelpBox;

    private LinearLayout llHideIfNecessary;
    private LinearLayout llPriceInfo;

    /**
     * The same "-¥%s" format that loadPayInfo writes inline.
     */
    private  final static  String PATTERN = "-¥%s";
    private LinearLayout llQuanList;
    private TextView tvTimeName;
    private TextView tvTravelTime;

    private LinearLayout llAddress;
    private TextView tvAddressArriveTime;
    private TextView tvAddressName;
    private TextView tvAddressPhone;
    private TextView tvAddressStreet;

    private LinearLayout llRemark;
    private TextView tvRemark;
    private TextView tvAddressOpen;

    private TextView orderExplainRemark ;
    private LinearLayout orderExplainBox ;
    private TextView orderExplainCont ;

    /**
     * Loading overlay, shown in onCreate and hidden by the first message-1 render.
     */
    private FrameLayout ll_loading_layout;

    private View tip_down_diver;
    private View tipDivider;
    private View rvDivider;
    private View timeBoxDivider;

    // 出票失败相关
    private LinearLayout ticket_failed;
    private TextView failedDesc;
    private TextView failedMsg;

    /**
     * IMoneyShare callback registered in onCreate; it replays the red-bag animation.
     */
    @Override
    public void onExit() {
        ivRedBag.playAnimation();
    }

}
