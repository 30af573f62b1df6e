/*
 * Shows the visited activities of the user whose id is stored in shared preferences as a
 * day-grouped list, and opens an activity's detail screen on tap. onRefresh and onLoadMore send
 * paged requests, and their callbacks only post messages to the Handler. The Handler parses each
 * reply, replaces or extends the shared data list and toggles load-more. TrackAdapter reads that
 * same list and hides the date label on rows that share a day with the row above. Window callbacks
 * adjust margins for a notch and the navigation bar.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户足迹
 */

public class UserTrackActivity extends SwipeBaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener,XListView.IXListViewListener {

    private XListView listView;
    private Activity activity;
    private TrackAdapter adapter;
    /**
     * Shared with TrackAdapter by reference; the Handler mutates it and then notifies the adapter.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * onRefresh resets this to 1, and onLoadMore increments it before sending.
     */
    private int page = 1;
    private RelativeLayout top;
    /**
     * Taken from the list's layout params so onWindowFocusChanged can change the bottom margin and
     * reapply them.
     */
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Stays 0 until the immersive helper's onOptimized callback has delivered the navigation bar
     * height.
     */
    private int navBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_track);
        // Runs after setContentView because it looks up views in activity_user_track.
        initView();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if(notchProperty.isNotchEnable()){
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Replaces the top margin rather than adding to it, e.g. an 80 px notch gives
                    // 100 px whatever the layout set.
                    params1.topMargin = notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(params1);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int state, boolean isTwoStateToolbar, int navBarHeight) {
                UserTrackActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Assigns rather than adds, so repeated focus changes keep the same offset. It applies
        // only when a navigation bar shows on a notched device.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            // Do something if has notch
            bottomParams.bottomMargin = navBarHeight;
            listView.setLayoutParams(bottomParams);
        }
    }

    private void initView(){
        activity = this;

        top = (RelativeLayout) findViewById(R.id.top);
        listView = (XListView) findViewById(R.id.listView);
        bottomParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        findViewById(R.id.back).setOnClickListener(this);
        // Load-more starts disabled; the Handler turns it on when a page returns at least one
        // item.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        adapter = new TrackAdapter(data);
        listView.setAdapter(adapter);
        // setHeaderHeight is posted to run 300 ms later on the list's thread instead of during
        // onCreate.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setHeaderHeight();
            }
        }, 300);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the id rather than position, because getItemId sets the id to the data index while
        // position also counts any header rows. Rows outside the adapter report a negative id, and
        // the range check drops them.
        int currentPos = (int) id;
        if(currentPos >= 0 && currentPos < data.size()){
            JSONObject jsonObject = data.get(currentPos);
            /**
             *go to detail
             */
            Intent intent = new Intent(activity,DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("act_id",jsonObject.optString("act_id"));
            bundle.putInt("origin",9);
            bundle.putString("order_from","用户足迹");
            intent.putExtras(bundle);
            startActivity(intent);
            // onBackPressed plays the reverse pair of these animations when leaving this screen.
            overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
        }
    }

    /**
     * Binds each track item to a row with an image, a title and either a day label or a divider.
     * It reads the activity's data list directly, so its count and positions follow that list.
     */
    private class TrackAdapter extends BaseAdapter {

        List<JSONObject> data;
        LayoutInflater inflater;
        DisplayImageOptions option;

        public TrackAdapter(List<JSONObject> data){
            this.data = data;
            inflater = LayoutInflater.from(activity);
            option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, which onItemClick relies on to index the data list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row stores its child views in a ViewHolder tag, and a
            // reused row reads them back.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.track_list_item,null);
                holder.ivActImg = (ImageView) convertView.findViewById(R.id.iv_act_img);
                holder.tvActTitle = (TextView) convertView.findViewById(R.id.tv_act_title);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject currentIn = data.get(position);
            // The day label shows on the first row and on each row whose "day" differs from the
            // previous row; other rows show a divider. For example, days A, A, B give label,
            // divider, label.
            if(position == 0){
                holder.divider.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(currentIn.optString("day"));
            }else{
                JSONObject lastIn = data.get(position - 1);
                String currentDay = currentIn.optString("day");
                String lastDay = lastIn.optString("day");

                // Both visibilities are set in every branch because a recycled row keeps the state
                // of whatever it showed before.
                if(currentDay.equals(lastDay)){
                    holder.tvTime.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }else{
                    holder.divider.setVisibility(View.GONE);
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(currentIn.optString("day"));
                }
            }

            holder.tvActTitle.setText(currentIn.optString("name"));
            // Falls back to the default head drawable through the options built in the
            // constructor.
            ImageLoader.getInstance().displayImage(currentIn.optString("pic"),holder.ivActImg,option);
            return convertView;
        }

        class ViewHolder{
            ImageView ivActImg;
            TextView tvActTitle;
            TextView tvTime;
            View divider;
        }
    }

    @Override
    public void onRefresh() {
        // Page is reset here and the URL also fixes page=1, so a refresh always fetches the first
        // page.
        page =1;
        String url = "http://www.family-outings.example/ios/weekend/user_track.php" + "?user_id="+SPUtils.getString(activity,"user_id","0")+"&page=1&mobile=105&version="+ AppUtils.getIntVersionName(activity);
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Callbacks only forward to the Handler after 200 ms, with what 1 carrying the
                // parsed reply; parsing and UI changes happen in handleMessage.
                handler.sendMessageDelayed(handler.obtainMessage(1, response), 200);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failure with a JSON body maps to what 2. The string-body failure below maps to
                // what 3, which shows a different toast.
                handler.sendMessageDelayed(handler.obtainMessage(2), 200);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendMessageDelayed(handler.obtainMessage(3), 200);
            }

        });
    }

    @Override
    public void onLoadMore() {
        page ++;
        // Captured so that each failing callback undoes only its own increment.
        final int requestedPage = page;
        String url = "http://www.family-outings.example/ios/weekend/user_track.php" + "?user_id="+SPUtils.getString(activity,"user_id","0")+"&mobile=105&version="+ AppUtils.getIntVersionName(activity)+"&page=" + page;
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                handler.sendMessageDelayed(handler.obtainMessage(4, response), 200);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Rolls back only if no other call has changed page in the meantime. For example,
                // page 2 becomes 3, the request fails, and page returns to 2; but if a refresh has
                // already reset it to 1, it stays 1.
                if (page == requestedPage) page--;
                handler.sendMessageDelayed(handler.obtainMessage(2), 200);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (page == requestedPage) page--;
                handler.sendMessageDelayed(handler.obtainMessage(3), 200);
            }

        });
    }

    /**
     * Stops the pull-to-refresh indicator; used by the refresh reply and by both failure messages.
     */
    private void stopLoad() {
        listView.stopRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread constructing
     * the activity, and every message is handled there. what 1 is a refresh reply, 2 and 3 are
     * failures and 4 is a load-more reply; obj carries the JSONObject for 1 and 4.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Collects the parsed page first, so data is changed in one step afterwards.
            List<JSONObject> addData = new ArrayList<>();
            switch (msg.what){
                case 1://success refresh
                    stopLoad();
                    JSONObject jsonObject1 = (JSONObject) msg.obj;
                    if(jsonObject1 != null){
                        if(jsonObject1.optInt("ret") == 1){
                            JSONArray arr = jsonObject1.optJSONArray("data");
                            // A missing or non-array "data" field counts as an empty page.
                            int size = arr == null ? 0 : arr.length();
                            for (int i = 0; i < size; i++) {
                                addData.add(arr.optJSONObject(i));
                            }
                            //clear old data
                            if(size == 0){
                                // An empty first page both notifies the user and disables
                                // load-more.
                                ToastUtils.showToast(activity,"暂无更多");
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            // A refresh replaces the whole list, even when the new page is empty.
                            data.clear();
                            data.addAll(addData);
                            adapter.notifyDataSetChanged();
                        }else{
                            // A ret other than 1 shows the server's "msg" text and leaves the list
                            // unchanged.
                            ToastUtils.showToast(activity,jsonObject1.optString("msg"));
                        }
                    }else{
                        // A null reply object is treated as a network failure.
                        ToastUtils.showToast(activity,"连接网络失败");
                    }
                    break;

                case 2://failure
                    stopLoad();
                    ToastUtils.showToast(activity,"连接网络失败");
                    break;

                // Reached from the string-body onFailure variants.
                case 3:
                    stopLoad();
                    ToastUtils.showToast(activity,"服务器开小差啦！");
                    break;

                // Same parsing as what 1, but rows are appended and the refresh indicator is not
                // touched.
                case 4://load
                    JSONObject jsonObject2 = (JSONObject) msg.obj;
                    if(jsonObject2 != null){
                        if(jsonObject2.optInt("ret") == 1){
                            JSONArray arr = jsonObject2.optJSONArray("data");
                            int size = arr == null ? 0 : arr.length();
                            for (int i = 0; i < size; i++) {
                                addData.add(arr.optJSONObject(i));
                            }
                            if(size == 0){
                                ToastUtils.showToast(activity,"暂无更多");
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            // For example, 20 existing rows plus a page of 10 give 30; an empty
                            // page adds none and switches load-more off.
                            data.addAll(addData);
                            adapter.notifyDataSetChanged();
                        }else{
                            ToastUtils.showToast(activity,jsonObject2.optString("msg"));
                        }
                    }else{
                        ToastUtils.showToast(activity,"连接网络失败");
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out pair that mirrors the slide-in used when the detail screen is
        // opened.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same canonical class name so analytics can pair the
        // visit.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }
}
