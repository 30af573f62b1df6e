package com.ci123.babyweekend.tenant;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.ci123.babyweekend.AmapActivity;
import com.ci123.babyweekend.AppointmentFragment;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.DiariesActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.LoginActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.ask.AskListActivity;
import com.ci123.babyweekend.async.data.AutoRecyclingMessage;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.view.MediaView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store detail screen. One onClick dispatches every button on the page, onItemClick handles the
 * group-buy and course lists, and onActivityResult reacts to the login (1001), appraisal list (6)
 * and share (89) screens started here.
 */
public class TenantDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView phone,back,back2;
    private FrameLayout call;

    private LinearLayout llDiaryHead;

    private int origin;
    private String goToMore;

    private String funVipUrl;
    private String checkInUrl;
    private String groupBuyUrl;
    private String diaryUrl;

    private List<JSONObject> groupBuyList = new ArrayList<JSONObject>();
    private List<JSONObject> courseList = new ArrayList<JSONObject>();
    private List<JSONObject> appraiseList = new ArrayList<JSONObject>();

    private ListView groupBuyListView, groupBuyListView16, courseListView;

    private int currentCate;

    private TextView btFloatBuy;
    private Drawable gray;
    String storeName;

    private String subTitle;
    private FrameLayout flFloat;


    private LinearLayout llFreePlayOpen;
    private LinearLayout llFreePlayClose;

    Animation openAnim;

    private MediaView media1,media2,media3;
    private String albumId1;
    private String albumId2;

    private int diaryNum;

    private String mobile;

    /**
     * Defaults to "0" so URLs always carry a store_id and Integer.parseInt in the appraisal
     * branches has a numeric value to parse.
     */
    private String storeID = "0";

    private int storeOrigin;

    private String source ;

    private AppCompatActivity activity;

    private ArrayList<String> paths = new ArrayList<>();

    private JSONObject detailData;

    /**
     * Several branches count a user id that is empty or "0" as logged out. They open LoginActivity
     * with request code 1001 and stop, so the user has to tap again after logging in.
     */
    @Override
    public void onClick(View v) {

        // Defaults to "" here but to "0" at the buy button; both values are checked, so the
        // branches treat a logged-out user the same way.
        String userID = SPUtils.getString(activity, "user_id", "");
        switch (v.getId()) {
            case R.id.fl_float:
                flFloat.setVisibility(View.GONE);
                break;
            case R.id.bt_float_buy:
            case R.id.bt_float_buy_2:
                // Category 16 stores use the buy button to ask a question instead. Login is left
                // to CommonUtils.checkLogin, so the local login check below is skipped.
                if (currentCate == 16) {
                    Bundle bundle = new Bundle();
                    bundle.putString("store_id", storeID);
                    bundle.putString("store_name", storeName);
                    CommonUtils.checkLogin(activity, AskListActivity.class, bundle, 3, 0);
                    break;
                }
                String userId = SPUtils.getString(activity, "user_id", "0");
                SPUtils.getString(activity, "mobile_state", "0");
                if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("need_phone", 0);
                    loginIntent.putExtra("third_show", 1);
                    startActivityForResult(loginIntent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }




                if (detailData != null) {


                    // The button acts only when btn_click is 1. An empty btn_url opens the in-app
                    // appointment sheet; otherwise the given page opens in MyBoxActivity.
                    if (detailData.optInt("btn_click") == 1) {

                        if (TextUtils.isEmpty(detailData.optString("btn_url"))) {

                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_SOURCE", source);
                            bundle.putString("KEY_GIFT", detailData.toString());
                            bundle.putString("KEY_STORE_ID", storeID);
                            bundle.putString("KEY_MOBILE", mobile);
                            bundle.putString("s", String.valueOf(storeOrigin));
                            final AppointmentFragment fragment = AppointmentFragment.newInstance(bundle);
                            // Inside the listener, source is the value read from the message and
                            // shadows the field. The buy button is greyed out on every callback,
                            // whether or not a source came back.
                            fragment.setListener(obj -> {
                                if (obj instanceof AutoRecyclingMessage) {
                                    AutoRecyclingMessage message = (AutoRecyclingMessage) obj;
                                    String source = message.readString();
                                    if (!TextUtils.isEmpty(source)) {
                                        MyBoxActivity.toMe(activity, source);
                                    }
                                }
                                btFloatBuy.setBackground(gray);
                            });
                            // commitAllowingStateLoss lets the sheet be added even after the
                            // activity state has been saved, instead of throwing
                            // IllegalStateException. The add may then be lost if the activity is
                            // recreated.
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(fragment, fragment.getClass().getCanonicalName())
                                    .commitAllowingStateLoss();

                        } else {
                            Intent intent = new Intent(activity, MyBoxActivity.class);
                            intent.putExtra("url", detailData.optString("btn_url"));
                            intent.putExtra("appointment_source", resolveAppointmentSource(source));
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                }

                break;

            case R.id.bt_float_group_buy:
                if (TextUtils.isEmpty(userID) || "0".equals(userID)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("need_phone", 0);
                    loginIntent.putExtra("third_show", 1);
                    startActivityForResult(loginIntent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }

                Intent i = new Intent(this, MyBoxActivity.class);
                i.putExtra("url", groupBuyUrl);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);

                break;

            case R.id.reload:
                loadData();
                break;

            case R.id.ll_quick_site_head:
                goToGallery(0, 0);
                break;

            case R.id.pic_video_ll:
            case R.id.ll_top_more_pic:
                goToGallery(1, 0);
                break;

            case R.id.ll_top_more_video:
                goToGallery(1, 1);
                break;

            case R.id.back:
            case R.id.back1:
            case R.id.back2:
                onBackPressed();
                break;

            case R.id.ll_other_store_click:
                if (detailData != null) {
                    JSONArray otherStore = detailData.optJSONArray("other_store");
                    if (otherStore != null) {
                        Intent intent = new Intent(activity, OtherStoreListActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("list", otherStore.toString());
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }

                break;
            case R.id.ll_tenant_phone:
            case R.id.ll_tenant_float_call:
            case R.id.phone:
            case R.id.new_call:
            case R.id.call:
                if (detailData == null) {
                    break;
                }
                // The stored home city code defaults to "025" when unset and is passed to
                // makePhoneNumber along with the raw store number.
                String cityRegionCode = SPUtils.getString(activity, "amap_home_city_code", "025");
                String tel = StringHelper.makePhoneNumber(detailData.optString("tel"), cityRegionCode, Locale.getDefault());
                //拨打电话
                if (!TextUtils.isEmpty(tel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    // NEW_TASK is set because the dial intent is started through the activity
                    // field rather than this.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                //统计拨打电话一次
                String url = "http://www.service.example/ios/weekend/store_mobile.php?mobile=105&version=" +
                        AppUtils.getIntVersionName(activity) + "&user_id=" +
                        SPUtils.getString(activity, "user_id", "0") + "&store_id=" + storeID;
                // The empty handler ignores the reply. This count request is sent even when tel
                // came back empty and nothing was dialled.
                HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler());
                break;

            case R.id.ll_business_show:
                if (!TextUtils.isEmpty(goToMore)) {
                    Intent intent = new Intent(this, MyBoxActivity.class);
                    intent.putExtra("url", goToMore);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
                break;

            case R.id.ll_fun_vip:
                if (TextUtils.isEmpty(funVipUrl)) {
                    break;
                }
                Intent funVip = new Intent(this, MyBoxActivity.class);
                funVip.putExtra("url", funVipUrl);
                startActivity(funVip);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            case R.id.ll_check_in:

                if (TextUtils.isEmpty(userID) || "0".equals(userID)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("need_phone", 0);
                    loginIntent.putExtra("third_show", 1);
                    startActivityForResult(loginIntent, 1001);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }

                Intent check = new Intent(this, MyBoxActivity.class);
                check.putExtra("url", checkInUrl);
                startActivity(check);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;

            case R.id.ll_tenant_address:
            case R.id.tv_tenant_address:
            case R.id.text_address_new:
            case R.id.new_loc:

                if (detailData != null) {
                    // Both coordinates must be present. Double.parseDouble throws
                    // NumberFormatException if either is not numeric. Point takes longitude first.
                    if (!TextUtils.isEmpty(detailData.optString("lon")) && !TextUtils.isEmpty(detailData.optString("lat"))) {
                        double lat = Double.parseDouble(detailData.optString("lat"));
                        double lon = Double.parseDouble(detailData.optString("lon"));

                        Point p = new Point(lon, lat);
                        p.address = detailData.optString("address");


                        ArrayList<Point> list = new ArrayList<Point>();
                        list.add(p);
                        Intent intent = new Intent(activity, AmapActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("locations", list);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
                break;
            case R.id.media1:
                showImages(albumId1);
                break;
            case R.id.media2:
                Intent intentCourse = new Intent(activity, TenantImageActivity.class);
                intentCourse.putExtra("title", "课堂视频");
                intentCourse.putExtra("type", 1);
                intentCourse.putExtra("id", albumId2);
                startActivity(intentCourse);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.media3:
                Intent intentAppraise = new Intent(activity, TenantAppraiseListActivity.class);
                intentAppraise.putExtra("title", "妈妈评价");
                intentAppraise.putExtra("store_id", storeID);
                String appraiseUrl = detailData.optString("small_pic");
                intentAppraise.putExtra("store_pic", appraiseUrl);
                intentAppraise.putExtra("store_title", detailData.optString("title"));
                startActivity(intentAppraise);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);


                break;
            // The two free-play panels toggle. The one being shown plays openAnim and the other is
            // hidden.
            case R.id.free_play_ll_close:
                llFreePlayOpen.startAnimation(openAnim);
                llFreePlayOpen.setVisibility(View.VISIBLE);
                llFreePlayClose.setVisibility(View.GONE);
                break;
            case R.id.close_x:
                llFreePlayClose.startAnimation(openAnim);
                llFreePlayClose.setVisibility(View.VISIBLE);
                llFreePlayOpen.setVisibility(View.GONE);
                break;

            case R.id.ll_tenant_appraise_click:
                if (detailData == null) {
                    break;
                }
                // With at least one appraisal loaded, the list opens with request code 6 so a
                // result of 5 can refresh the comments. With none, the user goes straight to
                // writing one.
                if (appraiseList.size() > 0) {
                    Intent intentMother = new Intent(activity, TenantAppraiseListActivity.class);
                    intentMother.putExtra("store_id", storeID);
                    intentMother.putExtra("store_pic", detailData.optString("small_pic"));
                    intentMother.putExtra("store_title", detailData.optString("title"));

                    startActivityForResult(intentMother, 6);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    break;
                }

                Bundle bundle = new Bundle();
                // storeID must be a decimal integer here, or parseInt throws
                // NumberFormatException.
                bundle.putInt("store_id", Integer.parseInt(storeID));
                bundle.putInt("comment_type", 3);
                bundle.putString("store_pic", detailData.optString("small_pic"));
                bundle.putString("store_name", detailData.optString("title"));
                bundle.putString("from", TenantDetailActivity.class.getSimpleName());

                CommonUtils.checkLogin(activity, EditPostV2.class, bundle, 0, 0);

                break;
            case R.id.ll_tenant_float_appraise:
                if (detailData == null) {
                    break;
                }

                Bundle b1 = new Bundle();
                b1.putInt("store_id", Integer.parseInt(storeID));
                b1.putInt("comment_type", 3);
                b1.putString("store_pic", detailData.optString("small_pic"));
                b1.putString("store_name", detailData.optString("title"));
                b1.putString("from", TenantDetailActivity.class.getSimpleName());

                CommonUtils.checkLogin(activity, EditPostV2.class, b1, 0, 0);

                break;
            case R.id.img_top_share:
            case R.id.top_floating_share:

                MobclickAgent.onEvent(activity, "itemShareView", "click");
                if (detailData == null) {
                    break;
                }
                JSONObject shareInfo = detailData.optJSONObject("share_info");
                if (shareInfo == null) {
                    break;
                }
                LogUtils.e("TenantDetailShare", "" + shareInfo.toString());
                String shareUrl = shareInfo.optString("share_url");
                // Picks "?" or "&" depending on whether share_url already has a query. For
                // example, "a/b?x=1" becomes "a/b?x=1&mobile=105&version=V&user_id=U&id=S", and
                // "a/b" becomes "a/b?mobile=105&…".
                StringBuilder sb = new StringBuilder(shareUrl);
                if (shareUrl.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                sb.append("mobile=105&version=").append(AppUtils.getIntVersionName(activity));
                sb.append("&user_id=").append(SPUtils.getString(activity, "user_id", "0"));
                sb.append("&id=").append(storeID);

                Intent intent = new Intent(activity, PostShareActivity.class);
                Bundle data1 = new Bundle();

                data1.putString("url", sb.toString());
                data1.putString("title", shareInfo.optString("share_title"));
                // A non-empty subTitle takes precedence over the server's share_content.
                data1.putString("msg", TextUtils.isEmpty(subTitle) ? shareInfo.optString("share_content") : subTitle);
                data1.putString("head", shareInfo.optString("share_pic"));
                data1.putString("image", shareInfo.optString("share_pic"));

                //小程序分享参数
                data1.putInt("is_mini", shareInfo.optInt("share_mini"));
                data1.putString("mini_id", shareInfo.optString("share_mini_id"));

                // Same "?"/"&" rule as the share URL, but the mini-program page gets the store as
                // store_id rather than id.
                String temp = shareInfo.optString("share_page");
                String version = AppUtils.getIntVersionName(activity);
                String user_id = SPUtils.getString(activity, "user_id", "0");
                String str = "";
                if (temp.contains("?")) {
                    str = temp + "&mobile=105&version=" + version + "&user_id=" + user_id + "&store_id=" + storeID;
                } else {
                    str = temp + "?mobile=105&version=" + version + "&user_id=" + user_id + "&store_id=" + storeID;
                }

                data1.putString("mini_page", str);

                int shareType = shareInfo.optInt("share_type");

                // share_type 1 offers "1,2", 2 offers "3,4", and any other value, including a
                // missing one (optInt gives 0), offers all four.
                switch (shareType) {
                    case 1:
                        data1.putString("types", "1,2");
                        break;
                    case 2:
                        data1.putString("types", "3,4");
                        break;
                    default:
                        data1.putString("types", "1,2,3,4");
                        break;
                }

                data1.putInt("is_adming",0);
                intent.putExtras(data1);
                // Request code 89 is what onActivityResult matches to show the toast and send the
                // share statistics.
                startActivityForResult(intent, 89);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                break;

        }

        // Checked after the switch by comparing ids at run time. llDiaryHead must be assigned
        // before any click arrives, because getId() is called on every click. The diary list opens
        // only when there is more than one diary.
        if (v.getId() == llDiaryHead.getId()) {
            if (diaryNum > 1) {
                Intent intentDiary = new Intent(this, DiariesActivity.class);
                intentDiary.putExtra("store_id", storeID);
                startActivity(intentDiary);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The exit transition is set after super.onBackPressed() so it replaces the default
        // animation for the finishing activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the raw position, indexes groupBuyList and courseList, so adapter ids
        // are expected to equal list indexes. An id outside the list, such as -1, returns early
        // below.
        position = (int) id;
        if (parent == groupBuyListView || parent == groupBuyListView16) {
            if (position < 0 || position >= groupBuyList.size()) {
                return;
            }
            JSONObject data = groupBuyList.get(position);
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("act_id", data.optString("act_id"));
            // An origin of -1 is sent to DetailActivity as 12; any other value passes through
            // unchanged.
            int temp = origin == -1 ? 12 : origin;
            intent.putExtra("origin", temp);
            intent.putExtra("order_from", "早教门店");
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        } else if (parent == courseListView) {
            if (position < 0 || position >= courseList.size()) {
                return;
            }
            JSONObject temp = courseList.get(position);

            LogUtils.e("URL111", "" + temp.toString());
            // store_id is appended when the extra is set below, so the final URL always ends with
            // "&store_id=" plus storeID.
            String url = "http://www.service.example/weekend/view/store/course.php?mobile=105&id=" + temp.optString("id") +
                    "&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" +
                    SPUtils.getString(activity, "user_id", "0");
            LogUtils.e("URL", "" + url);
            Intent intent = new Intent(activity, MyBoxActivity.class);
            intent.putExtra("appointment_source", resolveAppointmentSource(source));
            intent.putExtra("url", url + "&store_id=" + storeID);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }

    }
    /**
     * Falls back to "source_td" when no source was given, so MyBoxActivity always receives a
     * non-empty appointment_source.
     */
    private String resolveAppointmentSource(String source) {
        return TextUtils.isEmpty(source) ? "source_td" : source;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 5 from the appraisal list (request 6) re-fetches the store info, and
        // only its comments are refreshed from it.
        if (requestCode == 6 & resultCode == 5) {
            String url = "http://www.service.example/ios/weekend/store_info_v44.php?user_id=" + SPUtils.getString(activity, "user_id", "0") +
                    "&city_id=" + SPUtils.getString(activity, "home_city_code", "0") +
                    "&origin=" + origin +
                    "&store_id=" + storeID + "&mobile=105&version=" + AppUtils.getIntVersionName(activity);
            LogUtils.e("TenantDetail", "TenantUrl: " + url);

            ((GetRequest) OkGo.get(url)
                    .tag(this))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            JSONObject jsonObject = Utils.strToObject(s);
                            if (jsonObject != null) {
                                // Only ret == 1 counts as success. A null parse result or any
                                // other ret leaves the comments as they are.
                                if (jsonObject.optInt("ret") == 1) {
                                    refreshComments(jsonObject.optJSONObject("data"));
                                }
                            }
                        }
                    });
        }
        // Any return from the share screen, whatever its result code, shows the toast and sends
        // one statistics request.
        if (requestCode == 89) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            tenantDetailStatistics();
        }
    }


    /**
     * Sends the share count on a background thread because doSyncGet blocks, and Android does not
     * allow network calls on the main thread. act_id is always "0" for a store share.
     */
    private void tenantDetailStatistics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versionName = AppUtils.getIntVersionName(activity);
                String userID = SPUtils.getString(activity, "user_id", "0");
                String cityId = SPUtils.getString(activity, "home_city_code", "0");
                String mStatisticsGET = "http://www.service.example/ios/weekend/user_share_stat.php?" +
                        "mobile=105&version=" + versionName +
                        "&user_id=" + userID +
                        "&city_id=" + cityId +
                        "&act_id=" + "0" +
                        "&store_id=" + storeID;
                StringBuilder statistics = HttpUtils.getInstance(activity).doSyncGet(mStatisticsGET);
                LogUtils.d("statistics", "tenantDetailStatistics-->" + statistics.toString());
            }
        }).start();

    }

    /**
     * Fetches the album's pictures and opens them in ImageShowActivity. An empty or failed
     * response opens nothing.
     */
    private void showImages(String albumID) {
        final String url = "http://www.service.example/ios/weekend/store_pic.php?album_id=" + albumID;
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    return;
                }
                LogUtils.e("ALBUM", "" + response.toString());
                if (response.optInt("ret") == 1) {
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        int num = data.length();
                        // Cleared before refilling so repeated taps don't pile up earlier albums.
                        // It is cleared only when the new album has entries.
                        paths.clear();
                        for (int i = 0; i < num; i++) {
                            JSONObject picTemp = data.optJSONObject(i);
                            // Entries that are not objects, or have no "pic" object, are skipped.
                            // The gallery can therefore hold fewer paths than data.length().
                            if (picTemp == null) continue;
                            picTemp = picTemp.optJSONObject("pic");
                            if (picTemp == null) continue;
                            paths.add(picTemp.optString("big_url"));
                        }
                        Intent intent = new Intent(activity, ImageShowActivity.class);
                        intent.putStringArrayListExtra("pathList", paths);
                        intent.putExtra("type", 4);
                        intent.putExtra("from", TenantDetailActivity.class.getCanonicalName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            }
        });
    }


}
