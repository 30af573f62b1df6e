package com.ci123.babyweekend.tenant;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adapter.WorkTenantAdapter;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class TenantDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    // 作品模块
    private RecyclerView portfolioRecyclerView;
    WorkTenantAdapter workAdapter;
    private LinearLayout llWork;
    // 团购模块
    private LinearLayout llTuan;  //团购盒子
    private LinearLayout llTuan16;
    private LinearLayout buyMore;  //展开更多
    private LinearLayout buyLess;  //收起
    private ListView groupBuyListView;
    private LinearLayout buyMore16; //课程版展开
    private LinearLayout buyLess16; //课程版收起
    private ListView groupBuyListView16;
    private GroupBuyAdapter buyAdapter;
    private List<JSONObject> groupBuyList = new ArrayList<>();
    private TextView workNum;   //作品数
    private LinearLayout ll_bottom_background;
    private LinearLayout llBusinessShow;
    private String source;
    private int origin;
    private int storeOrigin;

    private AppCompatActivity activity;
    /* *当前店铺ID* */
    private String storeID = "0";
    private Boolean isFirstLoad = false;

    // 加载数据时使用的变量
    private GifImageView loadingView;
    private ImageView reloadView;
    private View loadingLayout;

    /* *当前分类 16为课程* */
    private int currentCate;

    private void loadPortfolio(JSONObject allData) {
        List<JSONObject> mList = new ArrayList<>();

        // Captured as final so the click listener below can read the "url" field.
        final JSONObject worksData = allData.optJSONObject("works");
        LogUtils.d("TenantDetailActivity","worksData-->"+worksData);
        // hasPortfolios is set on every path. It is false when "works" is absent, empty, or has
        // is_show other than 1.
        if(worksData != null && worksData.length() > 0){
            if(worksData.optInt("is_show") ==1){
                hasPortfolios = true;
                llWork.setVisibility(View.VISIBLE);
                // Shows the count in brackets, so num 12 is shown as "(12)".
                workNum.setText("("+ worksData.optString("num") +")");
                JSONArray array = worksData.optJSONArray("data");
                for (int i = 0; i < array.length(); i++ ){
                    mList.add(array.optJSONObject(i));
                }
                // origin and storeOrigin are passed as strings, so origin 3 becomes "3".
                workAdapter = new WorkTenantAdapter(activity,mList,storeID,source,origin+"",storeOrigin+"");
                portfolioRecyclerView.setAdapter(workAdapter);
                portfolioRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false));
                workAdapter.notifyDataSetChanged();
                workNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,MyBoxActivity.class);
                        intent.putExtra("url",worksData.optString("url"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            }else{
                llWork.setVisibility(View.GONE);
                hasPortfolios = false;
            }
        }else {
            llWork.setVisibility(View.GONE);
            hasPortfolios = false;
        }
    }


    private void initTuan() {
        LogUtils.d("currentCate",currentCate+"");
        // The adapter is bound to only one of the two lists, chosen by category. All four expand
        // and collapse listeners still refresh that single adapter.
        if(currentCate == 16){
            buyAdapter = new GroupBuyAdapter(groupBuyList, groupBuyListView16);
            groupBuyListView16.setAdapter(buyAdapter);
        }else{
            buyAdapter = new GroupBuyAdapter(groupBuyList, groupBuyListView);
            groupBuyListView.setAdapter(buyAdapter);
        }

        buyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag changes before the rebind and is passed to reset, so the same value
                // decides both the list state and whether positions grow or shrink.
                isFirstLoad = true;
                buyAdapter.notifyDataSetChanged();
                buyMore.setVisibility(View.GONE);
                buyLess.setVisibility(View.VISIBLE);
                reset(isFirstLoad);
            }
        });
        buyMore16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstLoad = true;
                buyAdapter.notifyDataSetChanged();
                buyMore16.setVisibility(View.GONE);
                buyLess16.setVisibility(View.VISIBLE);
                reset(isFirstLoad);
            }
        });
        buyLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstLoad = false;
                buyAdapter.notifyDataSetChanged();
                buyMore.setVisibility(View.VISIBLE);
                buyLess.setVisibility(View.GONE);
                reset(isFirstLoad);
            }
        });
        buyLess16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstLoad = false;
                buyAdapter.notifyDataSetChanged();
                buyMore16.setVisibility(View.VISIBLE);
                buyLess16.setVisibility(View.GONE);
                reset(isFirstLoad);
            }
        });
    }

    /**
     * Vertical positions of the page sections. They are kept in step with the group-buy box height
     * by reset.
     */
    private int knowY;
    private int commentY;
    private int teachersY;
    private int courseY;
    private boolean hasKnow;
    private boolean hasComments;
    private boolean hasTeachers;
    private boolean hasCourses;
    private boolean hasPortfolios;
    int tuanDifference;
    int tuanOldHeight;

    /**
     * Shifts the stored section positions by the height change of the group-buy box after it
     * expands (isAdd true) or collapses (false).
     */
    private void reset(final Boolean isAdd){
        // 重置隐藏标签位置
        if(currentCate == 16){
            // The 300 ms delay lets the list re-lay out after notifyDataSetChanged, so
            // getMeasuredHeight returns the new height rather than the one from before the click.
            llTuan16.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 拿到高度差
                    if(isAdd){
                        // On expand the stored height is replaced by the expanded one. For
                        // example, 200 collapsed and 500 expanded gives a difference of 300, and
                        // tuanOldHeight becomes 500.
                        tuanDifference = llTuan16.getMeasuredHeight() - tuanOldHeight;
                        tuanOldHeight = llTuan16.getMeasuredHeight();
                    }else {
                        // On collapse tuanOldHeight keeps the expanded value. With 500 stored and
                        // 200 measured, the difference is 300, which the branch below subtracts.
                        tuanDifference = tuanOldHeight - llTuan16.getMeasuredHeight();
                    }

                    // Each section position moves only when its has* flag is set. Positions of
                    // sections that are not shown stay as they are.
                    if(isAdd){
                        if(hasTeachers){
                            teachersY = teachersY + tuanDifference;
                        }
                        if(hasComments){
                            commentY = commentY + tuanDifference;
                        }
                        if(hasKnow){
                            knowY = knowY + tuanDifference;
                        }
                        if(hasCourses){
                            courseY = courseY + tuanDifference;
                        }
                    }
                    else {
                        if(hasTeachers){
                            teachersY = teachersY - tuanDifference;
                        }
                        if(hasComments){
                            commentY = commentY - tuanDifference;
                        }
                        if(hasKnow){
                            knowY = knowY - tuanDifference;
                        }
                        if(hasCourses){
                            courseY = courseY - tuanDifference;
                        }
                    }
                }
            },300);
        }else {
            // Outside category 16, only the course position moves with the group-buy box. The
            // other section positions are left unchanged.
            llTuan.postDelayed(new Runnable() {
                @Override
                public void run() {
                // 拿到高度差
                    if(isAdd){
                        tuanDifference = llTuan.getMeasuredHeight() - tuanOldHeight;
                        tuanOldHeight = llTuan.getMeasuredHeight();
                    }else {
                        tuanDifference = tuanOldHeight - llTuan.getMeasuredHeight();
                    }

                    if(isAdd){
                        if(hasCourses){
                            courseY = courseY + tuanDifference;
                        }
                    }
                    else {
                        if(hasCourses){
                            courseY = courseY - tuanDifference;
                        }
                    }
                }
            },300);
        }
    }

    private void loadData(){
        // Starts in the loading state: the spinner is shown and the reload icon is hidden until
        // the request finishes.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // When no user or city is stored, "0" is sent for that value. The store_id is the current
        // storeID, which starts as "0".
        String Url = "https://www.app-host.example/ios/weekend/store_info_v44.php?user_id=" + SPUtils.getString(activity,"user_id","0")
                + "&city_id=" + SPUtils.getString(activity,"home_city_code","0") + "&origin=" + origin + "&store_id=" + storeID
                + "&mobile=105&version=" + AppUtils.getIntVersionName(activity);

        LogUtils.e("TenantDetail","TenantUrl: " + Url);
        HttpUtils.getInstance(activity)
                .doAsyncGet(Url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Only ret == 1 counts as success. Any other ret, or a null body, shows
                        // the reload icon instead of content.
                        if(response !=null && response.optInt("ret") == 1){
                            operateData(response.optJSONObject("data"));
                            llBusinessShow.setVisibility(View.VISIBLE);
                            ll_bottom_background.setVisibility(View.VISIBLE);
                            LogUtils.e("TenantDetail","TenantUrl: " + response.optJSONObject("data"));
                            // The loading layout is hidden, which hides the spinner with it, even
                            // though the spinner's own visibility is left VISIBLE.
                            loadingLayout.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        }else {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Both failure overloads, for a plain-text error body and for a JSON error
                    // body, end in the same reload state.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                    }
                });
    }

}
