/*
 * Shows one shopping mall's name and category text in a list header above a paged list of its
 * stores, fetched as JSON ten items per page. onCreate reads the mall id, builds the list and
 * calls onRefresh, which loads page 1 through loadMallData and rebuilds models from scratch. Later
 * pages go through onLoadMore, which posts each response to LoadMoreHandler. The handler appends
 * only stores not already in the adapter's list and turns paging off when a page adds nothing. The
 * page field is shared by both paths, and tapping a row opens one of two detail screens chosen by
 * the store's cate value.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.StoreAdapter;
import com.ci123.babyweekend.model.ShoppingMallModel;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for the back button, list pulls and row taps; initViews wires
 * all three.
 */
public class MallDetailActivity extends SwipeBaseActivity implements View.OnClickListener, XListView.IXListViewListener,AdapterView.OnItemClickListener{

    private ImageView back;
    private TextView mallName,mallInfo;
    private XListView listView;
    private StoreAdapter adapter;
    /**
     * Store rows from page 1; loadMallData clears and refills it on every non-null response and
     * passes it to the adapter when the adapter is first created.
     */
    private List<ShoppingMallModel> models = new ArrayList<>();
    /**
     * Message codes for LoadMoreHandler; REFRESH reaches a case that does nothing.
     */
    private static final int REFRESH = 0,LOAD_MORE = 1;
    /**
     * Built lazily by whichever response first needs it: either a page-1 load that has stores or
     * any non-null load-more response.
     */
    private LoadMoreHandler handler;
    private String mallId;
    private Intent intent;
    private View header;
    /**
     * Page of the last request. onRefresh resets it to 1 and onLoadMore raises it before sending.
     * A load-more request that fails on the network or gets a non-success ret rolls it back.
     */
    private int page = 1;
    private Context context;
    private RelativeLayout top;
    /**
     * Set by the optimize callback in onAttachedToWindow and read in onWindowFocusChanged; it is 0
     * until that callback runs.
     */
    private int navBarHeight;
    private FrameLayout bottomBox;
    private LinearLayout.LayoutParams bottomParams;

    /**
     * Overwritten with each non-null page-1 response; as a static field it is shared by every
     * instance of this activity.
     */
    private static JSONObject initialData ;

    private static final String TAG = MallDetailActivity.class.getCanonicalName();

