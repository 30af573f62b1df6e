/*
 * Shows the home screen's message tab: a pull-to-refresh list of paged messages, a header built
 * from the same response (service categories, letters, a chat entry and unread badges), and a
 * footer of recommendations fetched by a second request. initView wires the list, both adapters
 * and a MessageHandler. loadMessageList then fills the shared messages list and has loadHeadData
 * rebuild the header, and posts a result code that the handler turns into pull-load state and an
 * adapter refresh. loadCommend fills recommendData for the footer adapter on its own. The current
 * page lives in page; it is reset to 1 on resume and refresh and bumped by load-more. A broadcast
 * receiver registered in onActivityCreated is unregistered in onDestroy.
 */
package com.ci123.babyweekend.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.MessageCenterActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adam.NoScrollListView;
import com.ci123.babyweekend.adam.NotificationPermissionUtils;
import com.ci123.babyweekend.adam.RecommendLikeAdapter;
import com.ci123.babyweekend.adam.WrapLinearLayout;
import com.ci123.babyweekend.adapter.MessageAdapter;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.interfaces.HomeFragmentMgr;
import com.ci123.babyweekend.model.SNSMessage;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页-消息
 */

public class MessageFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, HomeFragmentMgr {

    private static final String TAG = MessageFragment.class.getSimpleName();
    /**
     * Marker put into longClickTag when the recommendation footer is long-pressed.
     */
    public static final String TYPE_RECOMMEND = "recommend";
    /**
     * Layout params of the letter and service badge views, kept so loadHeadData can widen a badge
     * to a fixed size for one-digit counts.
     */
    LinearLayout.LayoutParams znxParem,kfParem;
    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance; later calls reuse it, so
        // initView and its first loads are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);
            initView();
        } else {
            // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    /**
     * Order matters here: the adapter and handler must exist before loadMessageList runs, because
     * its callback fills messages and posts through handler. recommendLikeAdapter must exist
     * before the footer's list is given it.
     */
    private void initView() {
        activity = (HomeActivity) getActivity();
        recommendLikeAdapter = new RecommendLikeAdapter(activity, recommendData, 39);
        top = rootView.findViewById(R.id.top);
        xListView = rootView.findViewById(R.id.message_list);
        // The footer is built only once. Its inner list shows recommendData through
        // recommendLikeAdapter, so later loads only need notifyDataSetChanged.
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.recommend_footer, xListView, false);
            viewMore = footerView.findViewById(R.id.text_view_more);
            clRecommendHead = footerView.findViewById(R.id.cl_recommend_head);
            containerParent = footerView.findViewById(R.id.fl_container);
            NoScrollListView noScrollListView = footerView.findViewById(R.id.ll_container);
            noScrollListView.setAdapter(recommendLikeAdapter);
            // Sized from whatever recommendData holds at this moment, which on first creation is
            // whatever the list already contains before loadCommend returns.
            setListViewHeightBasedOnChildren(noScrollListView);
            recommendLikeAdapter.notifyDataSetChanged();
            // Returning false leaves the long press unconsumed; the listener only records which
            // area was pressed.
            footerView.setOnLongClickListener(v -> {
                longClickTag = TYPE_RECOMMEND;
                return false;
            });
            // The footer's "view more" control pages the message list the same way as a pull-up
            // load.
            viewMore.setOnClickListener(v -> onLoadMore()); // 查看更多
        }
        xListView.addFooterView(footerView);

        // The adapter gets the same messages list instance that loadMessageList mutates, so
        // changes appear only after notifyDataSetChanged.
        MessageAdapter adapter = new MessageAdapter(activity, messages);
        xListView.setAdapter(adapter);
        handler = new MessageHandler(activity, xListView, adapter);
        initHeader();
        xListView.addHeaderView(header);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        loadMessageList();
        loadCommend();
    }

    /**
     * Makes a list that cannot scroll show every row by setting its height to the sum of its rows.
     * Each row is built with getView and measured with both specs 0 (unspecified). For example,
     * three rows of 100px with a 2px divider give 300 + 2*2 = 304px.
     */
    public void setListViewHeightBasedOnChildren(final ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure and the layout params stay unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than rows, hence count - 1.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Hiding collapses the recommendation heading and container with GONE and drops the footer's
     * bottom padding to 0; showing restores 10dp of bottom padding.
     */
    private void showRecommend(boolean isShow) {
        footerView.setPadding(footerView.getPaddingLeft(), footerView.getPaddingTop(), footerView.getPaddingRight(), isShow ? DensityUtils.dp2px(activity, 10) : 0);
        clRecommendHead.setVisibility(isShow ? View.VISIBLE : View.GONE);
        containerParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void stopLoad() {
        xListView.stopLoadMore();
        xListView.stopRefresh();
    }

    /**
     * The section stays hidden until a response with ret 1 and a non-empty data array arrives. Any
     * failure, other ret value or empty array keeps it hidden.
     */
    private void loadCommend() {
        showRecommend(false);
        // City, user and coordinates come from stored preferences. Missing values fall back to the
        // defaults given here, so the request is always sent.
        String url = "https://www.app.example/ios/weekend/recommend_v47.php?city_id=" + SPUtils.getString(activity, "home_city_code", "40000") + "&user_id=" + SPUtils.getString(activity, "user_id", "0") + "&lon=" + SPUtils.getString(activity, "cur_lng", "0") + "&lat=" + SPUtils.getString(activity, "cur_lat", "0");
        LogUtils.e("recommendUrl", url);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both callbacks end any running pull-refresh or load-more animation, since
                // onRefresh starts this request alongside the message list.
                stopLoad();
                showRecommend(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                stopLoad();
                if (response != null && response.optInt("ret") == 1) {
                    JSONArray array = response.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        showRecommend(true);
                        // Both lists are cleared and refilled with the same objects in response
                        // order. recommendData is the list the footer adapter reads.
                        recommendData.clear();
                        commendListData.clear();
                        for (int i = 0, len = array.length(); i < len; i++) {
                            commendListData.add(array.optJSONObject(i));
                            recommendData.add(array.optJSONObject(i));
                        }
                        recommendLikeAdapter.notifyDataSetChanged();
                    } else {
                        showRecommend(false);
                    }
                } else {
                    showRecommend(false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister call in onDestroy; the receiver lives from activity creation
        // to fragment destruction.
        IntentFilter intentFilter = new IntentFilter("com.ci123.babyweekend.intent.mess");
        receiver = new MessageReceiver();
        activity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Inflated against the list without attaching, then added as a header by initView. Only the
     * service and letter rows get click listeners here; the notification banner's listeners are
     * set in loadHeadData.
     */
    private void initHeader(){
        header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_message_header, xListView, false);
        serviceBox = header.findViewById(R.id.service_box);
        tvZNXNum = header.findViewById(R.id.text_znx_num);
        textKFNum = header.findViewById(R.id.text_kf_num);
        znxParem = (LinearLayout.LayoutParams) tvZNXNum.getLayoutParams();
        kfParem = (LinearLayout.LayoutParams) textKFNum.getLayoutParams();
        letterBox = header.findViewById(R.id.letter_box);
        notificationLL = header.findViewById(R.id.notification_ll);
        closeBtn = header.findViewById(R.id.close_btn);
        openBtn = header.findViewById(R.id.open_btn);
        service = header.findViewById(R.id.service);
        sIcon = header.findViewById(R.id.s_icon);
        sTitle = header.findViewById(R.id.s_title);
        letterll = header.findViewById(R.id.letter_ll);
        mesKf = header.findViewById(R.id.mes_kf);
        kfIcon = header.findViewById(R.id.kf_icon);
        kfName = header.findViewById(R.id.kf_name);
        kfDes = header.findViewById(R.id.kf_des);

        service.setOnClickListener(this);
        letterll.setOnClickListener(this);
    }

    /**
     * Rebuilds the header from the message-list response each time a page loads. The service,
     * letter and chat sections each appear only when their object is present, non-empty and has
     * is_show equal to 1, and are set to GONE otherwise. The badges, notification banner and its
     * listeners follow after them.
     */
    public void loadHeadData(JSONObject head) {

        JSONObject serviceData = head.optJSONObject("service_data");
        if (serviceData != null && serviceData.length() > 0 && serviceData.optInt("is_show") == 1) {
            LogUtils.d("loadHeadData", "serviceData-->" + serviceData);
            service.setVisibility(View.VISIBLE);
            // Glide refuses to load into a destroyed activity, so the icon is skipped in that case
            // and the placeholder-free view is left as is.
            if (MyUtils.isDestroy(activity)) {
            } else {
                Glide.with(activity).load(serviceData.optString("icon")).placeholder(R.drawable.icon_service).into(sIcon);
            }
            sTitle.setText(serviceData.optString("title"));
            final JSONArray cates = serviceData.optJSONArray("cates");
            if (cates != null && cates.length() > 0) {
                // Cleared first so repeated loads replace the category tiles rather than adding to
                // them.
                serviceBox.removeAllViews();
                for (int i = 0; i < cates.length(); i++) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_mes_service, null);
                    FrameLayout serviceItem = item.findViewById(R.id.service_item);
                    TextView title = item.findViewById(R.id.title);
                    TextView aName = item.findViewById(R.id.a_name);
                    TextView bName = item.findViewById(R.id.b_name);
                    ImageView icon_item = item.findViewById(R.id.icon_item);
                    LinearLayout.LayoutParams serviceParem = (LinearLayout.LayoutParams) serviceItem.getLayoutParams();
                    // Every tile starts with a 10dp left margin; indices 0 and 3 reset it to 0
                    // below.
                    serviceParem.setMargins(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                    final JSONObject cateObj = cates.optJSONObject(i);
                    if (MyUtils.isDestroy(activity)) {
                    } else {
                        Glide.with(activity).load(cateObj.optString("pic")).placeholder(R.drawable.icon_mes_playground).into(icon_item);
                    }
                    title.setText(cateObj.optString("name"));
                    List<String> arrayList = MyUtils.jsonToList(cateObj.optJSONArray("content"));
                    LogUtils.d("MessageFragment","tagsStr-->"+arrayList);
                    // One entry fills the first line and hides the second; two entries fill both.
                    // Any other count leaves both lines with the layout's default text.
                    if (arrayList != null && arrayList.size() > 0) {
                        switch (arrayList.size()) {
                            case 1:
                                aName.setText(arrayList.get(0));
                                bName.setVisibility(View.GONE);
                                break;
                            case 2:
                                aName.setText(arrayList.get(0));
                                bName.setText(arrayList.get(1));
                                break;
                            default:
                                break;
                        }
                    }

                    // Indices 0 to 5 each get their own background and text colours; tiles from
                    // index 6 on keep the layout's defaults. Indices 0 and 3 lose their left
                    // margin because they start each row of three.
                    switch (i) {
                        case 5: {
                            serviceItem.setBackgroundResource(R.drawable.bg_service_6);
                            title.setTextColor(Color.parseColor("#F26730"));
                            aName.setTextColor(Color.parseColor("#C27F65"));
                            bName.setTextColor(Color.parseColor("#C27F65"));
                        }
                        break;
                        case 4: {
                            serviceItem.setBackgroundResource(R.drawable.bg_service_5);
                            title.setTextColor(Color.parseColor("#F2463D"));
                            aName.setTextColor(Color.parseColor("#CC6B66"));
                            bName.setTextColor(Color.parseColor("#CC6B66"));

                        }
                        break;
                        case 3: {
                            serviceItem.setBackgroundResource(R.drawable.bg_service_4);
                            serviceParem.setMargins(DensityUtils.dp2px(activity, 0), 0, 0, 0);
                            title.setTextColor(Color.parseColor("#823DF2"));
                            aName.setTextColor(Color.parseColor("#8D66CC"));
                            bName.setTextColor(Color.parseColor("#8D66CC"));
                        }
                        break;
                        case 2: {
                            serviceItem.setBackgroundResource(R.drawable.bg_service_3);
                            title.setTextColor(Color.parseColor("#1DC275"));
                            aName.setTextColor(Color.parseColor("#408062"));
                            bName.setTextColor(Color.parseColor("#408062"));
                        }
                        break;
                        case 1: {
                            serviceItem.setBackgroundResource(R.drawable.bg_service_1);
                            title.setTextColor(Color.parseColor("#3098F2"));
                            aName.setTextColor(Color.parseColor("#669CCC"));
                            bName.setTextColor(Color.parseColor("#669CCC"));
                        }
                        break;
                        case 0: {
                            serviceItem.setBackgroundResource(R.drawable.bg_service_2);
                            serviceParem.setMargins(DensityUtils.dp2px(activity, 0), 0, 0, 0);
                            title.setTextColor(Color.parseColor("#F59814"));
                            aName.setTextColor(Color.parseColor("#CC9C66"));
                            bName.setTextColor(Color.parseColor("#CC9C66"));
                        }
                        break;
                    }

                    // Three tiles per row: screen width minus 50dp, divided by 3. For example, a
                    // 1080px screen at density 3 gives (1080 - 150) / 3 = 310px per tile.
                    serviceItem.getLayoutParams().width = (MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 50)) / 3;
                    serviceBox.addView(item);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tile opens the in-app web page for its own category, passed as
                            // the cate query parameter along with the common request parameters.
                            Intent intent = new Intent();
                            intent.setClass(activity,MyBoxActivity.class);
                            String url= "https://www.app.example/ios/weekend/view/service_v3.php?cate="+cateObj.optString("cate")+"&" + AppUtils.getCommonParams(activity);
                            intent.putExtra("url",url);
                            LogUtils.d("在线客服的url地址",url);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    });
                }
            }
        } else {
            service.setVisibility(View.GONE);
        }

        JSONObject letterData = head.optJSONObject("letter_data");
        if (letterData != null && letterData.length() > 0 && letterData.optInt("is_show") == 1) {
            letterll.setVisibility(View.VISIBLE);
            // Cleared on every load so letters are not duplicated. If the data array is empty, the
            // letter section stays visible while its list box is hidden.
            letterBox.removeAllViews();
            final JSONArray letters = letterData.optJSONArray("data");
            if (letters != null && letters.length() > 0) {
                letterBox.setVisibility(View.VISIBLE);
                for (int i = 0; i < letters.length(); i++) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_mes_letter, null);
                    LinearLayout letterItem = item.findViewById(R.id.letter_item);
                    TextView lTime = item.findViewById(R.id.l_time);
                    TextView lContent = item.findViewById(R.id.l_content);
                    LinearLayout.LayoutParams letterParem = (LinearLayout.LayoutParams) letterItem.getLayoutParams();
                    letterParem.setMargins(0,DensityUtils.dp2px(activity, 5),0,0);
                    // Letters are stacked with 5dp of space above each one except the first.
                    if(i == 0){
                        letterParem.setMargins(0,0,0,0);
                    }
                    JSONObject letterObj = letters.optJSONObject(i);
                    lTime.setText(letterObj.optString("show_date"));
                    lContent.setText(letterObj.optString("content"));

                    letterBox.addView(item);

                }
            }else{
                letterBox.setVisibility(View.GONE);
            }

        } else {
            letterll.setVisibility(View.GONE);
        }

        // Declared final because the click listener below reads the app id, page and mini-program
        // type from it when tapped.
        final JSONObject servChat = head.optJSONObject("serv_chat");
        if (servChat != null && servChat.length() > 0 && servChat.optInt("is_show") == 1) {
            LogUtils.d("MessageFragment","servChat-->"+servChat);
            mesKf.setVisibility(View.VISIBLE);
            if (MyUtils.isDestroy(activity)) {
            } else {
                Glide.with(activity).load(servChat.optString("pic")).placeholder(R.drawable.icon_mes_kefu).into(kfIcon);
            }
            kfName.setText(servChat.optString("name"));
            kfDes.setText(servChat.optString("sub_name"));
            mesKf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appId = servChat.optString("app_id"); //拉起小程序页面的小程序原始id
                    String path = servChat.optString("page"); //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    // Asks WeChat to open the mini program named by app_id at the given page path.
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(activity,"YOUR_WECHAT_APP_ID" ); //通过WXAPIFactory工厂，获取IWXAPI的示例
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = appId;
                    req.path = path;
                    int minitype = servChat.optInt("minitype");
                    // minitype 0, 1 and 2 select the release, test and preview builds; any other
                    // value, including a missing key read as 0, falls back to release.
                    switch (minitype){
                        case 0: req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版本
                            break;
                        case 1: req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST ;//开发版本
                            break;
                        case 2: req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW ;//体验版本
                            break;
                        default:req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                            break;
                    }
                    wxApi.sendReq(req); //发送调起小程序请求
                }
            });
        } else {
            mesKf.setVisibility(View.GONE);
            // With the chat entry gone, the letter section's margins are zeroed so no gap is left
            // where the chat entry sat.
            if(letterll.getVisibility() == View.VISIBLE){
                LinearLayout.LayoutParams letterllParm = (LinearLayout.LayoutParams) letterll.getLayoutParams();
                letterllParm.setMargins(0,0,0,0);
            }
        }

        // The count is read even when the service section itself is hidden. A missing object or a
        // num of 0 hides the badge.
        int serviceNum = serviceData != null ? serviceData.optInt("num") : 0;
        if (serviceNum != 0 ){
            textKFNum.setVisibility(View.VISIBLE);
            // Two or more digits get 5dp of side padding so the badge grows with the text. A
            // single digit gets a fixed 20dp width, centred. For example, 12 is padded, while 3
            // becomes a 20dp badge.
            if(serviceNum > 9){
                textKFNum.setPadding(DensityUtils.dp2px(activity, 5),0,DensityUtils.dp2px(activity, 5),0);
            }else {
                kfParem.width = DensityUtils.dp2px(activity, 20);
                textKFNum.setGravity(Gravity.CENTER);
            }
            textKFNum.setText(""+serviceNum);
        }else {
            textKFNum.setVisibility(View.GONE);
        }

        // Same badge rule as the service count, applied to the letter count.
        int letterNum = letterData != null ? letterData.optInt("num") : 0;
        if (letterNum != 0 ){
            tvZNXNum.setVisibility(View.VISIBLE);
            if(letterNum > 9){
                tvZNXNum.setPadding(DensityUtils.dp2px(activity, 5),0,DensityUtils.dp2px(activity, 5),0);
            }else {
                znxParem.width = DensityUtils.dp2px(activity, 20);
                tvZNXNum.setGravity(Gravity.CENTER);
            }
            tvZNXNum.setText(""+letterNum);
        }else {
            tvZNXNum.setVisibility(View.GONE);
        }

        // The banner invites the user to turn notifications on and is shown only while the app
        // lacks that permission, so it reappears on every load until permission is granted.
        if(!NotificationPermissionUtils.hasNotificationPermission(activity)){
            notificationLL.setVisibility(View.VISIBLE);
        }else{
            notificationLL.setVisibility(View.GONE);
        }

        notificationLL.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        openBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Debounce: a click is handled only if at least 1000ms have passed since the last handled
        // one. clickAt starts at 0, so the first click always passes.
        if(System.currentTimeMillis() - clickAt >= 1000){
            clickAt = System.currentTimeMillis();
        }else {
            return;
        }

        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.letter_ll:
            case R.id.ll_znx:
                intent.setClass(activity, MessageCenterActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            case R.id.service:
            case R.id.ll_kf:
                intent.setClass(activity,MyBoxActivity.class);
                String url= "https://www.app.example/ios/weekend/view/service_v3.php?" + AppUtils.getCommonParams(activity);
                intent.putExtra("url",url);
                LogUtils.d("在线客服的url地址",url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            // Started from the activity, so the 202 result is delivered to the activity's
            // onActivityResult rather than this fragment's.
            case R.id.ll_community_replies:
                intent.setClass(activity,CommunityMessageActivity.class);
                activity.startActivityForResult(intent,202);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
            // Taps on the banner body are swallowed; only its close and open buttons act.
            case R.id.notification_ll:
                break;
            case R.id.close_btn:
                notificationLL.setVisibility(View.GONE);
                break;
            case R.id.open_btn:
                jumpNotificationSetting();
                break;
                default:
                    break;
        }
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Tries the app's notification settings screen first, with the package name and uid under the
     * extra keys that different Android versions read. If launching throws, it opens the app's
     * details screen instead. Both use request code 914 on this fragment.
     */
    private void jumpNotificationSetting(){
        ApplicationInfo appInfo = activity.getApplicationInfo();
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", appInfo.packageName);
            intent.putExtra("android.provider.extra.APP_PACKAGE", appInfo.packageName);
            intent.putExtra("app_uid", appInfo.uid);
            startActivityForResult(intent,914);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }catch (Throwable e) {
            // 通知设置页打不开时退回到应用详情页
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", appInfo.packageName, null));
            startActivityForResult(intent,914);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    private void loadMessageList() {
        // The request asks for the page number held at call time. That number is copied into
        // loadedPage so the callback clears the list only for the request that really asked for
        // page 1, even if page changes before the reply.
        String url = "https://www.app.example/ios/weekend/message_center_v2.php?" + AppUtils.getCommonParams(activity) + "&page=" + page;
        final int loadedPage = page;
        LogUtils.d(TAG, "loadMessageList-->" + url);
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject object = Utils.strToObject(s);
                Message msg;
                if (object != null) {
                    if (object.optInt("ret") == 1) {
                        LogUtils.d(TAG, "object-->" + object);
                        JSONArray jsonArray = object.optJSONArray("data");
                        // The header is rebuilt from the whole response object, not only from
                        // data, on every page that loads.
                        if(object != null && object.length() > 0){
                            loadHeadData(object);
                        }
                        // The first page replaces the list (onResume asks for it again); later
                        // pages add to it.
                        if (loadedPage == 1) {
                            messages.clear();
                        }
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                messages.add(new SNSMessage(jsonArray.optJSONObject(i)));
                            }
                            // Only a non-empty data array counts as success. An empty one, a ret
                            // other than 1, or an unparseable body each post their own code, and
                            // the handler refreshes the list and stops loading in every case.
                            msg = handler.obtainMessage(MessageHandler.LOAD_DATA_SUCCESS);
                        } else {
                            msg = handler.obtainMessage(MessageHandler.LOAD_DATA_NULL);
                        }
                    } else {
                        msg = handler.obtainMessage(MessageHandler.LOAD_DATA_FAIL);
                    }
                } else {
                    msg = handler.obtainMessage(MessageHandler.NULL_JSON_TYPE);
                }
                msg.sendToTarget();
            }
        });
    }

    /**
     * Clears the list and redraws it at once so stale rows vanish while page 1 and the
     * recommendations reload.
     */
    @Override
    public void onRefresh() {
        page = 1;
        messages.clear();
        handler.adapter.notifyDataSetChanged();
        loadMessageList();
        loadCommend();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads page 1, which replaces the list.
        page = 1;
        loadMessageList();
    }

    /**
     * page is advanced before the request, so the request asks for the next page and its rows are
     * appended by loadMessageList.
     */
    @Override
    public void onLoadMore() {
        page++;
        loadMessageList();
    }

    public RelativeLayout getTop() {
        return top;
    }

    /**
     * 接收广播刷新消息数量数据
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int serviceCount = intent.getIntExtra("service_count", 0);
                int letterCount = intent.getIntExtra("letter_count", 0);
                int snsCount = intent.getIntExtra("sns_count", 0);
                String serviceText = "" + serviceCount;
                String letterText = "" + letterCount;
                String snsText = "" + snsCount;
                LogUtils.e(TAG, MessageReceiver.class.getSimpleName() + ", service count: " + serviceCount
                        + ", letter count: " + letterCount + ", sns count: " + snsCount);
            }
        }
    }

    /**
     * This tab has no in-fragment back history, so back is always left to goBack.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    /**
     * Hands back handling to the host activity's normal behaviour when the fragment is attached.
     */
    @Override
    public void goBack() {
        if (activity == null) return;
        activity.normalOnBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据消息列表加载结果更新列表状态
     */
    private static class MessageHandler extends Handler {
        public static final int LOAD_DATA_SUCCESS = 1;
        public static final int LOAD_DATA_NULL = 0;
        public static final int LOAD_DATA_FAIL = -1;
        public static final int NULL_JSON_TYPE = -2;
        private WeakReference<Activity> activityWeakReference;
        private MessageAdapter adapter;
        private XListView xListView;

        MessageHandler(Activity activity, XListView xListView, MessageAdapter adapter) {
            activityWeakReference = new WeakReference<>(activity);
            this.xListView = xListView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityWeakReference.get();
            // Success turns pull-up loading on. An empty page, a parse failure or a failure with
            // the activity still alive turns it off, so the list stops asking for more.
            switch (msg.what) {
                case LOAD_DATA_NULL:
                    LogUtils.e(TAG, "返回的数据长度为0");
                    xListView.setPullLoadEnable(false);
                    break;
                case LOAD_DATA_SUCCESS:
                    xListView.setPullLoadEnable(true);
                    break;
                case LOAD_DATA_FAIL:
                    if (activity != null) {
                        Toast.makeText(activity, "网络错误~", Toast.LENGTH_SHORT).show();
                        xListView.setPullLoadEnable(false);
                    }
                    break;
                case NULL_JSON_TYPE:
                    LogUtils.e(TAG, "无法将返回值解析为JSON");
                    xListView.setPullLoadEnable(false);
                    break;
                default:
                    break;
            }
            // Done for every code, so rows added or cleared by loadMessageList always show and
            // refresh/load-more indicators always stop.
            adapter.notifyDataSetChanged();
            stopLoad();
        }

        private void stopLoad() {
            xListView.stopRefresh();
            xListView.stopLoadMore();
        }
    }
    /**
     * Gives the host activity access to the message list.
     */
    public XListView getXListView() {
        return xListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onActivityCreated.
        activity.unregisterReceiver(receiver);
    }

    /**
     * Header views bound in initHeader and filled by loadHeadData.
     */
    ImageView sIcon,closeBtn,kfIcon;
    TextView sTitle,tvZNXNum,textKFNum,openBtn,kfName,kfDes;
    LinearLayout letterBox,notificationLL,service,letterll,mesKf;
    WrapLinearLayout serviceBox;
    private XListView listView;
    /**
     * Host activity, set in initView. It is used for inflation, launches and receiver
     * registration, so those calls need initView to have run.
     */
    private HomeActivity activity;
    private LinearLayout header;
    private View rootView;
    private MessageHandler handler;
    private RelativeLayout top;
    private XListView xListView;
    /**
     * Shared with MessageAdapter by reference; page 1 replaces its contents, later pages append.
     */
    private List<SNSMessage> messages = new ArrayList<>();
    private MessageReceiver receiver;
    /**
     * Page requested next by loadMessageList; 1 on creation, resume and refresh, incremented by
     * load-more.
     */
    private int page = 1;
    private List<JSONObject> commendListData = new ArrayList<>();
    /**
     * Shared with RecommendLikeAdapter by reference and refilled by loadCommend.
     */
    private List<JSONObject> recommendData = new ArrayList<>();
    private RecommendLikeAdapter recommendLikeAdapter;
    private View footerView;
    private View viewMore;
    private ConstraintLayout clRecommendHead;
    private FrameLayout containerParent;
    /**
     * Time in milliseconds of the last click onClick accepted, used for its one-second debounce.
     */
    private long clickAt;
    /**
     * Set to TYPE_RECOMMEND when the recommendation footer is long-pressed.
     */
    private String longClickTag;
}
