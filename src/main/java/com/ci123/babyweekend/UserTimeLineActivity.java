/*
 * Shows one user's profile header and paged timeline in a pull-to-refresh list. initViews wires
 * the list, inflates the header, reads the user id from the launching intent and fetches page 1.
 * onRefresh and onLoadMore change the shared page counter and then call getData. The response
 * fills the header only for page 1, and it replaces or extends the list that the adapter also
 * holds. Window callbacks push the top bar below a display notch and lift the list above the
 * navigation bar.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.UserTimeLineAdapter;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTimeLineActivity extends NBaseActivity implements View.OnClickListener,XListView.IXListViewListener{

    private RelativeLayout top;
    private ImageView backBtn;
    private XListView listView;
    private UserTimeLineAdapter adapter;
    private Activity activity;
    /**
     * Same list instance the adapter is built on, so getData edits it in place and then calls
     * notifyDataSetChanged rather than swapping adapters.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    /**
     * One-based page that getData reads when building the query, so callers set it before calling
     * getData.
     */
    private int page = 1;
    private TextView userName,userAge,userCity;
    private ImageView userHead;
    private DisplayImageOptions option;
    /**
     * Stays 0 when the intent carries no "user_id" extra, and 0 is then sent in the query as is.
     */
    private int userId = 0;
    /**
     * Taken from the list's own layout params so the bottom margin can be changed later and
     * reapplied with setLayoutParams.
     */
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Filled by the immersive helper's callback and 0 until that callback has run.
     */
    private int navBarHeight;

    @Override
    protected int getContentId() {
        return R.layout.activity_user_time_line;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if(notchProperty.isNotchEnable()){
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Adds the notch height plus 20 px to the margin already set in the layout,
                    // e.g. a 10 px margin and an 80 px notch give 110.
                    params1.topMargin = params1.topMargin+notchProperty.getNotchHeight()+20;
                    top.setLayoutParams(params1);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int state, boolean isTwoStateToolbar, int navBarHeight) {
                // Only recorded here; onWindowFocusChanged applies it as the list's bottom margin.
                UserTimeLineActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, but nothing changes unless a navigation bar is showing on a
        // notched device. Because the margin is assigned rather than added, repeated calls leave
        // the same offset.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            // Do something if has notch
            bottomParams.bottomMargin = navBarHeight;
            listView.setLayoutParams(bottomParams);
        }
    }

    @Override
    protected void initViews() {

        // Set first because initHeader inflates through this reference.
        activity = this;

        top = (RelativeLayout) findViewById(R.id.top);
        backBtn = (ImageView) findViewById(R.id.back);
        listView = (XListView) findViewById(R.id.listview);
        // The cast holds only while the list's parent in activity_user_time_line is a
        // LinearLayout.
        bottomParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Pull-to-load stays off until a response returns a non-empty timeline page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The header is added before setAdapter, which ListView requires on releases before
        // Android 4.4.
        initHeader();
        adapter = new UserTimeLineAdapter(this,dataList);
        listView.setAdapter(adapter);
        backBtn.setOnClickListener(this);
        // Read before getData because the request URL embeds it.
        userId = getIntent().getIntExtra("user_id",0);
        getData();

    }

    /**
     * Inflates the profile header and keeps its views in fields so the page-1 response can fill
     * them. The avatar options fall back to the default head drawable.
     */
    private void initHeader(){
        View v = LayoutInflater.from(activity).inflate(R.layout.user_time_line_header,null);
        userName = (TextView) v.findViewById(R.id.user_name);
        userAge = (TextView) v.findViewById(R.id.user_age);
        userCity = (TextView) v.findViewById(R.id.user_city);
        userHead = (ImageView) v.findViewById(R.id.user_head);
        option = ImageUtils.getOptions(R.drawable.head_default);
        listView.addHeaderView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, so the response clears the list before adding
        // rows.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Advances the counter before requesting; onError rolls it back so the same page is asked
        // for again next time.
        page++;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same class name so analytics can match the
        // visit's start and end.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    /**
     * Requests the current page for userId and accepts only replies with ret == 1. It refreshes
     * the profile header on page 1, and the "timeline" array replaces the list on page 1 or is
     * appended on later pages.
     */
    private void getData(){
        String url = "http://www.family-outings.example/ios/weekend/user_timeline_v35.php" +"?page="+page+"&user_id="+userId;
        LogUtils.e("USER",url);

        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Both indicators are stopped first, whatever the reply contains.
                        stopLoad();
                        JSONObject json = Utils.strToObject(s);
                        if(json != null && json.optInt("ret") == 1){

                            JSONObject data = json.optJSONObject("data");
                            LogUtils.e("USER",data.toString());
                            // Profile fields are read only with the first page, so later pages
                            // leave the header untouched.
                            if(page == 1){
                                userCity.setText(data.optString("c_name"));
                                userName.setText(data.optString("nickname"));
                                Drawable rightPic;
                                String title = "";
                                // Any sex value other than 1 takes the second branch, including a
                                // missing field, which optInt turns into 0.
                                if(data.optInt("sex") == 1){
                                    /**
                                     * boy
                                     */
                                    userAge.setTextColor(Color.parseColor("#29b6fb"));
                                    rightPic = getResources().getDrawable(R.drawable.user_sex_1);
                                    title = "男孩";
                                }else{
                                    /**
                                     * girl
                                     */
                                    userAge.setTextColor(Color.parseColor("#fb5679"));
                                    rightPic = getResources().getDrawable(R.drawable.user_sex_0);
                                    title = "女孩";
                                }
                                JSONObject birthInfo = data.optJSONObject("birth_info");
                                String age = "";
                                if(null != birthInfo){
                                    age = birthInfo.optString("baby_str");
                                }
                                // With no "birth_info" object the age is empty, so the label is
                                // the sex title followed by two spaces.
                                userAge.setText(title +"  "+age);
                                userAge.setCompoundDrawablesWithIntrinsicBounds(rightPic, null, null, null);
                                ImageLoader.getInstance().displayImage(data.optString("avatar"),userHead,option);

                                //等级
                                int level = data.optInt("level");
                                Drawable drawable = null;
                                // Only levels 0, 1, 2, 3 and 10 have icons. Any other level leaves
                                // drawable null, which clears the right-hand icon on the name.
                                switch (level) {
                                    case 0:
                                        drawable = getResources().getDrawable(R.drawable.icon_level_0);
                                        break;
                                    case 1:
                                        drawable = getResources().getDrawable(R.drawable.icon_level_1);
                                        break;
                                    case 2:
                                        drawable = getResources().getDrawable(R.drawable.icon_level_2);
                                        break;
                                    case 3:
                                        drawable = getResources().getDrawable(R.drawable.icon_level_3);
                                        break;
                                    case 10:
                                        drawable = getResources().getDrawable(R.drawable.icon_level_10);
                                        break;
                                    default:
                                        break;
                                }

                                userName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                            }
                            // Page 1 clears the previous rows first, so a refresh replaces them.
                            // Later pages append, e.g. a page of 10 items after 10 rows gives 20.
                            JSONArray arr = data.optJSONArray("timeline");


                            /**
                             * add data
                             */
                            if(page == 1){
                                dataList.clear();
                            }
                            for(int i = 0;i<arr.length();i++){
                                dataList.add(arr.optJSONObject(i));
                            }

                            /**
                             * judge if has more
                             */
                            if(arr.length() == 0){
                                // An empty page is taken as the end and turns pull-to-load off;
                                // any non-empty page turns it back on.
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        stopLoad();
                        // Only load-more failures undo the increment, e.g. a failed page 3 leaves
                        // page at 2, while page 1 stays 1.
                        if(page > 1){
                            page--;
                        }
                    }
                });
    }

    /**
     * Ends whichever of the refresh or load-more animations is running; calling both covers either
     * kind of request.
     */
    private void stopLoad(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