    private FrameLayout loadingLayout;
    private ImageView loading;
    private ImageView reload;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_detail);
        context = this;
        intent = getIntent();
        if(intent!=null){
            // Without the extra, mallId stays null and the request URL then contains the text
            // null.
            mallId = intent.getStringExtra("mall_id");
            LogUtils.e("MALL","id: "+mallId);
        }


        initViews();
        // initViews must come first, since onRefresh touches listView.
        onRefresh();
    }

    private void initViews(){
        top = (RelativeLayout)findViewById(R.id.top);
        bottomBox = (FrameLayout)findViewById(R.id.bottom_box);
        bottomParams = (LinearLayout.LayoutParams)bottomBox.getLayoutParams();
        back = (ImageView)findViewById(R.id.back);
        listView = (XListView)findViewById(R.id.mall_list);
        header = LayoutInflater.from(this).inflate(R.layout.mall_detail_header,null);
        mallName = (TextView)header.findViewById(R.id.text_mall_name);
        mallInfo = (TextView)header.findViewById(R.id.text_mall_info);
        // The header takes a list position before the store rows, which is part of the offset that
        // onItemClick subtracts.
        listView.addHeaderView(header);
        back.setOnClickListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                // The title bar grows by the notch height and pads its content down by the same
                // amount, so its visible part keeps its size; e.g. a 48px bar with an 80px notch
                // becomes 128px with 80px top padding.
                if (property.isNotchEnable()){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)top.getLayoutParams();
                    params.height += property.getNotchHeight();
                    top.setPadding(0,property.getNotchHeight(),0,0);
                    top.setLayoutParams(params);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean navBarShown, int navigationBarHeight) {
                navBarHeight = navigationBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom box is lifted by navBarHeight only when a navigation bar shows and the device
        // has a notch; the margin is never reset here.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)){
            bottomParams.bottomMargin = navBarHeight;
            bottomBox.setLayoutParams(bottomParams);
        }
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Page name and session tracking; onPause ends the same page name.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    private void loadMallData(int page){
        // limit=10 fixes the page size; page comes from the argument, not the field.
        String url = "http://www.mall-service.example/ios/weekend/shopping_mall_v2.php?mall_id=" + mallId + "&limit=10&page=" + page + "&" + AppUtils.getCommonParams(context);
        LogUtils.e("MALLDETAIL","url="+url);
        HttpUtils.getInstance(context).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null body still stops both pull indicators.
                if(response==null){
                    stopLoad();
                    return;
                }
                initialData = response;
                // Cleared before ret is checked, so a response whose ret is not "1" leaves models
                // empty.
                models.clear();
                LogUtils.e(TAG, response.toString());
                if(response.optString("ret").equals("1")){
                    JSONObject mall = response.optJSONObject("mall");
                    if(mall!=null){
                        mallName.setText(mall.optString("name"));
                        String cateTemp = mall.optString("cate");
                        // Without a trailing "<br/>", the whole category text is rendered as HTML.
                        if(!cateTemp.endsWith("<br/>")){
                            LogUtils.e("MALLDETAIL","!endWith br");
                            // From API 24 the flags ask for compact mode with single breaks
                            // between paragraphs and list items; older versions use the
                            // one-argument overload.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                                mallInfo.setText(Html.fromHtml(cateTemp,Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM|Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH|Html.FROM_HTML_MODE_COMPACT));
                            }else {
                                mallInfo.setText(Html.fromHtml(cateTemp));
                            }

                        }else {
                            LogUtils.e("MALLDETAIL","endWith br");
                            // Drops the five characters of the trailing "<br/>".
                            String end = cateTemp.substring(0,cateTemp.length()-5);
                            // If another break remains, the trimmed text is rendered as HTML, so
                            // "A<br/>B<br/>" shows as two lines; otherwise all breaks are removed
                            // and plain text is set, so "Food<br/>" shows "Food".
                            if(end.contains("<br/"))
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                                    mallInfo.setText(Html.fromHtml(end,Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM|Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH|Html.FROM_HTML_MODE_COMPACT));
                                }else {
                                    mallInfo.setText(Html.fromHtml(end));
                                }
                            else {
                                String lastmodel = cateTemp.replace("<br/>","");
                                mallInfo.setText(lastmodel);
                            }
                        }
                    }
                    JSONArray arr  = response.optJSONArray("data");
                    // An absent or empty data array creates no adapter on a first load.
                    if(arr!=null&&arr.length()>0){
                        int len = arr.length();
                        for(int i = 0;i<len;i++){
                            JSONObject json = arr.optJSONObject(i);
                            if(json!=null){
                                JSONArray tagJson = json.optJSONArray("tag");
                                JSONArray ticketJson = json.optJSONArray("ticket");
                                // tags and tickets stay null, not empty lists, when their JSON
                                // arrays are missing or empty; ticket entries that are not objects
                                // are skipped.
                                List<String> tags = null;
                                List<ShoppingMallModel.Ticket> tickets = null;
                                if(tagJson!=null&& tagJson.length()>0){
                                    int len2 = tagJson.length();
                                    tags = new ArrayList<>();
                                    for(int j = 0;j<len2;j++){
                                        tags.add(tagJson.optString(j));
                                    }
                                }
                                if(ticketJson!=null&&ticketJson.length()>0){
                                    int len3 = ticketJson.length();
                                    tickets = new ArrayList<>();
                                    for(int j = 0;j<len3;j++){
                                        JSONObject ticketJson2 = ticketJson.optJSONObject(j);
                                        if(ticketJson2!=null)
                                            tickets.add(new ShoppingMallModel.Ticket(ticketJson2.optString("name"),ticketJson2.optString("money")));
                                    }
                                }
                                // Missing fields become empty strings through optString and 0
                                // through optInt.
                                ShoppingMallModel model = new ShoppingMallModel.Builder().setId(json.optString("id"))
                                        .setTitle(json.optString("title"))
                                        .setPic(json.optString("pic"))
                                        .setCate(json.optString("cate"))
                                        .setScore(json.optString("score"))
                                        .setReplyNum(json.optString("reply_num"))
                                        .setLongitude(json.optString("lon"))
                                        .setLatitude(json.optString("lat"))
                                        .setParentId(json.optString("parent_id"))
                                        .setTag(tags)
                                        .setMall(json.optString("mall"))
                                        .setType(json.optInt("type"))
                                        .setIcon(json.optString("icon"))
                                        .setIsAd(json.optInt("is_ad"))
                                        .setGood(json.optInt("good"))
                                        .setRecent(json.optString("recent"))
                                        .setTickets(tickets)
                                        .build();
                                // Drops stores equal to one already taken from this page.
                                if(!contains(models,model))
                                    models.add(model);
                                LogUtils.e("MALL",models.toString());
                            }

                        }
                        // The first page-1 load with stores creates the adapter over models and
                        // the handler that load-more responses are posted to.
                        if(adapter==null){
                            adapter = new StoreAdapter(context,models);
                            listView.setAdapter(adapter);
                            handler= new LoadMoreHandler(listView, adapter);
                            stopLoad();
                        }else {
                            adapter.notifyDataSetChanged();
                            stopLoad();
                        }
                    }
                }
                // Runs for every non-null response, ret failures included, so an existing adapter
                // is notified after models was cleared.
                if(adapter!=null)
                    adapter.notifyDataSetChanged();
                stopLoad();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only the indicators are stopped; page was already set to 1 by onRefresh.
                stopLoad();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Re-enables pull-to-load because LoadMoreHandler turns it off once paging runs out.
        page = 1;
        listView.setPullLoadEnable(true);
        loadMallData(1);
    }

    @Override
    public void onLoadMore() {

        // Raised before the URL is built, so after a refresh page goes from 1 to 2 and page=2 is
        // requested.
        page++;
        String url = "http://www.mall-service.example/ios/weekend/shopping_mall_v2.php?mall_id=" + mallId + "&limit=10&page=" + page + "&" + AppUtils.getCommonParams(context);
        Log.e("MALL",""+"url: "+url);
        HttpUtils.getInstance(context).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null body returns without stopping the load-more indicator or changing page.
                if(response==null)
                    return;
                // A non-success ret rolls page back so the same page is asked for next time; the
                // response is still posted so the handler stops the indicator.
                if(response.optInt("ret")!=1)
                    page--;
                // If load-more succeeds before page 1 produced stores, the adapter and handler are
                // built here over the same models list.
                if(handler==null){
                    if(adapter==null){
                        adapter = new StoreAdapter(context,models);
                        listView.setAdapter(adapter);
                    }
                    handler = new LoadMoreHandler(listView,adapter);
                }
                // Parsing and merging happen in LoadMoreHandler.handleMessage, not here.
                handler.obtainMessage(LOAD_MORE,response).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Undo the increment so the next pull retries the same page.
                page--;
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("MALL","position "+position);
        Log.e("MALL","models "+models.toString());
        // Store rows start at position 2, so position 2 maps to models[0]; position getCount()+2
        // is the row after the last store and requests the next page instead.
        if(position>1&&position!=adapter.getCount()+2){
            String storeId = models.get(position-2).getId();
            String cate = models.get(position-2).getCate();
            Log.e("MALL",storeId);
            // cate "7" opens the tenant screen with the id as a string; any other value opens the
            // store screen with the id parsed to int, which throws NumberFormatException for a
            // non-numeric id.
            if (cate.equals("7")) {
                Intent intent = new Intent(this, TenantDetailActivity.class);
                LogUtils.d("wherewhere","MallDetailActivity");
                intent.putExtra("store_id",storeId);
                intent.putExtra("appointment_source","商场详情页列表");
                intent.putExtra("origin",24);
                // The event label tells the destinations apart: "2" for tenant, "1" for store.
                MobclickAgent.onEvent(context,"storeMark","2");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }else {
                Intent intent = new Intent(this, StoreDetailActivity.class);
                intent.putExtra("store_id",Integer.parseInt(storeId));
                intent.putExtra("origin",24);
                MobclickAgent.onEvent(context,"storeMark","1");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }


        }
        if(position==adapter.getCount()+2){
            onLoadMore();
        }

    }

    /**
     * Static, so it holds only the list view and adapter passed in, not the activity; it parses
     * load-more pages and merges them into the adapter's list.
     */
    static class LoadMoreHandler extends Handler{

        private XListView listView;
        private StoreAdapter adapter;
        LoadMoreHandler(XListView listView,StoreAdapter adapter){
            this.listView = listView;
            this.adapter = adapter;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case REFRESH:

                    break;
                case LOAD_MORE:
                    JSONObject response = (JSONObject) msg.obj;
                    // A null response turns pull-to-load off until onRefresh turns it back on.
                    if (response == null) {
                        listView.setPullLoadEnable(false);
                        listView.stopLoadMore();
                        return;
                    }
                    Log.e("MallDetailActivity", "load more.");
                    // onLoadMore has already rolled page back for this case; only the indicator is
                    // stopped.
                    if (response.optInt("ret") != 1) {
                        listView.stopLoadMore();
                        return;
                    }
                    JSONArray arr  = response.optJSONArray("data");
                    if(arr!=null&&arr.length()>0){
                        int len = arr.length();
                        int addCount = 0;
                        for(int i = 0;i<len;i++){
                            JSONObject json = arr.optJSONObject(i);
                            if(json!=null){
                                JSONArray tagJson = json.optJSONArray("tag");
                                JSONArray ticketJson = json.optJSONArray("ticket");
                                List<String> tags = null;
                                List<ShoppingMallModel.Ticket> tickets = null;
                                if(tagJson!=null&& tagJson.length()>0){
                                    int len2 = tagJson.length();
                                    tags = new ArrayList<>();
                                    for(int j = 0;j<len2;j++){
                                        tags.add(tagJson.optString(j));
                                    }
                                }
                                if(ticketJson!=null&&ticketJson.length()>0){
                                    int len3 = ticketJson.length();
                                    tickets = new ArrayList<>();
                                    for(int j = 0;j<len3;j++){
                                        JSONObject ticketJson2 = ticketJson.optJSONObject(j);
                                        if(ticketJson2!=null)
                                            tickets.add(new ShoppingMallModel.Ticket(ticketJson2.optString("name"),ticketJson2.optString("money")));
                                    }
                                }
                                // Stores are merged only when an adapter exists; with none,
                                // addCount stays 0 and paging is switched off below.
                                if(adapter!=null){
                                    ShoppingMallModel model = new ShoppingMallModel.Builder().setId(json.optString("id"))
                                            .setTitle(json.optString("title"))
                                            .setPic(json.optString("pic"))
                                            .setCate(json.optString("cate"))
                                            .setScore(json.optString("score"))
                                            .setReplyNum(json.optString("reply_num"))
                                            .setLongitude(json.optString("lon"))
                                            .setLatitude(json.optString("lat"))
                                            .setParentId(json.optString("parent_id"))
                                            .setTag(tags)
                                            .setMall(json.optString("mall"))
                                            .setType(json.optInt("type"))
                                            .setIcon(json.optString("icon"))
                                            .setIsAd(json.optInt("is_ad"))
                                            .setGood(json.optInt("good"))
                                            .setRecent(json.optString("recent"))
                                            .setTickets(tickets)
                                            .build();
                                    // Dedupes against the adapter's own list, not models, and
                                    // notifies the adapter after each item.
                                    if(!contains(adapter.getStores(),model)){
                                        addCount++;
                                        adapter.getStores().add(model);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }
                        // A page whose entries were all duplicates or non-objects counts as the
                        // end; e.g. ten stores already shown give addCount 0. An absent or empty
                        // data array skips this check and leaves paging on.
                        if(addCount==0){
                            listView.setPullLoadEnable(false);
                        }
                    }
                    listView.stopLoadMore();
                    break;
            }
        }
    }

    /**
     * Stops both indicators, so whichever pull started this load ends.
     */
    private void stopLoad(){
        Log.e("REFRESH","111");
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, replacing the default back handling, and plays a slide transition.
        finish();
        overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
    }

    /**
     * Equals-based linear search; a null or empty list gives false. Merging m stores into n costs
     * up to n·m equals calls.
     */
    private static boolean contains(List<ShoppingMallModel> models,ShoppingMallModel model){
        if(models == null||models.size()==0)
            return false;
        for(ShoppingMallModel temp:models){
            if(temp.equals(model))
                return true;
        }
        return false;
    }
}
